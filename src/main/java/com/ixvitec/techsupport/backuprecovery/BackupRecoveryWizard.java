/*
 * Runs a three-step wizard that restores a project from a backup. Cancelling shows an information
 * message before the base cancel handling runs, and finishing only disposes the dialog.
 */
package com.ixvitec.techsupport.backuprecovery;

import com.ixvitec.gui.wizard.Wizard;
import com.ixvitec.techsupport.Resources;

import javax.swing.JOptionPane;

public class BackupRecoveryWizard extends Wizard {

    /**
     * Declared in this order because each later step is constructed with references to the steps
     * before it.
     */
    ChooseProjectStep chooseProjectStep = new ChooseProjectStep();
    ChooseBackupStep chooseBackupStep = new ChooseBackupStep(chooseProjectStep);
    LastStep lastStep = new LastStep(chooseProjectStep, chooseBackupStep);

    public BackupRecoveryWizard(){
        super();
        addWizardPage(chooseProjectStep);
        addWizardPage(chooseBackupStep);
        addWizardPage(lastStep);
    }

    @Override
    protected String getWizardTitle() {
        return Resources.BackupRecoveryWizardBundle.getString("Title");
    }

    @Override
    protected void onCancel(){
        JOptionPane.showMessageDialog(BackupRecoveryWizard.this, Resources.BackupRecoveryWizardBundle.getString("CancelMessage"), Resources.BackupRecoveryWizardBundle.getString("Title"), JOptionPane.INFORMATION_MESSAGE);
        super.onCancel();
    }

    @Override
    protected void onFinish(){
        dispose();
    }

}

/*
 * Shows a tech-support wizard with a single menu page and, once the user finishes, closes it and
 * acts on the menu choice. The choice either opens the backup-recovery wizard as an
 * application-modal dialog or shows the application data directory in the system file browser.
 * main sets the system look and feel and builds the wizard on the Swing event thread, and the
 * constructor itself displays the dialog.
 */
package com.ixvitec.techsupport;

import com.ixvitec.bookdesigner.util.Application;
import com.ixvitec.bookdesigner.util.Utilities;
import com.ixvitec.gui.wizard.Wizard;
import com.ixvitec.techsupport.backuprecovery.BackupRecoveryWizard;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class IxviTecTechSupport extends Wizard {

    private MainMenu menuPage = new MainMenu();

    public IxviTecTechSupport(){
        super();
        addWizardPage(menuPage);

        setFinishCaption(Resources.IxviTecTechSupportBundle.getString("FinishButtonCaption"));
        pack();
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        // Called last, after the page, caption, size and modality are set, because a modal dialog
        // blocks here until it closes.
        setVisible(true);
    }

    public static void main(String[] args){
        try {
            // If this fails, only the stack trace is printed and Swing keeps its default look and
            // feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) { e.printStackTrace(); }

        // Create and display the wizard
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Built inside invokeLater so that all Swing work happens on the event dispatch
                // thread.
                new IxviTecTechSupport();
            }
        });
    }

    @Override
    protected String getWizardTitle() {
        return Resources.IxviTecTechSupportBundle.getString("Title");
    }

    @Override
    protected void onFinish(){
        // The menu dialog is closed first, so the follow-up wizard or file browser is not shown
        // behind it.
        dispose();

        switch (menuPage.getChoice()){
            case Recover:{
                BackupRecoveryWizard backupWizard = new BackupRecoveryWizard();
                backupWizard.pack();
                backupWizard.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
                backupWizard.setVisible(true);
            }
            break;
            case OpenDirectory:
                try {
                    if (Application.isMacOSX()) {
                        // On macOS, running "open ." with the working directory set to the data
                        // directory opens that folder in Finder.
                        String cmd[] = {"open", "."};
                        ProcessBuilder pb = new ProcessBuilder(cmd);
                        File f = new File(Utilities.getSoftwareAppDataDir());
                        pb.directory(f);
                        pb.start();
                    } else {
                        // On other systems the directory path is passed as an argument to
                        // explorer.
                        ProcessBuilder pb = new ProcessBuilder("explorer", new File(Utilities.getSoftwareAppDataDir()).getPath());
                        pb.start();
                    }
                } catch (IOException e) {
                    // If the process cannot be started, the error is shown in a dialog with the
                    // directory path formatted into the message.
                    JOptionPane.showMessageDialog(this, String.format(Resources.IxviTecTechSupportBundle.getString("Error_OpenDirectory"), Utilities.getAppDataDir()), Resources.IxviTecTechSupportBundle.getString("Title"), JOptionPane.ERROR_MESSAGE);
                }
                break;
            // Any other choice closes the wizard without further action.
            default:

        }
    }

}

/*
 * Loads the three resource bundles once, when the class is initialised, and shares them as
 * constants for the wizard's title and message lookups.
 */
package com.ixvitec.techsupport;

import java.util.ResourceBundle;

public class Resources {
    public static final ResourceBundle WizardBundle = ResourceBundle.getBundle("com.ixvitec.gui.wizard.properties.Wizard");
    public static final ResourceBundle IxviTecTechSupportBundle = ResourceBundle.getBundle("com.ixvitec.techsupport.properties.IxviTecTechSupport");
    public static final ResourceBundle BackupRecoveryWizardBundle = ResourceBundle.getBundle("com.ixvitec.techsupport.properties.BackupRecoveryWizard");

}

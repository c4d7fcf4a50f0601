package com.ixvitec.gui.wizard;

import javax.swing.JPanel;

/**
 * One step (page) of a {@link Wizard}.
 */
public interface IWizardStep {

    /**
     * The wizard calls this before the step is added, so the step can use the wizard to enable
     * buttons.
     */
    void setParentWizard(Wizard parent);

    JPanel getMainPanel();

    String getTitle();

    String getDescription();

    /** Called each time the step is shown: loads its data; enables Next or Finish when the user picks something */
    void init();

    /** Called when the user leaves the step with Next or Finish */
    void onApply();
}

/*
 * Shows an ordered list of steps one at a time in the centre of a dialog, with the step's title
 * and description above it and Back, Next, Finish and Cancel below. Every time a step is shown,
 * the buttons are reset first, so the step's init must enable Next or Finish itself. Next and
 * Finish call the current step's onApply before moving on or finishing. Subclasses supply the
 * dialog title and the finish action, and both Cancel and the window's close box go through
 * onCancel.
 */
package com.ixvitec.gui.wizard;

import com.ixvitec.techsupport.Resources;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A dialog that shows its steps one at a time, with a header (the step's title and description)
 * and the buttons Back, Next, Finish and Cancel.
 */
public abstract class Wizard extends JDialog {

    /**
     * Steps keep the order in which they were added. The index stays -1 until the first step is
     * added, which shows step 0.
     */
    private final List<IWizardStep> steps = new ArrayList<IWizardStep>();
    private int currentStep = -1;

    private final JLabel titleLabel = new JLabel();
    private final JLabel descriptionLabel = new JLabel();
    private final JPanel stepPanel = new JPanel(new BorderLayout());

    /**
     * Captions come from the wizard resource bundle, and the tests find the buttons by these same
     * captions.
     */
    private final JButton backButton = new JButton(Resources.WizardBundle.getString("Back"));
    private final JButton nextButton = new JButton(Resources.WizardBundle.getString("Next"));
    private final JButton finishButton = new JButton(Resources.WizardBundle.getString("Finish"));
    private final JButton cancelButton = new JButton(Resources.WizardBundle.getString("Cancel"));

    public Wizard() {
        super();
        // getWizardTitle runs inside this constructor, before a subclass's own field initialisers,
        // so an override must not depend on the subclass's instance fields.
        setTitle(getWizardTitle());
        // The close box does nothing by itself, so closing is handled only by the window listener
        // below, which calls the overridable onCancel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        JPanel header = new JPanel(new GridLayout(2, 1));
        header.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        header.add(titleLabel);
        header.add(descriptionLabel);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(backButton);
        buttons.add(nextButton);
        buttons.add(finishButton);
        buttons.add(cancelButton);

        stepPanel.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
        getContentPane().add(header, BorderLayout.NORTH);
        getContentPane().add(stepPanel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        backButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showStep(currentStep - 1);
            }
        });
        nextButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The current step applies its choice before the next step's init runs, so the
                // next step can build on it.
                steps.get(currentStep).onApply();
                showStep(currentStep + 1);
            }
        });
        finishButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog is not disposed here, so closing after Finish is up to onFinish.
                steps.get(currentStep).onApply();
                onFinish();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                onCancel();
            }
        });
    }

    protected abstract String getWizardTitle();

    protected abstract void onFinish();

    protected void onCancel() {
        dispose();
    }

    /**
     * Only the first added step is shown at once, and its init runs inside this call. Later steps
     * are just queued.
     */
    public void addWizardPage(IWizardStep step) {
        step.setParentWizard(this);
        steps.add(step);
        if (steps.size() == 1) {
            showStep(0);
        }
    }

    /**
     * The buttons are reset before init so that any enable calls made in init win. Back is enabled
     * for every step after the first, and Cancel is re-enabled each time. The last step must
     * enable Finish rather than Next, because Next there would ask List.get for an index past the
     * end and throw.
     */
    private void showStep(int index) {
        currentStep = index;
        IWizardStep step = steps.get(index);
        enableBack(index > 0);
        enableNext(false);
        enableFinish(false);
        enableCancel(true);
        step.init();
        titleLabel.setText(step.getTitle());
        descriptionLabel.setText(step.getDescription());
        // The old step's panel is replaced, and the container is revalidated and repainted because
        // its children changed after layout.
        stepPanel.removeAll();
        stepPanel.add(step.getMainPanel(), BorderLayout.CENTER);
        stepPanel.revalidate();
        stepPanel.repaint();
    }

    public void setFinishCaption(String caption) {
        finishButton.setText(caption);
    }

    public void enableBack(boolean enable) {
        backButton.setEnabled(enable);
    }

    public void enableNext(boolean enable) {
        nextButton.setEnabled(enable);
    }

    public void enableFinish(boolean enable) {
        finishButton.setEnabled(enable);
    }

    public void enableCancel(boolean enable) {
        cancelButton.setEnabled(enable);
    }
}

/*
 * Drives a two-step anonymous Wizard on the event thread and finds its buttons through their
 * bundle captions. It checks which buttons are enabled after each move and the exact order in
 * which step init, onApply and onFinish run, as recorded in a shared list.
 */
package com.ixvitec.gui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvitec.techsupport.Resources;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.Test;

/** The wizard's own rules: which buttons are enabled on showing a step, and what Next, Back, Finish and Cancel call */
public class WizardTest {

    /**
     * Every init, apply and finish appends one entry, and the final assertion compares the whole
     * sequence. The buttons are stored as Back, Next, Finish and Cancel, so indexes 0 to 3 match
     * the arguments of assertEnabled.
     */
    private final List<String> calls = new ArrayList<String>();
    private final List<JButton> buttons = new ArrayList<JButton>();

    /**
     * Its init enables nothing, so the states the test sees are exactly those that showStep sets,
     * unless the test enables a button itself.
     */
    private class RecordingStep implements IWizardStep {
        private final String name;

        RecordingStep(String name0) {
            name = name0;
        }

        @Override
        public void setParentWizard(Wizard parent) {
        }

        @Override
        public JPanel getMainPanel() {
            return new JPanel();
        }

        @Override
        public String getTitle() {
            return name;
        }

        @Override
        public String getDescription() {
            return "";
        }

        @Override
        public void init() {
            calls.add("init " + name);
        }

        @Override
        public void onApply() {
            calls.add("apply " + name);
        }
    }

    @Test
    public void stepsAndButtons() throws Exception {
        // The wizard is built and clicked on the event thread, and a failing assertion inside
        // comes back wrapped from invokeAndWait and fails the test.
        EventQueue.invokeAndWait(() -> {
            Wizard wizard = new Wizard() {
                @Override
                protected String getWizardTitle() {
                    return "Test";
                }

                @Override
                protected void onFinish() {
                    calls.add("finish");
                }
            };
            for (String key : new String[]{"Back", "Next", "Finish", "Cancel"}) {
                buttons.add(find(wizard, Resources.WizardBundle.getString(key)));
            }
            // Adding the first step shows it and records "init first", while the second step is
            // only queued. That leaves Cancel as the only enabled button.
            wizard.addWizardPage(new RecordingStep("first"));
            wizard.addWizardPage(new RecordingStep("second"));
            assertEnabled(false, false, false, true);

            // A disabled button ignores doClick, so Next is enabled by hand, as a step would do.
            wizard.enableNext(true);
            buttons.get(1).doClick();
            // On the second step, Back is enabled and Next is reset to disabled.
            assertEnabled(true, false, false, true);
            buttons.get(0).doClick();
            assertEnabled(false, false, false, true);
            wizard.enableFinish(true);
            buttons.get(2).doClick();
            // The trace is: first shown, Next applies first and shows second, Back shows first
            // again with no apply, and Finish applies first and then calls onFinish.
            assertEquals(Arrays.asList("init first", "apply first", "init second", "init first", "apply first", "finish"), calls);

            // pack makes the dialog displayable, so the dispose done by Cancel shows up as
            // isDisplayable turning false.
            wizard.pack();
            assertTrue(wizard.isDisplayable());
            buttons.get(3).doClick();
            assertFalse(wizard.isDisplayable());
        });
    }

    private void assertEnabled(boolean... enabled) {
        for (int i = 0; i < enabled.length; i++) {
            // The button caption serves as the failure message.
            assertEquals(buttons.get(i).getText(), enabled[i], buttons.get(i).isEnabled());
        }
    }

    /**
     * Searches depth-first and returns null when no button has the caption.
     */
    private static JButton find(Container root, String caption) {
        for (Component component : root.getComponents()) {
            if (component instanceof JButton && caption.equals(((JButton) component).getText())) {
                return (JButton) component;
            }
            if (component instanceof Container) {
                JButton found = find((Container) component, caption);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Starts the program through its main entry with user.home pointed at a temporary folder, then
 * drives its windows from the test thread. It polls for windows, clicks buttons by their bundle
 * captions through the event queue, and reads labels and lists. Before each test a MyBook project
 * folder is created; tests seed it with a project file and zipped backups, then check what the
 * recovery wizard lists, writes and keeps. After each test every window is disposed and the
 * changed system properties are restored.
 */
package com.ixvitec.techsupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvitec.bookdesigner.util.Utilities;
import com.ixvitec.techsupport.backuprecovery.BackupRecoveryWizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The program's jobs, driven from the test thread as a user drives the dialogs */
public class IxviTecTechSupportTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();
    /**
     * These are read when the test instance is created, before any test changes the properties.
     */
    private final String savedHome = System.getProperty("user.home");
    private final String savedOsName = System.getProperty("os.name");
    private File project;

    @Before
    public void pointHomeAtTemporaryFolder() {
        // user.home has to be set before the project path is built. getAppDataDir reads it only
        // when APPDATA is unset, and on macOS it adds Library/Application Support.
        System.setProperty("user.home", home.getRoot().getPath());
        project = new File(Utilities.getProjectHomeDir("MyBook"));
        project.mkdirs();
    }

    @After
    public void closeWindows() throws Exception {
        // os.name is restored first because one test changes it. The windows are disposed on the
        // event thread, and user.home goes back last.
        System.setProperty("os.name", savedOsName);
        EventQueue.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
        System.setProperty("user.home", savedHome);
    }

    @Test
    public void mainMenuRecoverOpensRecoveryWizard() throws Exception {
        Window menu = startAndPick(0);
        assertTrue(button(menu, finishCaption()).isEnabled());
        Window recovery = clickAndWaitFor(menu, finishCaption(), BackupRecoveryWizard.class);
        // Once the recovery wizard opens, the menu window is expected to be hidden.
        assertFalse(menu.isShowing());
        assertTrue(hasLabel(recovery, Resources.BackupRecoveryWizardBundle.getString("ChooseProject_Title")));
        assertArrayEquals(new String[]{"MyBook"}, listed(recovery));
    }

    @Test
    public void recoverProjectFromBackup() throws Exception {
        write(new File(project, "project.xml"), current());
        // The zip holds two dated backups, and the test then selects one by the date and time text
        // that the list is expected to show.
        zip("backups.zip", "project__2026-12-01__09-30__.xml", backup("première"), "project__2026-12-02__10-45__.xml", backup("second"));
        Window wizard = openRecoveryWizard();

        select(wizard, "MyBook");
        click(wizard, wizardCaption("Next"));
        assertTrue(hasLabel(wizard, String.format(Resources.BackupRecoveryWizardBundle.getString("ChooseBackup_Title"), "MyBook")));
        // Once the backup list appears, the fully extracted zip is expected to be gone.
        assertFalse(new File(project, "backups.zip").exists());
        select(wizard, "2026-12-01, 09:30");
        click(wizard, wizardCaption("Next"));

        // The chosen backup is expected to replace project.xml, and the old content should survive
        // in exactly one file whose name contains before_revert_to and the chosen backup's date
        // and time.
        assertEquals(backup("première"), read(new File(project, "project.xml")));
        File[] kept = project.listFiles((dir, name) -> name.matches("project__\\d{4}-\\d\\d-\\d\\d__\\d\\d-\\d\\d____before_revert_to____2026-12-01-09-30__\\.xml"));
        assertEquals(1, kept.length);
        assertEquals(current(), read(kept[0]));

        // On the last step only Finish is expected to be usable.
        assertFalse(button(wizard, wizardCaption("Back")).isEnabled());
        assertFalse(button(wizard, wizardCaption("Cancel")).isEnabled());
        click(wizard, wizardCaption("Finish"));
        assertFalse(wizard.isShowing());
    }

    @Test
    public void backupListLeavesOutEscapingAndSmallEntries_keepsZipsNotFullyExtracted_undatedBackupKeepsPlainName() throws Exception {
        write(new File(project, "project.xml"), current());
        // The seed includes an entry that climbs out with "../", a short "<project/>" entry, an
        // undated entry and a file that is not a zip. current() and backup() pad with 120 spaces,
        // so their entries are far longer than the bare one.
        zip("backups.zip", "../escaped__2026-12-01__09-30__.xml", backup("escaped"),
                "project__2026-12-02__10-45__.xml", "<project/>",
                "project_old__.xml", backup("old"));
        write(new File(project, "damaged.zip"), "not a zip");
        Window wizard = openRecoveryWizard();
        select(wizard, "MyBook");
        click(wizard, wizardCaption("Next"));
        JOptionPane message = waitForMessage();
        assertEquals(Resources.BackupRecoveryWizardBundle.getString("GENERIC_ERROR"), message.getMessage());
        // Disposing the modal message lets the blocked code go on. The empty invokeAndWait then
        // lets the events queued before it run before the list is read.
        EventQueue.invokeAndWait(() -> SwingUtilities.getWindowAncestor(message).dispose());
        EventQueue.invokeAndWait(() -> {});

        assertArrayEquals(new String[]{"project_old__.xml"}, listed(wizard));
        // Nothing may be written outside the project folder.
        assertFalse(new File(project.getParentFile(), "escaped__2026-12-01__09-30__.xml").exists());
        assertTrue(new File(project, "damaged.zip").exists());
        assertTrue(new File(project, "backups.zip").exists());
        select(wizard, "project_old__.xml");
        click(wizard, wizardCaption("Next"));
        // For an undated backup, the name of the kept copy is expected to end in
        // before_revert_to__backup.
        assertEquals(1, project.list((dir, name) -> name.matches("project__\\d{4}-\\d\\d-\\d\\d__\\d\\d-\\d\\d____before_revert_to__backup\\.xml")).length);
    }

    @Test
    public void openDataFolderStartsFileManager() throws Exception {
        File log = new File(System.getenv().getOrDefault("TMPDIR", "/tmp"), "explorer.log");
        log.delete();
        Window menu = startAndPick(1);
        click(menu, finishCaption());
        String folder = Utilities.getSoftwareAppDataDir();
        // Polls up to 100 times at 100 ms for the log to mention projects, then expects the
        // software data folder on its first line.
        for (int i = 0; i < 100 && !(log.exists() && read(log).contains("projects")); i++) {
            Thread.sleep(100);
        }
        assertTrue(read(log).startsWith(folder + "\n"));
        assertTrue(read(log).contains("projects"));
    }

    @Test
    public void openDataFolderWithoutFileManagerShowsError() throws Exception {
        System.setProperty("os.name", "Mac OS X"); // the folder that "open" would start in does not exist
        Window menu = startAndPick(1);
        click(menu, finishCaption());
        // The expected message is formatted with getAppDataDir, which for this os.name ends in
        // Library/Application Support unless APPDATA is set.
        assertEquals(String.format(Resources.IxviTecTechSupportBundle.getString("Error_OpenDirectory"), Utilities.getAppDataDir()), waitForMessage().getMessage());
    }

    /**
     * Back, Next and Finish are expected to start disabled. The radio buttons are picked by their
     * index in depth-first component order.
     */
    private Window startAndPick(int option) throws Exception {
        IxviTecTechSupport.main(new String[0]);
        Window menu = waitFor(IxviTecTechSupport.class);
        assertFalse(button(menu, wizardCaption("Back")).isEnabled());
        assertFalse(button(menu, wizardCaption("Next")).isEnabled());
        assertFalse(button(menu, finishCaption()).isEnabled());
        EventQueue.invokeAndWait(() -> all(menu, JRadioButton.class).get(option).doClick());
        return menu;
    }

    private Window openRecoveryWizard() throws Exception {
        return clickAndWaitFor(startAndPick(0), finishCaption(), BackupRecoveryWizard.class);
    }

    private static String finishCaption() {
        return Resources.IxviTecTechSupportBundle.getString("FinishButtonCaption");
    }

    private static String wizardCaption(String key) {
        return Resources.WizardBundle.getString(key);
    }

    /**
     * The padding makes these contents longer than the bare "<project/>" entry.
     */
    private static String current() {
        return "<project>current" + " ".repeat(120) + "</project>";
    }

    private static String backup(String name) {
        return "<project>" + name + " ".repeat(120) + "</project>";
    }

    /**
     * Takes name and content pairs, so an odd count makes the last name read one past the end and
     * throw. Contents are written as UTF-8, which matches Files.writeString and readString.
     */
    private void zip(String zipName, String... namesAndContents) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(project, zipName)))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes("UTF-8"));
            }
        }
    }

    private static void write(File file, String content) throws Exception {
        Files.writeString(file.toPath(), content);
    }

    private static String read(File file) throws Exception {
        return Files.readString(file.toPath());
    }

    /** Clicks the button, then waits for a new window of that type */
    private static Window clickAndWaitFor(Window window, String caption, Class<? extends Window> type) throws Exception {
        click(window, caption);
        return waitFor(type);
    }

    private static Window waitFor(Class<? extends Window> type) throws Exception {
        return waitFor(type.getSimpleName(), window -> type.isInstance(window));
    }

    /**
     * Waits for any showing window that contains a JOptionPane and returns the first one found.
     */
    private static JOptionPane waitForMessage() throws Exception {
        return all(waitFor("message", window -> !all(window, JOptionPane.class).isEmpty()), JOptionPane.class).get(0);
    }

    /**
     * Tries up to 100 times with 100 ms sleeps, about ten seconds, and checks only showing
     * windows. It throws an AssertionError that names the awaited window.
     */
    private static Window waitFor(String what, Predicate<Window> wanted) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && wanted.test(window)) {
                    return window;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + what + " was shown");
    }

    /** Clicks as a user does: the click may open a modal dialog, so the test thread only waits for the events before it */
    private static void click(Window window, String caption) throws Exception {
        AbstractButton button = button(window, caption);
        // The enabled check comes first because doClick on a disabled button does nothing and
        // would give no error.
        assertTrue(caption, button.isEnabled());
        EventQueue.invokeLater(() -> button.doClick());
        EventQueue.invokeAndWait(() -> {});
    }

    /**
     * Returns the first AbstractButton in depth-first order whose text equals the caption, so
     * radio buttons count too.
     */
    private static AbstractButton button(Window window, String caption) {
        for (AbstractButton button : all(window, AbstractButton.class)) {
            if (caption.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + caption);
    }

    private static boolean hasLabel(Window window, String text) {
        for (JLabel label : all(window, JLabel.class)) {
            if (text.equals(label.getText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the first JList in depth-first order, using each element's toString.
     */
    private static String[] listed(Window window) {
        JList<?> list = all(window, JList.class).get(0);
        String[] shown = new String[list.getModel().getSize()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = list.getModel().getElementAt(i).toString();
        }
        return shown;
    }

    private static void select(Window window, String shown) throws Exception {
        JList<?> list = all(window, JList.class).get(0);
        int index = Arrays.asList(listed(window)).indexOf(shown);
        EventQueue.invokeAndWait(() -> list.setSelectedIndex(index));
        // Selecting an entry is expected to make the step enable Next.
        assertTrue(button(window, wizardCaption("Next")).isEnabled());
    }

    /**
     * Walks the tree depth-first, each parent before its children, and includes nested matches but
     * never the root itself.
     */
    private static <T> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component component : root.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }
}

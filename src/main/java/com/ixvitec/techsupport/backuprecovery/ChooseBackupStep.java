package com.ixvitec.techsupport.backuprecovery;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.ixvitec.bookdesigner.util.Utilities;
import com.ixvitec.gui.wizard.IWizardStep;
import com.ixvitec.gui.wizard.Wizard;
import com.ixvitec.techsupport.Resources;

import java.awt.Insets;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ChooseBackupStep implements IWizardStep {

    private JPanel panelMain;
    private JScrollPane scrollPane;

    private Wizard parentWizard;
    private JList backupsList;

    private ChooseProjectStep chooseProjectStep;

    private BackupListElement selectedBackup;

    private final Pattern fileNameToDateRegex;

    public ChooseBackupStep(ChooseProjectStep chooseProjectStep0){
        $$$setupUI$$$();

        fileNameToDateRegex = Pattern.compile("__(\\d\\d\\d\\d-\\d\\d-\\d\\d)__(\\d\\d)-(\\d\\d).*");

        chooseProjectStep = chooseProjectStep0;
    }

    @Override
    public void setParentWizard(Wizard parent) {
        parentWizard = parent;
    }

    @Override
    public JPanel getMainPanel() {
        return panelMain;
    }

    @Override
    public String getTitle() {
        return String.format(Resources.BackupRecoveryWizardBundle.getString("ChooseBackup_Title"),chooseProjectStep.getSelectedProjectName());
    }

    @Override
    public String getDescription() {
        return Resources.BackupRecoveryWizardBundle.getString("ChooseBackup_Description");
    }

    @Override
    public void init() {
        // Load list of backups from disk
        Object[] backups = getExistingBackupsList(chooseProjectStep.getSelectedProjectName());
        backupsList = new JList(backups);
        backupsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        scrollPane.setViewportView(backupsList);

        backupsList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                parentWizard.enableNext(true); // if something was selected, enable Next
                selectedBackup = (BackupListElement) backupsList.getSelectedValue();
            }
        });
    }

    @Override
    public void onApply() {
        String projectHomeDir = Utilities.getProjectHomeDir(chooseProjectStep.getSelectedProjectName());
        String backupBeforeRevertFileName = getBackupFileNameBeforeRevert();
        writeBackupXmlFile(projectHomeDir, backupBeforeRevertFileName);
        try {
            Utilities.copyFile(getSelectedBackupFile(), new File(projectHomeDir, "project.xml"));
        } catch (IOException e) {
            JOptionPane.showMessageDialog(panelMain, Resources.BackupRecoveryWizardBundle.getString("IO_ERROR_WRITE"), "", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
    }

    public String getBackupFileNameBeforeRevert(){
        String bareProjectFileName = "project.xml".substring(0, "project.xml".lastIndexOf('.'));

        // name for the backup of the current project xml file, made before reverting
        SimpleDateFormat timeStampSDF = new SimpleDateFormat("__yyyy-MM-dd__HH-mm__");
        String timeStamp = timeStampSDF.format(new Date());

        String revertToString = "backup";

        Matcher matcher = fileNameToDateRegex.matcher(getSelectedBackupFile().getName());

        if (matcher.find()){
            String date = matcher.group(1);
            String hh = matcher.group(2);
            String mm = matcher.group(3);
            revertToString = String.format("__%s-%s-%s__",date,hh,mm);
        }

        return String.format("%s%s__before_revert_to__%s.xml", bareProjectFileName, timeStamp, revertToString);
    }

    private static void writeBackupXmlFile(String projectHomeDir, String backupProjectFileName){
        try {
            Utilities.copyFile(new File(projectHomeDir + "project.xml"), new File(projectHomeDir + backupProjectFileName));
        } catch (IOException e) {
            Utilities.print("backup to disk - <" + backupProjectFileName + "> - UTF-8 : " + e.toString());
            if (new File(projectHomeDir + "project.xml").exists()) { // don't revert a project that could not be kept
                JOptionPane.showMessageDialog(null, Resources.BackupRecoveryWizardBundle.getString("IO_ERROR_WRITE"), "", JOptionPane.ERROR_MESSAGE);
                System.exit(1);
            }
        }
    }

    public File getSelectedBackupFile(){
        return selectedBackup.getFile();
    }
    public String getSelectedBackupString(){
        return selectedBackup.toString();
    }

    /**
     * The displayed string for each element in the backups list in the GUI
     */
    class BackupListElement {
        private File file;

        public BackupListElement(File file0){
            file = file0;
        }

        @Override
        public String toString(){
            Matcher matcher = fileNameToDateRegex.matcher(file.getName());

            if (matcher.find()){
                String date = matcher.group(1);
                String hh = matcher.group(2);
                String mm = matcher.group(3);
                return String.format("%s, %s:%s",date,hh,mm); // TODO: U.S. and U.K. date formatting?
            }else{
                return file.getName();
            }
        }

        public File getFile(){
            return file;
        }
    }

    public Object[] getExistingBackupsList(String projectName){
        // Unzip all of the backup zip files into xml files on disk
        File projectDir = new File(Utilities.getProjectHomeDir(projectName));
        assert projectDir.exists();

        File[] backupZipFiles = projectDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return name.endsWith(".zip");
            }
        });

        ArrayList<File> extractedZipFiles = new ArrayList<File>();
        for (File backupZipFile : backupZipFiles) {
            try (ZipFile zipFile = new ZipFile(backupZipFile.getPath())) {
                boolean allEntriesExtracted = true;
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    File entryFile = new File(projectDir, entry.getName());
                    if (!entryFile.getCanonicalPath().startsWith(projectDir.getCanonicalPath() + File.separator)) {
                        allEntriesExtracted = false;
                        continue;
                    }
                    Files.copy(zipFile.getInputStream(entry), entryFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                if (allEntriesExtracted) {
                    extractedZipFiles.add(backupZipFile);
                }
            } catch (IOException e) {
                JOptionPane.showMessageDialog(null, Resources.BackupRecoveryWizardBundle.getString("GENERIC_ERROR"));
                e.printStackTrace();
            }
        }

       for (File backupZipFile : extractedZipFiles) { // a zip that could not be extracted in full is kept
           backupZipFile.delete();
       }


        // Now load the unzipped files into the list
       File[] extractedBackupFiles = projectDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return name.endsWith("__.xml") && new File(file,name).length() > 100; // skip backups of 100 bytes or less
            }
        });
        ArrayList<BackupListElement> returned =  new ArrayList<BackupListElement>();
        for (File extractedBackupFile : extractedBackupFiles) {
            returned.add(new BackupListElement(extractedBackupFile));
        }

        return returned.toArray();
    }
    

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        panelMain = new JPanel();
        panelMain.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        scrollPane = new JScrollPane();
        panelMain.add(scrollPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panelMain;
    }

}

package com.ixvitec.bookdesigner.util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

public class Utilities {

    /** The user's application-data folder: APPDATA on Windows, Application Support on macOS, else the home folder */
    public static String getAppDataDir() {
        // APPDATA wins whenever it is set, so there the macOS branch is never reached, even if
        // os.name says Mac OS X.
        String appData = System.getenv("APPDATA");
        if (appData != null) {
            return appData;
        }
        String home = System.getProperty("user.home");
        return Application.isMacOSX() ? home + File.separator + "Library" + File.separator + "Application Support" : home;
    }

    /** The IxviTec Book Designer's own folder in the application-data folder */
    public static String getSoftwareAppDataDir() {
        return getAppDataDir() + File.separator + "IxviTec" + File.separator + "BookDesigner";
    }

    /** The project's folder, ending with the file separator */
    public static String getProjectHomeDir(String projectName) {
        // For example, project MyBook gives <app data>/IxviTec/BookDesigner/projects/MyBook/. The
        // trailing separator lets callers append a file name directly.
        return getSoftwareAppDataDir() + File.separator + "projects" + File.separator + projectName + File.separator;
    }

    /** The names of the project folders, sorted */
    public static String[] getExistingProjectList() {
        String[] projects = new File(getSoftwareAppDataDir(), "projects").list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Only folders count as projects, so plain files in the projects folder are left
                // out.
                return new File(dir, name).isDirectory();
            }
        });
        // File.list returns null when the projects folder is missing or cannot be read. The caller
        // gets an empty array instead.
        if (projects == null) {
            return new String[0];
        }
        // Sorted in String order, so upper-case names come before lower-case ones.
        Arrays.sort(projects);
        return projects;
    }

    public static void copyFile(File from, File to) throws IOException {
        // Without REPLACE_EXISTING the copy would fail when the target file already exists.
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static void print(String line) {
        System.out.println(line);
    }
}

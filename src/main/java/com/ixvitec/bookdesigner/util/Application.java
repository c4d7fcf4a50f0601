/*
 * Reports whether the JVM's os.name property starts with Mac OS X.
 */
package com.ixvitec.bookdesigner.util;

public class Application {

    public static boolean isMacOSX() {
        return System.getProperty("os.name").startsWith("Mac OS X");
    }
}

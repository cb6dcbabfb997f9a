/*
 * Reads JVM system properties to classify the host operating system, to build one-line
 * descriptions of the OS and the Java runtime, and to rewrite path separators to the local one.
 * Every method is static and keeps no state, so they can be called in any order.
 */
package dradaNia;

import java.io.File;

public class OsManager {

    public static enum osTypes {
        windows,
        macos,
        other
    };

    //******************************************************************************************************************
    public static osTypes getOsType() {
        // os.name is lowercased first so the substring checks ignore case. Windows is tested
        // before macOS, and a name matching neither falls to other.
        String clientOperatingSystem = System.getProperty("os.name").toLowerCase();
        if (clientOperatingSystem.contains("win")) {
            // Windows
            return osTypes.windows;
        }

        if (clientOperatingSystem.indexOf("mac") >= 0) {
            // Mac
            return osTypes.macos;
        }

        return osTypes.other;
    }

    //*******************************************************************************************************************
    public static String getOsInfo() {
        // A property the JVM does not define is concatenated as the text null instead of failing.
        return "Operating System: "
                + System.getProperty("os.arch") + " - "
                + System.getProperty("os.name") + " - "
                + System.getProperty("os.version");
    }

    //*******************************************************************************************************************
    public static String getJavaInfo() {
        return "Java Runtime Environment (JRE): "
                + System.getProperty("java.home") + " - "
                + System.getProperty("java.vendor") + " - "
                + System.getProperty("java.vendor.url") + " - "
                + System.getProperty("java.version");
    }

    //*******************************************************************************************************************
    public static String separatorsToSystem(String res) {
        if (res == null) {
            return null;
        }
        // Only the separator foreign to this platform is replaced: on Windows "a/b\c" becomes
        // "a\b\c", elsewhere it becomes "a/b/c". Null input is returned unchanged.
        if (File.separatorChar == '\\') {
            return res.replace('/', File.separatorChar);
        }
        return res.replace('\\', File.separatorChar);
    }

}

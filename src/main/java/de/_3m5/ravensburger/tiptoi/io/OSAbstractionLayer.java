/*
 * Detects the host operating system once, from the lowercased os.name property, and builds
 * per-platform directory paths for application data and for the desktop. A single lazily created
 * instance holds three flags set in its constructor. Each path method checks them in the order
 * Windows, OS X, Unix, and throws NotImplementedException when none is set. On Windows the paths
 * come from a native shell folder lookup; on the other platforms they are built from the user.home
 * property.
 */
package de._3m5.ravensburger.tiptoi.io;

import com.sun.jna.platform.win32.Shell32;

import java.io.File;

import org.apache.commons.lang3.NotImplementedException;

/**
 * The class provides access to OS related functions among the
 * plattforms Windows, OSX and Unix.
 */
public class OSAbstractionLayer {
    private final boolean windows;
    private final boolean osX;
    private final boolean unix;

    private static final String APPLICATION_DIRECTORY = "RavensburgerTipToi3";

    /**
     * Create instance
     */
    private OSAbstractionLayer() {
        // Lowercasing lets the substring checks below match whatever the case, e.g. "Windows 10"
        // becomes "windows 10" and contains "win".
        String os = System.getProperty("os.name").toLowerCase();

        windows = os.contains("win");
        osX = os.contains("mac");
        // Example: "Linux" becomes "linux", which contains "nux", so unix is true and the other
        // two flags are false.
        unix = os.contains("nix") || os.contains("nux") || os.contains("aix");
    }

    /**
     * The JVM initializes this holder class only when getInstance first touches it, so the
     * constructor runs once and every caller gets the same instance.
     */
    private static class LazyInstanceHolder {
        private static final OSAbstractionLayer INSTANCE = new OSAbstractionLayer();
    }

    /**
     * Returns the singleton instance
     * 
     * @return the singleton instance
     */
    public static OSAbstractionLayer getInstance() {
        return LazyInstanceHolder.INSTANCE;
    }

    /**
     * Returns true when running on Windows
     * 
     * @return true when running on Windows
     */
    public boolean isWindows() {
        return this.windows;
    }

    /**
     * Returns true when running on OSX
     * 
     * @return true when running on OSX
     */
    public boolean isOSX() {
        return this.osX;
    }

    /**
     * Returns true when running on Unix
     * 
     * @return true when running on Unix
     */
    public boolean isUnix() {
        return this.unix;
    }

    /**
     * Returns the per-user application directory, ending in the application folder name; on Unix a
     * home of "/home/u" gives "/home/u/.RavensburgerTipToi3".
     */
    public String getPrivateAppDataPath() {
        if (isWindows()) {
            // The native call writes a NUL-terminated path into this fixed 260-char buffer, and
            // the unused slots stay NUL.
            char[] pszPath = new char[260];
            // 26 = CSIDL_APPDATA
            boolean success = Shell32.INSTANCE.SHGetSpecialFolderPath(null, pszPath, 26, false);
            // A false result from the lookup becomes an unchecked exception rather than a partial
            // path.
            if (!success) {
                throw new RuntimeException("Could not get common app data path");
            }
            String pszPathString = new String(pszPath);

            StringBuilder sb = new StringBuilder();
            // The string built from the buffer holds all 260 chars, so only the text before the
            // first NUL is kept.
            sb.append(pszPathString.substring(0, pszPathString.indexOf('\0')));
            sb.append(File.separator).append(APPLICATION_DIRECTORY);

            return sb.toString();
        }
        else if (isOSX()) {
            StringBuilder sb = new StringBuilder();
            sb.append(System.getProperty("user.home"));
            sb.append(File.separator).append("Library");
            sb.append(File.separator).append("Application Support");
            sb.append(File.separator).append(APPLICATION_DIRECTORY);

            return sb.toString();
        }
        else if (isUnix()) {
            StringBuilder sb = new StringBuilder();
            sb.append(System.getProperty("user.home"));
            sb.append(File.separator).append(".").append(APPLICATION_DIRECTORY);

            return sb.toString();
        }
        else {
            throw new NotImplementedException("Unknown OS");
        }
    }

    /**
     * Machine-wide data directory on Windows; on OS X and Unix it builds exactly the same path as
     * getPrivateAppDataPath.
     */
    public String getSharedAppDataPath() {
        if (isWindows()) {
            char[] pszPath = new char[260];
            // 35 = CSIDL_COMMON_APPDATA
            boolean success = Shell32.INSTANCE.SHGetSpecialFolderPath(null, pszPath, 35,
                    false);
            if (!success) {
                throw new RuntimeException("Could not get common app data path");
            }
            String pszPathString = new String(pszPath);

            StringBuilder sb = new StringBuilder();
            sb.append(pszPathString.substring(0, pszPathString.indexOf('\0')));
            sb.append(File.separator);
            sb.append(APPLICATION_DIRECTORY);

            return sb.toString();
        }
        else if (isOSX()) {
            StringBuilder sb = new StringBuilder();
            sb.append(System.getProperty("user.home"));
            sb.append(File.separator).append("Library");
            sb.append(File.separator).append("Application Support");
            sb.append(File.separator).append(APPLICATION_DIRECTORY);

            return sb.toString();
        }
        else if (isUnix()) {
            StringBuilder sb = new StringBuilder();
            sb.append(System.getProperty("user.home"));
            sb.append(File.separator).append(".").append(APPLICATION_DIRECTORY);

            return sb.toString();
        }
        else {
            throw new NotImplementedException("Unknown OS");
        }
    }

    /**
     * The Windows result ends with a separator, OS X appends Desktop to the home directory, and
     * Unix returns the home directory itself with no trailing separator.
     */
    public String getDesktopPath() {
        if (isWindows()) {
            char[] pszPath = new char[260];
            // 16 = CSIDL_DESKTOPDIRECTORY
            boolean success = Shell32.INSTANCE.SHGetSpecialFolderPath(null, pszPath, 16,
                    false);
            if (!success) {
                throw new RuntimeException("Could not get common app data path");
            }
            String pszPathString = new String(pszPath);

            StringBuilder sb = new StringBuilder();
            sb.append(pszPathString.substring(0, pszPathString.indexOf('\0')));
            sb.append(File.separator);

            return sb.toString();
        }
        else if (isOSX()) {
            StringBuilder sb = new StringBuilder();
            sb.append(System.getProperty("user.home"));
            sb.append(File.separator).append("Desktop");

            return sb.toString();
        }
        else if (isUnix()) {
            StringBuilder sb = new StringBuilder();
            sb.append(System.getProperty("user.home"));

            return sb.toString();
        }
        else {
            throw new NotImplementedException("Unknown OS");
        }
    }
}

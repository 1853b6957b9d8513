/*
 * Static helpers that report facts about the running system and Java runtime from system
 * properties and the default locale. They also build the path of the per-user configuration
 * directory, format byte counts for display, and switch the Swing look and feel by name. The
 * methods keep no state and do not call each other.
 */
package ca.solleria.coordinateConverter.util;

import ch.randelshofer.quaqua.QuaquaManager;

import com.jidesoft.utils.SystemInfo;

import java.io.File;
import java.util.Locale;

import javax.swing.UIManager;

import org.apache.log4j.Logger;

public class SystemUtils {

    private static final Logger log = Logger.getLogger(SystemUtils.class);

    public static String getOsDescription() {
        String operatingSystemName = java.lang.System.getProperty("os.name");
        String operatingSystemVersion = java.lang.System.getProperty("os.version");
        // Joins os.name and os.version in the form "name, version x".
        String osDescription = String.format("%s, version %s", operatingSystemName, operatingSystemVersion);
        return osDescription;
    }

    public static String getJavaVersion() {
        return java.lang.System.getProperty("java.runtime.version");
    }

    public static String getJavaVendor() {
        return java.lang.System.getProperty("java.vendor");
    }

    public static String getJavaHome() {
        return java.lang.System.getProperty("java.home");
    }

    public static String getLocaleName() {
        Locale locale = Locale.getDefault();
        String displayName = locale.getDisplayName();
        return displayName;
    }

    public static File getUserConfigDir() {
        final String userHome = java.lang.System.getProperty("user.home");
        final File userHomeDirFile = new File(userHome);
        // Only builds the path under user.home; the directory is neither checked nor created here.
        File configDirFile = new File(userHomeDirFile, ".utmCoordinateConveter");

        return configDirFile;
    }

    // Formats a byte count as KB below one megabyte, otherwise as MB.
    public static String formatSize(long size) {
        String sizeString;
        final long oneMB = 1048576L;
        final double oneKB = 1024.0;
        final double oneMBd = 1048576.0;
        // For example, 1536 gives 1.50 KB and 1572864 gives 1.50 MB; any value below 1048576,
        // negative ones included, stays in KB. The comma flag adds the default locale's grouping
        // separators.
        if (size < oneMB) {
            double sizeInKB = size / oneKB;
            sizeString = String.format("%,.2f KB", sizeInKB);
        } else {
            double sizeInMB = size / oneMBd;
            sizeString = String.format("%,.2f MB", sizeInMB);
        }
        return sizeString;
    }

    /**
     * Quaqua is applied only on Mac OS X; in every other case, and for any unknown name, the
     * system look and feel is used.
     */
    public static void applyLookAndFeel(final String lookAndFeelString) throws Exception {
        try {
            if (lookAndFeelString.equals("System")) {

                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

            } else if (lookAndFeelString.equals("Nimbus")) {

                // Stops at the first installed entry named Nimbus. Each entry checked before it
                // applies the system look and feel, so if none is named Nimbus, the system one is
                // left set as long as any look and feel is installed.
                for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                    if ("Nimbus".equals(info.getName())) {
                        UIManager.setLookAndFeel(info.getClassName());
                        break;
                    }   // end if
                    else {
                        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    }   // end else
                }   // end for

            } else if (lookAndFeelString.equals("Quaqua") && SystemInfo.isMacOSX()) {

                // Set before Quaqua is installed, so the property is in place when the look and
                // feel is created.
                System.setProperty("Quaqua.tabLayoutPolicy", "wrap");

                UIManager.setLookAndFeel(QuaquaManager.getLookAndFeel());

            } else
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

        } catch (Exception e) {
            // Rethrows unchanged, so the caller receives whatever UIManager raised, such as an
            // unsupported look and feel.
            throw e;
        }
    }
}

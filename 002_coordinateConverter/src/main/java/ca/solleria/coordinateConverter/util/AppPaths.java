/*
 * Works out per-platform folders for application data, logs, the map tile cache and the command
 * file, creating directories on demand. getAppDataPath picks the base folder from the operating
 * system that SystemUtils reports. The log, cache and command-file paths are built on top of it,
 * except Mac logs, which go under the user's Library/Logs. Each getter that returns a directory
 * creates it, with any missing parents, before returning. formatFileSize is a separate helper that
 * renders byte counts for display.
 */
package ca.solleria.coordinateConverter.util;

import com.apple.eio.FileManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.SystemUtils;

/**
 * Simple class that just gives information about certain paths on the platform.
 */
public final class AppPaths {

    /**
     * Used as the folder name under each platform's data location. On Windows XP, Linux and other
     * systems it gets a leading dot, giving for example ~/.UTMCoordinateConverter.
     */
    private static final String appFolderName = "UTMCoordinateConverter";
    private static final String commandFileName = "UTMCoordinateConverter.CMD";

    private static final String localAppDataVar = "LOCALAPPDATA";
    private static final String libraryFolderName = "Library";
    private static final String appSupportFolderName = "Application Support";
    private static final String logsFolderName = "Logs";
    private static final String mapCacheFolderName = "mapCache";

    /**
     * Get the location where the application should store all the data for the application.
     * @return The application data directory, or null if it could not be determined.
     * @throws IOException If something goes wrong accessing the file system 
     */
    public static Path getAppDataPath() throws IOException {

        Path appDataPath = null;
        
        if (SystemUtils.IS_OS_WINDOWS) {
            // Windows other than XP uses %LOCALAPPDATA%\UTMCoordinateConverter. When that variable
            // is unset or empty, no branch assigns a path and null is returned.
            if (!SystemUtils.IS_OS_WINDOWS_XP) {
                String localAppDataLocationString = System.getenv(localAppDataVar);
                if ((localAppDataLocationString != null) && (!localAppDataLocationString.isEmpty())){
                    appDataPath = Paths.get(localAppDataLocationString);
                    appDataPath = appDataPath.resolve(appFolderName);
                }
            } else {
                appDataPath = Paths.get(SystemUtils.USER_HOME, "." + appFolderName);
            }
        } else if (SystemUtils.IS_OS_MAC_OSX) {
            // On Mac this gives ~/Library/Application Support/UTMCoordinateConverter.
            appDataPath = Paths.get(SystemUtils.USER_HOME, libraryFolderName, appSupportFolderName);
            appDataPath = appDataPath.resolve(appFolderName);
        } else {// For Linux and others
            appDataPath = Paths.get(SystemUtils.USER_HOME, "." + appFolderName);
        }

        // createDirectories also makes any missing parents. The null check keeps the Windows case
        // without LOCALAPPDATA away from the file system.
        if ((appDataPath != null) && (Files.notExists(appDataPath))) {
            Files.createDirectories(appDataPath);
        }

        // At this point if it didn't work... then return the ultimate of null
        return appDataPath;
    }

    private static Path getMacLogDirectory() throws IOException {
        Path logDirPath = Paths.get(SystemUtils.USER_HOME, libraryFolderName, logsFolderName);
        Path appLogDirPath = logDirPath.resolve(appFolderName);
        if (Files.notExists(appLogDirPath)) {
            Files.createDirectories(appLogDirPath);
        }
        return appLogDirPath;
    }

    public static Path getAppBundlePath() {
        String pathToApplicationBundle = FileManager.getPathToApplicationBundle();
        return Paths.get(pathToApplicationBundle);
    }

    public static Path getLogDirectory() throws IOException {

        Path logFilePath;

        if (SystemUtils.IS_OS_MAC_OSX) {
            logFilePath = getMacLogDirectory();
        } else {
            logFilePath = getAppDataPath();
            // Off Mac, logs sit in a logs subfolder of the data path.
            logFilePath = logFilePath.resolve("logs");
        }

        if (Files.notExists(logFilePath)) {
            Files.createDirectories(logFilePath);
        }

        return logFilePath;
    }

    public static Path getMapCacheDirectory() throws IOException {
        Path mapTileCachePath = getAppDataPath();
        // Resolve the path
        mapTileCachePath = mapTileCachePath.resolve(mapCacheFolderName);
        if (Files.notExists(mapTileCachePath)) {
            Files.createDirectories(mapTileCachePath);
        }
        return mapTileCachePath;
    }

    /**
     * Only the data folder is created here; the command file itself is neither created nor
     * checked.
     */
    public static Path getCommandFilePath() throws IOException {

        Path appDataPath = AppPaths.getAppDataPath();
        // Resolve the path
        return appDataPath.resolve(commandFileName);
    }



    /**
     * Uses 1024-based units and the default locale's grouping: 1536 bytes give "1.50 KB", and
     * 5,000,000,000 bytes give "4,768.37 MB".
     */
    public static String formatFileSize(long bytes) {
        String sizeString;

        if (bytes < (1024 * 1024)) {  // Less than 1 MB
            double sizeInKB = bytes / 1024.0;
            sizeString = String.format("%,.2f KB", sizeInKB);
        } else {  // 1 MB or more
            double sizeInMB = bytes / (1024.0 * 1024.0);
            sizeString = String.format("%,.2f MB", sizeInMB);
        }

        return sizeString;
    }

}

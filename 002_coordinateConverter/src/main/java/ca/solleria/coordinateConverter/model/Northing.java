package ca.solleria.coordinateConverter.model;

import ca.solleria.coordinateConverter.utm.Angle;
import ca.solleria.coordinateConverter.utm.Hemisphere;
import ca.solleria.coordinateConverter.utm.LatitudeBand;

import com.apple.eio.FileManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.math3.util.Precision;
import org.apache.commons.validator.routines.DoubleValidator;

/**
 * Defines the northing value for a UTM coordinate pair.
 */
public class Northing {
    /**
     * Northern band values must lie in 0 to 9,999,000 and southern band values in 2,000 to
     * 10,000,000; the constructor checks against these bounds, inclusive as
     * DoubleValidator.isInRange treats them.
     */
    private static double minNorthing = 0;
    private static double maxNorthing = 9999000;
    private static double minSouthing = 2000;
    private static double maxSouthing = 10000000;

    /**
     * Left null by the no-argument constructor, so every accessor below throws
     * NullPointerException on an instance built that way.
     */
    private ReadOnlyDoubleWrapper value;

    private ReadOnlyDoubleProperty valueProperty() {
        return value.getReadOnlyProperty();
    }

    public final double getValue() {
        return value.get();
    }

    /**
     * Format this northing's value to a string with decimal precision
     * @param precision Precision value to use
     * @return Formatted string
     */
    public final String formatValue(final int precision) {
        // The digit pattern comes from Angle.getDecimalFormat, so formatting here stays in
        // step with the other coordinate values.
        DecimalFormat df = Angle.getDecimalFormat(precision);
        return df.format(this.value.get());
    }

    /**
     * The band of the UTM coordinate this Northing is in
     */
    private ReadOnlyObjectWrapper<LatitudeBand> band;

    private ReadOnlyObjectProperty<LatitudeBand> bandProperty() {
        return band.getReadOnlyProperty();
    }

    /**
     * Get the band of this Northing coordinate has
     * @return the UTM band
     */
    public final LatitudeBand getBand() {
        return band.get();
    }

    /**
     * Get the band letter that this Northing coordinate has.
     * @return The band letter.
     */
    private String getBandLetter() {
        // Throws NullPointerException if the band was never set.
        return band.get().getLetter();
    }

    /**
     * Format the northing, prefixed by its band letter, as a string with a given decimal precision.
     * @param precision The decimal precision of the formatted string.
     * @return Formatted string.
     */
    private String formatWithBand(final int precision) {
        String value = this.formatValue(precision);
        return String.format("%s %s", getBandLetter(), value);
    }

    /**
     * Returns a string representation of this object; useful for testing and debugging.
     *
     * @return A string representation of this object.
     */
    @Override
    public final String toString() {
        // Always two decimals regardless of display precision; for example band letter U and value
        // 5412345.678 give "U 5412345.68".
        return String.format("%s %.2f", getBandLetter(), value.get());
    }

    /**
     * Compute whether this object is equivalent to the passed in instance
     * Note: For equals() comparison, a range of 0.1 is used, so values compared
     * must be within 0.1 of their decimal value.
     *
     * @param compareObject Object to be compared.
     * @return true if the passed in object is equal to this object.
     */
    @Override
    public final boolean equals(final Object compareObject) {
        if (this == compareObject) {
            return true;
        } else if (compareObject == null || getClass() != compareObject.getClass()) {
            return false;
        } else {
            final Northing northing = (Northing) compareObject;
            // Values within 0.1 of each other compare as 0, so 5000000.05 and 5000000.12 count as
            // equal when their bands match.
            int valuesCompareTo = Precision.compareTo(this.value.doubleValue(), northing.value.doubleValue(), 0.1D);
            return new EqualsBuilder()
                    .append(0, valuesCompareTo)
                    .append(this.band.get(), northing.band.get())
                    .isEquals();
        }
    }

    /**
     * Compute this object's hashCode.
     *
     * @return this object's hashCode.
     */
    @Override
    public final int hashCode() {
        // Hashes the band alone: equals() takes values within 0.1 of each other as equal, so no
        // hash of the value could give every pair that equals() accepts the same hash code.
        return new HashCodeBuilder(17, 37)
                .append(this.band.get())
                .toHashCode();
    }

    /**
     * Constructs an instance of the Northing object
     * @param value value of this northing coordinate
     * @param bandLetter the UTM band letter that defines this coordinate
     */
    private Northing(final double value, final String bandLetter) {
        this(value, LatitudeBand.fromLetter(bandLetter));
    }

    public Northing(final double value, final LatitudeBand utmBand) {
        this.value = new ReadOnlyDoubleWrapper(this, "value");
        this.band = new ReadOnlyObjectWrapper<>(this, "band");
        // A null band throws NullPointerException here, before any range check runs.
        Hemisphere hemisphere = utmBand.getHemisphere();
        // Depending on the band's hemisphere, ensure value is the correct range
        if (hemisphere == Hemisphere.NORTH) {
            if (!DoubleValidator.getInstance().isInRange(value, minNorthing, maxNorthing)) {
                throw new IllegalArgumentException(String.format("Value is out of range: %s.", value));
            }
        } else if (hemisphere == Hemisphere.SOUTH) {
            if (!DoubleValidator.getInstance().isInRange(value, minSouthing, maxSouthing)) {
                throw new IllegalArgumentException(String.format("Value is out of range: %s.", value));
            }
        } else {
            throw new IllegalArgumentException(String.format("Invalid band hemisphere: %s",
                    hemisphere));
        }

        // The value and band are stored only after validation passes, so a rejected value never
        // leaves a half-built instance visible.
        this.value.set(value);
        this.band.set(utmBand);
    }

    // Leaves the value and band wrappers unset
    public Northing() { }

    /*------------------------------------------------------------------------------------------
    | Paths
    \-----------------------------------------------------------------------------------------*/

    /**
     * Get the path to this application's data directory, creating it if it doesn't exist.
     * @return The path, or null on Windows when LOCALAPPDATA is not set
     * @throws IOException if the directory can't be created
     */
    public static Path getAppDataPath() throws IOException {
        // Stays null on Windows when LOCALAPPDATA is unset or empty; callers that resolve against
        // the result then throw NullPointerException.
        Path appDataPath = null;
        if (SystemUtils.IS_OS_WINDOWS) {
            if (!SystemUtils.IS_OS_WINDOWS_XP) {
                String localAppDataLocationString;
                if ((localAppDataLocationString = System.getenv(LOCALAPPDATA_ENV)) != null
                        && !localAppDataLocationString.isEmpty()) {
                    Path localAppData = Paths.get(localAppDataLocationString);
                    appDataPath = localAppData.resolve(APP_NAME);
                }
            } else {
                // Windows XP falls back to a hidden directory under the user's home instead of
                // LOCALAPPDATA.
                appDataPath = Paths.get(SystemUtils.USER_HOME, ".UTMCoordinateConverter");
            }
        } else if (SystemUtils.IS_OS_MAC_OSX) {
            Path userHome = Paths.get(SystemUtils.USER_HOME, LIBRARY_DIR, APP_SUPPORT_DIR);
            appDataPath = userHome.resolve(APP_NAME);
        } else { // Assume it's Linux or any other UNIX
            appDataPath = Paths.get(SystemUtils.USER_HOME, ".UTMCoordinateConverter");
        }
        // createDirectories also builds any missing parent directories, such as
        // Library/Application Support on macOS.
        if (appDataPath != null && Files.notExists(appDataPath)) {
            Files.createDirectories(appDataPath);
        }
        return appDataPath;
    }

    /**
     * Gets the path to this application's log directory on OS X platforms.
     *
     * @return path to the OS X log directory for this application.
     */
    private static Path getMacLogDirectory() throws IOException {
        Path logsPath = Paths.get(SystemUtils.USER_HOME, LIBRARY_DIR, LOGS_DIR);
        Path appLogDirPath = logsPath.resolve(APP_NAME);
        if (Files.notExists(appLogDirPath)) {
            Files.createDirectories(appLogDirPath);
        }
        return appLogDirPath;
    }

    /**
     * Return the path to the application bundle.
     * @return the application bundle path
     */
    public static Path getApplicationBundlePath() {
        // Uses the Apple eio FileManager, so this only works where that class is on the classpath.
        String pathToApplicationBundle = FileManager.getPathToApplicationBundle();
        return Paths.get(pathToApplicationBundle);
    }

    /**
     * Returns the directory where log files should be written. This is platform specific.
     *
     * @return The directory where a log file should be written
     * @throws IOException if the directory cannot be created when it doesn't exist.
     */
    public static Path getLogDirectory() throws IOException {
        Path logFilePath;
        if (SystemUtils.IS_OS_MAC_OSX) {
            logFilePath = getMacLogDirectory();
        } else /* Windows, Linux, UNIX */ {
            // Relies on getAppDataPath returning non-null, which on Windows requires LOCALAPPDATA
            // to be set.
            logFilePath = getAppDataPath().resolve("logs");
        }
        if (Files.notExists(logFilePath)) {
            Files.createDirectories(logFilePath);
        }
        return logFilePath;
    }

    /**
     * Constants for application directory paths and names
     */
    private static final String APP_NAME = "UTMCoordinateConverter";
    private static final String CMD_FILE_NAME = APP_NAME + ".CMD";
    private static final String LOCALAPPDATA_ENV = "LOCALAPPDATA";
    private static final String LIBRARY_DIR = "Library";
    private static final String APP_SUPPORT_DIR = "Application Support";
    private static final String LOGS_DIR = "Logs";
    private static final String MAP_CACHE_DIR = "mapCache";

    /**
     * Get the Path to this application's map tile cache directory, a "mapCache" directory
     * inside the application data directory. It is created if it doesn't exist.
     *
     * @return Path to this cache directory
     * @throws IOException if the directory cannot be created
     */
    public static Path getMapCacheDirectory() throws IOException {
        Path mapTileCachePath = getAppDataPath().resolve(MAP_CACHE_DIR);
        if (Files.notExists(mapTileCachePath)) {
            Files.createDirectories(mapTileCachePath);
        }
        return mapTileCachePath;
    }

    /**
     * Get the path to this application's CMD file inside the application data directory.
     * @return path to the CMD file
     * @throws IOException if the application data directory cannot be created
     */
    public static Path getCmdFilePath() throws IOException {
        Path appDataPath = getAppDataPath();
        return appDataPath.resolve(CMD_FILE_NAME);
    }

    /**
     * Format the number of bytes passed in as KB or MB sizes depending on how big it is.
     * @param bytes the number of bytes to format
     */
    public static String formatByteSize(long bytes) {
        String formatted;
        // 1048576 bytes is 1 MB; for example 1536 bytes gives "1.50 KB" and 3145728 bytes gives
        // "3.00 MB". Grouping separators follow the default locale.
        if (bytes < 1048576) {
            double bytesKb = (bytes/1024.0);
            formatted = String.format("%,.2f KB", bytesKb);
        } else {
            double bytesMb = (bytes / 1048576.0);
            formatted = String.format("%,.2f MB", bytesMb);
        }
        return formatted;
    }
}

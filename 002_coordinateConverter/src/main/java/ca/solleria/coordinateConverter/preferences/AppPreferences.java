/*
 * Stores and reads the converter's user settings through java.util.prefs, in a child node named
 * "2" under the package node of the application class. One instance is created lazily. On that
 * first access it writes a default for every key not yet stored and flushes. After that, each
 * getter checks that its key exists and reads it. If the key is absent or the backing store fails,
 * the getter logs a warning and returns its default field. Setters write the value, and most then
 * call flushPreferences to push it out. Enum-like settings are kept as text and parsed back into
 * their types when read.
 */
package ca.solleria.coordinateConverter.preferences;

import ca.solleria.coordinateConverter.UTMCoordinateConverterApplication;
import ca.solleria.coordinateConverter.utm.Datum;
import ca.solleria.coordinateConverter.utm.Location;
import ca.solleria.coordinateConverter.model.LocationFormat;
import ca.solleria.coordinateConverter.model.MarkerColor;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AppPreferences  {
    private static final Logger logger = LogManager.getLogger(AppPreferences.class);
    /**
     * Holds the single shared instance; getInstance sets it on the first call and returns the same
     * object afterwards.
     */
    private static AppPreferences instance = null;

    /**
     * The node that every key in this class is read from and written to; the constructor sets it
     * once and nothing reassigns it.
     */
    private final Preferences prefs;
    /**
     * Becomes true once initializeDefaults has finished; only that method reads it.
     */
    private boolean initialized = false;


    /*
        private constructor to force a getInstance() call
     */
    private AppPreferences() {
        // userNodeForPackage picks the user-root node whose path follows the application class's
        // package. node("2") opens that node's child named "2", creating it if needed, so every
        // setting here lives one level below the package node.
        prefs = Preferences.userNodeForPackage(UTMCoordinateConverterApplication.class).node("2");
    }

    /*
        lazily creates the instance and stores default values for any missing keys.
     */
    public static AppPreferences getInstance() {
        // Because of the null check, construction and default seeding happen only on the first
        // call.
        if (instance == null) {
            instance = new AppPreferences();
            try {
                // Seeding runs straight after construction so that getters find their keys
                // present. A BackingStoreException is logged and the instance is still returned;
                // any key not written by then makes its getter fall back to its own default field.
                instance.initializeDefaults();
            } catch (BackingStoreException e) {
                logger.warn("Error initializing keys", e);
            }
        }
        return instance;
    }

    private void initializeDefaults() throws BackingStoreException {
        // Each block below writes a default only when its key is absent, so values the user
        // already stored survive restarts. Five flags (map-on-convert, cache-tiles, marker-label,
        // purge-cache and window-maximized) are seeded with literal booleans rather than their
        // default fields; as declared, the literals equal those fields.
        if (! initialized) {
            if (! containsKey(MAP_PROVIDER_KEY)) {
                prefs.put(MAP_PROVIDER_KEY, defaultMapProvider.getPreferencesValue());
            }

            if (! containsKey(THEME_KEY)) {
                prefs.put(THEME_KEY, defaultTheme.getPreferencesValue());
            }

            if (! containsKey(FONT_SIZE_KEY)) {
                prefs.put(FONT_SIZE_KEY, defaultFontSize.getPreferencesValue());
            }

            if (! containsKey(MAP_SOURCE_KEY)) {
                prefs.put(MAP_SOURCE_KEY, defaultMapSource.getPreferencesValue());
            }

            if (! containsKey(LOCATION_FORMAT_KEY)) {
                // Location format, marker color, log level and datum are stored with toString,
                // while the other enum-like settings use getPreferencesValue. Each getter is then
                // handed whichever text form was written for its key.
                prefs.put(LOCATION_FORMAT_KEY, defaultLocationFormat.toString());
            }

            if (! containsKey(MARKER_KEY)) {
                prefs.put(MARKER_KEY, defaultMarkerColor.toString());
            }

            if (! containsKey(LOG_LEVEL_KEY)) {
                prefs.put(LOG_LEVEL_KEY, defaultLogLevel.toString());
            }

            if (! containsKey(DATUM_KEY)) {
                prefs.put(DATUM_KEY, defaultDatum.toString());
            }

            if (! containsKey(MAP_ON_CONVERT_KEY)) {
                prefs.putBoolean(MAP_ON_CONVERT_KEY, true);
            }

            if (! containsKey(CACHE_TILES_KEY)) {
                prefs.putBoolean(CACHE_TILES_KEY, true);
            }

            if (! containsKey(MAP_MARKER_LABEL_KEY)) {
                prefs.putBoolean(MAP_MARKER_LABEL_KEY, false);
            }

            if (! containsKey(PURGE_CACHE_KEY)) {
                prefs.putBoolean(PURGE_CACHE_KEY, true);
            }

            if (! containsKey(CACHE_EXPIRY_KEY)) {
                prefs.put(CACHE_EXPIRY_KEY, defaultCacheExpiry.getPreferencesValue());
            }

            if (! containsKey(ZOOM_LEVEL_KEY)) {
                prefs.putInt(ZOOM_LEVEL_KEY, defaultZoomLevel);
            }

            if (! containsKey(CONVERTER_PANEL_KEY)) {
                prefs.put(CONVERTER_PANEL_KEY, defaultConverterPanel.getPreferencesValue());
            }

            if (! containsKey(LATITUDE_KEY)) {
                prefs.putDouble(LATITUDE_KEY, defaultLatitude);
            }

            if (! containsKey(LONGITUDE_KEY)) {
                prefs.putDouble(LONGITUDE_KEY, defaultLongitude);
            }

            if (! containsKey(WINDOW_MAXIMIZED_KEY)) {
                prefs.putBoolean(WINDOW_MAXIMIZED_KEY, Boolean.TRUE);
            }

            if (! containsKey(WINDOW_POSITION_X_KEY)) {
                prefs.putInt(WINDOW_POSITION_X_KEY, defaultWindowX);
            }

            if (! containsKey(WINDOW_POSITION_Y_KEY)) {
                prefs.putInt(WINDOW_POSITION_Y_KEY, defaultWindowY);
            }

            if (! containsKey(WINDOW_WIDTH_KEY)) {
                prefs.putInt(WINDOW_WIDTH_KEY, defaultWindowWidth);
            }

            if (! containsKey(WINDOW_HEIGHT_KEY)) {
                prefs.putInt(WINDOW_HEIGHT_KEY, defaultWindowHeight);
            }
        }

        // The flush sits outside the initialized check, so it also runs when nothing new was
        // written. If a containsKey call above throws, neither the flush nor the flag assignment
        // is reached.
        flushPreferences();
        initialized = true;
    }

    private boolean containsKey(String key) throws BackingStoreException {
        // keys() lists only this node's own keys, read afresh on every call, and it can throw
        // BackingStoreException, which every caller catches. The match ignores case, so a stored
        // "Theme" counts as present for "theme". The get calls that follow are case-sensitive,
        // however, and in that case they return the default passed to them.
        return Arrays.stream(prefs.keys()).anyMatch(storedKey -> storedKey.equalsIgnoreCase(key));
    }

    /**
     * Every key string is what is actually stored on disk. Changing one makes values saved under
     * the old name invisible, and initializeDefaults then writes the default under the new name.
     */
    private static final String MAP_PROVIDER_KEY = "map_provider";
    private static final MapProvider defaultMapProvider = MapProvider.OPEN_MAPS;

    public MapProvider getMapProvider() {
        try {
            // Every getter below follows this pattern: confirm the key exists, read it with the
            // default as the fallback argument, and on a missing key or a store failure log a
            // warning and return the default field.
            if (this.containsKey(MAP_PROVIDER_KEY)) {
                return MapProvider.fromPreferencesValue(prefs.get(MAP_PROVIDER_KEY, defaultMapProvider.getPreferencesValue()));
            } else {
                logger.warn("Key {}, could not be found.", MAP_PROVIDER_KEY);

                return defaultMapProvider;
            }
        } catch (BackingStoreException e) {
            logger.warn("Error getting value for: {}", MAP_PROVIDER_KEY);

            return defaultMapProvider;
        }
    }

    /**
     * Writes the provider as its preferences text, then flushes so the change reaches the backing
     * store straight away.
     */
    private void setMapProvider(MapProvider mapProvider) {
        prefs.put(MAP_PROVIDER_KEY, mapProvider.getPreferencesValue());
        flushPreferences();
    }

    private static final String THEME_KEY = "theme";
    private static Theme defaultTheme = Theme.LIGHT;

    public Theme getTheme() {
        try {
            if (this.containsKey(THEME_KEY)) {
                return Theme.fromPreferencesValue(prefs.get(THEME_KEY, defaultTheme.getPreferencesValue()));
            } else {
                logger.warn("Key: {}, could not be found", THEME_KEY);
                return defaultTheme;
            }
        } catch (BackingStoreException e) {
            logger.warn("Key: {}, could not be found", THEME_KEY);
            return defaultTheme;
        }
    }

    public void setTheme(final Theme themeValue) {
        // The theme goes in through getPreferencesValue, the same text form initializeDefaults
        // writes and getTheme passes to Theme.fromPreferencesValue.
        prefs.put(THEME_KEY, themeValue.getPreferencesValue());
        flushPreferences();
    }

    private static final String FONT_SIZE_KEY = "font_size";
    private static FontSize defaultFontSize = FontSize.REGULAR;

    public FontSize getFontSize() {
        try {
            if (this.containsKey(FONT_SIZE_KEY)) {
                return FontSize.fromPreferencesValue(prefs.get(FONT_SIZE_KEY, defaultFontSize.getPreferencesValue()));
            } else {
                logger.warn("Key {}, could not be found.", FONT_SIZE_KEY);

                return defaultFontSize;
            }
        } catch (BackingStoreException e) {
            logger.warn("Key {}, could not be found.", FONT_SIZE_KEY);

            return defaultFontSize;
        }
    }

    public void setFontSize(final FontSize fontSizeValue) {
        prefs.put(FONT_SIZE_KEY, fontSizeValue.getPreferencesValue());

        flushPreferences();
    }

    private static final String MAP_SOURCE_KEY = "map_source";
    private static final MapSource defaultMapSource = MapSource.STAMEN_TERRAIN;

    public MapSource getMapSource() {
        try {
            // Of all the getters, only this one also catches IllegalArgumentException raised while
            // reading or parsing the stored text, and returns the default map source in that case.
            if (this.containsKey(MAP_SOURCE_KEY)) {
                return MapSource.fromPreferencesValue(prefs.get(MAP_SOURCE_KEY, defaultMapSource.getPreferencesValue()));
            } else {
                logger.warn("Key: {}, could not be found", MAP_SOURCE_KEY);

                return defaultMapSource;
            }

        } catch (IllegalArgumentException illegalArgumentException) {
            logger.warn("Error getting map source:", illegalArgumentException);

            return defaultMapSource;

        } catch (BackingStoreException e) {
            // Unlike the other getters, this warning also passes the exception to the logger, so
            // the store failure's stack trace is recorded.
            logger.warn("Key: {}, could not be found", MAP_SOURCE_KEY, e);

            return defaultMapSource;
        }
    }

    public void setMapSource(final MapSource mapSourceValue) {
        prefs.put(MAP_SOURCE_KEY, mapSourceValue.getPreferencesValue());

        flushPreferences();
    }

    private static final String LOCATION_FORMAT_KEY = "location_format";
    private static final LocationFormat defaultLocationFormat = LocationFormat.DECIMAL_DEGREES;

    public LocationFormat getLocationFormat() {
        try {
            if (this.containsKey(LOCATION_FORMAT_KEY)) {
                // The text handed to fromPreferencesValue is whatever LocationFormat.toString
                // produced when initializeDefaults or setLocationFormat wrote it.
                return LocationFormat.fromPreferencesValue(prefs.get(LOCATION_FORMAT_KEY, defaultLocationFormat.toString()));
            } else {
                logger.warn("Key: {}, could not be found", LOCATION_FORMAT_KEY);

                return defaultLocationFormat;
            }
        } catch (BackingStoreException e) {
            logger.warn("Key: {}, could not be found", LOCATION_FORMAT_KEY);

            return defaultLocationFormat;
        }
    }

    public void setLocationFormat(final LocationFormat locationFormatValue) {
        prefs.put(LOCATION_FORMAT_KEY, locationFormatValue.toString());

        flushPreferences();
    }

    /**
     * The key string differs from the constant's name. Keep it unchanged, or colors already saved
     * under it are lost and reseeded as blue.
     */
    private static final String MARKER_KEY = "mapfjx_marker";
    private static final MarkerColor defaultMarkerColor = MarkerColor.BLUE;

    public MarkerColor getMarkerColor() {
        try {
            if (this.containsKey(MARKER_KEY)) {
                return MarkerColor.fromPreferencesValue(prefs.get(MARKER_KEY, defaultMarkerColor.toString()));
            } else {
                logger.warn("Key: {}, could not be found", MARKER_KEY);

                return defaultMarkerColor;
            }
        } catch (BackingStoreException e) {
            logger.warn("Key: {}, could not be found", MARKER_KEY);

            return defaultMarkerColor;
        }
    }

    public void setMarkerColor(final MarkerColor markerColorValue) {
        prefs.put(MARKER_KEY, markerColorValue.toString());

        flushPreferences();
    }

    /**
     * Four levels ordered from least to most severe in log4j's ranking: INFO, WARN, ERROR, FATAL.
     */
    public static final Level[] LOG_LEVELS = new Level[] {Level.INFO, Level.WARN, Level.ERROR, Level.FATAL};

    private static final String LOG_LEVEL_KEY = "log_level";
    private static Level defaultLogLevel = Level.WARN;

    public Level getLogLevel() {
        try {
            if (this.containsKey(LOG_LEVEL_KEY)) {
                // Level.toLevel maps the stored name to a level and returns the second argument
                // when the name is not recognised. For example, "ERROR" gives Level.ERROR, while
                // an unknown word such as "verbose" gives WARN.
                return Level.toLevel(prefs.get(LOG_LEVEL_KEY, defaultLogLevel.toString()), defaultLogLevel);
            } else {
                logger.warn("Key: {}, could not be found", LOG_LEVEL_KEY);

                return defaultLogLevel;
            }
        } catch (BackingStoreException e) {
            logger.warn("Key: {}, could not be found", LOG_LEVEL_KEY);

            return defaultLogLevel;
        }
    }

    public void setLogLevel(final Level logLevel) {
        prefs.put(LOG_LEVEL_KEY, logLevel.toString());

        flushPreferences();
    }

    private static String DATUM_KEY = "datum";
    private static Datum defaultDatum = Datum.WGS84;

    public Datum getDatum() {
        try {
            if (this.containsKey(DATUM_KEY)) {
                // The stored name goes to Datum.fromName together with the default datum as a
                // second argument.
                return Datum.fromName(prefs.get(DATUM_KEY, defaultDatum.toString()), defaultDatum);
            } else {
                logger.warn("Key: {}, could not be found", DATUM_KEY);

                return defaultDatum;
            }
        } catch (BackingStoreException e) {
            logger.warn("Key: {}, could not be found", DATUM_KEY);

            return defaultDatum;
        }
    }

    public void setDatum(final Datum datum) {
        prefs.put(DATUM_KEY, datum.toString());
    }

    private static String MAP_ON_CONVERT_KEY = "map_on_convert_flag";
    private static boolean defaultMapOnConvert = true;

    public boolean getMapOnConvert() {
        try {
            if (this.containsKey(MAP_ON_CONVERT_KEY)) {
                // getBoolean accepts only "true" or "false", ignoring case. Any other stored text
                // yields the default, so a corrupted value reads as true here.
                return prefs.getBoolean(MAP_ON_CONVERT_KEY, defaultMapOnConvert);
            } else {
                logger.warn("Key: {}, could not be found", MAP_ON_CONVERT_KEY);

                return defaultMapOnConvert;
            }
        } catch (BackingStoreException e) {
            logger.warn("Key: {}, could not be found", MAP_ON_CONVERT_KEY);

            return defaultMapOnConvert;
        }
    }

    public void setMapOnConvert(final boolean mapOnConvertValue) {
        prefs.putBoolean(MAP_ON_CONVERT_KEY, mapOnConvertValue);

        flushPreferences();
    }

    private static final String CACHE_TILES_KEY = "cache_tiles_flag";
    private static boolean defaultCacheTiles = true;

    public boolean getCacheTiles() {
        try {
            if (this.containsKey(CACHE_TILES_KEY)) {
                // The same getBoolean rule holds: an unreadable stored value reads as the default,
                // true.
                return prefs.getBoolean(CACHE_TILES_KEY, defaultCacheTiles);
            } else {
                logger.warn("Key: {}, could not be found", CACHE_TILES_KEY);

                return defaultCacheTiles;
            }
        } catch (BackingStoreException e) {
            logger.warn("Key: {}, could not be found", CACHE_TILES_KEY);

            return defaultCacheTiles;
        }
    }

    public void setCacheTiles(final boolean cacheTilesValue) {
        prefs.putBoolean(CACHE_TILES_KEY, cacheTilesValue);
        flushPreferences();
    }

    private static final String MAP_MARKER_LABEL_KEY = "map_marker_label_flag";
    private static boolean defaultMapMarkerLabel = false;

    /**
     * Whether the map marker carries a label with the location.
     */
    public boolean getDisplayMapMarkerLabel() {
        try {
            if (this.containsKey(MAP_MARKER_LABEL_KEY)) {
                // A stored value that is not a boolean reads as false, the default for this flag.
                return prefs.getBoolean(MAP_MARKER_LABEL_KEY, defaultMapMarkerLabel);
            } else {
                logger.warn("Key: {}, could not be found", MAP_MARKER_LABEL_KEY);

                return defaultMapMarkerLabel;
            }
        } catch (BackingStoreException e) {
            logger.warn("Key: {}, could not be found", MAP_MARKER_LABEL_KEY);

            return defaultMapMarkerLabel;
        }
    }

    public void setDisplayMapMarkerLabel(final boolean mapMarkerLabelValue) {
        prefs.putBoolean(MAP_MARKER_LABEL_KEY, mapMarkerLabelValue);
        flushPreferences();
    }

    private static final String PURGE_CACHE_KEY = "purge_cache";
    private static boolean defaultPurgeCache = true;

    public boolean getPurgeCache() {
        try {
            if (this.containsKey(PURGE_CACHE_KEY)) {
                // As with the other flags, an unparsable value falls back to the default, true.
                return prefs.getBoolean(PURGE_CACHE_KEY, defaultPurgeCache);
            } else {
                logger.warn("Key: {}, could not be found", PURGE_CACHE_KEY);

                return defaultPurgeCache;
            }
        } catch (BackingStoreException e) {
            logger.warn("Key: {}, could not be found", PURGE_CACHE_KEY);

            return defaultPurgeCache;
        }
    }

    public void setPurgeCache(final boolean purgeCacheValue) {
        prefs.putBoolean(PURGE_CACHE_KEY, purgeCacheValue);
        flushPreferences();
    }

    private static final String CACHE_EXPIRY_KEY = "cache_expiry";
    private static CacheExpiry defaultCacheExpiry = CacheExpiry.THIRTY_DAYS;

    public CacheExpiry getCacheExpiry() {
        try {
            if (this.containsKey(CACHE_EXPIRY_KEY)) {
                // The stored text is whatever getPreferencesValue produced when the expiry was
                // written, and CacheExpiry.fromPreferencesValue turns it back into a CacheExpiry.
                return CacheExpiry.fromPreferencesValue(prefs.get(CACHE_EXPIRY_KEY, defaultCacheExpiry.getPreferencesValue()));
            } else {
                logger.warn("Key: {}, could not be found", CACHE_EXPIRY_KEY);

                return defaultCacheExpiry;
            }
        } catch (BackingStoreException e) {
            logger.warn("Key: {}, could not be found", CACHE_EXPIRY_KEY);

            return defaultCacheExpiry;
        }
    }

    public void setCacheExpiry(final CacheExpiry cacheExpiry) {
        prefs.put(CACHE_EXPIRY_KEY, cacheExpiry.getPreferencesValue());
        flushPreferences();
    }

    private static final String ZOOM_LEVEL_KEY = "zoom_level";
    private static int defaultZoomLevel = 6;

    public int getZoomLevel() {
        try {
            if (this.containsKey(ZOOM_LEVEL_KEY)) {
                // getInt returns the default when the stored text is not a valid int, so a stored
                // "abc" reads as 6.
                return prefs.getInt(ZOOM_LEVEL_KEY, defaultZoomLevel);
            } else {
                logger.warn("Key: {}, could not be found", ZOOM_LEVEL_KEY);

                return defaultZoomLevel;
            }
        } catch (BackingStoreException e) {
            logger.warn("Key: {}, could not be found", ZOOM_LEVEL_KEY);

            return defaultZoomLevel;
        }
    }

    public void setZoomLevel(int zoomLevelValue) {
        prefs.putInt(ZOOM_LEVEL_KEY, zoomLevelValue);

        flushPreferences();
    }

    private static final String LATITUDE_KEY = "latitude";
    /**
     * Latitude and longitude used when the coordinates were never stored or cannot be read.
     */
    private static double defaultLatitude = 49d;

    private static final String LONGITUDE_KEY = "longitude";
    private static double defaultLongitude = -101.370d;

    public Location getLocation() {
        // Each coordinate starts at its default and is replaced independently below. If only the
        // latitude key is missing and the longitude is stored as -97.1, the result is
        // Location(49.0, -97.1, datum).
        double latitudeValue = defaultLatitude;
        double longitudeValue = defaultLongitude;

        try {
            if (this.containsKey(LATITUDE_KEY)) {
                latitudeValue = prefs.getDouble(LATITUDE_KEY, defaultLatitude);
            } else {
                logger.warn("Key: {}, could not be found", LATITUDE_KEY);
            }
        } catch (BackingStoreException e) {
            logger.warn("Key: {}, could not be found", LATITUDE_KEY);
        }
        
        try {
            if (this.containsKey(LONGITUDE_KEY)) {
                // getDouble also falls back to the default when the stored text does not parse as
                // a double.
                longitudeValue = prefs.getDouble(LONGITUDE_KEY, defaultLongitude);
            } else {
                logger.warn("Key: {}, could not be found", LONGITUDE_KEY);
            }
        } catch (BackingStoreException e) {
            logger.warn("Key: {}, could not be found", LONGITUDE_KEY);
        }

        // The datum is read from its own key on every call, so the location carries whatever datum
        // is stored now, not one saved with these coordinates.
        return new Location(latitudeValue, longitudeValue, getDatum());
    }

    public void setLocation(final Location location) {
        // Only latitude and longitude are written; the location's datum is not stored here, and
        // getLocation takes it from the datum key instead.
        prefs.putDouble(LATITUDE_KEY, location.getLatitudeValue());
        prefs.putDouble(LONGITUDE_KEY, location.getLongitudeValue());

        flushPreferences();
    }

    private static final String CONVERTER_PANEL_KEY = "converter_panel";
    private static ConverterPanel defaultConverterPanel  = ConverterPanel.DECIMAL_DEGREES;

    public ConverterPanel getConverterPanel() {
        try {
            if (this.containsKey(CONVERTER_PANEL_KEY)) {
                // The stored text comes from getPreferencesValue and is passed to
                // ConverterPanel.fromPreferencesValue to rebuild the panel choice.
                return ConverterPanel.fromPreferencesValue(prefs.get(CONVERTER_PANEL_KEY, defaultConverterPanel.getPreferencesValue()));
            } else {
                logger.warn("Key: {}, could not be found", CONVERTER_PANEL_KEY);

                return defaultConverterPanel;
            }
        } catch (BackingStoreException e) {
            logger.warn("Key: {}, could not be found", CONVERTER_PANEL_KEY);

            return defaultConverterPanel;
        }
    }

    public void setConverterPanel(final ConverterPanel converterPanel) {
        prefs.put(CONVERTER_PANEL_KEY, converterPanel.getPreferencesValue());

        flushPreferences();
    }

    private static final String WINDOW_MAXIMIZED_KEY = "window_maximized";
    private static boolean defaultWindowMaximized = true;

    private boolean getWindowMaximized() {
        try {
            if (this.containsKey(WINDOW_MAXIMIZED_KEY)) {
                // An unparsable stored flag reads as the default, true.
                return prefs.getBoolean(WINDOW_MAXIMIZED_KEY, defaultWindowMaximized);
            } else {
                logger.warn("Key: {}, could not be found", WINDOW_MAXIMIZED_KEY);

                return defaultWindowMaximized;
            }
        } catch (BackingStoreException e) {
            logger.warn("Key: {}, could not be found", WINDOW_MAXIMIZED_KEY);

            return defaultWindowMaximized;
        }
    }

    private void setWindowMaximized(boolean windowMaximized) {
        // Private like its getter, so only code inside this class can change the maximized flag.
        prefs.putBoolean(WINDOW_MAXIMIZED_KEY, windowMaximized);

        flushPreferences();
    }

    private static final String WINDOW_POSITION_X_KEY = "window_position_x";
    private static int defaultWindowX = 0;

    private static final String WINDOW_POSITION_Y_KEY = "window_position_y";
    private static int defaultWindowY = 0;

    private static final String WINDOW_WIDTH_KEY = "window_width";
    private static int defaultWindowWidth = 1024;

    private static final String WINDOW_HEIGHT_KEY = "window_height";
    private static int defaultWindowHeight = 768;

    private static Rectangle defaultWindowBounds() {
        // A new Rectangle on each call, at (0, 0) with size 1024 by 768, so callers may change it
        // without affecting later calls.
        return new Rectangle(
                defaultWindowX,
                defaultWindowY,
                defaultWindowWidth,
                defaultWindowHeight
        );
    }

    private Rectangle getWindowBounds() {
        // Each of the four values starts at its default and is replaced independently. If only the
        // width key is missing and x=100, y=50, height=600 are stored, the result is
        // Rectangle(100, 50, 1024, 600).
        int x = defaultWindowX;
        int y = defaultWindowY;
        int width = defaultWindowWidth;
        int height = defaultWindowHeight;

        try {
            if (this.containsKey(WINDOW_POSITION_X_KEY)) {
                x = prefs.getInt(WINDOW_POSITION_X_KEY, defaultWindowX);
            } else {
                logger.warn("Key: {}, could not be found", WINDOW_POSITION_X_KEY);
            }
        } catch (BackingStoreException e) {
            logger.warn("Key: {}, could not be found", WINDOW_POSITION_X_KEY);
        }
        
        try {
            if (this.containsKey(WINDOW_POSITION_Y_KEY)) {
                y = prefs.getInt(WINDOW_POSITION_Y_KEY, defaultWindowY);
            } else {
                logger.warn("Key: {}, could not be found", WINDOW_POSITION_Y_KEY);
            }
        } catch (BackingStoreException e) {
            logger.warn("Key: {}, could not be found", WINDOW_POSITION_Y_KEY);
        }
        
        try {
            if (this.containsKey(WINDOW_WIDTH_KEY)) {
                width = prefs.getInt(WINDOW_WIDTH_KEY, defaultWindowWidth);
            } else {
                logger.warn("Key: {}, could not be found", WINDOW_WIDTH_KEY);
            }
        } catch (BackingStoreException e) {
            logger.warn("Key: {}, could not be found", WINDOW_WIDTH_KEY);
        }
        
        try {
            if (this.containsKey(WINDOW_HEIGHT_KEY)) {
                height = prefs.getInt(WINDOW_HEIGHT_KEY, defaultWindowHeight);
            } else {
                logger.warn("Key: {}, could not be found", WINDOW_HEIGHT_KEY);
            }
        } catch (BackingStoreException e) {
            logger.warn("Key: {}, could not be found", WINDOW_HEIGHT_KEY);
        }

        // Rectangle stores the four ints as given, so a stored negative width or height is
        // returned unchanged.
        return new Rectangle(x, y, width, height);
    }

    private void setWindowBounds(final int x, final int y, final int width, final int height) {
        // The Rectangle only carries the values; its fields read back as the same ints, so this
        // overload stores exactly what the Rectangle overload stores for equal inputs.
        Rectangle boundsRectangle = new Rectangle(
                x, y, width, height);

        prefs.putInt(WINDOW_POSITION_X_KEY, boundsRectangle.x);
        prefs.putInt(WINDOW_POSITION_Y_KEY, boundsRectangle.y);
        prefs.putInt(WINDOW_WIDTH_KEY, boundsRectangle.width);
        prefs.putInt(WINDOW_HEIGHT_KEY, boundsRectangle.height);

        flushPreferences();
    }

    private void setWindowBounds(final Rectangle bounds) {
        // bounds must not be null; a null throws NullPointerException at the first field read,
        // before any key is written.
        prefs.putInt(WINDOW_POSITION_X_KEY, bounds.x);
        prefs.putInt(WINDOW_POSITION_Y_KEY, bounds.y);
        prefs.putInt(WINDOW_WIDTH_KEY, bounds.width);
        prefs.putInt(WINDOW_HEIGHT_KEY, bounds.height);

        flushPreferences();
    }




    /*
        sync changes to disk
     */
    private void flushPreferences() {
        try {
            // flush writes pending changes of this node to the backing store, then sync also picks
            // up changes made to the store by other programs.
            prefs.flush();
            prefs.sync();
        } catch (Exception e) {
            logger.warn("Error occurring while syncing preferences.", e);
        }
    }
}

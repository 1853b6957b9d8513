/*
 * Keeps the application's user settings in a Java Preferences node and offers a typed get and set
 * method for each one. One shared instance comes from getInstance, and applyDefaults should run
 * first so that every key exists. Each getter checks for its key through hasKey; when the key is
 * absent or the store fails, it logs a warning and returns a built-in fallback equal to the
 * default that applyDefaults writes. Most setters write one or more values and then call sync to
 * flush them to the backing store. The static arrays list the choices the settings can take, and
 * the map source is stored by tile source name and read back as an index into tileSources.
 */
package ca.solleria.coordinateConverter.util;

import ca.solleria.coordinateConverter.CoordinateConverterApplication;
import ca.solleria.coordinateConverter.geo.Coordinate2;
import ca.solleria.coordinateConverter.utm.Datum;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.openstreetmap.gui.jmapviewer.interfaces.TileSource;
import org.openstreetmap.gui.jmapviewer.tilesources.BingAerialTileSource;
import org.openstreetmap.gui.jmapviewer.tilesources.MapQuestOpenAerialTileSource;
import org.openstreetmap.gui.jmapviewer.tilesources.MapQuestOsmTileSource;
import org.openstreetmap.gui.jmapviewer.tilesources.OsmTileSource;

public class AppSettings {

    private final static Logger log = Logger.getLogger(AppSettings.class);

    /**
     * Created on the first getInstance call and returned to every later caller.
     */
    private static AppSettings instance = null;

    /**
     * Names that SystemUtils.applyLookAndFeel recognises; the Quaqua list adds the one entry that
     * only takes effect on Mac OS X.
     */
    public static final String[] lookAndFeels = {"System", "Nimbus"};

    public static final String[] lookAndFeelsWithQuaqua = {"System", "Quaqua", "Nimbus"};

    /**
     * Order matters: getMapSourceIndex returns a position in this array, and its fallback index 3
     * is the MapQuestOsmTileSource entry, the same source that defaultMapSource names.
     */
    public static final TileSource[] tileSources = {
        new OsmTileSource.Mapnik(),
        // JMapViewer 2.16 asks for a Thunderforest API key; without one the tiles carry a notice.
        new OsmTileSource.CycleMap() {
            @Override
            protected String getApiKey() {
                return "";
            }
        },
        new BingAerialTileSource(),
        new MapQuestOsmTileSource(),
        new MapQuestOpenAerialTileSource()
    };

    /**
     * Option strings understood by getMaxTileAgeOption and setMaxTileAgeOption, standing for ages
     * of one day and one week.
     */
    public static final String[] cacheAgeOptions = {"Day", "Week"};

    /**
     * Levels offered for log_level, although getLogLevel accepts any level name that log4j
     * recognises.
     */
    public static final Level[] logLevels = {Level.INFO, Level.WARN, Level.ERROR, Level.FATAL};

    public static final Level defaultLogLevel = Level.WARN;

    /**
     * Key under which getDatum and setDatum keep the datum's toString text.
     */
    private static String datumKey = "datum";

    public static final Datum defaultDatum = Datum.WGS84;

    /**
     * The map source is stored by name, and getMapSourceIndex looks this name up among the
     * tileSources entries.
     */
    private static String defaultMapSource = (new MapQuestOsmTileSource()).getName();

    private Preferences prefs = null;

    /**
     * Set at the end of the first applyDefaults call, so later calls skip the per-key checks but
     * still sync.
     */
    private boolean loaded = false;

    private AppSettings() {
        // userNodeForPackage picks the per-user node named after the package of
        // CoordinateConverterApplication, so every setting lives under that package path.
        prefs = Preferences.userNodeForPackage(CoordinateConverterApplication.class);
    }

    public static AppSettings getInstance() {
        if (instance == null)
            instance = new AppSettings();
        return instance;
    }

    /**
     * Writes a default only for keys not yet present, so values saved earlier are kept. Call it
     * before the getters, or they warn and use their fallbacks. A BackingStoreException from
     * hasKey stops it before sync runs and before loaded is set.
     */
    public final void applyDefaults() throws BackingStoreException {
        if (! loaded) {
            if (! hasKey("lnf"))
                prefs.put("lnf", "System");

            if (! hasKey("log_level"))
                prefs.put("log_level", defaultLogLevel.toString());

            if (! hasKey(datumKey))
                prefs.put(datumKey, defaultDatum.toString());

            if (! hasKey("cache_tiles_flag"))
                prefs.putBoolean("cache_tiles_flag", true);

            // 86400000 ms is 24 × 60 × 60 × 1000, which is one day.
            if (! hasKey("max_tile_age"))
                prefs.putLong("max_tile_age", 86400000L);

            if (! hasKey("map_source"))
                prefs.put("map_source", defaultMapSource);

            if (! hasKey("show_zoom_control_flag"))
                prefs.putBoolean("show_zoom_control_flag", true);

            if (! hasKey("display_grid"))
                prefs.putBoolean("display_grid", false);

            if (! hasKey("zoom_level"))
                prefs.putInt("zoom_level", 6);

            if (! hasKey("centre_on_click"))
                prefs.putBoolean("centre_on_click", false);

            if (! hasKey("latitude"))
                prefs.putDouble("latitude", 49);

            if (! hasKey("longitude"))
                prefs.putDouble("longitude", -101.37);

            // JFrame.NORMAL is 0, so the stored value equals MAXIMIZED_BOTH.
            if (! hasKey("window_state"))
                prefs.putInt("window_state", JFrame.NORMAL | JFrame.MAXIMIZED_BOTH);

            if (! hasKey("window_position_x"))
                prefs.putInt("window_position_x", 0);

            if (! hasKey("window_position_y"))
                prefs.putInt("window_position_y", 0);

            if (! hasKey("window_width"))
                prefs.putInt("window_width", 1024);

            if (! hasKey("window_height"))
                prefs.putInt("window_height", 768);
        }

        // Runs even when loaded is already true; any failure is logged inside sync rather than
        // thrown.
        sync();

        loaded = true;
    }

    // Looks the key up among the keys stored in the preferences node.
    private boolean hasKey(String key) throws BackingStoreException {
        boolean exists = false;
        // keys() lists only keys that hold a value in this node, and it can throw
        // BackingStoreException, which every caller deals with.
        String[] keys = prefs.keys();
        // binarySearch requires a sorted array; on an unsorted one its result is undefined.
        java.util.Arrays.sort(keys);
        int i = Arrays.binarySearch(keys, key);
        // A non-negative result is the key's position, while a missing key yields a negative
        // insertion point.
        if (i >= 0)
            exists = true;
        return exists;
    }

    /**
     * Every getter follows this pattern: start from the fallback, read the stored value only if
     * the key exists, and log a warning instead of throwing when the key is missing or the store
     * fails.
     */
    public final String getLookAndFeel() {
        String lnfValue = "System";
        try {
            if (hasKey("lnf"))
                lnfValue = prefs.get("lnf", "System");
            else {
                log.warn(String.format("Key: %s, could not be found", "lnf"));
            }
        } catch (BackingStoreException bse) {
            log.warn(String.format("Key: %s, could not be found", "lnf"), bse);
        }
        return lnfValue;
    }

    public final void setLookAndFeel(String lnfValue) {
        prefs.put("lnf", lnfValue);
        sync();
    }

    public final Level getLogLevel() {
        Level level = defaultLogLevel;
        try {
            if (hasKey("log_level"))
                level = Level.toLevel(prefs.get("log_level", defaultLogLevel.toString()), defaultLogLevel);
            else {
                log.warn(String.format("Key: %s, could not be found", "log_level"));
            }
        } catch (BackingStoreException bse) {
            log.warn(String.format("Key: %s, could not be found", "log_level"), bse);
        }
        return level;
    }

    public final void setLogLevel(Level logLevel) {
        prefs.put("log_level", logLevel.toString());
        sync();
    }

    public final Datum getDatum() {
        Datum datum = defaultDatum;
        try {
            if (hasKey(datumKey))
                datum = Datum.fromName(prefs.get(datumKey, defaultDatum.toString()), defaultDatum);
            else {
                log.warn(String.format("Key: %s, could not be found", datumKey));
            }
        } catch (BackingStoreException bse) {
            log.warn(String.format("Key: %s, could not be found", datumKey), bse);
        }
        return datum;
    }

    public final void setDatum(Datum datum) {
        prefs.put(datumKey, datum.toString());
    }

    /**
     * The result is in milliseconds, and one day is the fallback.
     */
    public final long getMaxTileAge() {
        long maxTileAge = 86400000L;
        try {
            if (hasKey("max_tile_age"))
                maxTileAge = prefs.getLong("max_tile_age", maxTileAge);
            else {
                log.warn(String.format("Key: %s, could not be found", "max_tile_age"));
            }
        } catch (BackingStoreException bse) {
            log.warn(String.format("Key: %s, could not be found", "max_tile_age"), bse);
        }
        return maxTileAge;
    }

    /**
     * Maps the stored age in milliseconds back to an option string; any value other than exactly
     * one week reads as Day.
     */
    public final String getMaxTileAgeOption() {
        String maxTileAgeString;
        long maxTileAge = getMaxTileAge();
        if (maxTileAge == 86400000L)
            maxTileAgeString = "Day";
        else if (maxTileAge == 604800000L)
            maxTileAgeString = "Week";
        else {
            maxTileAgeString = "Day";
        }
        return maxTileAgeString;
    }

    private void saveMaxTileAge(long maxTileAge) {
        prefs.putLong("max_tile_age", maxTileAge);
        try {
            sync();
        } catch (Exception e) {
            log.warn("Error synching.", e);
        }
    }

    public final void setMaxTileAgeOption(String maxTileAgeOption) {
        // Any option other than Week saves one day; a null option throws NullPointerException from
        // equals.
        if (maxTileAgeOption.equals("Day"))
            saveMaxTileAge(86400000L);
        else if (maxTileAgeOption.equals("Week"))
            saveMaxTileAge(604800000L);
        else
            saveMaxTileAge(86400000L);
    }

    /**
     * Returns the position of the first tileSources entry whose name equals the stored one. A
     * missing key, a store failure or an unknown name all give 3, the MapQuestOsmTileSource entry;
     * for example, the name of the BingAerialTileSource entry gives 2.
     */
    public final int getMapSourceIndex() {
        int index = 3;
        try {
            if (hasKey("map_source")) {
                String mapSourceValue = prefs.get("map_source", defaultMapSource);
                for (int i = 0; i < tileSources.length; i++) {
                    String name = tileSources[i].getName();
                    if (name.equals(mapSourceValue)) {
                        index = i;
                        break;
                    }
                }
            } else {
                log.warn(String.format("Key: %s, could not be found", "map_source"));
            }
        } catch (BackingStoreException bse) {
            log.warn(String.format("Key: %s, could not be found", "map_source"), bse);
        }
        return index;
    }

    public final void setMapSource(TileSource tileSource) {
        // Stores the name rather than the object, so the choice can be matched back through
        // getMapSourceIndex.
        prefs.put("map_source", tileSource.getName());
        sync();
    }

    public final boolean isShowZoomControl() {
        boolean showZoomControlFlag = true;
        try {
            if (hasKey("show_zoom_control_flag"))
                showZoomControlFlag = prefs.getBoolean("show_zoom_control_flag", true);
            else {
                log.warn(String.format("Key: %s, could not be found", "show_zoom_control_flag"));
            }
        } catch (BackingStoreException bse) {
            log.warn(String.format("Key: %s, could not be found", "show_zoom_control_flag"), bse);
        }
        return showZoomControlFlag;
    }

    public final void setShowZoomControl(boolean showZoomControlFlag) {
        prefs.putBoolean("show_zoom_control_flag", showZoomControlFlag);
        sync();
    }

    public final boolean isDisplayGrid() {
        boolean displayGridFlag = false;
        try {
            if (hasKey("display_grid"))
                displayGridFlag = prefs.getBoolean("display_grid", false);
            else {
                log.warn(String.format("Key: %s, could not be found", "display_grid"));
            }
        } catch (BackingStoreException bse) {
            log.warn(String.format("Key: %s, could not be found", "display_grid"), bse);
        }
        return displayGridFlag;
    }

    public final void setDisplayGrid(boolean displayGridFlag) {
        prefs.putBoolean("display_grid", displayGridFlag);
        sync();
    }

    public final int getZoomLevel() {
        int zoomLevelValue = 6;
        try {
            if (hasKey("zoom_level"))
                zoomLevelValue = prefs.getInt("zoom_level", 6);
            else {
                log.warn(String.format("Key: %s, could not be found", "zoom_level"));
            }
        } catch (BackingStoreException bse) {
            log.warn(String.format("Key: %s, could not be found", "zoom_level"), bse);
        }
        return zoomLevelValue;
    }

    public final void setZoomLevel(int zoomLevelValue) {
        prefs.putInt("zoom_level", zoomLevelValue);
        sync();
    }
    public final boolean isCentreOnClick() {
        boolean centreOnClickFlag = false;
        try {
            if (hasKey("centre_on_click"))
                centreOnClickFlag = prefs.getBoolean("centre_on_click", false);
            else {
                log.warn(String.format("Key: %s, could not be found", "centre_on_click"));
            }
        } catch (BackingStoreException bse) {
            log.warn(String.format("Key: %s, could not be found", "centre_on_click"), bse);
        }
        return centreOnClickFlag;
    }

    public final void setCentreOnClick(boolean centreOnClickValue) {
        prefs.putBoolean("centre_on_click", centreOnClickValue);
        sync();
    }

    /**
     * Latitude and longitude are looked up separately, so a missing key falls back to its own
     * default while the other coordinate keeps its stored value.
     */
    public final Coordinate2 getLocation() {
        double latitudeValue = 49.0;
        double longitudeValue = -101.37;
        try {
            if (hasKey("latitude"))
                latitudeValue = prefs.getDouble("latitude", latitudeValue);
            else {
                log.warn(String.format("Key: %s, could not be found", "latitude"));
            }
        } catch (BackingStoreException bse) {
            log.warn(String.format("Key: %s, could not be found", "latitude"), bse);
        }
        try {
            if (hasKey("longitude"))
                longitudeValue = prefs.getDouble("longitude", longitudeValue);
            else {
                log.warn(String.format("Key: %s, could not be found", "longitude"));
            }
        } catch (BackingStoreException bse) {
            log.warn(String.format("Key: %s, could not be found", "longitude"), bse);
        }
        return new Coordinate2(latitudeValue, longitudeValue);
    }

    public final void setLocation(Coordinate2 location) {
        // Both coordinates are written before a single sync.
        prefs.putDouble("latitude", location.getLatitudeValue());
        prefs.putDouble("longitude", location.getLongitudeValue());
        sync();
    }

    public final int getWindowState() {
        int windowState = JFrame.NORMAL | JFrame.MAXIMIZED_BOTH;
        try {
            if (hasKey("window_state"))
                windowState = prefs.getInt("window_state", windowState);
            else {
                log.warn(String.format("Key: %s, could not be found", "window_state"));
            }
        } catch (BackingStoreException bse) {
            log.warn(String.format("Key: %s, could not be found", "window_state"), bse);
        }
        return windowState;
    }

    public final void setWindowState(int windowState) {
        prefs.putInt("window_state", windowState);
        sync();
    }

    /**
     * Same values as the fallbacks in getWindowBounds and the defaults in applyDefaults.
     */
    public static Rectangle getDefaultWindowBounds() {
        return new Rectangle(0, 0, 1024, 768);
    }

    /**
     * Each of the four fields is read on its own with the same fallback rule, so one missing key
     * does not discard the others.
     */
    public final Rectangle getWindowBounds() {
        int x = 0;
        int y = 0;
        int width = 1024;
        int height = 768;
        try {
            if (hasKey("window_position_x"))
                x = prefs.getInt("window_position_x", x);
            else {
                log.warn(String.format("Key: %s, could not be found", "window_position_x"));
            }
        } catch (BackingStoreException bse) {
            log.warn(String.format("Key: %s, could not be found", "window_position_x"), bse);
        }
        try {
            if (hasKey("window_position_y"))
                y = prefs.getInt("window_position_y", y);
            else {
                log.warn(String.format("Key: %s, could not be found", "window_position_y"));
            }
        } catch (BackingStoreException bse) {
            log.warn(String.format("Key: %s, could not be found", "window_position_y"), bse);
        }
        try {
            if (hasKey("window_width"))
                width = prefs.getInt("window_width", width);
            else {
                log.warn(String.format("Key: %s, could not be found", "window_width"));
            }
        } catch (BackingStoreException bse) {
            log.warn(String.format("Key: %s, could not be found", "window_width"), bse);
        }
        try {
            if (hasKey("window_height"))
                height = prefs.getInt("window_height", height);
            else {
                log.warn(String.format("Key: %s, could not be found", "window_height"));
            }
        } catch (BackingStoreException bse) {
            log.warn(String.format("Key: %s, could not be found", "window_height"), bse);
        }
        return new Rectangle(x, y, width, height);
    }

    public final void setWindowBounds(Rectangle bounds) {
        prefs.putInt("window_position_x", bounds.x);
        prefs.putInt("window_position_y", bounds.y);
        prefs.putInt("window_width", bounds.width);
        prefs.putInt("window_height", bounds.height);
        sync();
    }

    /**
     * flush writes pending changes to the backing store, and sync then reloads the node from it.
     * Any exception is logged here, so storage failures never reach the setters' callers.
     */
    private void sync() {
        try {
            prefs.flush();
            prefs.sync();
        } catch (Exception e) {
            log.warn("Error occuring while syncing perferences.", e);
        }
    }
}

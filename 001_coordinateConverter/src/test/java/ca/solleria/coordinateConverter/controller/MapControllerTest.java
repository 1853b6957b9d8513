/*
 * Drives the map pane of the program's main window. The helpers find nodes by id, fire map events
 * straight at the MapView and read back what its web page displays, while the tests check labels,
 * result fields, preferences and marker images. All the tests share one window and the stored
 * AppPreferences, so those that change a format, source, colour or option put it back in a finally
 * block. The helpers are static so that the Options and Results tests can reuse them, and what the
 * page shows is checked by polling with await.
 */
package ca.solleria.coordinateConverter.controller;

import static ca.solleria.coordinateConverter.RunningProgram.onFx;
import static ca.solleria.coordinateConverter.RunningProgram.runFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.solleria.coordinateConverter.RunningProgram;
import ca.solleria.coordinateConverter.i18n.MessageBundle;
import ca.solleria.coordinateConverter.model.FxmlView;
import ca.solleria.coordinateConverter.model.LocationFormat;
import ca.solleria.coordinateConverter.model.MarkerColor;
import ca.solleria.coordinateConverter.preferences.AppPreferences;
import ca.solleria.coordinateConverter.preferences.MapSource;
import ca.solleria.coordinateConverter.util.AppPaths;

import com.sothawo.mapjfx.Coordinate;
import com.sothawo.mapjfx.MapView;
import com.sothawo.mapjfx.event.MapViewEvent;
import com.sothawo.mapjfx.offline.OfflineCache;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.Test;

/**
 * The map pane of the running program: its web page loads under Xvfb, without tiles.
 */
class MapControllerTest {

    static Scene scene() throws Exception {
        return RunningProgram.mainWindow().getScene();
    }

    /**
     * The cast is unchecked and its type is taken from the caller's variable, so a wrong type
     * shows up as a ClassCastException at the caller's assignment, and an unknown selector gives
     * null.
     */
    @SuppressWarnings("unchecked")
    static <T extends Node> T node(String selector) throws Exception {
        Scene scene = scene();
        return onFx(() -> (T) scene.lookup(selector));
    }

    /**
     * Polls the condition through onFx up to 200 times, 50 ms apart, so it waits about 10 seconds
     * at most. The final assertion checks once more, so a condition that turns true during the
     * last sleep still passes.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !onFx(condition); i++) {
            Thread.sleep(50);
        }
        assertTrue(onFx(condition), "timed out");
    }

    /**
     * Waits for the MapView's initialized flag, so that events and zoom changes go to a map whose
     * page is ready.
     */
    static MapView map() throws Exception {
        MapView map = node("#mapView");
        await(map::getInitialized);
        return map;
    }

    /** The marker images or the label texts that the map's web page shows; runs on the FX thread. */
    static List<String> shown(String what) throws Exception {
        WebView page = (WebView) ((MapView) scene().lookup("#mapView")).getChildrenUnmodifiable().get(0);
        // Markers are images that have finished loading (naturalWidth above 0), and labels are the
        // label elements still attached to the document, so removed ones are not counted.
        String script = what.equals("markers")
                ? "Array.from(document.images).filter(i => i.naturalWidth > 0).map(i => i.src)"
                : "Array.from(document.querySelectorAll('.mapview-label')).filter(l => l.isConnected)"
                        + ".map(l => l.textContent)";
        // In the Java source "\\n" puts a backslash-n into the script, which JavaScript reads as a
        // newline, and Java then splits on that newline. When nothing is shown, the joined text is
        // empty and split returns one empty string, which is why an empty page equals List.of("").
        return List.of(String.valueOf(page.getEngine().executeScript(script + ".join('\\n')")).split("\n"));
    }

    /**
     * Builds a base64 data URI from the PNG bytes, in the form the tests compare against each
     * image's src on the page.
     */
    static String image(URL png) throws Exception {
        try (InputStream in = png.openStream()) {
            return "data:image/png;base64," + Base64.getEncoder().encodeToString(in.readAllBytes());
        }
    }

    static String image(MarkerColor colour) throws Exception {
        return image(colour.getMarker().getImageURL());
    }

    /**
     * Fires MAP_CLICKED directly on the MapView, so no pointer or screen position is involved;
     * map() first waits for the map to be initialized.
     */
    static void click(double latitude, double longitude) throws Exception {
        MapView map = map();
        runFx(() -> map.fireEvent(new MapViewEvent(MapViewEvent.MAP_CLICKED,
                new Coordinate(latitude, longitude))));
    }

    @Test
    void aClickSetsTheLocationAndMovesTheMarkerThere() throws Exception {
        click(45.5, -73.6);
        Label marker = node("#markerLocationValueLabel");
        TextField result = node("#decimalDegreesTextField");
        runFx(() -> {
            assertEquals("45.50000 -73.60000", result.getText());
            assertEquals("45.50000 -73.60000", marker.getText());
        });
        String colour = image(AppPreferences.getInstance().getMarkerColor());
        await(() -> shown("markers").equals(List.of(colour)));
    }

    @Test
    void pointerAndZoomReadOutsFollowTheChosenFormat() throws Exception {
        click(45.5, -73.6);
        MapView map = map();
        ComboBox<LocationFormat> format = node("#locationFormatComboBox");
        try {
            runFx(() -> {
                // Switching to UTM reformats both readouts. The point 49, -123 lies on the central
                // meridian of zone 10, since (-123 + 180) / 6 = 9.5, rounded down plus 1 gives 10,
                // so its easting is exactly 500000.0.
                format.setValue(LocationFormat.UTM);
                map.fireEvent(new MapViewEvent(MapViewEvent.MAP_POINTER_MOVED, new Coordinate(49.0, -123.0)));
                assertEquals("10U E 500000.0 N 5427455.8",
                        ((Label) scene().lookup("#pointerLocationValueLabel")).getText());
                assertEquals("18T E 609377.4 N 5039449.7",
                        ((Label) scene().lookup("#markerLocationValueLabel")).getText());
                assertEquals(LocationFormat.UTM, AppPreferences.getInstance().getLocationFormat());
                // The zoom label and the stored preference are both checked in the same FX block,
                // without waiting.
                map.setZoom(9);
                assertEquals("9", ((Label) scene().lookup("#zoomLevelValueLabel")).getText());
                assertEquals(9, AppPreferences.getInstance().getZoomLevel());
            });
        } finally {
            // Restores decimal degrees and zoom 6 so that the other tests, which expect texts such
            // as "45.50000 -73.60000", are unaffected.
            runFx(() -> {
                format.setValue(LocationFormat.DECIMAL_DEGREES);
                map.setZoom(6);
            });
        }
    }

    @Test
    void sourceAndColourAreSavedAndReCentreGoesBackToTheMarker() throws Exception {
        click(45.5, -73.6);
        MapView map = map();
        ComboBox<MapSource> source = node("#mapSourceComboBox");
        ComboBox<MarkerColor> colour = node("#markerColourComboBox");
        MarkerColor before = onFx(colour::getValue);
        try {
            runFx(() -> {
                source.setValue(MapSource.OPEN_STREET_MAP);
                assertEquals(MapSource.OPEN_STREET_MAP, AppPreferences.getInstance().getMapSource());
                colour.setValue(MarkerColor.RED);
                assertEquals(MarkerColor.RED, AppPreferences.getInstance().getMarkerColor());
                // Moving the centre away first makes the re-centre visible, because the button
                // must bring the centre back to the marker at 45.5, -73.6.
                map.setCenter(new Coordinate(0.0, 0.0));
                ((Button) scene().lookup("#reCenterMapButton")).fire();
                assertEquals(new Coordinate(45.5, -73.6), map.getCenter());
            });
            String red = image(MarkerColor.RED);
            await(() -> shown("markers").equals(List.of(red)));
        } finally {
            runFx(() -> {
                source.setValue(MapSource.STAMEN_TERRAIN);
                colour.setValue(before);
            });
        }
    }

    /**
     * A newly loaded map pane has no location yet (the main window always has one): a format change
     * with marker labels on throws nothing.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aFormatChangeBeforeAnyLocationIsSetThrowsNothing() throws Exception {
        RunningProgram.mainWindow();
        AppPreferences preferences = AppPreferences.getInstance();
        boolean labels = preferences.getDisplayMapMarkerLabel();
        LocationFormat saved = preferences.getLocationFormat();
        preferences.setDisplayMapMarkerLabel(true);
        try {
            List<Throwable> thrown = onFx(() -> {
                Parent pane = new FXMLLoader(FxmlView.MAPJFX_VIEW_FXML.getUrl(),
                        MessageBundle.MAPJFX_VIEW.getBundle()).load();
                List<Throwable> caught = new ArrayList<>();
                Thread fx = Thread.currentThread();
                Thread.UncaughtExceptionHandler handler = fx.getUncaughtExceptionHandler();
                // JavaFX hands an exception thrown in a property listener to the thread's
                // uncaught-exception handler instead of to the caller of setValue, so the handler
                // is swapped to collect such exceptions.
                fx.setUncaughtExceptionHandler((thread, throwable) -> caught.add(throwable));
                // The chosen format always differs from the saved one, so setValue really changes
                // the value and its listeners run.
                try {
                    ((ComboBox<LocationFormat>) pane.lookup("#locationFormatComboBox")).setValue(
                            saved == LocationFormat.UTM ? LocationFormat.DECIMAL_DEGREES : LocationFormat.UTM);
                } finally {
                    // The FX thread's own handler is restored even if setValue throws, so later
                    // errors are not collected into this list.
                    fx.setUncaughtExceptionHandler(handler);
                }
                return caught;
            });
            assertEquals(List.of(), thrown);
        } finally {
            preferences.setDisplayMapMarkerLabel(labels);
            preferences.setLocationFormat(saved);
        }
    }

    /** A converted location that is not mapped turns the marker gray until the map is clicked. */
    @Test
    void anUnmappedLocationLeavesTheMarkerGrayAndOutOfSync() throws Exception {
        click(45.5, -73.6);
        String gray = image(MapController.class.getResource("/images/markers/gray-map-marker-64.png"));
        // With map-on-convert off, a conversion no longer moves the marker.
        AppPreferences.getInstance().setMapOnConvert(false);
        try {
            convertDecimalDegrees("40.0", "-75.0");
            await(() -> shown("markers").equals(List.of(gray)));
            Label marker = node("#markerLocationValueLabel");
            runFx(() -> {
                assertTrue(marker.getStyleClass().contains("not-synced"));
                assertTrue(scene().lookup("#mapVBox").getStyleClass().contains("not-synced"));
                assertEquals("45.50000 -73.60000", marker.getText());
            });
            // Clicking at the converted location maps it, which clears the not-synced style and
            // restores the marker's colour.
            click(40.0, -75.0);
            runFx(() -> assertFalse(marker.getStyleClass().contains("not-synced")));
            String colour = image(AppPreferences.getInstance().getMarkerColor());
            await(() -> shown("markers").equals(List.of(colour)));
        } finally {
            AppPreferences.getInstance().setMapOnConvert(true);
        }
    }

    /**
     * The fields and the button are looked up inside the decimal-degrees pane, so they belong to
     * that form whatever ids other panes reuse.
     */
    static void convertDecimalDegrees(String latitude, String longitude) throws Exception {
        Node pane = node("#decimalDegreesVBox");
        runFx(() -> {
            ((TextField) pane.lookup("#latitudeTextField")).setText(latitude);
            ((TextField) pane.lookup("#longitudeTextField")).setText(longitude);
            ((Button) pane.lookup("#convertButton")).fire();
        });
    }

    @Test
    void tileCachingIsAppliedAtStart() throws Exception {
        map();
        assertEquals(AppPreferences.getInstance().getCacheTiles(), !OfflineCache.INSTANCE.isNotActive());
        assertEquals(AppPaths.getMapCacheDirectory(), OfflineCache.INSTANCE.getCacheDirectory());
    }
}

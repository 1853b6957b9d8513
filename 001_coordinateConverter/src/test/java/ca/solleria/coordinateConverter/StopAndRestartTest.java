/*
 * Checks what the running program carries into its next start and what its stop does with the map
 * tile cache. The restart test changes the open accordion pane, the decimal degrees location and
 * the map zoom, then loads the main FXML view afresh on the FX thread, as the start class does,
 * and compares that view with the live window. The stop test calls the application's stop directly
 * under chosen cache preferences and looks at files it placed in the cache folder. Each test
 * restores the values and preferences it changed in a finally block.
 */
package ca.solleria.coordinateConverter;

import static ca.solleria.coordinateConverter.RunningProgram.onFx;
import static ca.solleria.coordinateConverter.RunningProgram.runFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.solleria.coordinateConverter.i18n.MessageBundle;
import ca.solleria.coordinateConverter.model.FxmlView;
import ca.solleria.coordinateConverter.preferences.AppPreferences;
import ca.solleria.coordinateConverter.preferences.CacheExpiry;
import ca.solleria.coordinateConverter.util.AppPaths;

import com.sothawo.mapjfx.MapView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.Instant;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Accordion;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;

import org.junit.jupiter.api.Test;

/**
 * What the program remembers for its next start, and what its stop does.
 */
class StopAndRestartTest {

    @Test
    void theNextStartRestoresTheOpenPaneTheLocationAndTheZoom() throws Exception {
        Scene scene = RunningProgram.mainWindow().getScene();
        Accordion accordion = (Accordion) scene.lookup("#conversionAccordion");
        Parent decimalDegrees = (Parent) scene.lookup("#decimalDegreesVBox");
        TextField latitude = (TextField) decimalDegrees.lookup("#latitudeTextField");
        TextField longitude = (TextField) decimalDegrees.lookup("#longitudeTextField");
        MapView map = (MapView) scene.lookup("#mapView");
        // The open pane, location and zoom are saved so the finally block can put the live window
        // back.
        TitledPane pane = onFx(accordion::getExpandedPane);
        String[] location = onFx(() -> new String[] {latitude.getText(), longitude.getText()});
        double zoom = onFx(map::getZoom);
        try {
            runFx(() -> {
                latitude.setText("45.5");
                longitude.setText("-75.25");
                ((ButtonBase) decimalDegrees.lookup("#convertButton")).fire();
                accordion.setExpandedPane((TitledPane) scene.lookup("#utmTitledPane"));
                map.setZoom(11);
            });

            // The next start loads the main view as the start class does.
            runFx(() -> {
                Parent next = new FXMLLoader(FxmlView.MAIN_APPLICATION_VIEW_FXML.getUrl(),
                        MessageBundle.MAIN_APPLICATION_VIEW.getBundle()).load();
                new Scene(next).getRoot().applyCss();
                // The fresh view must open the UTM pane chosen in the live window.
                assertEquals("utmTitledPane", ((Accordion) next.lookup("#conversionAccordion")).getExpandedPane().getId());
                Parent nextDecimalDegrees = (Parent) next.lookup("#decimalDegreesVBox");
                assertEquals(latitude.getText(), ((TextField) nextDecimalDegrees.lookup("#latitudeTextField")).getText());
                assertEquals(longitude.getText(), ((TextField) nextDecimalDegrees.lookup("#longitudeTextField")).getText());
                // The zoom of 11 set above must carry over to the fresh map view.
                assertEquals(11, ((MapView) next.lookup("#mapView")).getZoom());
            });
        } finally {
            // Restoring converts the saved location again, so the live window and what it
            // remembers return to their earlier state.
            runFx(() -> {
                latitude.setText(location[0]);
                longitude.setText(location[1]);
                ((ButtonBase) decimalDegrees.lookup("#convertButton")).fire();
                accordion.setExpandedPane(pane);
                map.setZoom(zoom);
            });
        }
    }

    @Test
    void stopPurgesExpiredCachedTilesOnlyWhenTheOptionIsOn() throws Exception {
        UTMCoordinateConverterApplication application = RunningProgram.application();
        AppPreferences preferences = AppPreferences.getInstance();
        boolean purge = preferences.getPurgeCache();
        CacheExpiry expiry = preferences.getCacheExpiry();
        Path cache = AppPaths.getMapCacheDirectory();
        Path old = Files.writeString(cache.resolve("stop-test-old.png"), "old");
        Path fresh = Files.writeString(cache.resolve("stop-test-fresh.png"), "fresh");
        // The old tile is dated eight days back, past the seven-day expiry set below; the fresh
        // tile keeps the current time.
        Files.setLastModifiedTime(old, FileTime.from(Instant.now().minus(Duration.ofDays(8))));
        try {
            preferences.setCacheExpiry(CacheExpiry.SEVEN_DAYS);
            preferences.setPurgeCache(false);
            // stop is called directly while the program keeps running. With purging off, the
            // expired tile must survive.
            application.stop();
            assertTrue(Files.exists(old));

            preferences.setPurgeCache(true);
            // With purging on, only the tile older than the expiry is deleted.
            application.stop();
            assertFalse(Files.exists(old));
            assertTrue(Files.exists(fresh));
        } finally {
            // Both test files are removed and both preferences restored whether or not the checks
            // passed.
            Files.deleteIfExists(old);
            Files.deleteIfExists(fresh);
            preferences.setPurgeCache(purge);
            preferences.setCacheExpiry(expiry);
        }
    }
}

/*
 * Loads the map view on the JavaFX thread and switches its location format before any location is
 * set. A failure inside a listener does not reach the test thread, so a future carries the outcome
 * back to the test. Null means the change went through.
 */
package ca.solleria.coordinateConverter.controller;

import static org.junit.jupiter.api.Assertions.assertNull;

import ca.solleria.coordinateConverter.i18n.MessageBundle;
import ca.solleria.coordinateConverter.model.FxmlView;
import ca.solleria.coordinateConverter.model.LocationFormat;
import ca.solleria.coordinateConverter.preferences.AppPreferences;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.ComboBox;

import org.junit.jupiter.api.Test;

/**
 * This part's map pane, loaded through 002's map view: on this part's class path the view's
 * controller is this part's MapController.
 */
class MapControllerTest {

    @Test
    @SuppressWarnings("unchecked")
    void locationFormatChangeBeforeAnyLocation() throws Exception {
        CompletableFuture<Throwable> failure = new CompletableFuture<>();
        // Platform.startup can run only once per JVM, so this test starts the toolkit itself.
        Platform.startup(() -> {
            try {
                // Marker labels are turned on before the view loads.
                AppPreferences.getInstance().setDisplayMapMarkerLabel(true);
                FXMLLoader loader = new FXMLLoader(FxmlView.MAPJFX_VIEW_FXML.getUrl(), MessageBundle.MAPJFX_VIEW.getBundle());
                loader.load();
                ComboBox<LocationFormat> formats = (ComboBox<LocationFormat>) loader.getNamespace().get("locationFormatComboBox");
                // A listener's failure goes to the thread's handler.
                Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> failure.complete(error));
                // Picking whichever format is not current means the value always changes, so the
                // listeners always fire.
                formats.setValue(formats.getValue() == LocationFormat.UTM ? LocationFormat.DECIMAL_DEGREES : LocationFormat.UTM);
                // If a listener failure already completed the future, this later null is ignored.
                failure.complete(null);
            } catch (Throwable t) {
                failure.complete(t);
            }
        });
        // A hang on the JavaFX thread throws TimeoutException after 60 seconds instead of blocking
        // forever.
        assertNull(failure.get(60, TimeUnit.SECONDS));
    }
}

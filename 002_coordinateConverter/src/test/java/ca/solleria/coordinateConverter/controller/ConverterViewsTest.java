/*
 * Drives the converter and results views inside a running JavaFX toolkit. Each test loads an FXML
 * view with its resource bundle through load, types into fields with fill, and reads or fires
 * controls through onFx. Every node is touched on the FX application thread while the test thread
 * blocks for the result. startToolkit has to run first, and the tests check that each convert
 * button's disabled state follows field validation and that the results copy buttons work before
 * any location exists.
 */
package ca.solleria.coordinateConverter.controller;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.solleria.coordinateConverter.i18n.MessageBundle;
import ca.solleria.coordinateConverter.model.FxmlView;
import ca.solleria.coordinateConverter.utm.Datum;
import ca.solleria.coordinateConverter.utm.Location;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * This part's own converter and results views, each loaded with its controller through its FXML
 * view. Needs the JavaFX toolkit (a display, e.g. xvfb-run).
 */
class ConverterViewsTest {

    @BeforeAll
    static void startToolkit() {
        try {
            // Platform.startup throws IllegalStateException when the toolkit is already running.
            // That case is swallowed so test classes can run in any order, and the empty runnable
            // only serves to start the FX thread.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // another test class started it
        }
    }

    /** Each converter view, its fields filled with a point, and a field given a grouping comma. */
    static Stream<Arguments> groupingCommas() {
        // Each tuple holds the view, its bundle, the field texts for a valid point, the id of one
        // field to spoil, and the spoiling text. For example, the UTM case fills easting 481898.1
        // and northing 5483070.9, then replaces the easting with "481,898".
        return Stream.of(
                Arguments.of(FxmlView.DECIMAL_DEGREES_VIEW_FXML, MessageBundle.DECIMAL_DEGREES_VIEW,
                        Map.of("#latitudeTextField", "49.5", "#longitudeTextField", "-123.25"),
                        "#latitudeTextField", "4,9.5"),
                Arguments.of(FxmlView.DEGREE_MINUTES_VIEW_FXML, MessageBundle.DEGREE_MINUTES_VIEW,
                        Map.of("#latitudeDegreesTextField", "49", "#latitudeMinutesTextField", "30",
                                "#longitudeDegreesTextField", "123", "#longitudeMinutesTextField", "15"),
                        "#latitudeMinutesTextField", "3,0"),
                Arguments.of(FxmlView.DEGREE_MINUTES_SECONDS_VIEW_FXML, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW,
                        Map.of("#latitudeDegreesTextField", "49", "#latitudeMinutesTextField", "30",
                                "#latitudeSecondsTextField", "0", "#longitudeDegreesTextField", "123",
                                "#longitudeMinutesTextField", "15", "#longitudeSecondsTextField", "0"),
                        "#latitudeSecondsTextField", "1,5"),
                Arguments.of(FxmlView.UTM_VIEW_FXML, MessageBundle.UTM_VIEW,
                        Map.of("#eastingTextField", "481898.1", "#northingTextField", "5483070.9"),
                        "#eastingTextField", "481,898"));
    }

    /** Convert parses the text without the locale's grouping, so such text must keep it disabled. */
    @ParameterizedTest(name = "{0}")
    @MethodSource("groupingCommas")
    void aGroupingCommaKeepsConvertDisabled(final FxmlView view, final MessageBundle bundle,
            final Map<String, String> point, final String field, final String text) throws Exception {
        final Parent form = load(view, bundle).getRoot();
        // lookup finds the node by its fx:id through the loaded tree. A missing id yields null,
        // and the failure only shows up at the first use of the button.
        final Button convert = (Button) form.lookup("#convertButton");
        fill(form, point);
        // This checks that the valid point really enables convert, so the later disabled state can
        // only come from the comma.
        assertFalse(onFx(convert::isDisabled));
        // Only the one field changes; the others keep their valid texts from the first fill.
        fill(form, Map.of(field, text));
        assertTrue(onFx(convert::isDisabled));
    }

    @Test
    void degreeMinutesSecondsConvertIsEnabledOnlyWhileEveryFieldPasses() throws Exception {
        final Parent form = load(FxmlView.DEGREE_MINUTES_SECONDS_VIEW_FXML,
                MessageBundle.DEGREE_MINUTES_SECONDS_VIEW).getRoot();
        final Button convert = (Button) form.lookup("#convertButton");
        fill(form, Map.of("#latitudeDegreesTextField", "49", "#latitudeMinutesTextField", "30",
                "#latitudeSecondsTextField", "0", "#longitudeDegreesTextField", "123",
                "#longitudeMinutesTextField", "15", "#longitudeSecondsTextField", "0"));
        assertFalse(onFx(convert::isDisabled));
        // Emptying a single minutes field, with every other field still valid, must be enough to
        // disable convert again.
        fill(form, Map.of("#longitudeMinutesTextField", ""));
        assertTrue(onFx(convert::isDisabled));
    }

    @Test
    void resultsCopyUtmAndCopyAllBeforeAnyLocationFailNothing() throws Exception {
        final FXMLLoader results = load(FxmlView.RESULTS_VIEW_FXML, MessageBundle.RESULTS_VIEW);
        final Button copyUtm = (Button) ((Parent) results.getRoot()).lookup("#copyUtmButton");
        final Button copyAll = (Button) ((Parent) results.getRoot()).lookup("#copyAllButton");
        // Both copy buttons are fired before any location is set. onFx rethrows whatever the
        // handlers throw, so assertDoesNotThrow sees a failure inside a handler. The final return
        // null is only there to make the lambda a Callable.
        assertDoesNotThrow(() -> onFx(() -> { copyUtm.fire(); copyAll.fire(); return null; }));
        // The location 49.5, -123.25 in WGS84 is set on the FX thread. After that, both copy
        // buttons must be enabled.
        onFx(() -> { ((ResultsController) results.getController()).setLocation(new Location(49.5, -123.25, Datum.WGS84)); return null; });
        assertFalse(onFx(copyUtm::isDisabled));
        assertFalse(onFx(copyAll::isDisabled));
    }

    // ---- loading and driving a view ----

    /** Loads the view with its bundle on the FX thread and puts it in a scene. */
    private static FXMLLoader load(final FxmlView view, final MessageBundle bundle) throws Exception {
        // The bundle is passed so the FXML's resource keys resolve. The loader is built on the
        // test thread, but load itself runs on the FX thread.
        final FXMLLoader loader = new FXMLLoader(view.getUrl(), bundle.getBundle());
        // The scene only gives the loaded root a parent so styles and lookups work. The loader
        // keeps the root and the controller the tests need.
        onFx(() -> new Scene(loader.load()));
        return loader;
    }

    /** Sets the fields' texts, then lets the validators, which run later on the FX thread, settle. */
    private static void fill(final Node form, final Map<String, String> texts) throws Exception {
        onFx(() -> {
            // An id that isn't found makes lookup return null, and the resulting exception reaches
            // the test through onFx.
            texts.forEach((id, text) -> ((TextField) form.lookup(id)).setText(text));
            return null;
        });
        // Platform.runLater runs tasks in the order they are posted, so waiting on an empty task
        // guarantees that work queued before it has finished. The four rounds leave room for
        // validators that queue further work.
        for (int i = 0; i < 4; i++) {
            onFx(() -> null);
        }
    }

    /** Runs the code on the FX thread, waits for it and hands on its result or its failure. */
    private static <T> T onFx(final Callable<T> code) throws Exception {
        final FutureTask<T> task = new FutureTask<>(code);
        Platform.runLater(task);
        try {
            // The 30-second limit turns a stuck FX thread into a TimeoutException instead of a
            // hung build.
            return task.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // An Error such as AssertionError is rethrown unchanged. Any other cause is a checked
            // or runtime exception and is rethrown as Exception, so the test sees the original
            // failure rather than the ExecutionException wrapper.
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw (Exception) e.getCause();
        }
    }
}

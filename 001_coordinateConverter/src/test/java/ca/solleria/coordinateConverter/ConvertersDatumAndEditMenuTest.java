/*
 * Exercises the main window's four converter panes, its datum picker and its Edit menu inside the
 * running program, with every UI call made through runFx so it runs on the JavaFX thread. Panes
 * and result fields are addressed by index into PANES and RESULTS: form() takes a pane VBox's
 * first child as the input form, and result() looks a format's field up in the third child. Input
 * goes in through convert or checkRejects, and both call settle so the deferred validators finish
 * before the Convert button or tooltips are read. Every test shares the one main window, so tests
 * that change fields or the datum put the earlier values back.
 */
package ca.solleria.coordinateConverter;

import static ca.solleria.coordinateConverter.RunningProgram.runFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.solleria.coordinateConverter.i18n.MessageBundle;
import ca.solleria.coordinateConverter.utm.Datum;
import ca.solleria.coordinateConverter.utm.Hemisphere;
import ca.solleria.coordinateConverter.utm.LatitudeBand;
import ca.solleria.coordinateConverter.utm.UtmZone;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

/**
 * Drives the converter panes, the datum picker and the Edit menu of the running program's main
 * window.
 */
class ConvertersDatumAndEditMenuTest {

    /**
     * Selectors of the four pane VBoxes. The index into this array is the pane number that form,
     * result, convert and checkRejects take.
     */
    private static final String[] PANES = {"#decimalDegreesVBox", "#degreeMinutesVBox",
        "#degreeMinutesSecondsVBox", "#utmVBox"};
    /**
     * Selectors of the four result fields, in the same format order as the expected arrays, so
     * result(p, f) reads pane p's output in format f.
     */
    private static final String[] RESULTS = {"#decimalDegreesTextField", "#degreeMinutesTextField",
        "#degreeMinutesSecondsTextField", "#utmTextField"};

    @Test
    void eachPaneConvertsAndItsResultsShowTheFourFormatsOnTheChosenDatum() throws Exception {
        // The datum in use is saved so it can be restored at the end. The doNothing answer
        // switches to NAD27 without touching the location already shown.
        Datum before = datumPicker().getValue();
        if (before != Datum.NAD27) {
            chooseDatum(Datum.NAD27, "doNothing.txt");
        }
        // 45°30'N 75°30'W on NAD27 (Clarke 1866): the UTM differs by about 200 m from WGS84's.
        String[] expected = {"45.50000 -75.50000", "N 45° 30.0000′ W 75° 30.0000′",
            "N 45° 30′ 0.000″ W 75° 30′ 0.000″", "18T E 460935.4 N 5038400.5"};
        // Each pane is given the same point in its own notation, so every pane must end up showing
        // the identical four strings.
        convert(0, Map.of("#latitudeTextField", "45.5", "#longitudeTextField", "-75.5"));
        assertResults(0, expected);
        // Degrees are typed unsigned here; the west longitude comes from the hemisphere picker
        // instead of a minus sign.
        convert(1, Map.of("#latitudeDegreesTextField", "45", "#latitudeMinutesTextField", "30",
            "#longitudeDegreesTextField", "75", "#longitudeMinutesTextField", "30"),
            "#latitudeHemisphereComboBox", Hemisphere.NORTH, "#longitudeHemisphereComboBox", Hemisphere.WEST);
        assertResults(1, expected);
        convert(2, Map.of("#latitudeDegreesTextField", "45", "#latitudeMinutesTextField", "30",
            "#latitudeSecondsTextField", "0", "#longitudeDegreesTextField", "75",
            "#longitudeMinutesTextField", "30", "#longitudeSecondsTextField", "0"),
            "#latitudeDirectionComboBox", Hemisphere.NORTH, "#longitudeDirectionComboBox", Hemisphere.WEST);
        assertResults(2, expected);
        // The UTM pane is fed the easting and northing the other panes produced, a round trip back
        // to the decimal degrees text.
        convert(3, Map.of("#eastingTextField", "460935.4", "#northingTextField", "5038400.5"),
            "#zoneComboBox", UtmZone.fromZoneId("18"), "#bandComboBox", LatitudeBand.T);
        runFx(() -> {
            assertEquals(expected[0], result(3, 0).getText());
            assertEquals(expected[3], result(3, 3).getText());
        });
        // The recalculateUTM answer keeps the shown latitude and longitude and recomputes UTM on
        // the old datum, which leaves the window as it was before the test.
        if (before != Datum.NAD27) {
            chooseDatum(before, "recalculateUTM.txt");
        }
    }

    @Test
    void decimalDegreesChecksRejectEmptyAndOutOfRangeFields() throws Exception {
        // Steps run in order, and each bad value stays in its field until a later step changes it.
        // Latitude 90.5 and longitude -180.5 are each rejected, just outside ±90 and ±180.
        checkRejects(0, MessageBundle.DECIMAL_DEGREES_VIEW,
            "#latitudeTextField", "", "emptyLatitude.msg",
            "#latitudeTextField", "90.5", "invalidLatitude.msg",
            "#longitudeTextField", "", "emptyLongitude.msg",
            "#longitudeTextField", "-180.5", "invalidLongitude.msg");
    }

    @Test
    void degreeMinutesChecksRejectEmptyAndOutOfRangeFields() throws Exception {
        // Minutes of 60 are rejected, so minutes must stay below 60. Because earlier bad values
        // are not cleared, each check reads only the tooltip of the field set in that step.
        checkRejects(1, MessageBundle.DEGREE_MINUTES_VIEW,
            "#latitudeDegreesTextField", "", "emptyLatitudeDegrees.msg",
            "#latitudeDegreesTextField", "91", "invalidLatitudeDegrees.msg",
            "#latitudeMinutesTextField", "", "emptyLatitudeMinutes.msg",
            "#latitudeMinutesTextField", "60", "minutesOutOfRange.msg",
            "#longitudeDegreesTextField", "181", "invalidLongitudeDegrees.msg",
            "#longitudeMinutesTextField", "", "emptyLongitudeMinutes.msg",
            // 90° plus any minutes is beyond the pole: the pair is out of range.
            "#latitudeDegreesTextField", "90", null,
            "#latitudeMinutesTextField", "30", "resultingLatitudeOutOfRange.msg");
    }

    @Test
    void degreeMinutesSecondsChecksRejectEmptyAndOutOfRangeFields() throws Exception {
        // Seconds of 60 are rejected just as minutes of 60 are. The null-key steps set minutes to
        // 0 and degrees to 180, so only the final 1″ pushes the pair out of range.
        checkRejects(2, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW,
            "#latitudeDegreesTextField", "91", "invalidLatitudeDegrees.msg",
            "#latitudeMinutesTextField", "60", "minutesOutOfRange.msg",
            "#latitudeSecondsTextField", "", "emptyLatitudeSeconds.msg",
            "#longitudeSecondsTextField", "60", "secondsOutOfRange.msg",
            "#longitudeDegreesTextField", "", "emptyLongitudeDegrees.msg",
            // 180° 0′ 1″ is beyond the antimeridian: degrees and seconds together are out of range.
            "#longitudeMinutesTextField", "0", null,
            "#longitudeDegreesTextField", "180", null,
            "#longitudeSecondsTextField", "1", "resultingLongitudeOutOfRange.msg");
    }

    @Test
    void utmChecksRejectEmptyAndOutOfRangeFieldsWithTheBandsHemisphereLimits() throws Exception {
        // Band N is set first, with no check, so the northing limits start as the northern
        // hemisphere's. Easting 834001 and northing 9999001 are then each rejected.
        checkRejects(3, MessageBundle.UTM_VIEW,
            "#bandComboBox", LatitudeBand.N, null,
            "#eastingTextField", "", "emptyEasting.msg",
            "#eastingTextField", "834001", "invalidEasting.msg",
            "#northingTextField", "", "emptyNorthing.msg",
            "#northingTextField", "9999001", "invalidNorthingNH.msg",
            // 1000 m lies north of the equator only: a southern band puts it out of range.
            "#northingTextField", "1000", null,
            "#bandComboBox", LatitudeBand.M, "invalidNorthingSH.msg");
    }

    @Test
    void changingTheDatumRecalculatesUtmOrLatitudeLongitudeOrNothing() throws Exception {
        Datum before = datumPicker().getValue();
        // Two other datums are used, so Datum.getAll must hold at least three; with fewer, get(1)
        // throws.
        List<Datum> others = Datum.getAll().stream().filter(datum -> datum != before).toList();
        Label status = (Label) scene().lookup("#statusDatumLabel");
        // These are pane 0's current latitude/longitude and UTM texts, kept to compare against
        // after each datum switch.
        String latLong = result(0, 0).getText();
        String utm = result(0, 3).getText();

        // The order leaves the location on the datum it started on.
        chooseDatum(others.get(0), "doNothing.txt");
        runFx(() -> {
            assertEquals(others.get(0).getName(), status.getText());
            assertEquals(latLong, result(0, 0).getText());
            assertEquals(utm, result(0, 3).getText());
        });

        // recalculateLatLong keeps the UTM text and recomputes latitude and longitude from it, so
        // only the decimal degrees text changes.
        chooseDatum(others.get(1), "recalculateLatLong.txt");
        runFx(() -> {
            assertEquals(utm, result(0, 3).getText());
            assertNotEquals(latLong, result(0, 0).getText());
        });
        // This value is read after the second switch so the final switch can be checked for
        // keeping it.
        String latLongOnSecond = result(0, 0).getText();

        // Back on the starting datum, recalculateUTM keeps the second datum's latitude and
        // longitude and recomputes UTM, so UTM must now differ from the original.
        chooseDatum(before, "recalculateUTM.txt");
        runFx(() -> {
            assertEquals(before.getName(), status.getText());
            assertEquals(latLongOnSecond, result(0, 0).getText());
            assertNotEquals(utm, result(0, 3).getText());
        });
    }

    @Test
    void editMenuCutsCopiesAndPastesTheFocusedFieldCopiesAllAndResets() throws Exception {
        Menu edit = menu("editMenu");
        MenuItem cut = item(edit, "cutMenuItem");
        MenuItem copy = item(edit, "copyMenuItem");
        MenuItem paste = item(edit, "pasteMenuItem");
        TextField latitude = find(form(0), "#latitudeTextField");
        TextField ddResult = result(0, 0);
        // Every form value is saved and put back in finally, since cut, paste and reset change
        // fields the other tests rely on.
        Map<Node, Object> saved = snapshot();
        try {
            runFx(() -> {
                latitude.setText("12.5");
                latitude.requestFocus();
                // A focused field with no selection must disable cut and copy; selecting all must
                // enable both.
                latitude.deselect();
                assertTrue(cut.isDisable() && copy.isDisable());
                latitude.selectAll();
                assertFalse(cut.isDisable() || copy.isDisable());
                cut.fire();
                assertEquals("", latitude.getText());
                // Cut empties the field and leaves its text on the system clipboard.
                assertEquals("12.5", Clipboard.getSystemClipboard().getString());
                // Paste is checked while the Edit menu is showing, after the clipboard holds 12.5.
                edit.show();
                assertFalse(paste.isDisable());
                edit.hide();
                paste.fire();
                assertEquals("12.5", latitude.getText());
                // The clipboard is overwritten with "-", so the next assertion proves copy put
                // 12.5 there rather than leaving the cut's value.
                putOnClipboard("-");
                latitude.selectAll();
                copy.fire();
                assertEquals("12.5", Clipboard.getSystemClipboard().getString());
                latitude.deselect();

                // A result can be copied, but neither cut nor pasted into.
                ddResult.requestFocus();
                ddResult.selectAll();
                assertTrue(cut.isDisable());
                assertFalse(copy.isDisable());
                edit.show();
                assertTrue(paste.isDisable());
                edit.hide();
                ddResult.deselect();

                // The datum line names the location's datum, which "do nothing" may have kept.
                item(edit, "copyAllMenuItem").fire();
                String copied = Clipboard.getSystemClipboard().getString();
                assertTrue(copied.startsWith("Datum: "), copied);
                assertEquals(String.join(System.lineSeparator(),
                    "Decimal Degrees: " + ddResult.getText(),
                    "Degree Minutes: " + result(0, 1).getText(),
                    "Degree Minutes Seconds: " + result(0, 2).getText(),
                    "UTM: " + result(0, 3).getText()), copied.substring(copied.indexOf(System.lineSeparator()) + System.lineSeparator().length()));

                // Reset must empty every text field of all four forms, still leave each pane's UTM
                // result non-empty, and set the zone picker to THIRTY.
                item(edit, "resetMenuItem").fire();
                for (int pane = 0; pane < PANES.length; pane++) {
                    for (Node field : form(pane).lookupAll(".text-field")) {
                        assertEquals("", ((TextField) field).getText());
                    }
                    assertFalse(result(pane, 3).getText().isEmpty());
                }
                assertEquals(UtmZone.THIRTY, ((ComboBox<?>) find(form(3), "#zoneComboBox")).getValue());
            });
        } finally {
            restore(saved);
        }
    }

    // ---- driving the main window ----

    private static Scene scene() throws Exception {
        // The first call starts the program through RunningProgram.mainWindow; later calls reuse
        // the same window.
        return RunningProgram.mainWindow().getScene();
    }

    @SuppressWarnings("unchecked")
    private static ComboBox<Datum> datumPicker() throws Exception {
        return (ComboBox<Datum>) scene().lookup("#datumComboBox");
    }

    private static Node form(int pane) throws Exception {
        // The form is the pane VBox's first child; result() expects the results to be the third
        // child of the same VBox.
        return ((VBox) scene().lookup(PANES[pane])).getChildren().get(0);
    }

    private static TextField result(int pane, int format) throws Exception {
        // The lookup is limited to this pane's results node, so the same RESULTS id finds each
        // pane's own field rather than the first match in the scene.
        return (TextField) ((VBox) scene().lookup(PANES[pane])).getChildren().get(2).lookup(RESULTS[format]);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Node> T find(Node parent, String id) {
        // This is an unchecked cast to whatever the caller assigns. A wrong type fails at the call
        // site with ClassCastException, and an unknown id returns null.
        return (T) parent.lookup(id);
    }

    private static Menu menu(String id) throws Exception {
        MenuBar bar = (MenuBar) scene().lookup("#mainMenuBar");
        // Menus are matched by id, and NoSuchElementException is thrown when none matches.
        return bar.getMenus().stream().filter(menu -> id.equals(menu.getId())).findFirst().orElseThrow();
    }

    private static MenuItem item(Menu menu, String id) {
        // Items are matched by id within one menu, and NoSuchElementException is thrown when none
        // matches.
        return menu.getItems().stream().filter(item -> id.equals(item.getId())).findFirst().orElseThrow();
    }

    private static void putOnClipboard(String text) {
        ClipboardContent content = new ClipboardContent();
        content.putString(text);
        // This is only called from inside runFx, because the system clipboard is used on the FX
        // thread.
        Clipboard.getSystemClipboard().setContent(content);
    }

    /** Lets the validators, which run later on the FX thread and re-check paired fields, settle. */
    private static void settle() throws Exception {
        // Each empty round trip waits for everything queued before it on the FX thread, so
        // validators that queue further work get up to four hops to finish.
        for (int i = 0; i < 4; i++) {
            runFx(() -> { });
        }
    }

    /** Fills a pane's fields and pickers, then clicks its Convert button once validation allows it. */
    @SuppressWarnings("unchecked")
    private static void convert(int pane, Map<String, String> texts, Object... pickers) throws Exception {
        // Pickers come as id and value pairs at even and odd indices. They are set before the
        // texts, so checks that depend on a picker, such as northing against the band, see the
        // intended choice.
        Node form = form(pane);
        runFx(() -> {
            for (int i = 0; i < pickers.length; i += 2) {
                ((ComboBox<Object>) find(form, (String) pickers[i])).setValue(pickers[i + 1]);
            }
            texts.forEach((id, text) -> ((TextField) find(form, id)).setText(text));
        });
        settle();
        runFx(() -> {
            Button convert = find(form, "#convertButton");
            // The pane selector is the failure message, so a disabled button names the pane whose
            // input was refused.
            assertFalse(convert.isDisable(), PANES[pane]);
            convert.fire();
        });
    }

    private static void assertResults(int pane, String[] expected) throws Exception {
        runFx(() -> {
            for (int format = 0; format < expected.length; format++) {
                // Every format of the given pane must match, in RESULTS order.
                assertEquals(expected[format], result(pane, format).getText(), PANES[pane]);
            }
        });
    }

    /**
     * Takes triples of field or picker, its new value and a message key (null: no check yet); each
     * message must be on the text field set last while the Convert button is disabled. The pane's
     * fields are restored afterwards.
     */
    private static void checkRejects(int pane, MessageBundle bundle, Object... steps) throws Exception {
        Node form = form(pane);
        Map<Node, Object> saved = snapshot();
        try {
            TextField field = null;
            for (int i = 0; i < steps.length; i += 3) {
                Node node = find(form, (String) steps[i]);
                // field tracks the last text field set; a picker step keeps the previous one. This
                // is how the band M step checks the northing field's tooltip.
                field = node instanceof TextField textField ? textField : field;
                Object value = steps[i + 1];
                String key = (String) steps[i + 2];
                runFx(() -> set(node, value));
                settle();
                if (key != null) {
                    // The field is copied into an effectively final local so the lambda can
                    // capture it.
                    TextField checked = field;
                    runFx(() -> {
                        // The checked field must carry a tooltip; if it has none, getText throws
                        // and the test fails.
                        assertEquals(bundle.getString(key), checked.getTooltip().getText(), key);
                        assertTrue(((Button) find(form, "#convertButton")).isDisable(), key);
                    });
                }
            }
        } finally {
            restore(saved);
        }
    }

    /** The text and picker values of the four converter forms. */
    private static Map<Node, Object> snapshot() throws Exception {
        // The nodes themselves are the keys, found by the text-field and combo-box style classes,
        // so restore can set them back without knowing their ids.
        Map<Node, Object> values = new HashMap<>();
        runFx(() -> {
            for (int pane = 0; pane < PANES.length; pane++) {
                form(pane).lookupAll(".text-field").forEach(node -> values.put(node, ((TextField) node).getText()));
                form(pane).lookupAll(".combo-box").forEach(node -> values.put(node, ((ComboBox<?>) node).getValue()));
            }
        });
        return values;
    }

    private static void restore(Map<Node, Object> values) throws Exception {
        // HashMap order is unspecified, so fields are restored in any order, and settle then lets
        // the validators re-check the pairs.
        runFx(() -> values.forEach(ConvertersDatumAndEditMenuTest::set));
        settle();
    }

    @SuppressWarnings("unchecked")
    private static void set(Node node, Object value) {
        // Only text fields and combo boxes are ever stored, so any node that is not a TextField is
        // treated as a ComboBox.
        if (node instanceof TextField field) {
            field.setText((String) value);
        } else {
            ((ComboBox<Object>) node).setValue(value);
        }
    }

    /**
     * Picks the datum and answers the datum-changed dialog with the choice labelled by the key. The
     * dialog waits in a nested event loop, so the pick runs later and the answer in the next call.
     */
    private static void chooseDatum(Datum datum, String choiceKey) throws Exception {
        ComboBox<Datum> picker = datumPicker();
        // The pick is queued with runLater instead of being set in runFx, because setting it opens
        // a dialog that waits. The runFx below then runs inside that dialog's nested loop and
        // finds it showing.
        Platform.runLater(() -> picker.setValue(datum));
        runFx(() -> {
            // This finds the first showing window whose root is a DialogPane, and throws if the
            // datum dialog is not up.
            DialogPane dialog = Window.getWindows().stream()
                .filter(window -> window.isShowing() && window.getScene().getRoot() instanceof DialogPane)
                .map(window -> (DialogPane) window.getScene().getRoot())
                .findFirst().orElseThrow();
            // The button is matched by its localized text from the bundle, so the key names the
            // choice rather than a button type.
            String choice = MessageBundle.MAIN_APPLICATION_VIEW.getString(choiceKey);
            ButtonType type = dialog.getButtonTypes().stream()
                .filter(buttonType -> choice.equals(buttonType.getText())).findFirst().orElseThrow();
            ((Button) dialog.lookupButton(type)).fire();
        });
        // The answer's recalculation may queue more work, so the method waits for it before
        // returning.
        settle();
    }
}

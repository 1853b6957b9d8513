/*
 * Checks the results part under the decimal-degrees converter after a map click at 45.5, -73.6.
 * Each copy button puts one format on the system clipboard and Copy all puts a labelled block
 * there. With map-on-convert off, a new conversion leaves the marker behind until Map it moves it.
 */
package ca.solleria.coordinateConverter.controller;

import static ca.solleria.coordinateConverter.RunningProgram.runFx;
import static ca.solleria.coordinateConverter.controller.MapControllerTest.click;
import static ca.solleria.coordinateConverter.controller.MapControllerTest.convertDecimalDegrees;
import static ca.solleria.coordinateConverter.controller.MapControllerTest.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.solleria.coordinateConverter.preferences.AppPreferences;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.Clipboard;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.Test;

/**
 * The results under the decimal-degrees converter of the running program.
 */
class ResultsControllerTest {

    @Test
    void copyEachFormatCopyAllAndMapIt() throws Exception {
        click(45.5, -73.6);
        VBox pane = node("#decimalDegreesVBox");
        // The results are the pane's third child, below the form and the separator.
        Node results = pane.getChildren().get(2);
        AppPreferences.getInstance().setMapOnConvert(false);
        try {
            runFx(() -> {
                // The minutes and seconds follow from the fractions: 0.5° is 30′ and 0.6° is 36′,
                // so the seconds are 0.000.
                String[][] copies = {{"DecimalDegrees", "45.50000 -73.60000"},
                        {"DegreeMinutes", "N 45° 30.0000′ W 73° 36.0000′"},
                        {"DegreeMinutesSeconds", "N 45° 30′ 0.000″ W 73° 36′ 0.000″"},
                        {"Utm", "18T E 609377.4 N 5039449.7 (NAD83/WGS84)"}};
                for (String[] copy : copies) {
                    ((Button) results.lookup("#copy" + copy[0] + "Button")).fire();
                    assertEquals(copy[1], Clipboard.getSystemClipboard().getString());
                }
                ((Button) results.lookup("#copyAllButton")).fire();
                // Copy all joins its lines with the platform line separator. The datum gets its
                // own line here, so the UTM line leaves out the "(NAD83/WGS84)" that the single
                // UTM copy appends.
                assertEquals(String.join(System.lineSeparator(), "Datum: NAD83/WGS84",
                        "Decimal Degrees: 45.50000 -73.60000",
                        "Degree Minutes: N 45° 30.0000′ W 73° 36.0000′",
                        "Degree Minutes Seconds: N 45° 30′ 0.000″ W 73° 36′ 0.000″",
                        "UTM: 18T E 609377.4 N 5039449.7"), Clipboard.getSystemClipboard().getString());
            });
            convertDecimalDegrees("40.0", "-75.0");
            Label marker = node("#markerLocationValueLabel");
            // Map it is enabled while the new location is unmapped, and firing it moves the marker
            // and disables the button again.
            Button mapIt = (Button) results.lookup("#mapItButton");
            runFx(() -> {
                assertEquals("45.50000 -73.60000", marker.getText());
                assertFalse(mapIt.isDisabled());
                mapIt.fire();
                assertEquals("40.00000 -75.00000", marker.getText());
                assertTrue(mapIt.isDisabled());
            });
        } finally {
            AppPreferences.getInstance().setMapOnConvert(true);
        }
    }
}

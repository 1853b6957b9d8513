/*
 * Obtains the program's main window from RunningProgram and checks, in one block handed to runFx,
 * that it shows maximized and that its scene holds the expected parts, each found by CSS id
 * through Scene.lookup. If a cast or an index does not match the layout, the test fails with an
 * exception rather than an assertion message.
 */
package ca.solleria.coordinateConverter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.Scene;
import javafx.scene.control.MenuBar;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/**
 * Starts the program through its own start class under Xvfb and looks at the main window.
 */
class UTMCoordinateConverterApplicationTest {

    @Test
    void startOpensTheMainWindowWithItsConverterPanesResultsAndMap() throws Exception {
        Stage stage = RunningProgram.mainWindow();
        RunningProgram.runFx(() -> {
            assertTrue(stage.isShowing());
            assertTrue(stage.isMaximized());
            Scene scene = stage.getScene();
            // Four top-level menus, so adding or removing a menu changes this count.
            assertEquals(4, ((MenuBar) scene.lookup("#mainMenuBar")).getMenus().size());
            assertNotNull(scene.lookup("#datumComboBox"));

            // Each converter pane holds its form and, below a separator, its results.
            for (String pane : new String[] {"#decimalDegreesVBox", "#degreeMinutesVBox",
                    "#degreeMinutesSecondsVBox", "#utmVBox"}) {
                VBox box = (VBox) scene.lookup(pane);
                // Each pane has exactly three children, and the results are the third, at index 2.
                // The pane id is passed as the message so that a failure names the pane.
                assertEquals(3, box.getChildren().size(), pane);
                TextField utmResult = (TextField) box.getChildren().get(2).lookup("#utmTextField");
                assertFalse(utmResult.getText().isEmpty(), pane);
            }
            assertNotNull(scene.lookup("#latitudeTextField"));
            assertNotNull(scene.lookup("#northingTextField"));

            SplitPane split = (SplitPane) scene.lookup("#mainSplitPane");
            assertEquals(2, split.getItems().size());
            assertInstanceOf(VBox.class, split.getItems().get(1).lookup("#mapVBox"));
        });
    }
}

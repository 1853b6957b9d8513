package ca.solleria.coordinateConverter.controller;

import javafx.application.Platform;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Parent class for the dialog controllers.
 */
public abstract class DialogController extends BaseController4 {
    /**
     * Holds the dialog set by the subclass. Until setDialog is called, getStage returns null.
     */
    private final static Logger LOGGER = LogManager.getLogger();

    Dialog<ButtonType> dialog;

    protected void setDialog(Dialog<ButtonType> dialog) {
        this.dialog = dialog;
    }
    /**
     * Return the stage for the dialog window.
     *
     * @return a Stage containing the dialog window, or null if no dialog is set.
     */
    final Stage getStage() {
        if (dialog != null) {
            // A dialog's window is a Stage, so the cast holds once the dialog pane is in a scene.
            return (Stage) dialog.getDialogPane().getScene().getWindow();
        }

        return null;
    }

    /**
     * Once the dialog has been laid out, uses its current size as its minimum size.
     */
    final void fixMinimumSize() {
        // Set the minimum size of the dialog to the size of the initially loaded dialog
        Stage stage = getStage();

        // The size is read on a later pulse, after layout has given the stage its real size.
        // Reading it right away could capture an unset size.
        Platform.runLater(() -> {
            LOGGER.debug("Dialog width: {}, height: {}", stage.getWidth(), stage.getHeight());
            stage.setMinWidth(stage.getWidth());
            stage.setMinHeight(stage.getHeight());
        });
    }

    /**
     * Except on macOS, returns the dialog window to its unmaximized state whenever it becomes
     * maximized.
     */
    final void keepStageUnmaximized() {
        // On macOS the maximize listener is not added at all.
        if(!SystemUtils.IS_OS_MAC_OSX) {
            Window window = getStage().getScene().getWindow();

            if (window instanceof Stage) {
                Stage stage = (Stage) window;

                stage.maximizedProperty().addListener((observable, oldValue, newValue) -> {
                    LOGGER.debug("{} -  oldValue: {}, newValue: {}", observable, oldValue, newValue);

                    if (newValue) {
                        // Resetting the flag from inside its own listener fires the listener again
                        // with false, which does nothing, so this cannot loop.
                        stage.setMaximized(false);
                    }
                });
            } else {
                LOGGER.warn("Dialog Window is not a Stage");
            }
        }
    }
}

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
 * {@code BaseController2} adds Dialog and Stage functionality.
 *
 */
public abstract class BaseController2 extends BaseController4 {

    private static final Logger logger = LogManager.getLogger(BaseController2.class);
    Dialog<ButtonType> dialog;

    public BaseController2() {
    }

    protected void setDialog(final Dialog<ButtonType> dialog) {
        this.dialog = dialog;
    }

    /**
     * Get the dialog's {@code Stage}.
     *
     * @return a {@code Stage} for the {@code Dialog}
     */
    final Stage getStage() {
        if (dialog != null) {
            // Assumes the dialog pane is already in a scene; a dialog not yet shown has no scene
            // and this call fails.
            return (Stage) dialog.getDialogPane().getScene().getWindow();
        }
        // Callers get null when no dialog has been set.
        return null;
    }

    /**
     * Lock the minimum size of the underlying stage so the window can't be shrunk after being initially sized.
     */
    final void lockMinimumSize() {

        final Stage stage = getStage();
        // Deferred so the stage has its laid-out size before it becomes the minimum; read too
        // early, width and height may not reflect the final layout.
        Platform.runLater(() -> {
            /*
             * Lock the minimum size of the window so the window can't be shrunk after being initially sized.
             */
            logger.debug("Dialog width: {}, height: {}", stage.getWidth(), stage.getHeight());
            stage.setMinWidth(stage.getWidth());
            stage.setMinHeight(stage.getHeight());
        });

    }

    /**
     * On systems other than macOS, prevent maximizing when the maximize button is pressed but permit resizing. On
     * macOS leave maximize enabled.
     */
    final void addMaximizeListener() {
        // Fork if the OS is macOS
        if (!SystemUtils.IS_OS_MAC_OSX) {
            // Needs a dialog with a shown scene, since getStage returns null without a dialog.
            final Window window = getStage().getScene().getWindow();
            if (window instanceof Stage stage) {
                /*
                 * When maximized, set maximized to false so it remains unmaximized.
                 */
                stage.maximizedProperty().addListener((observable, oldValue, newValue) -> {
                    logger.debug("{} -  oldValue: {}, newValue: {}", observable, oldValue, newValue);
                    if (newValue) {
                        // Undoes every maximize at once, so the window stays unmaximized while
                        // manual resizing still works.
                        stage.setMaximized(false);
                    }
                });
            } else {
                logger.warn("Dialog Window is not a Stage");
            }
        }

    }

}

package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.UTMCoordinateConverterApplication;
import ca.solleria.coordinateConverter.preferences.AppPreferences;
import ca.solleria.coordinateConverter.preferences.Theme;
import ca.solleria.coordinateConverter.util.AppInfo;
import ca.solleria.coordinateConverter.util.IconResource;
import ca.solleria.coordinateConverter.util.AppPaths;

import java.awt.Desktop;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.stage.Modality;
import javafx.stage.StageStyle;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.dialog.ExceptionDialog;

/**
 * JavaFX controller class for viewing the main application log.
 */
public final class LogViewerController extends BaseController2 {
    private static final Logger logger = LogManager.getLogger(LogViewerController.class);

    // FXML instance variables
    @FXML
    private TextField logFileTextField;

    @FXML
    private Button openLogFileLocationButton;

    @FXML
    private ImageView openLogFileLocationButtonImageView;

    @FXML
    private ToggleButton wordWrapToggleButton;

    @FXML
    private ImageView wordWrapToggleButtonImageView;

    @FXML
    private TextArea logViewTextArea;

    @FXML
    private Button copyButton;

    @FXML
    private ImageView copyButtonImageView;

    @FXML
    private Button refreshButton;

    @FXML
    private ImageView refreshButtonImageView;

    // Instance variables
    private Path logFilePath = null;

    @Override
    protected final void initialize() {
        // Bind toggle button state to the wrap text property of the log view text area
        logViewTextArea.wrapTextProperty().bind(wordWrapToggleButton.selectedProperty());
        // Check to see whether we should disable the open log file button
        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            // The button is disabled when OPEN is unavailable. handleOpenLogAction still guards
            // against failure itself.
            if (!desktop.isSupported(Desktop.Action.OPEN)) {
                logger.warn("Desktop OPEN is not supported");
                openLogFileLocationButton.setDisable(true);
            }
        } else {
            logger.warn("Desktop functionality is not supported");
            openLogFileLocationButton.setDisable(true);
        }
        // Get log file path
        try {
            Path logDirectory = AppPaths.getLogDirectory();
            // The file name is fixed here. If the log directory cannot be found, logFilePath stays
            // null and later steps fall back to "na.txt" or an error dialog.
            logFilePath = Paths.get(logDirectory.toString(), "application.log");
        } catch (IOException ioe) {
            logger.warn("Error getting Path to log file.", ioe);
        }
        // Apply theme icons
        applyThemeIcons();
        // This must run after logFilePath is assigned, because initializeUI reads it to fill the
        // text field and load the log.
        this.initializeUI();
    }

    /**
     * Applies icons for various buttons depending on the currently selected theme
     */
    private void applyThemeIcons() {
        Theme currentTheme = AppPreferences.getInstance().getTheme();
        // The switch has no default, so a theme not listed here leaves the icons as they were. The
        // light themes share the copy and refresh icons, and so do the dark themes.
        switch (currentTheme) {
            case LIGHT:
                openLogFileLocationButtonImageView.setImage
                        (IconResource.DOCUMENT_VIEW_COLOR_24.loadImage());
                wordWrapToggleButtonImageView.setImage
                        (IconResource.WORD_WRAP_24.loadImage());
                copyButtonImageView.setImage
                        (IconResource.WIN_10_COPY_16.loadImage());
                refreshButtonImageView.setImage
                        (IconResource.WIN_10_REFRESH_16.loadImage());
                break;
            case DARK:
                openLogFileLocationButtonImageView.setImage
                        (IconResource.DOCUMENT_VIEW_COLOR_24.loadImage());
                wordWrapToggleButtonImageView.setImage
                        (IconResource.WORD_WRAP_DARK_24.loadImage());
                copyButtonImageView.setImage
                        (IconResource.WIN_10_COPY_DARK_16.loadImage());
                refreshButtonImageView.setImage
                        (IconResource.WIN_10_REFRESH_DARK_16.loadImage());
                break;
            case JMETRO_LIGHT:
                openLogFileLocationButtonImageView.setImage
                        (IconResource.DOCUMENT_VIEW_JMETRO_LIGHT_24.loadImage());
                wordWrapToggleButtonImageView.setImage
                        (IconResource.WORD_WRAP_JMETRO_LIGHT_24.loadImage());
                copyButtonImageView.setImage
                        (IconResource.WIN_10_COPY_16.loadImage());
                refreshButtonImageView.setImage
                        (IconResource.WIN_10_REFRESH_16.loadImage());
                break;
            case JMETRO_DARK:
                openLogFileLocationButtonImageView.setImage
                        (IconResource.DOCUMENT_VIEW_JMETRO_DARK_24.loadImage());
                wordWrapToggleButtonImageView.setImage
                        (IconResource.WORD_WRAP_JMETRO_DARK_24.loadImage());
                copyButtonImageView.setImage
                        (IconResource.WIN_10_COPY_DARK_16.loadImage());
                refreshButtonImageView.setImage
                        (IconResource.WIN_10_REFRESH_DARK_16.loadImage());
                break;
        }
    }

    @Override
    protected final void initializeUI() {
        // Configure text field
        if (logFilePath != null) {
            logFileTextField.setText(logFilePath.toString());
            // This assumes the text field has a tooltip set in FXML. Without one, getTooltip()
            // returns null.
            logFileTextField.getTooltip().setText(logFilePath.toString());
        } else {
            // The same "na.txt" text is used for the field and its tooltip when no path is known.
            logFileTextField.setText(resources.getString("na.txt"));
            logFileTextField.getTooltip().setText(resources.getString("na.txt"));
        }
        // Load log text
        loadLogText();
    }

    @Override
    protected final void setDialog(Dialog<ButtonType> dialog) {
        super.setDialog(dialog);
        // Configure owner, modality, style
        dialog.initOwner(UTMCoordinateConverterApplication.getPrimaryStage());
        dialog.initModality(Modality.APPLICATION_MODAL);
        dialog.initStyle(StageStyle.UTILITY);
        // Set title, header text, resizable attribute
        dialog.setTitle(resources.getString("title.txt"));
        dialog.setHeaderText(String.format(resources.getString("header.txt"),
                AppInfo.getInstance().getAppName()));
        dialog.setResizable(true);
        // lockMinimumSize must run before addMaximizeListener, and both run after the stage is configured.
        lockMinimumSize();
        addMaximizeListener();
    }

    /**
     * Updates the text in the log view text area.
     * <p>The log is read from disk and set as the text in the {@link TextArea}.
     */
    private void loadLogText() {
        logger.debug("Inside loadTextArea()");
        logViewTextArea.setText("Loading...");

        // The placeholder is set first and the file is read in a later pulse, so the text area can
        // show it before the read runs. The read itself still happens on the JavaFX thread.
        Platform.runLater(() -> {
            try {
                // A missing path is raised as an IOException so it reaches the same error dialog
                // as a failed read.
                if (logFilePath == null) {
                    throw new IOException("Could not find Path to error log.");
                }
                logger.debug("Log file: {}", logFilePath.toString());
                // Load log text from file
                String logFileText;
                try (Stream<String> lines = Files.lines(logFilePath)) {
                    // Lines are rejoined with the platform separator, so the shown text loses any
                    // trailing line break and uses the local line ending.
                    logFileText = lines.collect(Collectors.joining(System.lineSeparator()));
                }
                // Clear text area
                logViewTextArea.clear();
                logger.debug("Cleared");
                // Update text area
                logViewTextArea.appendText(logFileText);
                logger.debug("Done updating text area");
            } catch (IOException | UncheckedIOException ioe) {
                // Files.lines reports bytes that are not UTF-8 as an UncheckedIOException while the
                // lines are read, so that failure gets the same error dialog.
                logger.warn("Error reading log file.", ioe);
                // The text area is cleared on failure, so the placeholder does not stay on screen.
                logViewTextArea.clear();
                // Display error dialog
                ExceptionDialog alert = new ExceptionDialog(ioe);
                // The alert is owned by this dialog's owner, the primary stage, not by this
                // dialog.
                alert.initOwner(dialog.getOwner());
                alert.setTitle(resources.getString("error.title"));
                alert.setHeaderText(resources.getString("couldNotDisplayLogErrorHeader.txt"));
                alert.setContentText(ioe.getLocalizedMessage());
                // The dialog blocks here, so a refresh cannot start until it is closed.
                alert.showAndWait();
            }
        });
    }

    /**
     * Action handler called when the open log button is activated.
     *
     * <p>This is the JavaFX {@link ActionEvent} handler for the open log button. This method opens the main log file
     * in the system's default application.</p>
     *
     * @param actionEvent the event passed to the action handler
     */
    @FXML
    private void handleOpenLogAction(ActionEvent actionEvent) {
        logger.debug(actionEvent.toString());
        // Desktop.open is an AWT call that blocks the JavaFX thread on GTK desktops, so it runs on
        // the Swing event thread; a failure is reported back on the JavaFX thread.
        SwingUtilities.invokeLater(() -> {
            // Open log file
            try {
                // A missing path is turned into an exception here so it shows the same error dialog
                // as a failed open.
                if (logFilePath == null) {
                    throw new IOException("Could not open log file.");
                }
                // Desktop.open can throw unchecked exceptions, such as for a missing file or an
                // unsupported action, so the handler catches Exception rather than only IOException.
                Desktop.getDesktop().open(logFilePath.toFile());
            } catch (Exception e) {
                logger.warn("Problem opening log file using default application", e);
                Platform.runLater(() -> {
                    // Display error dialog
                    ExceptionDialog alert = new ExceptionDialog(e);
                    alert.initOwner(dialog.getOwner());
                    alert.setTitle(resources.getString("error.title"));
                    alert.setHeaderText(resources.getString("couldNotOpenLogFileErrorHeader.txt"));
                    alert.setContentText(e.getLocalizedMessage());
                    alert.showAndWait();
                });
            }
        });
    }

    /**
     * Action handler called when the copy button is activated.
     *
     * <p>This is the JavaFX {@link ActionEvent} handler for the copy button.</p>
     *
     * @param actionEvent the event passed to the action handler
     */
    @FXML
    private void handleCopyAction(ActionEvent actionEvent) {
        logger.debug(actionEvent.toString());
        // Copy text area text to clipboard
        Clipboard clipboard = Clipboard.getSystemClipboard();
        ClipboardContent content = new ClipboardContent();
        // This copies whatever is displayed, which may be the placeholder or empty text after a
        // failed load.
        content.putString(logViewTextArea.getText());
        clipboard.setContent(content);
    }

    @Override
    protected final void onRefresh() {
        // Only the icons are reapplied on refresh. The log text is reloaded only by the refresh
        // button.
        applyThemeIcons();
    }

    @Override
    protected final void onExit() {
        // Nothing to do
    }

    /**
     * Action handler called when the refresh button is activated.
     *
     * <p>This is the JavaFX {@link ActionEvent} handler for the refresh button.</p>
     *
     * @param actionEvent the event passed to the action handler
     */
    @FXML
    private void handleRefreshAction(ActionEvent actionEvent) {
        logger.debug(actionEvent.toString());
        loadLogText();
    }
}

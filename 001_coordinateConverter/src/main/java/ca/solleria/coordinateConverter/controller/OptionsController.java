/*
 * Backs the options dialog. Control values are read from the AppPreferences singleton when the
 * dialog opens and written back only when saveSettings is called. The size of the map tile cache
 * is computed on a background daemon thread, and its formatted result is bound into the size
 * field. Clearing the cache asks for confirmation and then runs a second task. That task rebinds
 * the same field, so the field always reflects the task started last. setDialog makes the dialog
 * application-modal and owned by the main stage. A separate handler opens the cache folder through
 * AWT.
 */
package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.UTMCoordinateConverterApplication;
import ca.solleria.coordinateConverter.i18n.MessageBundle;
import ca.solleria.coordinateConverter.f.UtmPosition;
import ca.solleria.coordinateConverter.preferences.AppPreferences;
import ca.solleria.coordinateConverter.preferences.CacheExpiry;
import ca.solleria.coordinateConverter.preferences.FontSize;
import ca.solleria.coordinateConverter.preferences.Theme;
import ca.solleria.coordinateConverter.util.AppPaths;

import com.sothawo.mapjfx.offline.OfflineCache;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.stage.Modality;
import javafx.stage.StageStyle;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.control.PrefixSelectionComboBox;

/**
 * Controller for Options dialog
 *
 *
 */
@ParametersAreNonnullByDefault
public final class OptionsController extends DialogController {

    private static final Logger logger = LogManager.getLogger(OptionsController.class);

            @FXML
            private CheckBox displayMapMarkerLabelFlagCheckBox;
            @FXML
            private CheckBox mapOnConvertFlagCheckBox;
            @FXML
            private CheckBox cacheTilesFlagCheckBox;
            @FXML
            private TextField cacheDirectoryTextField;
            @FXML
            private TextField currentCacheSizeTextField;
            @FXML
            private Button clearCacheButton;
            @FXML
            private CheckBox purgeTilesFlagCheckBox;
            @FXML
            private PrefixSelectionComboBox<CacheExpiry> mapTilesExpiryComboBox;
            @FXML
            private PrefixSelectionComboBox<Theme> themeComboBox;
            @FXML
            private PrefixSelectionComboBox<FontSize> fontSizeComboBox;
            @FXML
            private PrefixSelectionComboBox<Level> logLevelComboBox;

    /**
     * Combo box items must be loaded before initializeUI runs. setValue on the combo boxes and the
     * check box states both depend on the preference values being read at this point.
     */
    @Override
    protected final void initialize() {
        logger.debug("Inside initialize()");

        // Every CacheExpiry constant is offered. The stored expiry is then selected.
        mapTilesExpiryComboBox.getItems().addAll(CacheExpiry.values());
        mapTilesExpiryComboBox.setValue(AppPreferences.getInstance().getCacheExpiry());
        initThemeComboBox();
        initFontSizeComboBox();
        initLogLevelComboBox();

        initializeUI();
    }

    @Override
    protected final void initializeUI() {
        logger.debug("Inside initializeUI()");
        // Each check box starts from its stored preference. Edits stay in the controls until
        // saveSettings copies them back.
        displayMapMarkerLabelFlagCheckBox.setSelected(AppPreferences.getInstance().getDisplayMapMarkerLabel());
        mapOnConvertFlagCheckBox.setSelected(AppPreferences.getInstance().getMapOnConvert());
        cacheTilesFlagCheckBox.setSelected(AppPreferences.getInstance().getCacheTiles());
        purgeTilesFlagCheckBox.setSelected(AppPreferences.getInstance().getPurgeCache());
        try {
            Path cacheDirectory = AppPaths.getMapCacheDirectory();
            cacheDirectoryTextField.setText(cacheDirectory.toString());
            // The tooltip repeats the full path, because a long path can be cut off in the field
            // itself.
            cacheDirectoryTextField.getTooltip().setText(cacheDirectory.toString());
            // The cache cannot be cleared until its size is known.
            clearCacheButton.setDisable(true);
            currentCacheSizeTextField.setPromptText(MessageBundle.OPTIONS_VIEW.getString("calculating.prompt"));
            // The button is enabled only on success. If the size task fails or is cancelled, the
            // clear button stays disabled and the failure is only logged.
            CacheSizeTask cacheSizeTask = new CacheSizeTask(cacheDirectory);
            cacheSizeTask.setOnSucceeded(event -> clearCacheButton.setDisable(false));
            runInBackground(cacheSizeTask);
        } catch (IOException ioe) {
            logger.error("Error getting map cache Path", ioe);
            UtmPosition.showExceptionDialog(MessageBundle.OPTIONS_VIEW.getString("error.title"),
                    MessageBundle.OPTIONS_VIEW.getString("cachePathError.msg"), ioe);
        }
    }

    /**
     * Shows the task's result, the formatted cache size, in the size field; the walk of the cache
     * directory runs on a daemon thread, so it never holds up the exit.
     */
    private void runInBackground(Task<String> task) {
        // The binding is made before the thread starts, so no result can be missed. Task updates
        // its value on the FX thread. Until the task returns a value, the value is null and the
        // prompt text set above stays visible.
        currentCacheSizeTextField.textProperty().bind(task.valueProperty());
        Thread thread = new Thread(task);
        // As a daemon thread, it does not keep the JVM alive if the dialog or the application
        // closes while the directory is still being walked.
        thread.setDaemon(true);
        thread.start();
    }

    @FXML
    private void handleClearCacheButtonAction() {
        // The deletion runs only when the user answers YES. Closing the alert or answering No
        // leaves the cache untouched.
        UtmPosition.createYesNoAlert(UTMCoordinateConverterApplication.getStage(),
                        MessageBundle.OPTIONS_VIEW.getString("deleteConfirmation.title"),
                        MessageBundle.OPTIONS_VIEW.getString("deleteConfirmation.head"),
                        MessageBundle.OPTIONS_VIEW.getString("deleteConfirmation.msg"))
                .showAndWait()
                .filter(result -> result == ButtonType.YES)
                .ifPresent(result -> {
                    try {
                        // The text property is still bound to the size task. clear() sets the
                        // text, and setting a bound property throws, so the binding must be
                        // removed first.
                        currentCacheSizeTextField.textProperty().unbind();
                        currentCacheSizeTextField.clear();
                        currentCacheSizeTextField.setPromptText(MessageBundle.OPTIONS_VIEW.getString("deleting.prompt"));
                        // The clear task returns the size left after deletion. runInBackground
                        // binds that size into the field, replacing the prompt once the task
                        // finishes.
                        runInBackground(new CacheClearTask(AppPaths.getMapCacheDirectory()));
                    } catch (IOException ioe) {
                        logger.error("Error deleting cache", ioe);
                        UtmPosition.showExceptionDialog(MessageBundle.OPTIONS_VIEW.getString("error.title"),
                                MessageBundle.OPTIONS_VIEW.getString("deleteCacheError.msg"), ioe);
                    }
                });
    }

    @Override
    @SuppressWarnings("Duplicates")
    protected final void setDialog(Dialog<ButtonType> dialog) {
        super.setDialog(dialog);
        // initOwner and initModality are only allowed before the dialog is first shown. They must
        // stay in this setup step and not move to a later point.
        this.dialog.initOwner(UTMCoordinateConverterApplication.getStage());
        this.dialog.initModality(Modality.APPLICATION_MODAL);
        this.dialog.initStyle(StageStyle.UTILITY);

        // macOS and other systems read different title keys from the options bundle.
        if (SystemUtils.IS_OS_MAC_OSX) {
            this.dialog.setTitle(MessageBundle.OPTIONS_VIEW.getString("title.mac.txt"));
        } else {
            this.dialog.setTitle(MessageBundle.OPTIONS_VIEW.getString("title.win.txt"));
        }
        this.dialog.setResizable(true);
        keepStageUnmaximized();

    }

    /**
     * Nothing is released here. Preferences change only through saveSettings.
     */
    @Override
    protected final void onExit() {
    }

    /**
     * Windows and other systems get different theme lists. The stored theme is then selected from
     * whichever list applies.
     */
    private void initThemeComboBox() {
        if (SystemUtils.IS_OS_WINDOWS) {
            themeComboBox.getItems().addAll(Theme.getWindowsThemes());
        } else {
            themeComboBox.getItems().addAll(Theme.getOtherThemes());
        }
        themeComboBox.setValue(AppPreferences.getInstance().getTheme());
        // A ComboBox cell factory styles only the dropdown list cells. The button cell keeps its
        // default rendering and shows no tooltip.
        themeComboBox.setCellFactory((ListView<Theme> l) -> new ThemeListCell(this));
    }

    private void initFontSizeComboBox() {
        fontSizeComboBox.getItems().addAll(FontSize.values());
        fontSizeComboBox.setValue(AppPreferences.getInstance().getFontSize());
        // As with themes, this gives every FontSize in the dropdown a tooltip with its
        // description.
        fontSizeComboBox.setCellFactory((ListView<FontSize> l) -> new FontSizeListCell(this));
    }

    /**
     * Lists only the levels in AppPreferences.LOG_LEVELS, not every log4j Level.
     */
    private void initLogLevelComboBox() {
        logLevelComboBox.getItems().addAll(AppPreferences.LOG_LEVELS);
        logLevelComboBox.setValue(AppPreferences.getInstance().getLogLevel());
    }

    @FXML
    private void handleOpenCacheDirectoryAction() {
        // Desktop.open is an AWT call, so it runs on the Swing event thread rather than the FX
        // thread; the alert is shown back on the FX thread.
        SwingUtilities.invokeLater(() -> {
            try {
                // Desktop.open can fail in several ways: the platform may not support opening
                // folders, the folder may be missing, or no application may handle it. Getting the
                // cache path can also fail with an IOException. All of these reach the single
                // catch below.
                Desktop.getDesktop().open(AppPaths.getMapCacheDirectory().toFile());
            } catch (Exception e) {
                logger.catching(e);
                Platform.runLater(() -> UtmPosition.showExceptionDialog(MessageBundle.OPTIONS_VIEW.getString("warning.msg.title"),
                        MessageBundle.OPTIONS_VIEW.getString("folderOpeningNotSupportedDialog.msg"),
                        e));
            }
        });
    }

    /**
     * Every control's current value is written, whether or not the user changed it. Because of
     * this, a value that already matches the stored preference is simply rewritten unchanged.
     */
    final void saveSettings() {
        AppPreferences.getInstance().setDisplayMapMarkerLabel(displayMapMarkerLabelFlagCheckBox.isSelected());
        AppPreferences.getInstance().setMapOnConvert(mapOnConvertFlagCheckBox.isSelected());
        AppPreferences.getInstance().setCacheTiles(cacheTilesFlagCheckBox.isSelected());
        AppPreferences.getInstance().setPurgeCache(purgeTilesFlagCheckBox.isSelected());
        AppPreferences.getInstance().setCacheExpiry(mapTilesExpiryComboBox.getValue());
        AppPreferences.getInstance().setTheme(themeComboBox.getValue());
        AppPreferences.getInstance().setFontSize(fontSizeComboBox.getValue());
        AppPreferences.getInstance().setLogLevel(logLevelComboBox.getValue());
        logger.debug("Saved Preferences.");
    }



    /**
     * Deletes the tile cache off the FX thread and returns the formatted size of what is left in
     * the directory. Any exception thrown in call fails the task, and failed() logs it.
     */
    @ParametersAreNonnullByDefault
    private static class CacheClearTask extends Task<String> {
        private final Logger logger = LogManager.getLogger(CacheClearTask.class);
        private final Path cacheDir;

        private CacheClearTask(Path cacheDir) {
            super();
            this.cacheDir = cacheDir;
        }

        @Override
        protected String call() throws Exception {
            logger.debug("Deleting cache files.");

            File dir = cacheDir.toFile();
            OfflineCache offlineCache = OfflineCache.INSTANCE;

            // When mapjfx's OfflineCache has a cache directory set, its own clear() is used.
            // Otherwise FileUtils.cleanDirectory deletes the directory's contents but keeps the
            // directory itself.
            if (offlineCache.getCacheDirectory() != null) {
                logger.debug("Deleting using clear()");
                offlineCache.clear();
            } else {
                logger.debug("Deleting using cleanDirectory()");
                FileUtils.cleanDirectory(dir);
            }

            logger.debug("Deleted cache files.");

            // The size is measured again after deletion. After a full clear, this is normally the
            // formatted form of zero bytes.
            return AppPaths.formatFileSize(FileUtils.sizeOfDirectory(dir));
        }

        @Override
        protected void succeeded() {
            logger.debug("Task succeeded");
        }

        @Override
        protected void failed() {
            logger.warn("Task failed.", getException());
        }

        @Override
        protected void cancelled() {
            logger.debug("Task cancelled");
        }
    }

    /**
     * Walks the cache directory off the FX thread and returns its total size in bytes, formatted
     * by AppPaths for display.
     */
    @ParametersAreNonnullByDefault
    private static class CacheSizeTask extends Task<String> {
        private final Logger logger = LogManager.getLogger(CacheSizeTask.class);
        private final Path cacheDir;

        private CacheSizeTask(Path cacheDir) {
            super();
            this.cacheDir = cacheDir;
        }

        @Override
        protected String call() throws Exception {
            logger.debug("Getting size of directory");
            // sizeOfDirectory adds up the sizes of files in all subdirectories. If the path is not
            // a directory, the exception fails the task and is logged by failed().
            long size = FileUtils.sizeOfDirectory(cacheDir.toFile());
            logger.debug("Found Size of directory: {}", size);
            return AppPaths.formatFileSize(size);
        }

        @Override
        protected void succeeded() {
            logger.debug("Task succeeded");
        }

        @Override
        protected void failed() {
            logger.warn("Task failed.", getException());
        }

        @Override
        protected void cancelled() {
            logger.debug("Task cancelled");
        }
    }

}

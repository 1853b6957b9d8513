/*
 * Backs the options dialog. It fills its check boxes and combo boxes from the shared
 * AppPreferences instance and measures the map tile cache directory on a background task. It can
 * also open that directory or empty it, and savePreferences writes the control values back to
 * AppPreferences. initialize fills the combo boxes and theme icons first and then calls
 * initializeUI. The cache-size field's text is bound to the value of whichever cache task ran
 * last, so it shows that task's formatted result once it finishes.
 */
package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.UTMCoordinateConverterApplication;
import ca.solleria.coordinateConverter.f.UtmPosition;
import ca.solleria.coordinateConverter.i18n.MessageBundle;
import ca.solleria.coordinateConverter.util.IconResource;
import ca.solleria.coordinateConverter.preferences.AppPreferences;
import ca.solleria.coordinateConverter.preferences.CacheExpiry;
import ca.solleria.coordinateConverter.preferences.FontSize;
import ca.solleria.coordinateConverter.preferences.Theme;
import ca.solleria.coordinateConverter.model.Northing;

import com.sothawo.mapjfx.offline.OfflineCache;

import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.stage.Modality;
import javafx.stage.StageStyle;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.control.PrefixSelectionComboBox;

/**
 * Controller for the Options View.
 */
@ParametersAreNonnullByDefault
public final class OptionsController extends BaseController2 {
    private static final Logger LOG = LogManager.getLogger(OptionsController.class);

    /**
     * The check boxes and combo boxes below are preset from AppPreferences during initialization
     * and read back one by one in savePreferences.
     */
    @FXML private CheckBox mapOnConvertFlagCheckBox;
    @FXML private CheckBox cacheTilesFlagCheckBox;
    @FXML private TextField cacheDirectoryTextField;
    /**
     * Both button image views get an icon set chosen by the saved theme, not one fixed in the
     * view.
     */
    @FXML private ImageView openCacheDirectoryButtonImageView;
    /**
     * Its text is bound to a background task's value, so it stays empty, showing its prompt text,
     * until that task succeeds.
     */
    @FXML private TextField currentCacheSizeTextField;
    /**
     * Starts disabled in initializeUI and is enabled only when the size task succeeds, so the
     * cache cannot be cleared while it is still being measured.
     */
    @FXML private Button clearCacheButton;
    @FXML private ImageView clearCacheButtonImageView;
    @FXML private CheckBox purgeTilesFlagCheckBox;
    @FXML private PrefixSelectionComboBox<CacheExpiry> mapTilesExpiryComboBox;
    @FXML private PrefixSelectionComboBox<Theme> themeComboBox;
    @FXML private PrefixSelectionComboBox<FontSize> fontSizeComboBox;
    @FXML private PrefixSelectionComboBox<Level> logLevelComboBox;

    /**
     * Fills the combo boxes before initializeUI runs, so their items exist when the rest of the
     * controls are preset.
     */
    @Override
    protected final void initialize() {
        LOG.debug("Inside initialize()");

        initMapTilesExpiry();
        initThemeComboBox();
        initFontSizeComboBox();
        initLogLevelComboBox();
        final var currentTheme = AppPreferences.getInstance().getTheme();
        // DARK and LIGHT share the colour icons, while each JMetro theme has its own pair; a theme
        // not listed here leaves both images unchanged.
        switch (currentTheme) {
            case DARK, LIGHT -> {
                openCacheDirectoryButtonImageView
                        .setImage(IconResource.OPEN_FOLDER_COLOR_24.loadImage());
                clearCacheButtonImageView
                        .setImage(IconResource.INTERNET_FOLDER_COLOR_24.loadImage());
            }
            case JMETRO_LIGHT -> {
                openCacheDirectoryButtonImageView
                        .setImage(IconResource.OPEN_FOLDER_JMETRO_LIGHT.loadImage());
                clearCacheButtonImageView
                        .setImage(IconResource.INTERNET_FOLDER_JMETRO_LIGHT.loadImage());
            }
            case JMETRO_DARK -> {
                openCacheDirectoryButtonImageView
                        .setImage(IconResource.OPEN_FOLDER_JMETRO_DARK.loadImage());
                clearCacheButtonImageView
                        .setImage(IconResource.INTERNET_FOLDER_JMETRO_DARK.loadImage());
            }
        }
        initializeUI();
    }

    // called by initialize()
    @Override
    protected final void initializeUI() {
        LOG.debug("Inside initializeUI()");
        mapOnConvertFlagCheckBox.setSelected(AppPreferences.getInstance().getMapOnConvert());
        cacheTilesFlagCheckBox.setSelected(AppPreferences.getInstance().getCacheTiles());
        try {
            cacheDirectoryTextField
                    .setText(Northing.getMapCacheDirectory().toString());
            // Requires the view to give the field a tooltip, since getTooltip() is used without a
            // null check and only IOException is caught here.
            cacheDirectoryTextField.getTooltip()
                    .setText(Northing.getMapCacheDirectory().toString());
            cacheDirectoryTextField.autosize();
        } catch (IOException ioe) {
            LOG.error("Error getting map cache Path", ioe);
            UtmPosition.showExceptionDialog(MessageBundle.OPTIONS_VIEW.getString("error.title"),
                    MessageBundle.OPTIONS_VIEW.getString("cachePathError.msg"), ioe);
        }

        // The prompt is visible while the bound text is null, which lasts until the task completes
        // successfully.
        this.currentCacheSizeTextField
                .setPromptText(MessageBundle.OPTIONS_VIEW.getString("calculating.prompt"));
        this.clearCacheButton.setDisable(true);
        try {
            var cacheDirectory = Northing.getMapCacheDirectory();
            // A missing directory is turned into an exception so it reaches the same logging and
            // dialog as any other failure in this block.
            if (Files.exists(cacheDirectory)) {
                var cacheSizeTask = new CacheSizeTask(cacheDirectory);
                // Task updates its value on the FX thread, so binding the field directly is
                // allowed; if the task fails, the value stays null and the prompt stays shown.
                currentCacheSizeTextField.textProperty().bind(cacheSizeTask.valueProperty());
                cacheSizeTask
                        .setOnSucceeded(event -> clearCacheButton.setDisable(false));
                var cacheSizeThread = new Thread(cacheSizeTask);
                // A daemon thread keeps a long directory walk from holding the JVM open after the
                // application closes.
                cacheSizeThread.setDaemon(true);
                cacheSizeThread.start();
            } else {
                throw new Exception("Cache directory is null or does not exist.");
            }
        } catch (Exception e) {
            LOG.error("Error while getting cache size", e);
            UtmPosition.showExceptionDialog(MessageBundle.OPTIONS_VIEW.getString("error.title"),
                    MessageBundle.OPTIONS_VIEW.getString("cacheSizeError.msg"), e);
        }

        purgeTilesFlagCheckBox.setSelected(AppPreferences.getInstance().getPurgeCache());
    }

    /**
     * Applies the same theme-to-icon mapping as initialize, based on the theme currently stored in
     * AppPreferences.
     */
    private void updateIcons() {
        final var currentTheme = AppPreferences.getInstance().getTheme();
        switch (currentTheme) {
            case DARK, LIGHT -> {
                openCacheDirectoryButtonImageView
                        .setImage(IconResource.OPEN_FOLDER_COLOR_24.loadImage());
                clearCacheButtonImageView
                        .setImage(IconResource.INTERNET_FOLDER_COLOR_24.loadImage());
            }
            case JMETRO_LIGHT -> {
                openCacheDirectoryButtonImageView
                        .setImage(IconResource.OPEN_FOLDER_JMETRO_LIGHT.loadImage());
                clearCacheButtonImageView
                        .setImage(IconResource.INTERNET_FOLDER_JMETRO_LIGHT.loadImage());
            }
            case JMETRO_DARK -> {
                openCacheDirectoryButtonImageView
                        .setImage(IconResource.OPEN_FOLDER_JMETRO_DARK.loadImage());
                clearCacheButtonImageView
                        .setImage(IconResource.INTERNET_FOLDER_JMETRO_DARK.loadImage());
            }
        }
    }

    @Override
    protected final void setDialog(Dialog<ButtonType> dialog) {
        // The base class must store the dialog first, because the following calls go through
        // this.dialog. The owner, modality and style settings only take effect if made before the
        // dialog is first shown.
        super.setDialog(dialog);

        this.dialog.initOwner(UTMCoordinateConverterApplication.getPrimaryStage());
        this.dialog.initModality(Modality.APPLICATION_MODAL);
        this.dialog.initStyle(StageStyle.UTILITY);
        // Only the title's bundle key differs between macOS and other systems.
        if (SystemUtils.IS_OS_MAC_OSX) {
            this.dialog.setTitle(MessageBundle.OPTIONS_VIEW.getString("title.mac.txt"));
        } else {
            this.dialog.setTitle(MessageBundle.OPTIONS_VIEW.getString("title.win.txt"));
        }
        this.dialog.setResizable(true);

        addMaximizeListener();
    }

    @Override
    protected final void onExit() {
    }

    private void initMapTilesExpiry() {
        // Lists every CacheExpiry value and preselects the saved one.
        mapTilesExpiryComboBox.getItems().addAll(CacheExpiry.values());
        mapTilesExpiryComboBox.setValue(AppPreferences.getInstance().getCacheExpiry());
        // The cell factory shapes only the drop-down list cells; the button area keeps the combo
        // box's default rendering of the selected value.
        mapTilesExpiryComboBox.setCellFactory(listView -> new ListCell<>() {
            @Override
            public void updateItem(CacheExpiry item, boolean empty) {
                super.updateItem(item, empty);
                // Cells are reused as the list scrolls, so empty or null cells must clear their
                // text and graphic or they would show an earlier item.
                if (!empty && item != null) {
                    Tooltip tt = new Tooltip(item.getDescription());
                    this.setText(item.getDisplayName());
                    this.setTooltip(tt);
                } else {
                    setText(null);
                    setGraphic(null);
                }
            }
        });

    }

    private void initThemeComboBox() {
        // Windows offers a different set of themes from other systems; the saved theme is still
        // set as the value below.
        if (SystemUtils.IS_OS_WINDOWS) {
            themeComboBox.getItems().addAll(Theme.getWindowsThemes());
        } else {
            themeComboBox.getItems().addAll(Theme.getOtherThemes());
        }
        themeComboBox.setValue(AppPreferences.getInstance().getTheme());
        themeComboBox.setCellFactory(listView -> new ListCell<>() {
            @Override
            public void updateItem(Theme item, boolean empty) {
                super.updateItem(item, empty);
                if (!empty && item != null) {
                    Tooltip tt = new Tooltip(item.getDescription());
                    // Theme uses its toString() for the label, whereas the other combo boxes use
                    // getDisplayName().
                    this.setText(item.toString());
                    this.setTooltip(tt);
                } else {
                    setText(null);
                    setGraphic(null);
                }
            }
        });
    }

    private void initFontSizeComboBox() {
        fontSizeComboBox.getItems().addAll(FontSize.values());
        fontSizeComboBox.setValue(AppPreferences.getInstance().getFontSize());
        fontSizeComboBox.setCellFactory(listView -> new ListCell<>() {
            @Override
            public void updateItem(FontSize item, boolean empty) {
                super.updateItem(item, empty);
                if (!empty && item != null) {
                    Tooltip tt = new Tooltip(item.getDescription());
                    this.setText(item.getDisplayName());
                    this.setTooltip(tt);
                } else {
                    setText(null);
                    setGraphic(null);
                }
            }
        });

    }

    private void initLogLevelComboBox() {
        // No cell factory is set here, so each Level appears as its default string form.
        logLevelComboBox.getItems().addAll(AppPreferences.LOG_LEVELS);
        logLevelComboBox.setValue(AppPreferences.getInstance().getLogLevel());
    }

    @FXML
    private void handleOpenCacheDirectoryAction() {
        try {
            // Both a cache path failure and a platform without desktop support for opening folders
            // land in the catch block below, which reports them as a warning.
            Desktop.getDesktop().open(Northing.getMapCacheDirectory().toFile());
        } catch (Exception e) {
            // LOG.catching records the exception before the dialog is shown.
            LOG.catching(e);
            UtmPosition.showExceptionDialog(MessageBundle.OPTIONS_VIEW.getString("warning.msg.title"),
                    MessageBundle.OPTIONS_VIEW.getString("folderOpeningNotSupportedDialog.msg"), e);

        }
    }

    @FXML
    private void handleClearCacheButtonAction() {
        // The title is the literal "Confirm", while the header and message come from the options
        // bundle.
        var confirmDeleteAlert = UtmPosition.createYesNoAlert(
                UTMCoordinateConverterApplication.getPrimaryStage(), "Confirm",
                MessageBundle.OPTIONS_VIEW.getString("deleteConfirmation.head"),
                MessageBundle.OPTIONS_VIEW.getString("deleteConfirmation.msg"));
        // showAndWait blocks until the alert closes; if it closes without a button result, the
        // Optional is empty and nothing happens.
        confirmDeleteAlert.showAndWait().ifPresent((result) -> {
            LOG.debug("Clicked {}", result);
            if (result == ButtonType.YES) {
                LOG.debug("Yes button clicked.");
                // Clearing the field brings back the prompt, which now says the cache is being
                // deleted until the task's value arrives.
                currentCacheSizeTextField.clear();
                currentCacheSizeTextField
                        .setPromptText(MessageBundle.OPTIONS_VIEW.getString("deleting.prompt"));
                try {
                    var cacheDirectory = Northing.getMapCacheDirectory();
                    if (Files.exists(cacheDirectory)) {
                        var deleteCacheTask = new CacheDeleteTask(cacheDirectory);
                        // After this binding the field shows the size that remains once deletion
                        // ends, not the size before it.
                        currentCacheSizeTextField.textProperty()
                                .bind(deleteCacheTask.valueProperty());
                        var deleteCacheThread = new Thread(deleteCacheTask);
                        deleteCacheThread.setDaemon(true);
                        deleteCacheThread.start();
                    } else {
                        throw new Exception("Cache directory is null or does not exist.");
                    }
                } catch (Exception e) {
                    LOG.error("Error deleting cache", e);
                    UtmPosition.showExceptionDialog(MessageBundle.OPTIONS_VIEW.getString("error.title"),
                            MessageBundle.OPTIONS_VIEW.getString("deleteCacheError.msg"), e);
                    // Shows a fixed text in place of a size, since none could be computed.
                    currentCacheSizeTextField.setText("N/A");
                }
            } else {
                LOG.debug("Other button clicked: {}", result.getText());
            }

        });
    }

    /**
     * Saves the selected options to the preferences.
     */
    final void savePreferences() {
        // Each value is copied straight from its control; a combo box with no selection passes
        // null to its setter.
        AppPreferences.getInstance().setMapOnConvert(mapOnConvertFlagCheckBox.isSelected());
        AppPreferences.getInstance().setCacheTiles(cacheTilesFlagCheckBox.isSelected());
        AppPreferences.getInstance().setPurgeCache(purgeTilesFlagCheckBox.isSelected());
        AppPreferences.getInstance().setCacheExpiry(mapTilesExpiryComboBox.getValue());
        AppPreferences.getInstance().setTheme(themeComboBox.getValue());
        AppPreferences.getInstance().setFontSize(fontSizeComboBox.getValue());
        AppPreferences.getInstance().setLogLevel(logLevelComboBox.getValue());
        LOG.debug("Saved Preferences.");
    }

    /**
     * Calculates the size of the cache directory.
     */
    @ParametersAreNonnullByDefault
    private static class CacheSizeTask extends Task<String> {

        private final Logger log = LogManager.getLogger(CacheSizeTask.class);
        private final Path cacheDirectory;

        CacheSizeTask(Path cacheDirectory) {
            this.cacheDirectory = cacheDirectory;
        }

        @Override
        protected String call() throws Exception {
            log.debug("Getting size of directory");
            var size = FileUtils.sizeOfDirectory(cacheDirectory.toFile());
            log.debug("Found Size of directory: {}", size);
            return Northing.formatByteSize(size);
        }

        @Override
        protected void succeeded() {
            log.debug("Task succeeded");
        }

        @Override
        protected void failed() {
            // Logs the failure with its exception; the value stays null, so any bound field keeps
            // showing its prompt.
            log.warn("Task failed.", getException());
        }

        @Override
        protected void cancelled() {
            log.debug("Task cancelled");
        }
    }

    /**
     * Deletes the cache files from the cache directory.
     */
    @ParametersAreNonnullByDefault
    private static class CacheDeleteTask extends Task<String> {

        private final Logger log = LogManager.getLogger(CacheDeleteTask.class);
        private final Path cacheDirectory;

        CacheDeleteTask(Path cacheDir) {
            this.cacheDirectory = cacheDir;
        }

        @Override
        protected String call() throws Exception {
            log.debug("Deleting cache files.");
            var dir = cacheDirectory.toFile();
            OfflineCache offlineCache = OfflineCache.INSTANCE;
            // When the mapjfx OfflineCache has a cache directory configured, deletion goes through
            // its clear(). Otherwise FileUtils.cleanDirectory removes the directory's contents but
            // keeps the directory itself.
            if (offlineCache.getCacheDirectory() != null) {
                // Request the OfflineCache carry out the deletion.
                log.debug("Deleting using clear()");
                offlineCache.clear();
            } else {
                log.debug("Deleting using cleanDirectory()");
                FileUtils.cleanDirectory(dir);
            }
            log.debug("Deleted cache files.");
            // Measures the same directory the task was given, even when OfflineCache.clear() did
            // the deletion. If every file was removed, the result is the formatted form of zero
            // bytes.
            long size = FileUtils.sizeOfDirectory(dir);
            return Northing.formatByteSize(size);
        }

        @Override
        protected void succeeded() {
            log.debug("Task succeeded");
        }

        @Override
        protected void failed() {
            log.warn("Task failed.", getException());
        }

        @Override
        protected void cancelled() {
            log.debug("Task cancelled");
        }
    }
}

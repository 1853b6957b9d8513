/*
 * Runs a modal About dialog with three tabs: application details, system details and a credits
 * table. `initialize` first checks which desktop actions the platform supports and disables the
 * open-log-folder button when opening files is unavailable; it then fills every tab through
 * `initializeUI`. `setDialog` sets the dialog's owner, modality, style and texts. The copy button
 * rebuilds a text report from the system-info fields and puts it on the clipboard, so those fields
 * must already be filled. The website link and the log-folder button hand off to the desktop
 * browser and file manager.
 */
package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.UTMCoordinateConverterApplication;
import ca.solleria.coordinateConverter.i18n.MessageBundle;
import ca.solleria.coordinateConverter.f.UrlHyperlink;
import ca.solleria.coordinateConverter.f.UtmPosition;
import ca.solleria.coordinateConverter.model.CreditRow;
import ca.solleria.coordinateConverter.preferences.AppPreferences;
import ca.solleria.coordinateConverter.preferences.Theme;
import ca.solleria.coordinateConverter.util.AppInfo;
import ca.solleria.coordinateConverter.util.AppPaths;
import ca.solleria.coordinateConverter.util.ClipboardHelper;
import ca.solleria.coordinateConverter.util.IconResource;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URL;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.stage.Modality;
import javafx.stage.StageStyle;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AboutController extends BaseController2 {
    private static final Logger LOGGER = LogManager.getLogger(AboutController.class);

    @FXML
    private TabPane mainTabPane;
    @FXML
    private Tab aboutTab;
    @FXML
    private Label appNameLabel;
    @FXML
    private Label appVersionLabel;
    @FXML
    private Label copyrightLabel;
    @FXML
    private Hyperlink websiteHyperlink;

    @FXML
    private Tab systemInfoTab;
    @FXML
    private TextField operatingSystemTextField;
    @FXML
    private TextField javaVersionTextField;
    @FXML
    private TextField localeTextField;
    @FXML
    private TextField applicationDirectoryTextField;
    @FXML
    private TextField logFilesLocationTextField;
    @FXML
    private Button openLogFilesLocationButton;
    @FXML
    private ImageView openLogFilesLocationButtonImageView;
    @FXML
    private Button copyAboutButton;
    @FXML
    private ImageView copyAboutButtonImageView;

    @FXML
    private Tab creditsTab;
    @FXML
    private Label creditsHeadingLabel;
    @FXML
    private TableView<CreditRow> creditsTableView;
    @FXML
    private TableColumn<CreditRow, UrlHyperlink> nameTableColumn;
    @FXML
    private TableColumn<CreditRow, String> descriptionTableColumn;


    @Override
    protected void initialize() {
        LOGGER.debug("Inside initialize()");

        // `Desktop.getDesktop()` throws `UnsupportedOperationException` when `Desktop` is
        // unsupported, so this check guards both calls in the else branch.
        if (!Desktop.isDesktopSupported()) {
            LOGGER.warn("Java Desktop class is not supported on this platform");
            openLogFilesLocationButton.setDisable(true);
        }
        else {
            // OPEN is the action the log-folder button uses, and its handler does not check again;
            // disabling the button here is what keeps it from being clicked.
            if (!Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                LOGGER.warn("Java Desktop's Open Action, is not supported on this platform");
                openLogFilesLocationButton.setDisable(true);
            }

            // A missing BROWSE action is only logged, because the website handler checks support
            // again on each click.
            if (!Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                LOGGER.warn("Java Desktop's Browse Action, is not supported on this platform");
            }
        }

        // Runs after the button state is decided, so filling the tabs cannot undo it.
        initializeUI();
    }

    @Override
    protected void initializeUI() {
        LOGGER.debug("Inside initializeUI()");

        populateAppInfo();
        // Fills the text fields that `buildAboutText` later reads back, so this must run before
        // the copy button can be used.
        populateSystemInfo();
        populateCredits();
    }

    @Override
    protected void setDialog(final Dialog<ButtonType> dialog) {
        LOGGER.debug("Inside setDialog()");
        // The lines below work on `this.dialog`, not the parameter, so the base call comes first.
        super.setDialog(dialog);

        final String title = resources.getString("title.txt");
        final String headerText = resources.getString("header.txt");

        // JavaFX requires owner, modality and style to be set before the dialog is first shown, or
        // it throws `IllegalStateException`.
        this.dialog.initOwner(UTMCoordinateConverterApplication.getPrimaryStage());
        this.dialog.initModality(Modality.APPLICATION_MODAL);
        this.dialog.initStyle(StageStyle.UTILITY);
        this.dialog.setTitle(title);
        // The header resource is a format pattern, and its first %s receives the application name.
        this.dialog.setHeaderText(String.format(headerText, AppInfo.getInstance().getAppName()));
        this.dialog.setResizable(true);

        this.lockMinimumSize();
        this.addMaximizeListener();
    }

    // Private Methods ------------------------------------------------------
    private void populateAppInfo() {

        appNameLabel.setText(AppInfo.getInstance().getAppName());

        final String versionInfo = String.format("%s (build: %s)", AppInfo.getInstance().getShortVersion(),
                AppInfo.getInstance().getFullVersion());
        appVersionLabel.setText(versionInfo);
        copyrightLabel.setText(String.format("Copyright %s", AppInfo.getInstance().getCopyright()));
        websiteHyperlink.setText(AppInfo.getInstance().getWebsite());
    }

    private void populateSystemInfo() {
        updateOpenFolderIcon();

        // Shown as name then version in parentheses, e.g. "Windows 10 (10.0)".
        operatingSystemTextField.setText(String.format("%s (%s)",
                SystemUtils.OS_NAME,
                SystemUtils.OS_VERSION));

        javaVersionTextField.setText(String.format("%s; %s (%s)",
                SystemUtils.JAVA_VERSION,
                SystemUtils.OS_ARCH,
                SystemUtils.JAVA_VENDOR));

        final Locale defaultLocale = Locale.getDefault();
        // Shows the human-readable name followed by the locale code, e.g. "English (Canada);
        // en_CA".
        localeTextField.setText(String.format("%s; %s",
                defaultLocale.getDisplayName(),
                defaultLocale));

        String applicationDirectoryText;

        // A path lookup failure is logged and shown as "N/A", so the rest of the tab still fills
        // in.
        try {
            applicationDirectoryText = AppPaths.getAppDataPath().toString();
        }
        catch (IOException ioe) {
            LOGGER.warn("Unable to find application directory path", ioe);
            applicationDirectoryText = "N/A";
        }

        applicationDirectoryTextField.setText(applicationDirectoryText);

        String logFilesLocationText;
        // The log button's handler looks up this directory again, and a failure there is shown to
        // the user in a dialog.
        try {
            logFilesLocationText = AppPaths.getLogDirectory().toString();
        }
        catch (IOException ioe) {
            LOGGER.warn("Unable to find log path.", ioe);
            logFilesLocationText = "N/A";
        }

        logFilesLocationTextField.setText(logFilesLocationText);

        // Only the theme's dark flag picks the copy icon, whereas the folder icon below depends on
        // the exact theme.
        if (AppPreferences.getInstance().getTheme().isDark()) {
            copyAboutButtonImageView.setImage(IconResource.WIN_10_COPY_DARK_16.loadImage());
        }
        else {
            copyAboutButtonImageView.setImage(IconResource.WIN_10_COPY_16.loadImage());
        }
    }

    private void updateOpenFolderIcon() {
        final Theme currentTheme = AppPreferences.getInstance().getTheme();

        // The switch has no default, so a theme other than these four leaves the image view with
        // whatever the FXML set.
        switch (currentTheme) {
            case LIGHT:
            case DARK:
                openLogFilesLocationButtonImageView.setImage(IconResource.OPEN_FOLDER_COLOR_24.loadImage());
                break;
            case JMETRO_LIGHT:
                openLogFilesLocationButtonImageView.setImage(IconResource.OPEN_FOLDER_JMETRO_LIGHT.loadImage());
                break;
            case JMETRO_DARK:
                openLogFilesLocationButtonImageView.setImage(IconResource.OPEN_FOLDER_JMETRO_DARK.loadImage());
                break;
        }
    }

    private void populateCredits() {
        // The heading resource is a format pattern, and its %s receives the application name.
        creditsHeadingLabel.setText(String.format(MessageBundle.ABOUT_VIEW.getString("creditsHeadingLabel.txt"),
                AppInfo.getInstance().getAppName()));

        // The factories return `CreditRow`'s observable properties, so later changes to a row show
        // in the table without a refresh.
        nameTableColumn.setCellValueFactory(cellData -> cellData.getValue().nameProperty());
        descriptionTableColumn.setCellValueFactory(cellData -> cellData.getValue().descriptionProperty());

        LOGGER.debug("Credits table width: {}", creditsTableView.getWidth());
        // The description column takes the table width minus the name column width minus 2.0. For
        // example, a 500-wide table with a 150-wide name column gives 348.
        descriptionTableColumn.prefWidthProperty().bind((creditsTableView.widthProperty().subtract(
                nameTableColumn.widthProperty())).subtract(2.0));

        // Clears the selection on this table
        creditsTableView.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
            // The clear is deferred until the current selection change has finished notifying its
            // listeners. Any selection made by clicking is therefore dropped right away.
            Platform.runLater(() -> {
                creditsTableView.getSelectionModel().clearSelection();
            });
        });

        // The constrained policy keeps the columns inside the table's width, so no horizontal
        // scroll bar appears.
        creditsTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        // Rows are appended in the order `getCredits` returns them.
        for (final CreditRow creditRow : CreditRow.getCredits()) {
            creditsTableView.getItems().add(creditRow);
        }
    }

    // FXML Event Handlers --------------------------------------------------
    @FXML
    private void handleWebsiteHyperlinkClicked(final ActionEvent ae) {
        LOGGER.debug(ae);
        // When either support check fails, the click does nothing and gives the user no feedback.
        if (Desktop.isDesktopSupported()) {

            if (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                try {
                    // The URL opened comes from `getProductUrl`, while the link's text comes from
                    // `getWebsite`.
                    final URL linkURL = new URL(AppInfo.getInstance().getProductUrl());
                    Desktop.getDesktop().browse(linkURL.toURI());
                }
                catch (Exception e) {
                    LOGGER.warn("Error occurred when attempting to open URL.", e);
                }
            }
        }
    }

    @FXML
    private void handleOpenLogFilesLocationButtonClicked(final ActionEvent ae) {
        LOGGER.debug(ae);

        try {
            // No support check is made here, because `initialize` disables this button when OPEN
            // is unsupported. A failed path lookup or open is shown in an exception dialog.
            Desktop.getDesktop().open(AppPaths.getLogDirectory().toFile());
        }
        catch (Exception e) {
            LOGGER.catching(e);
            UtmPosition.showExceptionDialog(MessageBundle.ABOUT_VIEW.getString("warning.msg.title"),
                    MessageBundle.ABOUT_VIEW.getString("folderOpeningNotSupportedDialog.msg"),
                    e);
        }
    }

    @FXML
    private void handleCopyAboutButtonClicked(final ActionEvent ae) {
        LOGGER.debug(ae);
        // Besides building the report, this also copies it to the clipboard.
        buildAboutText();
    }

    private void buildAboutText() {
        final StringBuilder sb = new StringBuilder();
        // Each report line is a localized label, a space and a value, ended with the platform line
        // separator.
        sb.append(MessageBundle.ABOUT_VIEW.getString("dateCopied.txt"));
        sb.append(" ");
        // The LONG style needs a time zone, which `ZonedDateTime` supplies; a date-time without a
        // zone would make `format` throw.
        sb.append(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.LONG,
                FormatStyle.LONG).format(ZonedDateTime.now()));
        sb.append(System.lineSeparator());
        sb.append(MessageBundle.ABOUT_VIEW.getString("build.txt"));
        sb.append(" ");
        sb.append(AppInfo.getInstance().getFullVersion());
        sb.append(System.lineSeparator());
        sb.append(MessageBundle.ABOUT_VIEW.getString("operatingSystemLabel.txt"));
        sb.append(" ");
        // Values are read back from the System Info fields, so they match what the dialog shows.
        sb.append(operatingSystemTextField.getText());
        sb.append(System.lineSeparator());
        sb.append(MessageBundle.ABOUT_VIEW.getString("javaVersionLabel.txt"));
        sb.append(" ");
        sb.append(javaVersionTextField.getText());
        sb.append(System.lineSeparator());
        sb.append(MessageBundle.ABOUT_VIEW.getString("localeLabel.txt"));
        sb.append(" ");
        sb.append(localeTextField.getText());
        sb.append(System.lineSeparator());

        ClipboardHelper.getInstance().copyText(sb.toString());
    }

    @Override
    protected void onExit() {
    }

}

/*
 * Backs the About dialog: it fills an about tab, a system-information tab and a credits table, and
 * handles the website link and the open-log-folder and copy buttons. initialize first checks
 * Desktop support to decide whether the folder button stays enabled, then initializeUI fills the
 * tabs in order: app info, system info, credits. setDialog sets up the window itself as an
 * application-modal utility dialog owned by the main stage. The copy handler reads back the text
 * fields that populateSystemInfo filled, so the copied text matches what the dialog shows. Opening
 * the log folder runs on the Swing event thread, and any error is reported back on the FX thread
 * through Platform.runLater.
 */
package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.UTMCoordinateConverterApplication;
import ca.solleria.coordinateConverter.model.CreditRow;
import ca.solleria.coordinateConverter.f.UtmPosition;
import ca.solleria.coordinateConverter.f.UrlHyperlink;
import ca.solleria.coordinateConverter.i18n.MessageBundle;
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
import javafx.fxml.FXMLLoader;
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

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AboutController extends DialogController {
    private static final Logger logger = LogManager.getLogger(AboutController.class);

    /**
     * These controls are injected by FXMLLoader by matching each field name to an fx:id in the
     * view, so renaming a field means renaming its fx:id too.
     */
    @FXML private TabPane mainTabPane;
    @FXML private Tab aboutTab;
    @FXML private Label appNameLabel;
    @FXML private Label appVersionLabel;
    @FXML private Label copyrightLabel;
    @FXML private Hyperlink websiteHyperlink;

    @FXML private Tab systemInfoTab;
    @FXML private TextField operatingSystemTextField;
    @FXML private TextField javaArchTextField;
    @FXML private TextField javaVersionTextField;
    @FXML private TextField openjdkVendorVersionTextField;
    @FXML private TextField javafxVersionTextField;
    @FXML private TextField localeTextField;
    @FXML private TextField applicationDirectoryTextField;

    @FXML private TextField logFilesLocationTextField;
    @FXML private Button openLogFilesLocationButton;
    @FXML private ImageView openLogFilesLocationButtonImageView;
    @FXML private Button copyAboutButton;
    @FXML private ImageView copyAboutButtonImageView;

    @FXML private Tab creditsTab;
    @FXML private Label creditsHeadingLabel;
    @FXML private TableView<CreditRow> creditsTableView;
    @FXML private TableColumn<CreditRow, UrlHyperlink> nameTableColumn;
    @FXML private TableColumn<CreditRow, String> descriptionTableColumn;


    @Override
    protected final void initialize() {
        logger.debug("Inside initialize()");
        // The folder button needs both a Desktop instance and its OPEN action; if either is
        // missing the button is disabled up front instead of failing on click.
        if (!Desktop.isDesktopSupported()) {
            logger.warn("Java Desktop class is not supported on this platform");
            openLogFilesLocationButton.setDisable(true);
        } else {
            Desktop desktop = Desktop.getDesktop();
            if (!desktop.isSupported(Desktop.Action.OPEN)) {
                logger.warn("Java Desktop's Open Action, is not supported on this platform");
                openLogFilesLocationButton.setDisable(true);
            }
        }
        initializeUI();
    }

    @Override
    protected final void initializeUI() {
        logger.debug("Inside initializeUI()");

        // Each step only writes into its own tab's controls, so the order matters only in that all
        // of them run before the dialog is shown.
        populateAppInfo();
        populateSystemInfo();
        setupCreditsTable();
    }

    @Override
    protected final void onExit() {
        // Method intentionally left blank
    }

    @Override
    protected final void setDialog(Dialog<ButtonType> dialog) {
        logger.debug("Inside setupDialog()");
        super.setDialog(dialog);
        // header.txt is a format string; the app name is substituted into its placeholder below,
        // e.g. "About %s" with name "Converter" gives "About Converter".
        String title = resources.getString("title.txt");
        String headerText = resources.getString("header.txt");

        // Owner, modality and style are init settings that must be in place before the dialog is
        // first shown; APPLICATION_MODAL blocks input to every other window of the application
        // until the dialog closes.
        this.dialog.initOwner(UTMCoordinateConverterApplication.getStage());
        this.dialog.initModality(Modality.APPLICATION_MODAL);
        this.dialog.initStyle(StageStyle.UTILITY);

        this.dialog.setTitle(title);
        this.dialog.setHeaderText(String.format(headerText, AppInfo.getInstance().getAppName()));

        this.dialog.setResizable(true);
        fixMinimumSize();
        keepStageUnmaximized();
    }

    private void populateAppInfo() {
        appNameLabel.setText(AppInfo.getInstance().getAppName());
        String versionInfo = String.format("%s (build: %s)", AppInfo.getInstance().getShortVersion(), AppInfo.getInstance().getFullVersion());
        appVersionLabel.setText(versionInfo);
        copyrightLabel.setText(String.format("Copyright %s", AppInfo.getInstance().getCopyright()));

        // The link's visible text comes from getWebsite, while a click opens getProductUrl, so
        // changing one does not change the other.
        websiteHyperlink.setText(AppInfo.getInstance().getWebsite());
    }

    private void populateSystemInfo() {
        // The folder icon is set before the fields are filled and depends only on the current
        // theme preference.
        updateOpenFolderIcon();
        operatingSystemTextField.setText(String.format("%s (%s)", SystemUtils.OS_NAME, SystemUtils.OS_VERSION));
        javaArchTextField.setText(SystemUtils.OS_ARCH);
        javaVersionTextField.setText(AppInfo.getJavaVersion());
        openjdkVendorVersionTextField.setText(AppInfo.getOpenjdkVendorVersion());
        javafxVersionTextField.setText(FXMLLoader.JAVAFX_VERSION);

        // One line output of locale: "English (United States); en_US" and "English (Canada); en_CA"
        Locale defaultLocale = Locale.getDefault();
        String localeInfo = String.format("%s; %s", defaultLocale.getDisplayName(), defaultLocale);
        localeTextField.setText(localeInfo);

        // Both directory lookups are queued to run later on the FX thread, after this method
        // returns; a lookup that throws IOException leaves the field showing "N/A" and only logs a
        // warning.
        Platform.runLater(() -> {
            String applicationDirectoryText;
            try {
                applicationDirectoryText = AppPaths.getAppDataPath().toString();
            } catch (IOException ioe) {
                logger.warn("Unable to find application directory path", ioe);
                applicationDirectoryText = "N/A";
            }
            applicationDirectoryTextField.setText(applicationDirectoryText);
        });

        Platform.runLater(() -> {
            String logFilesLocationText;
            try {
                logFilesLocationText = AppPaths.getLogDirectory().toString();
            } catch (IOException ioe) {
                logger.warn("Unable to find log path.", ioe);
                logFilesLocationText = "N/A";
            }
            logFilesLocationTextField.setText(logFilesLocationText);
        });
        Theme theme = AppPreferences.getInstance().getTheme();
        // The copy icon has only two variants, picked by whether the theme is dark.
        if (theme.isDark()) {
            copyAboutButtonImageView.setImage(IconResource.WIN_10_COPY_DARK_16.loadImage());
        } else {
            copyAboutButtonImageView.setImage(IconResource.WIN_10_COPY_16.loadImage());
        }
    }

    private void updateOpenFolderIcon() {
        Theme currentTheme = AppPreferences.getInstance().getTheme();
        // Each pair of themes maps to its own icon; a theme value outside these four cases leaves
        // the image as it was.
        switch (currentTheme) {
            case DARK:
            case LIGHT:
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

    private void setupCreditsTable() {
        // The heading text is a format string with the app name substituted, as with the dialog
        // header.
        creditsHeadingLabel.setText(String.format(MessageBundle.ABOUT_VIEW.getString("creditsHeadingLabel.txt"), AppInfo.getInstance().getAppName()));

        nameTableColumn.setCellValueFactory(cellData -> cellData.getValue().nameProperty());
        descriptionTableColumn.setCellValueFactory(cellData -> cellData.getValue().descriptionProperty());

        logger.debug("Credits table width: {}", creditsTableView.getWidth());
        // Keeps the description column filling whatever width the name column leaves, minus 2
        // pixels, e.g. a 600-pixel table with a 150-pixel name column gives 448.
        descriptionTableColumn.prefWidthProperty().bind(creditsTableView.widthProperty().subtract(nameTableColumn.widthProperty()).subtract(2.0));

        // Clear any selection right away so credit rows never stay selected
        creditsTableView.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> Platform.runLater(() -> creditsTableView.getSelectionModel().clearSelection()));
        // The listener above clears the selection in a later pulse, not inside the change event
        // itself; clearing sets the index to -1, which fires the listener once more, but clearing
        // an empty selection changes nothing, so the chain stops there.
        creditsTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // Rows are appended to whatever the table already holds, so calling this twice would list
        // every credit twice.
        for (CreditRow creditRow : CreditRow.getCredits()) {
            creditsTableView.getItems().add(creditRow);
        }
    }

    // ================================== Event Handlers ===============================================================

    @FXML
    private void handleWebsiteHyperlinkClicked(ActionEvent ae) {
        logger.debug(ae);
        // When browsing is unsupported the click does nothing; when it is supported, a malformed
        // URL, a bad URI or a failed browser launch is caught together and only logged.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            try {
                URL linkURL = new URL(AppInfo.getInstance().getProductUrl());
                Desktop.getDesktop().browse(linkURL.toURI());
            } catch (Exception e) {
                logger.warn("Error occurred when attempting to open URL.", e);
            }
        }
    }

    @FXML
    private void handleOpenLogFilesLocationButtonClicked(ActionEvent ae) {
        logger.debug("Clicked: {}", ae);
        // Desktop.open is an AWT call, so it runs on the Swing event thread rather than the FX
        // thread; failures are logged and reported in a warning dialog back on the FX thread.
        SwingUtilities.invokeLater(() -> {
            try {
                // getLogDirectory can throw IOException here too, and it lands in the same catch
                // as a failed open.
                Desktop.getDesktop().open(AppPaths.getLogDirectory().toFile());
            } catch (Exception e) {
                logger.catching(e);
                // The dialog is built through Platform.runLater because JavaFX controls must be
                // created and shown on the FX thread, not the Swing thread this catch runs on.
                Platform.runLater(() -> UtmPosition.showExceptionDialog(MessageBundle.ABOUT_VIEW.getString("warning.msg.title"),
                        MessageBundle.ABOUT_VIEW.getString("folderOpeningNotSupportedDialog.msg"), e));
            }
        });
    }

    @FXML
    private void handleCopyAboutButtonClicked(ActionEvent ae) {
        logger.debug(ae);
        StringBuilder sb = new StringBuilder();
        sb.append(MessageBundle.ABOUT_VIEW.getString("dateCopied.txt")).append(" ");
        // LONG time style includes the zone name, so it needs a ZonedDateTime; formatting a
        // LocalDateTime with this formatter throws a DateTimeException.
        DateTimeFormatter dtf = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.LONG, FormatStyle.LONG);
        sb.append(dtf.format(ZonedDateTime.now()));
        sb.append(System.lineSeparator());

        // Each entry is a localized label, a space and a value, ending with the platform line
        // separator, including after the last line; the build is read from AppInfo, while the
        // entries below reuse the displayed text fields.
        sb.append(MessageBundle.ABOUT_VIEW.getString("build.txt")).append(" ").append(AppInfo.getInstance().getFullVersion());
        sb.append(System.lineSeparator());

        sb.append(MessageBundle.ABOUT_VIEW.getString("operatingSystemLabel.txt")).append(" ").append(operatingSystemTextField.getText());
        sb.append(System.lineSeparator());

        sb.append(MessageBundle.ABOUT_VIEW.getString("javaArchLabel.txt")).append(" ").append(javaArchTextField.getText());
        sb.append(System.lineSeparator());

        sb.append(MessageBundle.ABOUT_VIEW.getString("javaVersionLabel.txt")).append(" ").append(javaVersionTextField.getText());
        sb.append(System.lineSeparator());

        sb.append(MessageBundle.ABOUT_VIEW.getString("openjdkVendorVersionLabel.txt")).append(" ").append(openjdkVendorVersionTextField.getText());
        sb.append(System.lineSeparator());

        sb.append(MessageBundle.ABOUT_VIEW.getString("javafxVersionLabel.txt")).append(" ").append(javafxVersionTextField.getText());
        sb.append(System.lineSeparator());

        // The application and log directory fields are not part of the copied text, so their
        // pending runLater lookups cannot affect it.
        sb.append(MessageBundle.ABOUT_VIEW.getString("localeLabel.txt")).append(" ").append(localeTextField.getText());
        sb.append(System.lineSeparator());

        // The text goes to the clipboard as one string in the fixed order built above.
        ClipboardHelper.getInstance().copyText(sb.toString());
    }

    private void copyAboutInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append(MessageBundle.ABOUT_VIEW.getString("dateCopied.txt")).append(" ");
        DateTimeFormatter dtf = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.LONG, FormatStyle.LONG);
        sb.append(dtf.format(ZonedDateTime.now()));
        sb.append(System.lineSeparator());

        sb.append(MessageBundle.ABOUT_VIEW.getString("build.txt")).append(" ").append(AppInfo.getInstance().getFullVersion());
        sb.append(System.lineSeparator());

        sb.append(MessageBundle.ABOUT_VIEW.getString("operatingSystemLabel.txt")).append(" ").append(operatingSystemTextField.getText());
        sb.append(System.lineSeparator());

        sb.append(MessageBundle.ABOUT_VIEW.getString("javaArchLabel.txt")).append(" ").append(javaArchTextField.getText());
        sb.append(System.lineSeparator());

        sb.append(MessageBundle.ABOUT_VIEW.getString("javaVersionLabel.txt")).append(" ").append(javaVersionTextField.getText());
        sb.append(System.lineSeparator());

        sb.append(MessageBundle.ABOUT_VIEW.getString("openjdkVendorVersionLabel.txt")).append(" ").append(openjdkVendorVersionTextField.getText());
        sb.append(System.lineSeparator());

        sb.append(MessageBundle.ABOUT_VIEW.getString("javafxVersionLabel.txt")).append(" ").append(javafxVersionTextField.getText());
        sb.append(System.lineSeparator());

        sb.append(MessageBundle.ABOUT_VIEW.getString("localeLabel.txt")).append(" ").append(localeTextField.getText());
        sb.append(System.lineSeparator());

        ClipboardHelper.getInstance().copyText(sb.toString());
    }
}

/*
 * Runs the main window of a coordinate converter. It loads four converter panels (decimal degrees,
 * degree-minutes, degree-minutes-seconds and UTM), each an input view stacked over a results view,
 * into an accordion, and can add a map view to a split pane. One shared location property, one
 * datum combo box, a map-synced flag and an update-map toggle are bound into every sub-controller,
 * so an edit in any view reaches all the others. Menu handlers cover clipboard actions, reset,
 * options, log viewer, about and exit, and settings changes are applied to the scene. The order in
 * initialize matters: the panes must load before the binding methods and loadMapPane use their
 * controllers.
 */
package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.UTMCoordinateConverterApplication;
import ca.solleria.coordinateConverter.f.UtmPosition;
import ca.solleria.coordinateConverter.i18n.MessageBundle;
import ca.solleria.coordinateConverter.logging.LoggingUtils;
import ca.solleria.coordinateConverter.utm.Datum;
import ca.solleria.coordinateConverter.model.FxmlView;
import ca.solleria.coordinateConverter.utm.Location;
import ca.solleria.coordinateConverter.preferences.AppPreferences;
import ca.solleria.coordinateConverter.preferences.ConverterPanel;
import ca.solleria.coordinateConverter.preferences.FontSize;
import ca.solleria.coordinateConverter.preferences.MapProvider;
import ca.solleria.coordinateConverter.preferences.Theme;
import ca.solleria.coordinateConverter.util.AppInfo;
import ca.solleria.coordinateConverter.util.IconResource;

import de.codecentric.centerdevice.MenuToolkit;

import java.io.IOException;
import java.util.Locale;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Accordion;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.ComboBoxListCell;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;

import javax.annotation.ParametersAreNonnullByDefault;

import jfxtras.styles.jmetro.JMetro;
import jfxtras.styles.jmetro.Style;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.control.PrefixSelectionComboBox;
import org.controlsfx.control.StatusBar;
import org.controlsfx.dialog.CommandLinksDialog;
import org.controlsfx.dialog.ExceptionDialog;
import org.tbee.javafx.scene.layout.fxml.MigPane;

/**
 * Controller for the main FXML view. The base class supplies rootPane and resources, and this
 * class fills in the initialize, initializeUI and onExit hooks. All wiring between sub-controllers
 * happens once, in initialize, so fields holding sub-controllers are null before that call.
 */
@ParametersAreNonnullByDefault
public final class MainController extends BaseController4 {
  private final static Logger logger = LogManager.getLogger(MainController.class);
  private MapProvider mapProvider;
  /**
   * The theme last applied to the scene. handleSettingsUpdated compares the saved preference
   * against it to decide whether anything has to change, and applyTheme updates it.
   */
  private Theme theme;
  /**
   * The font size last applied to the scene. It is compared with the saved preference after the
   * options dialog closes, and applyFontSize updates it.
   */
  private FontSize fontSize;

  /**
   * Assigned to rootPane in initialize, so the menu handlers can reach the Scene and its focus
   * owner through it.
   */
  @FXML
  // The outermost container for the layout.
  private VBox mainVBox;
  @FXML
  private MenuBar mainMenuBar;
  /**
   * Built only on macOS by createMacAppMenu and installed as the system application menu. On other
   * systems it stays null.
   */
  private Menu appMenu;
  @FXML
  private Menu fileMenu;
  @FXML
  private MenuItem exitMenuItem;
  /**
   * This and the other menu ImageViews get their images swapped by updateMenuIcons when a theme is
   * applied on Windows.
   */
  @FXML
  private ImageView exitMenuItemImageView;
  @FXML
  private Menu editMenu;
  @FXML
  private MenuItem cutMenuItem;
  @FXML
  private ImageView cutMenuItemImageView;
  @FXML
  private MenuItem copyMenuItem;
  @FXML
  public ImageView copyMenuItemImageView;
  @FXML
  private MenuItem pasteMenuItem;
  @FXML
  public ImageView pasteMenuItemImageView;
  @FXML
  private MenuItem copyAllMenuItem;
  @FXML
  private MenuItem resetMenuItem;
  @FXML
  private ImageView resetMenuItemImageView;
  @FXML
  private Menu toolsMenu;
  @FXML
  private MenuItem optionsMenuItem;
  @FXML
  private ImageView optionsMenuItemImageView;
  /**
   * Created only on macOS by createMacWindowMenu and inserted before the Help menu. On other
   * systems it stays null.
   */
  private Menu windowMenu;
  @FXML
  private Menu helpMenu;
  @FXML
  private MenuItem viewLogMenuItem;
  @FXML
  private ImageView viewLogMenuItemImageView;
  @FXML
  private MenuItem aboutMenuItem;
  @FXML
  private ImageView aboutMenuItemImageView;

  // SplitPane Main FXML
  @FXML
  private AnchorPane mainAnchorPane;
  @FXML
  private SplitPane mainSplitPane;

  @FXML
  public VBox conversionVBox;
  /**
   * The single source of the current datum. Every converter controller, every results controller
   * and the map bind their datum to its value, and each change to it opens the recalculation
   * dialog.
   */
  @FXML
  private PrefixSelectionComboBox<Datum> datumComboBox;
  /**
   * Holds the four converter TitledPanes. The pane that is expanded is restored from preferences
   * at start and saved back whenever it changes.
   */
  @FXML
  private Accordion conversionAccordion;
  @FXML
  private TitledPane decimalDegreesTitledPane;
  @FXML
  private VBox decimalDegreesVBox;
  @FXML
  private TitledPane degreeMinutesTitledPane;
  @FXML
  private VBox degreeMinutesVBox;
  @FXML
  private TitledPane degreeMinutesSecondsTitledPane;
  @FXML
  private VBox degreeMinutesSecondsVBox;
  @FXML
  private TitledPane utmTitledPane;
  @FXML
  private VBox utmVBox;
  @FXML
  private StatusBar statusBar;
  /**
   * Shows the current datum as text through a binding set up in initialize.
   */
  @FXML
  private Label statusDatumLabel;

  /**
   * Controllers of the loaded sub-views. Each panel has its own input controller and its own
   * ResultsController instance. They are assigned by the init*Pane methods and stay null if
   * loading throws before reaching them.
   */
  private DecimalDegreesController decimalDegreesController;
  private DegreeMinutesController degreeMinutesController;
  private ResultsController decimalDegreesResultsController;
  private ResultsController degreeMinutesResultsController;
  private DegreeMinutesSecondsController degreeMinutesSecondsController;
  private ResultsController degreeMinutesSecondsResultsController;
  private UtmInputController utmController;
  private ResultsController utmResultsController;

  /**
   * Assigned only when the map provider preference is OPEN_MAPS and the map FXML loads without
   * error.
   */
  private MapController mapController;

  /**
   * Shared location for the whole window. It is bound bidirectionally to the location of every
   * input, results and map controller, so setting it in one place updates all views. A listener
   * writes each new value to preferences.
   */
  private final ObjectProperty<Location> locationProperty;

  /**
   * Starts as true and is bound bidirectionally to the matching property of every sub-controller
   * and the map, so they all see one shared flag.
   */
  private final BooleanProperty mapSyncedProperty;

  /**
   * Non-null while a JMetro theme is active. applyTheme replaces it with a new styled instance or
   * sets it to null for the plain light and dark themes.
   */
  private JMetro jMetro;

  /**
   * Only changes of this value matter, not the value itself. handleDatumChangedSelection flips it,
   * and through the bidirectional bindings in loadMapPane the flip reaches the map and every
   * sub-controller as a redraw signal.
   */
  private final BooleanProperty updateMapProperty;

  public MainController() {
    mapProvider = AppPreferences.getInstance().getMapProvider();
    theme = AppPreferences.getInstance().getTheme();
    fontSize = AppPreferences.getInstance().getFontSize();
    this.locationProperty = new SimpleObjectProperty<>(this, "location");
    this.mapSyncedProperty = new SimpleBooleanProperty(this, "mapSynced", true);
    this.jMetro = new JMetro();
    this.updateMapProperty = new SimpleBooleanProperty(this, "updateMap", false);
  }

  private ObjectProperty<Location> getLocationProperty() {
    return locationProperty;
  }

  /**
   * Setting the shared property pushes the value through every bidirectional binding and into
   * preferences via the listener added in initialize.
   */
  private void setLocation(final Location location) {
    locationProperty.setValue(location);
  }

  private Location getLocation() {
    return locationProperty.get();
  }

  private BooleanProperty getUpdateMapProperty() {
    return updateMapProperty;
  }

  /**
   * The current toggle state. Callers read it only so they can invert it.
   */
  private boolean isUpdateMap() {
    return updateMapProperty.get();
  }

  private void setUpdateMap(final boolean updateMap) {
    updateMapProperty.set(updateMap);
  }

  /**
   * Called after the FXML file has been loaded. Loads the converter panes and sets up the bindings between them.
   */
    @Override
  protected final void initialize() {
        logger.debug("Inside initialize()");
        // Must happen first: every menu handler and the theme methods reach the Scene through
        // rootPane.
        rootPane = mainVBox;
        // The saved datum is set here, before the value listener is added in bindDatumComboBox, so
        // restoring it at start does not open the datum-changed dialog.
        initDatumComboBox();
        // The panes load in order. An IOException from one stops the remaining ones from loading,
        // shows the error in a dialog, and lets initialization go on.
        try {
            initDecimalDegreesPane();
            initDegreeMinutesPane();
            initDegreeMinutesSecondsPane();
            initUtmPane();
        } catch (final IOException ioe) {
            logger.error("Error setting up Converter Panes", ioe);
            final ExceptionDialog alert = new ExceptionDialog(ioe);
            alert.initOwner(UTMCoordinateConverterApplication.getPrimaryStage());
            alert.setTitle("Error");
            alert.setHeaderText("An Error occurred while displaying Converter Panes");
            alert.setContentText(ioe.getLocalizedMessage());
            alert.showAndWait();
        }

        // Restores the panel that was open last. A value not matched by any case leaves the
        // accordion as the FXML defines it.
        final ConverterPanel lastUsedConverterPanel = AppPreferences.getInstance().getConverterPanel();
        switch (lastUsedConverterPanel) {
            case DECIMAL_DEGREES:
                conversionAccordion.setExpandedPane(decimalDegreesTitledPane);
                break;
            case DEGREE_MINUTES:
                conversionAccordion.setExpandedPane(degreeMinutesTitledPane);
                break;
            case DEGREE_MINUTES_SECONDS:
                conversionAccordion.setExpandedPane(degreeMinutesSecondsTitledPane);
                break;
            case UTM:
                conversionAccordion.setExpandedPane(utmTitledPane);
                break;
            default:
                break;
        }

        // asString uses the Datum's string form, so the status bar follows every combo box change
        // without a listener.
        statusDatumLabel.textProperty().bind(datumComboBox.valueProperty().asString());

        // These bindings dereference the sub-controllers, so they must run after the pane loading
        // above.
        bindDatumComboBox();
        bindCopyMenuItem();
        bindCutMenuItem();
        bindMapSynced();
        // Every location change is persisted, including the restore in initializeUI, which writes
        // back the value it just read.
        locationProperty.addListener((observable, oldValue, newValue) -> {
            logger.debug("Location changed: Old value: {}, New value: {}", oldValue, newValue);
            AppPreferences.getInstance().setLocation(newValue);
        });

        // A collapsed accordion reports a null pane, which falls through to the last branch, so
        // DECIMAL_DEGREES is stored whenever no pane is open.
        conversionAccordion.expandedPaneProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == decimalDegreesTitledPane) {
                AppPreferences.getInstance().setConverterPanel(ConverterPanel.DECIMAL_DEGREES);
            } else if (newValue == degreeMinutesTitledPane) {
                AppPreferences.getInstance().setConverterPanel(ConverterPanel.DEGREE_MINUTES);
            } else if (newValue == degreeMinutesSecondsTitledPane) {
                AppPreferences.getInstance().setConverterPanel(ConverterPanel.DEGREE_MINUTES_SECONDS);
            } else if (newValue == utmTitledPane) {
                AppPreferences.getInstance().setConverterPanel(ConverterPanel.UTM);
            } else {
                AppPreferences.getInstance().setConverterPanel(ConverterPanel.DECIMAL_DEGREES);
            }
        });
        // Called last because restoring the location fires the listener above, and loadMapPane
        // binds to sub-controllers that must already exist.
        initializeUI();
    }

    /**
     * Loads the decimal-degrees input view and a results view from their FXML with their resource
     * bundles, binds both controllers to the shared location, and stacks input, separator and
     * results in the pane's VBox.
     */
    private void initDecimalDegreesPane() throws IOException {
        final FXMLLoader decimalDegreesViewLoader = new FXMLLoader(FxmlView.DECIMAL_DEGREES_VIEW_FXML.getUrl(),
                MessageBundle.DECIMAL_DEGREES_VIEW.getBundle());
        final MigPane decimalDegreesViewGridPane = decimalDegreesViewLoader.load();
        decimalDegreesController = decimalDegreesViewLoader.getController();
        // With bindBidirectional, the controller's property first takes the shared value (still
        // unset at this point), and from then on the two stay equal.
        decimalDegreesController.locationProperty().bindBidirectional(locationProperty);

        final FXMLLoader decimalDegreesResultsViewLoader = new FXMLLoader(FxmlView.RESULTS_VIEW_FXML.getUrl(),
                MessageBundle.RESULTS_VIEW.getBundle());
        // The results FXML is loaded separately for each panel, so every panel gets its own
        // ResultsController instance rather than a shared one.
        final MigPane resultsViewGridPane = decimalDegreesResultsViewLoader.load();
        decimalDegreesResultsController = decimalDegreesResultsViewLoader.getController();
        decimalDegreesResultsController.locationProperty().bindBidirectional(locationProperty);

        decimalDegreesVBox.getChildren().add(decimalDegreesViewGridPane);
        decimalDegreesVBox.getChildren().add(new Separator(Orientation.HORIZONTAL));
        decimalDegreesVBox.getChildren().add(resultsViewGridPane);
    }

    /**
     * Same steps as initDecimalDegreesPane, for the degree-minutes panel.
     */
    private void initDegreeMinutesPane() throws IOException {
        final FXMLLoader degreeMinutesViewLoader = new FXMLLoader(FxmlView.DEGREE_MINUTES_VIEW_FXML.getUrl(),
                MessageBundle.DEGREE_MINUTES_VIEW.getBundle());
        final MigPane degreeMinutesViewGridPane = degreeMinutesViewLoader.load();
        degreeMinutesController = degreeMinutesViewLoader.getController();
        degreeMinutesController.locationProperty().bindBidirectional(locationProperty);

        final FXMLLoader degreeMinutesResultsViewLoader = new FXMLLoader(FxmlView.RESULTS_VIEW_FXML.getUrl(),
                MessageBundle.RESULTS_VIEW.getBundle());
        final MigPane resultsViewGridPane = degreeMinutesResultsViewLoader.load();
        degreeMinutesResultsController = degreeMinutesResultsViewLoader.getController();
        degreeMinutesResultsController.locationProperty().bindBidirectional(locationProperty);

        degreeMinutesVBox.getChildren().add(degreeMinutesViewGridPane);
        degreeMinutesVBox.getChildren().add(new Separator(Orientation.HORIZONTAL));
        degreeMinutesVBox.getChildren().add(resultsViewGridPane);
    }

    /**
     * Same steps as initDecimalDegreesPane, for the degree-minutes-seconds panel.
     */
    private void initDegreeMinutesSecondsPane() throws IOException {
        final FXMLLoader degreeMinutesSecondsViewLoader = new FXMLLoader(
                FxmlView.DEGREE_MINUTES_SECONDS_VIEW_FXML.getUrl(),
                MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getBundle());
        final MigPane degreeMinutesSecondsGridPane = degreeMinutesSecondsViewLoader.load();
        degreeMinutesSecondsController = degreeMinutesSecondsViewLoader.getController();
        degreeMinutesSecondsController.locationProperty().bindBidirectional(locationProperty);

        final FXMLLoader degreeMinutesSecondsResultsViewLoader = new FXMLLoader(FxmlView.RESULTS_VIEW_FXML.getUrl(),
                MessageBundle.RESULTS_VIEW.getBundle());
        final MigPane resultsViewGridPane = degreeMinutesSecondsResultsViewLoader.load();
        degreeMinutesSecondsResultsController = degreeMinutesSecondsResultsViewLoader.getController();
        degreeMinutesSecondsResultsController.locationProperty().bindBidirectional(locationProperty);

        degreeMinutesSecondsVBox.getChildren().add(degreeMinutesSecondsGridPane);
        degreeMinutesSecondsVBox.getChildren().add(new Separator(Orientation.HORIZONTAL));
        degreeMinutesSecondsVBox.getChildren().add(resultsViewGridPane);
    }

    /**
     * Same steps as initDecimalDegreesPane, for the UTM panel.
     */
    private void initUtmPane() throws IOException {
        final FXMLLoader utmViewLoader = new FXMLLoader(FxmlView.UTM_VIEW_FXML.getUrl(),
                MessageBundle.UTM_VIEW.getBundle());
        final MigPane utmGridPane = utmViewLoader.load();
        utmController = utmViewLoader.getController();
        utmController.locationProperty().bindBidirectional(locationProperty);

        final FXMLLoader utmResultsViewLoader = new FXMLLoader(FxmlView.RESULTS_VIEW_FXML.getUrl(),
                MessageBundle.RESULTS_VIEW.getBundle());
        final MigPane resultsViewGridPane = utmResultsViewLoader.load();
        utmResultsController = utmResultsViewLoader.getController();
        utmResultsController.locationProperty().bindBidirectional(locationProperty);

        utmVBox.getChildren().add(utmGridPane);
        utmVBox.getChildren().add(new Separator(Orientation.HORIZONTAL));
        utmVBox.getChildren().add(resultsViewGridPane);
    }

    @Override
    protected final void initializeUI() {
        logger.debug("Inside initializeUI()");

        // The screen menu bar rearrangement applies only on macOS. Other systems keep the FXML
        // menus unchanged.
        if (SystemUtils.IS_OS_MAC_OSX) {
            initMacMenu();
        }

        // Restoring the saved location propagates it through every binding made in initialize,
        // filling all panels at once.
        locationProperty.setValue(AppPreferences.getInstance().getLocation());
        // Only OPEN_MAPS loads a map pane. The other providers just log a warning, which leaves
        // mapController unset and the split pane without a map.
        switch (AppPreferences.getInstance().getMapProvider()) {
            case OPEN_MAPS:
                // Load OSM map pane
                loadMapPane();
                break;
            case GOOGLE_MAPS:
                logger.warn("No longer supported");
                break;
            case BING_MAPS:
                logger.warn("Set up Bing Maps");
                break;
            default:
                logger.warn("Could not match Map Provider: {}", AppPreferences.getInstance().getMapProvider());
                break;
        }
    }

    /**
     * Loads the map view and ties it into the shared state. It needs all eight sub-controllers to
     * exist because it binds their update-map flags.
     */
    private void loadMapPane() {
        final FXMLLoader mappingPaneLoader = new FXMLLoader();
        mappingPaneLoader.setLocation(FxmlView.MAPJFX_VIEW_FXML.getUrl());
        mappingPaneLoader.setResources(MessageBundle.MAPJFX_VIEW.getBundle());
        try {
            final VBox mapjfxVBox = mappingPaneLoader.load();
            mapController = mappingPaneLoader.getController();
            mapController.locationProperty().bindBidirectional(locationProperty);
            // The datum binding is one-way: the map follows the combo box but cannot change it.
            mapController.datumProperty().bind(datumComboBox.valueProperty());
            // All nine update-map properties are chained through the map controller's property, so
            // one flip of updateMapProperty in this class reaches every panel and the map.
            mapController.updateMapProperty().bindBidirectional(updateMapProperty);
            mapController.updateMapProperty().bindBidirectional(decimalDegreesController.updateMapProperty());
            mapController.updateMapProperty().bindBidirectional(degreeMinutesController.updateMapProperty());
            mapController.updateMapProperty().bindBidirectional(degreeMinutesSecondsController.updateMapProperty());
            mapController.updateMapProperty().bindBidirectional(utmController.updateMapProperty());
            mapController.updateMapProperty().bindBidirectional(decimalDegreesResultsController.updateMapProperty());
            mapController.updateMapProperty().bindBidirectional(degreeMinutesResultsController.updateMapProperty());
            mapController.updateMapProperty().bindBidirectional(degreeMinutesSecondsResultsController.updateMapProperty());
            mapController.updateMapProperty().bindBidirectional(utmResultsController.updateMapProperty());
            mapController.mapSyncedProperty().bindBidirectional(mapSyncedProperty);
            // Becomes the next item of the split pane, beside the converter area.
            mainSplitPane.getItems().add(mapjfxVBox);
        } catch (final IOException ioe) {
            // A failed load leaves mapController unset and shows the error in a dialog owned by
            // the primary stage.
            logger.error(ioe.getLocalizedMessage(), ioe);
            final ExceptionDialog alert = new ExceptionDialog(ioe);
            alert.initOwner(UTMCoordinateConverterApplication.getPrimaryStage());
            alert.setTitle("Error");
            alert.setHeaderText("An Error occurred while loading OSM Map Viewer");
            alert.setContentText(ioe.getLocalizedMessage());
            alert.showAndWait();

        }
    }

    /**
     * Moves the menus into the macOS screen menu bar. The app menu is built before it is
     * installed, and the Window menu is built before it is inserted.
     */
    private void initMacMenu() {
        // Initialize screen menu bar
        final MenuToolkit menuToolkit = MenuToolkit.toolkit(Locale.getDefault());
        createMacAppMenu();
        menuToolkit.setApplicationMenu(appMenu);
        createMacWindowMenu();
        // Tools is dropped because the app menu carries Preferences, and About is dropped from
        // Help because the app menu carries it too.
        mainMenuBar.getMenus().remove(toolsMenu);
        helpMenu.getItems().remove(aboutMenuItem);
        // The index is read after Tools is removed, so inserting at it places Window immediately
        // before Help.
        final int helpMenuItemIndex = mainMenuBar.getMenus().indexOf(helpMenu);
        mainMenuBar.getMenus().add(helpMenuItemIndex, windowMenu);
        menuToolkit.setGlobalMenuBar(mainMenuBar);
    }

    /**
     * Builds the standard macOS application menu: About, Preferences, Services, Hide, Hide Others,
     * Show All and Quit, grouped by separators.
     */
    private void createMacAppMenu() {
        final MenuToolkit menuToolkit = MenuToolkit.toolkit(Locale.getDefault());
        appMenu = new Menu(AppInfo.getInstance().getAppName());
        appMenu.setId("macAppMenu");
        final MenuItem macAboutMenuItem = menuToolkit.createAboutMenuItem(AppInfo.getInstance().getAppName());
        macAboutMenuItem.setOnAction(this::handleAboutMenuItemAction);
        macAboutMenuItem.setId("macAboutMenuItem");
        final MenuItem preferencesMenuItem = new MenuItem("Preferences...");
        // Command+Comma, the usual macOS shortcut for preferences.
        preferencesMenuItem.setAccelerator(new KeyCodeCombination(KeyCode.COMMA, KeyCodeCombination.META_DOWN));
        // Reuses the Options handler, so Preferences on macOS opens the same dialog as the Options
        // item elsewhere.
        preferencesMenuItem.setOnAction(this::handleOptionsMenuItemAction);
        preferencesMenuItem.setId("preferencesMenuItem");
        final MenuItem hideMenuItem = menuToolkit.createHideMenuItem(AppInfo.getInstance().getAppName());
        hideMenuItem.setId("hideMenuItem");
        final MenuItem hideOthersMenuItem = menuToolkit.createHideOthersMenuItem();
        hideOthersMenuItem.setId("hideOthersMenuItem");
        final MenuItem quitMenuItem = menuToolkit.createQuitMenuItem(AppInfo.getInstance().getAppName());
        quitMenuItem.setId("quitMenuItem");

        appMenu.getItems().addAll(macAboutMenuItem, new SeparatorMenuItem(), preferencesMenuItem,
                new SeparatorMenuItem(), createServicesMenu(),
                new SeparatorMenuItem(), hideMenuItem,
                hideOthersMenuItem, menuToolkit.createUnhideAllMenuItem(),
                new SeparatorMenuItem(), quitMenuItem);
    }

    /**
     * The Services submenu holds one disabled entry and offers no actions.
     */
    private static Menu createServicesMenu() {
        final Menu servicesMenu = new Menu("Services");
        final MenuItem noServicesMenuItem = new MenuItem("No Services Apply");
        noServicesMenuItem.setDisable(true);
        servicesMenu.getItems().add(noServicesMenuItem);
        return servicesMenu;
    }

    /**
     * Builds the macOS Window menu from toolkit items: Minimize, Zoom, Cycle Windows, a separator,
     * then Bring All to Front.
     */
    private void createMacWindowMenu() {
        final MenuToolkit menuToolkit = MenuToolkit.toolkit(Locale.getDefault());
        windowMenu = new Menu("Window");
        windowMenu.setId("macWindowMenu");
        final MenuItem minimizeMenuItem = menuToolkit.createMinimizeMenuItem();
        minimizeMenuItem.setId("minimizeMenuItem");
        final MenuItem zoomMenuItem = menuToolkit.createZoomMenuItem();
        zoomMenuItem.setId("zoomMenuItem");
        final MenuItem cycleWindowsItem = menuToolkit.createCycleWindowsItem();
        cycleWindowsItem.setId("cycleWindowsItem");
        final MenuItem bringAllToFrontItem = menuToolkit.createBringAllToFrontItem();
        bringAllToFrontItem.setId("bringAllToFrontItem");

        windowMenu.getItems().addAll(minimizeMenuItem, zoomMenuItem, cycleWindowsItem, new SeparatorMenuItem(),
                bringAllToFrontItem);
    }

    private void initDatumComboBox() {
        // Fills the combo box with every datum and selects the saved one.
        datumComboBox.getItems().addAll(Datum.getAll());
        datumComboBox.setValue(AppPreferences.getInstance().getDatum());
        // With backspace allowed and a 750 ms typing delay, keystrokes typed within that window
        // combine into one prefix for selecting a datum.
        datumComboBox.setBackSpaceAllowed(true);
        // set a particularly long time out.
        datumComboBox.setTypingDelay(750);
        // List cells show each datum's name with its description as a tooltip.
        datumComboBox.setCellFactory(param -> createDatumCell(param));
    }

    private ListCell<Datum> createDatumCell(final ListView<Datum> param) {
        return new ComboBoxListCell<Datum>() {

            // Empty or null items clear the text and graphic so reused cells don't keep stale
            // content.
            private void setItemText(final Datum item, final boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setGraphic(null);
                } else {
                    // A new Tooltip is made each time the cell is updated with a datum.
                    final Tooltip toolTip = new Tooltip(item.getDescription());
                    setText(item.getName());
                    setTooltip(toolTip);
                }
            }

            @Override
            public final void updateItem(final Datum item, final boolean empty) {
                setItemText(item, empty);
            }
        };
    }

    /**
     * One-way bindings, so sub-controllers read the datum but can't set it. The listener is added
     * after the initial value is set, so only later user changes open the dialog.
     */
    private void bindDatumComboBox() {
        decimalDegreesController.datumProperty().bind(datumComboBox.valueProperty());
        decimalDegreesResultsController.datumProperty().bind(datumComboBox.valueProperty());
        degreeMinutesController.datumProperty().bind(datumComboBox.valueProperty());
        degreeMinutesResultsController.datumProperty().bind(datumComboBox.valueProperty());
        degreeMinutesSecondsController.datumProperty().bind(datumComboBox.valueProperty());
        degreeMinutesSecondsResultsController.datumProperty().bind(datumComboBox.valueProperty());
        utmController.datumProperty().bind(datumComboBox.valueProperty());
        utmResultsController.datumProperty().bind(datumComboBox.valueProperty());

        datumComboBox.valueProperty().addListener((observable, oldValue, newValue) -> onDatumChanged(observable,
                oldValue, newValue));
    }

    /**
     * Copy is enabled when any input or results view reports copyable text. For example, if only
     * the UTM results have text, the combined OR is true, not() gives false, and the item is
     * enabled.
     */
    private void bindCopyMenuItem() {
        final BooleanBinding decimalDegreesHasCopyableText = decimalDegreesController.hasCopyableText()
                .or(decimalDegreesResultsController.hasCopyableText());
        final BooleanBinding degreeMinutesHasCopyableText = degreeMinutesController.hasCopyableText()
                .or(degreeMinutesResultsController.hasCopyableText());
        final BooleanBinding degreeMinutesSecondsHasCopyableText = degreeMinutesSecondsController.hasCopyableText()
                .or(degreeMinutesSecondsResultsController.hasCopyableText());
        final BooleanBinding utmHasCopyableText = utmController.hasCopyableText()
                .or(utmResultsController.hasCopyableText());
        copyMenuItem.disableProperty().bind(
                decimalDegreesHasCopyableText.or(degreeMinutesHasCopyableText)
                        .or(degreeMinutesSecondsHasCopyableText)
                        .or(utmHasCopyableText)
                        .not());
    }

    /**
     * Only the four input controllers count for Cut; results views are not part of this binding.
     */
    private void bindCutMenuItem() {
        cutMenuItem.disableProperty().bind(decimalDegreesController.hasSelectedText()
                .or(degreeMinutesController.hasSelectedText())
                .or(degreeMinutesSecondsController.hasSelectedText())
                .or(utmController.hasSelectedText())
                .not());
    }

    /**
     * Every sub-controller shares the one mapSynced flag through bidirectional bindings, so a
     * change in any of them is seen by all.
     */
    private void bindMapSynced() {
        decimalDegreesController.mapSyncedProperty().bindBidirectional(mapSyncedProperty);
        decimalDegreesResultsController.mapSyncedProperty().bindBidirectional(mapSyncedProperty);
        degreeMinutesController.mapSyncedProperty().bindBidirectional(mapSyncedProperty);
        degreeMinutesResultsController.mapSyncedProperty().bindBidirectional(mapSyncedProperty);
        degreeMinutesSecondsController.mapSyncedProperty().bindBidirectional(mapSyncedProperty);
        degreeMinutesSecondsResultsController.mapSyncedProperty().bindBidirectional(mapSyncedProperty);
        utmController.mapSyncedProperty().bindBidirectional(mapSyncedProperty);
        utmResultsController.mapSyncedProperty().bindBidirectional(mapSyncedProperty);
    }

    /**
     * Places the first divider at 0.25 of the split pane's width.
     */
    public final void setSplitPaneDivider(final double value) {
        mainSplitPane.setDividerPosition(0, 0.25D);
    }

    /**
     * Handle ActionEvent from Copy MenuItem. Copies the selected text of the focused TextField.
     *
     * @param actionEvent The ActionEvent generated by JavaFX from copy menu item action.
     */
    @FXML
    private void handleCopyMenuItemAction(final ActionEvent actionEvent) {
        logger.debug("Inside handleCopyMenuItemAction: {}", actionEvent);
        // Acts only on the focused node. If focus is not on a TextField, nothing is copied.
        final Scene scene = rootPane.getScene();
        final Node focusOwnerNode = scene.getFocusOwner();
        if (focusOwnerNode instanceof TextField) {
            final TextField textField = (TextField) focusOwnerNode;
            textField.copy();
        }
    }

    @FXML
    private void handleCutMenuItemAction(final ActionEvent actionEvent) {
        logger.debug("Inside handleCutMenuItemAction: {}", actionEvent);
        final Scene scene = rootPane.getScene();
        final Node focusOwnerNode = scene.getFocusOwner();
        if (focusOwnerNode instanceof TextField) {
            final TextField textField = (TextField) focusOwnerNode;
            textField.cut();
        }
    }

    @FXML
    private void handleEditMenuShowingEvent(final Event event) {
        logger.debug("Inside handleEditMenuShowingEvent: {}", event);
        final Scene scene = rootPane.getScene();
        final Node focusOwnerNode = scene.getFocusOwner();
        if (focusOwnerNode instanceof TextField) {
            final TextField textField = (TextField) focusOwnerNode;
            if (!textField.isEditable()) {
                pasteMenuItem.setDisable(true);
            } else {
                pasteMenuItem.setDisable(false);
            }
        } else {
            pasteMenuItem.setDisable(true);
        }
    }

    /**
     * Handle ActionEvent from Paste MenuItem. Pastes into the focused TextField.
     *
     * @param actionEvent The ActionEvent generated by JavaFX from paste menu item action.
     */
    @FXML
    private void handlePasteMenuItemAction(final ActionEvent actionEvent) {
        logger.debug("Inside handlePasteMenuItemAction: {}", actionEvent);
        // Pastes only into a focused TextField and does nothing when another node has focus.
        final Scene scene = rootPane.getScene();
        final Node focusOwnerNode = scene.getFocusOwner();
        if (focusOwnerNode instanceof TextField) {
            final TextField textField = (TextField) focusOwnerNode;
            textField.paste();
        }
    }

    @FXML
    private void handleResetMenuItemAction(final ActionEvent actionEvent) {
        logger.debug("Clicked: {}", ((MenuItem) actionEvent.getSource()).getId());
        resetAllViews();
    }

    /**
     * Resets only the four input controllers. The results controllers are not called here.
     */
    private void resetAllViews() {
        logger.debug("Inside resetUI");
        decimalDegreesController.resetUI();
        degreeMinutesController.resetUI();
        degreeMinutesSecondsController.resetUI();
        utmController.resetUI();
    }

    @FXML
    private void handleOptionsMenuItemAction(final ActionEvent actionEvent) {
        logger.debug("Clicked: {}", ((MenuItem) actionEvent.getSource()).getId());
        try {
            final FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(FxmlView.OPTIONS_VIEW_FXML.getUrl());
            fxmlLoader.setResources(MessageBundle.OPTIONS_VIEW.getBundle());
            final DialogPane optionsDialogPane = fxmlLoader.<DialogPane>load();
            final OptionsController optionViewController = fxmlLoader.getController();
            final Dialog<ButtonType> optionsDialog = new Dialog<>();
            optionsDialog.setDialogPane(optionsDialogPane);
            optionViewController.setDialog(optionsDialog);

            // Only OK saves the preferences and applies them. Cancel, closing the window, or any
            // other button leaves the stored settings untouched.
            final Optional<ButtonType> clickedButton = optionsDialog.showAndWait();
            clickedButton.filter(buttonType -> {
                if (buttonType == ButtonType.OK) {
                    return true;
                }
                return false;
            }).ifPresent(buttonType -> {
                optionViewController.savePreferences();
                handleSettingsUpdated();
            });
        } catch (final IOException ioe) {
            logger.error("Error loading Options Dialog", ioe);
            final ExceptionDialog alert = new ExceptionDialog(ioe);
            alert.initOwner(UTMCoordinateConverterApplication.getPrimaryStage());
            alert.setTitle("Error");
            alert.setHeaderText("An Error occurred while loading Options");
            alert.setContentText(ioe.getLocalizedMessage());
            alert.showAndWait();
        }
    }

    @FXML
    private void handleViewLogMenuItemAction(final ActionEvent actionEvent) {
        logger.debug("Clicked: {}", actionEvent);

        try {
            final FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(FxmlView.LOGVIEWER_VIEW_FXML.getUrl());
            fxmlLoader.setResources(MessageBundle.LOGVIEWER_VIEW.getBundle());
            final DialogPane logViewerDialogPane = fxmlLoader.<DialogPane>load();
            final LogViewerController logViewerViewController = fxmlLoader.getController();
            final Dialog<ButtonType> logViewerDialog = new Dialog<>();
            logViewerDialog.setDialogPane(logViewerDialogPane);
            logViewerViewController.setDialog(logViewerDialog);
            logViewerDialog.showAndWait();

        } catch (final IOException ioe) {
            logger.error("Error loading Log Viewer Dialog", ioe);
            final ExceptionDialog alert = new ExceptionDialog(ioe);
            alert.initOwner(UTMCoordinateConverterApplication.getPrimaryStage());
            alert.setTitle("Error");
            alert.setHeaderText("An Error occurred while loading Log Viewer");
            alert.setContentText(ioe.getLocalizedMessage());
            alert.showAndWait();
        }
    }

    @FXML
    private void handleAboutMenuItemAction(final ActionEvent actionEvent) {
        logger.debug("Clicked: {}", actionEvent);
        try {
            final FXMLLoader fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(FxmlView.ABOUT_VIEW_FXML.getUrl());
            fxmlLoader.setResources(MessageBundle.ABOUT_VIEW.getBundle());
            final DialogPane aboutDialogPane = fxmlLoader.<DialogPane>load();
            final AboutController aboutViewController = fxmlLoader.getController();
            final Dialog<ButtonType> aboutDialog = new Dialog<>();
            aboutDialog.setDialogPane(aboutDialogPane);
            aboutViewController.setDialog(aboutDialog);
            aboutDialog.showAndWait();
        } catch (final IOException ioe) {
            logger.error("Error loading About stage", ioe);
            final ExceptionDialog alert = new ExceptionDialog(ioe);
            alert.initOwner(UTMCoordinateConverterApplication.getPrimaryStage());
            alert.setTitle("Error");
            alert.setHeaderText("An Error occurred while loading About information");
            alert.setContentText(ioe.getLocalizedMessage());
            alert.showAndWait();
        }
    }

    @FXML
    private void handleExitMenuItemAction(final Event event) {
        logger.debug(event.toString());
        exitApplication();
    }

    /**
     * Platform.exit ends the JavaFX application thread.
     */
    private static void exitApplication() {
        Platform.exit();
    }

    /**
     * Stores the new datum and asks the user which coordinates should be recalculated for it.
     */
    private void showDatumChangedDialog(final Datum oldDatum, final Datum newDatum) {
        // The new datum is saved before the user chooses, so even Do Nothing keeps it as the
        // stored preference.
        AppPreferences.getInstance().setDatum(newDatum);
        // The true flag makes Recalculate UTM the default button, and the other two are created as
        // non-default.
        final CommandLinksDialog.CommandLinksButtonType recalculateUtmButtonType =
                new CommandLinksDialog.CommandLinksButtonType(
                        MessageBundle.MAIN_APPLICATION_VIEW.getString("recalculateUTM.txt"),
                        MessageBundle.MAIN_APPLICATION_VIEW.getString("recalculateUTM.long.txt"), true);
        final CommandLinksDialog.CommandLinksButtonType recalculateLatLongButtonType =
                new CommandLinksDialog.CommandLinksButtonType(
                        MessageBundle.MAIN_APPLICATION_VIEW.getString("recalculateLatLong.txt"),
                        MessageBundle.MAIN_APPLICATION_VIEW.getString("recalculateLatLong.long.txt"), false);
        final CommandLinksDialog.CommandLinksButtonType doNothingButtonType =
                new CommandLinksDialog.CommandLinksButtonType(
                        MessageBundle.MAIN_APPLICATION_VIEW.getString("doNothing.txt"),
                        MessageBundle.MAIN_APPLICATION_VIEW.getString("doNothing.long.txt"), false);
        // Buttons appear in this order: recalculate UTM, recalculate latitude/longitude, do
        // nothing.
        final CommandLinksDialog recalculationDialog = new CommandLinksDialog(recalculateUtmButtonType,
                recalculateLatLongButtonType, doNothingButtonType);

        recalculationDialog.initModality(Modality.APPLICATION_MODAL);
        recalculationDialog.initOwner(UTMCoordinateConverterApplication.getPrimaryStage());
        recalculationDialog.setTitle(resources.getString("datumChangedDialogTitle.txt"));
        // The header text is a format string filled with the old and new datum names in that
        // order.
        recalculationDialog.setHeaderText(String.format(resources.getString("datumChangedDialogHeader.txt"),
                oldDatum.getName(), newDatum.getName()));
        recalculationDialog.setContentText(resources.getString("datumChangedDialogContentText.txt"));
        recalculationDialog.getDialogPane().setPrefWidth(600.0);
        // If the dialog closes without a selection, the Optional is empty and no recalculation
        // happens.
        recalculationDialog.showAndWait().ifPresent(selectedButtonType -> handleDatumChangedSelection(
                recalculateUtmButtonType, newDatum, recalculateLatLongButtonType, selectedButtonType));
    }

    /**
     * Applies changed theme and font size settings, then refreshes the map settings and the log level.
     */
    private void handleSettingsUpdated() {
        // Runs after OK in the options dialog and applies only what differs from the current
        // state.
        final Theme userSettingsTheme = AppPreferences.getInstance().getTheme();
        logger.debug("Updated Settings theme: {}, current theme: {}", userSettingsTheme, theme);
        if (userSettingsTheme != theme) {
            // The plain light and dark themes are applied at once. A JMetro theme needs a restart,
            // so confirming the alert with OK exits the application, while other answers keep the
            // old theme on screen.
            if (userSettingsTheme != Theme.JMETRO_LIGHT && userSettingsTheme != Theme.JMETRO_DARK) {
                applyTheme();
            } else {
                // Switching to a JMetro theme needs a restart of the application
                logger.debug("Switch to a JMetro theme.");
                final Alert alert = UtmPosition.createConfirmationAlert(UTMCoordinateConverterApplication.getPrimaryStage(),
                MessageBundle.MAIN_APPLICATION_VIEW.getString("jmetroAlert.title"),
                MessageBundle.MAIN_APPLICATION_VIEW.getString("jmetroAlert.head"),
                MessageBundle.MAIN_APPLICATION_VIEW.getString("jmetroAlert.msg"));
                alert.showAndWait()
                        .filter(clickedButton -> {
                            if (clickedButton == ButtonType.OK) {
                                return true;
                            } else {
                                return false;
                            }
                        })
                        .ifPresent(this::exitOnOk);
            }
        }
        // The font stylesheet is swapped only when the saved size differs from the one applied.
        final FontSize userSettingsFontSize = AppPreferences.getInstance().getFontSize();
        logger.debug("Updated Font Size: {}, current Font Size: {}", userSettingsFontSize, fontSize);
        if (userSettingsFontSize != fontSize) {
            applyFontSize();
        }
        // Map caching and the log level are reapplied on every save, whether or not they changed.
        MapController.initMapCaching();
        LoggingUtils.applyLogLevel(AppPreferences.getInstance().getLogLevel());
    }

    /**
     * Applies the stylesheets of the {@link Theme} chosen in the preferences to the main scene.
     */
    public final void applyTheme() {
        // Swaps the menu icons first, then the stylesheets, then refreshes the map and results
        // views, and finally records the applied theme.
        updateMenuIcons();
        final Theme userSettingsTheme = AppPreferences.getInstance().getTheme();
        final Scene mainApplicationScene = rootPane.getScene();
        logger.debug("Current Stylesheets: {}", mainApplicationScene.getStylesheets());
        // LIGHT and DARK drop the JMetro instance and clear all scene stylesheets before adding
        // the base sheet and the theme sheet. The JMetro cases attach a new JMetro to the scene
        // and append to the existing list.
        switch (userSettingsTheme) {
            case LIGHT:
                logger.debug("Switching to light theme");
                jMetro = null;
                mainApplicationScene.getStylesheets().clear();
                mainApplicationScene.getStylesheets()
                        .add(getClass().getResource("/css/application.css").toExternalForm());
                mainApplicationScene.getStylesheets()
                        .add(getClass().getResource(Theme.LIGHT.getStylesheetPath()).toExternalForm());
                break;
            case DARK:
                logger.debug("Switching to dark theme");
                jMetro = null;
                mainApplicationScene.getStylesheets().clear();
                mainApplicationScene.getStylesheets()
                        .add(getClass().getResource("/css/application.css").toExternalForm());
                mainApplicationScene.getStylesheets()
                        .add(getClass().getResource(Theme.DARK.getStylesheetPath()).toExternalForm());
                break;
            case JMETRO_LIGHT:
                logger.debug("Switching to JMetro light theme");
                jMetro = new JMetro(Style.LIGHT);
                jMetro.setScene(mainApplicationScene);
                mainApplicationScene.getStylesheets()
                        .add(getClass().getResource("/css/application.css").toExternalForm());
                mainApplicationScene.getStylesheets()
                        .add(getClass().getResource(Theme.JMETRO_LIGHT.getStylesheetPath()).toExternalForm());
                break;
            case JMETRO_DARK:
                logger.debug("Switching to JMetro dark theme");
                jMetro = new JMetro(Style.DARK);
                jMetro.setScene(mainApplicationScene);
                mainApplicationScene.getStylesheets()
                        .add(getClass().getResource(Theme.JMETRO_DARK.getStylesheetPath()).toExternalForm());
                break;
            default:
                break;
        }
        logger.debug("Stylesheets after: {}", mainApplicationScene.getStylesheets());
        // The map and the results views are refreshed after the stylesheet change so they pick up
        // the new styling.
        mapController.updateTheme();
        decimalDegreesResultsController.onRefresh();
        degreeMinutesResultsController.onRefresh();
        degreeMinutesSecondsResultsController.onRefresh();
        utmResultsController.onRefresh();
        theme = userSettingsTheme;
    }

    /**
     * Only Windows changes icons here, choosing a set per theme: JMetro dark, JMetro light, dark,
     * and a default set for everything else. Other systems keep the FXML icons.
     */
    private void updateMenuIcons() {
        if (SystemUtils.IS_OS_WINDOWS) {
            if (AppPreferences.getInstance().getTheme() == Theme.JMETRO_DARK) {
                exitMenuItemImageView.setImage(IconResource.EXIT_JMETRO_DARK_16.loadImage());
                cutMenuItemImageView.setImage(IconResource.CUT_JMETRO_DARK_16.loadImage());
                copyMenuItemImageView.setImage(IconResource.COPY_JMETRO_DARK_16.loadImage());
                pasteMenuItemImageView.setImage(IconResource.PASTE_JMETRO_DARK_16.loadImage());
                resetMenuItemImageView.setImage(IconResource.RESET_JMETRO_DARK_16.loadImage());
                optionsMenuItemImageView.setImage(IconResource.SETTINGS_JMETRO_DARK_16.loadImage());
                viewLogMenuItemImageView.setImage(IconResource.EVENT_LOG_JMETRO_DARK_16.loadImage());
                aboutMenuItemImageView.setImage(IconResource.ABOUT_JMETRO_DARK_16.loadImage());
            } else if (AppPreferences.getInstance().getTheme() == Theme.JMETRO_LIGHT) {
                exitMenuItemImageView.setImage(IconResource.EXIT_JMETRO_LIGHT_16.loadImage());
                resetMenuItemImageView.setImage(IconResource.RESET_JMETRO_LIGHT_16.loadImage());
                cutMenuItemImageView.setImage(IconResource.CUT_JMETRO_LIGHT_16.loadImage());
                copyMenuItemImageView.setImage(IconResource.COPY_JMETRO_LIGHT_16.loadImage());
                pasteMenuItemImageView.setImage(IconResource.PASTE_JMETRO_LIGHT_16.loadImage());
                optionsMenuItemImageView.setImage(IconResource.SETTINGS_JMETRO_LIGHT_16.loadImage());
                viewLogMenuItemImageView.setImage(IconResource.EVENT_LOG_JMETRO_LIGHT_16.loadImage());
                aboutMenuItemImageView.setImage(IconResource.ABOUT_JMETRO_LIGHT_16.loadImage());
            } else if (AppPreferences.getInstance().getTheme() == Theme.DARK) {
                exitMenuItemImageView.setImage(IconResource.EXIT_COLOR_16.loadImage());
                resetMenuItemImageView.setImage(IconResource.RESET_COLOR_DARK_16.loadImage());
                cutMenuItemImageView.setImage(IconResource.CUT_COLOR_16.loadImage());
                copyMenuItemImageView.setImage(IconResource.COPY_COLOR_16.loadImage());
                pasteMenuItemImageView.setImage(IconResource.PASTE_COLOR_16.loadImage());
                optionsMenuItemImageView.setImage(IconResource.SETTINGS_COLOR_16.loadImage());
                viewLogMenuItemImageView.setImage(IconResource.EVENT_LOG_COLOR_16.loadImage());
                aboutMenuItemImageView.setImage(IconResource.ABOUT_COLOR_16.loadImage());
            } else {
                exitMenuItemImageView.setImage(IconResource.EXIT_COLOR_16.loadImage());
                resetMenuItemImageView.setImage(IconResource.RESET_COLOR_16.loadImage());
                cutMenuItemImageView.setImage(IconResource.CUT_COLOR_16.loadImage());
                copyMenuItemImageView.setImage(IconResource.COPY_COLOR_16.loadImage());
                pasteMenuItemImageView.setImage(IconResource.PASTE_COLOR_16.loadImage());
                optionsMenuItemImageView.setImage(IconResource.SETTINGS_COLOR_16.loadImage());
                viewLogMenuItemImageView.setImage(IconResource.EVENT_LOG_COLOR_16.loadImage());
                aboutMenuItemImageView.setImage(IconResource.ABOUT_COLOR_16.loadImage());
            }
        }
    }

    /**
     * Replaces the font size stylesheet of the main scene with the one of the {@link FontSize} chosen in the
     * preferences.
     */
    public final void applyFontSize() {
        // Removes every stylesheet whose URL contains "css/font-size" and adds the chosen one,
        // keeping one font-size sheet. For example, a list with the base sheet and one matching
        // font sheet drops to one entry, then gets the new font sheet back to two.
        final FontSize userSettingsFontSize = AppPreferences.getInstance().getFontSize();
        final Scene mainApplicationScene = rootPane.getScene();
        logger.debug("Current Stylesheets: {}", mainApplicationScene.getStylesheets());
        mainApplicationScene.getStylesheets()
                .removeIf(stylesheet -> stylesheet.contains("css/font-size"));
        logger.debug("Stylesheets after removal: {}", mainApplicationScene.getStylesheets());
        mainApplicationScene.getStylesheets()
                .add(getClass().getResource(userSettingsFontSize.getStylesheetPath()).toExternalForm());
        logger.debug("Stylesheets after adding: {}", mainApplicationScene.getStylesheets());
        fontSize = userSettingsFontSize;
    }

    /**
     * No cleanup happens here when the window exits.
     */
    @Override
    protected final void onExit() {
    }

    /**
     * Reached only after the JMetro alert's OK button, which the filter in handleSettingsUpdated
     * checks.
     */
    private void exitOnOk(final ButtonType okButtonType) {
        Platform.exit();
    }

    /**
     * Compares the chosen ButtonType by identity with the ones wrapped in the dialog's command
     * links.
     */
    private void handleDatumChangedSelection(final CommandLinksDialog.CommandLinksButtonType recalculateUtmButtonType,
                                             final Datum newDatum,
                                             final CommandLinksDialog.CommandLinksButtonType recalculateLatLongButtonType,
                                             final ButtonType selectedButtonType) {
        logger.debug("{}, selected.", selectedButtonType.getText());
        if (selectedButtonType == recalculateUtmButtonType.getButtonType()) {
            logger.debug("Recalculate UTM");
            // Recalculate UTM builds the new Location from the current latitude and longitude
            // together with the new datum.
            final Location updatedLocation = new Location(getLocation().getLatitude(), getLocation().getLongitude(),
                    newDatum);
            setLocation(updatedLocation);
            logger.debug("update map");
            // toggling the flag makes the map redraw
            final boolean currentValue = isUpdateMap();
            logger.debug("Current value of updateMap: {}, Updating to {}", currentValue, !currentValue);
            setUpdateMap(!currentValue);
            return;
        }
        if (selectedButtonType == recalculateLatLongButtonType.getButtonType()) {
            logger.debug("Recalculate Lat/Long");
            // Recalculate Lat/Long builds the new Location from the current northing and easting
            // together with the new datum, then flips the update-map flag as well.
            final Location updatedLocation = new Location(getLocation().getNorthing(), getLocation().getEasting(),
                    newDatum);
            setLocation(updatedLocation);
            logger.debug("update map");
            final boolean currentValue = isUpdateMap();
            logger.debug("Current value of updateMap: {}, Updating to {}", currentValue, !currentValue);
            setUpdateMap(!currentValue);
            return;
        }
        // Do Nothing, or any other button, leaves the location unchanged; the new datum stays
        // saved.
        logger.debug("Do Nothing.");
    }

    /**
     * Adapter used as the combo box value listener. Every datum change goes to the dialog with the
     * old and new values.
     */
    private void onDatumChanged(@SuppressWarnings("unused") final ObservableValue<? extends Datum> observable,
                                final Datum oldValue, final Datum newValue) {
        logger.debug("Datum changed: Old value: {}, New value: {}", oldValue, newValue);
        showDatumChangedDialog(oldValue, newValue);
    }
}

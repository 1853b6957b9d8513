/*
 * Drives the main window of a coordinate converter: it loads four converter input views, each with
 * its own results view, into accordion panels and wires them, the datum combo box and a map view
 * to shared properties. One Location property, bound both ways to every pane and the map, carries
 * the current position; the combo box feeds each pane's datum, a shared boolean keeps the panes'
 * map-sync state in step, and a toggled boolean asks the map to redraw. Location, datum and
 * expanded panel are written to AppPreferences as they change. initialize must load and bind the
 * panes before it calls initializeUI, which adds the macOS menus, restores the saved location and
 * loads the map. Menu handlers run clipboard actions on the focused text field, open the options,
 * log, about and batch dialogs, and swap scene stylesheets for theme and font size.
 */
package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.UTMCoordinateConverterApplication;

import ca.solleria.coordinateConverter.utm.Location;
import ca.solleria.coordinateConverter.utm.Datum;
import ca.solleria.coordinateConverter.model.FxmlView;
import ca.solleria.coordinateConverter.logging.LoggingUtils;
import ca.solleria.coordinateConverter.f.UtmPosition;
import ca.solleria.coordinateConverter.i18n.MessageBundle;
import ca.solleria.coordinateConverter.preferences.AppPreferences;
import ca.solleria.coordinateConverter.preferences.ConverterPanel;
import ca.solleria.coordinateConverter.preferences.FontSize;
import ca.solleria.coordinateConverter.preferences.Theme;
import ca.solleria.coordinateConverter.util.AppInfo;
import ca.solleria.coordinateConverter.util.IconResource;

import de.jangassen.MenuToolkit;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
import javafx.scene.control.Button;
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
import javafx.scene.input.KeyCombination;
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
 * Controller for the Main Application View
 */
@ParametersAreNonnullByDefault
public final class MainController extends BaseController4
{
	/**
	 * Log4j logger shared by every instance; debug messages trace handler entry, property changes
	 * and the scene's stylesheet list before and after theme and font changes.
	 */
	private static final Logger logger = LogManager.getLogger(MainController.class);
	
	/**
	 * Theme currently applied to the scene. It is read from preferences at construction and
	 * replaced at the end of applyTheme, so applyUserSettings can tell whether the saved theme
	 * differs from what is showing.
	 */
	private Theme theme;
	
	/**
	 * Font size currently applied: applyUserSettings compares the saved value against this one,
	 * and applyFontSize overwrites it after swapping the stylesheet.
	 */
	private FontSize fontSize;
	
	@FXML
	/* root component */
	private VBox mainVBox;

	/**
	 * Menu bar from the FXML. On macOS initializeUI inserts an application menu at index 0 and a
	 * Window menu ahead of Help, removes Tools and the Help about item, and hands the whole bar to
	 * MenuToolkit as the global menu bar.
	 */
	@FXML
	private MenuBar mainMenuBar;

	/* mac only application menu */
	private Menu appMenu;

	@FXML
	private Menu fileMenu;

	@FXML
	private MenuItem exitMenuItem;

	@FXML
	private ImageView exitMenuItemImageView;

	@FXML
	private Menu editMenu;
	
	/**
	 * Its disable state is bound in initialize to whether any of the four input panes has selected
	 * text, so it follows the selection and cannot be set directly afterwards.
	 */
	@FXML
	private MenuItem cutMenuItem;

	@FXML
	private ImageView cutMenuItemImageView;

	/**
	 * Its disable state is bound in initialize to whether any input or results pane reports
	 * copyable text.
	 */
	@FXML
	private MenuItem copyMenuItem;

	@FXML
	public ImageView copyMenuItemImageView;

	/**
	 * Unlike cut and copy, this item is not bound; handleEditMenuShowingEvent recomputes its
	 * disable flag from the focused control each time the Edit menu opens.
	 */
	@FXML
	private MenuItem pasteMenuItem;

	@FXML
	public ImageView pasteMenuItemImageView;
	
	/**
	 * Its handler fires the Copy All button inside the decimal degrees results pane rather than
	 * copying anything itself.
	 */
	@FXML
	private MenuItem copyAllMenuItem;
	
	@FXML
	private MenuItem resetMenuItem;

	@FXML
	private ImageView resetMenuItemImageView;
	
	/**
	 * Removed from the bar on macOS, where the Preferences item of the application menu calls the
	 * same options handler.
	 */
	@FXML
	private Menu toolsMenu;

	@FXML
	private MenuItem optionsMenuItem;

	@FXML
	private ImageView optionsMenuItemImageView;

	/* mac only menu window item */
	private Menu windowMenu;

	/**
	 * On macOS the Window menu is inserted at this menu's current index, which keeps Help last,
	 * and the about item is taken out of it.
	 */
	@FXML
	private Menu helpMenu;
	
	@FXML
	private MenuItem viewLogMenuItem;

	@FXML
	private ImageView viewLogMenuItemImageView;

	/**
	 * About item under Help. On macOS it is removed and replaced by an about item from MenuToolkit
	 * in the application menu, which calls the same handler.
	 */
	@FXML
	private MenuItem aboutMenuItem;

	@FXML
	private ImageView aboutMenuItemImageView;

	@FXML
	private AnchorPane mainAnchorPane;
	
	/**
	 * Holds the converter side first; initializeUI appends the map view as the next item, so
	 * divider 0, moved by setSplitPaneDivider, lies between the two.
	 */
	@FXML
	private SplitPane mainSplitPane;
	
	@FXML
	public VBox conversionVBox;
	
	/**
	 * Lists every Datum. Its value is the one source for the datum property of all converter,
	 * results and map panes, and each change after startup opens the datum-changed dialog.
	 */
	@FXML
	private PrefixSelectionComboBox<Datum> datumComboBox;

	/**
	 * Shows one converter panel at a time; initialize expands the panel saved in preferences and a
	 * listener saves the panel whenever the expanded one changes.
	 */
	@FXML
	private Accordion conversionAccordion;

	/**
	 * The four titled panes are compared by identity in the accordion listener to choose which
	 * ConverterPanel value to save.
	 */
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

	/* Status Bar Components */
	
	@FXML
	private StatusBar statusBar;

	/**
	 * Text is bound to the combo box value's string form in initialize, so the status bar mirrors
	 * the selected datum without further code.
	 */
	@FXML
	private Label statusDatumLabel;
	
	/* Decimal Degrees Converter Pane */
	private DecimalDegreesController decimalDegreesPane;

	/* Degree Minutes Converter Pane */
	private DegreeMinutesController degreeMinutesPane;

	/**
	 * The four results controllers come from four separate loads of the same results FXML, one per
	 * accordion panel; each has its own node tree and controller, and all are bound to the same
	 * location.
	 */
	private ResultsController decimalDegreesResultsPane;
	
	private ResultsController degreeMinutesResultsPane;

	/* Degree Minutes Seconds Converter Pane */
	private DegreeMinutesSecondsController degreeMinutesSecondsPane;

	private ResultsController degreeMinutesSecondsResultsPane;
	
	/* UTM Converter Pane */
	private UtmInputController utmPane;
	
	private ResultsController utmResultsPane;
	
	/* Map Pane */
	private MapController mapPane;
	
	/**
	 * Shared Location. Every input pane, every results pane and the map bind to it
	 * bidirectionally, so a value entered in one panel appears in all of them; a listener also
	 * saves each new value to preferences.
	 */
	private final ObjectProperty<Location> location;
	
	/* whether the map is synced with the converter panes */
	private final BooleanProperty mapSynced;
	
	/**
	 * JMetro styling object. The instance made in the constructor is not attached to a scene by
	 * this class; applyTheme replaces it with a styled instance for the JMetro themes and sets it
	 * to null for the plain themes.
	 */
	private JMetro jMetro;
	
	/**
	 * Redraw signal for the map. handleDatumChoice flips it instead of setting true, because a
	 * property only notifies listeners when its value changes, so every flip reaches the map and
	 * the panes bound to it. It starts false.
	 */
	private final BooleanProperty updateMap;
	
	/**
	 * Creates the shared properties ahead of initialize, which binds every pane to them. mapSynced
	 * starts true, so panes and map begin in step.
	 */
	public MainController()
	{
		AppPreferences.getInstance().getMapProvider();
		this.theme = AppPreferences.getInstance().getTheme();
		this.fontSize = AppPreferences.getInstance().getFontSize();
		
		// The bean and name arguments identify the property in change events; its value stays null
		// until initializeUI loads the saved location.
		this.location = new SimpleObjectProperty<>(this, "location");
		
		this.mapSynced = new SimpleBooleanProperty(this, "mapSynced", true);
		
		this.jMetro = new JMetro();
		
		updateMap = new SimpleBooleanProperty(this, "updateMap", false);
	}
	
	private ObjectProperty<Location> getLocationProperty()
	{
		return this.location;
	}
	
	private void setLocation(Location newLocation)
	{
		location.setValue(newLocation);
	}
	
	private Location getLocation()
	{
		return location.get();
	}
	
	private BooleanProperty getUpdateMapProperty()
	{
		return this.updateMap;
	}
	
	private boolean isUpdateMap()
	{
		return updateMap.get();
	}
	
	/**
	 * Used by handleDatumChoice to write the negated current value, which is what turns this flag
	 * into a change signal.
	 */
	private void setUpdateMap(boolean updateMap)
	{
		this.updateMap.set(updateMap);
	}

	/**
	 * Performs initial setup of the Main view components
	 */
	@Override
	protected final void initialize()
	{
		logger.debug("Inside initialize()");
		// rootPane belongs to the base controller; the edit handlers, applyTheme and applyFontSize
		// reach the scene through it, so it must point at the root view before any of them runs.
		rootPane = this.mainVBox;
		
		// Initialize the datum comboBox
		datumComboBox.getItems().addAll(Datum.getAll());
		// The saved datum is set before the value listener is added further down, so restoring it
		// at startup does not open the datum-changed dialog.
		datumComboBox.setValue(AppPreferences.getInstance().getDatum());
		datumComboBox.setBackSpaceAllowed(true);
		// Characters typed within 750 ms of each other are joined into one prefix search, and
		// backspace is accepted as part of that typed prefix.
		datumComboBox.setTypingDelay(750);
		// The factory shapes the drop-down rows only: each shows the datum name with its
		// description as a tooltip.
		datumComboBox.setCellFactory(view -> createDatumCell(view));

		// Each of the four panels takes the same steps: load the input view and take its
		// controller, bind its location to the shared property, load a separate results view, bind
		// it too, then stack input, separator and results in the panel's VBox. A failing load
		// jumps to the catch, and the panels after it are not loaded.
		try
		{
			/* Decimal Degrees */
			FXMLLoader decimalDegreesViewLoader = new FXMLLoader(
				FxmlView.DECIMAL_DEGREES_VIEW_FXML.getUrl(),
				MessageBundle.DECIMAL_DEGREES_VIEW.getBundle()
			);
			// load() has to run first; getController() returns the controller created while
			// loading the FXML, and nothing before that.
			MigPane decimalDegreesViewGridPane = decimalDegreesViewLoader.load();
			this.decimalDegreesPane = decimalDegreesViewLoader.getController();
			// bindBidirectional first copies the shared location into the pane, so every pane
			// starts from null here; the saved location arrives later in initializeUI and flows to
			// all of them at once.
			this.decimalDegreesPane.locationProperty().bindBidirectional(this.location);
			
			// A new loader is used for each results view; each load of the same URL gives its own
			// node tree and controller instance.
			FXMLLoader decimalDegreesResultsViewLoader = new FXMLLoader(
				FxmlView.RESULTS_VIEW_FXML.getUrl(),
				MessageBundle.RESULTS_VIEW.getBundle()
			);
			MigPane decimalDegreesResultsViewGridPane = decimalDegreesResultsViewLoader.load();
			this.decimalDegreesResultsPane = decimalDegreesResultsViewLoader.getController();
			this.decimalDegreesResultsPane.locationProperty().bindBidirectional(this.location);
			
			this.decimalDegreesVBox.getChildren().add(decimalDegreesViewGridPane);
			// Resulting VBox order: input view on top, a horizontal separator, then the results
			// view.
			this.decimalDegreesVBox.getChildren().add(new Separator(Orientation.HORIZONTAL));
			this.decimalDegreesVBox.getChildren().add(decimalDegreesResultsViewGridPane);
			
			/* Degree Minutes */
			FXMLLoader degreeMinutesViewLoader = new FXMLLoader(
				FxmlView.DEGREE_MINUTES_VIEW_FXML.getUrl(),
				MessageBundle.DEGREE_MINUTES_VIEW.getBundle()
			);
			MigPane degreeMinutesViewGridPane = degreeMinutesViewLoader.load();
			this.degreeMinutesPane = degreeMinutesViewLoader.getController();
			this.degreeMinutesPane.locationProperty().bindBidirectional(this.location);
			
			FXMLLoader degreeMinutesResultsViewLoader = new FXMLLoader(
				FxmlView.RESULTS_VIEW_FXML.getUrl(),
				MessageBundle.RESULTS_VIEW.getBundle()
			);
			MigPane degreeMinutesResultsViewGridPane = degreeMinutesResultsViewLoader.load();
			this.degreeMinutesResultsPane = degreeMinutesResultsViewLoader.getController();
			this.degreeMinutesResultsPane.locationProperty().bindBidirectional(this.location);
			
			this.degreeMinutesVBox.getChildren().add(degreeMinutesViewGridPane);
			this.degreeMinutesVBox.getChildren().add(new Separator(Orientation.HORIZONTAL));
			this.degreeMinutesVBox.getChildren().add(degreeMinutesResultsViewGridPane);
			
			/* Degree Minutes Seconds */
			FXMLLoader degreeMinutesSecondsViewLoader = new FXMLLoader(
				FxmlView.DEGREE_MINUTES_SECONDS_VIEW_FXML.getUrl(),
				MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getBundle()
			);
			MigPane degreeMinutesSecondsViewGridPane = degreeMinutesSecondsViewLoader.load();
			this.degreeMinutesSecondsPane = degreeMinutesSecondsViewLoader.getController();
			this.degreeMinutesSecondsPane.locationProperty().bindBidirectional(this.location);
			
			FXMLLoader degreeMinutesSecondsResultsViewLoader = new FXMLLoader(
				FxmlView.RESULTS_VIEW_FXML.getUrl(),
				MessageBundle.RESULTS_VIEW.getBundle()
			);
			MigPane degreeMinutesSecondsResultsViewGridPane = degreeMinutesSecondsResultsViewLoader.load();
			this.degreeMinutesSecondsResultsPane = degreeMinutesSecondsResultsViewLoader.getController();
			this.degreeMinutesSecondsResultsPane.locationProperty().bindBidirectional(this.location);
			
			this.degreeMinutesSecondsVBox.getChildren().add(degreeMinutesSecondsViewGridPane);
			this.degreeMinutesSecondsVBox.getChildren().add(new Separator(Orientation.HORIZONTAL));
			this.degreeMinutesSecondsVBox.getChildren().add(degreeMinutesSecondsResultsViewGridPane);

			/* UTM Panel */
			FXMLLoader utmViewLoader = new FXMLLoader(
				FxmlView.UTM_VIEW_FXML.getUrl(),
				MessageBundle.UTM_VIEW.getBundle()
			);
			// The UTM panel's input controller takes part in the same location, datum, copy, cut,
			// map-sync and reset wiring as the three latitude/longitude panels.
			MigPane utmViewGridPane = utmViewLoader.load();
			this.utmPane = utmViewLoader.getController();
			this.utmPane.locationProperty().bindBidirectional(this.location);

			FXMLLoader utmResultsViewLoader = new FXMLLoader(
				FxmlView.RESULTS_VIEW_FXML.getUrl(),
				MessageBundle.RESULTS_VIEW.getBundle()
			);
			MigPane utmResultsViewGridPane = utmResultsViewLoader.load();
			this.utmResultsPane = utmResultsViewLoader.getController();
			this.utmResultsPane.locationProperty().bindBidirectional(this.location);
		
			this.utmVBox.getChildren().add(utmViewGridPane);
			this.utmVBox.getChildren().add(new Separator(Orientation.HORIZONTAL));
			this.utmVBox.getChildren().add(utmResultsViewGridPane);
		}
		catch(IOException ioe)
		{
			// showAndWait makes the alert modal, so initialization pauses until the user closes it
			// and then carries on with the bindings below.
			logger.error("Error setting up Converter Panes", ioe);

			ExceptionDialog alert = new ExceptionDialog(ioe);
			alert.initOwner(UTMCoordinateConverterApplication.getStage());
			alert.setTitle(MessageBundle.MAIN_APPLICATION_VIEW.getString("mapSetupExceptionAlert.title"));
			alert.setHeaderText(MessageBundle.MAIN_APPLICATION_VIEW.getString("mapSetupExceptionAlert.head"));
			alert.setContentText(ioe.getLocalizedMessage());
			alert.showAndWait();
		}
		
		// Reopens the accordion panel that was expanded when preferences were last saved; the
		// listener registered below keeps that value current.
		ConverterPanel lastUsedConverterPanel = AppPreferences.getInstance().getConverterPanel();
		switch(lastUsedConverterPanel)
		{
			case DECIMAL_DEGREES -> this.conversionAccordion.setExpandedPane(this.decimalDegreesTitledPane);
			case DEGREE_MINUTES -> this.conversionAccordion.setExpandedPane(this.degreeMinutesTitledPane);
			case DEGREE_MINUTES_SECONDS -> this.conversionAccordion.setExpandedPane(this.degreeMinutesSecondsTitledPane);
			case UTM -> this.conversionAccordion.setExpandedPane(this.utmTitledPane);
		}
		

		statusDatumLabel.textProperty().bind(datumComboBox.valueProperty().asString());
		
		// bind datum comboBox valueProperty to datum properties on each converter panel
		this.decimalDegreesPane.datumProperty().bind(datumComboBox.valueProperty());
		// These binds are one way: panes read the datum but cannot set it, since setting a bound
		// property throws, so every datum change has to come from the combo box.
		this.decimalDegreesResultsPane.datumProperty().bind(datumComboBox.valueProperty());
		
		this.degreeMinutesPane.datumProperty().bind(datumComboBox.valueProperty());
		this.degreeMinutesResultsPane.datumProperty().bind(datumComboBox.valueProperty());
		
		this.degreeMinutesSecondsPane.datumProperty().bind(datumComboBox.valueProperty());
		this.degreeMinutesSecondsResultsPane.datumProperty().bind(datumComboBox.valueProperty());
		
		this.utmPane.datumProperty().bind(datumComboBox.valueProperty());
		this.utmResultsPane.datumProperty().bind(datumComboBox.valueProperty());
		
		// listen for changes and handle appropriately
		datumComboBox.valueProperty()
			.addListener((observable, oldValue, newValue) ->
				showDatumChangedDialog(observable, oldValue, newValue));
		
		/* bind copy menu item to child panels based on whether or not value is copyable */
		BooleanBinding decimalDegreesHasCopyableText = this.decimalDegreesPane.hasCopyableText()
			.or(this.decimalDegreesResultsPane.hasCopyableText());
		
		// Each input pane is combined with its results pane first, and the four panel results are
		// then combined below, so copy stays enabled if any of the eight reports copyable text.
		BooleanBinding degreeMinutesHasCopyableText = this.degreeMinutesPane.hasCopyableText()
			.or(this.degreeMinutesResultsPane.hasCopyableText());
		
		BooleanBinding degreeMinutesSecondsHasCopyableText = this.degreeMinutesSecondsPane.hasCopyableText()
			.or(this.degreeMinutesSecondsResultsPane.hasCopyableText());
		
		BooleanBinding utmHasCopyableText = this.utmPane.hasCopyableText()
			.or(this.utmResultsPane.hasCopyableText());
		
		// Example: only the UTM results pane has copyable text, so utmHasCopyableText is true, the
		// or-chain is true, not() gives false and the copy item is enabled; with all eight false
		// the item is disabled.
		copyMenuItem.disableProperty().bind(
			decimalDegreesHasCopyableText
				.or(degreeMinutesHasCopyableText)
				.or(degreeMinutesSecondsHasCopyableText)
				.or(utmHasCopyableText)
				.not());
		
		// bind cut menu item to the input panels based on whether or not value can be cut
		cutMenuItem.disableProperty()
			.bind(this.decimalDegreesPane.hasSelectedText()
				.or(this.degreeMinutesPane.hasSelectedText())
				.or(this.degreeMinutesSecondsPane.hasSelectedText())
				.or(this.utmPane.hasSelectedText())
				.not());
		
		/* bind map synced for all panes */
		this.decimalDegreesPane.mapSyncedProperty().bindBidirectional(mapSynced);
		// Bidirectional, so a pane that turns syncing off changes the shared flag and through it
		// every other pane and, once initializeUI binds it, the map.
		this.decimalDegreesResultsPane.mapSyncedProperty().bindBidirectional(mapSynced);
		
		this.degreeMinutesPane.mapSyncedProperty().bindBidirectional(mapSynced);
		this.degreeMinutesResultsPane.mapSyncedProperty().bindBidirectional(mapSynced);
		
		this.degreeMinutesSecondsPane.mapSyncedProperty().bindBidirectional(mapSynced);
		this.degreeMinutesSecondsResultsPane.mapSyncedProperty().bindBidirectional(mapSynced);
		
		this.utmPane.mapSyncedProperty().bindBidirectional(mapSynced);
		this.utmResultsPane.mapSyncedProperty().bindBidirectional(mapSynced);
		
		// listeners
		this.location.addListener((observable, oldValue, newValue) ->
		{
			// Every change is logged and saved, including the one made when initializeUI restores
			// the saved location, so the last location shown is what preferences hold for the next
			// start.
			logger.debug("Location changed: Old value: {}, New value: {}", oldValue, newValue);
			AppPreferences.getInstance().setLocation(newValue);
		});

		// Maps the newly expanded titled pane to its ConverterPanel and saves it; identity
		// comparison works because the panes are the injected FXML instances.
		this.conversionAccordion.expandedPaneProperty().addListener((observable, oldValue, newValue) ->
		{
			if(newValue == decimalDegreesTitledPane)
			{
				AppPreferences.getInstance().setConverterPanel(ConverterPanel.DECIMAL_DEGREES);
			}
			else if(newValue == degreeMinutesTitledPane)
			{
				AppPreferences.getInstance().setConverterPanel(ConverterPanel.DEGREE_MINUTES);
			}
			else if(newValue == degreeMinutesSecondsTitledPane)
			{
				AppPreferences.getInstance().setConverterPanel(ConverterPanel.DEGREE_MINUTES_SECONDS);
			}
			else if(newValue == utmTitledPane)
			{
				AppPreferences.getInstance().setConverterPanel(ConverterPanel.UTM);
			}
			else
			{
				// newValue is null when the user collapses the open pane and leaves none expanded;
				// that case is saved as decimal degrees.
				AppPreferences.getInstance().setConverterPanel(ConverterPanel.DECIMAL_DEGREES);
			}
		});
		
		// Called last because it restores the shared location and binds the map to every pane's
		// updateMap property, so all panes must already be loaded and bound.
		initializeUI();
	}
	
	/**
	 * Loads the decimal degrees input and results views, binds both to the shared location and
	 * stacks them with a separator in their VBox, the same steps as the first block of initialize.
	 * An IOException from either load goes to the caller.
	 */
	private void loadDecimalDegreesPane() throws IOException
	{
			/* Decimal Degrees */
		FXMLLoader decimalDegreesViewLoader =
			new FXMLLoader(FxmlView.DECIMAL_DEGREES_VIEW_FXML.getUrl(),
				MessageBundle.DECIMAL_DEGREES_VIEW.getBundle());
		MigPane decimalDegreesViewGridPane = decimalDegreesViewLoader.load();
		this.decimalDegreesPane = decimalDegreesViewLoader.getController();
		this.decimalDegreesPane.locationProperty().bindBidirectional(this.location);
		
		FXMLLoader decimalDegreesResultsViewLoader =
			new FXMLLoader(FxmlView.RESULTS_VIEW_FXML.getUrl(),
				MessageBundle.RESULTS_VIEW.getBundle());
		MigPane decimalDegreesResultsViewGridPane = decimalDegreesResultsViewLoader.load();
		this.decimalDegreesResultsPane = decimalDegreesResultsViewLoader.getController();
		this.decimalDegreesResultsPane.locationProperty().bindBidirectional(this.location);
		
		this.decimalDegreesVBox.getChildren().add(decimalDegreesViewGridPane);
		this.decimalDegreesVBox.getChildren().add(new Separator(Orientation.HORIZONTAL));
		this.decimalDegreesVBox.getChildren().add(decimalDegreesResultsViewGridPane);
	}
	
	/**
	 * Same steps for the degree-minutes panel: input view, results view, both bound to the shared
	 * location, then stacked with a separator; a load failure propagates as IOException.
	 */
	private void loadDegreeMinutesPane() throws IOException
	{
		FXMLLoader degreeMinutesViewLoader =
			new FXMLLoader(FxmlView.DEGREE_MINUTES_VIEW_FXML.getUrl(),
				MessageBundle.DEGREE_MINUTES_VIEW.getBundle());
		MigPane degreeMinutesViewGridPane = degreeMinutesViewLoader.load();
		this.degreeMinutesPane = degreeMinutesViewLoader.getController();
		this.degreeMinutesPane.locationProperty().bindBidirectional(this.location);
		
		FXMLLoader degreeMinutesResultsViewLoader =
			new FXMLLoader(FxmlView.RESULTS_VIEW_FXML.getUrl(),
				MessageBundle.RESULTS_VIEW.getBundle());
		MigPane degreeMinutesResultsViewGridPane = degreeMinutesResultsViewLoader.load();
		this.degreeMinutesResultsPane = degreeMinutesResultsViewLoader.getController();
		this.degreeMinutesResultsPane.locationProperty().bindBidirectional(this.location);
		
		this.degreeMinutesVBox.getChildren().add(degreeMinutesViewGridPane);
		this.degreeMinutesVBox.getChildren().add(new Separator(Orientation.HORIZONTAL));
		this.degreeMinutesVBox.getChildren().add(degreeMinutesResultsViewGridPane);
	}
	
	/**
	 * Same steps for the degree-minutes-seconds panel, with its own input FXML and bundle and a
	 * fresh load of the shared results FXML.
	 */
	private void loadDegreeMinutesSecondsPane() throws IOException
	{
		/* Degree Minutes Seconds */
		FXMLLoader degreeMinutesSecondsViewLoader =
			new FXMLLoader(
				FxmlView.DEGREE_MINUTES_SECONDS_VIEW_FXML.getUrl(),
				MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getBundle()
			);
		MigPane degreeMinutesSecondsViewGridPane = degreeMinutesSecondsViewLoader.load();
		this.degreeMinutesSecondsPane = degreeMinutesSecondsViewLoader.getController();
		this.degreeMinutesSecondsPane.locationProperty().bindBidirectional(this.location);
		
		FXMLLoader degreeMinutesSecondsResultsViewLoader =
			new FXMLLoader(
				FxmlView.RESULTS_VIEW_FXML.getUrl(),
				MessageBundle.RESULTS_VIEW.getBundle()
			);
		MigPane degreeMinutesSecondsResultsViewGridPane =
			degreeMinutesSecondsResultsViewLoader.load();
		this.degreeMinutesSecondsResultsPane = degreeMinutesSecondsResultsViewLoader.getController();
		this.degreeMinutesSecondsResultsPane.locationProperty().bindBidirectional(this.location);
		
		this.degreeMinutesSecondsVBox.getChildren().add(degreeMinutesSecondsViewGridPane);
		this.degreeMinutesSecondsVBox.getChildren().add(new Separator(Orientation.HORIZONTAL));
		this.degreeMinutesSecondsVBox.getChildren().add(degreeMinutesSecondsResultsViewGridPane);
	}

	/**
	 * Same steps for the UTM panel; after it returns, utmPane and utmResultsPane hold the new
	 * controllers.
	 */
	private void loadUtmPane() throws IOException
	{
		/* UTM Panel */
		FXMLLoader utmViewLoader =
			new FXMLLoader(FxmlView.UTM_VIEW_FXML.getUrl(),
				MessageBundle.UTM_VIEW.getBundle());
		MigPane utmViewGridPane = utmViewLoader.load();
		this.utmPane = utmViewLoader.getController();
		this.utmPane.locationProperty().bindBidirectional(this.location);

		FXMLLoader utmResultsViewLoader =
			new FXMLLoader(FxmlView.RESULTS_VIEW_FXML.getUrl(),
				MessageBundle.RESULTS_VIEW.getBundle());
		MigPane utmResultsViewGridPane = utmResultsViewLoader.load();
		this.utmResultsPane = utmResultsViewLoader.getController();
		this.utmResultsPane.locationProperty().bindBidirectional(this.location);
	
		this.utmVBox.getChildren().add(utmViewGridPane);
		this.utmVBox.getChildren().add(new Separator(Orientation.HORIZONTAL));
		this.utmVBox.getChildren().add(utmResultsViewGridPane);
	}

	/**
	 * Performs setup of the UI based on user settings. Also performs setup based on whether this is
	 * Mac or not
	 */
	@Override
	protected final void initializeUI()
	{
		// Runs after the panes are bound: adds the macOS menus when needed, restores the saved
		// location, and builds the map view for the chosen provider.
		logger.debug("Inside initializeUI()");

		// Only on macOS. The local aboutMenuItem, optionsMenuItem and exitMenuItem variables in
		// this block shadow the FXML fields of the same names, which is why the removal below uses
		// this.aboutMenuItem to reach the Help menu's item.
		if(SystemUtils.IS_OS_MAC_OSX)
		{
			// set up MenuToolkit for MacOS
			MenuToolkit menuToolkit = MenuToolkit.toolkit(Locale.getDefault());

			// Setup Application Menu for MacOS
			appMenu = new Menu(AppInfo.getInstance().getAppName());
			appMenu.setId("macAppMenu");

			// The MenuToolkit about item is routed to the same handler as the Help menu's about
			// item, so both open the same dialog.
			MenuItem aboutMenuItem = menuToolkit.createAboutMenuItem(AppInfo.getInstance().getAppName());
			aboutMenuItem.setOnAction(this::handleAboutMenuItemAction);
			aboutMenuItem.setId("macAboutMenuItem");

			MenuItem optionsMenuItem = new MenuItem("Preferences...");
			// Command+comma shortcut; META_DOWN is the Command key on macOS.
			optionsMenuItem.setAccelerator(new KeyCodeCombination(KeyCode.COMMA,
				KeyCodeCombination.META_DOWN));
			optionsMenuItem.setOnAction(this::handleOptionsMenuItemAction);
			optionsMenuItem.setId("preferencesMenuItem");

			MenuItem hideOtherApplicationsMenuItem = menuToolkit.createHideMenuItem(AppInfo.getInstance().getAppName());
			hideOtherApplicationsMenuItem.setId("hideMenuItem");
			MenuItem hideAllOtherApplicationsMenuItem = menuToolkit.createHideOthersMenuItem();
			hideAllOtherApplicationsMenuItem.setId("hideOthersMenuItem");
			MenuItem exitMenuItem = menuToolkit.createQuitMenuItem(AppInfo.getInstance().getAppName());
			exitMenuItem.setId("quitMenuItem");

			// Item order: about, preferences, Services, the hide and unhide group, then quit, each
			// group split by a separator.
			appMenu.getItems().addAll(aboutMenuItem,
				new SeparatorMenuItem(),
				optionsMenuItem,
				new SeparatorMenuItem(),
				createServicesMenu(),
				new SeparatorMenuItem(),
				hideOtherApplicationsMenuItem,
				hideAllOtherApplicationsMenuItem,
				menuToolkit.createUnhideAllMenuItem(),
				new SeparatorMenuItem(),
				exitMenuItem);

			// Index 0 places the application menu before every FXML menu.
			this.mainMenuBar.getMenus().add(0, appMenu);

			// add it to the menu toolkit
			menuToolkit.setApplicationMenu(appMenu);

			// Setup Window Menu for MacOS

			windowMenu = new Menu("Window");
			windowMenu.setId("macWindowMenu");

			MenuItem minimizeMenuItem = menuToolkit.createMinimizeMenuItem();
			minimizeMenuItem.setId("minimizeMenuItem");
			MenuItem zoomMenuItem = menuToolkit.createZoomMenuItem();
			zoomMenuItem.setId("zoomMenuItem");
			MenuItem cycleWindowsMenuItem = menuToolkit.createCycleWindowsItem();
			cycleWindowsMenuItem.setId("cycleWindowsItem");
			MenuItem bringAllToFrontMenuItem = menuToolkit.createBringAllToFrontItem();
			bringAllToFrontMenuItem.setId("bringAllToFrontItem");

			// add to the menu

			windowMenu.getItems().addAll(minimizeMenuItem, zoomMenuItem, cycleWindowsMenuItem,
				new SeparatorMenuItem(), bringAllToFrontMenuItem);

			// adjust the MainMenuBar to accommodate the MacOS menu toolkit

			// remove Tools menu and About MenuItem from MainMenu
			this.mainMenuBar.getMenus().remove(this.toolsMenu);
			// About and preferences now live in the application menu, so the Help copy of about
			// and the Tools menu are taken out to avoid showing them twice.
			this.helpMenu.getItems().remove(this.aboutMenuItem);
			// position window menu to be before help
			int helpMenuItemIndex = mainMenuBar.getMenus().indexOf(helpMenu);
			// Example: if the bar holds the application menu, File, Edit and Help after Tools is
			// removed, Help's index is 3, so Window goes in at 3 and Help moves to 4, staying
			// last.
			mainMenuBar.getMenus().add(helpMenuItemIndex, this.windowMenu);
			
			// force menubar to use global
			menuToolkit.setGlobalMenuBar(this.mainMenuBar);
		}
		
		// Restoring the saved location here pushes it through the bidirectional bindings into
		// every converter and results pane set up in initialize; the map binds below and takes the
		// value at bind time.
		this.location.setValue(AppPreferences.getInstance().getLocation());

		// Only OPEN_MAPS builds a map view; the other providers log a warning, leaving mapPane
		// unassigned and the split pane with the converter side alone.
		switch(AppPreferences.getInstance().getMapProvider())
		{
			case OPEN_MAPS ->
			{
				
				FXMLLoader mappingPaneLoader = new FXMLLoader();
				mappingPaneLoader.setLocation(FxmlView.MAPJFX_VIEW_FXML.getUrl());
				mappingPaneLoader.setResources(MessageBundle.MAPJFX_VIEW.getBundle());
				try
				{
					VBox mapjfxVBox = mappingPaneLoader.load();
					this.mapPane = mappingPaneLoader.getController();
					// bind datum, location, and update Map
					this.mapPane.locationProperty().bindBidirectional(this.location);
					this.mapPane.datumProperty().bind(this.datumComboBox.valueProperty());
					// The shared updateMap flag and every pane's updateMap property are each bound
					// to the map's property, so a flip anywhere travels through the map's property
					// to all the others.
					this.mapPane.updateMapProperty().bindBidirectional(this.updateMap);
					
					// share the update map flag with all converter and results panes
					this.mapPane.updateMapProperty().bindBidirectional(this.decimalDegreesPane.updateMapProperty());
					this.mapPane.updateMapProperty().bindBidirectional(this.degreeMinutesPane.updateMapProperty());
					this.mapPane.updateMapProperty().bindBidirectional(this.degreeMinutesSecondsPane.updateMapProperty());
					this.mapPane.updateMapProperty().bindBidirectional(this.utmPane.updateMapProperty());
					
					this.mapPane.updateMapProperty().bindBidirectional(this.decimalDegreesResultsPane.updateMapProperty());
					this.mapPane.updateMapProperty().bindBidirectional(this.degreeMinutesResultsPane.updateMapProperty());
					this.mapPane.updateMapProperty().bindBidirectional(this.degreeMinutesSecondsResultsPane.updateMapProperty());
					this.mapPane.updateMapProperty().bindBidirectional(this.utmResultsPane.updateMapProperty());
					
					// bind map synced
					this.mapPane.mapSyncedProperty().bindBidirectional(this.mapSynced);
					
					// Appended after the converter side, which gives the split pane its first
					// divider.
					this.mainSplitPane.getItems().add(mapjfxVBox);
				}
				catch(IOException ioe)
				{
					logger.error(ioe.getLocalizedMessage(), ioe);
					
					ExceptionDialog alert = new ExceptionDialog(ioe);
					alert.initOwner(UTMCoordinateConverterApplication.getStage());
					alert.setTitle("Error");
					alert.setHeaderText("An Error occurred while loading OSM Map Viewer");
					alert.setContentText(ioe.getLocalizedMessage());
					alert.showAndWait();
				}
			}
			case GOOGLE_MAPS ->
			{
				logger.warn("No longer supported");
			}
			case BING_MAPS ->
			{
				logger.warn("Set up Bing Maps");
			}
			// Reached only for a provider value not listed above; the value is logged and no map
			// is built.
			default -> logger.warn("Could not match Map Provider: {}", AppPreferences.getInstance().getMapProvider());
		}
	}
	
	/**
	 * Builds the map view exactly as the OPEN_MAPS case of initializeUI: load, bind location both
	 * ways and datum one way, join the updateMap and mapSynced groups, then append to the split
	 * pane. The converter panes must be loaded first because their updateMap properties are bound
	 * here; a load failure is shown in an exception dialog rather than thrown.
	 */
	private void loadMapPane()
	{
		FXMLLoader mappingPaneLoader = new FXMLLoader();
		mappingPaneLoader.setLocation(FxmlView.MAPJFX_VIEW_FXML.getUrl());
		mappingPaneLoader.setResources(MessageBundle.MAPJFX_VIEW.getBundle());
		try
		{
			VBox mapjfxVBox = mappingPaneLoader.load();
			this.mapPane = mappingPaneLoader.getController();
			// bind datum, location, and update Map
			this.mapPane.locationProperty().bindBidirectional(this.location);
			this.mapPane.datumProperty().bind(this.datumComboBox.valueProperty());
			this.mapPane.updateMapProperty().bindBidirectional(this.updateMap);
			
			// share the update map flag with all converter and results panes
			this.mapPane.updateMapProperty().bindBidirectional(this.decimalDegreesPane.updateMapProperty());
			this.mapPane.updateMapProperty().bindBidirectional(this.degreeMinutesPane.updateMapProperty());
			this.mapPane.updateMapProperty().bindBidirectional(this.degreeMinutesSecondsPane.updateMapProperty());
			this.mapPane.updateMapProperty().bindBidirectional(this.utmPane.updateMapProperty());
			
			this.mapPane.updateMapProperty().bindBidirectional(this.decimalDegreesResultsPane.updateMapProperty());
			this.mapPane.updateMapProperty().bindBidirectional(this.degreeMinutesResultsPane.updateMapProperty());
			this.mapPane.updateMapProperty().bindBidirectional(this.degreeMinutesSecondsResultsPane.updateMapProperty());
			this.mapPane.updateMapProperty().bindBidirectional(this.utmResultsPane.updateMapProperty());
			
			// bind map synced
			this.mapPane.mapSyncedProperty().bindBidirectional(this.mapSynced);
			
			this.mainSplitPane.getItems().add(mapjfxVBox);
		}
		catch(IOException ioe)
		{
			logger.error(ioe.getLocalizedMessage(), ioe);

			ExceptionDialog alert = new ExceptionDialog(ioe);
			alert.initOwner(UTMCoordinateConverterApplication.getStage());
			alert.setTitle("Error");
			alert.setHeaderText("An Error occurred while loading OSM Map Viewer");
			alert.setContentText(ioe.getLocalizedMessage());
			alert.showAndWait();
		}
	}
	
	/**
	 * Nothing is released on exit.
	 */
	@Override
	protected final void onExit() 
	{}
	
	/**
	 * Assembles the same macOS menu layout as initializeUI from the helper methods. appMenu must
	 * be built before it is inserted at index 0 and registered, and windowMenu before it is placed
	 * ahead of Help; the bar is handed to MenuToolkit last, after all changes.
	 */
	private void initMacMenuBar()
	{
		MenuToolkit menuToolkit = MenuToolkit.toolkit(Locale.getDefault());
		
		createMacAppMenu();
		
		this.mainMenuBar.getMenus().add(0, this.appMenu);
		
		// add it to the menu toolkit
		menuToolkit.setApplicationMenu(this.appMenu);
		
		createMacWindowMenu();
		
		// adjust the MainMenuBar to accommodate the MacOS menu toolkit
		
		// remove Tools menu and About MenuItem from MainMenu
		this.mainMenuBar.getMenus().remove(this.toolsMenu);
		this.helpMenu.getItems().remove(this.aboutMenuItem);
		// position window menu to be before help
		int helpMenuItemIndex = mainMenuBar.getMenus().indexOf(helpMenu);
		mainMenuBar.getMenus().add(helpMenuItemIndex, this.windowMenu);
		
		// force menubar to use global
		menuToolkit.setGlobalMenuBar(this.mainMenuBar);
	}
	
	/**
	 * Replaces appMenu with a new menu named after the application: about, Preferences with
	 * Command+comma opening the options dialog, a Services submenu, the hide and unhide items, and
	 * quit, grouped by separators.
	 */
	private void createMacAppMenu()
	{
		// set up MenuToolkit for MacOS
		MenuToolkit menuToolkit = MenuToolkit.toolkit(Locale.getDefault());
		
		// Setup Application Menu for MacOS
		this.appMenu = new Menu(AppInfo.getInstance().getAppName());
		this.appMenu.setId("macAppMenu");
		
		MenuItem aboutMenuItem = menuToolkit.createAboutMenuItem(AppInfo.getInstance().getAppName());
		aboutMenuItem.setOnAction(this::handleAboutMenuItemAction);
		aboutMenuItem.setId("macAboutMenuItem");
		
		MenuItem optionsMenuItem = new MenuItem("Preferences...");
		optionsMenuItem.setAccelerator(new KeyCodeCombination(KeyCode.COMMA,
			KeyCodeCombination.META_DOWN));
		optionsMenuItem.setOnAction(this::handleOptionsMenuItemAction);
		optionsMenuItem.setId("preferencesMenuItem");
		
		MenuItem hideOtherApplicationsMenuItem = menuToolkit.createHideMenuItem(AppInfo.getInstance().getAppName());
		hideOtherApplicationsMenuItem.setId("hideMenuItem");
		MenuItem hideAllOtherApplicationsMenuItem = menuToolkit.createHideOthersMenuItem();
		hideAllOtherApplicationsMenuItem.setId("hideOthersMenuItem");
		MenuItem exitMenuItem = menuToolkit.createQuitMenuItem(AppInfo.getInstance().getAppName());
		exitMenuItem.setId("quitMenuItem");
		
		// assemble appMenu
		this.appMenu.getItems().addAll(
			aboutMenuItem,
			new SeparatorMenuItem(),
			optionsMenuItem,
			new SeparatorMenuItem(),
			createServicesMenu(),
			new SeparatorMenuItem(),
			hideOtherApplicationsMenuItem,
			hideAllOtherApplicationsMenuItem,
			menuToolkit.createUnhideAllMenuItem(),
			new SeparatorMenuItem(),
			exitMenuItem);
	}
	
	/**
	 * Static because it uses no instance state; the Services menu holds a single disabled item, so
	 * it shows but offers no action.
	 */
	private static Menu createServicesMenu()
	{
		Menu menu = new Menu("Services");
		// a disabled placeholder item
		MenuItem item = new MenuItem("No Services Apply");
		item.setDisable(true);
		menu.getItems().add(item);
		return menu;
	}
	
	/**
	 * Replaces windowMenu with minimize, zoom and cycle-windows items from MenuToolkit, a
	 * separator, and bring-all-to-front; the ids match those set in initializeUI.
	 */
	private void createMacWindowMenu()
	{
		MenuToolkit menuToolkit = MenuToolkit.toolkit(Locale.getDefault());
		
		// Setup Window menu
		this.windowMenu = new Menu("Window");
		this.windowMenu.setId("macWindowMenu");
		
		MenuItem minimizeMenuItem = menuToolkit.createMinimizeMenuItem();
		minimizeMenuItem.setId("minimizeMenuItem");
		MenuItem zoomMenuItem = menuToolkit.createZoomMenuItem();
		zoomMenuItem.setId("zoomMenuItem");
		MenuItem cycleMenuItem = menuToolkit.createCycleWindowsItem();
		cycleMenuItem.setId("cycleWindowsItem");
		MenuItem bringAllToFrontItem = menuToolkit.createBringAllToFrontItem();
		bringAllToFrontItem.setId("bringAllToFrontItem");
		
		// add to the menu
		this.windowMenu.getItems().addAll(minimizeMenuItem, zoomMenuItem, cycleMenuItem,
			new SeparatorMenuItem(), bringAllToFrontItem);
	}
	
	/**
	 * Same setup as the start of initialize. Items are appended, so a second call would list each
	 * datum twice, and it must run before any listener is on the value or restoring the saved
	 * datum would open the datum-changed dialog.
	 */
	private void initDatumComboBox()
	{
		// Initialize the datum comboBox
		this.datumComboBox.getItems().addAll(Datum.getAll());
		this.datumComboBox.setValue(AppPreferences.getInstance().getDatum());
		this.datumComboBox.setBackSpaceAllowed(true);
		this.datumComboBox.setTypingDelay(750);
		this.datumComboBox.setCellFactory(view -> createDatumCell(view));
	}
	
	/**
	 * Needs all eight pane controllers loaded. Each call also adds another value listener, so
	 * calling it twice would open the datum dialog twice per change.
	 */
	private void bindDatumToPanes()
	{
		// bind datum comboBox valueProperty to datum properties on each converter panel
		this.decimalDegreesPane.datumProperty().bind(this.datumComboBox.valueProperty());
		this.decimalDegreesResultsPane.datumProperty().bind(this.datumComboBox.valueProperty());
		
		this.degreeMinutesPane.datumProperty().bind(this.datumComboBox.valueProperty());
		this.degreeMinutesResultsPane.datumProperty().bind(this.datumComboBox.valueProperty());
		
		this.degreeMinutesSecondsPane.datumProperty().bind(this.datumComboBox.valueProperty());
		this.degreeMinutesSecondsResultsPane.datumProperty().bind(this.datumComboBox.valueProperty());
		
		this.utmPane.datumProperty().bind(this.datumComboBox.valueProperty());
		this.utmResultsPane.datumProperty().bind(this.datumComboBox.valueProperty());
		
		// listen for changes and handle appropriately
		datumComboBox.valueProperty()
			.addListener((observable, oldValue, newValue) ->
				showDatumChangedDialog(observable, oldValue, newValue));
	}
	
	/**
	 * Same copy binding as in initialize: pair each input pane with its results pane, combine the
	 * four pairs, and disable the item when none has copyable text.
	 */
	private void bindCopyMenuItem()
	{
		/* bind copy menu item to child panels based on whether or not value is copyable */
		BooleanBinding decimalDegreesHasCopyableText = this.decimalDegreesPane.hasCopyableText()
			.or(this.decimalDegreesResultsPane.hasCopyableText());
		
		BooleanBinding degreeMinutesHasCopyableText = this.degreeMinutesPane.hasCopyableText()
			.or(this.degreeMinutesResultsPane.hasCopyableText());
		
		BooleanBinding degreeMinutesSecondsHasCopyableText = this.degreeMinutesSecondsPane.hasCopyableText()
			.or(this.degreeMinutesSecondsResultsPane.hasCopyableText());
		
		BooleanBinding utmHasCopyableText = this.utmPane.hasCopyableText()
			.or(this.utmResultsPane.hasCopyableText());
		
		copyMenuItem.disableProperty().bind(
			decimalDegreesHasCopyableText
				.or(degreeMinutesHasCopyableText)
				.or(degreeMinutesSecondsHasCopyableText)
				.or(utmHasCopyableText)
				.not());
	}
	
	// bind cut menu item to the input panels based on whether or not value can be cut
	private void bindCutMenuItem()
	{
		cutMenuItem.disableProperty()
			.bind(this.decimalDegreesPane.hasSelectedText()
				.or(this.degreeMinutesPane.hasSelectedText())
				.or(this.degreeMinutesSecondsPane.hasSelectedText())
				.or(this.utmPane.hasSelectedText())
				.not());
	}
	
	/* bind map synced for all panes */
	private void bindMapSynced()
	{
		this.decimalDegreesPane.mapSyncedProperty().bindBidirectional(this.mapSynced);
		this.decimalDegreesResultsPane.mapSyncedProperty().bindBidirectional(this.mapSynced);
		
		this.degreeMinutesPane.mapSyncedProperty().bindBidirectional(this.mapSynced);
		this.degreeMinutesResultsPane.mapSyncedProperty().bindBidirectional(this.mapSynced);
		
		this.degreeMinutesSecondsPane.mapSyncedProperty().bindBidirectional(this.mapSynced);
		this.degreeMinutesSecondsResultsPane.mapSyncedProperty().bindBidirectional(this.mapSynced);
		
		this.utmPane.mapSyncedProperty().bindBidirectional(this.mapSynced);
		this.utmResultsPane.mapSyncedProperty().bindBidirectional(this.mapSynced);
	}
	
	/**
	 * Moves divider 0, the one between the converter side and the map view appended in
	 * initializeUI. The position is a fraction of the split pane's size; 0.4, for example, gives
	 * the converters 40%.
	 */
	public final void setSplitPaneDivider(double pos)
	{
		this.mainSplitPane.setDividerPosition(0, pos);
	}
	
	@FXML
	private void handleCopyMenuItemAction(ActionEvent actionEvent)
	{
		logger.debug("Inside handleCopyMenuItemAction: {}", actionEvent);
		// The menu acts on whatever control holds keyboard focus in the main scene. A null focus
		// owner or any control other than a TextField fails the instanceof test and nothing
		// happens.
		Scene parentScene = rootPane.getScene();
		Node focusNode = parentScene.getFocusOwner();
		if(focusNode instanceof TextField textField)
		{
			textField.copy();
		}
	}

	@FXML
	private void handleCutMenuItemAction(ActionEvent actionEvent)
	{
		logger.debug("Inside handleCutMenuItemAction: {}", actionEvent);
		Scene parentScene = rootPane.getScene();
		Node focusNode = parentScene.getFocusOwner();
		// Cut applies only to a focused TextField, like copy; the item can only be clicked while
		// the disable binding sees selected text in an input pane.
		if(focusNode instanceof TextField textField)
		{
			textField.cut();
		}
	}

	@FXML
	private void handleEditMenuShowingEvent(Event event)
	{
		// Paste is decided when the Edit menu opens, not bound, because it depends on which
		// control has focus at that moment: enabled for an editable TextField, disabled for a
		// read-only one or for any other focus owner.
		logger.debug("Inside handleEditMenuShowingEvent: {}", event);
		Scene parentScene = rootPane.getScene();
		Node focusNode = parentScene.getFocusOwner();
		
		if(focusNode instanceof TextField textField)
		{
			if(textField.isEditable())
			{
				this.pasteMenuItem.setDisable(false);
			}
			else
			{
				this.pasteMenuItem.setDisable(true);
			}
		}
		else
		{
			this.pasteMenuItem.setDisable(true);
		}
	}

	@FXML
	private void handlePasteMenuItemAction(ActionEvent actionEvent)
	{
		logger.debug("Inside handlePasteMenuItemAction: {}", actionEvent);
		Scene parentScene = rootPane.getScene();
		Node focusNode = parentScene.getFocusOwner();
		// Pastes into the focused TextField only; handleEditMenuShowingEvent has already disabled
		// the item when that field is not editable.
		if(focusNode instanceof TextField textField)
		{
			textField.paste();
		}
	}
	
	@FXML
	private void handleCopyAllMenuItemAction(ActionEvent actionEvent)
	{
		logger.debug("Clicked: {}", actionEvent);
		// Every results pane shows the same location, so the first one's Copy All serves the menu.
		((Button) this.decimalDegreesResultsPane.getRootPane().lookup("#copyAllButton")).fire();
	}
	
	@FXML
	private void handleResetMenuItemAction(ActionEvent actionEvent)
	{
		// Clears the four input panes through resetPanes.
		logger.debug("Clicked: {}", actionEvent);
		
		resetPanes();
	}

	@FXML
	private void handleOptionsMenuItemAction(ActionEvent actionEvent)
	{
		logger.debug("Clicked: {}", actionEvent);
		
		try
		{
			// Loads the options view with its bundle, wraps the DialogPane in a new Dialog and
			// gives that dialog to the controller before it is shown modally.
			FXMLLoader fxmlLoader = new FXMLLoader();
			fxmlLoader.setLocation(FxmlView.OPTIONS_VIEW_FXML.getUrl());
			fxmlLoader.setResources(MessageBundle.OPTIONS_VIEW.getBundle());
			
			DialogPane optionsDialogPane = fxmlLoader.load();
			OptionsController optionViewController = fxmlLoader.getController();
			
			Dialog<ButtonType> optionsDialog = new Dialog<>();
			optionsDialog.setDialogPane(optionsDialogPane);
			optionViewController.setDialog(optionsDialog);
			
			Optional<ButtonType> optionsDialogResult =
				optionsDialog.showAndWait();
			
			// Only OK continues; cancel gives another button type and closing the dialog an empty
			// Optional, and both leave settings unchanged. saveSettings runs before
			// applyUserSettings because that method reads the new values back from AppPreferences.
			optionsDialogResult.filter(buttonType ->
				{
					if(buttonType == ButtonType.OK)
					{
						return true;
					}
					
					return false;
				})
				.ifPresent(buttonType ->
				{
					// save the settings
					optionViewController.saveSettings();
					applyUserSettings();
				});
		}
		catch(IOException ioe)
		{
			logger.error("Error loading Options Dialog", ioe);

			ExceptionDialog alert = new ExceptionDialog(ioe);
			alert.initOwner(UTMCoordinateConverterApplication.getStage());
			alert.setTitle("Error");
			alert.setHeaderText("An Error occurred while loading Options");
			alert.setContentText(ioe.getLocalizedMessage());
			alert.showAndWait();
		}
	}
	
	@FXML
	private void handleContactSupportMenuItemAction(ActionEvent actionEvent)
	{
		logger.debug("Clicked: {}", actionEvent);
		// Both values are URL-encoded with UTF-8 before going into the query string: the version
		// as short version with the full build in parentheses, the OS as name, version in
		// parentheses, and architecture.
		String versionInfoString = URLEncoder.encode(
			String.format("%s (build: %s)", AppInfo.getInstance().getShortVersion(), AppInfo.getInstance().getFullVersion()),
			StandardCharsets.UTF_8);
		String osString = URLEncoder.encode(
			String.format("%s (%s) - %s",
				SystemUtils.OS_NAME, SystemUtils.OS_VERSION, SystemUtils.OS_ARCH),
			StandardCharsets.UTF_8);
		
		// formatted binds to the second literal only, which holds both placeholders, and the base
		// address is then prefixed by the concatenation. The encoded values are query-safe: a
		// space becomes +, a colon %3A and parentheses %28 and %29.
		String uriString = "https://support.example/support/index.php"
			+ "?a=add&catid=12&priority=2&custom2=%s&custom3=%s"
			.formatted(versionInfoString, osString);
		
		try
		{
			// Opens the system browser. An IOException means the browser could not be launched; a
			// URISyntaxException means the built string is not a valid URI, and its dialog shows
			// that string.
			Desktop.getDesktop().browse(new URI(uriString));
		}
		catch(IOException ioException)
		{
			logger.warn("Error Displaying support website", ioException);
			ExceptionDialog alert = new ExceptionDialog(ioException);
			alert.initOwner(UTMCoordinateConverterApplication.getStage());
			alert.setTitle("Error");
			alert.setHeaderText(
				"An Error occurred while opening link to Help Desk");
			alert.setContentText(ioException.getLocalizedMessage());
			alert.showAndWait();
		}
		catch(URISyntaxException uriSyntaxException)
		{
			logger.warn("Error Displaying support website; " +
				"url is incorrect ({}).", uriString, uriSyntaxException);
			ExceptionDialog alert = new ExceptionDialog(uriSyntaxException);
			alert.initOwner(UTMCoordinateConverterApplication.getStage());
			alert.setTitle("Error");
			alert.setHeaderText(
				"An Error occurred while opening link to " +
					"Help Desk; url is invalid: '%s'"
						.formatted(uriString));
			alert.setContentText(uriSyntaxException.getLocalizedMessage());
			alert.showAndWait();
		}
	}

	/**
	 * Displays the log viewer dialog when the ViewLogMenuItem is clicked
	 *
	 * @param actionEvent the ActionEvent that occurred to cause this method to be called
	 */
	@FXML
	private void handleViewLogMenuItemAction(ActionEvent actionEvent)
	{
		// Loads the log viewer view with its bundle, wraps the DialogPane in a new Dialog, passes
		// the dialog to the controller and shows it modally; the result is ignored.
		logger.debug("Clicked: {}", actionEvent);
		
		try
		{
			FXMLLoader fxmlLoader = new FXMLLoader();
			fxmlLoader.setLocation(FxmlView.LOGVIEWER_VIEW_FXML.getUrl());
			fxmlLoader.setResources(MessageBundle.LOGVIEWER_VIEW.getBundle());
			
			DialogPane logViewerDialogPane = fxmlLoader.load();
			LogViewerController logViewerViewController = fxmlLoader.getController();
			
			Dialog<ButtonType> logViewerDialog = new Dialog<>();
			logViewerDialog.setDialogPane(logViewerDialogPane);
			logViewerViewController.setDialog(logViewerDialog);
			
			logViewerDialog.showAndWait();
		}
		catch(IOException ioe)
		{
			logger.error("Error loading Log Viewer Dialog", ioe);

			ExceptionDialog alert = new ExceptionDialog(ioe);
			alert.initOwner(UTMCoordinateConverterApplication.getStage());
			alert.setTitle("Error");
			alert.setHeaderText(
				"An Error occurred while loading Log Viewer");
			alert.setContentText(ioe.getLocalizedMessage());
			alert.showAndWait();
		}
	}
	
	@FXML
	private void handleAboutMenuItemAction(ActionEvent actionEvent)
	{
		// Same pattern as the log viewer: load the about view, wrap it in a Dialog, give the
		// dialog to the controller, show it and ignore the result.
		logger.debug("Clicked: {}", actionEvent);
		
		try
		{
			FXMLLoader fxmlLoader = new FXMLLoader();
			fxmlLoader.setLocation(FxmlView.ABOUT_VIEW_FXML.getUrl());
			fxmlLoader.setResources(MessageBundle.ABOUT_VIEW.getBundle());
			
			DialogPane aboutDialogPane = fxmlLoader.load();
			AboutController aboutViewController = fxmlLoader.getController();
			
			Dialog<ButtonType> aboutDialog = new Dialog<>();
			aboutDialog.setDialogPane(aboutDialogPane);
			aboutViewController.setDialog(aboutDialog);
			
			aboutDialog.showAndWait();
		}
		catch(IOException ioe)
		{
			logger.error("Error loading About stage", ioe);

			ExceptionDialog alert = new ExceptionDialog(ioe);
			alert.initOwner(UTMCoordinateConverterApplication.getStage());
			alert.setTitle("Error");
			alert.setHeaderText("An Error occurred while loading About information");
			alert.setContentText(ioe.getLocalizedMessage());
			alert.showAndWait();
		}
	}
	
	@FXML
	private void handleBatchConverterMenuItemAction(ActionEvent actionEvent)
	{
		logger.debug("Clicked: {}", actionEvent);
		
		try
		{
			// The loaded root goes straight into setDialogPane, so the batch converter FXML root
			// must be a DialogPane; the controller is fetched after the load and receives the
			// dialog before it is shown.
			FXMLLoader fxmlLoader = new FXMLLoader(FxmlView.BATCH_CONVERTER_VIEW_FXML.getUrl(),
				MessageBundle.BATCH_CONVERTER_VIEW.getBundle());
			
			Dialog<ButtonType> batchConverterDialog = new Dialog<>();
			batchConverterDialog.setDialogPane(fxmlLoader.load());
			((BatchConverterController) fxmlLoader.getController()).setDialog(batchConverterDialog);
			
			batchConverterDialog.showAndWait();
		}
		catch(IOException ioe)
		{
			logger.error("Error loading Batch Converter Dialog", ioe);

			ExceptionDialog alert = new ExceptionDialog(ioe);
			alert.initOwner(UTMCoordinateConverterApplication.getStage());
			alert.setTitle("Error");
			alert.setHeaderText("An Error occurred while loading the Batch Converter");
			alert.setContentText(ioe.getLocalizedMessage());
			alert.showAndWait();
		}
	}
	
	@FXML
	private void handleExitMenuItemAction(Event event)
	{
		logger.debug(event.toString());
		exitApplication();
	}
	
	/**
	 * Exits the application
	 */
	private static void exitApplication()
	{
		// Platform.exit stops the JavaFX application, calling the application's stop method and
		// closing its windows.
		Platform.exit();
	}
	
	/**
	 * Saves the new datum, then asks through three command links how to carry the current location
	 * over to it, the first being the default. The chosen button goes to handleDatumChoice and
	 * closing the dialog picks nothing. It builds the same dialog as showDatumChangedDialog, which
	 * is the method the combo box listener calls.
	 */
	private void onDatumChanged(Datum oldDatumValue, Datum newDatumValue)
	{
		AppPreferences.getInstance().setDatum(newDatumValue);
		
		CommandLinksDialog.CommandLinksButtonType reCalcUtmCommandLinkButtonType =
			new CommandLinksDialog.CommandLinksButtonType(
				MessageBundle.MAIN_APPLICATION_VIEW.getString("recalculateUTM.txt"),
				MessageBundle.MAIN_APPLICATION_VIEW.getString("recalculateUTM.long.txt"),
				true
			);
		CommandLinksDialog.CommandLinksButtonType reCalcLatLongCommandLinkButtonType =
			new CommandLinksDialog.CommandLinksButtonType(
				MessageBundle.MAIN_APPLICATION_VIEW.getString("recalculateLatLong.txt"),
				MessageBundle.MAIN_APPLICATION_VIEW.getString("recalculateLatLong.long.txt"),
				false
			);
		CommandLinksDialog.CommandLinksButtonType doNothingCommandLinkButtonType =
			new CommandLinksDialog.CommandLinksButtonType(
				MessageBundle.MAIN_APPLICATION_VIEW.getString("doNothing.txt"),
				MessageBundle.MAIN_APPLICATION_VIEW.getString("doNothing.long.txt"),
				false
			);
		
		CommandLinksDialog datumChangedDialog = new CommandLinksDialog(
			reCalcUtmCommandLinkButtonType,
			reCalcLatLongCommandLinkButtonType,
			doNothingCommandLinkButtonType
		);
		datumChangedDialog.initModality(Modality.APPLICATION_MODAL);
		datumChangedDialog.initOwner(UTMCoordinateConverterApplication.getStage());
		// Title, header and content come from the controller's resources bundle, while the button
		// texts come from MessageBundle.MAIN_APPLICATION_VIEW; the header's two format slots take
		// the old and new datum names.
		datumChangedDialog.setTitle(
			this.resources.getString("datumChangedDialogTitle.txt"));
		datumChangedDialog.setHeaderText(String.format(
			this.resources.getString("datumChangedDialogHeader.txt"),
			oldDatumValue.getName(), newDatumValue.getName()));
		datumChangedDialog.setContentText(
			this.resources.getString("datumChangedDialogContentText.txt"));
		datumChangedDialog.getDialogPane().setPrefWidth(600);
		
		datumChangedDialog.showAndWait()
			.ifPresent(selectedButtonType ->
			{
				handleDatumChoice(reCalcUtmCommandLinkButtonType, newDatumValue,
					reCalcLatLongCommandLinkButtonType, selectedButtonType);
			});
	}
	
	/**
	 * Runs after the options dialog has saved: it applies a changed theme or font size, refreshes
	 * the map marker, sets map tile caching, and applies the saved log level, in that order.
	 */
	private void applyUserSettings()
	{
		// get the new theme
		Theme changedTheme = AppPreferences.getInstance().getTheme();
		logger.debug("Updated Settings theme: {}, current theme: {}", changedTheme, this.theme);
		// Theme is an enum, so comparing references is enough to detect a change.
		if(changedTheme != this.theme)
		{
			// non-JMetro themes are applied right away
			if(changedTheme != Theme.JMETRO_LIGHT && changedTheme != Theme.JMETRO_DARK)
			{
				// set theme to new theme
				applyTheme();
			}
			else
			{
				// A switch to a JMetro theme is not applied live: the user is asked to confirm and
				// the application exits on OK, while this.theme is left as it was.
				logger.debug("Switch to a JMetro theme.");
				// ask the user to confirm; the application exits on OK
				Alert alert =
					UtmPosition.createConfirmationAlert(
						UTMCoordinateConverterApplication.getStage(),
						MessageBundle.MAIN_APPLICATION_VIEW.getString("jmetroAlert.title"),
						MessageBundle.MAIN_APPLICATION_VIEW.getString("jmetroAlert.head"),
						MessageBundle.MAIN_APPLICATION_VIEW.getString("jmetroAlert.msg")
					);
				
				Optional<ButtonType> alertResult = alert.showAndWait();
				
				// Only OK leads to exitOnOk; any other button or closing the alert leaves the
				// application running.
				alertResult.filter(buttonTypeClicked -> (buttonTypeClicked == ButtonType.OK))
					.ifPresent(this::exitOnOk);
			}
		}
		
		FontSize changedFontSize = AppPreferences.getInstance().getFontSize();
		logger.debug("Updated Font Size: {}, current Font Size: {}", changedFontSize, this.fontSize);
		// Font size is checked separately, so a theme change and a font change in one save are
		// both handled.
		if(changedFontSize != this.fontSize)
		{
			applyFontSize();
		}
		
		// refresh the marker to use new settings
		this.mapPane.refreshMarker();
		// turn the map tile cache on or off
		MapController.initMapCaching();
		
		// refresh the logger level
		LoggingUtils.applyLogLevel(AppPreferences.getInstance().getLogLevel());
	}
	
	/**
	 * Applies the saved theme to the scene: icons first, then the stylesheet list, then the map
	 * and the results panes, and finally records the theme as current.
	 */
	public final void applyTheme()
	{
		// Icons are chosen from the saved theme before any stylesheet changes.
		updateMenuIcons();
		
		// get the new theme
		Theme changedTheme = AppPreferences.getInstance().getTheme();
		
		Scene stageScene = rootPane.getScene();
		logger.debug("Current Stylesheets: {}", stageScene.getStylesheets());
		
		// logic for setting theme
		switch(changedTheme)
		{
			// The plain themes clear every stylesheet but the font size sheet, JMetro styling
			// included, and then add the base and theme sheets again.
			case LIGHT ->
			{
				// Keeping only sheets whose URL contains css/font-size preserves the font choice.
				// Example: [font-size sheet, application.css, dark sheet] becomes [font-size
				// sheet], then application.css and the light sheet are appended.
				logger.debug("Switching to light theme");
				// de reference jMetro object - GC will dispose of it if necessary
				this.jMetro = null;
				// clear stylesheets
				stageScene.getStylesheets().removeIf(s -> !s.contains("css/font-size"));
				
				// add main css file
				stageScene.getStylesheets().add(getClass().getResource("/css/application.css").toExternalForm());
				
				// set theme css
				stageScene
					.getStylesheets()
					.add(getClass().getResource(Theme.LIGHT.getStylesheetPath()).toExternalForm());
			}
			case DARK ->
			{
				logger.debug("Switching to dark theme");
				this.jMetro = null;
				stageScene.getStylesheets().removeIf(s -> !s.contains("css/font-size"));
				stageScene.getStylesheets().add(getClass().getResource("/css/application.css").toExternalForm());
				stageScene
					.getStylesheets()
					.add(getClass().getResource(Theme.DARK.getStylesheetPath()).toExternalForm());
			}
			case JMETRO_LIGHT ->
			{
				logger.debug("Switching to JMetro light theme");
				// JMetro is attached to the scene, then application.css and the JMetro theme sheet
				// are appended; nothing is removed on this path.
				this.jMetro = new JMetro(Style.LIGHT);
				this.jMetro.setScene(stageScene);
				stageScene.getStylesheets().add(getClass().getResource("/css/application.css").toExternalForm());
				stageScene.getStylesheets()
					.add(getClass().getResource(Theme.JMETRO_LIGHT.getStylesheetPath()).toExternalForm());
			}
			case JMETRO_DARK ->
			{
				logger.debug("Switching to JMetro dark theme");
				this.jMetro = new JMetro(Style.DARK);
				this.jMetro.setScene(stageScene);
				stageScene.getStylesheets().add(getClass().getResource("/css/application.css").toExternalForm());
				stageScene
					.getStylesheets()
					.add(getClass().getResource(Theme.JMETRO_DARK.getStylesheetPath()).toExternalForm());
			}
		}
		
		logger.debug("Stylesheets after: {}", stageScene.getStylesheets());
		
		// The map updates its own styling after the scene's sheets are in place.
		this.mapPane.updateTheme();
		// update the icons on the results panes so they render correctly with the chosen theme
		this.decimalDegreesResultsPane.onRefresh();
		this.degreeMinutesResultsPane.onRefresh();
		this.degreeMinutesSecondsResultsPane.onRefresh();
		this.utmResultsPane.onRefresh();
		
		// update current theme
		this.theme = changedTheme;
	}
	
	/**
	 * Only Windows gets theme-specific menu icons; elsewhere the icons stay as loaded from the
	 * FXML. JMetro dark and light have their own sets, DARK uses the colour icons with a dark
	 * reset icon, and LIGHT or any other theme falls to the plain colour set.
	 */
	private void updateMenuIcons()
	{
		if (SystemUtils.IS_OS_WINDOWS)
		{
			if (AppPreferences.getInstance().getTheme() == Theme.JMETRO_DARK)
			{
				this.exitMenuItemImageView.setImage(IconResource.EXIT_JMETRO_DARK_16.loadImage());
				this.cutMenuItemImageView.setImage(IconResource.CUT_JMETRO_DARK_16.loadImage());
				this.copyMenuItemImageView.setImage(IconResource.COPY_JMETRO_DARK_16.loadImage());
				this.pasteMenuItemImageView.setImage(IconResource.PASTE_JMETRO_DARK_16.loadImage());
				this.resetMenuItemImageView.setImage(IconResource.RESET_JMETRO_DARK_16.loadImage());
				this.optionsMenuItemImageView.setImage(IconResource.SETTINGS_JMETRO_DARK_16.loadImage());
				this.viewLogMenuItemImageView.setImage(IconResource.EVENT_LOG_JMETRO_DARK_16.loadImage());
				this.aboutMenuItemImageView.setImage(IconResource.ABOUT_JMETRO_DARK_16.loadImage());
			}
			else if (AppPreferences.getInstance().getTheme() == Theme.JMETRO_LIGHT)
			{
				this.exitMenuItemImageView.setImage(IconResource.EXIT_JMETRO_LIGHT_16.loadImage());
				this.resetMenuItemImageView.setImage(IconResource.RESET_JMETRO_LIGHT_16.loadImage());
				this.cutMenuItemImageView.setImage(IconResource.CUT_JMETRO_LIGHT_16.loadImage());
				this.copyMenuItemImageView.setImage(IconResource.COPY_JMETRO_LIGHT_16.loadImage());
				this.pasteMenuItemImageView.setImage(IconResource.PASTE_JMETRO_LIGHT_16.loadImage());
				this.optionsMenuItemImageView.setImage(IconResource.SETTINGS_JMETRO_LIGHT_16.loadImage());
				this.viewLogMenuItemImageView.setImage(IconResource.EVENT_LOG_JMETRO_LIGHT_16.loadImage());
				this.aboutMenuItemImageView.setImage(IconResource.ABOUT_JMETRO_LIGHT_16.loadImage());
			}
			else if (AppPreferences.getInstance().getTheme() == Theme.DARK)
			{
				this.exitMenuItemImageView.setImage(IconResource.EXIT_COLOR_16.loadImage());
				this.resetMenuItemImageView.setImage(IconResource.RESET_COLOR_DARK_16.loadImage());
				this.cutMenuItemImageView.setImage(IconResource.CUT_COLOR_16.loadImage());
				this.copyMenuItemImageView.setImage(IconResource.COPY_COLOR_16.loadImage());
				this.pasteMenuItemImageView.setImage(IconResource.PASTE_COLOR_16.loadImage());
				this.optionsMenuItemImageView.setImage(IconResource.SETTINGS_COLOR_16.loadImage());
				this.viewLogMenuItemImageView.setImage(IconResource.EVENT_LOG_COLOR_16.loadImage());
				this.aboutMenuItemImageView.setImage(IconResource.ABOUT_COLOR_16.loadImage());
			}
			else
			{
				this.exitMenuItemImageView.setImage(IconResource.EXIT_COLOR_16.loadImage());
				this.resetMenuItemImageView.setImage(IconResource.RESET_COLOR_16.loadImage());
				this.cutMenuItemImageView.setImage(IconResource.CUT_COLOR_16.loadImage());
				this.copyMenuItemImageView.setImage(IconResource.COPY_COLOR_16.loadImage());
				this.pasteMenuItemImageView.setImage(IconResource.PASTE_COLOR_16.loadImage());
				this.optionsMenuItemImageView.setImage(IconResource.SETTINGS_COLOR_16.loadImage());
				this.viewLogMenuItemImageView.setImage(IconResource.EVENT_LOG_COLOR_16.loadImage());
				this.aboutMenuItemImageView.setImage(IconResource.ABOUT_COLOR_16.loadImage());
			}
		}
	}
	
	/**
	 * Swaps the font size sheet: every sheet whose URL contains css/font-size is removed, then the
	 * saved size's sheet is appended. Example: [font-size sheet, application.css, light sheet]
	 * becomes [application.css, light sheet, new font-size sheet]. The new path must contain
	 * css/font-size so both this method and the plain themes in applyTheme can find it later.
	 */
	public final void applyFontSize()
	{
		FontSize changedFontSize = AppPreferences.getInstance().getFontSize();
		
		Scene stageScene = rootPane.getScene();
		logger.debug("Current Stylesheets: {}", stageScene.getStylesheets());
		
		// remove previous fontSize stylesheet
		stageScene.getStylesheets().removeIf(s -> s.contains("css/font-size"));
		logger.debug("Stylesheets after removal: {}", stageScene.getStylesheets());
		
		// add new font size
		stageScene.getStylesheets().add(getClass().getResource(changedFontSize.getStylesheetPath()).toExternalForm());
		
		logger.debug("Stylesheets after adding: {}", stageScene.getStylesheets());
		
		// update current fontSize
		this.fontSize = changedFontSize;
	}
	
	/**
	 * Resets the four input panes only; the results panes are not called.
	 */
	private void resetPanes()
	{
		logger.debug("Inside resetUI");
		this.decimalDegreesPane.resetUI();
		
		this.degreeMinutesPane.resetUI();
		
		this.degreeMinutesSecondsPane.resetUI();
		
		this.utmPane.resetUI();
	}
	
	/**
	 * Exits the application
	 *
	 * @param okButtonType button clicked
	 */
	private void exitOnOk(ButtonType okButtonType)
	{
		exitApplication();
	}
	
	/**
	 * Matches the clicked ButtonType by identity against the ButtonType wrapped by each command
	 * link. Recalculate UTM builds a new Location from the current latitude and longitude with the
	 * new datum; recalculate lat/long builds one from northing and easting. setLocation then
	 * pushes it to every bound pane and updateMap is flipped so the map redraws: false becomes
	 * true, and the next datum change flips it back, still a change.
	 */
	private void handleDatumChoice(
		CommandLinksDialog.CommandLinksButtonType reCalcUtmCommandLinkButtonType,
		Datum newDatumValue,
		CommandLinksDialog.CommandLinksButtonType reCalcLatLongCommandLinkButtonType,
		ButtonType selectedButtonType)
	{
		logger.debug("{}, selected.", selectedButtonType.getText());
		
		if (selectedButtonType == reCalcUtmCommandLinkButtonType.getButtonType())
		{
			logger.debug("Recalculate UTM");
			Location updatedLocation = new Location(getLocation().getLatitude(),
				getLocation().getLongitude(), newDatumValue);
			setLocation(updatedLocation);

			logger.debug("update map");
			boolean currentValue = this.updateMap.get();
			logger.debug("Current value of updateMap: {}, Updating to {}", currentValue,
				!currentValue);
			setUpdateMap(!currentValue);
		}
		else if (selectedButtonType == reCalcLatLongCommandLinkButtonType.getButtonType())
		{
			logger.debug("Recalculate Lat/Long");
			Location updatedLocation = new Location(
				getLocation().getNorthing(),
				getLocation().getEasting(),
				newDatumValue
			);
			setLocation(updatedLocation);

			logger.debug("update map");
			boolean currentValue = this.updateMap.get();
			logger.debug("Current value of updateMap: {}, Updating to {}", currentValue,
				!currentValue);
			setUpdateMap(!currentValue);
		}
		else
		{
			logger.debug("Do Nothing.");
		}
	}
	
	/**
	 * Target of the combo box value listener. The new datum is saved before the dialog opens, so
	 * the preference changes even if the user closes the dialog or picks do nothing. Of the three
	 * command links, recalculate UTM is the default.
	 */
	private void showDatumChangedDialog(ObservableValue observable, Datum oldDatum, Datum newDatum)
	{
		logger.debug("Datum changed: Old value: {}, New value: {}", oldDatum, newDatum);
		
		AppPreferences.getInstance().setDatum(newDatum);
		
		CommandLinksDialog.CommandLinksButtonType reCalcUtmButtonType =
			new CommandLinksDialog.CommandLinksButtonType(
				MessageBundle.MAIN_APPLICATION_VIEW.getString("recalculateUTM.txt"),
				MessageBundle.MAIN_APPLICATION_VIEW.getString("recalculateUTM.long.txt"),
				true
			);
		CommandLinksDialog.CommandLinksButtonType reCalcLatLongButtonType =
			new CommandLinksDialog.CommandLinksButtonType(
				MessageBundle.MAIN_APPLICATION_VIEW.getString("recalculateLatLong.txt"),
				MessageBundle.MAIN_APPLICATION_VIEW.getString("recalculateLatLong.long.txt"),
				false
			);
		CommandLinksDialog.CommandLinksButtonType doNothingButtonType =
			new CommandLinksDialog.CommandLinksButtonType(
				MessageBundle.MAIN_APPLICATION_VIEW.getString("doNothing.txt"),
				MessageBundle.MAIN_APPLICATION_VIEW.getString("doNothing.long.txt"),
				false
			);
		
		CommandLinksDialog dialog = new CommandLinksDialog(
			reCalcUtmButtonType,
			reCalcLatLongButtonType,
			doNothingButtonType
		);
		dialog.initModality(Modality.APPLICATION_MODAL);
		dialog.initOwner(UTMCoordinateConverterApplication.getStage());
		dialog.setTitle(this.resources.getString("datumChangedDialogTitle.txt"));
		dialog.setHeaderText(String.format( this.resources.getString("datumChangedDialogHeader.txt"),
			oldDatum.getName(), newDatum.getName()));
		dialog.setContentText(
			this.resources.getString("datumChangedDialogContentText.txt"));
		dialog.getDialogPane().setPrefWidth(600);
		
		// An empty Optional, from closing the dialog, skips handleDatumChoice, leaving the datum
		// changed and the location as it was.
		dialog.showAndWait()
			.ifPresent(selectedButton ->
				handleDatumChoice(reCalcUtmButtonType, newDatum, reCalcLatLongButtonType,
					selectedButton));
	}
	
	/**
	 * Creates a cell for the datum comboBox that shows the datum name with its description as
	 * tooltip
	 *
	 * @param listView A List View
	 * @return ListCell for the datum comboBox
	 */
	private ListCell<Datum> createDatumCell(ListView<Datum> listView)
	{
		// Cells are reused as the list scrolls, so updateItem must clear text and graphic for
		// empty rows; filled rows show the datum name with a tooltip holding its description.
		return new ComboBoxListCell<>()
		{
			@Override
			public void updateItem(Datum item, boolean empty)
			{
				super.updateItem(item, empty);
				
				if(item == null || empty)
				{
					setText(null);
					setGraphic(null);
				}
				else
				{
					Tooltip tooltip = new Tooltip(item.getDescription());
					
					setText(item.getName());
					setTooltip(tooltip);
				}
			}
		};
	}
}

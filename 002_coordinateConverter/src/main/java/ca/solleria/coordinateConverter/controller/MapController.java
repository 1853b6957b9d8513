/*
 * Shows a tile map beside the converter and keeps one marker on it in step with the shared
 * location and its "map synced" flag. Start-up fills the three combo boxes from saved preferences,
 * then binds labels and listeners and configures and starts the map view. A location reaches the
 * map in two ways: from outside, through the update-map and map-synced properties, or from a map
 * click, which sets the location and marks the map as synced. Each placement removes the current
 * marker and adds a replacement, grey while unsynced, and the marker label and pointer label are
 * formatted in the selected location format. Changes to zoom, map source, marker colour, format
 * and tile caching are written back to the preferences singleton.
 */
package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.UTMCoordinateConverterApplication;
import ca.solleria.coordinateConverter.i18n.MessageBundle;
import ca.solleria.coordinateConverter.f.UtmPosition;
import ca.solleria.coordinateConverter.preferences.AppPreferences;
import ca.solleria.coordinateConverter.preferences.MapSource;
import ca.solleria.coordinateConverter.utm.Location;
import ca.solleria.coordinateConverter.model.LocationFormat;
import ca.solleria.coordinateConverter.model.MarkerColor;
import ca.solleria.coordinateConverter.model.Northing;
import ca.solleria.coordinateConverter.util.IconResource;

import com.sothawo.mapjfx.Coordinate;
import com.sothawo.mapjfx.MapType;
import com.sothawo.mapjfx.MapView;
import com.sothawo.mapjfx.Marker;
import com.sothawo.mapjfx.event.MapViewEvent;
import com.sothawo.mapjfx.offline.OfflineCache;

import java.io.IOException;

import javafx.beans.binding.BooleanExpression;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.ComboBoxListCell;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.control.PrefixSelectionComboBox;

/**
 * The location, datum, map-synced and update-map properties used throughout are inherited from the
 * base controller and shared with the rest of the window.
 */
public final class MapController extends BaseController3 {
    private static final Logger LOG = LogManager.getLogger(MapController.class);
    
    /**
     * Fallback map centre used at start-up and whenever no location has been set when the map
     * finishes initialising.
     */
    private static final Coordinate DEFAULT_CENTRE = new Coordinate(49.26089, -123.11395);

    @FXML
    private PrefixSelectionComboBox<MapSource> mapSourceComboBox;

    @FXML
    private Label markerLocationValueLabel;

    @FXML
    private Button reCenterMapButton;

    @FXML
    private ImageView reCenterMapButtonImageView;

    @FXML
    private Label instructionsTextLabel;

    @FXML
    private PrefixSelectionComboBox<LocationFormat> locationFormatComboBox;

    @FXML
    private PrefixSelectionComboBox<MarkerColor> markerColourComboBox;

    @FXML
    private Label pointerLocationValueLabel;

    @FXML
    private Label zoomLevelValueLabel;

    @FXML
    private MapView mapView;

    @FXML
    private VBox mapVBox;

    /**
     * Reassigned by showMarker and refreshMarker, which remove the old marker from the map before
     * adding its replacement, so only one of these markers is on the map at a time.
     */
    private Marker currentMarker = Marker.createProvided(Marker.Provided.BLUE);
    
    // Marker shown when the map is not synced.
    private final Marker grayMarker = new Marker(MapController.class.getResource("/images/markers/gray-map-marker-64.png"), -32, -64);    
    
    //***************************
    // Initialize
    //***************************
    @Override
    protected void initialize() {
        LOG.debug("Inside initialize()");
        
        // The combo boxes are filled before initializeUI because its listeners, and showMarker,
        // read their current values.
        initMapSource();
        initLocationFormat();
        initMarkerColour();
        updateReCentreImage();
        initializeUI();
        
    } // End of initialize()
    
    @Override
    protected void initializeUI() {
        LOG.debug("Inside initializeUI()");
        
        // The button stays disabled while there is no location to centre on.
        reCenterMapButton.disableProperty()
                .bind(BooleanExpression.booleanExpression(locationProperty().isNull()));
        // Rounds the zoom for display, so a zoom of 12.0 shows as "12".
        zoomLevelValueLabel.textProperty().bind(mapView.zoomProperty().asString("%.0f"));
        mapView.zoomProperty().addListener((observable, oldValue, newValue) -> {
            // intValue truncates, so a zoom of 12.7 would be saved as 12.
            AppPreferences.getInstance().setZoomLevel(newValue.intValue());
        });
        
        // Triggered from outside this controller when a new location should be drawn; it expects a
        // location to be set already, draws the marker centred on it and then marks the map as
        // synced.
        updateMapProperty().addListener((observable, oldValue, newValue) -> {
            LOG.debug("updateMapPropertyChanged: Old value: {}, New value: {}",
                    oldValue, newValue);
            LOG.debug("Location: {}", 
                    locationProperty().get().formatUtm(1));
            Coordinate coordinate = 
                    new Coordinate(locationProperty().get().getLatitudeValue(), 
                            locationProperty().get().getLongitudeValue());
            showMarker(coordinate, true);
            setMapSynced(true);
        });  
        
        // The synced flag is also set to true by map clicks, so this listener runs for both
        // sources of change and swaps the marker to the colour or grey version.
        mapSyncedProperty().addListener((observable, oldValue, newValue) -> {
            LOG.debug("Map Synced property changed.");
            refreshMarker();
            if (mapSyncedProperty().get()) {
                // Clear the "not-synced" style.
                mapVBox.getStyleClass().clear();
                markerLocationValueLabel.getStyleClass()
                        .removeIf(styleClass -> styleClass.equals("not-synced"));
            }
            else {
                // Apply the "not-synced" style.
                mapVBox.getStyleClass().add("not-synced");
                markerLocationValueLabel.getStyleClass().add("not-synced");
            }
        });  
        
        initMap();
        
    } // End of initializeUI()
    
    //***************************
    // initMapSource
    //***************************
    private void initMapSource() {
        // Offers every map source and preselects the one saved in the preferences; the source
        // itself is applied to the map later, in initMap.
        mapSourceComboBox.getItems().addAll(MapSource.getAll());
        MapSource mapSource = AppPreferences.getInstance().getMapSource();
        mapSourceComboBox.setValue(mapSource);
        mapSourceComboBox.setCellFactory(param -> new ComboBoxListCell<>() {
            @Override
            public void updateItem(MapSource item, boolean empty) {
                super.updateItem(item, empty);
                // Cells are reused while the list scrolls, so empty cells must clear their text
                // and graphic or they would keep an earlier item's content.
                if (empty || item == null) {
                    setText(null);
                    setGraphic(null);
                }
                else {
                    Tooltip tooltip = new Tooltip(item.getDisplayName());
                    setText(item.getDisplayName());
                    setTooltip(tooltip);
                }
            }
        });       
    } // End of initMapSource()
    
    //***************************
    // initLocationFormat
    // Initialize the location format combo box.
    // Setup combo box cell rendering.
    //
    //***************************
    private void initLocationFormat() {
        locationFormatComboBox.getItems().addAll(LocationFormat.values());
        // Starts from the saved format; the listener below is added after this setValue, so
        // setting the initial value does not write it back.
        locationFormatComboBox.setValue(AppPreferences.getInstance().getLocationFormat());
        locationFormatComboBox.setCellFactory(param -> new ComboBoxListCell<>() {
            @Override
            public void updateItem(LocationFormat item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setGraphic(null);
                }
                else {
                    Tooltip tooltip = new Tooltip(item.getAbbreviation());
                    setText(item.getName());
                    setTooltip(tooltip);
                }
            }
        });    
        locationFormatComboBox.valueProperty().addListener((observable, oldValue, newValue) -> {
            // A format change saves the choice and redraws the marker label at once; the pointer
            // label is only reformatted on the next pointer move.
            AppPreferences.getInstance().setLocationFormat(newValue);
            // Passing a null location is allowed: updateMarkerLocationLabel then leaves the label
            // unchanged.
            updateMarkerLocationLabel(locationProperty().get());
        });          
    } // End of initLocationFormat()
    
    //***************************
    // initMarkerColour
    // Initialize the marker colour combo box.
    // Setup combo box cell rendering.
    //
    //***************************
    private void initMarkerColour() {
        markerColourComboBox.getItems().addAll(MarkerColor.values());
        // The marker colour is saved only through handleMarkerColourComboBoxAction, not through a
        // value listener.
        markerColourComboBox.setValue(AppPreferences.getInstance().getMarkerColor());
        markerColourComboBox.setCellFactory(param -> new ComboBoxListCell<>() {
            @Override
            public void updateItem(MarkerColor item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setGraphic(null);
                }
                else {
                    // Each entry shows its name beside a thumbnail of the marker image.
                    setText(item.toString());
                    ImageView imageView = new ImageView(item.getThumbnailImage());
                    setGraphic(imageView);
                }
            }
        });       
    } // End of initMarkerColour()    
    
    //***************************
    // updateReCentreImage
    //
    //***************************    
    private void updateReCentreImage() {
        // Picks the icon variant that contrasts with the current theme; updateTheme calls this
        // again after a theme change.
        if(AppPreferences.getInstance().getTheme().isDark()) {
            reCenterMapButtonImageView.setImage(IconResource.WIN_10_HUNT_DARK_16.loadImage());
        }
        else {
            reCenterMapButtonImageView.setImage(IconResource.WIN_10_HUNT_16.loadImage());
        }
    } // End of updateReCentreImage 
    
    //***************************
    // initMap
    //
    //***************************    
    private void initMap() {
        LOG.debug("Inside initializeMap()");
        MapSource mapSource = AppPreferences.getInstance().getMapSource();
        // The XYZ parameters of the saved source must be set before switching the map type to XYZ
        // so the first tiles load from that source.
        mapView.setXYZParam(mapSource.getXyzParam());
        mapView.setMapType(MapType.XYZ);
       
        mapView.setCenter(DEFAULT_CENTRE);

        // Set the zoom level.
        mapView.setZoom(AppPreferences.getInstance().getZoomLevel());     
                
        // Setup event listeners
        mapView.addEventHandler(MapViewEvent.MAP_POINTER_MOVED, 
                event -> updatePointerLocation(event));
        
        // Apply the map caching preference.
        initMapCaching();
        
        // A click sets the location before calling showMarker, because showMarker only draws when
        // a location exists; passing false keeps the view from jumping to the clicked point.
        mapView.addEventHandler(MapViewEvent.MAP_CLICKED, event -> {
            Coordinate coord = event.getCoordinate();
            LOG.debug("Clicked: {}", coord);
            // The click coordinate is paired with the currently selected datum, so the same point
            // can convert to different values under another datum.
            Location mapClickLocation = new Location(coord, datumProperty().get());
            locationProperty().set(mapClickLocation);
            showMarker(coord, false);
            mapSyncedProperty().setValue(Boolean.TRUE);
        });          
        
        // Event handlers are registered before the view is started, so they are in place for the
        // first events.
        mapView.initialize();
        
        // Listen for when the map has initialized.
        mapView.initializedProperty().addListener((observable, oldValue, newValue) -> {
            LOG.debug("Map Initialized. Old value: {}, New value: {}",
                    oldValue, newValue);
            LOG.debug("LocationProperty: {}", 
                    locationProperty());
            Coordinate initialCoordinate;
            // A location set in the converter before the map finished loading is shown here;
            // otherwise the marker step in showMarker is skipped and only the view moves to the
            // default centre.
            if (locationProperty().isNotNull().get()) {
                // Location was set in UI Control.
                initialCoordinate = 
                        new Coordinate(locationProperty().get().getLatitudeValue(), 
                                locationProperty().get().getLongitudeValue());                    
            }
            else {
                // Assume no location was set, so use the default
                // centre.
                initialCoordinate = DEFAULT_CENTRE;
            }
            showMarker(initialCoordinate, true);
        });
        
    } // End of initMap    
    
    //******** Listeners **************

    //***************************
    // handleMapSourceComboBoxAction
    //***************************
    @FXML
    private void handleMapSourceComboBoxAction(ActionEvent event) {
        LOG.debug("Inside handleMapSourceComboBoxAction: {}", event);

        // getValue is expected to be non-null here; the combo box was preselected from the
        // preferences.
        LOG.debug("Setting map source to: {}", mapSourceComboBox.getValue().getDisplayName());
        mapView.setXYZParam(mapSourceComboBox.getValue().getXyzParam());
        
        // Forces the reloading of map sources.
        mapView.setMapType(MapType.OSM);
        // The XYZ parameters were replaced above, so switching back to XYZ loads tiles from the
        // new source.
        mapView.setMapType(MapType.XYZ);
        
        // Saved after the map is switched, so initMap uses this source on the next start.
        AppPreferences.getInstance().setMapSource(mapSourceComboBox.getValue());
    } // End of handleMapSourceComboBoxAction(...
        
    //***************************
    // handleReCentreButtonAction
    // Reset the map centre to the marker.
    //
    //***************************
    @FXML
    private void handleReCentreButtonAction(ActionEvent event) {
        LOG.debug("Inside handleReCentreButtonAction: {}", event);
        // A hidden marker has no useful position, so the button then does nothing.
        if (currentMarker.getVisible()) {
            Coordinate markerCoordinate = currentMarker.getPosition();
            mapView.setCenter(markerCoordinate);
        }
    } // End of handleReCentreButtonAction(...  
    
    //***************************
    // handleMarkerColourComboBoxAction
    //
    //***************************
    @FXML
    private void handleMarkerColourComboBoxAction(ActionEvent event) {
        LOG.debug("Inside handleMarkerColourComboBoxAction: {}", event);
        AppPreferences.getInstance().setMarkerColor(markerColourComboBox.getValue());
        // refreshMarker picks grey instead of the chosen colour while the map is not synced, so
        // the new colour only shows once the map is synced again.
        if (currentMarker.getVisible()) {
            refreshMarker();
        }
    } // End of handleMarkerColourComboBoxAction(...    

    //******** Functions **************    
    
    //***************************
    // initMapCaching
    //
    // Turns map tile caching on or off to match the preferences.
    //***************************
    protected static void initMapCaching() {
        LOG.debug("Inside setMapCaching()");
        boolean cacheMapsFlag = AppPreferences.getInstance().getCacheTiles();
        LOG.debug("cache map: {}", cacheMapsFlag);
        OfflineCache offlineCache = OfflineCache.INSTANCE;
        LOG.debug("Offline cache isNotActive: {}", offlineCache.isNotActive());
        // Equal values mean a mismatch: for example the preference true with the cache inactive
        // (isNotActive true) turns caching on, while true with the cache active leaves it alone.
        if (cacheMapsFlag == offlineCache.isNotActive()) {
            // Need to update caching
            LOG.debug("Updating caching");
            try {
                // The directory is set before activation so the cache has somewhere to store tiles
                // when it starts.
                offlineCache.setCacheDirectory(Northing.getMapCacheDirectory());
                offlineCache.setActive(cacheMapsFlag);
                // Only turning caching off shows the alert; turning it on is silent.
                if (!cacheMapsFlag) {
                    // Just disabled caching.
                    Alert alert = UtmPosition.createInformationAlert(
                            UTMCoordinateConverterApplication.getPrimaryStage(),
                            MessageBundle.MAPJFX_VIEW.getString("cachingAlert.title"),
                            MessageBundle.MAPJFX_VIEW.getString("cachingAlert.head"),
                            MessageBundle.MAPJFX_VIEW.getString("cachingAlert.msg"));
                    alert.showAndWait();                     
                }
            } catch (IOException ioe) {
                LOG.warn("Error setting up map caching.", ioe);
            } catch (Exception ex) {
                LOG.error("Unknown error while setting up map caching.", ex);
            }
        }
        else {
            LOG.debug("No need to update caching.");
            // No need to update caching
        }
    } // End of initMapCaching()      
    
    //***************************
    // refreshMarker
    // Replaces the current marker with one of the selected colour, or
    // with the gray marker when the map is not synced.
    //
    //***************************
    private void refreshMarker() {
        // The old marker's position is read before it is removed so the replacement appears at the
        // same spot.
        Coordinate markerPosition = currentMarker.getPosition();
        mapView.removeMarker(currentMarker);
        if (mapSyncedProperty().get()) {
            MarkerColor markerColour = markerColourComboBox.getValue();
            // getMarker on the colour enum supplies the marker used for that colour.
            currentMarker = markerColour.getMarker();
        }
        else {
            currentMarker = grayMarker;
        }
        // The marker is made visible even if the one it replaces was hidden.
        currentMarker.setPosition(markerPosition);
        currentMarker.setVisible(true);
        mapView.addMarker(currentMarker);
    } // End of refreshMarker()    
      
    //***************************
    // updatePointerLocation
    // Display the location of the mouse pointer on the map.
    //
    //***************************
    private void updatePointerLocation(MapViewEvent event) {
        Coordinate coordinate = event.getCoordinate();
        LOG.debug("Pointer at: {}", coordinate);
        LOG.debug("Map Pointer Datum: {}", getDatum());
        // Each pointer move builds a Location with the current datum, so the pointer readout
        // follows the datum selection.
        Location location = new Location(coordinate, datumProperty().get());
        LOG.debug("Pointer UTM: {}", location.formatUtm(2));
        
        String pointerLocationValue;
        LocationFormat locationFormat = locationFormatComboBox.getValue();
        // The chosen format also supplies the decimal places; for example UTM uses formatUtm with
        // the UTM entry's own precision.
        switch (locationFormat) {
            case DECIMAL_DEGREES:
                pointerLocationValue = location.formatDecimalDegrees(locationFormat.getDecimalPlaces());
                break;
            case DEGREES_MINUTES:
                pointerLocationValue = location.formatDegreesMinutes(locationFormat.getDecimalPlaces());
                break;
            case DEGREES_MINUTES_SECONDS:
                pointerLocationValue = location.formatDegreesMinutesSeconds(locationFormat.getDecimalPlaces());
                break;
            case UTM:
                pointerLocationValue = location.formatUtm(locationFormat.getDecimalPlaces());
                break;
            default:
                // This should never happen.
                pointerLocationValue = location.formatDecimalDegrees(LocationFormat.DECIMAL_DEGREES.getDecimalPlaces());
        }

        pointerLocationValueLabel.setText(pointerLocationValue);
    } // End of updatePointerLocation(MapViewEvent event)    

    //***************************
    // showMarker
    // 
    //***************************
    private void showMarker(Coordinate locationCoordinate,
            boolean centerOnNewLocation) {
        LOG.debug("Update map to: {}", locationCoordinate);
        // The current marker is always removed, so with no location set the map is left with no
        // marker at all.
        mapView.removeMarker(currentMarker);
        if (locationProperty().get() != null) {
            MarkerColor markerColour = markerColourComboBox.getValue();
            // Always uses the chosen colour, even when called while unsynced; the synced listener
            // in initializeUI swaps to grey when the flag changes.
            currentMarker = markerColour.getMarker();
            currentMarker.setPosition(locationCoordinate);
            currentMarker.setVisible(true);
            mapView.addMarker(currentMarker);
            updateMarkerLocationLabel(locationProperty().get());
        }
        // Centring does not depend on a location, so the view can move to the default centre with
        // no marker drawn.
        if (centerOnNewLocation) {
            mapView.centerProperty().set(locationCoordinate);
        }
    } // End of showMarker
    
    //***************************
    // updateMarkerLocationLabel
    //
    //***************************
    private void updateMarkerLocationLabel(Location location) {
        // A null location leaves the label with its previous text.
        if (location != null) {
            String mapMarkerLocationValue;
            LocationFormat locationFormat = locationFormatComboBox.getValue();
            // Uses the same format-to-formatter choice as updatePointerLocation, so the marker and
            // pointer labels always share a format.
            switch (locationFormat) {
                case DECIMAL_DEGREES:
                    mapMarkerLocationValue = location.formatDecimalDegrees(locationFormat.getDecimalPlaces());
                    break;
                case DEGREES_MINUTES:
                    mapMarkerLocationValue = location.formatDegreesMinutes(locationFormat.getDecimalPlaces());
                    break;
                case DEGREES_MINUTES_SECONDS:
                    mapMarkerLocationValue = location.formatDegreesMinutesSeconds(locationFormat.getDecimalPlaces());
                    break;
                case UTM:
                    mapMarkerLocationValue = location.formatUtm(locationFormat.getDecimalPlaces());
                    break;
                default:
                    // This should never happen.
                    mapMarkerLocationValue = location.formatDecimalDegrees(LocationFormat.DECIMAL_DEGREES.getDecimalPlaces());
            }
            markerLocationValueLabel.setText(mapMarkerLocationValue);
            // The tooltip repeats the full text so it can still be read when the label is too
            // narrow.
            markerLocationValueLabel.setTooltip(new Tooltip(mapMarkerLocationValue));
        }
    } // End of updateMarkerLocationLabel(...)    

//************************************
// Protected Methods
//************************************

    @Override
    protected void onExit() {
        // Do nothing
    }
    
    /**
     * Reloads the recentre icon so it matches any theme change.
     */
    protected void updateTheme() {
        updateReCentreImage();
    }
    
    /**
     * Resetting does nothing beyond logging; the marker, labels and map view keep their state.
     */
    @Override
    protected void resetUI() {
        LOG.debug("Inside resetUI");
        
    }
    
} // End of MapController

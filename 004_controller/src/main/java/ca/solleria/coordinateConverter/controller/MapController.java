package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.UTMCoordinateConverterApplication;
import ca.solleria.coordinateConverter.f.UtmPosition;
import ca.solleria.coordinateConverter.i18n.MessageBundle;
import ca.solleria.coordinateConverter.model.LocationFormat;
import ca.solleria.coordinateConverter.model.MarkerColor;
import ca.solleria.coordinateConverter.preferences.AppPreferences;
import ca.solleria.coordinateConverter.preferences.MapSource;
import ca.solleria.coordinateConverter.util.AppPaths;
import ca.solleria.coordinateConverter.utm.Location;

import com.sothawo.mapjfx.Coordinate;
import com.sothawo.mapjfx.MapLabel;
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

public final class MapController extends BaseController3 {
    private static final Logger LOG = LogManager.getLogger(MapController.class);
    /**
     * Used as the map centre and marker point when no location is set yet.
     */
    private static final Coordinate DEFAULT_CENTER = new Coordinate(49.260890, -123.113950); // Default map center if none provided
    @FXML
    private VBox mapVBox;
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

    /**
     * Starts as a provided marker that is never added to the map, so removeMarker, getVisible and
     * getPosition have an object to act on before the first location is shown.
     */
    private Marker marker = Marker.createProvided(Marker.Provided.BLUE);
    private MapLabel mapLabel;
    /**
     * The offsets place the bottom centre of the 64-pixel image on the coordinate, so the pin tip
     * marks the location rather than the image's top-left corner.
     */
    private final Marker grayMarker = new Marker(MapController.class.getResource("/images/markers/gray-map-marker-64.png"), -32, -64);

    @Override
    protected final void initialize() { // Called when the FXML elements have been populated
        LOG.debug("Inside initialize()");
        initMapSourceCombo();
        initLocationFormatCombo();
        initMarkerColourCombo();
        updateReCenterIcon();
        initializeUI();
    }

    @Override
    protected final void initializeUI() {
        LOG.debug("Inside initializeUI()");
        // Make the recentre map button inactive if no marker to recenter on
        reCenterMapButton.disableProperty().bind(BooleanExpression.booleanExpression(locationProperty().isNull()));
        // Zoom is shown with no decimals, e.g. 12.6 shows as "13".
        zoomLevelValueLabel.textProperty().bind(mapView.zoomProperty().asString("%.0f"));
        // Save the zoom level to settings
        mapView.zoomProperty().addListener((observable, oldValue, newValue) ->
            AppPreferences.getInstance().setZoomLevel(newValue.intValue()));
        // Move the marker to the current location whenever a map update is signalled
        updateMapProperty().addListener((observable, oldValue, newValue) -> {
            LOG.debug("updateMapPropertyChanged: Old value: {}, New value: {}", oldValue, newValue);
            LOG.debug("Location: {}", locationProperty().get().formatUtm(1));
            Coordinate coordinate = new Coordinate(locationProperty().get().getLatitudeValue(), locationProperty().get().getLongitudeValue());
            showMarker(coordinate, true);
            // Marks the update as handled so the next change to the update flag fires this
            // listener again.
            setMapSynced(true);
            });
        // Switching between synced and not synced swaps the marker between the chosen colour and
        // the gray marker.
        mapSyncedProperty().addListener((observable, oldValue, newValue) -> onMapSyncedChanged());
        initMap();
    }

    private void initMapSourceCombo() {
        mapSourceComboBox.getItems().addAll(MapSource.getAll());
        MapSource mapSource = AppPreferences.getInstance().getMapSource();
        mapSourceComboBox.setValue(mapSource);
        // Show a tooltip with the map source name on each element of the map source drop down
        mapSourceComboBox.setCellFactory(listView -> new ComboBoxListCell<>() {
            @Override
            public void updateItem(MapSource item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setGraphic(null);
                } else {
                    Tooltip tooltip = new Tooltip(item.getDisplayName());
                    setText(item.getDisplayName());
                    setTooltip(tooltip);
                }
            }
        });
    }

    /**
     * This method configures the location format dropdown. Each entry shows the
     * display name of the LocationFormat object, with its description as a tooltip.
     */
    private void initLocationFormatCombo() {
        locationFormatComboBox.getItems().addAll(LocationFormat.values());
        locationFormatComboBox.setValue(AppPreferences.getInstance().getLocationFormat());
        // Show a tooltip with the coordinate name on each element of the location format drop down
        locationFormatComboBox.setCellFactory(listView -> new ComboBoxListCell<>() {
            @Override
            public void updateItem(LocationFormat item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setGraphic(null);
                } else {
                    Tooltip tooltip = new Tooltip(item.getAbbreviation());
                    setText(item.getName());
                    setTooltip(tooltip);
                }
            }
        });
        locationFormatComboBox.valueProperty().addListener((observable, oldValue, newValue) -> {
            AppPreferences.getInstance().setLocationFormat(newValue);
            // Updates labels that show location using the new format
            updateLocationLabel(locationProperty().get());
            refreshMarker();
        });
    }

    private void updateReCenterIcon() {
        if (AppPreferences.getInstance().getTheme().isDark()) {
            reCenterMapButtonImageView.setImage(ca.solleria.coordinateConverter.util.IconResource.WIN_10_HUNT_DARK_16.loadImage());
        }
        else {
            reCenterMapButtonImageView.setImage(ca.solleria.coordinateConverter.util.IconResource.WIN_10_HUNT_16.loadImage());
        }
    }

    private void initMarkerColourCombo() {
        markerColourComboBox.getItems().addAll(MarkerColor.values());
        markerColourComboBox.setValue(AppPreferences.getInstance().getMarkerColor());
        // Show an image of the marker on the drop down
        markerColourComboBox.setCellFactory(listView -> new ComboBoxListCell<>() {
            ImageView imageView;
            @Override
            public void updateItem(MarkerColor item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setGraphic(null);
                } else {
                    setText(item.toString());
                    // A new ImageView per update, as cells are reused for different items.
                    imageView = new ImageView(item.getThumbnailImage());
                    setGraphic(imageView);
                }
            }
        });

    }

    private void initMap() {
        LOG.debug("Inside initializeMap()");
        MapSource mapSource;
        if ((mapSource = AppPreferences.getInstance().getMapSource()).getMapType() == MapType.XYZ) {
            mapView.setXYZParam(mapSource.getXyzParam());
            mapView.setMapType(MapType.XYZ);
        }
        else if (mapSource.getMapType() == MapType.WMS) {
            mapView.setWMSParam(mapSource.getWmsParam());
            mapView.setMapType(MapType.WMS);
        }
        else {
            LOG.warn("Invalid map type: {}", mapSource.getMapType());
        }
        // Default center - May be updated on center event listener below
        mapView.setCenter(DEFAULT_CENTER);
        // Zoom preference set earlier is retrieved from settings
        mapView.setZoom(AppPreferences.getInstance().getZoomLevel());
        // Pointer positions use the current datum, so the pointer label matches the marker label's
        // datum.
        mapView.addEventHandler(MapViewEvent.MAP_POINTER_MOVED, event -> updatePointer(event));
        initMapCaching();
        // If map is clicked, add a marker at the location
        mapView.addEventHandler(MapViewEvent.MAP_CLICKED, mapViewEvent -> {
            Coordinate coordinate = mapViewEvent.getCoordinate();
            LOG.debug("Clicked: {}", coordinate);
            Location mapClickLocation = new Location(coordinate, datumProperty().get());
            locationProperty().set(mapClickLocation);
            showMarker(coordinate, false);
            // A click places the marker at the clicked point, so the map and location are in sync
            // again; the map is not recentred to avoid jumping under the pointer.
            mapSyncedProperty().setValue(true);
        });
        mapView.setCustomMapviewCssURL(getClass().getResource("/css/map.css"));
        // Handlers and parameters are registered before initialize so the first load uses the
        // chosen source and catches every event.
        mapView.initialize();
        mapView.initializedProperty().addListener((observable, oldValue, newValue) -> {
            LOG.debug("Map Initialized. Old value: {}, New value: {}", oldValue, newValue);
            LOG.debug("LocationProperty: {}", locationProperty());
            Coordinate initialCoordinate;
            // Without a location the map centres on the default point, and showMarker adds no
            // marker because the location is null.
            if (locationProperty().isNotNull().get()) {
                initialCoordinate = new Coordinate(locationProperty().get().getLatitudeValue(), locationProperty().get().getLongitudeValue());
            }
            else {
                initialCoordinate = DEFAULT_CENTER;
            }
            showMarker(initialCoordinate, true);
            // show the caching alert if needed
            showWmsCachingAlert();
        });
    } // initMap()

    private void updatePointer(MapViewEvent mapViewEvent) {
        Coordinate coordinate = mapViewEvent.getCoordinate();
        LOG.debug("Pointer at: {}", coordinate);
        LOG.debug("Map Pointer Datum: {}", getDatum());
        Location pointerLocation = new Location(coordinate, datumProperty().get());
        LOG.debug("Pointer UTM: {}", pointerLocation.formatUtm(2));
        String pointerLocationValue = formatLocation(pointerLocation);
        pointerLocationValueLabel.setText(pointerLocationValue);
    } // updatePointer()

    private void showMarker(Coordinate locationCoordinate, boolean centerOnNewLocation) {
        LOG.debug("Update map to: {}", locationCoordinate);
        // Remove any old markers
        mapView.removeMarker(marker);
        // Only show marker if there's a location to show
        if (locationProperty().get() != null) {
            MarkerColor markerColour = markerColourComboBox.getValue();
            marker = markerColour.getMarker();
            // Set its position to the requested location
            marker.setPosition(locationCoordinate);
            if (AppPreferences.getInstance().getDisplayMapMarkerLabel()) {
                String formattedLocation = formatLocation(locationProperty().get());
                mapLabel = new MapLabel(formattedLocation)
                        .setCssClass(markerColour.getCssClass())
                        .setPosition(locationCoordinate)
                        .setVisible(true);
                marker.attachLabel(mapLabel);
            }
            marker.setVisible(true);
            mapView.addMarker(marker);
            updateLocationLabel(locationProperty().get());
        }
        // Callers pass false for map clicks so the view stays still, and true for programmatic
        // moves so the new location comes into view.
        if (centerOnNewLocation) {
            mapView.centerProperty().set(locationCoordinate);
        }
    } // showMarker()

    private void updateLocationLabel(Location currentLocation) {
        if (currentLocation != null) {
            String mapMarkerLocationValue = formatLocation(currentLocation);
            markerLocationValueLabel.setText(mapMarkerLocationValue);
            markerLocationValueLabel.setTooltip(new Tooltip(mapMarkerLocationValue));
        }
    }

    private void onMapSourceChanged() {
        LOG.debug("Setting map source to: {}", mapSourceComboBox.getValue().getDisplayName());
        MapSource mapSource;
        // Switching the map type away and back forces the map to reload with the new parameters
        if ((mapSource = mapSourceComboBox.getValue()).getMapType() == MapType.XYZ) {
            mapView.setXYZParam(mapSource.getXyzParam());
            mapView.setMapType(MapType.WMS);
            mapView.setMapType(MapType.XYZ);
        }
        else if (mapSource.getMapType() == MapType.WMS) {
            mapView.setWMSParam(mapSource.getWmsParam());
            mapView.setMapType(MapType.XYZ);
            mapView.setMapType(MapType.WMS);
        }
        else {
            LOG.warn("Invalid map type: {}", mapSource.getMapType());
        }
        AppPreferences.getInstance().setMapSource(mapSource);
        showWmsCachingAlert();
    }

    @FXML
    private void handleMapSourceComboBoxAction(ActionEvent actionEvent) {
        LOG.debug("Inside handleMapSourceComboBoxAction: {}", actionEvent);
        onMapSourceChanged();
    }

    @FXML
    private void handleReCentreButtonAction(ActionEvent actionEvent) {
        LOG.debug("Inside handleReCentreButtonAction: {}", actionEvent);
        // Uses the marker rather than the location, so nothing happens until a marker has been
        // shown.
        if (marker.getVisible()) {
            Coordinate markerCoordinate = marker.getPosition();
            mapView.setCenter(markerCoordinate);
        }
    }

    @FXML
    private void handleMarkerColourComboBoxAction(ActionEvent actionEvent) {
        LOG.debug("Inside handleMarkerColourComboBoxAction: {}", actionEvent);
        // Set the new settings preference
        AppPreferences.getInstance().setMarkerColor(markerColourComboBox.getValue());
        // Then update the map marker
        if (marker.getVisible()) {
            refreshMarker();
        }
    }

    /**
     * Update the marker to change the colour.
     * The map marker is removed and then a new marker created based on the selected style,
     * or the gray marker if the map is not synced.
     * The new marker is positioned at the current location and made visible.
     */
    protected final void refreshMarker() {
        // With no location set there is no marker to refresh: showMarker adds none then.
        if (locationProperty().get() == null) {
            return;
        }
        // Save the existing marker position so we can reuse the location
        Coordinate markerPosition = marker.getPosition();
        // Remove the old marker from the map
        mapView.removeMarker(marker);
        // Create a new marker that matches the chosen style
        if (mapSyncedProperty().get()) {
            MarkerColor markerColour = markerColourComboBox.getValue();
            marker = markerColour.getMarker();
            if (AppPreferences.getInstance().getDisplayMapMarkerLabel()) {
                // The location was checked above, so formatLocation has one to format.
                String formattedLocation = formatLocation(locationProperty().get());
                // Create a new label that matches the selected style and attach it to the marker
                mapLabel = new MapLabel(formattedLocation)
                        .setCssClass(markerColour.getCssClass())
                        .setVisible(true);
                marker.attachLabel(mapLabel);
            }
            else {
                // Detaching keeps an older label from staying on when labels are turned off in
                // settings.
                marker.detachLabel();
            }
        }
        else {
            // The shared gray marker is reused rather than recreated, so it always has no label
            // attached.
            marker = grayMarker;
        }
        // Put our newest marker in the same position as the old one
        marker.setPosition(markerPosition);
        // And make sure to turn on the new marker
        marker.setVisible(true);
        // Put it back on the map with the new style
        mapView.addMarker(marker);
    }

    /**
     * Set up map caching based on the current user settings.
     */
    protected static void initMapCaching() {
        LOG.debug("Inside setMapCaching()");
        boolean cacheMapsFlag = AppPreferences.getInstance().getCacheTiles();
        LOG.debug("cache map: {}", cacheMapsFlag);
        OfflineCache offlineCache = OfflineCache.INSTANCE;
        LOG.debug("Offline cache isNotActive: {}", offlineCache.isNotActive());
        // Only need to do anything if anything has changed (if caching active != caching property)
        if (cacheMapsFlag == offlineCache.isNotActive()) {
            LOG.debug("Updating caching");
            try {
                // The cache directory is set before activating, so an active cache always has its
                // target directory; an IOException here leaves the active state unchanged.
                offlineCache.setCacheDirectory(AppPaths.getMapCacheDirectory());
                offlineCache.setActive(cacheMapsFlag);
                // Only display the caching change alert if we're turning off caching
                if (!cacheMapsFlag) {
                    Alert alert = UtmPosition.createInformationAlert(UTMCoordinateConverterApplication.getPrimaryStage(),
                            MessageBundle.MAPJFX_VIEW.getString("cachingAlert.title"),
                            MessageBundle.MAPJFX_VIEW.getString("cachingAlert.head"),
                            MessageBundle.MAPJFX_VIEW.getString("cachingAlert.msg"));
                    alert.showAndWait();
                }
            } catch (IOException ioe) {
                LOG.warn("Error setting up map caching.", ioe);
            } catch (Exception exception) {
                LOG.error("Unknown error while setting up map caching.", exception);
            }
        }
        else {
            LOG.debug("No need to update caching.");
        }
    }

    protected final void showWmsCachingAlert() {
        boolean cacheMapsFlag = AppPreferences.getInstance().getCacheTiles();
        // Requires the primary stage so the alert has an owner; during start-up without a stage no
        // alert is shown.
        if (UTMCoordinateConverterApplication.getPrimaryStage() != null && cacheMapsFlag && mapView.getMapType() == MapType.WMS) {
            Alert alert = UtmPosition.createInformationAlert(UTMCoordinateConverterApplication.getPrimaryStage(),
                    MessageBundle.MAPJFX_VIEW.getString("wmsCachingAlert.title"),
                    MessageBundle.MAPJFX_VIEW.getString("wmsCachingAlert.head"),
                    MessageBundle.MAPJFX_VIEW.getString("wmsCachingAlert.msg"));
            alert.showAndWait();
        }
    }

    private String formatLocation(Location location) {
        String formattedLocation;
        LocationFormat locationFormat = locationFormatComboBox.getValue();
        // A null format value would make this switch throw, so the format combo must always hold a
        // selection.
        switch(locationFormat) {
            case UTM:
                formattedLocation = location.formatUtm(locationFormat.getDecimalPlaces());
                break;
            case DEGREES_MINUTES_SECONDS:
                formattedLocation = location.formatDegreesMinutesSeconds(locationFormat.getDecimalPlaces());
                break;
            case DEGREES_MINUTES:
                formattedLocation = location.formatDegreesMinutes(locationFormat.getDecimalPlaces());
                break;
            case DECIMAL_DEGREES:
                formattedLocation = location.formatDecimalDegrees(locationFormat.getDecimalPlaces());
                break;
            // Any format not listed falls back to decimal degrees at its own precision rather than
            // failing.
            default:
                formattedLocation = location.formatDecimalDegrees(LocationFormat.DECIMAL_DEGREES.getDecimalPlaces());
        }
        return formattedLocation;
    }

    private void onMapSyncedChanged() {
        LOG.debug("Map Synced property changed.");
        refreshMarker();
        if (mapSyncedProperty().get()) {
            // Clearing every style class also drops any classes the VBox had apart from
            // "not-synced".
            mapVBox.getStyleClass().clear();
            markerLocationValueLabel.getStyleClass().removeIf(s -> s.equals("not-synced"));
        }
        else {
            // The class is added without a duplicate check, so repeated unsynced changes can stack
            // copies; the removeIf above takes them all out of the label.
            mapVBox.getStyleClass().add("not-synced");
            markerLocationValueLabel.getStyleClass().add("not-synced");
        }
    }

    protected final void onThemeChanged() {
        // Reset the icon for re-centering the map
        updateReCenterIcon();
    }

    @Override
    protected final void resetUI() {
        LOG.debug("Inside resetUI");
    }

    @Override
    protected final void onExit() {
    }
}

package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.UTMCoordinateConverterApplication;
import ca.solleria.coordinateConverter.model.LocationFormat;
import ca.solleria.coordinateConverter.utm.Location;
import ca.solleria.coordinateConverter.model.MarkerColor;
import ca.solleria.coordinateConverter.f.UtmPosition;
import ca.solleria.coordinateConverter.i18n.MessageBundle;
import ca.solleria.coordinateConverter.preferences.AppPreferences;
import ca.solleria.coordinateConverter.preferences.MapSource;
import ca.solleria.coordinateConverter.preferences.Theme;
import ca.solleria.coordinateConverter.util.AppPaths;
import ca.solleria.coordinateConverter.util.IconResource;

import com.sothawo.mapjfx.Coordinate;
import com.sothawo.mapjfx.MapLabel;
import com.sothawo.mapjfx.MapType;
import com.sothawo.mapjfx.MapView;
import com.sothawo.mapjfx.Marker;
import com.sothawo.mapjfx.event.MapViewEvent;
import com.sothawo.mapjfx.offline.OfflineCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Base64;

import javafx.beans.binding.BooleanExpression;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.control.PrefixSelectionComboBox;

/**
 * Implementation class for the MapJFX map view / tab.
 */
public final class MapController extends BaseController3 {

  /**
   * Debug output from this logger fires on every pointer move over the map.
   */
  private static final Logger LOGGER = LogManager.getLogger();

  // Default center location on map if none is set
  private static final Coordinate DEFAULT_CENTER = new Coordinate(49.26089, -123.11395);

  //
  // FXML Elements
  //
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

  // "Member" variables used to maintain state
  private Marker currentMarker = Marker.createProvided(Marker.Provided.BLUE);
  /**
   * Holds the most recent label built for the marker; it is replaced whenever the marker is
   * rebuilt.
   */
  private MapLabel currentLabel;

  // Used to turn (gray) the marker if the map is not in sync
  private final Marker grayMarker = inlineImage(new Marker(
      MapController.class.getResource("/images/markers/gray-map-marker-64.png"), -32, -64));

  @Override
  protected void initialize() {
    LOGGER.debug("Inside initialize()");
    // The combo boxes must be filled before initializeUI(), since the map setup and marker code
    // read their values.
    initMapSourceComboBox();
    initLocationFormatComboBox();
    initMarkerColourComboBox();
    // Check if dark mode and update the re-centre icon appropriately
    updateReCenterIcon();
    initializeUI();
  }

  @Override
  protected void initializeUI() {
    LOGGER.debug("Inside initializeUI()");

    // This sets the re-center button enabled or disabled
    // depending if a location is set or not.
    reCenterMapButton.disableProperty().bind(
        BooleanExpression.booleanExpression(locationProperty().isNull()));

    // Respond to requests to update the map to the current location.
    updateMapProperty().addListener((observable, oldValue, newValue) -> {
      // Assumes locationProperty is non-null when a map update is requested; the get() calls below
      // would throw otherwise.
      LOGGER.debug("updateMapPropertyChanged: Old value: {}, New value: {}",
          oldValue, newValue);
      LOGGER.debug("Location: {}", locationProperty().get().formatUtm(1));
      // Move the marker and centre the map on the location
      Coordinate newCoordinate =
          new Coordinate(locationProperty().get().getLatitudeValue(), locationProperty().get().getLongitudeValue());
      // The map is re-centred here, unlike a click on the map, which leaves the view in place.
      updateMapMarker(newCoordinate, true);
      // The sync listener runs only when the value actually changes; if it was already true,
      // refreshMarker() is not called from there.
      setMapSynced(true);
    });

    // Listen to the map sync property and update the marker and styles
    mapSyncedProperty().addListener((observable, oldValue, newValue) -> {
      LOGGER.debug("Map Synced property changed.");
      // The marker is refreshed before the styles change; when out of sync it becomes the shared
      // gray marker.
      refreshMarker();
      if (mapSyncedProperty().get()) {
        // Map is in sync
        mapVBox.getStyleClass().clear();
        // Remove the not sync class style on the location
        markerLocationValueLabel.getStyleClass()
            .removeIf(s -> s.equals("not-synced"));
      } else {
        // Set the css to show the item "Not Sync"
        mapVBox.getStyleClass().add("not-synced");
        // add() can append "not-synced" more than once over repeated changes; the removeIf above
        // removes every copy.
        markerLocationValueLabel.getStyleClass().add("not-synced");
      }
    });

    // Bind the status label text to the zoom level
    zoomLevelValueLabel.textProperty().bind(mapView.zoomProperty().asString("%.0f"));

    // Update the default zoom level property when the map zoom gets changed for saving preferences
    // when closing.
    mapView.zoomProperty().addListener((obs, oldZoom, newZoom) ->
        AppPreferences.getInstance().setZoomLevel(newZoom.intValue())
    );

    initMap();
  }

  //
  // Private methods
  //

  private void initMapSourceComboBox() {
    // Add map sources to the combo box
    mapSourceComboBox.getItems().addAll(MapSource.getAll());
    // Get the currently selected map source
    final MapSource mapSource = AppPreferences.getInstance().getMapSource();
    mapSourceComboBox.setValue(mapSource);
    // The cell factory formats only the drop-down list cells.
    mapSourceComboBox.setCellFactory(o -> new MapSourceListCell(this));
  }

  private void initLocationFormatComboBox() {
    // Locations format combo-box
    locationFormatComboBox.getItems().addAll(LocationFormat.values());
    locationFormatComboBox.setValue(AppPreferences.getInstance().getLocationFormat());
    locationFormatComboBox.setCellFactory(l -> new LocationFormatListCell(this));
    locationFormatComboBox.valueProperty()
        .addListener((observable, oldValue, newValue) -> {
          // Update the location label and store the preference
          AppPreferences.getInstance().setLocationFormat(newValue);
          // updateLocationLabel ignores a null location, so changing the format before any
          // location is set only saves the preference.
          updateLocationLabel(locationProperty().get());
          // Refresh the marker label
          refreshMarker();
        });
  }

  private void updateReCenterIcon() {
    final Theme theme = AppPreferences.getInstance().getTheme();
    if (theme.isDark()) {
      // Dark theme enabled
      reCenterMapButtonImageView.setImage(IconResource.WIN_10_HUNT_DARK_16.loadImage());
    } else {
      // Light theme in use
      reCenterMapButtonImageView.setImage(IconResource.WIN_10_HUNT_16.loadImage());
    }
  }

  private void initMarkerColourComboBox() {
    markerColourComboBox.getItems().addAll(MarkerColor.values());
    markerColourComboBox.setValue(AppPreferences.getInstance().getMarkerColor());
    markerColourComboBox.setCellFactory(l -> new MarkerColourListCell(this));
  }

  private void initMap() {
    LOGGER.debug("Inside initializeMap()");

    // Set the default map source
    final MapSource mapSource = AppPreferences.getInstance().getMapSource();
    // Any other map type is only logged, and the map keeps its own default type.
    if (mapSource.getMapType() == MapType.XYZ) {
      mapView.setXYZParam(mapSource.getXyzParam());
      mapView.setMapType(MapType.XYZ);
    } else if (mapSource.getMapType() == MapType.WMS) {
      mapView.setWMSParam(mapSource.getWmsParam());
      mapView.setMapType(MapType.WMS);
    } else {
      LOGGER.warn("Invalid map type: {}", mapSource.getMapType());
    }

    // Set up map defaults
    mapView.setCenter(DEFAULT_CENTER);
    // The zoom is taken from the saved settings, and the view always starts at the default centre
    // rather than the last position.
    mapView.setZoom(AppPreferences.getInstance().getZoomLevel());

    // Pointer moved over the map
    mapView.addEventHandler(MapViewEvent.MAP_POINTER_MOVED, event -> onPointerMoved(event));

    // Set up a click handler so we can lock the location on the map when clicking
    mapView.addEventHandler(MapViewEvent.MAP_CLICKED, event -> {
      final Coordinate coordinate = event.getCoordinate();
      LOGGER.debug("Clicked: {}", coordinate);
      // The clicked point is paired with the datum currently selected.
      final Location locationCoordinate = new Location(coordinate, datumProperty().get());
      // Set the location property value
      locationProperty().set(locationCoordinate);
      // Update the map
      updateMapMarker(coordinate, false);
      // The click does not re-centre (false above), so the view stays where the user clicked.
      mapSyncedProperty().setValue(true);
    });

    initMapCaching();

    // Custom map CSS for the Location marker
    mapView.setCustomMapviewCssURL(getClass().getResource("/css/map.css"));

    // Initialize the map - without the following call no map will be visible.
    mapView.initialize();
    // Once the map is initialized, show the current location
    mapView.initializedProperty().addListener((observable, oldValue, newValue) -> {
      LOGGER.debug("Map Initialized. Old value: {}, New value: {}", oldValue, newValue);
      LOGGER.debug("LocationProperty: {}", locationProperty());
      final Coordinate markerLocation;
      // With no location, the map is only centred on DEFAULT_CENTER; updateMapMarker() adds no
      // marker while the location is null.
      if (locationProperty().isNotNull().get()) {
        // Use the location property
        markerLocation =
            new Coordinate(locationProperty().get().getLatitudeValue(), locationProperty().get().getLongitudeValue());
      } else {
        // Set to a default location
        markerLocation = DEFAULT_CENTER;
      }
      // Set the marker location and center the map
      updateMapMarker(markerLocation, true);
    });
  }

  private void onPointerMoved(MapViewEvent event) {
    final Coordinate coordinate = event.getCoordinate();
    LOGGER.debug("Pointer at: {}", coordinate);
    LOGGER.debug("Map Pointer Datum: {}", getDatum());
    final Location locationCoordinate = new Location(coordinate, datumProperty().get());
    LOGGER.debug("Pointer UTM: {}", locationCoordinate.formatUtm(2));
    // Update the location
    final String pointerLocationValue = formatLocation(locationCoordinate);
    pointerLocationValueLabel.setText(pointerLocationValue);
  }

  /**
   * Update the map marker to the new location.
   *
   * @param locationCoordinate The new location to move the marker to
   * @param centerOnNewLocation Do we need to move the map to the new location
   */
  private void updateMapMarker(final Coordinate locationCoordinate, boolean centerOnNewLocation) {
    LOGGER.debug("Update map to: {}", locationCoordinate);
    // The old marker is removed while the field still refers to it; after the reassignment below
    // it could no longer be removed.
    mapView.removeMarker(currentMarker);
    // With a null location, the old marker is removed and nothing replaces it.
    if (locationProperty().get() != null) {
      MarkerColor markerColour = markerColourComboBox.getValue();
      currentMarker = inlineImage(markerColour.getMarker());
      currentMarker.setPosition(locationCoordinate);

      // Optionally show the marker label
      if (AppPreferences.getInstance().getDisplayMapMarkerLabel()) {
        // Set the current label based on the user selected coordinate format
        String formattedLocation = formatLocation(locationProperty().get());
        currentLabel = new MapLabel(formattedLocation)
            .setCssClass(markerColour.getCssClass())
            .setPosition(locationCoordinate)
            .setVisible(true);

        // Attach the label to the marker
        currentMarker.attachLabel(currentLabel);
      }
      // Show the marker
      currentMarker.setVisible(true);
      // Add the marker to the map
      mapView.addMarker(currentMarker);
      // update the marker location label
      updateLocationLabel(locationProperty().get());
    }
    // Centring happens even when no marker was added.
    if (centerOnNewLocation) {
      mapView.centerProperty().set(locationCoordinate);
    }
  }

  private void updateLocationLabel(Location currentLocation) {
    if (currentLocation != null) {
      String mapMarkerLocationValue = formatLocation(currentLocation);
      markerLocationValueLabel.setText(mapMarkerLocationValue);
      markerLocationValueLabel.setTooltip(new Tooltip(mapMarkerLocationValue));
    }
  }

  /**
   * The parameters are set before the type switch, so the reload picks up the new source.
   */
  private void applyMapSource() {
    LOGGER.debug("Setting map source to: {}", mapSourceComboBox.getValue().getDisplayName());
    final MapSource mapSource = mapSourceComboBox.getValue();
    if (mapSource.getMapType() == MapType.XYZ) {
      mapView.setXYZParam(mapSource.getXyzParam());
      // Switch to OSM first, then to the wanted type, so the new source gets loaded
      mapView.setMapType(MapType.OSM);
      mapView.setMapType(MapType.XYZ);
    } else if (mapSource.getMapType() == MapType.WMS) {
      mapView.setWMSParam(mapSource.getWmsParam());
      // Switch to OSM first, then to the wanted type, so the new source gets loaded
      mapView.setMapType(MapType.OSM);
      mapView.setMapType(MapType.WMS);
    } else {
      LOGGER.warn("Invalid map type: {}", mapSource.getMapType());
    }
    // The selection is saved even when its type was rejected above.
    AppPreferences.getInstance().setMapSource(mapSource);
  }

  //
  // FX Events
  //

  /**
   * Switch map source when changed.
   */
  @FXML
  private void handleMapSourceComboBoxAction(ActionEvent actionEvent) {
    LOGGER.debug("Inside handleMapSourceComboBoxAction: {}", actionEvent);
    applyMapSource();
  }

  /**
   * Set map to the marker location.
   */
  @FXML
  private void handleReCentreButtonAction(ActionEvent actionEvent) {
    LOGGER.debug("Inside handleReCentreButtonAction: {}", actionEvent);
    // Re-centring uses the marker's position, not locationProperty.
    if (currentMarker.getVisible()) {
      Coordinate markerCoordinate = currentMarker.getPosition();
      mapView.setCenter(markerCoordinate);
    }
  }

  @FXML
  private void handleMarkerColourComboBoxAction(ActionEvent actionEvent) {
    LOGGER.debug("Inside handleMarkerColourComboBoxAction: {}", actionEvent);
    AppPreferences.getInstance().setMarkerColor(markerColourComboBox.getValue());
    // A hidden marker is not rebuilt; the saved colour applies the next time the marker is drawn.
    if (currentMarker.getVisible()) {
      refreshMarker();
    }
  }

  final void refreshMarker() {
    // With no location set there is no marker to refresh: updateMapMarker() adds none then.
    if (locationProperty().get() == null) {
      return;
    }
    // The position is read before the reference is replaced, since a newly obtained marker carries
    // no position.
    final Coordinate markerPosition = currentMarker.getPosition();
    mapView.removeMarker(currentMarker);
    if (mapSyncedProperty().get()) {
      MarkerColor markerColour = markerColourComboBox.getValue();
      currentMarker = inlineImage(markerColour.getMarker());
      // Optionally show the map marker label
      if (AppPreferences.getInstance().getDisplayMapMarkerLabel()) {
        // Set the current label based on the user selected coordinate format
        String formattedLocation = formatLocation(locationProperty().get());
        currentLabel = new MapLabel(formattedLocation)
            .setCssClass(markerColour.getCssClass())
            .setVisible(true);
        // Attach the label to the marker
        currentMarker.attachLabel(currentLabel);
      } else {
        // Hide the marker label
        currentMarker.detachLabel();
      }
    } else {
      // The gray marker is one shared instance with no label.
      currentMarker = grayMarker;
    }
    // Both the coloured and the gray marker get the old position, so a colour change or sync
    // change never moves the pin.
    currentMarker.setPosition(markerPosition);
    currentMarker.setVisible(true);
    mapView.addMarker(currentMarker);
  }

  /**
   * Set up map caching.
   */
  static void initMapCaching() {
    LOGGER.debug("Inside setMapCaching()");
    boolean cacheMapsFlag = AppPreferences.getInstance().getCacheTiles();
    LOGGER.debug("cache map: {}", cacheMapsFlag);
    OfflineCache offlineCache = OfflineCache.INSTANCE;
    LOGGER.debug("Offline cache isNotActive: {}", offlineCache.isNotActive());

    // There are two scenarios:
    // 1. setCache enable is true and not active - we need to enable caching
    // 2. setCache enable false and active - we need to turn caching off
    if (cacheMapsFlag == offlineCache.isNotActive()) {
      LOGGER.debug("Updating caching");
      try {
        // The directory is set before the cache is activated, so an activated cache has a
        // directory to use.
        offlineCache.setCacheDirectory(AppPaths.getMapCacheDirectory());
        offlineCache.setActive(cacheMapsFlag);
        if (!cacheMapsFlag) {
          // Display an alert message about turning off caching
          Alert cachingAlert = UtmPosition.createInformationAlert(
              UTMCoordinateConverterApplication.getStage(),
              MessageBundle.MAPJFX_VIEW.getString("cachingAlert.title"),
              MessageBundle.MAPJFX_VIEW.getString("cachingAlert.head"),
              MessageBundle.MAPJFX_VIEW.getString("cachingAlert.msg"));
          // This blocks until the user closes the alert.
          cachingAlert.showAndWait();
        }
      } catch (IOException ioe) {
        LOGGER.warn("Error setting up map caching.", ioe);
      } catch (Exception exception) {
        LOGGER.error("Unknown error while setting up map caching.", exception);
      }
    } else {
      LOGGER.debug("No need to update caching.");
    }
  }

  /**
   * The map's web page loads no image from a jar: or file: URL, so the marker gets its image
   * inline, as a data: URL.
   */
  private static Marker inlineImage(final Marker marker) {
    try (InputStream image = marker.getImageURL().openStream()) {
      final String dataUrl = "data:image/png;base64,"
          + Base64.getEncoder().encodeToString(image.readAllBytes());
      return new Marker(new URL(null, dataUrl, new URLStreamHandler() {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
          throw new IOException("Only the map's web page reads " + url.getProtocol() + ": URLs");
        }
      }), marker.getOffsetX(), marker.getOffsetY());
    } catch (IOException ioe) {
      LOGGER.warn("Could not inline the marker image {}", marker.getImageURL(), ioe);
      return marker;
    }
  }

  private String formatLocation(Location location) {
    LocationFormat locationFormat = locationFormatComboBox.getValue();
    // The switch covers every LocationFormat constant; a null combo value would throw here.
    String formattedLocation = switch (locationFormat) {
      case DECIMAL_DEGREES -> location.formatDecimalDegrees(locationFormat.getDecimalPlaces());
      case DEGREES_MINUTES -> location.formatDegreesMinutes(locationFormat.getDecimalPlaces());
      case DEGREES_MINUTES_SECONDS -> location.formatDegreesMinutesSeconds(locationFormat.getDecimalPlaces());
      case UTM -> location.formatUtm(locationFormat.getDecimalPlaces());
    };
    return formattedLocation;
  }

  /**
   * Refresh theme dependent parts of the view.
   */
  final void updateTheme() {
    updateReCenterIcon();
  }

  @Override
  protected void resetUI() {
    LOGGER.debug("Inside resetUI");
  }

  @Override
  protected void onExit() {

  }
}

/*
 * Shows one location in four coordinate formats and lets the user copy them or ask for a map
 * update. Once `initialize` is called, each later change of the location property refills the four
 * read-only text fields through `updateUI`, and the copy handlers read back from those fields. The
 * Map It button only flips the update-map flag. The button's enabled state is bound to the
 * map-synced flag, and the UTM and Copy All buttons are bound to whether a location is set.
 * `onRefresh` reapplies the theme-dependent icons.
 */
package ca.solleria.coordinateConverter.controller;

import javafx.beans.binding.BooleanBinding;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ca.solleria.coordinateConverter.preferences.AppPreferences;
import ca.solleria.coordinateConverter.preferences.Theme;
import ca.solleria.coordinateConverter.util.IconResource;
import ca.solleria.coordinateConverter.util.ClipboardHelper;
import ca.solleria.coordinateConverter.model.LocationFormat;

public final class ResultsController extends BaseController3 implements SelectionAware {

    private static final Logger logger = LogManager.getLogger(ResultsController.class);

    @FXML
    private GridPane resultsMainGridPane;
    @FXML
    private TextField decimalDegreesTextField;
    @FXML
    private Button copyDecimalDegreesButton;
    @FXML
    private ImageView copyDecimalDegreesButtonImageView;
    @FXML
    private TextField degreeMinutesTextField;
    @FXML
    private Button copyDegreeMinutesButton;
    @FXML
    private ImageView copyDegreeMinutesButtonImageView;
    @FXML
    private TextField degreeMinutesSecondsTextField;
    @FXML
    private Button copyDegreeMinutesSecondsButton;
    @FXML
    private ImageView copyDegreeMinutesSecondsButtonImageView;
    @FXML
    private TextField utmTextField;
    @FXML
    private Button copyUtmButton;
    @FXML
    private ImageView copyUtmButtonImageView;
    @FXML
    private Button copyAllButton;
    @FXML
    private ImageView copyAllButtonImageView;
    @FXML
    private Button mapItButton;
    @FXML
    private ImageView mapItButtonImageView;

    @Override
    protected final void initialize() {
        logger.debug("inside initialize()");

        // The root pane has to be assigned here because `BaseController4.getRootPane` returns null
        // until a subclass sets it.
        rootPane = resultsMainGridPane;

        // Only later changes refill the fields, because `initializeUI` does not call `updateUI`. A
        // location that is already set when this runs is not shown until it changes.
        locationProperty().addListener((observable, oldValue, newValue) -> {
            logger.debug("Location changed: Old value: {}, New value: {}", oldValue, newValue);

            updateUI();
        });

        updateMapProperty().addListener((observable, oldValue, newValue) -> logger.debug("updateMapPropertyChanged: Old value: {}, New value: {}", oldValue, newValue));

        // Icons are set once here and again from `onRefresh`. Each call reads the current theme,
        // so a theme change shows up only after a refresh.
        updateCopyIcons();

        updateMapIcon();

        // Map It stays disabled while the map is synced and becomes clickable again when that flag
        // turns false.
        mapItButton.disableProperty().bind(mapSyncedProperty());

        // The UTM copy and Copy All read the location's datum, so they stay disabled until a
        // location is set.
        copyUtmButton.disableProperty().bind(locationProperty().isNull());
        copyAllButton.disableProperty().bind(locationProperty().isNull());

        mapSyncedProperty().addListener((observable, oldValue, newValue) -> logger.debug("mapSyncedPropertyChanged: Old value: {}, New value: {}", oldValue, newValue));

        initializeUI();
    }

    @Override
    protected final void initializeUI() {
        logger.debug("Inside initializeUI()");
    }

    /**
     * Each of the five copy buttons gets its own image, loaded separately, in the dark or light
     * variant that matches the theme.
     */
    private void updateCopyIcons() {
        final Theme theme = AppPreferences.getInstance().getTheme();

        if (theme.isDark()) {
            copyDecimalDegreesButtonImageView.setImage(IconResource.WIN_10_COPY_DARK_16.loadImage());
            copyDegreeMinutesButtonImageView.setImage(IconResource.WIN_10_COPY_DARK_16.loadImage());
            copyDegreeMinutesSecondsButtonImageView.setImage(IconResource.WIN_10_COPY_DARK_16.loadImage());
            copyUtmButtonImageView.setImage(IconResource.WIN_10_COPY_DARK_16.loadImage());
            copyAllButtonImageView.setImage(IconResource.WIN_10_COPY_DARK_16.loadImage());
        } else {
            copyDecimalDegreesButtonImageView.setImage(IconResource.WIN_10_COPY_16.loadImage());
            copyDegreeMinutesButtonImageView.setImage(IconResource.WIN_10_COPY_16.loadImage());
            copyDegreeMinutesSecondsButtonImageView.setImage(IconResource.WIN_10_COPY_16.loadImage());
            copyUtmButtonImageView.setImage(IconResource.WIN_10_COPY_16.loadImage());
            copyAllButtonImageView.setImage(IconResource.WIN_10_COPY_16.loadImage());
        }
    }

    private void updateMapIcon() {
        final Theme theme = AppPreferences.getInstance().getTheme();

        if (theme.isDark()) {
            mapItButtonImageView.setImage(IconResource.WIN_10_GLOBE_DARK_16.loadImage());
        } else {
            mapItButtonImageView.setImage(IconResource.WIN_10_GLOBE_16.loadImage());
        }
    }

    private void updateUI() {
        logger.debug("Inside updateUI()");

        // When the location is null the fields keep whatever text they last held, so clearing the
        // location does not blank them.
        if (getLocation() != null) {
            // Each format takes its precision from the matching `LocationFormat` constant, so
            // changing a constant changes both what is shown and what is copied.
            decimalDegreesTextField.setText(locationProperty().get().formatDecimalDegrees(LocationFormat.DECIMAL_DEGREES.getDecimalPlaces()));

            degreeMinutesTextField.setText(locationProperty().get().formatDegreesMinutes(LocationFormat.DEGREES_MINUTES.getDecimalPlaces()));

            degreeMinutesSecondsTextField.setText(locationProperty().get().formatDegreesMinutesSeconds(LocationFormat.DEGREES_MINUTES_SECONDS.getDecimalPlaces()));

            utmTextField.setText(locationProperty().get().formatUtm(LocationFormat.UTM.getDecimalPlaces()));

            // Give the degree minutes seconds text field a preferred width of 20 columns.
            degreeMinutesSecondsTextField.setPrefColumnCount(20);
        }
    }

    @FXML
    private void handleCopyDecimalDegreesButtonAction(final ActionEvent actionEvent) {
        logger.debug(actionEvent.toString());

        // The copy takes the field's current text, not a value freshly formatted from the
        // location. It copies an empty string if `updateUI` has not run yet.
        ClipboardHelper.getInstance().copyText(decimalDegreesTextField.getText());
    }

    @FXML
    private void handleCopyDegreeMinutesButtonAction(final ActionEvent actionEvent) {
        logger.debug(actionEvent.toString());

        ClipboardHelper.getInstance().copyText(degreeMinutesTextField.getText());
    }

    @FXML
    private void handleCopyDegreeMinutesSecondsButtonAction(final ActionEvent actionEvent) {
        logger.debug(actionEvent.toString());

        ClipboardHelper.getInstance().copyText(degreeMinutesSecondsTextField.getText());
    }

    @FXML
    private void handleCopyUtmButtonAction(final ActionEvent actionEvent) {
        logger.debug(actionEvent.toString());

        // Adds the datum's ellipsoid in brackets, because a UTM value alone does not say which
        // datum it uses. The button is disabled while no location is set, so the location is
        // never null here.
        final String stringToCopy = String.format("%s (%s)", utmTextField.getText(), getLocation().getDatum().getEllipsoid());

        ClipboardHelper.getInstance().copyText(stringToCopy);
    }

    @FXML
    private void handleCopyAllButtonAction(final ActionEvent actionEvent) {
        logger.debug(actionEvent.toString());

        // Builds five labelled lines joined by the platform line separator, with no separator
        // after the UTM line. The result looks like "Datum: <ellipsoid>", then "Decimal Degrees:
        // <text>", and so on down to "UTM: <text>". The location is non-null because this button
        // is disabled while it is null.
        final StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(String.format("Datum: %s", getLocation().getDatum().getEllipsoid()));

        stringBuilder.append(System.lineSeparator());

        stringBuilder.append(String.format("Decimal Degrees: %s", decimalDegreesTextField.getText()));

        stringBuilder.append(System.lineSeparator());

        stringBuilder.append(String.format("Degree Minutes: %s", degreeMinutesTextField.getText()));

        stringBuilder.append(System.lineSeparator());

        stringBuilder.append(String.format("Degree Minutes Seconds: %s", degreeMinutesSecondsTextField.getText()));

        stringBuilder.append(System.lineSeparator());

        stringBuilder.append(String.format("UTM: %s", utmTextField.getText()));

        ClipboardHelper.getInstance().copyText(stringBuilder.toString());
    }

    @FXML
    private void handleMapItButtonAction(final ActionEvent actionEvent) {
        logger.debug(actionEvent.toString());

        // The flag is flipped instead of set to true. Each click then changes the value and fires
        // change listeners, while setting an equal value would fire none.
        final boolean currentValue = updateMapProperty().get();

        logger.debug("Current value of updateMap: {}, Updating to {}", currentValue, !currentValue);

        setUpdateMap(!currentValue);
    }

    /**
     * Reloads only the icons. The text fields are left as they are.
     */
    @Override
    protected final void onRefresh() {
        updateCopyIcons();

        updateMapIcon();
    }

    /**
     * Resetting does nothing here; the displayed values are left untouched.
     */
    @Override
    protected final void resetUI() {
        logger.debug("Inside resetUI");
    }

    @Override
    protected final void onExit() {
        logger.debug("Inside onExit()");
    }

    /**
     * True while any of the four fields has a non-empty text selection, built from nested `or`
     * bindings over each field's selected-text property.
     */
    @Override
    public final BooleanBinding hasCopyableText() {
        return decimalDegreesTextField.selectedTextProperty().isNotEmpty().or(degreeMinutesTextField.selectedTextProperty().isNotEmpty().or(degreeMinutesSecondsTextField.selectedTextProperty().isNotEmpty().or(utmTextField.selectedTextProperty().isNotEmpty())));
    }
}

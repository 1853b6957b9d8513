/*
 * Shows the current location in four text fields: decimal degrees, degrees-minutes,
 * degrees-minutes-seconds and UTM. The fields are refreshed whenever the inherited location
 * property changes. Copy buttons put one field, or a labelled summary of all fields, on the
 * clipboard through ClipboardHelper. The map button flips the inherited updateMap flag and stays
 * disabled while mapSynced is true. Icons are chosen by whether the stored theme is dark, both at
 * startup and on each refresh. For SelectionAware, hasCopyableText reports whether any field has
 * selected text.
 */
package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.model.LocationFormat;
import ca.solleria.coordinateConverter.preferences.AppPreferences;
import ca.solleria.coordinateConverter.preferences.Theme;
import ca.solleria.coordinateConverter.util.ClipboardHelper;
import ca.solleria.coordinateConverter.util.IconResource;

import javafx.beans.binding.BooleanBinding;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Controller for the Results Panel
 *
 *
 */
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

        // rootPane is an inherited field. It is pointed at this view's top-level grid.
        rootPane = resultsMainGridPane;

        // Only changes trigger updateUI. A location that was already set before this listener was
        // added is not drawn until it changes again.
        locationProperty().addListener((obs, oldLocation, newLocation) -> {
            logger.debug("Location changed: Old value: {}, New value: {}",
                         oldLocation,
                         newLocation);
            updateUI();
        });

        updateMapProperty().addListener((obs, oldValue, newValue) ->
                logger.debug("updateMapPropertyChanged: Old value: {}, New value: {}",
                             oldValue,
                             newValue)
        );

        updateCopyButtonIcons();
        updateMapButtonIcon();

        // Because disable is bound, it cannot be set directly elsewhere. The button is disabled
        // exactly while mapSynced is true.
        mapItButton.disableProperty().bind(mapSyncedProperty());

        mapSyncedProperty().addListener((obs, oldValue, newValue) ->
            logger.debug("mapSyncedPropertyChanged: Old value: {}, New value: {}",
                         oldValue,
                         newValue)
        );

        initializeUI();
    }

    @Override
    protected final void initializeUI() {
        logger.debug("Inside initializeUI()");
    }

    /**
     * All five copy icons use the same image. The dark variant is used when the theme is dark, and
     * the plain one otherwise.
     */
    private void updateCopyButtonIcons() {
        Theme theme = AppPreferences.getInstance().getTheme();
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

    private void updateMapButtonIcon() {
        Theme theme = AppPreferences.getInstance().getTheme();
        if (theme.isDark()) {
            mapItButtonImageView.setImage(IconResource.WIN_10_GLOBE_DARK_16.loadImage());
        } else {
            mapItButtonImageView.setImage(IconResource.WIN_10_GLOBE_16.loadImage());
        }
    }
    private void updateUI() {
        logger.debug("Inside updateUI()");
        // A null location leaves all four fields showing their previous text instead of blanking
        // them.
        if (getLocation() != null) {

            // Each format takes its decimal places from the matching LocationFormat constant. This
            // keeps precision per format defined in one place.
            decimalDegreesTextField.setText(locationProperty()
                                                    .get()
                                                    .formatDecimalDegrees(LocationFormat.DECIMAL_DEGREES.getDecimalPlaces()));
            degreeMinutesTextField.setText(locationProperty().get()
                                                   .formatDegreesMinutes(LocationFormat.DEGREES_MINUTES.getDecimalPlaces()));
            degreeMinutesSecondsTextField.setText(locationProperty().get()
                                                          .formatDegreesMinutesSeconds(LocationFormat.DEGREES_MINUTES_SECONDS.getDecimalPlaces()));
            utmTextField.setText(locationProperty().get().formatUtm(LocationFormat.UTM.getDecimalPlaces()));
            // This is set on every update, not once. It fixes the preferred width of the
            // degrees-minutes-seconds field at 20 columns.
            degreeMinutesSecondsTextField.setPrefColumnCount(20);
        }
    }

    @FXML
    private void handleCopyDecimalDegreesButtonAction(ActionEvent event) {
        logger.debug(event.toString());
        ClipboardHelper.getInstance().copyText(decimalDegreesTextField.getText());
    }

    @FXML
    private void handleCopyDegreeMinutesButtonAction(ActionEvent event) {
        logger.debug(event.toString());
        ClipboardHelper.getInstance().copyText(degreeMinutesTextField.getText());
    }

    @FXML
    private void handleCopyDegreeMinutesSecondsButtonAction(ActionEvent event) {
        logger.debug(event.toString());
        ClipboardHelper.getInstance().copyText(degreeMinutesSecondsTextField.getText());
    }

    @FXML
    private void handleCopyUtmButtonAction(ActionEvent event) {
        logger.debug(event.toString());
        // The datum name is appended in parentheses, giving text such as "<utm text> (<datum
        // name>)". This shows which datum the UTM values belong to.
        String stringToCopy =
                String.format("%s (%s)",
                              utmTextField.getText(),
                              getLocation().getDatum().getName());
        ClipboardHelper.getInstance().copyText(stringToCopy);
    }

    @FXML
    private void handleCopyAllButtonAction(ActionEvent event) {
        logger.debug(event.toString());
        // The result is five labelled lines: datum first, then the four formats. They are joined
        // with the platform line separator, and there is none after the last line.
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("Datum: %s", getLocation().getDatum().getName()));
        sb.append(System.lineSeparator());
        sb.append(String.format("Decimal Degrees: %s", decimalDegreesTextField.getText()));
        sb.append(System.lineSeparator());
        sb.append(String.format("Degree Minutes: %s", degreeMinutesTextField.getText()));
        sb.append(System.lineSeparator());
        sb.append(String.format("Degree Minutes Seconds: %s", degreeMinutesSecondsTextField.getText()));
        sb.append(System.lineSeparator());
        sb.append(String.format("UTM: %s", utmTextField.getText()));
        ClipboardHelper.getInstance().copyText(sb.toString());
    }

    @FXML
    private void handleMapItButtonAction(ActionEvent event) {
        logger.debug(event.toString());
        // Each click inverts the current flag. A false value becomes true, and a second click sets
        // it back to false.
        boolean currentValue = updateMapProperty().get();
        logger.debug("Current value of updateMap: {}, Updating to {}", currentValue, !currentValue);
        setUpdateMap(!currentValue);
    }

    @Override
    protected final void onRefresh() {
        // Reloading the icons here lets a theme change made in the options dialog take effect
        // without rebuilding the view.
        updateCopyButtonIcons();
        updateMapButtonIcon();
    }

    @Override
    protected final void resetUI() {
        logger.debug("Inside resetUI");
    }

    @Override
    protected final void onExit() {
        logger.debug("Inside onExit()");
    }

    /**
     * Each call builds a new binding over the four fields' selected text. It is true while at
     * least one field has a non-empty selection.
     */
    @Override
    public final BooleanBinding hasCopyableText() {
        return decimalDegreesTextField.selectedTextProperty().isNotEmpty()
                .or(degreeMinutesTextField.selectedTextProperty().isNotEmpty())
                .or(degreeMinutesSecondsTextField.selectedTextProperty().isNotEmpty())
                .or(utmTextField.selectedTextProperty().isNotEmpty());
    }
}

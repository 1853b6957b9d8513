package ca.solleria.coordinateConverter.controller;

import java.util.Locale;

import javafx.beans.binding.BooleanBinding;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.ComboBoxListCell;

import org.apache.commons.validator.routines.DoubleValidator;
import org.apache.commons.validator.routines.IntegerValidator;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.control.PrefixSelectionComboBox;
import org.controlsfx.control.textfield.CustomTextField;
import org.controlsfx.validation.ValidationMessage;
import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.Validator;
import org.controlsfx.validation.decoration.CompoundValidationDecoration;
import org.controlsfx.validation.decoration.StyleClassValidationDecoration;
import org.tbee.javafx.scene.layout.fxml.MigPane;

import ca.solleria.coordinateConverter.i18n.MessageBundle;
import ca.solleria.coordinateConverter.f.CharacterLimiter;
import ca.solleria.coordinateConverter.f.CrossFieldValidator;
import ca.solleria.coordinateConverter.f.ValidationDecorator;
import ca.solleria.coordinateConverter.preferences.AppPreferences;
import ca.solleria.coordinateConverter.utm.Hemisphere;
import ca.solleria.coordinateConverter.utm.Latitude;
import ca.solleria.coordinateConverter.utm.Location;
import ca.solleria.coordinateConverter.model.LocationFormat;
import ca.solleria.coordinateConverter.utm.Longitude;
import ca.solleria.coordinateConverter.util.ClearButtonInstaller;

/**
 * FXML Controller class
 *
 */
public final class DegreeMinutesController extends BaseController
        implements SelectionAware, SelectionAware2 {

    private static final Logger logger = LogManager.getLogger(DegreeMinutesController.class);

    @FXML
    private MigPane degreeMinutesMainMigPane;
    @FXML
    private CustomTextField latitudeDegreesTextField;
    @FXML
    private CustomTextField latitudeMinutesTextField;
    @FXML
    private PrefixSelectionComboBox<Hemisphere> latitudeHemisphereComboBox;

    @FXML
    private CustomTextField longitudeDegreesTextField;
    @FXML
    private CustomTextField longitudeMinutesTextField;
    @FXML
    private PrefixSelectionComboBox<Hemisphere> longitudeHemisphereComboBox;
    @FXML
    private Button convertButton;

    private final ValidationSupport validationSupport;

    public DegreeMinutesController() {
        super();
        validationSupport = new ValidationSupport();
    }

    @Override
    protected final void initialize() {
        logger.debug("Inside initialize()");
        rootPane = degreeMinutesMainMigPane;
        super.initializeBase();

        ClearButtonInstaller.install(latitudeDegreesTextField);
        // Latitude degrees never exceed 90, so two characters are enough; the validator still
        // rejects values like 95.
        CharacterLimiter.limitTextLength(latitudeDegreesTextField, 2);
        ClearButtonInstaller.install(latitudeMinutesTextField);
        // Seven characters allow minutes such as 59.9999, two digits, a point and four decimals.
        CharacterLimiter.limitTextLength(latitudeMinutesTextField, 7);

        ClearButtonInstaller.install(longitudeDegreesTextField);
        // Longitude degrees run up to 180, so three characters are needed here.
        CharacterLimiter.limitTextLength(longitudeDegreesTextField, 3);
        ClearButtonInstaller.install(longitudeMinutesTextField);
        CharacterLimiter.limitTextLength(longitudeMinutesTextField, 7);

        // This is a combo box
        latitudeHemisphereComboBox.getItems().addAll(Hemisphere.latitudeHemispheres());
        latitudeHemisphereComboBox.setValue(Hemisphere.NORTH);
        latitudeHemisphereComboBox.setBackSpaceAllowed(true);
        // The time between keystrokes before the string accumulator is cleared
        latitudeHemisphereComboBox.setTypingDelay(500);
        // Each cell shows the display name and a tooltip with the description; empty or null cells
        // clear text and graphic so a recycled cell shows nothing stale.
        latitudeHemisphereComboBox.setCellFactory((ListView<Hemisphere> p) -> new ComboBoxListCell<Hemisphere>() {
            @Override
            public final void updateItem(Hemisphere item, boolean empty) {
                super.updateItem(item, empty);
                if (!empty && item != null) {
                    final Tooltip tooltip = new Tooltip(item.getDescription());
                    setText(item.getDisplayName());
                    setTooltip(tooltip);
                } else {
                    setText(null);
                    setGraphic(null);
                }
            }
        });

        // This is a combo box
        longitudeHemisphereComboBox.getItems().addAll(Hemisphere.longitudeHemispheres());
        longitudeHemisphereComboBox.setValue(Hemisphere.EAST);
        longitudeHemisphereComboBox.setBackSpaceAllowed(true);
        // The time between keystrokes before the string accumulator is cleared
        longitudeHemisphereComboBox.setTypingDelay(500);
        longitudeHemisphereComboBox.setCellFactory((ListView<Hemisphere> p) -> new ComboBoxListCell<Hemisphere>() {
            @Override
            public final void updateItem(Hemisphere item, boolean empty) {
                super.updateItem(item, empty);
                if (!empty && item != null) {
                    final Tooltip tooltip = new Tooltip(item.getDescription());
                    setText(item.getDisplayName());
                    setTooltip(tooltip);
                } else {
                    setText(null);
                    setGraphic(null);
                }
            }
        });

        // Both decorations apply together, the custom decorator and the style class one, so each
        // invalid field gets both kinds of marking.
        validationSupport.setValidationDecorator(new CompoundValidationDecoration(
                new ValidationDecorator(),
                new StyleClassValidationDecoration()));

        // The cross validator watches both text properties so a change in either field re-checks
        // the combined value, for example 90 degrees with 0.5 minutes.
        CrossFieldValidator latitudeCrossValidator = new CrossFieldValidator(
                latitudeDegreesTextField.textProperty(),
                latitudeMinutesTextField.textProperty(),
                this::isLatitudeValid,
                MessageBundle.DEGREE_MINUTES_VIEW.
                        getString("resultingLatitudeOutOfRange.msg"));

        // For the degrees field add the cross field validator
        var latitudeDegreesValidator = Validator.<String>combine(
                (Control c, String v) -> validateLatitudeDegrees(c, v),
                latitudeCrossValidator.getFirstValidator());
        // Registered as not required, so an empty field is reported by the field validator as a
        // warning rather than by the required check.
        validationSupport.registerValidator(latitudeDegreesTextField,
                false, latitudeDegreesValidator);
        // For the minutes field add the cross field validator
        var latitudeMinutesValidator = Validator.<String>combine(
                (Control c, String v) -> validateLatitudeMinutes(c, v),
                latitudeCrossValidator.getSecondValidator());
        validationSupport.registerValidator(latitudeMinutesTextField,
                false, latitudeMinutesValidator);

        CrossFieldValidator longitudeCrossValidator = new CrossFieldValidator(
                longitudeDegreesTextField.textProperty(),
                longitudeMinutesTextField.textProperty(),
                this::isLongitudeValid,
                MessageBundle.DEGREE_MINUTES_VIEW.
                        getString("resultingLongitudeOutOfRange.msg"));

        // For the degrees field add the cross field validator
        var longitudeDegreesValidator = Validator.<String>combine(
                (Control c, String v) -> validateLongitudeDegrees(c, v),
                longitudeCrossValidator.getFirstValidator());
        validationSupport.registerValidator(longitudeDegreesTextField,
                false, longitudeDegreesValidator);
        // For the minutes field add the cross field validator
        var longitudeMinutesValidator = Validator.<String>combine(
                (Control c, String v) -> validateLongitudeMinutes(c, v),
                longitudeCrossValidator.getSecondValidator());
        validationSupport.registerValidator(longitudeMinutesTextField,
                false, longitudeMinutesValidator);

        // Any message, warning or error, disables the convert button, so empty fields also keep it
        // disabled and the parse calls in the convert handler only see validated text.
        validationSupport.validationResultProperty().addListener((observable, oldValue, newValue) -> {
            logger.debug("Validation Result: {}", newValue.getMessages().toString());
            if (newValue.getMessages().isEmpty()) {
                convertButton.setDisable(false);
            } else {
                convertButton.setDisable(true);
                for (ValidationMessage message : newValue.getMessages()) {
                    logger.debug(message.toString());
                }
            }
        });

        /*
         * Fires when a new location value is set from parent controller
         */
        locationProperty().addListener((observable, oldValue, newValue) -> {
            logger.debug("Location changed: Old value: {}, New value: {}",
                    oldValue, newValue);
            updateFields();
        });

        updateMapProperty().addListener((observable, oldValue, newValue) -> {
            logger.debug("updateMapPropertyChanged: Old value: {}, New value: {}",
                       oldValue, newValue);
        });

        // Fills the fields from a location already set before initialization ran.
        initializeUI();
    }

    @Override
    protected final void initializeUI() {
        logger.debug("Inside initializeUI()");
        updateFields();
    }

    /**
     * <h2>setupLatitudeHemisphere</h2>
     * <p>
     * Setup the latitude hemisphere ComboBox</p>
     */
    private void setupLatitudeHemisphere() {
        // This is a combo box
        latitudeHemisphereComboBox.getItems().addAll(Hemisphere.latitudeHemispheres());
        latitudeHemisphereComboBox.setValue(Hemisphere.NORTH);
        latitudeHemisphereComboBox.setBackSpaceAllowed(true);
        // The time between keystrokes before the string accumulator is cleared
        latitudeHemisphereComboBox.setTypingDelay(500);
        latitudeHemisphereComboBox.setCellFactory((ListView<Hemisphere> p) -> new ComboBoxListCell<Hemisphere>() {
            @Override
            public final void updateItem(Hemisphere item, boolean empty) {
                super.updateItem(item, empty);
                if (!empty && item != null) {
                    final Tooltip tooltip = new Tooltip(item.getDescription());
                    setText(item.getDisplayName());
                    setTooltip(tooltip);
                } else {
                    setText(null);
                    setGraphic(null);
                }
            }
        });
    }

    /**
     * <h2>setupLongitudeHemisphere</h2>
     * <p>
     * Setup the longitude hemisphere ComboBox</p>
     */
    private void setupLongitudeHemisphere() {
        // This is a combo box
        longitudeHemisphereComboBox.getItems().addAll(Hemisphere.longitudeHemispheres());
        longitudeHemisphereComboBox.setValue(Hemisphere.EAST);
        longitudeHemisphereComboBox.setBackSpaceAllowed(true);
        // The time between keystrokes before the string accumulator is cleared
        longitudeHemisphereComboBox.setTypingDelay(500);
        longitudeHemisphereComboBox.setCellFactory(p -> new ComboBoxListCell<Hemisphere>() {
            @Override
            public final void updateItem(Hemisphere item, boolean empty) {
                super.updateItem(item, empty);
                if (!empty && item != null) {
                    final Tooltip tooltip = new Tooltip(item.getDescription());
                    setText(item.getDisplayName());
                    setTooltip(tooltip);
                } else {
                    setText(null);
                    setGraphic(null);
                }
            }
        });
    }

    /**
     * <h2>validateLatitudeDegrees</h2>
     * <p>
     * Validate the latitude degrees text field input</p>
     *
     * @param control
     * @param latitudeDegreesString
     * @return The Validation Result
     */
    private ValidationResult validateLatitudeDegrees(final Control control,
            final String latitudeDegreesString) {
        logger.debug("inside validateLatitudeDegrees()");
        final ValidationResult validationResult = new ValidationResult();
        if (latitudeDegreesString.isEmpty()) {
            validationResult.add(ValidationMessage.warning(control,
                    MessageBundle.DEGREE_MINUTES_VIEW.getString("emptyLatitudeDegrees.msg")));
        } else {
            final IntegerValidator integerValidator = IntegerValidator.getInstance();
            // Parsed with the US locale so a point is taken as the decimal separator whatever the
            // user's locale. The patterns here have no grouping separator, so a comma is rejected
            // as the parse calls in handleConvertButtonAction reject it.
            final Integer latitudeDegreesInteger = integerValidator.validate(latitudeDegreesString, "0", Locale.US);
            // Is it an Integer?
            if (latitudeDegreesInteger == null) {
                validationResult.add(ValidationMessage.error(control,
                        MessageBundle.DEGREE_MINUTES_VIEW.getString("invalidLatitudeDegrees.msg")));
                // Is it between 0 (inclusive) and 90 (inclusive)
            } else if (!integerValidator.isInRange(latitudeDegreesInteger, 0, 90.0d)) {
                validationResult.add(ValidationMessage.error(control,
                        MessageBundle.DEGREE_MINUTES_VIEW.getString("invalidLatitudeDegrees.msg")));
            }
        }
        return validationResult;
    }

    /**
     * <h2>validateLatitudeMinutes</h2>
     * <p>
     * Validate the latitude minutes text field input</p>
     *
     * @param control
     * @param latitudeMinutesString
     * @return The Validation Result
     */
    private ValidationResult validateLatitudeMinutes(final Control control,
            final String latitudeMinutesString) {
        logger.debug("inside validateLatitudeMinutes()");
        final ValidationResult validationResult = new ValidationResult();
        if (latitudeMinutesString.isEmpty()) {
            validationResult.add(ValidationMessage.warning(control,
                    MessageBundle.DEGREE_MINUTES_VIEW.getString("emptyLatitudeMinutes.msg")));
        } else {
            final DoubleValidator doubleValidator = DoubleValidator.getInstance();
            final Double latitudeMinutesDouble = doubleValidator.validate(latitudeMinutesString, "0.#", Locale.US);
            // Is it a Double?
            if (latitudeMinutesDouble == null) {
                validationResult.add(ValidationMessage.error(control,
                        MessageBundle.DEGREE_MINUTES_VIEW.getString("invalidMinutes.msg")));
                // Is it between 0.0000 (inclusive) and 59.9999 (inclusive)?
            } else if (!doubleValidator.isInRange(latitudeMinutesDouble, 0.000d, 59.9999d)) {
                validationResult.add(ValidationMessage.error(control,
                        MessageBundle.DEGREE_MINUTES_VIEW.getString("minutesOutOfRange.msg")));
            }
        }
        return validationResult;
    }

    /**
     * <h2>validateLongitudeDegrees</h2>
     * <p>
     * Validate the longitude degrees text field input</p>
     *
     * @param control
     * @param longitudeDegreesString
     * @return The Validation Result
     */
    private ValidationResult validateLongitudeDegrees(final Control control,
            final String longitudeDegreesString) {
        logger.debug("inside validateLongitudeDegrees()");
        final ValidationResult validationResult = new ValidationResult();
        if (longitudeDegreesString.isEmpty()) {
            validationResult.add(ValidationMessage.warning(control,
                    MessageBundle.DEGREE_MINUTES_VIEW.getString("emptyLongitudeDegrees.msg")));
        } else {
            final IntegerValidator integerValidator = IntegerValidator.getInstance();
            final Integer longitudeDegreesInteger = integerValidator.validate(longitudeDegreesString, "0",
                    Locale.US);
            // Is it an Integer?
            if (longitudeDegreesInteger == null) {
                validationResult.add(ValidationMessage.error(control,
                        MessageBundle.DEGREE_MINUTES_VIEW.getString("invalidLongitudeDegrees.msg")));
                // Is it between 0 (inclusive) and 180 (inclusive)
            } else if (!integerValidator.isInRange(longitudeDegreesInteger, 0, 180.0d)) {
                validationResult.add(ValidationMessage.error(control,
                        MessageBundle.DEGREE_MINUTES_VIEW.getString("invalidLongitudeDegrees.msg")));
            }
        }
        return validationResult;
    }

    /**
     * <h2>validateLongitudeMinutes</h2>
     * <p>
     * Validate the longitude minutes text field input</p>
     *
     * @param control
     * @param longitudeMinutesString
     * @return The Validation Result
     */
    private ValidationResult validateLongitudeMinutes(final Control control,
            final String longitudeMinutesString) {
        logger.debug("inside validateLatitudeMinutes()");
        final ValidationResult validationResult = new ValidationResult();
        if (longitudeMinutesString.isEmpty()) {
            validationResult.add(ValidationMessage.warning(control,
                    MessageBundle.DEGREE_MINUTES_VIEW.getString("emptyLongitudeMinutes.msg")));
        } else {
            final DoubleValidator doubleValidator = DoubleValidator.getInstance();
            final Double longitudeMinutesDouble = doubleValidator.validate(longitudeMinutesString, "0.#",
                    Locale.US);
            // Is it a Double?
            if (longitudeMinutesDouble == null) {
                validationResult.add(ValidationMessage.error(control,
                        MessageBundle.DEGREE_MINUTES_VIEW.getString("invalidMinutes.msg")));
                // Is it between 0.0000 (inclusive) and 59.9999 (inclusive)?
            } else if (!doubleValidator.isInRange(longitudeMinutesDouble, 0.000d, 59.9999d)) {
                validationResult.add(ValidationMessage.error(control,
                        MessageBundle.DEGREE_MINUTES_VIEW.getString("minutesOutOfRange.msg")));
            }
        }
        return validationResult;
    }

    /**
     * <h2>isLongitudeValid</h2>
     * <p>
     * Return true if the combination of longitudes degrees and minutes are valid</p>
     *
     * @param degreesString
     * @param minutesString
     * @return true if the longitude degrees and minutes combination is valid
     */
    private boolean isLongitudeValid(final String degreesString,
            final String minutesString) {
        // Longitude may reach 180 degrees only with zero minutes.
        return isValidPair(degreesString, minutesString, 180);
    }

    /**
     * <h2>isLatitudeValid</h2>
     *
     * @param degreesString
     * @param minutesString
     * @return true if the latitude degrees and minutes combination is valid
     */
    private boolean isLatitudeValid(final String degreesString,
            final String minutesString) {
        // Latitude may reach 90 degrees only with zero minutes.
        return isValidPair(degreesString, minutesString, 90);
    }

    /*
     * Is the combination of degrees and minutes valid?
     */
    private static boolean isValidPair(final String degreesString,
            final String minutesString,
            final int maxDegrees) {
        final IntegerValidator integerValidator = IntegerValidator.getInstance();
        final DoubleValidator doubleValidator = DoubleValidator.getInstance();
        // Unparseable input yields null here, and the pair then counts as valid so only the single
        // field validator reports the error.
        final Integer degrees = integerValidator.validate(degreesString, Locale.CANADA);
        final Double minutes = doubleValidator.validate(minutesString, Locale.CANADA);
        /*
         * If both values are valid primitives check to see if the resulting value would be out of range.
         */
        if (degrees != null && minutes != null) {
            /*
             * At the maximum degrees any positive minutes value would push the location out of range.
             */
            if (degrees == maxDegrees && minutes > 0.0 && minutes < 60.0d) {
                return false;
            }
        }
        return true;
    }

    private void updateConvertButton(final ValidationResult newValue) {
        logger.debug("Validation Result: {}", newValue.getMessages().toString());
        if (newValue.getMessages().isEmpty()) {
            convertButton.setDisable(false);
        } else {
            convertButton.setDisable(true);
            for (final ValidationMessage message : newValue.getMessages()) {
                logger.debug(message.toString());
            }
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see ca.solleria.coordinateConverter.controller.BaseController#updateFields()
     */
    @Override
    final void updateFields() {
        // A null location leaves the fields as they are rather than clearing them.
        if (locationProperty().get() != null) {
            /*
             * Update the latitude fields
             */
            final Latitude latitude = locationProperty().get().getLatitude();
            latitudeDegreesTextField.setText(latitude.getDegreesText());
            // Minutes are formatted with the decimal places of the degrees and minutes format,
            // matching the seven-character field limit.
            latitudeMinutesTextField.setText(latitude.formatMinutes(LocationFormat.DEGREES_MINUTES.
                    getDecimalPlaces()));
            latitudeHemisphereComboBox.setValue(latitude.getHemisphere());
            /*
             * Update the longitude fields
             */
            final Longitude longitude = locationProperty().get().getLongitude();
            longitudeDegreesTextField.setText(longitude.getDegreesText());
            longitudeMinutesTextField.setText(longitude.formatMinutes(LocationFormat.DEGREES_MINUTES.
                    getDecimalPlaces()));
            longitudeHemisphereComboBox.setValue(longitude.getHemisphere());
        }
    }

    /**
     * Convert the degrees minutes location into UTM coordinates.
     *
     * @param event
     */
    @Override
    @FXML
    final void handleConvertButtonAction(final Event event) {
        logger.debug(event);
        logger.debug("Datum value: {}", datumProperty.get().toString());
        // Parsing relies on the convert button being enabled only when validation has no messages;
        // otherwise these calls can throw on empty or bad text. The validators trim the text, so
        // the degrees are stripped here too (Double.parseDouble ignores the spaces itself).
        Latitude latitude = new Latitude(Integer.parseInt(latitudeDegreesTextField.getText().strip()),
                Double.parseDouble(latitudeMinutesTextField.getText()), latitudeHemisphereComboBox.getValue());
        Longitude longitude = new Longitude(Integer.parseInt(longitudeDegreesTextField.getText().strip()),
                Double.parseDouble(longitudeMinutesTextField.getText()), longitudeHemisphereComboBox.getValue());
        Location location = new Location(latitude, longitude, datumProperty.get());
        location.toUtm();
        /*
         * Set the location before toggling the updateMap value.
         */
        setLocation(location);
        if (AppPreferences.getInstance().getMapOnConvert()) {
            logger.debug("update map");
            /*
             * Toggle the value to force a change update
             */
            final boolean currentValue = updateMapProperty().get();
            logger.debug("Current value of updateMap: {}, Updating to {}", currentValue, !currentValue);
            setUpdateMap(!currentValue);
        } else {
            // Without a map update the map no longer matches the new location.
            setMapSynced(false);
        }
    }

    /**
     * <h2>resetUI</h2>
     * <p>
     * Reset the UI Components.</p>
     */
    @Override
    protected final void resetUI() {
        logger.debug("Inside resetUI");
        latitudeDegreesTextField.clear();
        latitudeMinutesTextField.clear();
        // Return to the default hemisphere settings
        latitudeHemisphereComboBox.setValue(Hemisphere.NORTH);
        longitudeDegreesTextField.clear();
        longitudeMinutesTextField.clear();
        // Return to the default hemisphere settings
        longitudeHemisphereComboBox.setValue(Hemisphere.EAST);
    }

    /**
     * <h2>onExit</h2>
     * <p>
     * Perform controller exit operations.</p>
     */
    @Override
    protected final void onExit() {
        logger.debug("Inside onExit()");
    }

    /**
     *
     * @return true if any controls are selected and at least one has text selected
     */
    @Override
    public final BooleanBinding hasCopyableText() {
        // True while at least one of the four text fields has a nonempty selection.
        return latitudeDegreesTextField.selectedTextProperty().isNotEmpty().
                or(latitudeMinutesTextField.selectedTextProperty().isNotEmpty()).
                or(longitudeDegreesTextField.selectedTextProperty().isNotEmpty()).
                or(longitudeMinutesTextField.selectedTextProperty().isNotEmpty());
    }

    /**
     *
     * @return true if any controls are selected and at least one has text selected
     */
    @Override
    public final BooleanBinding hasSelectedText() {
        return latitudeDegreesTextField.selectedTextProperty().isNotEmpty().
                or(latitudeMinutesTextField.selectedTextProperty().isNotEmpty()).
                or(longitudeDegreesTextField.selectedTextProperty().isNotEmpty()).
                or(longitudeMinutesTextField.selectedTextProperty().isNotEmpty());
    }

}

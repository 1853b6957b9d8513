package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.UTMCoordinateConverterApplication;
import ca.solleria.coordinateConverter.utm.Location;
import ca.solleria.coordinateConverter.model.LocationFormat;
import ca.solleria.coordinateConverter.utm.Hemisphere;
import ca.solleria.coordinateConverter.utm.Latitude;
import ca.solleria.coordinateConverter.utm.Longitude;
import ca.solleria.coordinateConverter.f.CrossFieldValidator;
import ca.solleria.coordinateConverter.f.ValidationDecorator;
import ca.solleria.coordinateConverter.f.CharacterLimiter;
import ca.solleria.coordinateConverter.i18n.MessageBundle;
import ca.solleria.coordinateConverter.preferences.AppPreferences;
import ca.solleria.coordinateConverter.util.ClearButtonInstaller;

import java.util.Locale;

import javafx.beans.binding.BooleanBinding;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Control;

import org.apache.commons.validator.routines.AbstractNumberValidator;
import org.apache.commons.validator.routines.DoubleValidator;
import org.apache.commons.validator.routines.IntegerValidator;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.control.PrefixSelectionComboBox;
import org.controlsfx.control.textfield.CustomTextField;
import org.controlsfx.dialog.ExceptionDialog;
import org.controlsfx.validation.ValidationMessage;
import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.Validator;
import org.controlsfx.validation.decoration.CompoundValidationDecoration;
import org.controlsfx.validation.decoration.StyleClassValidationDecoration;
import org.tbee.javafx.scene.layout.fxml.MigPane;

/**
 * Controller of the degrees minutes seconds view.
 * <p> Degrees minutes seconds notation consists of three variables, degrees, minutes, seconds. For example:
 * </p>
 * <p>42&#176;30'0"N</p>
 * <p>Note that minutes and seconds are limited to a range of 0 -&lt; 60.</p>
 * <p>
 * When a "new" coordinate is available from #locationProperty(), #updateFields() is called.
 * </p>
 */
public final class DegreeMinutesSecondsController extends BaseController implements SelectionAware, SelectionAware2 {

    private static final Logger logger = LogManager.getLogger(DegreeMinutesSecondsController.class);

    @FXML
    private MigPane degreeMinutesSecondsMainMigPane;

    // Latitude fields
    @FXML
    private CustomTextField latitudeDegreesTextField;
    @FXML
    private CustomTextField latitudeMinutesTextField;
    @FXML
    private CustomTextField latitudeSecondsTextField;
    @FXML
    private PrefixSelectionComboBox<Hemisphere> latitudeDirectionComboBox;


    // Longitude fields
    @FXML
    private CustomTextField longitudeDegreesTextField;
    @FXML
    private CustomTextField longitudeMinutesTextField;
    @FXML
    private CustomTextField longitudeSecondsTextField;
    @FXML
    private PrefixSelectionComboBox<Hemisphere> longitudeDirectionComboBox;

    // Other fields
    @FXML
    private Button convertButton;

    private final ValidationSupport validationSupport = new ValidationSupport();


    @Override
    final protected void initialize() {
        logger.debug("Inside initialize()");

        rootPane = degreeMinutesSecondsMainMigPane;

        // Do the common FX initialization stuff
        super.initializeBase();

        // Restrict latitude and longitude text fields
        ClearButtonInstaller.install(latitudeDegreesTextField);
        // Latitude degrees get 2 characters because the valid range is 0 to 90. Longitude degrees
        // below get 3 characters for 0 to 180.
        CharacterLimiter.limitTextLength(latitudeDegreesTextField, 2);
        ClearButtonInstaller.install(latitudeMinutesTextField);
        CharacterLimiter.limitTextLength(latitudeMinutesTextField, 2);
        ClearButtonInstaller.install(latitudeSecondsTextField);
        // Six characters leave room for fractional seconds, for example 59.999.
        CharacterLimiter.limitTextLength(latitudeSecondsTextField, 6);
        ClearButtonInstaller.install(longitudeDegreesTextField);
        CharacterLimiter.limitTextLength(longitudeDegreesTextField, 3);
        ClearButtonInstaller.install(longitudeMinutesTextField);
        CharacterLimiter.limitTextLength(longitudeMinutesTextField, 2);
        ClearButtonInstaller.install(longitudeSecondsTextField);
        CharacterLimiter.limitTextLength(longitudeSecondsTextField, 6);

        // Populate the hemisphere combo boxes
        populateLatitudeDirections();
        populateLongitudeDirections();

        // TextField validation setup.
        validationSupport.setValidationDecorator(new CompoundValidationDecoration(new ValidationDecorator(), new StyleClassValidationDecoration()));

        // Do latitude cross validation checks
        final CrossFieldValidator latDegMinValidator = new CrossFieldValidator(latitudeDegreesTextField.textProperty(),
                latitudeMinutesTextField.textProperty(), this::checkLatitudeDegreesMinutes,
                MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("resultingLatitudeOutOfRange.msg"));
        // The same degrees property feeds two cross validators. Its first validator is combined
        // into the degrees field below, so a change to degrees re-checks both the minutes pairing
        // and the seconds pairing.
        final CrossFieldValidator latDegSecValidator = new CrossFieldValidator(latitudeDegreesTextField.textProperty(),
                latitudeSecondsTextField.textProperty(), this::checkLatitudeDegreesSeconds,
                MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("resultingLatitudeOutOfRange.msg"));


        // Latitude degrees validation.
        final Validator<String> latitudeDegreesValidator = Validator.combine(this::validateLatitudeDegrees,
                latDegMinValidator.getFirstValidator(),
                latDegSecValidator.getFirstValidator());
        // The second argument, false, registers the field as not required. Empty input is reported
        // by the field's own validator as a warning instead.
        validationSupport.registerValidator(latitudeDegreesTextField, false, latitudeDegreesValidator);

        // Latitude minutes validation.
        final Validator<String> latitudeMinutesValidator = Validator.combine(this::validateLatitudeMinutes,
                latDegMinValidator.getSecondValidator());
        validationSupport.registerValidator(latitudeMinutesTextField, false, latitudeMinutesValidator);

        // Latitude seconds validation
        final Validator<String> latitudeSecondsValidator = Validator.combine(this::validateLatitudeSeconds,
                latDegSecValidator.getSecondValidator());
        validationSupport.registerValidator(latitudeSecondsTextField, false, latitudeSecondsValidator);


        // Do longitude cross validation checks
        final CrossFieldValidator longDegMinValidator = new CrossFieldValidator(longitudeDegreesTextField.textProperty(),
                longitudeMinutesTextField.textProperty(), this::checkLongitudeDegreesMinutes,
                MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("resultingLongitudeOutOfRange.msg"));
        final CrossFieldValidator longDegSecValidator = new CrossFieldValidator(longitudeDegreesTextField.textProperty(),
                longitudeSecondsTextField.textProperty(), this::checkLongitudeDegreesSeconds,
                MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("resultingLongitudeOutOfRange.msg"));


        // Longitude degrees validation.
        final Validator<String> longitudeDegreesValidator = Validator.combine(this::validateLongitudeDegrees,
                longDegMinValidator.getFirstValidator(),
                longDegSecValidator.getFirstValidator());
        validationSupport.registerValidator(longitudeDegreesTextField, false, longitudeDegreesValidator);


        // Longitude minutes validation.
        final Validator<String> longitudeMinutesValidator = Validator.combine(this::validateLongitudeMinutes,
                longDegMinValidator.getSecondValidator());
        validationSupport.registerValidator(longitudeMinutesTextField, false, longitudeMinutesValidator);

        // Longitude seconds validation
        final Validator<String> longitudeSecondsValidator = Validator.combine(this::validateLongitudeSeconds,
                longDegSecValidator.getSecondValidator());
        validationSupport.registerValidator(longitudeSecondsTextField, false, longitudeSecondsValidator);

        // If anything changes, check for validation messages and disable the convert button.
        validationSupport.validationResultProperty().addListener((observable, oldValue, newValue) -> {
            // Update the convert button
            updateConvertButton(newValue);
        });

        // If the location changes, update the UI
        locationProperty().addListener((observable, oldValue, newValue) -> {
            logger.debug("Location changed: Old value: {}, New value: {}", oldValue, newValue);
            // Whenever the location is replaced, every field is rewritten from the new coordinate,
            // which also re-runs validation through the text properties.
            updateFields();
        });

        // Just for debugging
        updateMapProperty().addListener((observable, oldValue, newValue) -> {
            logger.debug("updateMapPropertyChanged: Old value: {}, New value: {}", oldValue, newValue);
        });
    }


    @Override
    final protected void initializeUI() {
        logger.debug("Inside initializeUI()");
        // The fields are filled from the current location once the UI is initialized, as well as
        // on each later location change.
        updateFields();
    }


    /**
     * Setup some of the combo boxes with values.
     */
    private void populateLatitudeDirections() {
        // Populate the hemisphere ComboBoxes with values and a Cell Factory to remove the cringe-worthy null case.
        latitudeDirectionComboBox.getItems().addAll(Hemisphere.latitudeHemispheres());
        // NORTH is preselected so a new form never starts with a null hemisphere.
        latitudeDirectionComboBox.setValue(Hemisphere.NORTH);

        // Setup the PrefixSelectionComboBox settings
        latitudeDirectionComboBox.setBackSpaceAllowed(true);
        // Keystrokes typed within 500 ms of each other are combined into one prefix for the
        // selection search.
        latitudeDirectionComboBox.setTypingDelay(500);

        // Setup the cell factory
        latitudeDirectionComboBox.setCellFactory(listView -> new LatitudeDirectionCell(DegreeMinutesSecondsController.this));
    }


    private void populateLongitudeDirections() {
        // Populate the hemisphere ComboBoxes with values and a Cell Factory to remove the cringe-worthy null case.
        longitudeDirectionComboBox.getItems().addAll(Hemisphere.longitudeHemispheres());
        longitudeDirectionComboBox.setValue(Hemisphere.EAST);

        // Setup the PrefixSelectionComboBox settings
        longitudeDirectionComboBox.setBackSpaceAllowed(true);
        longitudeDirectionComboBox.setTypingDelay(500);

        // Setup the cell factory
        longitudeDirectionComboBox.setCellFactory(listView -> new LongitudeDirectionCell(DegreeMinutesSecondsController.this));
    }


    /**
     * Validate the latitude degrees TextField.
     *
     * @param control                 data from the control that will be validated.
     * @param latitudeDegreesString latitude degrees string value
     * @return {@link ValidationResult}
     */
    private ValidationResult validateLatitudeDegrees(final Control control, final String latitudeDegreesString) {
        logger.debug("inside validateLatitudeDegrees()");
        ValidationResult validationResult = new ValidationResult();

        // An empty field is reported as a warning, not an error. It still adds a message, though,
        // so updateConvertButton keeps the button disabled until every field holds something.
        if (latitudeDegreesString.isEmpty()) {// Validate the Degrees
            validationResult.add(ValidationMessage.warning(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("emptyLatitudeDegrees.msg")));
        } else {
            // Parse the string to an Integer using an IntegerValidator.
            final Integer latitudeDegreesInteger;
            final IntegerValidator integerValidator = IntegerValidator.getInstance();
            if ((latitudeDegreesInteger = integerValidator.validate(latitudeDegreesString, Locale.US)) == null) {
                // Bad parsing.
                validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("invalidLatitudeDegrees.msg")));
            } else if (!integerValidator.isInRange(latitudeDegreesInteger, 0, 90.0)) {
                validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("invalidLatitudeDegrees.msg")));
            }
        }
        return validationResult;
    }


    /**
     * Validate the latitude minutes TextField.
     *
     * @param control                   data from the control that will be validated.
     * @param latitudeMinutesString latitude minutes string value
     * @return {@link ValidationResult}
     */
    private ValidationResult validateLatitudeMinutes(final Control control, final String latitudeMinutesString) {
        logger.debug("inside validateLatitudeMinutes()");

        ValidationResult validationResult = new ValidationResult();

        if (latitudeMinutesString.isEmpty()) {// Validate the Minutes
            validationResult.add(ValidationMessage.warning(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("emptyLatitudeMinutes.msg")));
        } else {
            // Parse the string to an Integer using an IntegerValidator.
            final Integer latitudeMinutesInteger;
            final IntegerValidator integerValidator = IntegerValidator.getInstance();
            if ((latitudeMinutesInteger = integerValidator.validate(latitudeMinutesString, Locale.US)) == null) {
                validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("invalidMinutes.msg")));
            } else if (!integerValidator.isInRange(latitudeMinutesInteger, 0, 59)) {
                validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("minutesOutOfRange.msg")));
            }
        }
        return validationResult;
    }


    /**
     * Validate the latitude seconds TextField.
     *
     * @param control                   data from the control that will be validated.
     * @param latitudeSecondsString latitude seconds string value
     * @return {@link ValidationResult}
     */
    private ValidationResult validateLatitudeSeconds(final Control control, final String latitudeSecondsString) {
        logger.debug("inside validateLatitudeSeconds()");

        ValidationResult validationResult = new ValidationResult();


        if (latitudeSecondsString.isEmpty()) {// Validate the Seconds
            validationResult.add(ValidationMessage.warning(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("emptyLatitudeSeconds.msg")));
        } else {
            // Parse the string to a Double using a DoubleValidator.
            final Double latitudeSecondsDouble;
            final DoubleValidator doubleValidator = DoubleValidator.getInstance();
            if ((latitudeSecondsDouble = doubleValidator.validate(latitudeSecondsString, Locale.US)) == null) {
                validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("invalidSeconds.msg")));
            } else if (!doubleValidator.isInRange(latitudeSecondsDouble, 0.0, 59.9999)) {
                validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("secondsOutOfRange.msg")));
            }
        }
        return validationResult;
    }


    private ValidationResult validateLongitudeDegrees(final Control control, final String longitudeDegreesString) {
        logger.debug("inside validateLatitudeDegrees()");
        ValidationResult validationResult = new ValidationResult();

        if (longitudeDegreesString.isEmpty()) {// Validate the Degrees
            validationResult.add(ValidationMessage.warning(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("emptyLongitudeDegrees.msg")));
        } else {
            // Parse the string to an Integer using an IntegerValidator.
            final Integer longitudeDegreesInteger;
            final IntegerValidator integerValidator = IntegerValidator.getInstance();
            if ((longitudeDegreesInteger = integerValidator.validate(longitudeDegreesString, Locale.US)) == null) {
                // Bad parsing.
                validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("invalidLongitudeDegrees.msg")));
            } else if (!integerValidator.isInRange(longitudeDegreesInteger, 0, 180.0)) {
                validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("invalidLongitudeDegrees.msg")));
            }
        }
        return validationResult;
    }

    private ValidationResult validateLongitudeMinutes(final Control control, final String longitudeMinutesString) {
        logger.debug("inside validateLatitudeMinutes()");

        ValidationResult validationResult = new ValidationResult();

        if (longitudeMinutesString.isEmpty()) {// Validate the Minutes
            validationResult.add(ValidationMessage.warning(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("emptyLongitudeMinutes.msg")));
        } else {
            // Parse the string to an Integer using an IntegerValidator.
            final Integer longitudeMinutesInteger;
            final IntegerValidator integerValidator = IntegerValidator.getInstance();
            if ((longitudeMinutesInteger = integerValidator.validate(longitudeMinutesString, Locale.US)) == null) {
                validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("invalidMinutes.msg")));
            } else if (!integerValidator.isInRange(longitudeMinutesInteger, 0, 59)) {
                validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("minutesOutOfRange.msg")));
            }
        }
        return validationResult;
    }

    private ValidationResult validateLongitudeSeconds(final Control control, final String longitudeSecondsString) {
        logger.debug("inside validateLatitudeSeconds()");


        ValidationResult validationResult = new ValidationResult();

        if (longitudeSecondsString.isEmpty()) {// Validate the Seconds
            validationResult.add(ValidationMessage.warning(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("emptyLongitudeSeconds.msg")));
        } else {
            // Parse the string to a Double using a DoubleValidator.
            final Double longitudeSecondsDouble;
            final DoubleValidator doubleValidator = DoubleValidator.getInstance();
            if ((longitudeSecondsDouble = doubleValidator.validate(longitudeSecondsString, Locale.US)) == null) {
                validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("invalidSeconds.msg")));
            } else if (!doubleValidator.isInRange(longitudeSecondsDouble, 0.0, 59.9999)) {
                validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("secondsOutOfRange.msg")));
            }
        }
        return validationResult;

    }

    /**
     * Combined validation check. Checks that longitude degrees and minutes are in range.
     *
     * @param longitudeDegrees longitude degree value
     * @param longitudeMinutes longitude minute value
     * @return true if the combination is valid.
     */
    private boolean checkLongitudeDegreesMinutes(final String longitudeDegrees,
                                                 final String longitudeMinutes) {
        return isDegreeTimeValid(longitudeDegrees, longitudeMinutes, 180, IntegerValidator.getInstance());
    }


    /**
     * Combined validation check. Checks that latitude degrees and minutes are in range.
     *
     * @param latitudeDegrees latitude degree value
     * @param latitudeMinutes latitude minute value
     * @return true if the combination is valid.
     */
    private boolean checkLatitudeDegreesMinutes(final String latitudeDegrees,
                                                final String latitudeMinutes) {
        return isDegreeTimeValid(latitudeDegrees, latitudeMinutes, 90, IntegerValidator.getInstance());
    }


    /**
     * Combined validation check. Checks that longitude degrees and seconds are in range.
     *
     * @param longitudeDegrees longitude degree value
     * @param longitudeSeconds longitude seconds value
     * @return true if the combination is valid.
     */
    private boolean checkLongitudeDegreesSeconds(final String longitudeDegrees,
                                                 final String longitudeSeconds) {
        return isDegreeTimeValid(longitudeDegrees, longitudeSeconds, 180, DoubleValidator.getInstance());
    }


    /**
     * Combined validation check. Checks that latitude degrees and seconds are in range.
     *
     * @param latitudeDegrees latitude degree value
     * @param latitudeSeconds latitude seconds value
     * @return true if the combination is valid.
     */
    private boolean checkLatitudeDegreesSeconds(final String latitudeDegrees,
                                                final String latitudeSeconds) {

        return isDegreeTimeValid(latitudeDegrees, latitudeSeconds, 90, DoubleValidator.getInstance());
    }


    /**
     * Helper method used to check that if degrees is maxed out, time is not above 0.
     *
     * @param degreeString Degrees
     * @param timeString   Minutes or seconds.
     * @param maxDegrees   90 or 180 degrees, depending on latitude/longitude
     * @param timeNumType  validator used to parse the time value
     * @return true or false
     */
    private static boolean isDegreeTimeValid(final String degreeString, final String timeString, final int maxDegrees,
                                             final AbstractNumberValidator timeNumType) {
        final IntegerValidator integerValidator = IntegerValidator.getInstance();
        // Parsing here uses Locale.CANADA while the per-field validators use Locale.US. Both use a
        // period as the decimal separator, so seconds such as 12.5 parse the same way in both
        // places.
        final Integer degrees = integerValidator.validate(degreeString, Locale.CANADA);
        Number time = null;

        // The validator passed in decides how the time string is read: IntegerValidator for
        // minutes, DoubleValidator for seconds. Any other subtype leaves time null, which makes
        // the check pass.
        if (timeNumType instanceof IntegerValidator) {
            time = ((IntegerValidator) timeNumType).validate(timeString, Locale.CANADA);
        } else if (timeNumType instanceof DoubleValidator) {
            time = ((DoubleValidator) timeNumType).validate(timeString, Locale.CANADA);
        }

        // An unparseable or empty field makes the cross check pass, so only the single-field
        // validator reports that field, with its own message, and the error is not raised twice.
        if (degrees == null || time == null) {
            return true;
        }

        /* If degrees is maxed out, then time value must be 0 (values of 60 and above are left to the range checks) */
        if (degrees == maxDegrees) {
            // Only the degree value equal to the maximum is constrained: there the time must be 0
            // to keep the total within range, so 90 degrees 0 minutes passes and 90 degrees 1
            // minute fails. The minValue(time, 60) branch also lets values of 60 and up through,
            // so the per-field range validators, not this check, report them.
            return timeNumType.maxValue(time, 0) || timeNumType.minValue(time, 60);
        } else {
            return true;
        }
    }


    /**
     * Activate/deactivate convert button based on the validation result.
     *
     * @param newValue the results of the validation.
     */
    private void updateConvertButton(final ValidationResult newValue) {
        logger.debug("Validation Result: {}", newValue.getMessages().toString());
        // Any message disables the button, warnings included, so the form cannot be converted
        // while any field is empty.
        if (newValue.getMessages().isEmpty()) {
            convertButton.setDisable(false);
        } else {
            convertButton.setDisable(true);
            for (final ValidationMessage message: newValue.getMessages()) {
                logger.debug(message.toString());
            }
        }
    }


    /**
     * Refresh the UI based on the new values contained in the {@link Location}.
     *
     */
    @Override
    final void updateFields() {
        // Populate the other GUI fields.
        if (locationProperty().get() != null) {
            Latitude latitude = locationProperty().get().getLatitude();

            // Convert Latitude object to string values
            latitudeDegreesTextField.setText(latitude.getDegreesText());
            // Minutes are written as a plain integer with no zero padding, so 5 minutes shows as
            // "5".
            latitudeMinutesTextField.setText(Integer.toString(latitude.getMinutes()));
            latitudeSecondsTextField.setText(latitude.formatSeconds(LocationFormat.DEGREES_MINUTES_SECONDS.getDecimalPlaces()));
            latitudeDirectionComboBox.setValue(latitude.getHemisphere());

            Longitude longitude = locationProperty().get().getLongitude();
            longitudeDegreesTextField.setText(longitude.getDegreesText());
            longitudeMinutesTextField.setText(Integer.toString(longitude.getMinutes()));
            longitudeSecondsTextField.setText(longitude.formatSeconds(LocationFormat.DEGREES_MINUTES_SECONDS.getDecimalPlaces()));
            longitudeDirectionComboBox.setValue(longitude.getHemisphere());
        }
    }


    /**
     * <p>Convert the degree minute second coordinates into UTM coordinates.</p>
     *
     * @param event Convert button action event.
     */
    @Override
    @FXML
    final void handleConvertButtonAction(final Event event) {
        logger.debug(event);


        // Debugging
        logger.debug("Datum value: {}", datumProperty.get().toString());

        // Parsing uses Integer.parseInt and Double.parseDouble after strip(). A field that is
        // empty or holds a non-number throws here, and the catch below shows that exception in a
        // dialog instead of letting it escape the handler.
        try {
            // Create a Latitude object
            Latitude latitude = new Latitude(Integer.parseInt(latitudeDegreesTextField.getText().strip()),
                    Integer.parseInt(latitudeMinutesTextField.getText().strip()),
                    Double.parseDouble(latitudeSecondsTextField.getText().strip()),
                    latitudeDirectionComboBox.getValue());

            // Create a Longitude object
            Longitude longitude = new Longitude(Integer.parseInt(longitudeDegreesTextField.getText().strip()),
                    Integer.parseInt(longitudeMinutesTextField.getText().strip()),
                    Double.parseDouble(longitudeSecondsTextField.getText().strip()),
                    longitudeDirectionComboBox.getValue());

            // Create a new Location object.
            Location location = new Location(latitude, longitude, datumProperty.get());
            // toUtm() runs before setLocation, so the object handed on already holds its
            // converted values.
            location.toUtm();

            setLocation(location);

            // Check if an update is needed.
            if (AppPreferences.getInstance().getMapOnConvert()) {
                logger.debug("update map");
                boolean currentValue = updateMapProperty().get();

                // "Update" the current value to force the boolean property listeners to fire.
                logger.debug("Current value of updateMap: {}, Updating to {}", currentValue, !currentValue);
                // The value is flipped rather than set to true, so the property changes on every
                // conversion. Listeners on updateMapProperty fire even when the same location is
                // converted twice.
                setUpdateMap(!currentValue);
            } else {
                setMapSynced(false);
            }



        } catch (Exception ex) {
            logger.warn("Conversion error.", ex);
            // Pop an exception dialog
            ExceptionDialog alert = new ExceptionDialog(ex);
            alert.initOwner(UTMCoordinateConverterApplication.getStage());
            alert.setTitle(MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("convertExceptionAlert.title"));
            alert.setHeaderText(MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("convertExceptionAlert.head"));
            alert.setContentText(ex.getLocalizedMessage());

            // Show the alert box.
            alert.showAndWait();
        }
    }


    /**
     * Clears the text fields and resets the hemisphere combo boxes.
     */
    @Override
    final protected void resetUI() {
        logger.debug("Inside resetUI");
        // Clear out Latitude values
        latitudeDegreesTextField.clear();
        latitudeMinutesTextField.clear();
        latitudeSecondsTextField.clear();
        // The hemispheres go back to NORTH and EAST, the same defaults set when the combo boxes
        // are populated.
        latitudeDirectionComboBox.setValue(Hemisphere.NORTH);
        // Clear out Longitude values
        longitudeDegreesTextField.clear();
        longitudeMinutesTextField.clear();
        longitudeSecondsTextField.clear();
        longitudeDirectionComboBox.setValue(Hemisphere.EAST);
    }



    /**
     * Called on exit; only logs.
     */
    @Override
    final protected void onExit() {
        logger.debug("Inside onExit()");
    }


    /**
     * Helper method used by other views to determine if a portion of a location is selected.
     *
     * @return BooleanBinding
     */
    @Override
    final public BooleanBinding hasCopyableText() {
        // The binding is true while any of the six text fields has a non-empty selection. The
        // hemisphere combo boxes are not included.
        return latitudeDegreesTextField
            .selectedTextProperty().isNotEmpty()
            .or(latitudeMinutesTextField.selectedTextProperty()
                .isNotEmpty()).or(latitudeSecondsTextField
                    .selectedTextProperty().isNotEmpty()).or(longitudeDegreesTextField
                    .selectedTextProperty().isNotEmpty())
            .or(longitudeMinutesTextField
                .selectedTextProperty().isNotEmpty()).or(longitudeSecondsTextField
                    .selectedTextProperty()
                    .isNotEmpty());
    }

    @Override
    final public BooleanBinding hasSelectedText() {
        return latitudeDegreesTextField
            .selectedTextProperty().isNotEmpty()
            .or(latitudeMinutesTextField.selectedTextProperty()
                .isNotEmpty()).or(latitudeSecondsTextField
                    .selectedTextProperty().isNotEmpty()).or(longitudeDegreesTextField
                    .selectedTextProperty().isNotEmpty())
            .or(longitudeMinutesTextField
                .selectedTextProperty().isNotEmpty()).or(longitudeSecondsTextField
                    .selectedTextProperty()
                    .isNotEmpty());
    }
}

/*
 * Drives a form where latitude and longitude are typed as whole degrees plus decimal minutes, each
 * with a hemisphere selector, and converts them into a Location. initialize() sets length limits,
 * the hemisphere lists and a single ValidationSupport. That support runs each field's own check
 * together with a cross-field range check, and the convert button is enabled only while no
 * validation message of any kind is present. handleConvertButtonAction() parses the four fields,
 * builds a Location with the current datum, calls toUtm() and publishes the result through
 * setLocation(). The location listener then writes the formatted values back into the fields via
 * updateFields(), and the update-map flag is either toggled or the map is marked as unsynced.
 */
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
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.ComboBoxListCell;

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

public final class DegreeMinutesController extends BaseController implements SelectionAware, SelectionAware2 {
    private final static Logger LOGGER = LogManager.getLogger();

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

    /**
     * One shared instance holds the validators of all four text fields, so its validation result
     * gathers the messages of every field at once.
     */
    private final ValidationSupport validationSupport = new ValidationSupport();

    /**
     * Sets up the text fields, hemisphere selectors, validation and property listeners
     * once the FXML fields have been injected.
     */
    @Override
    protected void initialize() {
        LOGGER.debug("Inside initialize()");

        // Set before initializeBase() runs, so rootPane already refers to this view's main pane at
        // that point.
        rootPane = degreeMinutesMainMigPane;
        initializeBase();

        ClearButtonInstaller.install(latitudeDegreesTextField);
        // Two characters cover latitude degrees 0 to 90 and three cover longitude 0 to 180. Seven
        // characters fit the largest accepted minutes value, "59.9999".
        CharacterLimiter.limitTextLength(latitudeDegreesTextField,2);
        ClearButtonInstaller.install(latitudeMinutesTextField);
        CharacterLimiter.limitTextLength(latitudeMinutesTextField, 7);

        ClearButtonInstaller.install(longitudeDegreesTextField);
        CharacterLimiter.limitTextLength(longitudeDegreesTextField,3);
        ClearButtonInstaller.install(longitudeMinutesTextField);
        CharacterLimiter.limitTextLength(longitudeMinutesTextField, 7);

        configureLatitudeHemisphere();
        configureLongitudeHemisphere();

        // Both decorations are applied to each field that has a message: the custom
        // ValidationDecorator and the style-class decoration.
        validationSupport.setValidationDecorator(new CompoundValidationDecoration(
                new ValidationDecorator(),
                new StyleClassValidationDecoration()
            )
        );

        // The cross validator watches both latitude text properties and applies
        // isLatitudeWithinRange to the pair. Its first and second validators are merged into the
        // degrees and minutes validators below, so a combined value such as 90° 30' is reported on
        // both fields.
        var latCrossValidator = new CrossFieldValidator(latitudeDegreesTextField.textProperty(),
            latitudeMinutesTextField.textProperty(),
            this::isLatitudeWithinRange,
            MessageBundle.DEGREE_MINUTES_VIEW.getString("resultingLatitudeOutOfRange.msg" ));

        // Validator.combine puts the messages of the single-field check and the cross-field check
        // into one result for the degrees field.
        Validator<String> validLatitudeDegrees =
            Validator.combine(
                this::validateLatitudeDegrees,
                latCrossValidator.getFirstValidator()
            );

        // Registered as not required because emptiness is already reported as a warning by
        // validateLatitudeDegrees.
        validationSupport.registerValidator(latitudeDegreesTextField, false, validLatitudeDegrees);

        Validator<String> validLatitudeMinutes =
            Validator.combine(
                this::validateLatitudeMinutes,
                latCrossValidator.getSecondValidator()
            );

        validationSupport.registerValidator(latitudeMinutesTextField, false, validLatitudeMinutes);

        var lonCrossValidation = new CrossFieldValidator(
            longitudeDegreesTextField.textProperty(),
            longitudeMinutesTextField.textProperty(),
            this::isLongitudeWithinRange,
            MessageBundle.DEGREE_MINUTES_VIEW.getString("resultingLongitudeOutOfRange.msg")
        );

        Validator<String> validLongitudeDegrees =
            Validator.combine(
                this::validateLongitudeDegrees,
                lonCrossValidation.getFirstValidator()
            );

        validationSupport.registerValidator(longitudeDegreesTextField, false, validLongitudeDegrees);

        Validator<String> validLongitudeMinutes =
            Validator.combine(
                this::validateLongitudeMinutes,
                lonCrossValidation.getSecondValidator()
            );

        validationSupport.registerValidator(longitudeMinutesTextField, false, validLongitudeMinutes);

        // Any message, including an empty-field warning, disables convert, so conversion is
        // possible only when all four fields parse and lie in range.
        validationSupport.validationResultProperty().addListener((observable, oldValue, newValue) -> {
            LOGGER.debug("Validation Result: {}", newValue.getMessages().toString());

            if (newValue.getMessages().isEmpty()) {
                convertButton.setDisable(false);
            } else {
                convertButton.setDisable(true);

                for (ValidationMessage message : newValue.getMessages()) {
                    LOGGER.debug(message.toString());
                }
            }
        });

        // Fires on every setLocation(), including the one in handleConvertButtonAction(). The
        // fields are then rewritten with the location's formatted degrees, minutes and hemisphere.
        this.locationProperty().addListener(((observable, oldValue, newValue) -> {
            LOGGER.debug("Location changed: Old value: {}, New value: {}", oldValue, newValue);

            updateFields();
        }));

        this.updateMapProperty().addListener(((observable, oldValue, newValue) -> {
            LOGGER.debug("updateMapPropertyChanged: Old value: {}, New value: {}", oldValue, newValue);
        }));

        // Fills the fields from a location that may already be set before this controller was
        // initialized.
        initializeUI();
    }

    @Override
    protected void initializeUI() {
        LOGGER.debug("Inside initializeUI()");
        updateFields();
    }

    /**
     * Fills the latitude selector from Hemisphere.latitudeHemispheres() and defaults it to NORTH.
     * Typed prefixes select an item, with a 500 ms typing delay, and backspace is allowed while
     * typing. Each cell shows the display name, with the description as a tooltip.
     */
    private void configureLatitudeHemisphere() {
        latitudeHemisphereComboBox.getItems().addAll(Hemisphere.latitudeHemispheres());
        latitudeHemisphereComboBox.setValue(Hemisphere.NORTH);
        latitudeHemisphereComboBox.setBackSpaceAllowed(true);
        latitudeHemisphereComboBox.setTypingDelay(500);

        latitudeHemisphereComboBox.setCellFactory(listView ->
            new ComboBoxListCell<>() {
            private void updateCellItem(Hemisphere item, boolean empty) {
                super.updateItem(item, empty);

                // Cells are reused, so an empty cell must drop the text and graphic left from an
                // earlier item.
                if (empty || item == null) {
                    this.setText(null);
                    this.setGraphic(null);
                } else {
                    var hoverText = new Tooltip(item.getDescription());
                    this.setText(item.getDisplayName());
                    this.setTooltip(hoverText);
                }
            }

            @Override
            public void updateItem(Hemisphere item, boolean empty) {
                updateCellItem(item, empty);
            }
        });
    }

    /**
     * Mirrors the latitude selector, using the longitude hemispheres and defaulting to EAST, the
     * same value resetUI() restores.
     */
    private void configureLongitudeHemisphere() {
        longitudeHemisphereComboBox.getItems().addAll(Hemisphere.longitudeHemispheres());
        longitudeHemisphereComboBox.setValue(Hemisphere.EAST);
        longitudeHemisphereComboBox.setBackSpaceAllowed(true);
        longitudeHemisphereComboBox.setTypingDelay(500);

        longitudeHemisphereComboBox.setCellFactory(listView ->
            new ComboBoxListCell<>() {
            private void updateCellItem(Hemisphere item, boolean empty) {
                super.updateItem(item, empty);

                if (empty || item == null) {
                    this.setText(null);
                    this.setGraphic(null);
                } else {
                    var hoverText = new Tooltip(item.getDescription());
                    this.setText(item.getDisplayName());
                    this.setTooltip(hoverText);
                }
            }

            @Override
            public void updateItem(Hemisphere item, boolean empty) {
                updateCellItem(item, empty);
            }
        });
    }

    /**
     * Validation logic to ensure that the latitude (as represented by the degrees and minutes) is
     * within range. If either value cannot be parsed, the check passes.
     *
     * @param degreesString String - latitude degrees string.
     * @param minutesString String - latitude minutes string
     * @return true if latitude is within range; otherwise false.
     */
    private boolean isLatitudeWithinRange(String degreesString, String minutesString) {
        return isValidDegreesMinutes(degreesString, minutesString, 90);
    }

    /**
     * Same check as for latitude, but with 180 as the degree limit.
     */
    private boolean isLongitudeWithinRange(String degreesString, String minutesString) {
        return isValidDegreesMinutes(degreesString, minutesString, 180);
    }

    /**
     * Rejects only a value on the degree limit that carries a fractional or partial minute. For
     * example, with limit 90, "90" and "30" give false, while "90" and "0" give true. If either
     * string fails to parse, the result is true, which leaves the error to the per-field
     * validators. Minutes of 60 or more are rejected by the minutes validators, not here.
     */
    private static boolean isValidDegreesMinutes(String degreesString, String minutesString, int upperLimitDegrees) {
        boolean retVal = true;
        var degreesValidator = IntegerValidator.getInstance();
        var minutesValidator = DoubleValidator.getInstance();

        var degrees = degreesValidator.validate(degreesString, Locale.CANADA);
        var minutes = minutesValidator.validate(minutesString, Locale.CANADA);
        LOGGER.debug("degrees: {}, minutes: {}", degrees, minutes);

        if(degrees != null && minutes != null) {
            // On the upper limit, any minutes strictly between 0 and 60 exceed the range
            if(degrees == upperLimitDegrees) {
                if ((minutes > 0) && (minutes < 60)) {
                    retVal = false;
                }
            }
        }

        return retVal;
    }


    /**
     * Checks that the latitude degrees are present, are an integer and lie between 0 and 90.
     *
     * @param control The parent Control for the error messages, which is the component that has problem
     * @param latitudeDegreesString Latitude degrees as string.
     * @return ValidationResult holding a warning or error message, or empty if valid.
     */
    private ValidationResult validateLatitudeDegrees(Control control, String latitudeDegreesString) {
        LOGGER.debug("inside validateLatitudeDegrees()");

        var retVal = new ValidationResult();

        // An empty field gives a warning, not an error, yet it still disables convert, because the
        // result listener reacts to any message.
        if (latitudeDegreesString.isEmpty()) {
            retVal.add(ValidationMessage.warning(control,
                MessageBundle.DEGREE_MINUTES_VIEW.getString("emptyLatitudeDegrees.msg")));
        } else {
            var degreesValidator = IntegerValidator.getInstance();
            Integer latitudeDegreesInteger;

            // A null result means the text is not an integer in US format, for example "4a"; this
            // gives an error.
            if ((latitudeDegreesInteger = degreesValidator.validate(latitudeDegreesString, Locale.US)) == null) {
                retVal.add(ValidationMessage.error(control,
                    MessageBundle.DEGREE_MINUTES_VIEW.getString("invalidLatitudeDegrees.msg")));
            } else {
                // The range check is inclusive, so 0 and 90 pass while 91 fails, as does -5 if the
                // limiter lets it through.
                if (!degreesValidator.isInRange(latitudeDegreesInteger, 0, 90.0)) {
                    retVal.add(ValidationMessage.error(control,
                        MessageBundle.DEGREE_MINUTES_VIEW.getString("invalidLatitudeDegrees.msg")));
                }
            }
        }

        return retVal;
    }

    /**
     * Follows the same rules for latitude minutes: empty gives a warning, non-numeric text gives
     * an error, and a value outside 0.0 to 59.9999 gives an error. For example, "60" and
     * "59.99995" both fail.
     */
    private ValidationResult validateLatitudeMinutes(Control control, String latitudeMinutesString) {
        LOGGER.debug("inside validateLatitudeMinutes()");
        ValidationResult retVal = new ValidationResult();

        if (latitudeMinutesString.isEmpty()) {
            retVal.add(ValidationMessage.warning(control,
                MessageBundle.DEGREE_MINUTES_VIEW.getString("emptyLatitudeMinutes.msg")));
        } else {
            var minutesValidator = DoubleValidator.getInstance();
            Double latitudeMinutesDouble;

            if ((latitudeMinutesDouble = minutesValidator.validate(latitudeMinutesString, Locale.US)) == null) {
                retVal.add(ValidationMessage.error(control,
                    MessageBundle.DEGREE_MINUTES_VIEW.getString("invalidMinutes.msg")));
            } else {
                if (!minutesValidator.isInRange(latitudeMinutesDouble, 0.0, 59.9999)) {
                    retVal.add(ValidationMessage.error(control,
                        MessageBundle.DEGREE_MINUTES_VIEW.getString("minutesOutOfRange.msg")));
                }
            }
        }

        return retVal;
    }

    /**
     * Same as latitude degrees, but the inclusive range is 0 to 180, so "180" passes and "181"
     * fails.
     */
    private ValidationResult validateLongitudeDegrees(Control control, String longitudeDegreesString) {
        LOGGER.debug("inside validateLongitudeDegrees()");

        var retVal = new ValidationResult();

        if (longitudeDegreesString.isEmpty()) {
            retVal.add(ValidationMessage.warning(control,
                MessageBundle.DEGREE_MINUTES_VIEW.getString("emptyLongitudeDegrees.msg")));
        } else {
            var degreesValidator = IntegerValidator.getInstance();
            Integer longitudeDegreesInteger;

            if ((longitudeDegreesInteger = degreesValidator.validate(longitudeDegreesString, Locale.US)) == null) {
                retVal.add(ValidationMessage.error(control,
                    MessageBundle.DEGREE_MINUTES_VIEW.getString("invalidLongitudeDegrees.msg")));
            } else {
                if (!degreesValidator.isInRange(longitudeDegreesInteger, 0, 180.0)) {
                    retVal.add(ValidationMessage.error(control,
                        MessageBundle.DEGREE_MINUTES_VIEW.getString("invalidLongitudeDegrees.msg")));
                }
            }
        }

        return retVal;
    }

    /**
     * Same rules as latitude minutes, applied to the longitude minutes field.
     */
    private ValidationResult validateLongitudeMinutes(Control control, String longitudeMinutesString) {
        LOGGER.debug("inside validateLatitudeMinutes()");
        ValidationResult retVal = new ValidationResult();

        if (longitudeMinutesString.isEmpty()) {
            retVal.add(ValidationMessage.warning(control,
                MessageBundle.DEGREE_MINUTES_VIEW.getString("emptyLongitudeMinutes.msg")));
        } else {
            var minutesValidator = DoubleValidator.getInstance();
            Double longitudeMinutesDouble;

            if ((longitudeMinutesDouble = minutesValidator.validate(longitudeMinutesString, Locale.US)) == null) {
                retVal.add(ValidationMessage.error(control,
                    MessageBundle.DEGREE_MINUTES_VIEW.getString("invalidMinutes.msg")));
            } else {
                if (!minutesValidator.isInRange(longitudeMinutesDouble, 0.0, 59.9999)) {
                    retVal.add(ValidationMessage.error(control,
                        MessageBundle.DEGREE_MINUTES_VIEW.getString("minutesOutOfRange.msg")));
                }
            }
        }

        return retVal;
    }

    /**
     * Enables convert only when the result has no messages; otherwise it disables convert and logs
     * each message.
     */
    private void updateConvertButton(ValidationResult newValue) {
        LOGGER.debug("Validation Result: {}", newValue.getMessages().toString());

        if (newValue.getMessages().isEmpty()) {
            convertButton.setDisable(false);
        } else {
            convertButton.setDisable(true);

            for (ValidationMessage message : newValue.getMessages()) {
                LOGGER.debug(message.toString());
            }
        }
    }

    @Override
    void updateFields() {
        // With no location set, for example before the first conversion, the fields keep their
        // current contents.
        if (this.locationProperty().get() != null) {
            Latitude latitude = this.locationProperty().get().getLatitude();
            latitudeDegreesTextField.setText(latitude.getDegreesText());
            // Minutes are formatted to the number of decimal places defined for the
            // degrees-minutes format.
            latitudeMinutesTextField.setText(latitude.formatMinutes(LocationFormat.DEGREES_MINUTES.getDecimalPlaces()));
            latitudeHemisphereComboBox.setValue(latitude.getHemisphere());

            Longitude longitude = this.locationProperty().get().getLongitude();
            longitudeDegreesTextField.setText(longitude.getDegreesText());
            longitudeMinutesTextField.setText(longitude.formatMinutes(LocationFormat.DEGREES_MINUTES.getDecimalPlaces()));
            longitudeHemisphereComboBox.setValue(longitude.getHemisphere());
        }
    }

    @Override
    @FXML
    void handleConvertButtonAction(Event event) {
        LOGGER.debug(event);

        // datumProperty must hold a value here, because this line runs before the try block and
        // its exceptions would not reach the dialog.
        LOGGER.debug("Datum value: {}", datumProperty.get().toString());

        try {
            // Text is stripped and then parsed. Parse failures and any exception from the
            // Latitude, Longitude or Location constructors are caught below and shown in a dialog.
            Latitude latitude = new Latitude(Integer.parseInt(latitudeDegreesTextField.getText().strip()),
                Double.parseDouble(latitudeMinutesTextField.getText().strip()),
                latitudeHemisphereComboBox.getValue());

            Longitude longitude = new Longitude(Integer.parseInt(longitudeDegreesTextField.getText().strip()),
                Double.parseDouble(longitudeMinutesTextField.getText().strip()),
                longitudeHemisphereComboBox.getValue());

            Location location = new Location(latitude, longitude, datumProperty.get());
            // toUtm() is called before the location is published through setLocation().
            location.toUtm();
            this.setLocation(location);

            // The flag is flipped rather than set to true, because a JavaFX change listener fires
            // only when the value actually changes. Toggling makes every conversion trigger a map
            // update.
            if (AppPreferences.getInstance().getMapOnConvert()) {
                LOGGER.debug("update map");
                boolean currentValue = this.updateMapProperty().get();
                LOGGER.debug("Current value of updateMap: {}, Updating to {}", currentValue, !currentValue);
                this.setUpdateMap(!currentValue);
            } else {
                // Without the map-on-convert preference, the map is left alone and marked as out
                // of sync with the new location.
                this.setMapSynced(false);
            }

        } catch (Exception e) {
            // The error dialog is owned by the application's main stage, shows the exception's
            // localized message, and blocks until it is closed.
            var alert = new ExceptionDialog(e);
            alert.initOwner(UTMCoordinateConverterApplication.getStage());
            alert.setTitle(MessageBundle.DEGREE_MINUTES_VIEW.getString("convertExceptionAlert.title"));
            alert.setHeaderText(MessageBundle.DEGREE_MINUTES_VIEW.getString("convertExceptionAlert.head"));
            alert.setContentText(e.getLocalizedMessage());
            alert.showAndWait();
        }
    }

    @Override
    protected void resetUI() {
        LOGGER.debug("Inside resetUI");
        // Clearing the fields makes the empty-field warnings appear, which disables convert until
        // new values are entered. Both hemispheres return to the initial defaults.
        this.latitudeDegreesTextField.clear();
        this.latitudeMinutesTextField.clear();
        this.latitudeHemisphereComboBox.setValue(Hemisphere.NORTH);
        this.longitudeDegreesTextField.clear();
        this.longitudeMinutesTextField.clear();
        // Resets longitude to EAST, the default of the initial setup.
        this.longitudeHemisphereComboBox.setValue(Hemisphere.EAST);
    }

    @Override
    protected void onExit() {
        LOGGER.debug("Inside onExit()");
    }

    /**
     * True while any of the four text fields has selected text; the hemisphere selectors are not
     * included.
     */
    @Override
    public BooleanBinding hasCopyableText() {
        return latitudeDegreesTextField.selectedTextProperty().isNotEmpty()
            .or(latitudeMinutesTextField.selectedTextProperty().isNotEmpty())
            .or(longitudeDegreesTextField.selectedTextProperty().isNotEmpty())
            .or(longitudeMinutesTextField.selectedTextProperty().isNotEmpty());
    }

    /**
     * Built from the same four selections as hasCopyableText(), so both bindings always hold the
     * same value.
     */
    @Override
    public BooleanBinding hasSelectedText() {
        return latitudeDegreesTextField.selectedTextProperty().isNotEmpty()
            .or(latitudeMinutesTextField.selectedTextProperty().isNotEmpty())
            .or(longitudeDegreesTextField.selectedTextProperty().isNotEmpty())
            .or(longitudeMinutesTextField.selectedTextProperty().isNotEmpty());
    }
}

package ca.solleria.coordinateConverter.controller;

import java.util.Locale;

import javafx.application.Platform;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Control;

import org.apache.commons.validator.routines.DoubleValidator;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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
import ca.solleria.coordinateConverter.f.ValidationDecorator;
import ca.solleria.coordinateConverter.preferences.AppPreferences;
import ca.solleria.coordinateConverter.utm.Latitude;
import ca.solleria.coordinateConverter.utm.Location;
import ca.solleria.coordinateConverter.model.LocationFormat;
import ca.solleria.coordinateConverter.utm.Longitude;
import ca.solleria.coordinateConverter.util.ClearButtonInstaller;

/**
 * Controller for the decimal degrees view.
 *
 */
public final class DecimalDegreesController extends BaseController implements SelectionAware, SelectionAware2 {

    /**
     * The logger for this class.
     */
    private static final Logger logger = LogManager.getLogger(DecimalDegreesController.class);

    @FXML private MigPane decimalDegreesMainMigPane;

    @FXML private CustomTextField latitudeTextField;
    @FXML private CustomTextField longitudeTextField;
    @FXML private Button convertButton;

    private final ValidationSupport validationSupport = new ValidationSupport();


    /**
     * Initializes the controller class. This method is automatically called after the fxml file has been loaded.
     * The root pane is set and then initialize base is called.
     * Attaches delete button and adds a text length limiter to the text fields. A validation decorator object is set.
     * Validators are registered for the text fields. Attaches change listeners to the validation results and to the
     * location and update map properties, then calls initializeUI.
     *
     * @see BaseController#initialize()
     */
    @Override
    protected final void initialize() {
        logger.debug("Inside initialize()");
        rootPane = decimalDegreesMainMigPane;
        super.initializeBase();

        // Attach delete button to text fields that need it
        ClearButtonInstaller.install(latitudeTextField);
        ClearButtonInstaller.install(longitudeTextField);

        // Restrict length of user inputs
        CharacterLimiter.limitTextLength(latitudeTextField, 10);
        // The longitude limit is one longer than the latitude limit because longitude needs three
        // integer digits. For example, "-89.123456" is 10 characters and "-179.123456" is 11.
        CharacterLimiter.limitTextLength(longitudeTextField, 11);

        // Utilize ValidationDecorator class, along with StyleClassValidationDecoration
        validationSupport.setValidationDecorator(new CompoundValidationDecoration(
                new ValidationDecorator(), new StyleClassValidationDecoration()
        ));

        // Register validators to text fields. The validators receive the field as a Control.
        Validator<String> latitudeValidator = (control, text) -> {
            return validateLatitude(control, text);
        };
        // The field is registered as not required, so emptiness is reported by validateLatitude's
        // own warning instead of the required-field check.
        validationSupport.registerValidator(latitudeTextField, false, latitudeValidator);
        Validator<String> longitudeValidator = (control, text) -> {
            return validateLongitude(control, text);
        };
        // The field is registered as not required, so emptiness is reported by validateLongitude's
        // own warning.
        validationSupport.registerValidator(longitudeTextField, false, longitudeValidator);

        // Attach a change listener to the validation results. This allows us to manage the convert button state.
        validationSupport.validationResultProperty().addListener(new ChangeListener<ValidationResult>() {
            @Override
            public void changed(ObservableValue<? extends ValidationResult> observable, ValidationResult oldValue, ValidationResult newValue) {
                logger.debug("Validation Result: {}", newValue.getMessages().toString());
                // Warnings count as messages too, so convert is enabled only when both fields hold
                // an in-range number. handleConvertButtonAction parses the text without checks and
                // relies on this.
                if (newValue.getMessages().isEmpty()) {
                    convertButton.setDisable(false);
                } else {
                    convertButton.setDisable(true);
                    for (ValidationMessage vm: newValue.getMessages()) {
                        logger.debug(vm.toString());
                    }
                }
            }
        });

        // Change listener for location property
        this.locationProperty().addListener((observable, oldValue, newValue) -> {
            logger.debug("Location changed: Old value: {}, New value: {}", oldValue, newValue);
            this.updateFields();
        });

        // Change listener for the boolean update map property
        this.updateMapProperty().addListener((observable, oldValue, newValue) -> {
            logger.debug("updateMapPropertyChanged: Old value: {}, New value: {}", oldValue, newValue);

        });

        // Note: The remaining code to initialize the UI is called in initializeUI
        initializeUI();
    }

    /**
     * Completes initialization of the UI. Sets the focus back to the top text box. Shows the location information,
     * if a location is set.
     *
     */
    @Override
    protected final void initializeUI() {
        logger.debug("Inside initializeUI()");
        // Focus is requested later on the FX thread because during initialization the field is not
        // yet in a showing scene. A request made at that point may have no effect.
        Platform.runLater(() -> latitudeTextField.requestFocus());
        updateFields();
    }

    /**
     * Validates latitude user input. Creates a validation result object to hold ValidationMessage objects. A warning
     * message is generated if the field is empty or holds only a sign (not an error so as to allow field values to be
     * cleared). An error message is generated if the value can't be parsed or is outside the valid latitude range.
     * Commons Validator is used in this case.
     *
     * @param control The control to check.
     * @param latitudeString  The text from the control. An empty string or partial text may be provided.
     * @return A ValidationResult object.
     */
    private ValidationResult validateLatitude(Control control, String latitudeString) {
        logger.debug("inside validateLatitude");
        final ValidationResult validationResult = new ValidationResult();
        Double latitudeDouble;

        // A field holding only "+" or "-" is treated like an empty one, so typing a leading sign
        // gets a warning rather than an error. Either way the convert button stays disabled,
        // because any message disables it.
        if (!latitudeString.isEmpty() && !latitudeString.equals("+") && !latitudeString.equals("-")) {
            // String is not empty, so we can proceed

            // Validate the input string using Double Validator from Commons Validator library.
            DoubleValidator doubleValidator = DoubleValidator.getInstance();
            // Locale.US fixes the decimal separator as '.' whatever the default locale is, and the
            // pattern "0.#" has no grouping separator, so a comma is rejected. This keeps
            // validation in step with Double.parseDouble in handleConvertButtonAction.
            latitudeDouble = doubleValidator.validate(latitudeString, "0.#", Locale.US);

            if (latitudeDouble == null) {
                // validate returns null if the string can't be validated
                validationResult.add(ValidationMessage.error(control, MessageBundle.DECIMAL_DEGREES_VIEW.getString("invalidLatitude.msg")));
            } else {
                // We have a double, so now we check to see whether its in range
                if (!doubleValidator.isInRange(latitudeDouble, -90.0, 90.0)) {
                    validationResult.add(ValidationMessage.error(control, MessageBundle.DECIMAL_DEGREES_VIEW.getString("invalidLatitude.msg")));
                }
            }
        } else {
            // Field is empty. We don't produce an error, only a warning.
            validationResult.add(ValidationMessage.warning(control, MessageBundle.DECIMAL_DEGREES_VIEW.getString("emptyLatitude.msg")));
        }
        return validationResult;
    }

    /**
     * Validates longitude user input. Creates a validation result object to hold ValidationMessage objects. A warning
     * message is generated if the field is empty or holds only a sign (not an error so as to allow field values to be
     * cleared). An error message is generated if the value can't be parsed or is outside the valid longitude range.
     * Commons Validator is used in this case.
     *
     * @param control  The control to check.
     * @param longitudeString   The text from the control. An empty string or partial text may be provided.
     * @return A ValidationResult object.
     */
    private ValidationResult validateLongitude(Control control, String longitudeString) {
        logger.debug("inside validateLongitude");
        final ValidationResult validationResult = new ValidationResult();
        Double longitudeDouble;

        if (!longitudeString.isEmpty() && !longitudeString.equals("+") && !longitudeString.equals("-")) {
            // String is not empty, so we can proceed

            // Validate the input string using Double Validator from Commons Validator library.
            DoubleValidator doubleValidator = DoubleValidator.getInstance();
            // The assignment inside the condition keeps the parsed value for the range check
            // below. A null result means the text could not be parsed.
            if ((longitudeDouble = doubleValidator.validate(longitudeString, "0.#", Locale.US)) == null) {
                // validate returns null if the string can't be validated
                validationResult.add(ValidationMessage.error(control, MessageBundle.DECIMAL_DEGREES_VIEW.getString("invalidLongitude.msg")));
            } else {
                // We have a double, so now we check to see whether its in range
                if (!doubleValidator.isInRange(longitudeDouble, -180.0, 180.0)) {
                    validationResult.add(ValidationMessage.error(control, MessageBundle.DECIMAL_DEGREES_VIEW.getString("invalidLongitude.msg")));
                }
            }
        } else {
            // Field is empty. We don't produce an error, only a warning.
            validationResult.add(ValidationMessage.warning(control, MessageBundle.DECIMAL_DEGREES_VIEW.getString("emptyLongitude.msg")));
        }
        return validationResult;
    }

    /**
     * Updates the enabled/disabled state of the convert button. The convert button will be enabled if there
     * are no validation messages in the argument.
     *
     * @param newValue A validation result object containing any validation messages.
     */
    private void updateConvertButton(ValidationResult newValue) {
        logger.debug("Validation Result: {}", newValue.getMessages().toString());
        if (newValue.getMessages().isEmpty()) {
            convertButton.setDisable(false);
        } else {
            convertButton.setDisable(true);
            for (ValidationMessage vm: newValue.getMessages()) {
                logger.debug(vm.toString());
            }
        }
    }

    /**
     * Shows information about the location object. While the location property is null there is nothing to do.
     * Otherwise the latitude and longitude of the location are written to the text fields.
     *
     * @see BaseController#updateFields()
     */
    @Override
    final void updateFields() {
        // With no location set, the fields keep whatever text they already hold.
        if (this.locationProperty().get() != null) {
            Latitude latitude = this.locationProperty().get().getLatitude();
            // Both fields use the decimal places defined by LocationFormat.DECIMAL_DEGREES, so
            // displayed values have a consistent precision.
            latitudeTextField.setText(latitude.formatDecimalDegrees( LocationFormat.DECIMAL_DEGREES.getDecimalPlaces() ));
            Longitude longitude = this.locationProperty().get().getLongitude();
            longitudeTextField.setText(longitude.formatDecimalDegrees( LocationFormat.DECIMAL_DEGREES.getDecimalPlaces() ));
        }
    }

    /**
     * Handles the convert button. Latitude and longitude objects are created from the text fields and combined with
     * the current datum into a location, which is converted and stored. Then either a map update is triggered or
     * the result is shown without updating the map.
     *
     * @param event  A JavaFX event.
     */
    @Override
    @FXML
    final void handleConvertButtonAction(Event event) {
        logger.debug(event);

        logger.debug("Datum value: {}", datumProperty.get().toString());
        // The text is known to parse here only because the convert button is disabled while either
        // field has a validation message.
        Latitude latitude = new Latitude(Double.parseDouble(latitudeTextField.getText()));
        Longitude longitude = new Longitude(Double.parseDouble(longitudeTextField.getText()));
        Location location = new Location(latitude, longitude, datumProperty.get());
        location.toUtm();

        // If this changes locationProperty, the listener registered in initialize calls
        // updateFields. That rewrites both fields in the formatted decimal degrees form.
        setLocation(location);

        // Now we can initiate an update map change.
        if (AppPreferences.getInstance().getMapOnConvert()) {
            logger.debug("update map");
            // The current value is flipped rather than set to true, because a change listener only
            // fires when the value actually differs. Flipping makes every convert notify the
            // updateMap listeners, even when two converts happen in a row.
            boolean currentValue = updateMapProperty().get();
            logger.debug("Current value of updateMap: {}, Updating to {}", currentValue, !currentValue);
            setUpdateMap(!currentValue);
        } else {
            this.setMapSynced(false);
        }
    }

    /**
     * Clear fields. Called from the button on the toolbar that will clear all fields. We delete the contents
     * of all text fields being used with this method.
     */
    @Override
    protected final void resetUI() {
        logger.debug("Inside resetUI");
        // Clearing both fields triggers the empty warnings, which disables the convert button
        // until both are refilled.
        latitudeTextField.clear();
        longitudeTextField.clear();
    }

    @Override
    protected final void onExit() {
        // Not used with this view
    }

    /**
     * Indicates whether one or more of the longitude or latitude fields has selected text.
     */
    @Override
    public final BooleanBinding hasCopyableText() {
        // Each call builds a new binding over both fields' selected text. The result is true while
        // either field has a non-empty selection.
        return latitudeTextField.selectedTextProperty().isNotEmpty().or(
                longitudeTextField.selectedTextProperty().isNotEmpty());

    }

    /**
     * Indicates whether any of the text fields in the longitude or latitude section contain selected text.
     *
     * @return BooleanBinding If any of the text fields in the longitude or latitude section contain selected text.
     */
    @Override
    public final BooleanBinding hasSelectedText() {
        // This returns the same condition as hasCopyableText, because this view has
        // only the two fields.
        return latitudeTextField.selectedTextProperty().isNotEmpty().or(
                longitudeTextField.selectedTextProperty().isNotEmpty());
    }
}

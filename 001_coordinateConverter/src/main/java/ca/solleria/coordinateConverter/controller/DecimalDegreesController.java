package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.UTMCoordinateConverterApplication;
import ca.solleria.coordinateConverter.utm.Location;
import ca.solleria.coordinateConverter.model.LocationFormat;
import ca.solleria.coordinateConverter.utm.Latitude;
import ca.solleria.coordinateConverter.utm.Longitude;
import ca.solleria.coordinateConverter.f.ValidationDecorator;
import ca.solleria.coordinateConverter.f.CharacterLimiter;
import ca.solleria.coordinateConverter.i18n.MessageBundle;
import ca.solleria.coordinateConverter.preferences.AppPreferences;
import ca.solleria.coordinateConverter.util.ClearButtonInstaller;

import java.util.Locale;

import javafx.application.Platform;
import javafx.beans.binding.BooleanBinding;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Control;

import org.apache.commons.validator.routines.DoubleValidator;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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
 * Controller for the decimal degrees view.
 *
 */
public final class DecimalDegreesController extends BaseController implements SelectionAware,
    SelectionAware2 {

  private static final Logger logger = LogManager.getLogger(DecimalDegreesController.class);

  @FXML
  private MigPane decimalDegreesMainMigPane;

  @FXML
  private CustomTextField latitudeTextField;

  @FXML
  private CustomTextField longitudeTextField;

  @FXML
  private Button convertButton;

  private final ValidationSupport validationSupport = new ValidationSupport();

  @Override
  protected final void initialize() {
    logger.debug("Inside initialize()");
    // rootPane must be set before initializeBase(), which runs next.
    rootPane = decimalDegreesMainMigPane;

    super.initializeBase();

    ClearButtonInstaller.install(latitudeTextField);
    ClearButtonInstaller.install(longitudeTextField);

    // Length caps for the filter: 10 characters for latitude and 11 for longitude, one more to fit
    // a third integer digit (for example "-180.000000" is 11 characters).
    CharacterLimiter.limitTextLength(latitudeTextField, 10);
    CharacterLimiter.limitTextLength(longitudeTextField, 11);

    // ValidationSupport settings.
    // Set the validationDecorator.
    validationSupport.setValidationDecorator(new CompoundValidationDecoration(
        new ValidationDecorator(),
        new StyleClassValidationDecoration()));

    // Create validation checks for latitudeTextField
    final Validator<String> latitudeValidator = this::validateLatitude;
    // false means the field is not required; empty input is handled by the validator, which
    // returns a warning.
    validationSupport.registerValidator(latitudeTextField, false, latitudeValidator);

    // Create validation checks for longitudeTextField
    final Validator<String> longitudeValidator = this::validateLongitude;
    validationSupport.registerValidator(longitudeTextField, false, longitudeValidator);

    // Used to manage the convert button and visibility of warnings/errors.
    validationSupport.validationResultProperty().addListener((observable, oldValue, newValue) -> {
      logger.debug("Validation Result: {}", newValue.getMessages().toString());
      if (newValue.getMessages().isEmpty()) {
        convertButton.setDisable(false);
      } else {
        convertButton.setDisable(true);
        for (ValidationMessage message: newValue.getMessages()) {
          logger.debug(message.toString());
        }
      }
    });

    // Listen for changes to location and refresh the coordinate fields.
    locationProperty().addListener((observable, oldLocation, newLocation) -> {
      logger.debug("Location changed: Old value: {}, New value: {}",
          oldLocation, newLocation);
      updateFields();
    });

    // Log changes to updateMapProperty().
    updateMapProperty().addListener((observableValue, oldValue, newValue) -> {
      logger.debug("updateMapPropertyChanged: Old value: {}, New value: {}",
          oldValue, newValue);
    });

    initializeUI();
  }

  @Override
  protected final void initializeUI() {
    logger.debug("Inside initializeUI()");
    // Delay setting focus until other parts of form are loaded.
    Platform.runLater(() -> latitudeTextField.requestFocus());
    updateFields();
  }

  /**
   * The callback for the Latitude Validator. Checks that the string is a number between -90 and 90.
   *
   * @param control
   *     The control being checked.
   * @param latitudeString
   *     The contents of the string input.
   * @return The ValidationResult. It will be empty if valid, or contain a message if not.
   */
  private ValidationResult validateLatitude(final Control control, final String latitudeString) {
    logger.debug("inside validateLatitude");
    final ValidationResult validationResult = new ValidationResult();
    // Warn if the latitude is empty or only a sign, otherwise check that it is a number in range.
    if (latitudeString.isEmpty() || latitudeString.equals("+") || latitudeString.equals("-")) {
      validationResult.add(ValidationMessage.warning(control,
          MessageBundle.DECIMAL_DEGREES_VIEW.getString("emptyLatitude.msg")));
    } else {
      final DoubleValidator doubleValidator = DoubleValidator.getInstance();
      // Locale.US fixes the decimal separator to a period whatever the system locale, matching
      // Double.parseDouble used on convert.
      final Double latitudeDouble = doubleValidator.validate(latitudeString, Locale.US);
      if (latitudeDouble == null) {
        validationResult.add(ValidationMessage.error(control,
            MessageBundle.DECIMAL_DEGREES_VIEW.getString("invalidLatitude.msg")));
      } else if (!doubleValidator.isInRange(latitudeDouble, -90.0, 90.0)) {
        validationResult.add(ValidationMessage.error(control,
            MessageBundle.DECIMAL_DEGREES_VIEW.getString("invalidLatitude.msg")));
      }
    }
    return validationResult;
  }

  /**
   * The callback for the Longitude Validator. Checks that the string is a number between -180 and 180.
   *
   * @param control
   *     The control being checked.
   * @param longitudeString
   *     The contents of the string input.
   * @return The ValidationResult. It will be empty if valid, or contain a message if not.
   */
  private ValidationResult validateLongitude(final Control control, final String longitudeString) {
    logger.debug("inside validateLongitude");
    final ValidationResult validationResult = new ValidationResult();
    // Warn if the longitude is empty or only a sign, otherwise check that it is a number in range.
    if (longitudeString.isEmpty() || longitudeString.equals("+") || longitudeString.equals("-")) {
      validationResult.add(ValidationMessage.warning(control,
          MessageBundle.DECIMAL_DEGREES_VIEW.getString("emptyLongitude.msg")));
    } else {
      final DoubleValidator doubleValidator = DoubleValidator.getInstance();
      final Double longitudeDouble = doubleValidator.validate(longitudeString, Locale.US);
      if (longitudeDouble == null) {
        validationResult.add(ValidationMessage.error(control,
            MessageBundle.DECIMAL_DEGREES_VIEW.getString("invalidLongitude.msg")));
      } else if (!doubleValidator.isInRange(longitudeDouble, -180.0, 180.0)) {
        validationResult.add(ValidationMessage.error(control,
            MessageBundle.DECIMAL_DEGREES_VIEW.getString("invalidLongitude.msg")));
      }
    }
    return validationResult;
  }

  /**
   * Enables the convert button when the ValidationResult has no messages, otherwise disables it and logs the
   * messages.
   *
   * @param newValue
   *     The ValidationResult which is returned by the validator callbacks.
   */
  private void showValidationResult(final ValidationResult newValue) {
    logger.debug("Validation Result: {}", newValue.getMessages().toString());
    if (newValue.getMessages().isEmpty()) {
      convertButton.setDisable(false);
    } else {
      convertButton.setDisable(true);
      for (ValidationMessage message: newValue.getMessages()) {
        logger.debug(message.toString());
      }
    }
  }

  /**
   * Updates the coordinate display. This method is called when the UI is initialised, and when the
   * coordinate property is updated.
   */
  @Override
  final void updateFields() {
    // With no coordinate yet, the fields are left as they are rather than cleared.
    if (locationProperty().get() != null) {
      final Latitude latitude = locationProperty().get().getLatitude();
      latitudeTextField.setText(latitude.formatDecimalDegrees(LocationFormat.DECIMAL_DEGREES.getDecimalPlaces()));

      final Longitude longitude = locationProperty().get().getLongitude();
      longitudeTextField.setText(longitude.formatDecimalDegrees(LocationFormat.DECIMAL_DEGREES.getDecimalPlaces()));
    }
  }

  /**
   * Takes the user input, calculates the coordinate, and sets the value of the coordinate property. This triggers a
   * listener, which refreshes the view.
   */
  @Override
  @FXML
  final void handleConvertButtonAction(final Event event) {
    logger.debug(event);
    logger.debug("Datum value: {}", datumProperty.get().toString());
      try {
        // strip() removes surrounding whitespace before parsing; a parse failure or a rejected
        // value lands in the catch below and opens the exception dialog.
        final Latitude latitude = new Latitude(Double.parseDouble(latitudeTextField.getText().strip()));
        final Longitude longitude = new Longitude(Double.parseDouble(longitudeTextField.getText().strip()));

        final Location location = new Location(latitude, longitude, datumProperty.get());
        // Call toUtm to populate coordinates.
        location.toUtm();

        // This triggers the listeners
        setLocation(location);

        if (AppPreferences.getInstance().getMapOnConvert()) {
          logger.debug("update map");
          // Toggle value on programmatic map update. This triggers the listener which initializes the map refresh.
          boolean currentValue = updateMapProperty().get();
          logger.debug("Current value of updateMap: {}, Updating to {}", currentValue, !currentValue);
          // Flipping the boolean always fires a change, since a property set to its current value
          // notifies nobody.
          setUpdateMap(!currentValue);
        } else {
          setMapSynced(false);
        }
      } catch (Exception e) {
        logger.warn("Conversion error.", e);
        final ExceptionDialog alert = new ExceptionDialog(e);
        alert.initOwner(UTMCoordinateConverterApplication.getStage());
        alert.setTitle(MessageBundle.DECIMAL_DEGREES_VIEW.getString("convertExceptionAlert.title"));
        alert.setHeaderText(MessageBundle.DECIMAL_DEGREES_VIEW.getString("convertExceptionAlert.head"));
        alert.setContentText(e.getLocalizedMessage());

        alert.showAndWait();
    }
  }

  /**
   * Reset all the fields in the form.
   */
  @Override
  protected final void resetUI() {
    logger.debug("Inside resetUI");
    latitudeTextField.clear();
    longitudeTextField.clear();
  }

  @Override
  protected final void onExit() {

  }

  @Override
  public final BooleanBinding hasCopyableText() {
    // True when either field has selected text; rebuilt on each call, so the caller owns the
    // returned binding.
    return latitudeTextField.selectedTextProperty().isNotEmpty().or(
        longitudeTextField.selectedTextProperty().isNotEmpty()
    );
  }

  @Override
  public final BooleanBinding hasSelectedText() {
    return latitudeTextField.selectedTextProperty().isNotEmpty().or(
        longitudeTextField.selectedTextProperty().isNotEmpty()
    );
  }

}

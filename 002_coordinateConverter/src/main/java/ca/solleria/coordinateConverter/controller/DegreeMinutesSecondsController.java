/*
 * Backs a form where a location is typed as latitude and longitude in degrees, minutes and
 * seconds, each with a hemisphere, and turns it into a Location with UTM values. initialize wires
 * each of the six text fields to its own format and range check. It also adds cross-field checks
 * that reject nonzero minutes or seconds at the maximum degrees, and a ControlsFX
 * ValidationSupport gathers every result to enable or disable the convert button.
 * handleConvertButtonAction parses the fields, builds a Location with the current datum, calls
 * toUtm and publishes it through setLocation. Each change to locationProperty flows back into the
 * fields through updateFields.
 */
package ca.solleria.coordinateConverter.controller;

import java.util.Locale;

import javafx.beans.binding.BooleanBinding;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.ComboBoxListCell;

import org.apache.commons.validator.routines.AbstractNumberValidator;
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
 * Controller for entering a location as latitude and longitude in degrees, minutes and seconds.
 */
public final class DegreeMinutesSecondsController extends BaseController implements SelectionAware, SelectionAware2 {
   private static final Logger logger = LogManager.getLogger(DegreeMinutesSecondsController.class);
   /**
    * Root layout of this view; initialize hands it to BaseController as rootPane.
    */
   @FXML
   private MigPane degreeMinutesSecondsMainMigPane;
   @FXML
   private CustomTextField latitudeDegreesTextField;
   @FXML
   private CustomTextField latitudeMinutesTextField;
   @FXML
   private CustomTextField latitudeSecondsTextField;

   /**
    * Offers only the latitude hemispheres, with North as the default.
    */
   @FXML
   private PrefixSelectionComboBox<Hemisphere> latitudeDirectionComboBox;

   @FXML
   private CustomTextField longitudeDegreesTextField;
   @FXML
   private CustomTextField longitudeMinutesTextField;
   @FXML
   private CustomTextField longitudeSecondsTextField;
   /**
    * Offers only the longitude hemispheres, with East as the default.
    */
   @FXML
   private PrefixSelectionComboBox<Hemisphere> longitudeDirectionComboBox;
   /**
    * Enabled only while the combined validation result holds no messages at all; see
    * updateConvertButton.
    */
   @FXML
   private Button convertButton;

   //Controlsfx Validation Support
   private final ValidationSupport validationSupport = new ValidationSupport();

   /**
    * Sets up the view in a fixed order: base setup, field limits and clear buttons, combo boxes,
    * validators, listeners, and last the initial fill. Later steps depend on the fields and
    * validators being ready.
    */
   @Override
   protected final void initialize() {
      logger.debug("Inside initialize()");

      //Set the rootPane for BaseController
      rootPane = degreeMinutesSecondsMainMigPane;
      // rootPane must be assigned before initializeBase is called, since the base class works
      // on that field.
      super.initializeBase();

      //Install clear buttons and limit the number of characters in the text fields
      ClearButtonInstaller.install(latitudeDegreesTextField);
      // Two characters cover every latitude degrees value from 0 to 90.
      CharacterLimiter.limitTextLength(latitudeDegreesTextField, 2);

      ClearButtonInstaller.install(latitudeMinutesTextField);
      // Minutes never need more than two digits, since the valid range is 0 to 59.
      CharacterLimiter.limitTextLength(latitudeMinutesTextField, 2);

      ClearButtonInstaller.install(latitudeSecondsTextField);
      // Seconds get six characters so a decimal part fits, for example 59.999.
      CharacterLimiter.limitTextLength(latitudeSecondsTextField, 6);

      ClearButtonInstaller.install(longitudeDegreesTextField);
      // Longitude degrees get three characters for values up to 180.
      CharacterLimiter.limitTextLength(longitudeDegreesTextField, 3);

      ClearButtonInstaller.install(longitudeMinutesTextField);
      CharacterLimiter.limitTextLength(longitudeMinutesTextField, 2);

      ClearButtonInstaller.install(longitudeSecondsTextField);
      CharacterLimiter.limitTextLength(longitudeSecondsTextField, 6);

      //Bind the latitudeDirectionComboBox to the set of latitudeHemispheres and select "North" by default
      initLatitudeDirectionComboBox();

      //Bind the longitudeDirectionComboBox to the set of longitudeHemispheres and select "East" by default
      initLongitudeDirectionComboBox();

      //Set up the validations for various UI elements
      validationSupport.setValidationDecorator(new CompoundValidationDecoration(
            new ValidationDecorator(),          //Decorate fields that fail validation
            new StyleClassValidationDecoration()));   //Apply style classes to fields that fail validation

      // Define cross-field validators
      final CrossFieldValidator latDegMinValidator = new CrossFieldValidator(latitudeDegreesTextField.textProperty(), latitudeMinutesTextField.textProperty(), this::isLatitudeDegreesAndMinutesValid, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("resultingLatitudeOutOfRange.msg"));
      // Pairs the latitude degrees with the seconds field, using the same out-of-range message as
      // the degrees-and-minutes pair.
      final CrossFieldValidator latDegSecValidator = new CrossFieldValidator(latitudeDegreesTextField.textProperty(), latitudeSecondsTextField.textProperty(), this::isLatitudeSecondsValid, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("resultingLatitudeOutOfRange.msg"));
      // Validator.combine merges all messages, so the latitude degrees field carries its own
      // format and range messages plus any from both latitude cross-field validators.
      final Validator<String> latitudeDegreesValidator = Validator.combine(
            this::validateLatitudeDegrees,
            latDegMinValidator.getFirstValidator(),
            latDegSecValidator.getFirstValidator());

      // Registered as not required. Empty text still yields the warning from
      // validateLatitudeDegrees, and any message, warnings included, disables the convert button.
      validationSupport.registerValidator(latitudeDegreesTextField, false, latitudeDegreesValidator);

      // Minutes take the per-field rule and the second half of the degrees-and-minutes cross
      // check.
      final Validator<String> latitudeMinutesValidator = Validator.combine(
            this::validateLatitudeMinutes,
            latDegMinValidator.getSecondValidator());
      validationSupport.registerValidator(latitudeMinutesTextField, false, latitudeMinutesValidator);

      // Seconds take the per-field rule and the second half of the degrees-and-seconds cross
      // check.
      final Validator<String> latitudeSecondsValidator = Validator.combine(
            this::validateLatitudeSeconds,
            latDegSecValidator.getSecondValidator());
      validationSupport.registerValidator(latitudeSecondsTextField, false, latitudeSecondsValidator);

      //Validation for longitude
      final CrossFieldValidator longDegMinValidator = new CrossFieldValidator(longitudeDegreesTextField.textProperty(), longitudeMinutesTextField.textProperty(), this::isLongitudeDegreesAndMinutesValid, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("resultingLongitudeOutOfRange.msg"));
      // Longitude mirrors latitude, but the cross checks use 180 as the maximum degrees.
      final CrossFieldValidator longDegSecValidator = new CrossFieldValidator(longitudeDegreesTextField.textProperty(), longitudeSecondsTextField.textProperty(), this::isLongitudeSecondsValid, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("resultingLongitudeOutOfRange.msg"));

      // Same merge as for latitude degrees: own rule plus both longitude cross-field validators.
      final Validator<String> longitudeDegreesValidator = Validator.combine(
            this::validateLongitudeDegrees,
            longDegMinValidator.getFirstValidator(),
            longDegSecValidator.getFirstValidator());
      validationSupport.registerValidator(longitudeDegreesTextField, false, longitudeDegreesValidator);

      final Validator<String> longitudeMinutesValidator = Validator.combine(
            this::validateLongitudeMinutes,
            longDegMinValidator.getSecondValidator());
      validationSupport.registerValidator(longitudeMinutesTextField, false, longitudeMinutesValidator);

      final Validator<String> longitudeSecondsValidator = Validator.combine(
            this::validateLongitudeSeconds,
            longDegSecValidator.getSecondValidator());
      validationSupport.registerValidator(longitudeSecondsTextField, false, longitudeSecondsValidator);
      // Each new combined result, covering all six registered fields, decides whether the convert
      // button is enabled.
      validationSupport.validationResultProperty().addListener((observable, oldValue, newValue) -> updateConvertButton(newValue));

      //Update fields with Latitude and Longitude values
      locationProperty().addListener((observable, oldValue, newValue) -> {
         // Each change of location, including the one made by handleConvertButtonAction, rewrites
         // all six fields and both hemispheres.
         logger.debug("Location changed: Old value: {}, New value: {}", oldValue, newValue);
         updateFields();
      });

      //Trigger when updateMap property is tripped
      updateMapProperty().addListener((observable, oldValue, newValue) -> {
         // Only logs the toggle; nothing in this controller reacts further to it.
         logger.debug("updateMapPropertyChanged: Old value: {}, New value: {}", oldValue, newValue);
      });
      // Runs last, so text written by updateFields passes through the validators and listeners
      // registered above.
      initializeUI();
   }

   @Override
   protected final void initializeUI() {
      logger.debug("Inside initializeUI()");

      // Fills the fields from the current location, if there is one.
      updateFields();
   }

   /**
    * Loads the latitude hemispheres, selects North and gives each list cell a display name and a
    * description tooltip.
    */
   private void initLatitudeDirectionComboBox() {
      //Bind the latitudeDirectionComboBox to the set of latitudeHemispheres and select "North" by default
      this.latitudeDirectionComboBox.getItems().addAll(Hemisphere.latitudeHemispheres());
      // Same default that resetUI restores.
      this.latitudeDirectionComboBox.setValue(Hemisphere.NORTH);
      // Backspace edits the typed prefix, and typed keys within 500 ms are treated as one prefix
      // when picking an item.
      this.latitudeDirectionComboBox.setBackSpaceAllowed(true);
      this.latitudeDirectionComboBox.setTypingDelay(500);
      // A custom cell shows the display name instead of the default string form and adds the
      // description as a tooltip.
      this.latitudeDirectionComboBox.setCellFactory(param -> new ComboBoxListCell<Hemisphere>() {
         @Override
         public final void updateItem(final Hemisphere item, final boolean empty) {
            super.updateItem(item, empty);
            // Empty or null cells are reused by the list, so their text and graphic must be
            // cleared or stale content would show.
            if (!empty && item != null) {
               final Tooltip tooltip = new Tooltip(item.getDescription());
               this.setText(item.getDisplayName());
               this.setTooltip(tooltip);
            } else {
               this.setText(null);
               this.setGraphic(null);
            }
         }
      });

   }

   /**
    * Same setup as initLatitudeDirectionComboBox, but with the longitude hemispheres and East as
    * the default.
    */
   private void initLongitudeDirectionComboBox() {
      this.longitudeDirectionComboBox.getItems().addAll(Hemisphere.longitudeHemispheres());
      this.longitudeDirectionComboBox.setValue(Hemisphere.EAST);
      this.longitudeDirectionComboBox.setBackSpaceAllowed(true);
      this.longitudeDirectionComboBox.setTypingDelay(500);
      // Same cell rendering as the latitude combo box: display name as text, description as
      // tooltip.
      this.longitudeDirectionComboBox.setCellFactory(param -> new ComboBoxListCell<Hemisphere>() {
         @Override
         public final void updateItem(final Hemisphere item, final boolean empty) {
            super.updateItem(item, empty);
            if (!empty && item != null) {
               final Tooltip tooltip = new Tooltip(item.getDescription());
               this.setText(item.getDisplayName());
               this.setTooltip(tooltip);
            } else {
               this.setText(null);
               this.setGraphic(null);
            }
         }
      });
   }


   //latitudeDegrees must follow Valid Format Rules:
   // It cannot be empty
   // It must only contain digit characters 0-9
   // The value must be between 0 and 90
   private ValidationResult validateLatitudeDegrees(final Control control, final String latitudeDegreesString) {
      logger.debug("inside validateLatitudeDegrees()");
      // Collects messages for this field; an empty result means the text passed.
      final ValidationResult validationResult = new ValidationResult();

      //An empty latitudeDegrees string is reported as a warning
      if (latitudeDegreesString.isEmpty()) {
         // A warning rather than an error, though it still disables the convert button.
         validationResult.add(ValidationMessage.warning(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("emptyLatitudeDegrees.msg")));
      } else {
         final IntegerValidator integerValidator = IntegerValidator.getInstance();

         //Must be an integer value. The patterns in these checks have no grouping separator, so a
         //comma is rejected as the parse calls in handleConvertButtonAction reject it.
         final Integer latitudeDegreesInteger = integerValidator.validate(latitudeDegreesString, "0", Locale.US);

         //If latitudeDegreesInteger is null, the string is not a valid integer
         if (latitudeDegreesInteger == null) {
            validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("invalidLatitudeDegrees.msg")));
         } else {
            //latitudeDegrees value must be between 0 and 90 (inclusive)
            if (!integerValidator.isInRange(latitudeDegreesInteger, 0, 90.0)) {
               // isInRange is inclusive, so 0 and 90 pass, while 91 gets the same message as
               // unparseable text.
               validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("invalidLatitudeDegrees.msg")));
            }
         }
      }

      return validationResult;
   }

   /**
    * Same shape as validateLatitudeDegrees with bounds 0 to 59. Unparseable text gets
    * invalidMinutes.msg, while a parsed value outside the range gets minutesOutOfRange.msg.
    */
   private ValidationResult validateLatitudeMinutes(final Control control, final String latitudeMinutesString) {
      logger.debug("inside validateLatitudeMinutes()");
      final ValidationResult validationResult = new ValidationResult();

      //An empty latitudeMinutes string is reported as a warning
      if (latitudeMinutesString.isEmpty()) {
         validationResult.add(ValidationMessage.warning(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("emptyLatitudeMinutes.msg")));
      } else {
         final IntegerValidator integerValidator = IntegerValidator.getInstance();

         //Must be an integer value
         final Integer latitudeMinutesInteger = integerValidator.validate(latitudeMinutesString, "0", Locale.US);

         //If latitudeMinutesInteger is null, the string is not a valid integer
         if (latitudeMinutesInteger == null) {
            validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("invalidMinutes.msg")));
         } else {
            //minutes value must be between 0 and 59 (inclusive)
            if (!integerValidator.isInRange(latitudeMinutesInteger, 0, 59)) {
               // For example, 60 parses as an integer but fails the range and gets this message.
               validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("minutesOutOfRange.msg")));
            }
         }
      }

      return validationResult;
   }

   /**
    * Seconds may have a decimal part, so a DoubleValidator replaces the integer one used for
    * degrees and minutes.
    */
   private ValidationResult validateLatitudeSeconds(final Control control, final String latitudeSecondsString) {
      logger.debug("inside validateLatitudeSeconds()");
      final ValidationResult validationResult = new ValidationResult();

      //An empty latitudeSeconds string is reported as a warning
      if (latitudeSecondsString.isEmpty()) {
         validationResult.add(ValidationMessage.warning(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("emptyLatitudeSeconds.msg")));
      } else {
         final DoubleValidator doubleValidator = DoubleValidator.getInstance();

         //Must be a numeric value
         final Double latitudeSecondsDouble = doubleValidator.validate(latitudeSecondsString, "0.#", Locale.US);

         //If latitudeSecondsDouble is null, the string is not a valid number
         if (latitudeSecondsDouble == null) {
            validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("invalidSeconds.msg")));
         } else {
            //seconds value must be between 0 and 59.9999 (inclusive)
            if (!doubleValidator.isInRange(latitudeSecondsDouble, 0.0, 59.9999)) {
               // The upper bound is 59.9999: 59.5 passes, while 60 or 59.99995 fail.
               validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("secondsOutOfRange.msg")));
            }
         }
      }

      return validationResult;
   }

   /**
    * Longitude counterpart of validateLatitudeDegrees, with range 0 to 180 inclusive.
    */
   private ValidationResult validateLongitudeDegrees(final Control control, final String longitudeDegreesString) {
      logger.debug("inside validateLatitudeDegrees()");
      final ValidationResult validationResult = new ValidationResult();

      //An empty longitudeDegrees string is reported as a warning
      if (longitudeDegreesString.isEmpty()) {
         validationResult.add(ValidationMessage.warning(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("emptyLongitudeDegrees.msg")));
      } else {
         final IntegerValidator integerValidator = IntegerValidator.getInstance();

         //Must be an integer value
         final Integer longitudeDegreesInteger = integerValidator.validate(longitudeDegreesString, "0", Locale.US);

         //If longitudeDegreesInteger is null, the string is not a valid integer
         if (longitudeDegreesInteger == null) {
            // Unparseable text and values outside 0 to 180 share this message.
            validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("invalidLongitudeDegrees.msg")));
         } else {
            //longitudeDegrees value must be between 0 and 180 (inclusive)
            if (!integerValidator.isInRange(longitudeDegreesInteger, 0, 180.0)) {
               validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("invalidLongitudeDegrees.msg")));
            }
         }
      }

      return validationResult;
   }

   /**
    * Longitude counterpart of validateLatitudeMinutes, with the same 0 to 59 range and messages.
    */
   private ValidationResult validateLongitudeMinutes(final Control control, final String longitudeMinutesString) {
      logger.debug("inside validateLatitudeMinutes()");
      final ValidationResult validationResult = new ValidationResult();

      //An empty longitudeMinutes string is reported as a warning
      if (longitudeMinutesString.isEmpty()) {
         validationResult.add(ValidationMessage.warning(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("emptyLongitudeMinutes.msg")));
      } else {
         final IntegerValidator integerValidator = IntegerValidator.getInstance();

         //Must be an integer value
         final Integer longitudeMinutesInteger = integerValidator.validate(longitudeMinutesString, "0", Locale.US);

         //If longitudeMinutesInteger is null, the string is not a valid integer
         if (longitudeMinutesInteger == null) {
            validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("invalidMinutes.msg")));
         } else {
            //minutes value must be between 0 and 59 (inclusive)
            if (!integerValidator.isInRange(longitudeMinutesInteger, 0, 59)) {
               validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("minutesOutOfRange.msg")));
            }
         }
      }

      return validationResult;
   }

   /**
    * Longitude counterpart of validateLatitudeSeconds, with the same 0 to 59.9999 range and
    * messages.
    */
   private ValidationResult validateLongitudeSeconds(final Control control, final String longitudeSecondsString) {
      logger.debug("inside validateLatitudeSeconds()");
      final ValidationResult validationResult = new ValidationResult();

      //An empty longitudeSeconds string is reported as a warning
      if (longitudeSecondsString.isEmpty()) {
         validationResult.add(ValidationMessage.warning(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("emptyLongitudeSeconds.msg")));
      } else {
         final DoubleValidator doubleValidator = DoubleValidator.getInstance();

         //Must be a numeric value
         final Double longitudeSecondsDouble = doubleValidator.validate(longitudeSecondsString, "0.#", Locale.US);

         //If longitudeSecondsDouble is null, the string is not a valid number
         if (longitudeSecondsDouble == null) {
            validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("invalidSeconds.msg")));
         } else {
            //seconds value must be between 0 and 59.9999 (inclusive)
            if (!doubleValidator.isInRange(longitudeSecondsDouble, 0.0, 59.9999)) {
               validationResult.add(ValidationMessage.error(control, MessageBundle.DEGREE_MINUTES_SECONDS_VIEW.getString("secondsOutOfRange.msg")));
            }
         }
      }

      return validationResult;
   }


   /**
    * Longitude degrees with integer minutes, checked against a maximum of 180.
    */
   private boolean isLongitudeDegreesAndMinutesValid(final String degreesString, final String minutesString) {
      return (isDegreesAndTimeValid(degreesString, minutesString, 180, IntegerValidator.getInstance()));
   }

   /**
    * Latitude degrees with integer minutes, checked against a maximum of 90.
    */
   private boolean isLatitudeDegreesAndMinutesValid(final String degreesString, final String minutesString) {
      return (isDegreesAndTimeValid(degreesString, minutesString, 90, IntegerValidator.getInstance()));
   }

   /**
    * Seconds are parsed as doubles, so 180 degrees with 0.5 seconds is rejected.
    */
   private boolean isLongitudeSecondsValid(final String degreesString, final String secondsString) {
      return (isDegreesAndTimeValid(degreesString, secondsString, 180, DoubleValidator.getInstance()));
   }

   /**
    * Latitude seconds against a maximum of 90 degrees; for example, 90 with 12.25 seconds is
    * rejected.
    */
   private boolean isLatitudeSecondsValid(final String degreesString, final String secondsString) {
      return (isDegreesAndTimeValid(degreesString, secondsString, 90, DoubleValidator.getInstance()));
   }


   //At the maximum degrees, a time value strictly between 0 and 60 is invalid
   private static boolean isDegreesAndTimeValid(final String degreesString, final String timeString, final int maxDegrees, final AbstractNumberValidator timeNumType) {

      // Degrees and time are parsed with Locale.CANADA and no pattern. When either fails to parse,
      // the method returns true and leaves the format error to the per-field validators.
      final IntegerValidator integerValidator = IntegerValidator.getInstance();

      //Must be a Integer value
      final Integer degrees = integerValidator.validate(degreesString, Locale.CANADA);

      Number time = null;

      // Only IntegerValidator and DoubleValidator are handled; any other validator leaves time
      // null, so the check passes.
      if (timeNumType instanceof IntegerValidator) {
         time = ((IntegerValidator) timeNumType).validate(timeString, Locale.CANADA);
      } else if (timeNumType instanceof DoubleValidator) {
         time = ((DoubleValidator) timeNumType).validate(timeString, Locale.CANADA);
      }
      if (degrees != null && time != null) {
         // maxValue(time, 0) is true for time <= 0 and minValue(time, 60) is true for time >= 60.
         // So the result is false only when degrees equals the maximum and time is strictly
         // between 0 and 60: 90 with 30 minutes fails, 90 with 0 passes, 89 with 30 passes.
         return !(degrees == maxDegrees && !timeNumType.maxValue(time, 0) && !timeNumType.minValue(time, 60));
      }
      return true;
   }


   private void updateConvertButton(final ValidationResult newValue) {
      // Called for every new combined result from the ValidationSupport listener.
      logger.debug("Validation Result: {}", newValue.getMessages().toString());
      // Warnings count as messages, so an empty field disables the button as surely as an error
      // does.
      if (newValue.getMessages().isEmpty()) {
         convertButton.setDisable(false);
      } else {
         convertButton.setDisable(true);
      }
      // Logs each message separately to show which field and rule produced it.
      newValue.getMessages().forEach(message -> {
         logger.debug(message.toString());
      });

   }

   @Override
   final void updateFields() {
      // A null location leaves whatever text is in the fields untouched.
      if (locationProperty().get() != null) {
         final Latitude latitude = locationProperty().get().getLatitude();
         latitudeDegreesTextField.setText(latitude.getDegreesText());
         // Minutes are written as a plain integer, for example "7" rather than "07".
         latitudeMinutesTextField.setText(Integer.toString(latitude.getMinutes()));
         // Seconds are rounded to the decimal places of the degrees-minutes-seconds format.
         latitudeSecondsTextField.setText(latitude.formatSeconds(LocationFormat.DEGREES_MINUTES_SECONDS.getDecimalPlaces()));

         // Sets the latitude hemisphere from the location, replacing the default North.
         latitudeDirectionComboBox.setValue(latitude.getHemisphere());

         final Longitude longitude = locationProperty().get().getLongitude();
         longitudeDegreesTextField.setText(longitude.getDegreesText());
         longitudeMinutesTextField.setText(Integer.toString(longitude.getMinutes()));
         longitudeSecondsTextField.setText(longitude.formatSeconds(LocationFormat.DEGREES_MINUTES_SECONDS.getDecimalPlaces()));
         // Sets the longitude hemisphere from the location, replacing the default East.
         longitudeDirectionComboBox.setValue(longitude.getHemisphere());
      }
   }

   @Override
   @FXML
   final void handleConvertButtonAction(final Event event) {
      // Parsing below relies on the convert button being enabled only while validation reports no
      // messages. Text that fails to parse would make parseInt or parseDouble throw
      // NumberFormatException.
      logger.debug(event);
      logger.debug("Datum value: {}", datumProperty.get().toString());

      //Convert values to UTM. The validators trim the text, so the whole numbers are stripped
      //here too (Double.parseDouble ignores the spaces itself).
      final Latitude latitude = new Latitude(Integer.parseInt(latitudeDegreesTextField.getText().strip()),
            Integer.parseInt(latitudeMinutesTextField.getText().strip()),
            Double.parseDouble(latitudeSecondsTextField.getText()),
            latitudeDirectionComboBox.getValue());

      // Longitude is built the same way, from its own three fields and hemisphere.
      final Longitude longitude = new Longitude(Integer.parseInt(longitudeDegreesTextField.getText().strip()),
            Integer.parseInt(longitudeMinutesTextField.getText().strip()),
            Double.parseDouble(longitudeSecondsTextField.getText()),
            longitudeDirectionComboBox.getValue());
      // Uses the datum currently held by datumProperty.
      final Location location = new Location(latitude, longitude, datumProperty.get());
      // toUtm runs before setLocation, so the location handed on has already been converted.
      location.toUtm();
      // If this changes locationProperty, the listener from initialize rewrites the fields through
      // updateFields.
      setLocation(location);

      //Check user preference to update map after convert
      if (AppPreferences.getInstance().getMapOnConvert()) {
         logger.debug("update map");
         // The boolean is flipped rather than set to true, because a JavaFX property set to its
         // current value fires no change event. Toggling makes every convert notify listeners.
         final boolean currentValue = updateMapProperty().get();
         logger.debug("Current value of updateMap: {}, Updating to {}", currentValue, !currentValue);
         setUpdateMap(!currentValue);
      } else {
         // Without map-on-convert the map is only marked as out of sync.
         setMapSynced(false);
      }
   }

   @Override
   protected final void resetUI() {
      // Restores the empty form with the same default hemispheres set in the combo-box setup.
      logger.debug("Inside resetUI");

      // Cleared fields produce empty-field warnings, so after a reset the convert button ends up
      // disabled.
      latitudeDegreesTextField.clear();
      latitudeMinutesTextField.clear();
      latitudeSecondsTextField.clear();
      latitudeDirectionComboBox.setValue(Hemisphere.NORTH);
      longitudeDegreesTextField.clear();
      longitudeMinutesTextField.clear();
      longitudeSecondsTextField.clear();
      longitudeDirectionComboBox.setValue(Hemisphere.EAST);
   }

   @Override
   protected final void onExit() {
      // Nothing to release here; the method only logs.
      logger.debug("Inside onExit()");
   }

   // Determine if any or all of the TextFields have selected text
   @Override
   public final BooleanBinding hasCopyableText() {

      // True while any of the six text fields has a non-empty selection; the combo boxes are not
      // included. The returned binding stays live and follows selection changes.
      return latitudeDegreesTextField.selectedTextProperty().isNotEmpty()
            .or(latitudeMinutesTextField.selectedTextProperty().isNotEmpty())
            .or(latitudeSecondsTextField.selectedTextProperty().isNotEmpty())
            .or(longitudeDegreesTextField.selectedTextProperty().isNotEmpty())
            .or(longitudeMinutesTextField.selectedTextProperty().isNotEmpty())
            .or(longitudeSecondsTextField.selectedTextProperty().isNotEmpty());
   }

   @Override
   public final BooleanBinding hasSelectedText() {

      // Built from the same six selections as hasCopyableText, so both bindings always report the
      // same state.
      return latitudeDegreesTextField.selectedTextProperty().isNotEmpty()
            .or(latitudeMinutesTextField.selectedTextProperty().isNotEmpty())
            .or(latitudeSecondsTextField.selectedTextProperty().isNotEmpty())
            .or(longitudeDegreesTextField.selectedTextProperty().isNotEmpty())
            .or(longitudeMinutesTextField.selectedTextProperty().isNotEmpty())
            .or(longitudeSecondsTextField.selectedTextProperty().isNotEmpty());
   }
}

package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.UTMCoordinateConverterApplication;
import ca.solleria.coordinateConverter.i18n.MessageBundle;
import ca.solleria.coordinateConverter.f.CharacterLimiter;
import ca.solleria.coordinateConverter.f.ValidationDecorator;
import ca.solleria.coordinateConverter.model.LocationFormat;
import ca.solleria.coordinateConverter.preferences.AppPreferences;
import ca.solleria.coordinateConverter.util.ClearButtonInstaller;
import ca.solleria.coordinateConverter.utm.Latitude;
import ca.solleria.coordinateConverter.utm.Location;
import ca.solleria.coordinateConverter.utm.Longitude;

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

public final class DecimalDegreesController extends BaseController implements SelectionAware2,
                                                                               SelectionAware
{
   /**
    * Log4j2 logger
    */
   private static final Logger logger = LogManager.getLogger(DecimalDegreesController.class);

   //  FXML declarations
   @FXML private MigPane       decimalDegreesMainMigPane;

   @FXML private CustomTextField latitudeTextField;

   @FXML private CustomTextField longitudeTextField;

   @FXML private Button convertButton;

   private final ValidationSupport validationSupport =
         new ValidationSupport();

   @Override
   protected final void initialize()
   {
      logger.debug("Inside initialize()");
      //  This field is declared by the BaseController.  It is the main pane within this controller.
      rootPane = decimalDegreesMainMigPane;

      //  Now that we have assigned our rootPane we can initialize the BaseController.initializeBase()
      super.initializeBase();

      ClearButtonInstaller.install(latitudeTextField);
      ClearButtonInstaller.install(longitudeTextField);

      // Limits fit the longest signed decimal-degree text for each axis; longitude needs one more
      // character for its third integer digit, e.g. "-180.000000" is 11 characters and
      // "-90.000000" is 10.
      CharacterLimiter.limitTextLength(latitudeTextField, 10);
      CharacterLimiter.limitTextLength(longitudeTextField, 11);

      validationSupport.setValidationDecorator(new CompoundValidationDecoration(
            new ValidationDecorator(),
            new StyleClassValidationDecoration()
      ));
      //  Register our validators

      final Validator<String> latitudeValidator =
            this::validateLatitude;

      // The false argument means the fields are not marked as required; emptiness is reported by
      // the validators themselves as a warning.
      validationSupport.registerValidator(latitudeTextField, false,
                                          latitudeValidator);

      final Validator<String> longitudeValidator =
            this::validateLongitude;

      validationSupport.registerValidator(longitudeTextField, false,
                                          longitudeValidator);

      // The Convert button is enabled only when neither field has any validation message, warnings
      // included, so handleConvertButtonAction normally sees two parseable, in-range values.
      validationSupport.validationResultProperty().addListener(
            (observable, oldValue, newValue) ->
            {
               logger.debug("Validation Result: {}", newValue.getMessages().toString());

               if (newValue.getMessages().isEmpty())
               {
                  convertButton.setDisable(false);
               }
               else
               {
                  convertButton.setDisable(true);

                  for (final ValidationMessage message : newValue.getMessages())
                  {
                     logger.debug(message.toString());
                  }
               }
            }
      );

      //  Update the text fields whenever the Location changes.
      locationProperty().addListener(
            (observable, oldValue, newValue) ->
            {
               logger.debug("Location changed: Old value: {}, New value: {}", oldValue, newValue);

               updateFields();
            });

      // Log changes to the updateMap property.
      updateMapProperty().addListener(
            (observable, oldValue, newValue) ->
            {
               logger.debug("updateMapPropertyChanged: Old value: {}, New value: {}", oldValue, newValue);
            });

      initializeUI();
   }

   @Override
   protected final void initializeUI()
   {
      logger.debug("Inside initializeUI()");

      /*  Platform.runLater() is used to execute the statement after all pending javafx processing has finished.
          The purpose here is to have the focus default to the latitude CustomTextField
       */
      Platform.runLater(() -> latitudeTextField.requestFocus());

      //  Fill the text fields from the current Location.
      updateFields();
   }

   /**
    * Validator for the latitude TextField.  Sets red x or orange Exclamation <br>
    * This method will be registered with the ValidationSupport class.
    *
    * @param control        the control - we don't need to enumerate any details, used for tag in ValidationMessage
    * @param latitudeString the text to be validated
    */
   private ValidationResult validateLatitude(
         final Control control,
         final String latitudeString)
   {
      logger.debug("inside validateLatitude");

      final ValidationResult validationResult = new ValidationResult();

      //  Handle special cases
      if (latitudeString.isEmpty() ||
            latitudeString.equals("+") ||
            latitudeString.equals("-"))
      {
         // A lone sign or empty field is only a warning, not an error, so the user can still be
         // mid-entry; any message at all still disables the Convert button.
         validationResult.add(ValidationMessage.warning(
               control,
               MessageBundle.DECIMAL_DEGREES_VIEW.getString("emptyLatitude.msg")
         ));
      }
      else
      {
          /* Since a single Validator validates the entire text field with every change to the
             text field content we should verify that text field represents:
                1. A valid double
                2. Whose value is within the allowable range for latitude.
           
             Step 1 is handled with a DoubleValidator.validate method call which will return "null"
             if the string content isn't a valid double.
           
             Step2 is handled with if a DoubleValidator.isInRange call if step 1 didn't find a problem
           */

         final DoubleValidator                doubleValidator;
         final Double                         latitudeDouble;

         doubleValidator = DoubleValidator.getInstance();

         // Parsing uses Locale.US so the decimal separator is always a period, matching
         // Double.parseDouble in handleConvertButtonAction regardless of the user's locale.
         if ((latitudeDouble = doubleValidator.validate(
               latitudeString,
               Locale.US)) == null)
         {
            validationResult.add(ValidationMessage.error(
                  control,
                  MessageBundle.DECIMAL_DEGREES_VIEW.getString("invalidLatitude.msg")
            ));
         }
         else if (!doubleValidator.isInRange(latitudeDouble, -90, 90))
         {
            validationResult.add(ValidationMessage.error(
                  control,
                  MessageBundle.DECIMAL_DEGREES_VIEW.getString("invalidLatitude.msg")
            ));
         }

         /* else the latitudeString will be a valid string with a value within the acceptable
            range of values
          */
      }

      return validationResult;
   }

   /**
    * Validator for the longitude TextField.  Sets red x or orange Exclamation <br>
    * This method will be registered with the ValidationSupport class.
    *
    * @param control         the control - we don't need to enumerate any details, used for tag in ValidationMessage
    * @param longitudeString the text to be validated
    */
   private ValidationResult validateLongitude(
         final Control control,
         final String longitudeString)
   {
      logger.debug("inside validateLongitude");

      final ValidationResult validationResult = new ValidationResult();

      //  Handle special cases
      if (longitudeString.isEmpty() ||
            longitudeString.equals("+") ||
            longitudeString.equals("-"))
      {
         validationResult.add(ValidationMessage.warning(
               control,
               MessageBundle.DECIMAL_DEGREES_VIEW.getString("emptyLongitude.msg")
         ));
      }
      else
      {
          /* Since a single Validator validates the entire text field with every change to the
             text field content we should verify that text field represents:
                1. A valid double
                2. Whose value is within the allowable range for longitude.
           
             Step 1 is handled with a DoubleValidator.validate method call which will return "null"
             if the string content isn't a valid double.
           
             Step2 is handled with if a DoubleValidator.isInRange call if step 1 didn't find a problem
           */

         final DoubleValidator                doubleValidator;
         final Double                         longitudeDouble;

         doubleValidator = DoubleValidator.getInstance();

         if ((longitudeDouble = doubleValidator.validate(
               longitudeString,
               Locale.US)) == null)
         {
            validationResult.add(ValidationMessage.error(
                  control,
                  MessageBundle.DECIMAL_DEGREES_VIEW.getString("invalidLongitude.msg")
            ));
         }
         else if (!doubleValidator.isInRange(longitudeDouble, -180.0, 180.0))
         {
            validationResult.add(ValidationMessage.error(
                  control,
                  MessageBundle.DECIMAL_DEGREES_VIEW.getString("invalidLongitude.msg")
            ));
         }

         /* else the longitudeString will be a valid string with a value within the acceptable
            range of values
          */
      }

      return validationResult;
   }

   /**
    * Updates the disable state of the Convert button
    *
    * @param newValue the new value of the ValidationProperty
    */
   private void updateConvertButton(
         final ValidationResult newValue)
   {
      logger.debug("Validation Result: {}", newValue.getMessages().toString());

      if (newValue.getMessages().isEmpty())
      {
         convertButton.setDisable(false);
      }
      else
      {
         convertButton.setDisable(true);

         for (final ValidationMessage message : newValue.getMessages())
         {
            logger.debug(message.toString());
         }
      }
   }

   /**
    * Puts the values from the current <code>Location</code> into the text fields in this pane
    */
   @Override
   final void updateFields()
   {
      // A null Location leaves the fields untouched instead of clearing them.
      if (this.locationProperty().get() != null)
      {
         final Latitude latitude =
               this.locationProperty().get().getLatitude();

         latitudeTextField.setText(latitude.formatDecimalDegrees(
               LocationFormat.DECIMAL_DEGREES.getDecimalPlaces()));

         final Longitude longitude =
               this.locationProperty().get().getLongitude();

         longitudeTextField.setText(longitude.formatDecimalDegrees(
               LocationFormat.DECIMAL_DEGREES.getDecimalPlaces()));
      }
   }

   /**
    * defines the action taken when the user presses the "convert button".  It calls the main verify and convert
    * method, and then handles any error conditions.
    *
    * @param event the event passed to this handler from JavaFX
    */
   @Override
   @FXML
   final void handleConvertButtonAction(final Event event)
   {
      logger.debug(event);

      logger.debug("Datum value: {}", datumProperty.get().toString());

      final Location location;

      try
      {
         //  Create a Latitude and Longitude from the double decimal degrees value in the TextFields
         final Latitude latitude =
               new Latitude(Double.parseDouble(latitudeTextField.getText()));

         final Longitude longitude =
               new Longitude(Double.parseDouble(longitudeTextField.getText()));

         location = new Location(latitude, longitude, datumProperty.get());

         location.toUtm();

         setLocation(location);

         /*  Only update the map if that configuration option is checked.
             Update the property that indicates an update is happening
          */

         if (AppPreferences.getInstance().getMapOnConvert())
         {
            logger.debug("update map");
            final boolean currentValue =
                  updateMapProperty().get();

            logger.debug("Current value of updateMap: {}, Updating to {}", currentValue, !currentValue);

            // Toggling rather than setting true guarantees the updateMap listeners fire on each
            // conversion.
            setUpdateMap(!currentValue);
         }
         else
         {
            // With map updates turned off, the map is only marked as out of sync and the updateMap
            // property is left unchanged.
            setMapSynced(false);
         }
      }
      catch (final Exception e)
      {
         logger.warn("Conversion error.", e);

         final ExceptionDialog alert = new ExceptionDialog(e);
         // Owning the dialog by the primary stage keeps it modal over and positioned relative to
         // the main window.
         alert.initOwner(UTMCoordinateConverterApplication.getPrimaryStage());
         alert.setTitle(MessageBundle.DECIMAL_DEGREES_VIEW.getString("convertExceptionAlert.title"));
         alert.setHeaderText(MessageBundle.DECIMAL_DEGREES_VIEW.getString("convertExceptionAlert.head"));
         alert.setContentText(e.getLocalizedMessage());
         alert.showAndWait();
      }
   }

   /**
    * Reset this UI component to the startup state
    */
   @Override
   protected final void resetUI()
   {
      logger.debug("Inside resetUI");

      // Clearing the fields makes both validators report empty-field warnings, which disables the
      // Convert button.
      latitudeTextField.clear();
      longitudeTextField.clear();
   }

   /**
    * do nothing method - don't have to use this method.
    */
   @Override
   protected final void onExit()
   {

   }

   /**
    * Create a BooleanBinding on the latitudeTextField selected text property OR'd with the
    * longitudeTextField selected text property
    * @return BooleanBinding
    */
   @Override
   public final BooleanBinding hasSelectedText()
   {
      // A new binding is created on each call; callers that bind to it should keep the returned
      // object rather than calling this repeatedly.
      return latitudeTextField.selectedTextProperty().isNotEmpty().or(longitudeTextField.selectedTextProperty().isNotEmpty());
   }

   /**
    * Create a BooleanBinding on the latitudeTextField selected text property OR'd with the
    * longitudeTextField selected text property
    * @return BooleanBinding
    */
   @Override
   public final BooleanBinding hasCopyableText()
   {
      // Returns an equivalent binding to hasSelectedText(), built fresh on each call.
      return latitudeTextField.selectedTextProperty().isNotEmpty().or(longitudeTextField.selectedTextProperty().isNotEmpty());
   }
}

/*
 * Reads a UTM easting, zone, northing and latitude band from the user and turns them into a
 * `Location` when Convert is pressed. ControlsFX validators check both text fields on every edit,
 * and their combined result enables or disables the Convert button. Pressing Convert builds the
 * location with the current datum, calls `toLatLong`, and publishes it with `setLocation`. Any
 * change to the location property writes its formatted values back into the fields through
 * `updateFields`. Convert then either toggles the update-map flag or clears map-synced, depending
 * on the map-on-convert preference.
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

import org.apache.commons.validator.routines.DoubleValidator;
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
import ca.solleria.coordinateConverter.f.ValidationDecorator;
import ca.solleria.coordinateConverter.preferences.AppPreferences;
import ca.solleria.coordinateConverter.util.ClearButtonInstaller;
import ca.solleria.coordinateConverter.utm.Easting;
import ca.solleria.coordinateConverter.utm.Hemisphere;
import ca.solleria.coordinateConverter.utm.Location;
import ca.solleria.coordinateConverter.utm.Northing;
import ca.solleria.coordinateConverter.utm.LatitudeBand;
import ca.solleria.coordinateConverter.utm.UtmZone;

/**
 * The Controller class for the UTM Input view.
 */
public final class UtmInputController extends BaseController implements SelectionAware, SelectionAware2 {

    private static final Logger logger = LogManager.getLogger(UtmInputController.class);

    @FXML
    private MigPane utmMainMigPane;
    @FXML
    private PrefixSelectionComboBox<UtmZone> zoneComboBox;
    @FXML
    private CustomTextField eastingTextField;
    @FXML
    private PrefixSelectionComboBox<LatitudeBand> bandComboBox;
    @FXML
    private CustomTextField northingTextField;
    @FXML
    private Button convertButton;

    private final ValidationSupport validationSupport = new ValidationSupport();

    @Override
    protected final void initialize() {
        logger.debug("Inside initialize()");

        rootPane = utmMainMigPane;

        super.initializeBase();

        // Setup the eastingTextField by installing the clear button
        ClearButtonInstaller.install(eastingTextField);
        // then limit its length to 8 characters.
        CharacterLimiter.limitTextLength(eastingTextField, 8);

        // Do the same with the northingTextField
        ClearButtonInstaller.install(northingTextField);
        // Ten characters fit the largest southern northing with one decimal, "10000000.0". Eight
        // fit the largest easting, "834000.0".
        CharacterLimiter.limitTextLength(northingTextField, 10);

        setupZoneComboBox();
        setupBandComboBox();

        // The lambdas only delegate to the two private methods so that they match the
        // `Validator<String>` signature.
        final Validator<String> eastingValidator = (control, value) -> validateEasting(control, value);
        final Validator<String> northingValidator = (control, value) -> validateNorthing(control, value);

        // Each invalid field gets both the custom decoration and a style class.
        validationSupport.setValidationDecorator(new CompoundValidationDecoration(new ValidationDecorator(), new StyleClassValidationDecoration()));

        // The false flag registers the fields as not required. Emptiness is reported by the
        // validators themselves as a warning.
        validationSupport.registerValidator(eastingTextField, false, eastingValidator);
        validationSupport.registerValidator(northingTextField, false, northingValidator);
        // The northing's range depends on the band's hemisphere, so a band change re-checks it.
        bandComboBox.valueProperty().addListener((observable, oldValue, newValue) -> validationSupport.revalidate(northingTextField));

        // The combined result of both validators is what drives the Convert button, through
        // `showValidationResult`.
        validationSupport.validationResultProperty().addListener((observable, oldValue, newValue) -> showValidationResult(newValue));

        // `setLocation` in `handleConvertButtonAction` also triggers this listener. After a
        // conversion the fields are therefore rewritten with the location's own formatted values.
        locationProperty().addListener((observable, oldValue, newValue) -> {
            logger.debug("Location changed: Old value: {}, New value: {}", oldValue, newValue);

            updateFields();
        });

        updateMapProperty().addListener((observable, oldValue, newValue) -> logger.debug("updateMapPropertyChanged: Old value: {}, New value: {}", oldValue, newValue));

        initializeUI();
    }

    @Override
    protected final void initializeUI() {
        logger.debug("Inside initializeUI()");

        updateFields();
    }

    private void setupZoneComboBox() {
        zoneComboBox.getItems().addAll(UtmZone.getValues());
        zoneComboBox.setValue(UtmZone.THIRTY);
        zoneComboBox.setBackSpaceAllowed(true);
        // Typed characters within 500 ms of each other are combined into one prefix for selecting
        // an item.
        zoneComboBox.setTypingDelay(500);
        zoneComboBox.setCellFactory(listView -> new ComboBoxListCell<UtmZone>() {
            @Override
            public final void updateItem(final UtmZone item, final boolean empty) {
                super.updateItem(item, empty);

                // Cells are reused, so an empty cell must have its text and graphic cleared, or it
                // would keep showing an old zone.
                if (empty || item == null) {
                    this.setText(null);
                    this.setGraphic(null);
                } else {
                    final Tooltip tooltip = new Tooltip(item.getDescription());

                    this.setText(item.toString());
                    this.setTooltip(tooltip);
                }
            }
        });
    }

    private void setupBandComboBox() {
        bandComboBox.getItems().addAll(LatitudeBand.getValues());
        bandComboBox.setValue(LatitudeBand.M);
        bandComboBox.setBackSpaceAllowed(true);
        bandComboBox.setTypingDelay(500);
    }

    private ValidationResult validateEasting(final Control control, final String text) {
        logger.debug("inside validateEasting()");

        final ValidationResult validationResult = new ValidationResult();

        // An empty field gives a warning rather than an error. `showValidationResult` still
        // disables Convert for any message, warnings included.
        if (text.isEmpty()) {
            validationResult.add(ValidationMessage.warning(control, MessageBundle.UTM_VIEW.getString("emptyEasting.msg")));
        } else {
            final DoubleValidator doubleValidator = DoubleValidator.getInstance();

            // Parsing with the US locale means only a dot is accepted as the decimal mark,
            // whatever the system locale is. The pattern has no grouping separator, so a comma is
            // rejected as Double.parseDouble in handleConvertButtonAction rejects it.
            final Double easting = doubleValidator.validate(text, "0.#", Locale.US);

            if (easting == null) {
                validationResult.add(ValidationMessage.error(control, MessageBundle.UTM_VIEW.getString("invalidEasting.msg")));
            } else if (!doubleValidator.isInRange(easting, 160000.0, 834000.0)) {
                validationResult.add(ValidationMessage.error(control, MessageBundle.UTM_VIEW.getString("invalidEasting.msg")));
            }
        }

        return validationResult;
    }

    /**
     * The allowed range depends on the hemisphere of the selected band, from 0 to 9,999,000 in the
     * north and from 2000 to 10,000,000 in the south.
     */
    private ValidationResult validateNorthing(final Control control, final String text) {
        logger.debug("inside validateNorthing()");

        final ValidationResult validationResult = new ValidationResult();

        if (text.isEmpty()) {
            validationResult.add(ValidationMessage.warning(control, MessageBundle.UTM_VIEW.getString("emptyNorthing.msg")));
        } else {
            final DoubleValidator doubleValidator = DoubleValidator.getInstance();

            final Double northing = doubleValidator.validate(text, "0.#", Locale.US);

            if (northing == null) {
                validationResult.add(ValidationMessage.error(control, MessageBundle.UTM_VIEW.getString("invalidNorthing.msg")));
            } else if (bandComboBox.getValue().getHemisphere() == Hemisphere.NORTH && !doubleValidator.isInRange(northing, 0.0, 9.999E06)) {
                validationResult.add(ValidationMessage.error(control, MessageBundle.UTM_VIEW.getString("invalidNorthingNH.msg")));
            } else if (bandComboBox.getValue().getHemisphere() == Hemisphere.SOUTH && !doubleValidator.isInRange(northing, 2000.0, 1E07)) {
                validationResult.add(ValidationMessage.error(control, MessageBundle.UTM_VIEW.getString("invalidNorthingSH.msg")));
            }
        }

        return validationResult;
    }

    private void showValidationResult(final ValidationResult validationResult) {
        logger.debug("Validation Result: {}", validationResult.getMessages().toString());

        // Convert is enabled only when neither field reported any message, so both fields must be
        // non-empty, parseable and in range.
        if (validationResult.getMessages().isEmpty()) {
            convertButton.setDisable(false);
        } else {
            convertButton.setDisable(true);

            for (final ValidationMessage validationMessage : validationResult.getMessages()) {
                logger.debug(validationMessage.toString());
            }
        }
    }

    @Override
    final void updateFields() {
        // A null location leaves the fields and combo boxes as they are.
        if (locationProperty().get() == null) {
            return;
        }

        final Easting easting = locationProperty().get().getEasting();

        // The easting and northing are written with one decimal place, and the zone and band are
        // taken from the same location objects.
        eastingTextField.setText(easting.formatValue(1));
        zoneComboBox.setValue(easting.getZone());

        final Northing northing = locationProperty().get().getNorthing();

        northingTextField.setText(northing.format(1));
        bandComboBox.setValue(northing.getBand());
    }

    @Override
    @FXML
    final void handleConvertButtonAction(final Event event) {
        logger.debug(event);

        logger.debug("Datum value: {}", datumProperty.get().toString());

        // `Double.parseDouble` throws on bad text. Reaching it depends on Convert having been
        // enabled only after both validators passed.
        final Northing northing = new Northing(Double.parseDouble(northingTextField.getText()), bandComboBox.getValue());

        final Easting easting = new Easting(Double.parseDouble(eastingTextField.getText()), zoneComboBox.getValue());

        final Location location = new Location(northing, easting, datumProperty.get());

        // `toLatLong` runs before `setLocation`, so the location is published only after that call
        // has finished on it.
        location.toLatLong();

        setLocation(location);

        if (AppPreferences.getInstance().getMapOnConvert()) {
            logger.debug("update map");

            final boolean currentValue = updateMapProperty().get();

            logger.debug("Current value of updateMap: {}, Updating to {}", currentValue, !currentValue);

            // The flag is toggled, not set to true, so every conversion changes it and fires its
            // listeners.
            setUpdateMap(!currentValue);
        } else {
            // Without map-on-convert, the map is marked as no longer synced with the new location.
            setMapSynced(false);
        }
    }

    @Override
    protected final void resetUI() {
        logger.debug("Inside resetUI");

        // These are the same defaults as in `setupZoneComboBox` and `setupBandComboBox`. Clearing
        // both text fields makes the validators report empty-field warnings, which disable
        // Convert.
        eastingTextField.clear();
        zoneComboBox.setValue(UtmZone.THIRTY);
        northingTextField.clear();
        bandComboBox.setValue(LatitudeBand.M);
    }

    @Override
    protected final void onExit() {
        logger.debug("Inside onExit()");
    }

    @Override
    public final BooleanBinding hasCopyableText() {
        // True while either UTM text field has a non-empty selection.
        return eastingTextField.selectedTextProperty().isNotEmpty().or(northingTextField.selectedTextProperty().isNotEmpty());
    }

    @Override
    public final BooleanBinding hasSelectedText() {
        // Same binding as `hasCopyableText`, built again as a separate binding for the second
        // interface.
        return eastingTextField.selectedTextProperty().isNotEmpty().or(northingTextField.selectedTextProperty().isNotEmpty());
    }
}

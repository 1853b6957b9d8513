package ca.solleria.coordinateConverter.f;

import java.util.function.BiFunction;

import javafx.beans.property.StringProperty;
import javafx.scene.control.Control;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.validation.ValidationMessage;
import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.Validator;

/**
 * Cross-field validation of two ControlsFx text fields using a custom function.
 * Each field gets its own validator; when the combined result changes, the other
 * field is re-triggered so that both fields show the same state.
 */
@SuppressWarnings("WeakerAccess")
public class CrossFieldValidator {
    /**
     * Marker value written briefly into a field to force its validator to run again; both
     * validators treat it as valid so it never shows an error.
     */
    private static final String placeholder = "\u0015";
    private final StringProperty firstField;
    private final StringProperty secondField;
    private final BiFunction<String, String, Boolean> crossValidator;
    private final String message;
    /**
     * Shared by both validators: the combined result last recorded, starting as valid.
     */
    private boolean lastValid = true;
    /**
     * True means the next state change starts a re-check of the other field; false means that
     * re-check is in progress and should record the state.
     */
    private boolean retrying = true;
    private final Validator<String> firstValidator;
    private final Validator<String> secondValidator;
    @SuppressWarnings("unused")
    private static Logger logger = LogManager.getLogger(CrossFieldValidator.class);

    public CrossFieldValidator(StringProperty field1, StringProperty field2, BiFunction<String, String, Boolean> crossValidator, String message) {
        this.firstField = field1;
        this.secondField = field2;
        this.crossValidator = crossValidator;
        this.message = message;

        this.firstValidator = this::validateFirst;
        this.secondValidator = this::validateSecond;
    }

    @SuppressWarnings("WeakerAccess")
    public final Validator<String> getFirstValidator() { return this.firstValidator; }

    @SuppressWarnings("WeakerAccess")
    public final Validator<String> getSecondValidator() {
        return this.secondValidator;
    }

    /**
     * Only meant as the validator of the first field's control, since it compares its value with
     * the first property.
     */
    private ValidationResult validateFirst(Control control, String field1String) {
        // An empty value is replaced by the property's current value.
        if (field1String.equals("")) field1String = firstField.getValue();
        assert (field1String.equals(this.firstField.getValue())): "The field1 validator should only be used with the controller of the field1 argument to the constructor";
        ValidationResult result = new ValidationResult();
        if (field1String.equals(placeholder)) {
            return result; // If we're dealing with the placeholder string it's always valid.
        }

        // The other field's value is read live, so the result always reflects both fields as they
        // are now.
        boolean newState = crossValidator.apply(field1String, this.secondField.getValue());
        //noinspection ConstantConditions
        if (lastValid != newState) {  // Detect if the calculated state is different from the last one.
            if (!retrying) {
                // Second pass: record the new state.
                //noinspection ConstantConditions
                retrying = true;
                //noinspection ConstantConditions
                lastValid = newState;
            } else {
                // First pass: flip retrying and let the second field be re-checked.
                retrying = false;
                // Force the second field to be re-checked.
                String oldValue = this.secondField.getValue();
                // Setting the placeholder and then the old value creates two changes, so the
                // second field's validator runs again even though its text ends up unchanged.
                this.secondField.setValue(placeholder);
                this.secondField.setValue(oldValue);
            }
        }
        if (!newState) {
            result.add(ValidationMessage.error(control, this.message));
        }
        return result;
    }

    /**
     * Mirror of validateFirst with the roles of the two fields swapped; both share lastValid and
     * retrying.
     */
    private ValidationResult validateSecond(Control control, String field2String) {
        if (field2String.equals("")) field2String = secondField.getValue();
        assert(field2String.equals(this.secondField.getValue())) : "The field2 validator should only be used with the controller of the field1 argument to the constructor";
        ValidationResult result = new ValidationResult();
        if (field2String.equals(placeholder)) {
            return result; // If we're dealing with a placeholder string it's always valid.
        }

        boolean newState = crossValidator.apply(firstField.getValue(), field2String);
        //noinspection ConstantConditions
        if (lastValid != newState) {  // Detect if the calculated state is different from the last one.
            if (!retrying) {
                // Second pass: record the new state.
                //noinspection ConstantConditions
                retrying = true;
                //noinspection ConstantConditions
                lastValid = newState;
            } else {
                // First pass: flip retrying and let the first field be re-checked.
                retrying = false;
                // Force the first field to be re-checked.
                String oldValue = firstField.getValue();
                // Same placeholder round trip as in validateFirst, aimed at the first field.
                firstField.setValue(placeholder);
                firstField.setValue(oldValue);
            }
        }
        if (!newState) {
            result.add(ValidationMessage.error(control, this.message));
        }
        return result;
    }
}

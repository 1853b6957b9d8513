/*
 * Validates the licence file on disk and exposes the fields it holds. The single instance, built
 * lazily by getInstance, finds the file through Northing, registers its path with DNAINT and
 * validates it against the product key from DnaProperties. The resulting activated flag gates
 * every getter. String getters return "N/A", and date getters return an empty Optional, when the
 * instance is not activated or DNAINT.DNAParam has no value.
 */
package ca.solleria.coordinateConverter.licensing;

import ca.solleria.coordinateConverter.model.Northing;

import com.softworkz.dna.DNAINT;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ActivationState {

    /**
     * Plain int constants rather than an enum: LICENSED, EVALUATION and UNLICENSED are 1, 2 and 3,
     * the values getEvalStatus returns.
     */
    public final static class EvalStatus {
        public final static int LICENSED = 1;
        public final static int EVALUATION = 2;
        public final static int UNLICENSED = 3;

        private final static int[] VALUES = {LICENSED, EVALUATION, UNLICENSED};

        /**
         * @return a copy of the array of all status values
         */
        public static int[] values() {
            // Cloning keeps callers from changing the shared VALUES array, so writing into the
            // returned array leaves later calls unaffected.
            return VALUES.clone();
        }
    }

    private static final Logger logger = LogManager.getLogger(ActivationState.class);

    private static final DateTimeFormatter DATE_FORMAT =
            DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.ENGLISH);

    private static final String ACTIVATION_CODE = "ACTIVATION_CODE";
    private static final String ACTIVATION_DATE = "ACTIVATION_DATE";
    private static final String SERVER_ACTIVATION_DATE = "SERVER_ACTIVATION_DATE";
    private static final String EMAIL = "EMAIL";
    private static final String REACTIVATION_DATE = "REACTIVATION_DATE";
    private static final String VALIDATION_DATE = "VALIDATION_DATE";
    private static final String EXPIRY_DATE = "EXPIRY_DATE";
    private static final String EVAL_CODE = "EVAL_CODE";
    private static final String INFOTAG = "INFOTAG";
    private static final String COMPUTER_NAME = "COMPUTER_NAME";
    private static final String CLIENT_VERSION= "CLIENT_VERSION";

    /**
     * Null until getInstance first builds the object; after that the same instance and its
     * activated flag are reused.
     */
    private static ActivationState instance = null;

    /**
     * Set only by the constructor. It stays false when the file is missing, the path lookup
     * throws, or validation returns a code other than 0 or -1.
     */
    private boolean activated = false;

    private boolean isActivated() {
        return activated;
    }

    private ActivationState() {
        File cdmFile;
        try {
            // A missing file returns before DNAINT is given any path, so activated stays false and
            // every getter answers with its default.
            if (!(cdmFile = Northing.getCmdFilePath().toFile()).exists()) {
                logger.warn("Cannot find cdm file at: {}", cdmFile.getAbsolutePath());
                return;
            }
            // The path must be registered before DNAValidateCDM and before any later DNAParam
            // read, since both use the file set here.
            DNAINT.DNASetCDMPathName(cdmFile.getAbsolutePath());
            String s;
            int returnCode;
            // Codes 0 and -1 match ERR_NO_ERROR and ERR_VALIDATION_WARNING in LicenseError; any
            // other code, such as 15, is only logged and leaves activated false.
            if ((returnCode = DNAINT.DNAValidateCDM(s = DnaProperties.getInstance().getProductKey())) == 0) {
                activated = true;
            }
            else if (returnCode == -1) {
                // a validation warning still counts as activated
                activated = true;
            }
            else {
                logger.warn("CDM validation failed with error code: {}", returnCode);
            }
        } catch (IOException ioe) {
            logger.warn("Error getting CDM Path", ioe);
        }
    }

    private static ActivationState getInstance() {
        if (instance == null) {
            instance = new ActivationState();
        }
        return instance;
    }

    private String getActivationCode() {
        if (!activated) {
            return "N/A";
        }
        String s;
        // A null parameter falls back to "N/A", so the string getters never return null.
        return Objects.requireNonNullElse((s = DNAINT.DNAParam(ACTIVATION_CODE)), "N/A");
    }

    private Optional<LocalDate> getActivationDate() {
        return parseDate(ACTIVATION_DATE);
    }

    private Optional<LocalDate> getServerActivationDate() {
        return parseDate(SERVER_ACTIVATION_DATE);
    }

    private String getEmail() {
        if (!activated) {
            return "N/A";
        }
        String s;
        return Objects.requireNonNullElse((s = DNAINT.DNAParam(EMAIL)), "N/A");
    }

    private Optional<LocalDate> getReactivationDate() {
        return parseDate(REACTIVATION_DATE);
    }

    private Optional<LocalDate> getValidationDate() {
        return parseDate(VALIDATION_DATE);
    }

    private Optional<LocalDate> getExpiryDate() {
        return parseDate(EXPIRY_DATE);
    }

    private int getEvalStatus() {
        if (!activated) {
            return EvalStatus.UNLICENSED;
        }
        String result;
        // A null or empty EVAL_CODE means a full licence and only "1" means evaluation; any other
        // value, such as "2", yields UNLICENSED.
        if ((result = DNAINT.DNAParam(EVAL_CODE)) == null || result.isEmpty()) {
            return EvalStatus.LICENSED;
        }
        else if (result.equalsIgnoreCase("1")) {
            return EvalStatus.EVALUATION;
        }
        else {
            return EvalStatus.UNLICENSED;
        }
    }

    private String getComputerName() {
        if (!activated) {
            return "N/A";
        }
        String s;
        return Objects.requireNonNullElse((s = DNAINT.DNAParam(COMPUTER_NAME)), "N/A");
    }

    private String getClientVersion() {
        if (!activated) {
            return "N/A";
        }
        String s;
        return Objects.requireNonNullElse((s = DNAINT.DNAParam(CLIENT_VERSION)), "N/A");
    }


    /**
     * Shared by the five date getters: reads the named parameter and parses it with DATE_FORMAT,
     * which is month, day and four-digit year separated by slashes.
     */
    private Optional<LocalDate> parseDate(String paramName) {
        if (!activated) {
            return Optional.empty();
        }
        try {
            LocalDate date;
            String value;
            if ((value = DNAINT.DNAParam(paramName)) == null) {
                return Optional.empty();
            }
            // A value in any other layout throws DateTimeParseException, caught below, so a
            // malformed date reads the same as a missing one.
            return Optional.ofNullable(date = LocalDate.parse(value, DATE_FORMAT));
        } catch (DateTimeParseException dtpe) {
            logger.warn("Error parsing {}.", paramName, dtpe);
            return Optional.empty();
        }
    }
}

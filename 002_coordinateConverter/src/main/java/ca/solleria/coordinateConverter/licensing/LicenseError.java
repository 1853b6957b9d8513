/*
 * Names the integer result codes returned by the Software DNA calls, each constant holding its
 * code, with UNKNOWN (1000) for any code not listed. fromCode turns a raw code into a constant.
 * getMessage asks DNAINT.DNAError for the library's own text for that code, while UNKNOWN gets
 * fixed text instead.
 */
package ca.solleria.coordinateConverter.licensing;

import com.softworkz.dna.DNAINT;

public enum LicenseError {

    /**
     * 0 and -1 are the two codes ActivationState treats as activated; every other code leaves it
     * unactivated.
     */
    ERR_NO_ERROR(0),
    ERR_VALIDATION_WARNING(-1),
    ERR_ACTIVATIONS_EXCEEDED(-3),
    ERR_NO_CONNECTION(1),
    ERR_CONNECTION_LOST(2),
    ERR_LOCKOUT(3),
    ERR_INVALID_CDM(4),
    ERR_INVALID_PRODUCT_KEY(5),
    ERR_INVALID_ACTIVATION_CODE(6),
    ERR_INVALID_PASSWORD(7),
    ERR_BANNED_ACTIVATION_CODE(10),
    ERR_NO_EMAIL_PROVIDED(11),
    ERR_INVALID_BUILD_NO(12),
    ERR_EVAL_CODE_ALREADY_SENT(13),
    ERR_EVAL_CODE_UNAVAILABLE(14),
    ERR_CDM_HAS_EXPIRED(15),
    ERR_CODE_HAS_EXPIRED(16),
    ERR_INVALID_NEW_PASSWORD(17),
    ERR_CDM_WRITE_PROTECTED(18),
    ERR_ACTIVATIONS_EXCEEDED_MU(21),
    ERR_CANCELLED_BY_USER(98),
    ERR_OPERATION_FAILED(99),
    /**
     * Declaration order is not code order, since 8, 9, 19, 20 and -2 come after 99, so ordinal()
     * does not follow the numeric code.
     */
    ERR_ACTIVATION_EXPECTED(8),
    ERR_REACTIVATION_EXPECTED(9),
    ERR_ACTIVATION_EXPECTED_MU(19),
    ERR_REACTIVATION_EXPECTED_MU(20),
    ERR_DNA_DISABLE(-2),
    UNKNOWN(1000);

    /**
     * The library's numeric code; getCode returns it and getMessage passes it to DNAError.
     */
    private final int code;

    LicenseError(int code) {
        this.code = code;
    }

    /**
     * The switch repeats every constructor code, so a new constant also needs a case here or
     * fromCode returns UNKNOWN for it. For example, fromCode(21) gives
     * ERR_ACTIVATIONS_EXCEEDED_MU, while fromCode(22) falls to default and gives UNKNOWN.
     */
    private static LicenseError fromCode(int code) {

        LicenseError err;

        switch (code) {
            case 0:
                err = ERR_NO_ERROR;
                break;
            case -1:
                err = ERR_VALIDATION_WARNING;
                break;
            case -3:
                err = ERR_ACTIVATIONS_EXCEEDED;
                break;
            case 1:
                err = ERR_NO_CONNECTION;
                break;
            case 2:
                err = ERR_CONNECTION_LOST;
                break;
            case 3:
                err = ERR_LOCKOUT;
                break;
            case 4:
                err = ERR_INVALID_CDM;
                break;
            case 5:
                err = ERR_INVALID_PRODUCT_KEY;
                break;
            case 6:
                err = ERR_INVALID_ACTIVATION_CODE;
                break;
            case 7:
                err = ERR_INVALID_PASSWORD;
                break;
            case 10:
                err = ERR_BANNED_ACTIVATION_CODE;
                break;
            case 11:
                err = ERR_NO_EMAIL_PROVIDED;
                break;
            case 12:
                err = ERR_INVALID_BUILD_NO;
                break;
            case 13:
                err = ERR_EVAL_CODE_ALREADY_SENT;
                break;
            case 14:
                err = ERR_EVAL_CODE_UNAVAILABLE;
                break;
            case 15:
                err = ERR_CDM_HAS_EXPIRED;
                break;
            case 16:
                err = ERR_CODE_HAS_EXPIRED;
                break;
            case 17:
                err = ERR_INVALID_NEW_PASSWORD;
                break;
            case 18:
                err = ERR_CDM_WRITE_PROTECTED;
                break;
            case 21:
                err = ERR_ACTIVATIONS_EXCEEDED_MU;
                break;
            case 98:
                err = ERR_CANCELLED_BY_USER;
                break;
            case 99:
                err = ERR_OPERATION_FAILED;
                break;
            case 8:
                err = ERR_ACTIVATION_EXPECTED;
                break;
            case 9:
                err = ERR_REACTIVATION_EXPECTED;
                break;
            case 19:
                err = ERR_ACTIVATION_EXPECTED_MU;
                break;
            case 20:
                err = ERR_REACTIVATION_EXPECTED_MU;
                break;
            case -2:
                err = ERR_DNA_DISABLE;
                break;
            default:
                err = UNKNOWN;
        }
        return err;
    }

    private int getCode() {
        return code;
    }

    private String getMessage() {
        String msg;

        // UNKNOWN's code 1000 is never passed to DNAError; every listed constant, ERR_NO_ERROR
        // included, gets its text from the library.
        if (this == UNKNOWN)
            msg = "Invalid or Unknown error (not a SoftwareDNA error)";
        else
            msg = DNAINT.DNAError(code);
        return msg;
    }
}

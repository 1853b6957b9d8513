package ca.solleria.coordinateConverter.batch;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A line that could not be converted; it becomes an empty line in the output and its report
 * carries the reason.
 */
@ParametersAreNonnullByDefault
public final class FailedResult extends LineTerminatedResult {

    private final ConversionException conversionException;

    FailedResult(final String inputLine, final ConversionException conversionException) {
        super(ResultStatus.FAILED, inputLine);
        // Only the exception's message is used, in the report.
        this.conversionException = conversionException;
    }

    @Override
    public String getResultText() {
        // For example "FAILED: abc (reason)", where the part in brackets is the exception's
        // message.
        return String.format("%s: %s (%s)", getResultStatus(), getInputLine(), conversionException.getMessage());
    }
}

/*
 * Builds the output text of a converted line once, in the constructor, by choosing the Location
 * formatter that matches the output format and passing it that format's decimal places. Both
 * getters then return the stored text.
 */
package ca.solleria.coordinateConverter.batch;

import ca.solleria.coordinateConverter.model.LocationFormat;
import ca.solleria.coordinateConverter.utm.Location;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A converted line: its output is the location in the output format, with that format's decimal
 * places.
 */
@ParametersAreNonnullByDefault
public final class SuccessResult extends ConversionResult {

    private final String outputLine;

    SuccessResult(final String inputLine, final Location location, final LocationFormat outputFormat) {
        super(ResultStatus.SUCCESS, inputLine);
        final int decimalPlaces = outputFormat.getDecimalPlaces();
        // Each branch assigns the final field exactly once, and the default covers DECIMAL_DEGREES
        // and any format without its own case.
        switch (outputFormat) {
            case DEGREES_MINUTES:
                outputLine = location.formatDegreesMinutes(decimalPlaces);
                break;
            case DEGREES_MINUTES_SECONDS:
                outputLine = location.formatDegreesMinutesSeconds(decimalPlaces);
                break;
            case UTM:
                outputLine = location.formatUtm(decimalPlaces);
                break;
            default:
                outputLine = location.formatDecimalDegrees(decimalPlaces);
                break;
        }
    }

    @Override
    public String getOutputLine() {
        return outputLine;
    }

    @Override
    public String getResultText() {
        // The input line appears unchanged, followed by the stored output.
        return String.format("%s: %s -> %s", getResultStatus(), getInputLine(), outputLine);
    }
}

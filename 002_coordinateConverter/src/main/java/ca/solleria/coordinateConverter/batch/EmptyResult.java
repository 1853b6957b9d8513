package ca.solleria.coordinateConverter.batch;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A blank input line; it stays an empty line in the output.
 */
@ParametersAreNonnullByDefault
public final class EmptyResult extends LineTerminatedResult {

    /**
     * The status is always EMPTY.
     */
    EmptyResult(final String inputLine) {
        super(ResultStatus.EMPTY, inputLine);
    }

    @Override
    public String getResultText() {
        // The report is always "EMPTY: blank line", whatever whitespace the line held.
        return String.format("%s: blank line", getResultStatus());
    }
}

package ca.solleria.coordinateConverter.batch;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The result of converting one input line: its status, the line written to the output and a text
 * for the user.
 */
@ParametersAreNonnullByDefault
public abstract class ConversionResult {

    /**
     * Fixed by each subclass through its constructor.
     */
    private final ResultStatus resultStatus;

    private final String inputLine;

    /**
     * Package-private, so only result types of this package can exist.
     */
    ConversionResult(final ResultStatus resultStatus, final String inputLine) {
        this.resultStatus = resultStatus;
        this.inputLine = inputLine;
    }

    public final ResultStatus getResultStatus() {
        return resultStatus;
    }

    /**
     * Package-private; subclasses use it in their reports.
     */
    final String getInputLine() {
        return inputLine;
    }

    /**
     * @return the text of this line in the output, without a line terminator of its own.
     */
    public abstract String getOutputLine();

    /**
     * @return a one-line report of this result, e.g. "SUCCESS: 48 -117 -> 11U E 537726.5 N 5316296.8".
     */
    public abstract String getResultText();
}

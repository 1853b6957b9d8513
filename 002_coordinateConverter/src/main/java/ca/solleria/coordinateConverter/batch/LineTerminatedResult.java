package ca.solleria.coordinateConverter.batch;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An abstract result whose output is either a blank line or nothing, depending on
 * {@code useBlankLineForOutput}.
 */
@ParametersAreNonnullByDefault
public abstract class LineTerminatedResult extends ConversionResult {

    /**
     * When true, this result outputs one line separator; otherwise it outputs nothing, so the line
     * is dropped from the output.
     */
    private final boolean useBlankLineForOutput;

    LineTerminatedResult(final ResultStatus resultStatus, final String inputLine) {
        super(resultStatus, inputLine);
        // By default these results emit nothing.
        this.useBlankLineForOutput = false;
    }

    LineTerminatedResult(final ResultStatus resultStatus, final String inputLine,
                         final boolean useBlankLineForOutput) {
        super(resultStatus, inputLine);
        this.useBlankLineForOutput = useBlankLineForOutput;
    }

    @Override
    public String getOutputLine() {
        // Output is either a line separator or nothing.
        if (useBlankLineForOutput) {
            // The separator is platform dependent, so output files differ between Windows and
            // Unix.
            return System.lineSeparator();
        } else {
            return "";
        }
    }

}

package ca.solleria.coordinateConverter.batch;

/**
 * What became of one input line of a batch.
 */
public enum ResultStatus {
    /** The line was converted. */
    SUCCESS,
    /** The line was blank. */
    EMPTY,
    /** The line could not be read as a location. */
    FAILED
}

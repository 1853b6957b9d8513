package ca.solleria.coordinateConverter.batch;

/**
 * Custom exception for indicating a problem while attempting to parse or convert a position
 */
public final class ConversionException extends Exception {

    /**
     * Creates a new {@code ConversionException} with the given message
     *
     * @param message the message to associate with this {@code ConversionException}. Cannot be {@code null}.
     */
    public ConversionException(final String message) {
        // The message ends up as the failure text shown for a line, so it should describe what
        // failed to parse.
        super(message);
    }

    /**
     * Creates a new {@code ConversionException} with the given message and a cause to chain
     *
     * @param message the message to associate with this {@code ConversionException}. Cannot be {@code null}.
     * @param cause   the cause of this exception. Cannot be {@code null}.
     */
    private ConversionException(final String message, final Throwable cause) {
        // Only reachable from inside this class; outside callers can pass a message but not chain
        // a cause.
        super(message, cause);
    }

    /**
     * Creates a new {@code ConversionException} with a cause
     *
     * @param cause the cause of this exception. Cannot be {@code null}.
     */
    private ConversionException(final Throwable cause) {
        // With only a cause, the message comes from the cause's own description.
        super(cause);
    }

}

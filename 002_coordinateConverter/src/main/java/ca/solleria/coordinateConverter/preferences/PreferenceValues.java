package ca.solleria.coordinateConverter.preferences;

import java.util.function.Function;

/**
 * Finds the constant of a preference enum that a stored value names.
 */
final class PreferenceValues {

    private PreferenceValues() {
    }

    /**
     * @throws IllegalArgumentException if no constant has this preferences value (case ignored).
     */
    static <T> T find(final T[] constants, final Function<T, String> preferencesValue, final String value) {
        // The first match in the order of the given array wins. A null value never matches,
        // because equalsIgnoreCase(null) is false, so null ends in the exception.
        for (final T constant : constants) {
            if (preferencesValue.apply(constant).equalsIgnoreCase(value)) {
                return constant;
            }
        }
        throw new IllegalArgumentException(String.format("No preference with value: %s, could be found.", value));
    }
}

package ca.solleria.coordinateConverter.preferences;

/**
 * The converter pane that was open last.
 */
public enum ConverterPanel {
    DECIMAL_DEGREES,
    DEGREE_MINUTES,
    DEGREE_MINUTES_SECONDS,
    UTM;

    /**
     * The stored value is the constant's name, so renaming a constant breaks stored preferences.
     */
    public final String getPreferencesValue() {
        return name();
    }

    /**
     * @throws IllegalArgumentException if no pane has this preferences value.
     */
    public static ConverterPanel fromPreferencesValue(final String preferencesValue) {
        return PreferenceValues.find(values(), ConverterPanel::getPreferencesValue, preferencesValue);
    }
}

package ca.solleria.coordinateConverter.preferences;

/**
 * Where the map pane gets its maps from.
 */
public enum MapProvider {
    OPEN_MAPS,
    GOOGLE_MAPS,
    BING_MAPS;

    /**
     * The stored value is the constant's name, so renaming a constant breaks stored preferences.
     */
    public final String getPreferencesValue() {
        return name();
    }

    /**
     * @throws IllegalArgumentException if no provider has this preferences value.
     */
    public static MapProvider fromPreferencesValue(final String preferencesValue) {
        return PreferenceValues.find(values(), MapProvider::getPreferencesValue, preferencesValue);
    }
}

package ca.solleria.coordinateConverter.preferences;

/**
 * The text size of the main window; each size is a stylesheet under css/font-size.
 */
public enum FontSize {
    /**
     * The paths are classpath resources, and the leading slash makes them absolute.
     */
    SMALL("Small", "Smaller text", "/css/font-size-small.css"),
    REGULAR("Regular", "Standard text size", "/css/font-size-regular.css"),
    LARGE("Large", "Larger text", "/css/font-size-large.css");

    private final String displayName;
    private final String description;
    private final String stylesheetPath;

    FontSize(final String displayName, final String description, final String stylesheetPath) {
        this.displayName = displayName;
        this.description = description;
        this.stylesheetPath = stylesheetPath;
    }

    public final String getStylesheetPath() {
        return stylesheetPath;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final String getDescription() {
        return description;
    }

    /**
     * The display name, which the picker shows for the chosen item.
     */
    @Override
    public final String toString() {
        return displayName;
    }

    /**
     * The stored value is the constant's name, not the display name. Lookup ignores case, but
     * renaming a constant breaks stored values.
     */
    public final String getPreferencesValue() {
        return name();
    }

    /**
     * @throws IllegalArgumentException if no size has this preferences value.
     */
    public static FontSize fromPreferencesValue(final String preferencesValue) {
        return PreferenceValues.find(values(), FontSize::getPreferencesValue, preferencesValue);
    }
}

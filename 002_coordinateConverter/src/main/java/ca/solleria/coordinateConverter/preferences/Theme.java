package ca.solleria.coordinateConverter.preferences;

import java.util.List;

/**
 * The look of the application: a stylesheet, plus JMetro for the two JMetro themes.
 */
public enum Theme {
    /**
     * The dark flag chooses between the dark and light icon variants in the views.
     */
    LIGHT("Light", "Light colours", "/css/light-theme.css", false),
    DARK("Dark", "Dark colours", "/css/dark-theme.css", true),
    JMETRO_LIGHT("JMetro Light", "Light Metro style (Windows)", "/css/jmetro-light-theme.css", false),
    JMETRO_DARK("JMetro Dark", "Dark Metro style (Windows)", "/css/jmetro-dark-theme.css", true);

    private final String displayName;
    private final String description;
    private final String stylesheetPath;
    private final boolean dark;

    Theme(final String displayName, final String description, final String stylesheetPath, final boolean dark) {
        this.displayName = displayName;
        this.description = description;
        this.stylesheetPath = stylesheetPath;
        this.dark = dark;
    }

    /**
     * @return every theme: the JMetro themes are offered on Windows only.
     */
    public static List<Theme> getWindowsThemes() {
        // This list includes the two JMetro themes; getOtherThemes offers only LIGHT and DARK.
        return List.of(values());
    }

    public static List<Theme> getOtherThemes() {
        return List.of(LIGHT, DARK);
    }

    public final String getStylesheetPath() {
        return stylesheetPath;
    }

    public final boolean isDark() {
        return dark;
    }

    public final String getDescription() {
        return description;
    }

    /**
     * The stored value is the constant's name, not the display name. Renaming a constant breaks
     * stored preferences.
     */
    public final String getPreferencesValue() {
        return name();
    }

    /**
     * @throws IllegalArgumentException if no theme has this preferences value.
     */
    public static Theme fromPreferencesValue(final String preferencesValue) {
        return PreferenceValues.find(values(), Theme::getPreferencesValue, preferencesValue);
    }

    /**
     * The display name is what pickers show.
     */
    @Override
    public final String toString() {
        return displayName;
    }
}

package ca.solleria.coordinateConverter.i18n;

import java.util.ResourceBundle;

/**
 * The localized texts, one bundle per view. Each bundle is the resource
 * {@code /i18n/<baseName>.properties} (plus its locale variants), loaded when first used.
 */
public enum MessageBundle {

    /**
     * Each constant maps to one bundle; for example, ABOUT_VIEW maps to the base name
     * "i18n.AboutView".
     */
    UTM_COORDINATE_CONVERTER_APPLICATION("UTMCoordinateConverterApplication"),
    MAIN_APPLICATION_VIEW("MainApplicationView"),
    DECIMAL_DEGREES_VIEW("DecimalDegreesView"),
    DEGREE_MINUTES_VIEW("DegreeMinutesView"),
    DEGREE_MINUTES_SECONDS_VIEW("DegreeMinutesSecondsView"),
    UTM_VIEW("UTMView"),
    RESULTS_VIEW("ResultsView"),
    MAPJFX_VIEW("MapjfxView"),
    OPTIONS_VIEW("OptionsView"),
    LOGVIEWER_VIEW("LogViewerView"),
    BATCH_CONVERTER_VIEW("BatchConverterView"),
    ABOUT_VIEW("AboutView");

    private final String baseName;

    MessageBundle(final String baseName) {
        // The dotted base name resolves to i18n/<baseName>.properties on the classpath.
        this.baseName = "i18n." + baseName;
    }

    /**
     * @return the bundle for the default locale; a missing bundle throws MissingResourceException.
     */
    public final ResourceBundle getBundle() {
        // The bundle is looked up on every call for the default locale in effect at that moment,
        // so a later change to the default locale takes effect on the next call.
        return ResourceBundle.getBundle(baseName);
    }

    /**
     * @return the text for the key; an unknown key throws MissingResourceException.
     */
    public final String getString(final String key) {
        return getBundle().getString(key);
    }
}

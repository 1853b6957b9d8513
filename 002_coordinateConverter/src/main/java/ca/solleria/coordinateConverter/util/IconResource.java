/*
 * Catalogues the image resources the user interface uses and loads them on request. Each constant
 * stores an absolute classpath path, and loadImage turns that path into a JavaFX Image. The names
 * mostly follow the folder and size in the path, with COLOR, JMETRO_LIGHT, JMETRO_DARK and dark
 * variants for the different looks. Loading builds a fresh Image on every call. Failures are
 * reported by logging a warning and returning null rather than by throwing.
 */
package ca.solleria.coordinateConverter.util;

import javafx.scene.image.Image;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public enum IconResource {

    /**
     * Paths start with a slash, so getResource resolves them from the classpath root rather than
     * relative to this enum's package.
     */
    APP_ICON_IMAGE("/images/logo/logo-32.png"),
    LOGO_128("/images/logo/logo-128.png"),
    ABOUT_48("/images/icons/color/about-48.png"),
    ABOUT_COLOR_16("/images/menuItemIcons/color/about-16.png"),
    ABOUT_JMETRO_LIGHT_16("/images/menuItemIcons/jmetro_light/about-16.png"),
    ABOUT_JMETRO_DARK_16("/images/menuItemIcons/jmetro_dark/about-16.png"),
    EVENT_LOG_48("/images/icons/color/event-log-48.png"),
    EVENT_LOG_COLOR_16("/images/menuItemIcons/color/event-log-16.png"),
    EVENT_LOG_JMETRO_LIGHT_16("/images/menuItemIcons/jmetro_light/event-log-16.png"),
    EVENT_LOG_JMETRO_DARK_16("/images/menuItemIcons/jmetro_dark/event-log-16.png"),
    EXIT_COLOR_16("/images/menuItemIcons/color/exit-16.png"),
    EXIT_JMETRO_LIGHT_16("/images/menuItemIcons/jmetro_light/exit-16.png"),
    EXIT_JMETRO_DARK_16("/images/menuItemIcons/jmetro_dark/exit-16.png"),
    RESET_COLOR_16("/images/menuItemIcons/color/reset-16.png"),
    RESET_COLOR_DARK_16("/images/menuItemIcons/color_dark/reset-16.png"),
    RESET_JMETRO_LIGHT_16("/images/menuItemIcons/jmetro_light/reset-16.png"),
    RESET_JMETRO_DARK_16("/images/menuItemIcons/jmetro_dark/reset-16.png"),
    SETTINGS_COLOR_16("/images/menuItemIcons/color/services-16.png"),
    SETTINGS_JMETRO_LIGHT_16("/images/menuItemIcons/jmetro_light/settings-16.png"),
    SETTINGS_JMETRO_DARK_16("/images/menuItemIcons/jmetro_dark/settings-16.png"),
    CUT_COLOR_16("/images/menuItemIcons/color/cut-16.png"),
    CUT_JMETRO_LIGHT_16("/images/menuItemIcons/jmetro_light/cut-16.png"),
    CUT_JMETRO_DARK_16("/images/menuItemIcons/jmetro_dark/cut-16.png"),
    COPY_COLOR_16("/images/menuItemIcons/color/copy-16.png"),
    COPY_JMETRO_LIGHT_16("/images/menuItemIcons/jmetro_light/copy-16.png"),
    COPY_JMETRO_DARK_16("/images/menuItemIcons/jmetro_dark/copy-16.png"),
    PASTE_COLOR_16("/images/menuItemIcons/color/paste-16.png"),
    PASTE_JMETRO_LIGHT_16("/images/menuItemIcons/jmetro_light/paste-16.png"),
    PASTE_JMETRO_DARK_16("/images/menuItemIcons/jmetro_dark/paste-16.png"),
    WIN_10_COPY_16("/images/icons/win10/copy-16.png"),
    WIN_10_COPY_DARK_16("/images/icons/win10_dark/copy-16.png"),
    WIN_10_GLOBE_16("/images/icons/win10/globe-16.png"),
    WIN_10_GLOBE_DARK_16("/images/icons/win10_dark/globe-16.png"),
    WIN_10_HUNT_16("/images/icons/win10/hunt-16.png"),
    WIN_10_HUNT_DARK_16("/images/icons/win10_dark/hunt-16.png"),
    WIN_10_OUTGOING_DATA_16("/images/icons/win10/outgoing-data-16.png"),
    WIN_10_OUTGOING_DATA_DARK_16("/images/icons/win10_dark/outgoing-data-16.png"),
    WIN_10_REFRESH_16("/images/icons/win10/refresh-16.png"),
    WIN_10_REFRESH_DARK_16("/images/icons/win10_dark/refresh-16.png"),
    WORD_WRAP_24("/images/icons/color/word_wrap-24.png"),
    WORD_WRAP_DARK_24("/images/icons/color_dark/word_wrap-24.png"),
    WORD_WRAP_JMETRO_LIGHT_24("/images/icons/jmetro_light/word_wrap-24.png"),
    WORD_WRAP_JMETRO_DARK_24("/images/icons/jmetro_dark/word_wrap-24.png"),
    OPEN_FOLDER_COLOR_24("/images/icons/color/open_folder-24.png"),
    OPEN_FOLDER_JMETRO_LIGHT("/images/icons/jmetro_light/open_folder-24.png"),
    OPEN_FOLDER_JMETRO_DARK("/images/icons/jmetro_dark/open_folder-24.png"),
    INTERNET_FOLDER_COLOR_24("/images/icons/color/internet_folder-24.png"),
    INTERNET_FOLDER_JMETRO_LIGHT("/images/icons/jmetro_light/internet_folder-24.png"),
    INTERNET_FOLDER_JMETRO_DARK("/images/icons/jmetro_dark/internet_folder-24.png"),
    DOCUMENT_VIEW_COLOR_24("/images/icons/color/document_view-24.png"),
    DOCUMENT_VIEW_JMETRO_LIGHT_24("/images/icons/jmetro_light/document_view-24.png"),
    DOCUMENT_VIEW_JMETRO_DARK_24("/images/icons/jmetro_dark/document_view-24.png");

    /**
     * Shared by all constants to report images that fail to load.
     */
    private static final Logger logger = LogManager.getLogger(IconResource.class);

    /**
     * The classpath path given at construction, fixed for the constant's lifetime.
     */
    private final String imageUrl;

    IconResource(String imageURLString) {
        this.imageUrl = imageURLString;
    }

    public final Image loadImage() {
        Image image = null;
        try {
            // getResource returns null for a path that is not on the classpath, and the
            // toExternalForm call then throws NullPointerException. Otherwise toExternalForm gives
            // the URL string that the Image constructor takes, and this constructor loads without
            // background loading.
            image = new Image(this.getClass().getResource(imageUrl).toExternalForm());
        } catch (Exception npe){
            logger.warn(String.format("Error loading image with URL: %s", imageUrl), npe);
        }

        // Null when loading threw, so callers must handle a missing image.
        return image;
    }
}

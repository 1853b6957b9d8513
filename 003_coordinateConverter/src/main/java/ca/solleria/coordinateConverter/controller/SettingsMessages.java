/*
 * Looks up settings dialog text by key in the settingsDialogMessages resource bundle, which is
 * loaded once when the class initializes.
 */
package ca.solleria.coordinateConverter.controller;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class SettingsMessages {

    private static final ResourceBundle bundle = ResourceBundle
            .getBundle("ca.solleria.coordinateConverter.ui.settingsDialogMessages");

    /**
     * Returns the message associated with the specified key.
     */
    public static String getMessage(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back as "!key!", so the gap shows in the UI instead of throwing.
            return '!' + key + '!';
        }
    }

}

package ca.solleria.coordinateConverter.controller;

import java.beans.Beans;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Implements retrieval of user message strings, using a resource bundle.
 */
public final class ValidationMessages {

    /** The shared bundle for all user messages. */
    private static final ResourceBundle bundle = ResourceBundle.getBundle( "ca.solleria.coordinateConverter.ui.validation_messages" );

    /** String literal marker to be prefixed to a missing resource key. */
    private static final String missingPrefix = "!";

    /** String literal marker to be appended to a missing resource key. */
    private static final String missingSuffix = "!";

    /**
     * Returns the message associated with the specified key.
     */
    public static String getMessage( String key ) {
        try {
            // At design time the bundle is loaded fresh on each call, so a visual editor sees
            // current text. At run time the cached bundle is used.
            final ResourceBundle resourceBundle = Beans.isDesignTime() ? ResourceBundle
                    .getBundle( "ca.solleria.coordinateConverter.ui.validation_messages" ) : bundle;

            return resourceBundle.getString( key );
        } catch ( MissingResourceException e ) {
            // Same fallback for a missing key: !key!.
            return missingPrefix + key + missingSuffix;
        }
    }
}

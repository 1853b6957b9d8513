/*
 * Gives the text components their localised strings by key from a single bundle read at class
 * load.
 */
package ca.solleria.customComponents.textComponents;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides access to the Message Properties keys of this package.
 */
public final class Messages {
	private static final String BUNDLE_NAME = "ca.solleria.customComponents.textComponents.messages"; //$NON-NLS-1$

	/**
	 * If the bundle is absent, getBundle throws and this class fails to initialise.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

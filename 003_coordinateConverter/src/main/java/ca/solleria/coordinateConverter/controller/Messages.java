package ca.solleria.coordinateConverter.controller;

import java.beans.Beans;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides access to Message Properties keys.
 */
public final class Messages
	{
	/**
	 * The bundle is loaded once when the class initialises. If the base bundle is missing, the
	 * class fails to load.
	 */
	private static final ResourceBundle bundle = ResourceBundle.
		getBundle("ca.solleria.coordinateConverter.ui.messages");

	public static String getMessage(final String key)
		{
		try
			{
			// When running inside a GUI designer, the bundle is looked up
			// again instead of using the cached one.
			ResourceBundle rBundle = Beans.isDesignTime() ?
					ResourceBundle.getBundle(
							"ca.solleria.coordinateConverter.ui.messages")
					: bundle;
			return rBundle.getString(key);
			}
		catch (final MissingResourceException e)
			{
			// As in LogViewerMessages, an unknown key is returned wrapped in '!' instead of
			// throwing.
			return '!' + key + '!';
			}
		}
	}

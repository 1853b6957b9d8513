/*
 * Looks up log viewer strings in a resource bundle loaded once; for a missing key it returns the
 * key wrapped in exclamation marks, such as !logViewer.open_label!.
 */
package ca.solleria.coordinateConverter.controller;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides access to Message Properties keys for log viewer items.
 */
public final class LogViewerMessages
	{
	private static final ResourceBundle bundle = ResourceBundle.getBundle(
		"ca.solleria.coordinateConverter.ui.logViewerDialogMessages");

	public static String getMessage(final String key)
		{
		try
			{
			return bundle.getString(key);
			}
		catch (final MissingResourceException e)
			{
			return '!' + key + '!';
			}
		}
	}

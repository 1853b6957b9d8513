package ca.solleria.coordinateConverter.controller;

import com.apple.eawt.Application;

import java.awt.Window;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * Provides support for Mac-only functionality.
 */
public class MacSupport
    {
    /** Logger. */
    private static Logger log = Logger.getLogger(MacSupport.class);

    /**
     * Class cannot be instantiated.
     */
    private MacSupport()
        {
        }

    /**
     * Installs Apple-specific menu handlers.
     *
     * @param controller Handle to controller panel.
     */
    public static void installAppleHandlers(final MainController controller)
        {
        // the application menu items.
        final MacAppHandler handler = new MacAppHandler(controller);
        // All three application menu actions share one handler instance that is bound to the given
        // controller.
        Application.getApplication().setAboutHandler(handler);
        Application.getApplication().setPreferencesHandler(handler);
        Application.getApplication().setQuitHandler(handler);
        }

    /**
   	 * Enables the apple mac "use screen menu bar" property.
   	 *
   	 * @param set not used; the property is always enabled.
   	 */
   	public static void setScreenMenuBar(boolean set)
   		{
   		// This only takes effect if it is set before any Swing component or look-and-feel is
   		// created.
   		System.setProperty("apple.laf.useScreenMenuBar",
   				Boolean.toString(true));
   		}

   	/**
   	 * Sets the value of the apple menu item.
   	 *
   	 * @param aboutName The name of the Apple menu.
   	 */
   	public static void setAboutName(String aboutName)
   		{
   		// This must be set early, before AWT starts up, for the name to appear in the application
   		// menu.
   		System.setProperty(
   				"com.apple.mrj.application.apple.menu.about.name",
   				aboutName);
   		}

   	/**
   	 * Forces Mac window manager to enable full screen mode for the window
   	 * passed in.
   	 *
   	 * @param window - Window.
   	 */
   	public static void enableFullScreen(final Window window)
   		{
   		try
   			{
   			// FullScreenUtilities is found through reflection, so this compiles and runs on JVMs
   			// where that class is absent.
   			final Class cl = Class.forName(
   					"com.apple.eawt.FullScreenUtilities");
   			final Method m = cl.getMethod("setWindowCanFullScreen",
   				Window.class, boolean.class);
   			m.invoke(null, window, true);
   			}
   		catch (Throwable t)
   			{
   			log.warn("Full screen mode is not supported", t);
   			}
   		}
    }

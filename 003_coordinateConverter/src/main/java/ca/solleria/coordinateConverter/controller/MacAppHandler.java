/*
 * Receives the macOS application menu's About, Preferences and Quit events and forwards each to
 * the MainController given to the constructor. Quit first runs the controller's shutdown with
 * status 0, then tells the system to go ahead with quitting.
 */
package ca.solleria.coordinateConverter.controller;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.PreferencesHandler;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;

import org.apache.log4j.Logger;

/**
 * Provides handling of Macintosh application menu bar and related actions.
 */
public class MacAppHandler
    implements AboutHandler, PreferencesHandler, QuitHandler
    {
    private static Logger log = Logger.getLogger(MacAppHandler.class);

    /** Handle to main panel for functionality. */
    private MainController controller = null;

    /**
     * Constructor.
     *
     * @param controller Handle to main panel.
     */
    public MacAppHandler(final MainController controller)
        {
        // Every handler method calls this controller directly, so it has to be set before any menu
        // event arrives.
        this.controller = controller;
        }

    /**
     * @inheritDoc
     */
    public void handleAbout(final AppEvent.AboutEvent aboutEvent)
        {
        log.debug(String.format("Inside handleAbout: %s", aboutEvent));
        controller.showAbout();
        }

    /**
     * @inheritDoc
     */
    public void handlePreferences(final AppEvent.PreferencesEvent preferencesEvent)
        {
        log.debug(String.format("Inside handleAbout: %s", preferencesEvent));
        controller.showPreferences();
        }

    /**
     * @inheritDoc
     */
    public void handleQuitRequestWith(final AppEvent.QuitEvent quitEvent,
                                      final QuitResponse quitResponse)
        {
        log.debug(String.format(
                "Inside handleQuitRequestWith(): %s with response %s",
                quitEvent, quitResponse));
        // The controller's shutdown runs before the quit is confirmed to the system through
        // performQuit.
        controller.shutdown(0);
        quitResponse.performQuit();
        }
    }

package ca.solleria.coordinateConverter.controller;

/**
 * The application-level actions that the Mac application menu asks for: About, Preferences and
 * Quit.
 */
public interface MainController
    {
    void showAbout();

    void showPreferences();

    /**
     * Answers Quit; exitCode is the status the shutdown is asked to end with.
     */
    void shutdown(int exitCode);
    }

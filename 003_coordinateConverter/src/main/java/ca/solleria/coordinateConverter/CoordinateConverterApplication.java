/*
 * Starts the desktop application. It configures logging, writes stored setting defaults and
 * applies the saved log level. On macOS it sets menu options. It then applies the saved look and
 * feel, logs a startup summary and finally builds and shows the main window on the Swing event
 * thread. Each setup step catches its own failure, so a problem in one step still lets the later
 * steps and the GUI run. The macOS steps run before the look and feel is applied and before any
 * window is created.
 */
package ca.solleria.coordinateConverter;

import ca.solleria.coordinateConverter.controller.MacSupport;
import ca.solleria.coordinateConverter.controller.MainWindow;
import ca.solleria.coordinateConverter.logging.LogSetup;
import ca.solleria.coordinateConverter.util.AppSettings;
import ca.solleria.coordinateConverter.util.SystemUtils;

import com.jidesoft.utils.SystemInfo;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.Locale;
import java.util.prefs.BackingStoreException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class CoordinateConverterApplication
{
    public static void main( String[] args )
    {
        try
        {
            // Logging is configured first so the warnings logged further down go through it. If it
            // fails, the trace goes to standard error and startup continues.
            LogSetup.configure();
        }
        catch (final IOException ioException)
        {
            ioException.printStackTrace();
        }
        try
        {
            // A preferences backing-store failure is only logged as a warning, and the log level
            // and look-and-feel names are still read from the same settings instance afterwards.
            AppSettings.getInstance().applyDefaults();
        }
        catch (final BackingStoreException bse)
        {
            Logger.getLogger( CoordinateConverterApplication.class ).warn( "Error initializing Preferences", bse );
        }
        // The saved level overrides whatever level LogSetup.configure established.
        final Level preferencesLevel = AppSettings.getInstance().getLogLevel();
        LogSetup.setLevel( preferencesLevel );

        if (SystemInfo.isMacOSX())
        {
            Logger.getLogger( CoordinateConverterApplication.class ).debug("isMacOSX, so setting up Mac System Properies");

            MacSupport.setScreenMenuBar( true );

            MacSupport.setAboutName(AppProperties.getInstance().getMacMenuAppName());
        }

        try
        {
            final String lookAndFeelName = AppSettings.getInstance().getLookAndFeel();
            SystemUtils.applyLookAndFeel( lookAndFeelName );
        }
        catch (final Exception e)
        {
            Logger.getLogger( CoordinateConverterApplication.class ).warn( "Error initializing setting Look and Feel", e );
        }

        //  Write out some startup information:
        Logger.getLogger( CoordinateConverterApplication.class ).setLevel( Level.INFO ); // Always want to see this INFO message at startup.

        // Eight %s placeholders are filled in order by the eight arguments below. The \n and \t
        // sequences put each item on its own indented line after the first.
        final String startupInfoString = String.format( "Starting %s, build %s\n"
                        + "\tOperating System: %s\n"
                        + "\tJRE: %s (%s)\n"
                        + "\tJRE Home: %s\n"
                        + "\tLocale: %s (%s)",

                AppProperties.getInstance().getAppName(),
                AppProperties.getInstance().getVersion(),
                SystemInfo.getOS(),
                SystemInfo.getJavaVersion(),
                SystemInfo.getJavaVendor(),
                SystemUtils.getJavaHome(),
                Locale.getDefault().getDisplayLanguage(),
                Locale.getDefault().getDisplayCountry() );
        Logger.getLogger( CoordinateConverterApplication.class ).info( startupInfoString );

        Logger.getLogger( CoordinateConverterApplication.class ).setLevel( Logger.getRootLogger().getLevel() ); // Revert to the root level
        // Setting null drops this logger's own level, so it inherits its effective level from its
        // ancestors again and the temporary INFO override no longer applies.
        Logger.getLogger( CoordinateConverterApplication.class ).setLevel(null); // Inherit the level from the parent logger


        //  Start the GUI:
        EventQueue.invokeLater(new Runnable()
        {
            @Override
            public final void run()
            {
                try
                {
                    // The window is created and shown inside this task on the event dispatch
                    // thread, as Swing requires. Any exception here is only printed.
                    final MainWindow mainWindow = new MainWindow();

                    if (SystemInfo.isMacOSX())
                    {
                        // The macOS full-screen and handler setup needs the frame and controller,
                        // so it can only run after MainWindow is constructed.
                        MacSupport.enableFullScreen(mainWindow.getFrame());

                        MacSupport.installAppleHandlers( mainWindow.getController() );
                    }

                    mainWindow.getFrame().setVisible(true);


                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        try
        {
            // After scheduling the GUI task, main blocks for 5000 ms before returning. An
            // interruption only prints its trace.
            Thread.sleep(5000l);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
}

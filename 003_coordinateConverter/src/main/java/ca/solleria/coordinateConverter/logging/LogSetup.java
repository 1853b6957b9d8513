/*
 * Sets up application logging under a "log" directory in the user configuration directory.
 * configure creates that directory, renames the file with the older name to the current one, sets
 * the root level from AppSettings, and attaches a rolling file appender and a console appender
 * that share FlatFileLayout. setLevel changes the root level afterwards, and getLogFile returns
 * the file path.
 */
package ca.solleria.coordinateConverter.logging;

import ca.solleria.coordinateConverter.util.AppSettings;
import ca.solleria.coordinateConverter.util.SystemUtils;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

public final class LogSetup {

  private static final Level defaultLevel = Level.INFO;
  private static File logDirectory = 
    new File(SystemUtils.getUserConfigDir(), "log");

  /**
   * Configure the default logger for the application.
   */
  public static void configure() throws IOException {
    
    if (! logDirectory.exists()) {
      boolean createResult = logDirectory.mkdirs();
      if (createResult == false) {
        // Failing to create the directory stops configuration before any appender is attached.
        throw new IOException("Could not create directory: " +
          logDirectory.getAbsolutePath());  
      }
    }

    // Check to see if the old log file exists, if it does
    // rename it to the new name.
    File logFile 
      = new File(logDirectory, "utmCoordinateConverter.log");
    File oldLogFile 
      = new File(logDirectory, "utmCoordinateConveter.log");
    // The rename happens before the appender opens the file, so logging continues in the renamed
    // file.
    if (oldLogFile.exists()) {
      oldLogFile.renameTo(logFile);
    }
    
    // Finally, configure logging for the application.
    Logger rootLogger = Logger.getRootLogger();
    rootLogger.setLevel(AppSettings.defaultLogLevel);

    FlatFileLayout layout = new FlatFileLayout();

    RollingFileAppender rfa = new RollingFileAppender(layout, 
        logFile.getCanonicalPath());
    // Each file rolls at 500KB with up to 20 backups, so at most 21 files, about 10.5 MB, are
    // kept.
    rfa.setMaxFileSize("500KB");
    rfa.setMaxBackupIndex(20);
    ConsoleAppender consoleAppender = new ConsoleAppender(layout);
    
    // Each call to configure adds more appenders to the root logger, so calling it twice would
    // write every event twice to each destination.
    rootLogger.addAppender(rfa);
    rootLogger.addAppender(consoleAppender);
  }
  
  public static void setLevel(Level newLevel) {
    
    Logger rootLogger = Logger.getRootLogger();
    rootLogger.setLevel(newLevel);
  }
  
  public static File getLogFile() {
    return new File(logDirectory, "utmCoordinateConverter.log");
  }
}

/*
 * A log4j layout that writes each event as a block: a tab-separated header with date, level and
 * full location, then the message, then the exception message and stack trace when there is one,
 * and finally a dashed separator line.
 */
package ca.solleria.coordinateConverter.logging;

import ca.solleria.coordinateConverter.Constants;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

public final class FlatFileLayout extends PatternLayout {
  
  private boolean active = false;
  
  public final String format(LoggingEvent event) {
    
    LocationInfo locationInfo = event.getLocationInformation();
    ThrowableInformation thr = event.getThrowableInformation();
    
    StringBuilder sb = new StringBuilder();
    sb.append(Constants.DATE_FORMAT.format(new Date(event.getTimeStamp())));
    sb.append("\t" + event.getLevel().toString());
    sb.append("\t" + locationInfo.fullInfo);
    sb.append(Constants.LINE_SEPARATOR + "Message: " + event.getMessage());
    // When the exception has no message, "None." is written; otherwise its toString(), which
    // includes the class name.
    if (thr != null) {
      Throwable t = thr.getThrowable();
      sb.append(Constants.LINE_SEPARATOR + "Exception Message: ");
      if (t.getMessage() != null) {
        sb.append(t.toString());
      } else {
        sb.append("None.");
      }
      sb.append(Constants.LINE_SEPARATOR + "Exception:");
      ByteArrayOutputStream ba = new ByteArrayOutputStream();  
      PrintStream ps = new PrintStream(ba);  
      // The stack trace is printed into an in-memory buffer so it can be appended to the same
      // formatted string.
      t.printStackTrace(ps);  
      sb.append(Constants.LINE_SEPARATOR + "\t" + ba.toString());
    }
    sb.append(Constants.LINE_SEPARATOR + "-------------------------------------------------------------------------------" + Constants.LINE_SEPARATOR);
    return sb.toString();  
  }
  
  /**
   * Returning false tells appenders that this layout writes the throwable itself, so they do not
   * print it again.
   */
  public final boolean ignoresThrowable() {
    return false;
  }
}

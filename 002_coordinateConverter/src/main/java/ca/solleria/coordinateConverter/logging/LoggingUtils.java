package ca.solleria.coordinateConverter.logging;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * Log4j 2 helpers.
 */
public final class LoggingUtils {

    private LoggingUtils() {
    }

    /**
     * Sets the level of the root logger, so every logger that has no level of its own follows it.
     */
    public static void applyLogLevel(final Level level) {
        // This changes the running configuration. Loggers that have their own configured level
        // keep that level.
        Configurator.setRootLevel(level);
    }
}

package ca.solleria.coordinateConverter;

import java.text.SimpleDateFormat;

public final class Constants
{
    /**
     * SimpleDateFormat keeps mutable state, so this shared instance is not safe for concurrent
     * use.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");

    /** Platform-dependent string that separates lines in text. */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

}

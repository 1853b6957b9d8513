package ca.solleria.coordinateConverter.geo;

import java.text.DecimalFormat;
import java.text.ParsePosition;

/**
 * This is a super class that is shared between a Latitude and a Longitude Object.
 *
 * {@link Latitude}
 *
 * or
 *
 * {@link Longitude}.
 *
 */
public abstract class Angle
{
    /**
     * The value is signed decimal degrees. Negative means South for a Latitude and West for a
     * Longitude.
     */
    protected double value = 0.0;

    public Angle()
    {
        // Have to create this default constructor so it can be used
        // by it's descendants.
    }

    /**
     * Create an Angle from a double precision floating point number.
     * @param value
     * @throws IllegalArgumentException if the passed in value is not in Latitude or Longitude range. (see below)
     */
    public Angle(final double value) throws IllegalArgumentException
    {
        // The range check depends on the runtime subclass: ±90 for Latitude and ±180 for anything
        // else.
        if (!isInRange(value))
        {
            throw new IllegalArgumentException(
                    new StringBuilder( "Value is out of range: " ).append( value ).append( "." ).toString() );
        }
        this.value = value;
    }

    /**
     * Create an Angle from separate Degrees, Decimal Minutes and Direction.
     * @param degrees the + integer portion of the Angle.
     * @param decimalMinutes the decimal number representing minutes of arc.
     * Degrees of arc = Degrees + decimalMinutes/60.
     * @param direction  <ul>Use one of these
     *                       <li>North: 1
     *                       <li>South: 2
     *                       <li>East : 3
     *                       <li> West: 4
     *                       </ul>
     * @throws IllegalArgumentException if degrees or decimalMinutes are out of range, or together exceed the range.
     */
    public Angle(final int degrees, final double decimalMinutes, final int direction) throws IllegalArgumentException
    {
        if (!isDegreesInRange( degrees ))
        {
            throw new IllegalArgumentException(
                    new StringBuilder( "degrees is out of range: " ).append( degrees ).append( "." ).toString() );
        }
        else if (!isMinutesInRange( decimalMinutes ))
        {
            throw new IllegalArgumentException(
                    new StringBuilder( "decimalMinutes is out of range: " )
                            .append( decimalMinutes ).append( "." )
                            .toString() );
        }
        else if (!isInRange( degrees + decimalMinutes / 60.0 ))
        {
            throw new IllegalArgumentException(
                    new StringBuilder( "degrees and decimalMinutes are out of range: " ).append( degrees )
                            .append( " " ).append( decimalMinutes ).append( "." ).toString() );
        }

        // The direction argument supplies the sign, so only the magnitude is kept here. For
        // example, 45° 30.0′ gives 45.5, and with direction 2 this becomes -45.5.
        this.value = Math.abs( degrees + decimalMinutes / 60.0 );

        // South (2) and West (4) are negative.
        if (direction == 2
                || direction == 4)
        {
            // Only codes 2 and 4 negate the value. Any other code, including an unknown one,
            // leaves it positive.
            this.value = -value;
        }
    }

    /**
     * Create an Angle from separate Degrees, Minutes, Seconds and Direction.
     * @param degrees the + integer portion of the Angle.
     * @param minutes the integer part of the arc minutes, See
     *                {@link #Angle(int, double, int)} to use
     *                Decimal Minutes, e.g. 15.12 minutes.
     * @param decimalSeconds the decimal number representing seconds of arc.
     * Degrees of arc = Degrees + minutes/60 + decimalSeconds/3600.
     * @param direction  <ul>Use one of these
     *                       <li>North: 1
     *                       <li>South: 2
     *                       <li>East : 3
     *                       <li> West: 4
     *                       </ul>
     * @throws IllegalArgumentException if degrees, minutes or decimalSeconds are out of range, or together
     *                                  exceed the range.
     */
    public Angle(final int degrees, final int minutes, final double decimalSeconds, final int direction)
            throws IllegalArgumentException
    {
        // Check that degrees are in range:
        if (!this.isDegreesInRange( degrees ))
        {
            throw new IllegalArgumentException(
                    new StringBuilder( "degrees is out of range: " ).append( degrees ).append(".").toString());
        }

        // Check that minutes is a positive value:
        else if (!isMinutesInRange( minutes ))
        {
            throw new IllegalArgumentException(
                    new StringBuilder("minutes is out of range: ").append( minutes ).append( "." ).toString() );
        }

        // Check that decimal seconds is a positive value and in range:
        else if (!isMinutesInRange(decimalSeconds) )
        {
            throw new IllegalArgumentException(
                    new StringBuilder("decimalSeconds is out of range: ").append( decimalSeconds ).append( "." ).toString() );
        }

        // Check that the whole angle is in range, e.g. 90° 0′ 1″ is past the pole:
        else if (!isInRange( degrees + minutes / 60.0 + decimalSeconds / 3600.0 ))
        {
            throw new IllegalArgumentException(
                    new StringBuilder("degrees, minutes and decimalSeconds are out of range: ").append( degrees )
                            .append( " " ).append( minutes ).append( " " ).append( decimalSeconds ).append( "." ).toString() );
        }

        // For example, 45° 30′ 36.0″ gives 45 + 0.5 + 0.01 = 45.51.
        this.value = Math.abs( degrees + (minutes / 60.0 + decimalSeconds / 3600.0) );

        // South (2) and West (4) are negative.
        if (direction == 2
                || direction == 4)
        {
            this.value = -value;
        }
    }

    private boolean isDegreesInRange( final int degrees )
    {
        return isInRange( (double) degrees );
    }

    /**
     * This is to check if the value is valid. If this Angle is a Latitude then
     * this is true only if the value is from -90 to 90 degrees of
     * arc. Otherwise, if this is Longitude then it is
     * true only if the value is from -180 to 180 degrees
     * of arc.
     *
     * @param value
     * @return true if this value is within range for either Latitude of Longitude
     */
    private boolean isInRange( final double value)
    {
        final double maxDegrees;
        final double minDegrees;
        // Because the range depends on instanceof, a new subclass of Angle gets the ±180 range
        // unless it is added here.
        if (this instanceof Latitude)
        {
            maxDegrees = 90.0;
            minDegrees = -90.0;
        }
        else
        {
            maxDegrees = 180.0;
            minDegrees = -180.0;
        }

        return value >= minDegrees && value <= maxDegrees;
    }

    /**
     * This is to check if the minutes or seconds value is valid, i.e. is from
     * 0.0 to <60.0, inclusive of 0.0 and exclusive of 60.0.
     *
     * @param minutes the value of minutes.
     * @return true if this a good value.
     */
    private static boolean isMinutesInRange( final double minutes )
    {
        // The range is half-open: 0.0 is allowed and 60.0 is rejected, so a value never rolls over
        // into the next unit.
        return minutes >= 0.0 && minutes < 60.0;
    }

    public final double getValue()
    {
        return this.value;
    }

    public abstract String getDirection();

    public final int getDegrees()
    {
        // The cast truncates toward zero, then the sign is dropped. For example, -45.51 gives 45;
        // the sign is reported by getDirection instead.
        return Math.abs( (int)(this.value) );
    }


    /**
     * This returns a formatted String for display of Decimal Degrees. Typical formats
     * for decimalPlaces are in the range of 4 to 8.
     *
     * @param decimalPlaces the number of decimal places for the formatted output.
     *                                Must be >=1 and <=9
     * @return A formatted String representing the Latitude Value
     */
    public final String formatDecimalDegrees(final int decimalPlaces)
    {
        final DecimalFormat decimalFormat = createDecimalFormat( decimalPlaces );

        return decimalFormat.format( this.value );
    }

    /*
    This get the Decimal Minutes from the Decimal Degrees value
     */
    private double getDecimalMinutes()
    {
        final int degrees = this.getDegrees();
        // The fractional part is taken from the magnitude, so the result is the same for both
        // hemispheres. For example, 45.51 gives 0.51 × 60 = 30.6 minutes.
        final double decimalPart = Math.abs( this.value ) - degrees;
        return decimalPart * 60.0;
    }

    /**
     * This formats the Decimal Minutes internal double value into a Decimal String
     * with 7 decimal places, and then parses it back to a double before returning it.
     *
     * @param decimalPlaces not used, 7 decimal places are always used
     * @return
     */
    private double parseDecimalMinutes( final int decimalPlaces )
    {
        double decimalMinutes = 0.0;
        // Rounding through a seven-place string stops a value such as 29.99999999 from truncating
        // to 29 minutes, which would give about 60 seconds.
        final String strValue = this.formatDecimalMinutes(7);

        // Parsed back with the same locale's format, so a comma decimal separator reads too.
        decimalMinutes = createDecimalFormat(7).parse( strValue, new ParsePosition( 0 ) ).doubleValue();

        return decimalMinutes;
    }

    public final String formatDecimalMinutes( final int decimalPlaces )
    {
        final DecimalFormat decimalFormat = createDecimalFormat(decimalPlaces);

        return decimalFormat.format( this.getDecimalMinutes() );
    }

    public final int getMinutes()
    {
        return (int) this.parseDecimalMinutes( 7 );
    }

    /*
     * This get the Decimal Seconds from the Decimal Degrees value.
     */
    private double getDecimalSeconds()
    {
        final double minutes = this.parseDecimalMinutes( 7 );
        final int wholeMinutes = this.getMinutes();
        // For example, 30.6 minutes leaves 0.6, which gives 36.0 seconds.
        final double decimalPart = minutes - wholeMinutes;
        return decimalPart * 60.0;
    }

    public final String formatSeconds( final int decimalPlaces )
    {
        final DecimalFormat decimalFormat = createDecimalFormat(decimalPlaces);

        return decimalFormat.format( this.getDecimalSeconds() );
    }

    @Override
    /**
     *
     * @return the Angle value as a String
     */
    public String toString()
    {
        return (new Double(this.value)).toString();
    }

    public final String formatDegreesMinutes( final int decimalPlaces )
            throws IllegalArgumentException
    {
        final DecimalFormat decimalFormat = createDecimalFormat(decimalPlaces);
        final double minutes = roundedSize( 60.0, decimalPlaces );

        final StringBuilder sb = new StringBuilder();
        sb.append( this.getDirection() ).append(" ");
        sb.append( (int) ( minutes / 60 ) ).append("°").append(" ");
        sb.append( decimalFormat.format( minutes % 60 ) );
        sb.append("′"); // Prime

        return sb.toString();
    }

    public final String formatDegreesMinutesSeconds( final int decimalPlaces )
            throws IllegalArgumentException
    {
        final DecimalFormat decimalFormat = createDecimalFormat(decimalPlaces);
        final double seconds = roundedSize( 3600.0, decimalPlaces );

        final StringBuilder sb = new StringBuilder();
        sb.append( this.getDirection() ).append(" ");
        sb.append( (int) ( seconds / 3600 ) ).append("°").append(" ");
        sb.append( (int) ( seconds % 3600 / 60 ) ).append("′").append(" ");
        sb.append( decimalFormat.format( seconds % 60 ) );
        sb.append("″"); // Double Prime

        return sb.toString();
    }

    /**
     * The size in minutes (60 a degree) or seconds (3600 a degree), rounded to the decimals shown,
     * so that 59.9996″ carries into the minutes instead of showing as 60.000″.
     */
    private double roundedSize( final double unitsPerDegree, final int decimalPlaces )
    {
        final double scale = Math.pow( 10, decimalPlaces );
        return Math.rint( Math.abs( this.value ) * unitsPerDegree * scale ) / scale;
    }

    /**
     * The pattern "##0." followed by N zeros always prints at least one integer digit and exactly
     * N decimals. For example, 3 gives "##0.000". Allowed values are 1 to 9.
     */
    public static DecimalFormat createDecimalFormat( final int decimalPlaces )
            throws IllegalArgumentException
    {
        if (decimalPlaces > 9 || decimalPlaces <= 0)
        {
            throw new IllegalArgumentException(
                    new StringBuilder( "decimalPlaces is invalid: " ).append( decimalPlaces )
                            .append(". Must be from 1 to 9 (inclusive)").toString() );
        }

        final StringBuilder format = new StringBuilder( "" ).append( "##0." );

        for (int ii = 0; ii < decimalPlaces; ii++)
        {
            format.append( "0" );
        }

        final String formatString = format.toString();

        return new DecimalFormat( formatString );
    }
}

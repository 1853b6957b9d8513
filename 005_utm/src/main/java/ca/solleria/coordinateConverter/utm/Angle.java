package ca.solleria.coordinateConverter.utm;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The base of Latitude and Longitude: an angle held as signed decimal degrees. Negative means
 * South for a Latitude and West for a Longitude.
 */
public abstract class Angle
{
    protected static Logger logger = LogManager.getLogger( Angle.class );

    protected double value = 0.0;

    protected Angle( )
    {
    }

    /**
     * @throws IllegalArgumentException if the value is out of range for the subclass.
     */
    protected Angle( final double decimalDegrees )
    {
        // The subclass check runs before the subclass constructor body, so it can rely only on
        // static fields.
        if ( isOutOfRange( decimalDegrees ) )
            throw new IllegalArgumentException( String.format( "Value is out of range: %s.", decimalDegrees ) );

        this.value = decimalDegrees;
    }

    /**
     * @param angularMeasurement units of the value per degree: 1 for degrees, 60 for minutes of
     *                           arc, 3600 for seconds of arc.
     */
    protected Angle( final double value, final int angularMeasurement )
    {
        // For example, 2700 minutes of arc with 60 gives 45°.
        this( value / angularMeasurement );
    }

    protected Angle( final int degrees, final double minutes, final Hemisphere hemisphere )
    {
        // Subclasses may override this, and the override runs from here, before their own
        // constructor body.
        setFromDegreesMinutes( degrees, minutes, hemisphere );
    }

    protected Angle( final int degrees, final int minutes, final double seconds, final Hemisphere hemisphere )
    {
        setFromDegreesMinutesSeconds( degrees, minutes, seconds, hemisphere );
    }

    /**
     * Whole degrees (0 and up) and minutes (0 to under 60) give the size; South and West make it
     * negative.
     */
    protected void setFromDegreesMinutes( final int degrees, final double minutes, final Hemisphere hemisphere )
    {
        if ( isOutOfRange( degrees ) )
            throw new IllegalArgumentException( String.format( "Degrees value is out of range: %s", degrees ) );
        if ( minutes < 0.0 || minutes >= 60.0 )
            throw new IllegalArgumentException( String.format( "Minutes value is out of range: %s", minutes ) );

        final double size = degrees + minutes / 60.0;
        // NORTH, EAST or a null hemisphere all leave the size positive.
        this.value = ( hemisphere == Hemisphere.SOUTH || hemisphere == Hemisphere.WEST ) ? -size : size;
    }

    protected void setFromDegreesMinutesSeconds( final int degrees, final int minutes, final double seconds,
                                                 final Hemisphere hemisphere )
    {
        // Negative minutes are not tested here; setFromDegreesMinutes rejects the combined minutes
        // when they fall below 0.
        if ( minutes >= 60 )
            throw new IllegalArgumentException( String.format( "Minutes value is out of range: %s", minutes ) );
        if ( seconds < 0.0 || seconds >= 60.0 )
            throw new IllegalArgumentException( String.format( "Seconds value is out of range: %s", seconds ) );

        setFromDegreesMinutes( degrees, minutes + seconds / 60.0, hemisphere );
    }

    protected abstract boolean isOutOfRange( int degrees );

    protected abstract boolean isOutOfRange( double value );

    public abstract Hemisphere getHemisphere( );

    public abstract String getHemisphereAbbreviation( );

    public final double getValue( ) { return this.value; }

    /**
     * Whole degrees without sign; the hemisphere gives the sign.
     */
    public final String getDegreesText( ) { return Integer.toString( (int) Math.abs( this.value ) ); }

    /**
     * Minutes of arc without the whole degrees, rounded to 7 places so that 29.99999999 does not
     * truncate to 29.
     */
    private double getDecimalMinutes( )
    {
        final double minutes = ( Math.abs( this.value ) - (int) Math.abs( this.value ) ) * 60.0;
        return Math.round( minutes * 1e7 ) / 1e7;
    }

    public final int getMinutes( ) { return (int) getDecimalMinutes( ); }

    /**
     * Seconds come from the already rounded minutes: 45.51° gives 30.6′, then 36.0″.
     */
    private double getDecimalSeconds( ) { return ( getDecimalMinutes( ) - getMinutes( ) ) * 60.0; }

    public final String formatMinutes( final int decimalPlaces )
    {
        return getDecimalFormat( decimalPlaces ).format( getDecimalMinutes( ) );
    }

    public final String formatSeconds( final int decimalPlaces )
    {
        return getDecimalFormat( decimalPlaces ).format( getDecimalSeconds( ) );
    }

    public final String formatDecimalDegrees( final int decimalPlaces )
    {
        return getDecimalFormat( decimalPlaces ).format( this.value );
    }

    /**
     * For example "N 45° 30.6000′".
     */
    public final String formatDegreesMinutes( final int decimalPlaces )
    {
        final double minutes = roundedSize( 60.0, decimalPlaces );
        // The degrees and remainder come from one rounded total: -89.9999999999 at 6 places is
        // 5400.000000′, which gives 90° and 0.000000′.
        return String.format( "%s %d° %s′", getHemisphereAbbreviation( ), (int) ( minutes / 60 ),
                getDecimalFormat( decimalPlaces ).format( minutes % 60 ) );
    }

    /**
     * For example "N 45° 30′ 36.000″".
     */
    public final String formatDegreesMinutesSeconds( final int decimalPlaces )
    {
        final double seconds = roundedSize( 3600.0, decimalPlaces );
        // For example, 12.5102° at 3 places gives 45036.720″, which splits into 12°, 30′ and
        // 36.720″.
        return String.format( "%s %d° %d′ %s″", getHemisphereAbbreviation( ), (int) ( seconds / 3600 ),
                (int) ( seconds % 3600 / 60 ), getDecimalFormat( decimalPlaces ).format( seconds % 60 ) );
    }

    /**
     * The size in minutes (60 a degree) or seconds (3600 a degree), rounded to the decimals shown,
     * so that 59.9996″ carries into the minutes instead of printing as 60.000″.
     */
    private double roundedSize( final double unitsPerDegree, final int decimalPlaces )
    {
        final double scale = Math.pow( 10, decimalPlaces );
        return Math.round( Math.abs( this.value ) * unitsPerDegree * scale ) / scale;
    }

    /**
     * A format with exactly the given number of decimals, a '.' separator and no grouping in any
     * locale, e.g. 3 gives "0.000".
     */
    public static DecimalFormat getDecimalFormat( final int decimalPlaces )
    {
        // Zero or negative places give "0", with no decimal point.
        final String pattern = decimalPlaces > 0 ? "0." + "0".repeat( decimalPlaces ) : "0";
        // A new format is built on each call, so no DecimalFormat instance is shared between
        // threads.
        return new DecimalFormat( pattern, DecimalFormatSymbols.getInstance( Locale.ROOT ) );
    }
}

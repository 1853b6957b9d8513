package ca.solleria.coordinateConverter.utm;

import java.util.List;
import java.util.stream.IntStream;

/**
 * One of the 60 UTM zones, each 6 degrees of longitude wide; zone 1 starts at 180° W. There is
 * one instance per zone, so zones compare by identity.
 */
public final class UtmZone
{
    /**
     * The index is number − 1, and the list cannot be modified, so callers of getValues cannot
     * change it.
     */
    private static final List<UtmZone> ZONES = IntStream.rangeClosed( 1, 60 ).mapToObj( UtmZone::new ).toList( );

    /**
     * Index 29 holds zone 30.
     */
    public static final UtmZone THIRTY = ZONES.get( 29 );

    private final int number;

    private UtmZone( final int number )
    {
        this.number = number;
    }

    public static List<UtmZone> getValues( ) { return ZONES; }

    /**
     * The zone whose 6 degree strip holds the longitude; 180° belongs to zone 60.
     */
    public static UtmZone fromLongitude( final double longitude )
    {
        // For -73.5° this is floor(106.5 / 6) + 1 = 18; 180° gives 61, which is clamped to 60.
        final int number = (int) Math.floor( ( longitude + 180.0 ) / 6.0 ) + 1;
        return fromNumber( Math.min( Math.max( number, 1 ), 60 ) );
    }

    /**
     * @param zoneId The zone number as text, e.g. "30".
     */
    public static UtmZone fromZoneId( final String zoneId )
    {
        // Non-numeric text throws NumberFormatException, which is an IllegalArgumentException like
        // the range error below.
        return fromNumber( Integer.parseInt( zoneId.trim( ) ) );
    }

    private static UtmZone fromNumber( final int number )
    {
        if ( number < 1 || number > 60 )
            throw new IllegalArgumentException( String.format( "UTM zone is out of range: %s", number ) );

        // Always returns the shared instance, which is what lets zones compare by identity.
        return ZONES.get( number - 1 );
    }

    /**
     * @return the central meridian, 6 × zone − 183 degrees.
     */
    public Longitude getCentralMeridian( ) { return new Longitude( 6.0 * this.number - 183.0 ); }

    /**
     * For example "Zone 30: 6° W to 0° E".
     */
    public String getDescription( )
    {
        final Longitude west = new Longitude( 6.0 * this.number - 186.0 );
        final Longitude east = new Longitude( 6.0 * this.number - 180.0 );
        return String.format( "Zone %d: %s° %s to %s° %s", this.number, west.getDegreesText( ),
                west.getHemisphereAbbreviation( ), east.getDegreesText( ), east.getHemisphereAbbreviation( ) );
    }

    @Override
    public String toString( ) { return Integer.toString( this.number ); }
}

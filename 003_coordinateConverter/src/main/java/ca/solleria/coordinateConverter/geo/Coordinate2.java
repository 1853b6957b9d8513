/*
 * Holds one point as latitude/longitude, as UTM northing/easting, or both, for one datum, and
 * fills in the other form on request. convertToUtm needs latitude and longitude set, while
 * convertToLatLon needs northing and easting. An object built from UTM values has null latitude
 * and longitude until convertToLatLon runs, and the reverse holds too. The matching convert call
 * must therefore come before getters or formatters of the missing form. Each conversion creates
 * its own UtmConverter.
 */
package ca.solleria.coordinateConverter.geo;

import ca.solleria.coordinateConverter.util.UtmConverter;
import ca.solleria.coordinateConverter.utm.Datum;

/**
 * A Coordinate is tied to a specific Datum and is able to provide conversion
 * between UTM and Latitude/Longitude.
 */

public final class Coordinate2
{
    /**
     * The datum used by the two-double public constructor.
     */
    private static Datum DEFAULT_DATUM = Datum.WGS84;

    private Latitude latitude;
    private Longitude longitude;

    private UtmNorthing northing;
    private UtmEasting easting;

    private Datum datum;

    public Coordinate2(final double latitude, final double longitude)
    {
        this(latitude, longitude, DEFAULT_DATUM);
    }

    /**
     * The Latitude and Longitude constructors throw IllegalArgumentException outside ±90 and ±180,
     * so an out-of-range pair never yields a Coordinate2.
     */
    private Coordinate2(final double latitude, final double longitude, final Datum datum)
    {
        final Latitude aLatitude = new Latitude(latitude);
        final Longitude aLongitude = new Longitude(longitude);

        this.latitude  = aLatitude;
        this.longitude = aLongitude;
        this.datum = datum;
    }

    /**
     * The given objects are stored as references with no range or null check beyond what they
     * already carry.
     */
    public Coordinate2(final Latitude latitude, final Longitude longitude, final Datum datum)
    {
        this.latitude  = latitude;
        this.longitude = longitude;
        this.datum = datum;
    }

    public Coordinate2(final UtmNorthing northing, final UtmEasting easting, final Datum datum)
    {
        this.northing  = northing;
        this.easting = easting;
        this.datum = datum;
    }

    public final void convertToUtm()
    {
        UtmConverter utm = new UtmConverter();

        utm.convertLatLonToUtm(this.latitude.getValue(), this.longitude.getValue(), datum);

        // The converter's band goes with the northing and its zone with the easting, matching how
        // convertToLatLon and formatUtm read them back.
        this.northing = new UtmNorthing( utm.getNorthing(), utm.getLatitudeBand() );
        this.easting = new UtmEasting( utm.getEasting(), utm.getLongitudeZone() );
    }

    public final void convertToLatLon()
    {
        final UtmConverter utmConverter = new UtmConverter();
        final StringBuilder utmSb = new StringBuilder();

        // Builds "zone band easting northing", e.g. zone "17", band "T", 630084.0 and 4833439.0
        // give "17 T 630084.0 4833439.0".
        utmSb.append( easting.getZone() ).append(" "); // Zone
        utmSb.append( northing.getBand() ).append(" "); // Band
        utmSb.append( Double.toString( easting.getValue() ) ).append( " " ); // Easting
        utmSb.append( Double.toString( northing.getValue() ) ); // Northing

        String utmAsString = utmSb.toString();

        double[] values = utmConverter.convertUtmToLatLon(utmAsString, this.datum);

        // values[0] is taken as latitude and values[1] as longitude, and both pass the usual range
        // checks again.
        this.latitude = new Latitude(values[0]);
        this.longitude = new Longitude(values[1]);
    }

    public final Latitude getLatitude()
    {
        return latitude;
    }

    public final double getLatitudeValue()
    {
        return latitude.getValue();
    }

    public final Longitude getLongitude()
    {
        return longitude;
    }

    public final double getLongitudeValue()
    {
        return longitude.getValue();
    }

    public final UtmNorthing getNorthing()
    {
        return northing;
    }

    public final UtmEasting getEasting()
    {
        return easting;
    }

    public final String formatUtm( final int decimalPlaces )
    {
        final StringBuilder sb = new StringBuilder();
        // With 1 decimal place the example above prints "17T E 630084.0 N 4833439.0". The pattern
        // has no grouping, and the decimal separator follows the default locale.
        sb.append( easting.getZone() ).append( northing.getBand() ).append(" ");
        sb.append( "E " ).append( easting.formatValue(decimalPlaces) ).append(" ");
        sb.append( "N " ).append( northing.formatValue(decimalPlaces) );
        return sb.toString();
    }

    /**
     *
     * @return the Latitude and Longitude value as a String
     */
    @Override
    public final String toString()
    {
        // Five decimals, e.g. 43.6532 and -79.3832 print as "43.65320, -79.38320".
        return String.format("%s, %s", latitude.formatDecimalDegrees(5), longitude.formatDecimalDegrees(5));
    }
}

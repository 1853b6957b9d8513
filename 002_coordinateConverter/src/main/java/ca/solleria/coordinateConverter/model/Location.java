/*
 * Holds one geographic position in both latitude/longitude and UTM form under a datum, and keeps
 * the two forms in step. Each public constructor sets one form and then calls convertToUtm or
 * convertToLatLong to derive the other, so a new instance carries both. The values sit in JavaFX
 * wrapper properties that the getters read, and the format methods build display text from them.
 * Equality and hashing cover the datum and all four coordinate values.
 */
package ca.solleria.coordinateConverter.model;

import ca.solleria.coordinateConverter.utm.conversion.LatLonToUtm;
import ca.solleria.coordinateConverter.utm.conversion.UtmToLatLon;
import ca.solleria.coordinateConverter.f.UtmPosition;
import ca.solleria.coordinateConverter.utm.Angle;
import ca.solleria.coordinateConverter.utm.Datum;
import ca.solleria.coordinateConverter.utm.Easting;
import ca.solleria.coordinateConverter.utm.Latitude;
import ca.solleria.coordinateConverter.utm.Longitude;

import com.sothawo.mapjfx.Coordinate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

// A Location instances client is expected to provide a datum value.
// Otherwise, set the default datum value to NAD83/WGS84.

public final class Location
{
    /**
     * Datum used by the constructors that take no datum argument.
     */
    private static final Datum DEFAULT_DATUM = Datum.WGS84;

    /**
     * Only the constructors write the datum; its setter is private.
     */
    private final ObjectProperty<Datum> datum = new SimpleObjectProperty<>( this, "datum" );
    private ObjectProperty<Datum> datumProperty() { return this.datum; }
    public final Datum getDatum() { return datum.get(); }
    private void setDatum( Datum datum ) {this.datum.setValue( datum ); }

    private final ReadOnlyObjectWrapper<Latitude> latitude = new ReadOnlyObjectWrapper<>( this, "latitude" );
    private ReadOnlyObjectProperty<Latitude> latitudeProperty() { return this.latitude.getReadOnlyProperty(); }
    public final Latitude getLatitude() { return this.latitude.get(); }
    /**
     * Unwraps the Latitude object, so a Latitude must already be set.
     */
    public final double getLatitudeValue() { return this.latitude.get().getValue(); }

    private final ReadOnlyObjectWrapper<Longitude> longitude = new ReadOnlyObjectWrapper<>( this, "longitude" );
    private ReadOnlyObjectProperty<Longitude> longitudeProperty() { return this.longitude.getReadOnlyProperty(); }
    public final Longitude getLongitude() { return this.longitude.get(); }
    public final double getLongitudeValue() { return this.longitude.get().getValue(); }

    private final ReadOnlyObjectWrapper<Northing> northing = new ReadOnlyObjectWrapper<>( this, "northing" );
    private ReadOnlyObjectProperty<Northing> northingProperty() { return this.northing.getReadOnlyProperty(); }
    public final Northing getNorthing() { return this.northing.get(); }

    private final ReadOnlyObjectWrapper<Easting> easting = new ReadOnlyObjectWrapper<>( this, "easting" );
    private ReadOnlyObjectProperty<Easting> eastingProperty() { return this.easting.getReadOnlyProperty(); }
    public final Easting getEasting() { return this.easting.get(); }

    /**
     * Defaults to latitude 0 and longitude 0 under WGS84, with the UTM values computed from that
     * point.
     */
    public Location()
    {
        this( 0, 0, DEFAULT_DATUM );
    }

    private Location( final Coordinate mapjfxCoordinate )
    {
        this( mapjfxCoordinate, DEFAULT_DATUM );
    }

    /**
     * Reads latitude and longitude from the normalized mapjfx coordinate and delegates to the
     * decimal-degree constructor, which also fills in UTM. A null coordinate throws
     * NullPointerException.
     */
    public Location( final Coordinate mapjfxCoordinate, final Datum datum )
    {
        // mapjfxCoordinate is a mapjfx location value.

        this( mapjfxCoordinate.normalize().getLatitude().doubleValue(),
              mapjfxCoordinate.normalize().getLongitude().doubleValue(),
              datum );
    }

    private Location( final double latitudeValue, final double longitudeValue )
    {
        this (latitudeValue, longitudeValue, DEFAULT_DATUM );
    }
    // Note: latitudeValue and longitudeValue are required to be decimal degrees.
    public Location( final double latitudeValue, final double longitudeValue, final Datum datum)
    {
        this.latitude.set( new Latitude( latitudeValue ) );
        this.longitude.set( new Longitude( longitudeValue ) );
        this.datum.setValue( datum );
        // Must come last, because the conversion reads latitude, longitude and datum and then sets
        // northing and easting.
        convertToUtm( );
    }

    // Constructor for when Latitude and Longitude values are already known.
    private Location( final Latitude latitude, final Longitude longitude )
    {
        this( latitude, longitude, DEFAULT_DATUM );
    }
    // Constructor for when Latitude and Longitude values are already known.
    
    public Location( final Latitude latitude, final Longitude longitude, final Datum datum )
    {
        // Unlike the decimal constructor, this builds no new Angle objects; the given ones are
        // stored and then converted.
        this.latitude.set( latitude );
        this.longitude.set( longitude );
        this.datum.setValue( datum );
        convertToUtm( );
    }

    // Constructor for when Northing and Easting values are already known.
    private Location( final Northing northing, final Easting easting )
    {
        // Uses Datum.WGS84 directly, which is the same value as DEFAULT_DATUM.
        this( northing, easting, Datum.WGS84 );
    }

    // Constructor for when Northing and Easting values are already known.
    public Location( final Northing northing, final Easting easting, final Datum datum )
    {
        // Northing, easting and datum are all stored first, because convertToLatLong reads all
        // three.
        this.northing.set( northing );
        this.easting.set( easting );
        this.datum.setValue( datum );
        convertToLatLong( );
    }

    /**
     * Recomputes UTM from whatever latitude, longitude and datum the properties hold at the time
     * of the call.
     */
    public final void convertToUtm()
    {
        // Calculate UTM Northing and Easting values from the latitude and longitude.
        // The result replaces both UTM properties; a conversion failure leaves the previous values
        // in place.
        UtmPosition utmPosition = LatLonToUtm.convert(latitude.get(), longitude.get(), datum.get());

        this.northing.set( utmPosition.getNorthing() );
        this.easting.set( utmPosition.getEasting() );
    }

    /**
     * The converter takes easting before northing, the reverse of the constructor's argument
     * order.
     */
    public final void convertToLatLong()
    {
        // Calculate Latitude and Longitude values from the UTM Northing and Easting
        // The converter returns the latitude in index 0 and the longitude in index 1. Those
        // elements must really be Latitude and Longitude, or the casts below throw
        // ClassCastException.
        Angle[] latLongValues = UtmToLatLon.convert(easting.get( ), northing.get( ), datum.get());

        this.latitude.set( (Latitude)latLongValues[0] );
        this.longitude.set( (Longitude)latLongValues[1] );
    }

    // Format methods as strings.

    public final String formatUtm( final int decimalPlaces )
    {
        // Produces text in the form "<zone><band> E <easting> N <northing>", where the zone name
        // comes from the easting, the band comes from the northing, and both numbers use the given
        // precision.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append( easting.get().getZoneName() );
        stringBuilder.append( northing.get().getBand() );
        stringBuilder.append( " E " ).append( easting.get().formatValue( decimalPlaces ) );
        stringBuilder.append( " N " ).append( northing.get().formatValue( decimalPlaces ) );

        return stringBuilder.toString();
    }

    public final String formatDecimalDegrees( final int decimalPlaces )
    {
        // Both parts use the same number of decimal places and are separated by one space.
        return latitude.get().formatDecimalDegrees( decimalPlaces ) + " "
                + longitude.get().formatDecimalDegrees( decimalPlaces );
    }

    public final String formatDegreesMinutes( final int decimalPlaces )
    {
        return latitude.get().formatDegreesMinutes( decimalPlaces ) + " "
                + longitude.get().formatDegreesMinutes( decimalPlaces );
    }

    public final String formatDegreesMinutesSeconds( final int decimalPlaces )
    {
        return latitude.get().formatDegreesMinutesSeconds( decimalPlaces ) + " "
                + longitude.get().formatDegreesMinutesSeconds( decimalPlaces );
    }

    @Override
    public final boolean equals( final Object compareObject )
    {
        if ( this == compareObject )
        {
            return true;
        }

        if ( compareObject == null || getClass( ) != compareObject.getClass( ) )
        {
            return false;
        }

        Location location = (Location) compareObject;
        EqualsBuilder equalsBuilder = new EqualsBuilder( );
        // Each pair is compared with the values' own equals, so the 0.2 tolerance in
        // Easting.equals carries over into Location equality.
        equalsBuilder.append( this.datum.getValue( ), location.datum.getValue( ) );
        equalsBuilder.append( this.latitude.getValue( ), location.latitude.getValue( ) );
        equalsBuilder.append( this.longitude.getValue( ), location.longitude.getValue( ) );
        equalsBuilder.append( this.northing.getValue( ), location.northing.getValue( ) );
        equalsBuilder.append( this.easting.getValue( ), location.easting.getValue( ) );

        return equalsBuilder.isEquals( );
    }

    @Override
    public final int hashCode( )
    {
        // Hashes the same five values that equals compares. This stays consistent only while each
        // value's hashCode agrees with its equals, as Easting's zone-only hash does.
        return new HashCodeBuilder( 7, 61 )
                .append( this.datum.getValue( ) )
                .append( this.latitude.getValue( ) )
                .append( this.longitude.getValue( ) )
                .append( this.northing.getValue( ) )
                .append( this.easting.getValue( ) )
                .toHashCode( );
    }

    @Override
    public final String toString( )
    {
        // Always uses five decimal places, with the two parts joined by a comma and a space.
        return String.format( "%s, %s", this.latitude.get().formatDecimalDegrees(5 ),
                this.longitude.get().formatDecimalDegrees(5) );
    }
}

/*
 * Represents a UTM easting: a metre value paired with its UTM zone, with values outside a fixed
 * band rejected. An instance does not change after construction and exposes its value, zone and
 * zone name as JavaFX read-only properties. Equality allows a small tolerance on the value, so
 * hashing uses the zone only.
 */
package ca.solleria.coordinateConverter.utm;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.math3.util.Precision;

public final class Easting
{
    /**
     * Inclusive limits checked by the public constructor; for example, 500000.0 passes and
     * 150000.0 throws.
     */
    private static double minValue = 160000.0;
    private static double maxValue = 834000.0;

    private final ReadOnlyDoubleWrapper value                = new ReadOnlyDoubleWrapper( this, "value" );

    public final ReadOnlyDoubleProperty valueProperty( ) {return value.getReadOnlyProperty( );}

    public final double getValue( ) {return value.get( );}

    private final ReadOnlyObjectWrapper<UtmZone> zone = new ReadOnlyObjectWrapper<>( this, "zone" );
    public final ReadOnlyObjectProperty<UtmZone> zoneProperty( ) {return zone.getReadOnlyProperty( ); }
    public final UtmZone getZone( ) {return zone.get( ); }

    private final ReadOnlyStringWrapper zoneName = new ReadOnlyStringWrapper( this, "zoneName" );
    public final ReadOnlyStringProperty zoneNameProperty( ) {return zoneName.getReadOnlyProperty( ); }
    public final String getZoneName( ) { return zoneName.get( );}

    /**
     * Formatting is delegated to Angle's DecimalFormat for the given number of decimal
     * places.
     */
    public final String formatValue( final int decimalPlaces )
    {
        // Format the Easting value to the specified number of decimal places.
        return Angle.getDecimalFormat( decimalPlaces ).format( this.value.get( ) );
    }

    private Easting ( final double value, final String zoneId )
    {
        // Resolves the zone from its identifier through UtmZone.fromZoneId; the range check then
        // runs in the public constructor.
        this( value, UtmZone.fromZoneId( zoneId ) );
    }

    public Easting ( final double value, final UtmZone zone )
    {
        if ( value < minValue || value > maxValue )
            throw new IllegalArgumentException( String.format( "Value is out of range: %s.", value ) );
        
        this.value.set( value );
        this.zone.set( zone );
        // The zone name is captured as text once here; a null zone throws NullPointerException at
        // this call.
        this.zoneName.set( zone.toString() );
    }

    public final String formatWithZone( final int decimalPlaces )
    {
        return String.format( "%s %s", zoneName.get(), formatValue( decimalPlaces ) );
    }

    @Override
    public final String toString( )
    {
        // Always two decimal places with the zone name first, independent of the precision
        // formatValue would use.
        return String.format( "%s %.2f", this.zoneName.get(), this.value.get() );
    }

    @Override
    public final boolean equals( final Object compareObject )
    {
        if ( this == compareObject ) return true;
        if ( compareObject == null || getClass( ) != compareObject.getClass( ) ) return false;

        final Easting compareEasting = (Easting)compareObject;

        // Precision.compareTo returns 0 when the two values lie within 0.2 of each other. For
        // example, 500000.0 and 500000.15 compare equal, while 500000.0 and 500000.3 do not.
        final int compareResult = Precision.compareTo( this.value.doubleValue( ), compareEasting.value.doubleValue( ), 0.2 );

        return new EqualsBuilder( )
                .append( 0, compareResult )
                .append( this.zone.get( ), compareEasting.zone.get( ) )
                .isEquals( );
    }

    @Override
    public final int hashCode( )
    {
        // Only the zone is hashed: equals lets values differ by up to 0.2, so equal eastings can
        // have different values.
        return new HashCodeBuilder( 17, 37).
                append( this.zoneName.get( ) ).
                toHashCode();
    }
}

/*
 * Names the four compass hemispheres, each with a display name, a direction name, a one-letter
 * abbreviation and a description. NORTH and SOUTH apply to latitudes and EAST and WEST to
 * longitudes, and the two grouping methods return those pairs. The text form of a constant is its
 * display name, such as "Northern".
 */
package ca.solleria.coordinateConverter.utm;

import java.util.Arrays;
import java.util.List;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;

public enum Hemisphere
{
    NORTH( "Northern", "North", "N", "Northern Hemisphere" ),
    SOUTH( "Southern", "South", "S", "Southern Hemisphere" ),
    EAST( "Eastern", "East", "E", "Eastern Hemisphere" ),
    WEST( "Western", "West", "W", "Western Hemisphere" );

    private final ReadOnlyStringWrapper displayName = new ReadOnlyStringWrapper( this, "displayName" );
    private ReadOnlyStringProperty displayNameProperty( ) {return this.displayName.getReadOnlyProperty( );}
    public final String getDisplayName( ) {return this.displayName.getValue();}

    private final ReadOnlyStringWrapper directionName = new ReadOnlyStringWrapper( this, "directionName" );
    private ReadOnlyStringProperty directionNameProperty( ) {return this.directionName.getReadOnlyProperty( );}
    private String getDirectionName( ) {return this.directionName.get( );}

    private final ReadOnlyStringWrapper abbreviation = new ReadOnlyStringWrapper( this, "abbreviation");
            // The one character abbreviation.
    private ReadOnlyStringProperty abbreviationProperty() { return abbreviation.getReadOnlyProperty( ); }
    public final String getAbbreviation( ) { return abbreviation.getValue( ); }

    private final ReadOnlyStringWrapper description = new ReadOnlyStringWrapper( this, "description" );
    private ReadOnlyStringProperty descriptionProperty( ) { return description.getReadOnlyProperty( ); }
    public final String getDescription( ) { return description.getValue( ); }

    Hemisphere( final String displayName, final String directionName,
                    final String abbreviation, final String description )
    {
        this.displayName.setValue( displayName );
        this.directionName.setValue( directionName );
        this.abbreviation.setValue( abbreviation );
        this.description.setValue( description );

    }

    private static Hemisphere[] valuesArray( )
    {
        return values( ); // Hemisphere list.
    }

    /**
     * Returns a new array on each call, so a caller that changes it does not affect later results.
     */
    public static Hemisphere[] latitudeHemispheres( )
    {
        // Latitude hemisphere values.
        return new Hemisphere[]{NORTH, SOUTH};
    }

    public static Hemisphere[] longitudeHemispheres( )
    {
        // Longitude hemisphere values.
        return new Hemisphere[]{EAST, WEST};
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the array, so adding or removing elements
     * throws UnsupportedOperationException. The same holds for the two lists below.
     */
    private static List<Hemisphere> valueList( )
    {
        return Arrays.asList( Hemisphere.values( ) );
    }

    private static List<Hemisphere> latitudeList( )
    {
        return Arrays.asList( Hemisphere.latitudeHemispheres( ) );
    }

    private static List<Hemisphere> longitudeList( )
    {
        return Arrays.asList( Hemisphere.longitudeHemispheres( ) );
    }

    @Override
    public final String toString( )
    {
        // Returns the display name, for example "Eastern", not the abbreviation "E" or the
        // constant name.
        return this.displayName.getValue( );
    }
}

/*
 * Lists the four ways a location can be written, each with a pattern label, a display name and a
 * default number of decimal places. The display name also serves as the text form of a constant,
 * and fromPreferencesValue turns that stored text back into the constant.
 */
package ca.solleria.coordinateConverter.model;

import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;

public enum LocationFormat
{
    /**
     * The abbreviations use the Unicode degree, prime and double prime signs to mark degrees,
     * minutes and seconds.
     */
    DECIMAL_DEGREES( String.format( "DD.DDDDD%s", "\u00B0"),
                    "Decimal Degrees", 5 ),
    DEGREES_MINUTES( String.format( "DDD%s MM.MMMM%s",
                    "\u00B0", "\u2032" ),
                    "Degrees Minutes", 4),
    DEGREES_MINUTES_SECONDS( String.format( "DDD%s MM%s SS.SSS%s",
                    "\u00B0", "\u2032", "\u2033" ),
                    "Degrees Minutes Seconds", 3),
    UTM( "UTM", "Universal Transverse Mercator", 1 );


    private final ReadOnlyStringWrapper abbreviation = new ReadOnlyStringWrapper( this, "abbreviation" );
    private ReadOnlyStringProperty abbreviationProperty() { return this.abbreviation.getReadOnlyProperty( ); }
    public final String getAbbreviation() { return this.abbreviation.get( ); }

    private final ReadOnlyStringWrapper name = new ReadOnlyStringWrapper( this, "name" );
    private ReadOnlyStringProperty nameProperty() { return this.name.getReadOnlyProperty( ); }
    public final String getName() { return this.name.get(); }


    private final ReadOnlyIntegerWrapper decimalPlaces = new ReadOnlyIntegerWrapper( this, "decimalPlaces" );
    private ReadOnlyIntegerProperty decimalPlacesProperty() { return this.decimalPlaces.getReadOnlyProperty( ); }
    public final int getDecimalPlaces() { return this.decimalPlaces.get(); }

    LocationFormat( final String abbreviation, final String name, final int decimalPlaces )
    {
        this.abbreviation.set( abbreviation );
        this.name.set( name );
        this.decimalPlaces.set( decimalPlaces );
    }

    /**
     * Matches against toString, which is the display name, ignoring case. For example, "decimal
     * degrees" returns DECIMAL_DEGREES, but the constant name "DECIMAL_DEGREES" matches nothing
     * and throws. A null argument also matches nothing and throws IllegalArgumentException.
     */
    public static LocationFormat fromPreferencesValue( final String preferencesValue )
    {
        for ( LocationFormat locationFormat : LocationFormat.values() )
        {
            if ( locationFormat.toString().equalsIgnoreCase( preferencesValue ) )
            {
                return locationFormat;
            }
        }

        throw new IllegalArgumentException( String.format(
                "No LocationFormat with preferencesValue: %s, could be found.", preferencesValue ) );
    }

    @Override
    public final String toString()
    {
        return this.name.getReadOnlyProperty().get();
    }
}

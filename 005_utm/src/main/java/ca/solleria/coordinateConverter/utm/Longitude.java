/*
 * Represents a longitude as an Angle limited to -180 to 180 decimal degrees, with negative values
 * in the west. The degree-minute constructors accept only EAST or WEST, the overridden setters
 * reject a computed value outside the range, and getHemisphere reads the hemisphere from the sign.
 * It can also look up the UTM zone for its value.
 */
package ca.solleria.coordinateConverter.utm;

import org.apache.commons.validator.routines.DoubleValidator;
import org.apache.commons.validator.routines.IntegerValidator;
import org.jetbrains.annotations.NotNull;

public final class Longitude extends Angle
{
    /**
     * Inclusive limits, so both -180 and 180 pass the range checks.
     */
    private static double minValue = -180.0;
    private static double maxValue = 180.0;

    public Longitude( final double decimalDegrees )
    {
        super( decimalDegrees );
    }

    private Longitude( final double value, final int angularMeasurement )
    {
        super( value, angularMeasurement );
    }

    public Longitude (final int degrees, final double minutes, final Hemisphere hemisphere )
    {
        super( degrees, minutes, hemisphere );

        // Check that the Hemisphere value is valid.

        if ( hemisphere != Hemisphere.EAST && hemisphere != Hemisphere.WEST )
        {
            // A latitude hemisphere such as NORTH reaches this throw, but only after the
            // superclass constructor has run.
            throw new IllegalArgumentException(
                    String.format( "Longitude hemisphere value is invalid: %s", hemisphere )
            );
        }
    }

    public Longitude ( final int degrees, final int minutes, final double seconds,
                        final Hemisphere hemisphere )
    {
        super( degrees, minutes, seconds, hemisphere );

        // Check that the Hemisphere value is valid.

        if ( hemisphere != Hemisphere.EAST && hemisphere != Hemisphere.WEST )
        {
            // Same hemisphere check as in the degree-minute constructor, again run after the
            // superclass constructor.
            throw new IllegalArgumentException(
                    String.format( "Longitude hemisphere value is invalid: %s", hemisphere )
            );
        }
    }

    @Override
    protected final void setFromDegreesMinutes( final int degrees, final double minutes,
                                                @NotNull final Hemisphere hemisphere )
                                                throws IllegalArgumentException
    {
        // Calculate angle measurement as decimal degrees.
        super.setFromDegreesMinutes( degrees, minutes, hemisphere );

        // Test if new value is in range.

        if ( this.value < minValue || this.value > maxValue )
        {
            // A computed value such as 180.5 throws here, even though the superclass has already
            // stored it.
            throw new IllegalArgumentException(
                    String.format( "The calculated Longitude value is out of range: %s", this.value )
            );
        }
    }

    @Override
    protected final void setFromDegreesMinutesSeconds( final int degrees, final int minutes,
                                                       final double seconds,
                                                       @NotNull final Hemisphere hemisphere )
    {
        // Calculate angle measurement as decimal degrees.

        super.setFromDegreesMinutesSeconds( degrees, minutes, seconds, hemisphere );

        // Test if new value is in range.

        if ( this.value < minValue || this.value > maxValue )
        {
            // The same limit applies to the seconds-based setter; for example, a computed -180.2
            // throws.
            throw new IllegalArgumentException(
                    String.format( "The calculated Longitude value is out of range: %s", this.value )
            );
        }
    }

    @Override
    protected final boolean isOutOfRange( final int degrees )
    {
        // Degrees from 0 to 180 inclusive are accepted, so a negative degree count such as -10
        // returns true.
        if ( ! IntegerValidator.getInstance().isInRange( degrees, 0, maxValue ) )
        {
            return true;
        }
        return false;
    }

    @Override
    protected final boolean isOutOfRange( final double value )
    {
        // Decimal degrees from -180 to 180 inclusive are accepted; for example, 179.99 is in range
        // and 180.01 is not.
        if ( ! DoubleValidator.getInstance().isInRange( value, minValue, maxValue ) )
        {
            return true;
        }
        return false;
    }

    @Override
    public final Hemisphere getHemisphere( )
    {
        // Determine Longitude's hemisphere from the value's sign. Note:
        // Double.toString( ) gives "-0.0" if a value is entered as a
        // negative zero. This value is considered as west.

        logger.debug( "Value: {}", value );
        if ( value < 0 || Double.toString( value ).equals( "-0.0" ) )
        {
            // Because -0.0 < 0 is false, negative zero reaches this branch only through the string
            // comparison, while 0.0 itself returns EAST.
            return Hemisphere.WEST;
        }
        else
        {
            return Hemisphere.EAST;
        }
    }

    @Override
    public final String getHemisphereAbbreviation()
    {
        // Method returns one character abbreviations.

        if ( getHemisphere() == Hemisphere.EAST )
        {
            return "E";
        }
        else
        {
            return "W";
        }
    }

    /**
     * Finds the zone from the stored decimal-degree value through UtmZone.fromLongitude.
     */
    private UtmZone getUtmZone( ) {return UtmZone.fromLongitude( this.value ); }

}

/*
 * Represents a latitude as an Angle limited to -90 to 90 decimal degrees, with negative values in
 * the south. The degree-minute and degree-minute-second constructors accept only NORTH or SOUTH,
 * and the overridden setters reject a computed value outside the range. getHemisphere derives the
 * hemisphere from the value's sign.
 */
package ca.solleria.coordinateConverter.utm;

import org.apache.commons.validator.routines.DoubleValidator;
import org.apache.commons.validator.routines.IntegerValidator;
import org.jetbrains.annotations.NotNull;

public final class Latitude extends Angle
{
    /**
     * Inclusive limits shared by both isOutOfRange checks and by the value checks in the setters.
     */
    private static double minValue = -90.0;
    private static double maxValue = 90.0;

    public Latitude()
    {
    }

    public Latitude( final double decimalDegrees )
    {
        super( decimalDegrees );
    }

    private Latitude( final double value, final int angularMeasurement )
    {
        super( value, angularMeasurement );
    }

    public Latitude( int degrees, double minutes, Hemisphere hemisphere )
    {
        super( degrees, minutes, hemisphere );

        // Check that the Hemisphere value is valid. 

        if ( hemisphere != Hemisphere.NORTH && hemisphere != Hemisphere.SOUTH )
        {
            // Any longitude hemisphere reaches this throw, but the check runs only after the
            // superclass constructor has finished, so anything done there comes first.
            throw new IllegalArgumentException(
                    String.format( "Latitude hemisphere value is invalid: %s", hemisphere )
            );
        }
    }

    public Latitude ( int degrees, int minutes, double seconds, Hemisphere hemisphere )
    {
        super( degrees, minutes, seconds, hemisphere );

        // Check that the Hemisphere value is valid. 

        if ( hemisphere != Hemisphere.NORTH && hemisphere != Hemisphere.SOUTH )
        {
            // Same check as in the degree-minute constructor, again run after the superclass
            // constructor.
            throw new IllegalArgumentException(
                    String.format( "Latitude hemisphere value is invalid: %s", hemisphere )
            );
        }
    }

    @Override
    protected final void setFromDegreesMinutes( final int degrees, final double minutes,
                                                @NotNull final Hemisphere hemisphere )
            throws IllegalArgumentException
    {
        super.setFromDegreesMinutes( degrees, minutes, hemisphere );

        // Check new computed value is within range.

        if ( this.value < minValue || this.value > maxValue )
        {
            // A computed value such as 90.5 throws here, after the superclass has already stored
            // it in this.value.
            throw new IllegalArgumentException(
                    String.format( "The calculated Latitude value is out of range: %s", this.value )
            );
        }
    }

    @Override
    protected final void setFromDegreesMinutesSeconds( final int degrees, final int minutes,
                                                       final double seconds,
                                                       @NotNull final Hemisphere hemisphere )
    {
        super.setFromDegreesMinutesSeconds( degrees, minutes, seconds, hemisphere );

        // Test if adjusted degrees value is in range.

        if ( this.value < minValue || this.value > maxValue )
        {
            throw new IllegalArgumentException(
                    String.format( "The calculated Latitude value is out of range: %s", this.value )
            );
        }
    }

    @Override
    protected final boolean isOutOfRange( final int degrees )
    {
        // Degrees are accepted from 0 to 90 inclusive, so a negative degree count such as -5
        // counts as out of range.
        if ( ! IntegerValidator.getInstance( ).isInRange( degrees, 0, maxValue ) )
            return true;

        return false;
    }

    @Override
    protected final boolean isOutOfRange( final double value )
    {
        // Decimal degrees from -90 to 90 inclusive are accepted; for example, -90.0 is in range
        // and -90.01 is not.
        if ( ! DoubleValidator.getInstance( ).isInRange( value, minValue, maxValue ) )
            return true;
        
        return false;
    }

    @Override
    public final Hemisphere getHemisphere( )
    {
        // Determine Latitude's hemisphere from the value's sign. Note: at the
        // equator the value is zero, which is north, but a value entered as
        // a negative zero ("-0.0") is treated as south.

        if ( this.value < 0 || Double.toString( value ).equals( "-0.0" ) )
        {
            // Reached for -12.5. Negative zero reaches this branch only through the string test,
            // because -0.0 < 0 is false in Java.
            return Hemisphere.SOUTH;
        }
        else
        {
            return Hemisphere.NORTH;
        }
    }

    @Override
    public final String getHemisphereAbbreviation()
    {
        // Method returns the one character abbreviations.

        if ( getHemisphere() == Hemisphere.NORTH )
        {
            return "N";
        }
        else
        {
            return "S";
        }
    }
}

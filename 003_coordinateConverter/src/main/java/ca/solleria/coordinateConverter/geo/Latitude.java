package ca.solleria.coordinateConverter.geo;

/**
 *  This subclasses {@link Angle} just to get
 *  the correct Latitude direction for the value.
 */
public final class Latitude extends Angle
{
    /**
     * Creates an Latitude object with a value of 0.
     */
    public Latitude()
    {
        super();
    }

    /**
     * Create an Latitude from a double precision floating point number.
     * @param value
     * @throws IllegalArgumentException if the passed in value is not in Latitude range.
     */
    public Latitude(final double value)
    {
        super(value);
    }

    public Latitude(final int degrees, final double decimalMinutes, final int direction)
    {
        super(degrees, decimalMinutes, direction);
    }

    public Latitude(final int degrees, final int minutes, final double decimalSeconds, final int direction)
    {
        super(degrees, minutes, decimalSeconds, direction);
    }


    /**
     * @return 2 (South) for a negative value, otherwise 1 (North).
     */
    public final int getDirectionCode()
    {
        // Zero counts as North.
        if (this.value < 0.0)
        {
            return 2;
        }
        else
        {
            return 1;
        }
    }

    @Override
    public final String getDirection()
    {
        if (this.getDirectionCode() == 1)
        {
            return "N";
        }
        else
        {
            return "S";
        }
    }
}

package ca.solleria.coordinateConverter.geo;

/**
 * This subclasses {@link Angle} just to get
 * the correct Longitude direction for the value.
 */
public final class Longitude extends Angle
{
    /**
     * Creates an Longitude object with a value of 0.
     */
    public Longitude()
    {
        super();
    }

    /**
     * Create an Longitude from a double precision floating point number.
     * @param value
     * @throws IllegalArgumentException if the passed in value is not in Longitude range.
     */
    public Longitude(final double value)
    {
        super(value);
    }

    public Longitude(final int degrees, final double decimalMinutes, final int direction)
    {
        super(degrees, decimalMinutes, direction);
    }

    public Longitude(final int degrees, final int minutes, final double decimalSeconds, final int direction)
    {
        super(degrees, minutes, decimalSeconds, direction);
    }

    /**
     * @return 4 (West) for a negative value, otherwise 3 (East).
     */
    public final int getDirectionCode()
    {
        // Zero counts as East.
        if (this.value < 0.0)
        {
            return 4;
        }
        else
        {
            return 3;
        }
    }

    @Override
    public final String getDirection()
    {
        if (this.getDirectionCode() == 3)
        {
            return "E";
        }
        else
        {
            return "W";
        }
    }
}

/*
 * Pairs a UTM easting value with its zone label. formatValue borrows Angle's decimal pattern, so
 * its 1–9 place limit and IllegalArgumentException apply.
 */
package ca.solleria.coordinateConverter.geo;

import java.text.DecimalFormat;

public final class UtmEasting
{
    private double value;
    private String zone;

    public UtmEasting(final double value, final String zone)
    {
        this.value = value;
        this.zone = zone;
    }

    public final double getValue()
    {
        return this.value;
    }

    public final String formatValue( final int decimalPlaces )
    {
        final DecimalFormat decimalFormat = Angle.createDecimalFormat(decimalPlaces);
        return decimalFormat.format(this.value);
    }

    public final String getZone()
    {
        return this.zone;
    }

    @Override
    public final String toString()
    {
        // Zone, a space, then the raw double, e.g. "17 630084.0".
        final StringBuilder sb = new StringBuilder();
        sb.append( this.zone ).append(" ");
        sb.append( this.value );
        return sb.toString();
    }
}

/*
 * Pairs a UTM northing value with its latitude band. formatValue borrows Angle's decimal pattern,
 * so the 1–9 place limit applies here too.
 */
package ca.solleria.coordinateConverter.geo;

import java.text.DecimalFormat;

public final class UtmNorthing
{
    private double value;
    private String band;

    public UtmNorthing(double value, String band)
    {
        this.value = value;
        this.band = band;
    }

    public final double getValue()
    {
        return this.value;
    }

    public final String formatValue( final int decimalPlaces )
    {
        DecimalFormat decimalFormat = Angle.createDecimalFormat(decimalPlaces);
        return decimalFormat.format(this.value);
    }

    public final String getBand()
    {
        return this.band;
    }

    @Override
    public final String toString()
    {
        // Band, a space, then the raw double, e.g. "T 4833439.0".
        StringBuilder sb = new StringBuilder();
        sb.append( this.band ).append(" ");
        sb.append( this.value );
        return sb.toString();
    }
}

package ca.solleria.coordinateConverter.utm;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.math3.util.Precision;
import org.apache.commons.validator.routines.DoubleValidator;

/**
 * Northing for the Universal Transverse Mercator (UTM) grid system.
 *
 */
public final class Northing {

    /**
     * Northern-hemisphere northings must lie in [0, 9,999,000] m, southern ones in [2000,
     * 10,000,000] m; the southern range reflects the 10,000,000 m false northing added south of
     * the equator.
     */
    private static double NORTH_MIN = 0;
    private static double NORTH_MAX = 9999000;
    private static double SOUTH_MIN = 2000;
    private static double SOUTH_MAX = 10000000;

    private final ReadOnlyDoubleWrapper value = new ReadOnlyDoubleWrapper(this, "value");
    private ReadOnlyDoubleProperty valueProperty() { return this.value.getReadOnlyProperty(); }
    public final double getValue() { return this.value.get(); }

    public final String format(final int numDecPlaces) {
        // Uses the same decimal formatter as angles so UTM and degree output share rounding rules.
        return Angle.getDecimalFormat(numDecPlaces).format(this.value.get());
    }

    private final ReadOnlyObjectWrapper<LatitudeBand> band = new ReadOnlyObjectWrapper<>(this, "band");
    private ReadOnlyObjectProperty<LatitudeBand> bandProperty() { return this.band.getReadOnlyProperty(); }
    public final LatitudeBand getBand() { return this.band.get(); }
    private String getBandLetter() { return this.band.get().getLetter(); }

    /**
     * Create a new Northing object.
     *
     * @param value Numerical value of northing
     * @param bandLetter Latitude band letter
     */
    private Northing(double value, String bandLetter) {
        this(value, LatitudeBand.fromLetter(bandLetter));
    }

    /**
     * Create a new Northing object.
     *
     * @param value Numerical value of northing
     * @param band Latitude band
     */
    public Northing(double value, LatitudeBand band) {

        // The band decides which range applies; a band with neither hemisphere is rejected
        // outright.
        Hemisphere bandHemisphere = band.getHemisphere();

        if (bandHemisphere == Hemisphere.NORTH) {
            if (!DoubleValidator.getInstance().isInRange(value, NORTH_MIN, NORTH_MAX)) {
                throw new IllegalArgumentException(String.format("Value is out of range: %s.", value));
            }
        } else if (bandHemisphere == Hemisphere.SOUTH) {
            if (!DoubleValidator.getInstance().isInRange(value, SOUTH_MIN, SOUTH_MAX)) {
                throw new IllegalArgumentException(String.format("Value is out of range: %s.", value));
            }
        } else {
            throw new IllegalArgumentException(String.format("Invalid band hemisphere: %s", bandHemisphere));
        }

        // Fields are set only after validation, so a constructed Northing always holds an in-range
        // value.
        this.value.set(value);
        this.band.set(band);
    }

    /**
     * Alternate form of toString().
     *
     * @param numDecPlaces Number of decimal places
     * @return The band letter followed by the formatted northing.
     */
    private String formatWithBand(int numDecPlaces) {

        String northing = this.format(numDecPlaces);

        // No UTM zone (as used within the Easting object)
        return String.format("%s %s", this.getBandLetter(), northing);
    }

    @Override
    public final String toString() {

        // No UTM zone (as used within the Easting object)
        return String.format("%s %.2f", this.getBandLetter(), this.value.get());
    }

    @Override
    public final boolean equals(final Object compareObject) {

        if (this == compareObject) return true;
        if (compareObject == null || getClass() != compareObject.getClass()) return false;
        Northing other = (Northing) compareObject;
        // Values within 0.1 m compare as equal, e.g. 5000000.04 and 5000000.09.
        int compareValue = Precision.compareTo(this.value.doubleValue(), other.value.doubleValue(), 0.1);
        return new EqualsBuilder()
                .append(0, compareValue)
                .append(this.band.get(), other.band.get())
                .isEquals();
    }

    @Override
    public final int hashCode() {
        // Only the band is hashed, so northings equal within equals' 0.1 m tolerance hash alike.
        return new HashCodeBuilder(17, 37).append(this.band.get()).toHashCode();
    }

}

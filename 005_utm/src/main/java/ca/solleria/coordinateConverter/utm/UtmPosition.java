/*
 * Holds one UTM coordinate: an easting that carries the zone, a northing that carries the latitude
 * band, and the datum they were computed with. LatLongToUtm.fromLatLong builds it, and
 * Location.toUtm copies the easting and northing out through the public getters. The datum is read
 * only by equality, hashing and its private getter. All three values are set once in the
 * constructor and exposed only through read-only wrappers.
 */
package ca.solleria.coordinateConverter.utm;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Stores coordinates in UTM form.
 *
 */
public final class UtmPosition {

    private final ReadOnlyObjectWrapper<Easting> easting = new ReadOnlyObjectWrapper<>(this, "easting");
    private ReadOnlyObjectProperty<Easting> eastingProperty() { return this.easting.getReadOnlyProperty(); }
    public final Easting getEasting() { return this.easting.get(); }

    private final ReadOnlyObjectWrapper<Northing> northing = new ReadOnlyObjectWrapper<>(this, "northing");
    private ReadOnlyObjectProperty<Northing> northingProperty() { return this.northing.getReadOnlyProperty(); }
    public final Northing getNorthing() { return this.northing.get(); }

    private final ReadOnlyObjectWrapper<Datum> datum = new ReadOnlyObjectWrapper<>(this, "datum");
    private ReadOnlyObjectProperty<Datum> datumProperty() { return this.datum.getReadOnlyProperty(); }
    private Datum getDatum() {return this.datum.get(); }

    /**
     * Nothing is checked for null here, but toString dereferences the easting and northing, so a
     * null there makes toString throw NullPointerException.
     */
    public UtmPosition(Easting easting, Northing northing, Datum datum) {
        this.easting.set(easting);
        this.northing.set(northing);
        this.datum.set(datum);
    }

    @Override
    public final String toString() {

        StringBuilder sb = new StringBuilder();
        // Zone and band are appended with no separator between them, then each value is fixed to
        // one decimal place.
        sb.append(this.easting.get().getZone());
        sb.append(this.northing.get().getBand());
        sb.append(" E ");
        sb.append(this.easting.get().formatValue(1));
        sb.append(" N ");
        sb.append(this.northing.get().format(1));

        return sb.toString();
    }

    @Override
    public final boolean equals(final Object compareObject) {

        if (this == compareObject) return true;
        if (compareObject == null || getClass() != compareObject.getClass()) return false;
        UtmPosition utmPosition = (UtmPosition) compareObject;
        // Northing equality accepts values within 0.1 m of each other in the same band, so two
        // positions can be equal with slightly different northings. Northing.hashCode hashes only
        // the band, which keeps this hash consistent with that tolerance.
        return new EqualsBuilder()
                .append(this.easting.get(), utmPosition.easting.get())
                .append(this.northing.get(), utmPosition.northing.get())
                .append(this.datum.get(), utmPosition.datum.get())
                .isEquals();
    }

    @Override
    public final int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(this.easting.get()).append(this.northing.get())
                .append(this.datum.get())
                .toHashCode();
    }
}

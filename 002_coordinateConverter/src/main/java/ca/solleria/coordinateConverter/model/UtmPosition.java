package ca.solleria.coordinateConverter.model;

import ca.solleria.coordinateConverter.utm.Datum;
import ca.solleria.coordinateConverter.utm.Easting;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 *
 * This class represents a compound UTM Coordinate that is made up of an easting, a northing, and
 * a datum.
 *
 */
public final class UtmPosition {
    /**
     * ReadOnlyProperty for this coordinate's easting
     */
    private final ReadOnlyObjectWrapper<Easting> eastingWrapper = new ReadOnlyObjectWrapper<>(this, "easting");
    public final ReadOnlyObjectProperty<Easting> eastingProperty() {
        return eastingWrapper.getReadOnlyProperty();
    }
    public final Easting getEasting() {
        return eastingWrapper.get();
    }


    /**
     * ReadOnlyProperty for this coordinate's northing
     */
    private final ReadOnlyObjectWrapper<Northing> northingWrapper = new ReadOnlyObjectWrapper<>(this, "northing");
    public final ReadOnlyObjectProperty<Northing> northingProperty() {
        return northingWrapper.getReadOnlyProperty();
    }
    public final Northing getNorthing() {
        return northingWrapper.get();
    }

    /**
     * ReadOnlyProperty for this coordinate's datum
     */
    private final ReadOnlyObjectWrapper<Datum> datumWrapper = new ReadOnlyObjectWrapper<>(this, "datum");
    public final ReadOnlyObjectProperty<Datum> datumProperty() {
        return datumWrapper.getReadOnlyProperty();
    }
    public final Datum getDatum() {
        return datumWrapper.get();
    }

    /**
     * Constructs an instance of this Coordinate
     * @param easting The easting for this coordinate
     * @param northing The northing for this coordinate
     * @param datum The datum for this coordinate
     */
    public UtmPosition(final Easting easting, final Northing northing, final Datum datum) {
        // Arguments are stored without null checks, and toString dereferences the easting and
        // northing.
        this.eastingWrapper.set(easting);
        this.northingWrapper.set(northing);
        this.datumWrapper.set(datum);
    }

    /**
     * Generate a string representation of this UtmPosition in the format
     * 00X E 000000.0 N 0000000.0
     * @return formatted string representation of this instance.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // Zone and band are written together, for example "11U E 500000.0 N 5412345.7".
        sb.append(eastingWrapper.get().getZone());
        sb.append(northingWrapper.get().getBand());
        sb.append(" E ");
        sb.append(eastingWrapper.get().formatValue(1));
        sb.append(" N ");
        sb.append(northingWrapper.get().formatValue(1));
        return sb.toString();
    }

    /**
     * Compute whether this object is equivalent to the passed in instance
     *
     * @param compareObject Object to be compared.
     * @return true if the passed in object is equal to this object.
     */
    @Override
    public final boolean equals(final Object compareObject) {
        if (this == compareObject) {
            return true;
        } else if (compareObject == null || getClass() != compareObject.getClass()) {
            return false;
        } else {
            final UtmPosition utmPosition = (UtmPosition) compareObject;
            // Northing equality carries its 0.1 tolerance, so positions can compare equal with
            // slightly different northings.
            return new EqualsBuilder()
                    .append(this.eastingWrapper.get(), utmPosition.eastingWrapper.get())
                    .append(this.northingWrapper.get(), utmPosition.northingWrapper.get())
                    .append(this.datumWrapper.get(), utmPosition.datumWrapper.get())
                    .isEquals();
        }
    }

    /**
     * Compute this object's hashCode.
     *
     * @return this object's hashCode.
     */
    @Override
    public final int hashCode() {
        // Hashes the easting, northing and datum that equals() compares, so equal positions share
        // a hash code as long as their easting and northing do.
        return new HashCodeBuilder(17, 37)
                .append(this.eastingWrapper.get())
                .append(this.northingWrapper.get())
                .append(this.datumWrapper.get())
                .toHashCode();
    }

}

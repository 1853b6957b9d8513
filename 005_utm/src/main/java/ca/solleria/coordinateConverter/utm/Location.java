package ca.solleria.coordinateConverter.utm;

import ca.solleria.coordinateConverter.utm.convert.LatLongToUtm;
import ca.solleria.coordinateConverter.utm.convert.UtmToLatLong;

import com.sothawo.mapjfx.Coordinate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Stores a location in latitude/longitude and can convert to UTM.
 *
 */
public final class Location {

    /* The default datum is NAD83/WGS 84 */
    private static final Datum DEFAULT_DATUM = Datum.WGS84;

    /**
     * The datum is fixed at construction; no conversion re-runs if it changes, so lat/long and UTM
     * could disagree after a change.
     */
    private final ObjectProperty<Datum> datum = new SimpleObjectProperty<>(this, "datum");
    private ObjectProperty<Datum> datumProperty() { return this.datum; }
    public final Datum getDatum() { return this.datum.get();}
    private void setDatum(Datum datum) { this.datum.setValue(datum); }

    /**
     * Latitude, longitude, northing and easting are all filled by every public constructor, one
     * pair given and the other derived, so getters may assume non-null values.
     */
    private final ReadOnlyObjectWrapper<Latitude> latitude = new ReadOnlyObjectWrapper<>(this, "latitude");
    private ReadOnlyObjectProperty<Latitude> latitudeProperty() { return this.latitude.getReadOnlyProperty(); }
    public final Latitude getLatitude() { return this.latitude.get(); }
    /**
     * Throws NullPointerException only if latitude was never set, which the constructors prevent.
     */
    public final double getLatitudeValue() { return this.latitude.get().getValue(); }

    private final ReadOnlyObjectWrapper<Longitude> longitude = new ReadOnlyObjectWrapper<>(this, "longitude");
    private ReadOnlyObjectProperty<Longitude> longitudeProperty() { return this.longitude.getReadOnlyProperty(); }
    public final Longitude getLongitude() { return this.longitude.get(); }
    public final double getLongitudeValue() { return this.longitude.get().getValue(); }

    private final ReadOnlyObjectWrapper<Northing> northing = new ReadOnlyObjectWrapper<>(this, "northing");
    private ReadOnlyObjectProperty<Northing> northingProperty() { return this.northing.getReadOnlyProperty(); }
    public final Northing getNorthing() { return this.northing.get(); }

    private final ReadOnlyObjectWrapper<Easting> easting = new ReadOnlyObjectWrapper<>(this, "easting");
    private ReadOnlyObjectProperty<Easting> eastingProperty() { return this.easting.getReadOnlyProperty(); }
    public final Easting getEasting() { return this.easting.get(); }

    /**
     * Create a new Location object at latitude 0 and longitude 0.
     */
    public Location() {
        this(0d, 0d, DEFAULT_DATUM);
    }

    /**
     * Create a new Location object.
     *
     * @param mapjfxCoordinate A MapJFX Coordinate object (comprising Java Doubles)
     */
    private Location(Coordinate mapjfxCoordinate) {
        this(mapjfxCoordinate, DEFAULT_DATUM);
    }

    /**
     * Create a new Location object.
     *
     * @param mapjfxCoordinate A MapJFX Coordinate object (comprising Java Doubles)
     * @param datum The datum to use with this coordinate
     */
    public Location(Coordinate mapjfxCoordinate, Datum datum) {
        // normalize() is called twice, once per component; both calls see the same coordinate, so
        // the pair stays consistent.
        this(mapjfxCoordinate.normalize().getLatitude().doubleValue(), mapjfxCoordinate.normalize().getLongitude().doubleValue(), datum);
    }

    /**
     * Create a new Location object.
     *
     * @param latitudeValue Degrees of latitude
     * @param longitudeValue Degrees of longitude
     */
    private Location(double latitudeValue, double longitudeValue) {
        this(latitudeValue, longitudeValue, DEFAULT_DATUM);
    }

    /**
     * Create a new Location object.
     *
     * @param latitudeValue Degrees of latitude
     * @param longitudeValue Degrees of longitude
     * @param datum The datum to use with this coordinate
     */
    public Location(double latitudeValue, double longitudeValue, Datum datum) {

        // Latitude and Longitude constructors carry any range checking, so an invalid value fails
        // here before the datum is set.
        Latitude latitude = new Latitude(latitudeValue);
        Longitude longitude = new Longitude(longitudeValue);

        this.latitude.set(latitude);
        this.longitude.set(longitude);
        this.datum.setValue(datum);

        // UTM fields are derived last because the conversion reads latitude, longitude and datum,
        // all of which must already be set.
        this.toUtm();

    }

    /**
     * Create a new Location object.
     * @param latitude Latitude
     * @param longitude Longitude
     */
    private Location(Latitude latitude, Longitude longitude) {
        this(latitude, longitude, DEFAULT_DATUM);
    }

    /**
     * Same order as the double-valued constructor: inputs and datum first, then derive UTM.
     */
    public Location(Latitude latitude, Longitude longitude, Datum datum) {

        this.latitude.set(latitude);
        this.longitude.set(longitude);
        this.datum.setValue(datum);

        this.toUtm();
    }

    /**
     * Create a new Location object based on UTM northing and easting.
     *
     * @param northing Northing
     * @param easting Easting
     */
    private Location(Northing northing, Easting easting) {
        this(northing, easting, Datum.WGS84);
    }

    /**
     * Create a new Location object based on UTM northing and easting.
     *
     * @param northing Northing
     * @param easting Easting
     * @param datum The datum to use with this coordinate
     */
    public Location(Northing northing, Easting easting, Datum datum) {

        this.northing.set(northing);
        this.easting.set(easting);
        this.datum.setValue(datum);

        // Lat/long are derived from the stored UTM pair; the converter reads easting, northing and
        // datum, so all three are set first.
        this.toLatLong();
    }

    /**
     * Convert the lat/long coordinates of this location to UTM form.
     */
    public final void toUtm() {

        // The returned position carries its own datum, which is not copied back; this location
        // keeps the one it already holds.
        UtmPosition utmPosition = LatLongToUtm.fromLatLong(this.latitude.get(), this.longitude.get(), this.datum.get());

        this.northing.set(utmPosition.getNorthing());
        this.easting.set(utmPosition.getEasting());

    }

    /**
     * Convert the UTM coordinates of this location to Lat/Long form (in degrees)
     */
    public final void toLatLong() {

        // The converter returns latitude at index 0 and longitude at index 1; the casts depend on
        // that order.
        Angle latLong[] = UtmToLatLong.toLatLong(this.easting.get(), this.northing.get(), this.datum.get());

        Latitude latitude = (Latitude) latLong[0];
        Longitude longitude = (Longitude) latLong[1];

        this.latitude.set(latitude);
        this.longitude.set(longitude);
    }


    /**
     * @param numDecPlaces Number of decimal places to display
     * @return A formatted string of UTM coordinates.
     */
    public final String formatUtm(int numDecPlaces) {

        // Zone comes from the easting and band from the northing, e.g. "10U E 500000.0 N
        // 5000000.0" with one decimal place.
        StringBuilder sb = new StringBuilder();
        sb.append(this.easting.get().getZone());
        sb.append(this.northing.get().getBand());
        sb.append(" E ");
        sb.append(this.easting.get().formatValue(numDecPlaces));
        sb.append(" N ");
        sb.append(this.northing.get().format(numDecPlaces));

        return sb.toString();
    }

    /**
     * @param numDecPlaces Number of decimal places to display
     * @return A formatted string of coordinates in decimal degrees
     */
    public final String formatDecimalDegrees(int numDecPlaces) {
        return this.latitude.get().formatDecimalDegrees(numDecPlaces) + " " + this.longitude.get().formatDecimalDegrees(numDecPlaces);
    }

    /**
     * @param numDecPlaces Number of decimal places to display
     * @return A formatted string of coordinates in degrees and minutes
     */
    public final String formatDegreesMinutes(int numDecPlaces) {
        return this.latitude.get().formatDegreesMinutes(numDecPlaces) + " " + this.longitude.get().formatDegreesMinutes(numDecPlaces);
    }

    /**
     * @param numDecPlaces Number of decimal places to display
     * @return A formatted string of coordinates in degrees, minutes and seconds
     */
    public final String formatDegreesMinutesSeconds(int numDecPlaces) {
        return this.latitude.get().formatDegreesMinutesSeconds(numDecPlaces) + " " + this.longitude.get().formatDegreesMinutesSeconds(numDecPlaces);
    }

    @Override
    public final boolean equals(final Object compareObject) {
        if (this == compareObject) return true;
        if (compareObject == null || getClass() != compareObject.getClass()) return false;
        Location other = (Location) compareObject;
        // Both coordinate forms are compared; the UTM parts use Northing/Easting equality, and
        // Northing's equality is tolerant to 0.1 m.
        return new EqualsBuilder()
            .append(this.datum.getValue(), other.datum.getValue())
            .append(this.latitude.getValue(), other.latitude.getValue())
            .append(this.longitude.getValue(), other.longitude.getValue())
            .append(this.northing.getValue(), other.northing.getValue())
            .append(this.easting.getValue(), other.easting.getValue())
            .isEquals();
    }

    @Override
    public final int hashCode() {
        return new HashCodeBuilder(7, 61)
            .append(this.datum.getValue())
            .append(this.latitude.getValue())
            .append(this.longitude.getValue())
            .append(this.northing.getValue())
            .append(this.easting.getValue())
            .toHashCode();
    }

    @Override
    public final String toString() {

        return String.format("%s, %s", this.latitude.get().formatDecimalDegrees(5), this.longitude.get().formatDecimalDegrees(5));
    }
}

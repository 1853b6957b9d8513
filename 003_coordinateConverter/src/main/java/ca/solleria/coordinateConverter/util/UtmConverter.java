/*
 * Converts a latitude/longitude pair into UTM zone, band, easting and northing, and turns a
 * space-separated UTM string back into decimal degrees, passing the chosen datum to the library
 * converters in both directions. The lat/lon direction stores its four results in fields. The UTM
 * direction returns its result and does not touch those fields. Before the first lat/lon
 * conversion, the getters return 0.0 and null.
 */
package ca.solleria.coordinateConverter.util;

import ca.solleria.coordinateConverter.utm.Angle;
import ca.solleria.coordinateConverter.utm.Datum;
import ca.solleria.coordinateConverter.utm.Easting;
import ca.solleria.coordinateConverter.utm.LatitudeBand;
import ca.solleria.coordinateConverter.utm.Latitude;
import ca.solleria.coordinateConverter.utm.Longitude;
import ca.solleria.coordinateConverter.utm.Northing;
import ca.solleria.coordinateConverter.utm.UtmPosition;
import ca.solleria.coordinateConverter.utm.UtmZone;
import ca.solleria.coordinateConverter.utm.convert.LatLongToUtm;
import ca.solleria.coordinateConverter.utm.convert.UtmToLatLong;

/**
 * Converts between latitude/longitude and UTM on a datum, through the utm library's converters.
 * A lat/lon conversion keeps its result for the getters.
 */
public class UtmConverter {

    /**
     * These four fields are overwritten together by each convertLatLonToUtm call, so they always
     * describe the same position.
     */
    private double northing;
    private double easting;
    private String latitudeBand;
    private String longitudeZone;

    /**
     * The band letter is read from the northing and the zone from the easting of one UtmPosition,
     * so the band and the zone belong to the same result.
     */
    public void convertLatLonToUtm(double latitude, double longitude, Datum datum) {
        UtmPosition position = LatLongToUtm.fromLatLong(new Latitude(latitude), new Longitude(longitude), datum);
        northing = position.getNorthing().getValue();
        latitudeBand = position.getNorthing().getBand().getLetter();
        easting = position.getEasting().getValue();
        longitudeZone = position.getEasting().getZone().toString();
    }

    /**
     * @param utm zone, band, easting and northing separated by spaces, for example
     *            "10 U 500000.0 5427455.8"
     * @return latitude and longitude in decimal degrees
     */
    public double[] convertUtmToLatLon(String utm, Datum datum) {
        // The string must hold four tokens separated by single spaces, in the order zone, band,
        // easting, northing; "10 U 500000.0 5427455.8" gives zone "10" and band "U". Fewer tokens
        // raise ArrayIndexOutOfBoundsException, and a non-numeric easting or northing raises
        // NumberFormatException.
        String[] parts = utm.split(" ");
        Easting utmEasting = new Easting(Double.parseDouble(parts[2]), UtmZone.fromZoneId(parts[0]));
        Northing utmNorthing = new Northing(Double.parseDouble(parts[3]), LatitudeBand.fromLetter(parts[1]));
        Angle[] latLong = UtmToLatLong.toLatLong(utmEasting, utmNorthing, datum);
        // Element 0 is read as latitude and element 1 as longitude.
        return new double[] {latLong[0].getValue(), latLong[1].getValue()};
    }

    public double getNorthing() {
        return northing;
    }

    public double getEasting() {
        return easting;
    }

    public String getLatitudeBand() {
        return latitudeBand;
    }

    public String getLongitudeZone() {
        return longitudeZone;
    }
}

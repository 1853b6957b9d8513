package ca.solleria.coordinateConverter.utm.conversion;

import ca.solleria.coordinateConverter.utm.Easting;
import ca.solleria.coordinateConverter.f.UtmPosition;
import ca.solleria.coordinateConverter.utm.Datum;
import ca.solleria.coordinateConverter.utm.Latitude;
import ca.solleria.coordinateConverter.utm.Longitude;
import ca.solleria.coordinateConverter.model.Northing;
import ca.solleria.coordinateConverter.utm.LatitudeBand;
import ca.solleria.coordinateConverter.utm.UtmZone;

import org.apache.commons.math3.util.FastMath;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Converts Latitude / Longitude coordinates to UTM coordinates.
 */
public final class LatLonToUtm {
    private static final Logger logger = LogManager.getLogger(LatLonToUtm.class);

    /**
     * Converts a Latitude / Longitude (DD.DDDDDDDDDDDDDD) lat/lon pair to
     * its corresponding Northing and Easting.
     *
     * @param latitude the Latitude of the Lat/Lon coordinate pair
     * @param longitude the Longitude of the Lat/Lon coordinate pair
     * @param datum the Datum for which the coordinate pair should be converted
     * @return a position containing the UTM Easting, UTM Northing, and the Datum used for the conversion
     */
    public static UtmPosition convert(Latitude latitude, Longitude longitude, Datum datum) {
        // Step 0: Extract datum constants
        final double equatorialRadius = datum.getEquatorialRadius();
        double equatorialEccentricity = datum.getEccentricity();
        double secondEccentricitySquared = datum.getSecondEccentricitySquared(); // e'^2
        double thirdFlattening = datum.getThirdFlattening();

        // Step 1: Convert Lat/Lon to its UTM Easting position
        // Get the appropriate UTM zone based on the longitude
        double lonValue = longitude.getValue();
        final UtmZone utmZone = UtmZone.fromLongitude(lonValue);

        double latValue = FastMath.toRadians(latitude.getValue());
        // The band is taken from the latitude before conversion; the Northing constructor then
        // checks yUtm against that band's hemisphere range.
        final LatitudeBand utmBand = LatitudeBand.fromLatitude(latitude);

        // Step 1A: Compute the meridional arc (s) for this latitude
        final double m0 = equatorialRadius
                * (1 - thirdFlattening + ((double) 5/4)*(FastMath.pow(thirdFlattening, 2.0) -
                FastMath.pow(thirdFlattening, 3.0)) + ((double) 81/64)*(FastMath.pow(thirdFlattening, 4.0) -
                FastMath.pow(thirdFlattening, 5.0)));
        final double m2 = equatorialRadius*3*thirdFlattening/2 *(1 -
                thirdFlattening + ((double) 7/8)*(FastMath.pow(thirdFlattening, 2.0) - FastMath.pow(thirdFlattening, 3.0)) +
                ((double) 55/64)*(FastMath.pow(thirdFlattening, 4.0) - FastMath.pow(thirdFlattening, 5.0)));
        final double m4 = equatorialRadius*15*FastMath.pow(thirdFlattening, 2)/16*(1 - thirdFlattening + ((double) 3/4)*
                (FastMath.pow(thirdFlattening, 2.0) - FastMath.pow(thirdFlattening, 3.0)));
        final double m6 = equatorialRadius*35*FastMath.pow(thirdFlattening, 3)/48*(1 - thirdFlattening + ((double) 11/16)*
                (FastMath.pow(thirdFlattening, 2.0) - FastMath.pow(thirdFlattening, 3.0)));
        final double m8 = equatorialRadius*315*FastMath.pow(thirdFlattening, 4)/512*(1 - thirdFlattening);
        final double meridionalArc =
                m0*latValue
                - m2*FastMath.sin(latValue * 2)
                + m4*FastMath.sin(latValue * 4)
                - m6*FastMath.sin(latValue * 6)
                + m8*FastMath.sin(latValue * 8);

        // Step 1B: Convert the difference in longitude value from the central meridian to arcSeconds / 10000
        final double centralMeridian = UtmZone.fromLongitude(lonValue).getCentralMeridian().getValue();
        final double meridianOffset = lonValue - centralMeridian;
        // Longitude offset in units of 10,000 arcseconds; for example 1.5 degrees east of the
        // meridian gives 1.5 * 3600 / 10000 = 0.54.
        final double lamA = (meridianOffset*3600)/(double) 10000;

        // Step 1C: Compute: (1) nu: the radius of curvature perpendicular to the meridian
        //  (2) the k values (k1, k2, k3, k4, k5) for the meridianArc
        final double nu = equatorialRadius/FastMath.sqrt(1 - FastMath.pow(equatorialEccentricity, 2.0)
                *FastMath.pow(FastMath.sin(latValue), 2.0));

        final double K1 = meridionalArc * UTM_SCALE_FACTOR;
        // 4.84814E-06 is one arcsecond in radians. The 1e8, 1e16, 1e4 and 1e12 factors undo the
        // 10,000-arcsecond scaling of lamA at each power.
        final double K2 = (nu* FastMath.sin(latValue) * FastMath.cos(latValue) *
                FastMath.pow(4.84814E-06, 2) * UTM_SCALE_FACTOR * (double)100000000 / 2);
        final double K3 = ((FastMath.pow(4.84814E-06, 4) * nu * FastMath.sin(latValue) *
                FastMath.pow(FastMath.cos(latValue),3)/ 24) * ( 5 - FastMath.pow(FastMath.tan(latValue), 2) + 9 *
                secondEccentricitySquared * FastMath.pow(FastMath.cos(latValue), 2) + 4 *
                FastMath.pow(secondEccentricitySquared, 2) * FastMath.pow(FastMath.cos(latValue), 4))
                * UTM_SCALE_FACTOR * (double)10000000000000000L);
        final double K4 = nu * FastMath.cos(latValue) * 4.84814E-06 * UTM_SCALE_FACTOR * 10000;
        final double K5 = FastMath.pow((4.84814E-06 * FastMath.cos(latValue)), 3) * (nu / 6) * (1 -
                FastMath.pow(FastMath.tan(latValue), 2) + secondEccentricitySquared *
                FastMath.pow(FastMath.cos(latValue), 2)) * UTM_SCALE_FACTOR * 1e12;

        // Step 1D: Compute the UTM Easting w.r.t to the zones central meridian
        final double xUtm = UTM_FALSE_EASTING + ((K4 * lamA) + (K5 * FastMath.pow(lamA, 3)));
        Easting easting = new Easting(xUtm, utmZone);

        // Step 1E: Convert Lat/Lon to its UTM Northing position
        double yUtm = K1 + (K2 * lamA * lamA) + (K3 * FastMath.pow(lamA, 4));
        // If in the southern hemisphere, adjust y accordingly
        if (latitude.getValue() < 0) {
            yUtm += UTM_SOUTH_FALSE_NORTHING;
        }
        // Throws IllegalArgumentException if the result falls outside the band hemisphere's
        // northing range.
        Northing northing = new Northing(yUtm, utmBand);

        // Step 1F: Return the UTM position
        return new UtmPosition(easting, northing, datum);
    }


    /*
     * Coordinate constants used for conversion
     */
    private static double UTM_SCALE_FACTOR = 0.9996;
    private static double UTM_FALSE_EASTING = 500000;
    private static double UTM_SOUTH_FALSE_NORTHING = 1E7;

    /**
     * Compute the meridional arc for a given datum radius, third flattening value,
     * and a latitude in radians (*not* degrees).
     * Meridional Arc (s): This property represents the distance along the central meridian, between
     * the equator and the latitude of the point. Values for this symbol are always
     * given in meters.
     * @param datumRadius the desired datum's equatorial radius
     * @param thirdFlattening the datum's third flattening
     * @param latitudeRadians latitude of the point in radians (*not* in decimal degrees)
     * @return s, the meridional arc in meters
     */
    private static double computeMeridionalArc(double datumRadius, double thirdFlattening, double latitudeRadians) {
        final double m0 = datumRadius
                * (1 - thirdFlattening + ((double) 5/4)*(FastMath.pow(thirdFlattening, 2.0) -
                FastMath.pow(thirdFlattening, 3.0)) + ((double) 81/64)*(FastMath.pow(thirdFlattening, 4.0) -
                FastMath.pow(thirdFlattening, 5.0)));
        final double m2 = datumRadius*3*thirdFlattening/2 *(1 -
                thirdFlattening + ((double) 7/8)*(FastMath.pow(thirdFlattening, 2.0) - FastMath.pow(thirdFlattening, 3.0)) +
                ((double) 55/64)*(FastMath.pow(thirdFlattening, 4.0) - FastMath.pow(thirdFlattening, 5.0)));
        final double m4 = datumRadius*15*FastMath.pow(thirdFlattening, 2)/16*(1 - thirdFlattening + ((double) 3/4)*
                (FastMath.pow(thirdFlattening, 2.0) - FastMath.pow(thirdFlattening, 3.0)));
        final double m6 = datumRadius*35*FastMath.pow(thirdFlattening, 3)/48*(1 - thirdFlattening + ((double) 11/16)*
                (FastMath.pow(thirdFlattening, 2.0) - FastMath.pow(thirdFlattening, 3.0)));
        final double m8 = datumRadius*315*FastMath.pow(thirdFlattening, 4)/512*(1 - thirdFlattening);

        return m0*latitudeRadians
                - m2*FastMath.sin(latitudeRadians * 2)
                + m4*FastMath.sin(latitudeRadians * 4)
                - m6*FastMath.sin(latitudeRadians * 6)
                + m8*FastMath.sin(latitudeRadians * 8);
    }

    /**
     * Compute the value of A, defined as the difference in longitude from the central meridian,
     * in arcsecond / 10000.
     * @param degreesLongitude the longitude value to be converted.
     * @return the value of A (lambda)
     */
    private static double getMeridianOffset(final double degreesLongitude) {
        // Same offset computation as step 1B inside convert.
        final double centralMeridian = UtmZone.fromLongitude(degreesLongitude).getCentralMeridian().getValue();
        final double meridianOffset = degreesLongitude - centralMeridian;
        return (meridianOffset*3600)/(double)10000;
    }



}

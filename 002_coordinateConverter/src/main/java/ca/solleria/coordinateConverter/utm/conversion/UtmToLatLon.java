package ca.solleria.coordinateConverter.utm.conversion;

import ca.solleria.coordinateConverter.utm.Easting;
import ca.solleria.coordinateConverter.utm.Datum;
import ca.solleria.coordinateConverter.utm.Angle;
import ca.solleria.coordinateConverter.utm.Hemisphere;
import ca.solleria.coordinateConverter.utm.Latitude;
import ca.solleria.coordinateConverter.utm.Longitude;
import ca.solleria.coordinateConverter.model.Northing;

import org.apache.commons.math3.util.FastMath;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Converts a UTM coordinate pair to Decimal Degree Latitude / Longitude coordinates.
 */
public final class UtmToLatLon {
    private static final Logger logger = LogManager.getLogger(UtmToLatLon.class);

    /*
     * Coordinate constants used for conversion
     */
    private static double SCALE_FACTOR = 0.9996;

    /**
     * Convert the northing/easting pair to their equivalent latitude/longitude points
     * for the specified datum.
     *
     * @param easting the UTM easting
     * @param northing the UTM northing
     * @param datum the datum of the UTM northing/easting pair
     * @return the lat/lon coordinate pair
     */
    public static Angle[] convert(Easting easting, Northing northing, Datum datum) {
        final double eastingValue = easting.getValue();
        double northingValue = northing.getValue();
        if (northing.getBand().getHemisphere() == Hemisphere.SOUTH) {
            // Southern northings are measured back from the 10,000,000 false northing to give a
            // distance from the equator. The latitude sign is restored further down.
            northingValue = 1E7 - northingValue;
        }

        // Extract datum constants
        final double equatorialRadius = datum.getEquatorialRadius();
        final double equatorialEccentricity = datum.getEccentricity();
        final double secondEccentricitySquared = datum.getSecondEccentricitySquared();

        // Compute UTM constants
        final double mu = (northingValue/SCALE_FACTOR)/(equatorialRadius * (
             1 - FastMath.pow(equatorialEccentricity, 2)/4
             - 3*FastMath.pow(equatorialEccentricity, 4)/64
             - 5*FastMath.pow(equatorialEccentricity, 6)/256
        ));
        // ei is e1, computed from the eccentricity, and drives the footpoint latitude series
        // below.
        final double ei = (1 - FastMath.pow((1 - equatorialEccentricity *equatorialEccentricity), 0.5)) /
               (1 + FastMath.pow(1- (equatorialEccentricity *equatorialEccentricity), .5));

        final double ca1 = 3 * ei /2 - ((double) 27/32)*FastMath.pow(ei, 3);
        final double cb = ((double) 21/16)*FastMath.pow(ei, 2) - ((double) 55/32)*FastMath.pow(ei, 4);
        final double cc = 151*FastMath.pow(ei,3)/96;
        final double cd = ((double) 1097/512)*FastMath.pow(ei, 4);

        // phi1 is the footpoint latitude, the latitude on the central meridian with the same arc
        // length; computeFootpointLatitude computes the same value.
        final double phi1 = mu + ca1*FastMath.sin(2*mu) + cb* FastMath.sin(4*mu) + cc*FastMath.sin(6*mu)
                + cd*FastMath.sin(8*mu);

        final double nf = equatorialRadius/FastMath.pow((1-FastMath.pow((equatorialEccentricity * FastMath.sin(phi1)), 2)),.5);
        final double r0 = equatorialRadius*(1 - equatorialEccentricity *equatorialEccentricity)/
                FastMath.pow((1-FastMath.pow((equatorialEccentricity * FastMath.sin(phi1)), 2)),1.5);

        final double fact1 = (nf* FastMath.tan(phi1)/r0);
        // em is positive west of the central meridian, which is why the longitude is subtracted
        // from the central meridian below.
        final double em = (500000-eastingValue);
        final double fact2 = (em/(nf*SCALE_FACTOR))*(em/(nf*SCALE_FACTOR))/2;
        final double fact3e1 = FastMath.pow(FastMath.tan(phi1), 2);
        final double fact3e2 = secondEccentricitySquared*FastMath.pow(FastMath.cos(phi1), 2);
        final double fact3 = ((5 + 3*fact3e1 + 10*fact3e2 - 4*fact3e2*fact3e2-9*secondEccentricitySquared)
                *FastMath.pow(em/(nf*SCALE_FACTOR), 4))/24;
        final double fact4 = ((61 + 90* fact3e1+298*fact3e2+45*fact3e1*fact3e1-252*secondEccentricitySquared-3*fact3e2*fact3e2)
                *FastMath.pow(em/(nf*SCALE_FACTOR), 6))/720;

        final double lof1 = (em/(nf*SCALE_FACTOR));
        final double lof2 = ((1+2*fact3e1+fact3e2)*FastMath.pow(em/(nf*SCALE_FACTOR), 3))/6;
        final double lof3 = ((5 - 2* fact3e2 + 28*fact3e1 - 3*FastMath.pow(fact3e2,2) + 8*secondEccentricitySquared + 24*FastMath.pow(fact3e1,2))
                *FastMath.pow(em/(nf*SCALE_FACTOR), 5))/120;

        // Series result in radians, converted to degrees on the next line.
        final double longitudeRadians = (lof1 - lof2 + lof3)/FastMath.cos(phi1);
        final double longitude = (longitudeRadians)*180/Math.PI;
        double latitude = ((180*(phi1 - fact1*(fact2 - fact3 + fact4))/Math.PI));
        if (northing.getBand().getHemisphere() == Hemisphere.SOUTH) {
            latitude = -latitude;
        }

        final double centralMeridian = easting.getZone().getCentralMeridian().getValue();
        // East of the meridian em is negative, so longitude is negative and the result lands east
        // of the central meridian.
        double longitudeDegrees = centralMeridian - longitude;

        final Latitude actualLatitude = new Latitude(latitude);
        final Longitude actualLongitude = new Longitude(longitudeDegrees);
        // Index 0 holds the latitude and index 1 the longitude; callers depend on this order.
        final Angle[] latitudeLongitude = {actualLatitude, actualLongitude};
        return latitudeLongitude;
    }

    /**
     * Compute the Footpoint Latitude, used when converting from UTM to LatLon. This value is
     * then used to convert a UTM northing and easting pair to their equivalent latitude and longitude.
     * @param northingValue the UTM northing to be converted
     * @param equatorialRadius the equatorial radius of the UTM's datum
     * @param equatorialEccentricity the eccentricty of the UTM's datum
     * @return the footpoint latitude
     */
    private static double computeFootpointLatitude(double northingValue, double equatorialRadius,
                                                   double equatorialEccentricity) {
        double mu = (northingValue/SCALE_FACTOR)/(equatorialRadius * (
                1 - FastMath.pow(equatorialEccentricity, 2)/4
                        - 3*FastMath.pow(equatorialEccentricity, 4)/64
                        - 5*FastMath.pow(equatorialEccentricity, 6)/256
        ));
        double ei = (1 - FastMath.pow((1 - equatorialEccentricity *equatorialEccentricity), 0.5)) /
               (1 + FastMath.pow(1- (equatorialEccentricity *equatorialEccentricity), .5));

        double ca1 = 3 * ei /2 - ((double) 27/32)*FastMath.pow(ei, 3);
        double cb = ((double) 21/16)*FastMath.pow(ei, 2) - ((double) 55/32)*FastMath.pow(ei, 4);
        double cc = 151*FastMath.pow(ei,3)/96;
        double cd = ((double) 1097/512)*FastMath.pow(ei, 4);

        return mu + ca1*FastMath.sin(2*mu) + cb* FastMath.sin(4*mu) + cc*FastMath.sin(6*mu)
                + cd*FastMath.sin(8*mu);
    }
}

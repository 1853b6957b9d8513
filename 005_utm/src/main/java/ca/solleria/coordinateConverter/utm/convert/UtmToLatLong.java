/*
 * Inverts the transverse Mercator projection: toLatLong takes an easting with its zone, a northing
 * with its band and a datum's ellipsoid constants. It returns a two-element array of Latitude then
 * Longitude in degrees. Location.toLatLong casts the elements by position, so that order must
 * hold. Southern northings are mirrored about the 10,000,000 m false northing before the series
 * runs, and the latitude sign is flipped back at the end.
 */
package ca.solleria.coordinateConverter.utm.convert;

import ca.solleria.coordinateConverter.utm.Angle;
import ca.solleria.coordinateConverter.utm.Datum;
import ca.solleria.coordinateConverter.utm.Easting;
import ca.solleria.coordinateConverter.utm.Hemisphere;
import ca.solleria.coordinateConverter.utm.Latitude;
import ca.solleria.coordinateConverter.utm.Longitude;
import ca.solleria.coordinateConverter.utm.Northing;

import org.apache.commons.math3.util.FastMath;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Converts coordinates from the Universal Transverse Mercator (UTM) form to geographic form (latitude and longitude).
 *
 */
public final class UtmToLatLong {

    private static final Logger LOG = LogManager.getLogger(UtmToLatLong.class);

    private static double SCALE_FACTOR = 0.9996;

    /**
     * Convert UTM coordinates to Latitude and Longitude (in degrees) form.
     *
     * @param easting UTM Easting
     * @param northing UTM Northing
     * @param datum Datum
     * @return An array of Latitude, Longitude
     */
    public static Angle[] toLatLong(Easting easting, Northing northing, Datum datum) {

        double eastingValue = easting.getValue();
        double northingValue = northing.getValue();

        // The mirror gives the distance from the equator as a positive value, for example a
        // northing of 9,000,000 becomes 1,000,000.
        if (northing.getBand().getHemisphere() == Hemisphere.SOUTH) {
            northingValue = 10000000d - northingValue;
        }

        double equatorialRadius = datum.getEquatorialRadius(); // Equatorial radius
        double eccentricity = datum.getEccentricity(); // eccentricity
        double e1sq = datum.getSecondEccentricitySquared(); // second eccentricity squared

        // Removes the 0.9996 scale, then divides by the ellipsoid's meridian-length series to get
        // the rectifying latitude mi in radians.
        double northingScaled = northingValue / SCALE_FACTOR;
        double mi = northingScaled / (equatorialRadius * (1.0 - FastMath.pow(eccentricity, 2) / 4.0 - 3.0 * FastMath.pow(eccentricity, 4) / 64.0 - 5.0 * FastMath.pow(eccentricity, 6) / 256.0));

        // n is (1 - sqrt(1-e^2)) / (1 + sqrt(1-e^2)); coa1 to coa4 are the series coefficients
        // that turn mi into the footpoint latitude fp.
        double n = (1.0 - FastMath.pow(1.0 - eccentricity * eccentricity, 0.5)) / (1.0 + FastMath.pow(1.0 - eccentricity * eccentricity, 0.5));

        double coa1 = ( 3.0 * n / 2.0 ) - ( 27.0 * FastMath.pow(n, 3) / 32.0);
        double coa2 = ( 21.0 * FastMath.pow(n, 2) / 16.0) - ( 55.0 * FastMath.pow(n, 4) / 32.0 );
        double coa3 = ( 151.0 * FastMath.pow(n, 3) / 96.0);
        double coa4 = (1097.0 * FastMath.pow(n, 4)/512.0);

        double fp = mi + coa1 * FastMath.sin(2.d * mi) + coa2 * FastMath.sin(4.d * mi) + coa3 * FastMath.sin(6.d * mi) + coa4 * FastMath.sin(8.d * mi);

        // Prime-vertical (radiusN) and meridian (radiusM) radii of curvature, both taken at fp.
        double radiusN =  equatorialRadius / FastMath.pow(1.0 - FastMath.pow(eccentricity * FastMath.sin(fp), 2), 0.5);
        double radiusM = (equatorialRadius * (1.d - eccentricity * eccentricity)) / FastMath.pow(1.0 - FastMath.pow(eccentricity * FastMath.sin(fp), 2), 1.5);

        double fact1 = radiusN * FastMath.tan(fp) / radiusM;

        // The sign is reversed from the usual easting offset: points east of the central meridian
        // give a negative value, which is why the longitude is later zoneCM - lambdaValue.
        double longitudeLocal = 500000.0 - eastingValue;
        double dd = longitudeLocal / ( radiusN * SCALE_FACTOR );

        // fact2 to fact4 are the even-power latitude corrections subtracted from fp; lof1 to lof3
        // are the odd-power longitude terms.
        double fact2 = dd * dd / 2.d;
        double t0 = FastMath.pow(FastMath.tan(fp), 2);
        double Q0 = e1sq * FastMath.pow(FastMath.cos(fp), 2);
        double fact3 = ( 5.d + 3.d * t0 + 10.d * Q0 - 4.d * Q0 * Q0 - 9.d * e1sq ) * FastMath.pow(dd, 4)/24.d;
        double fact4 = ( 61.d + 90.d * t0 + 298.d * Q0 + 45.d * t0 * t0 - 252.d * e1sq - 3.d * Q0 * Q0) * FastMath.pow(dd, 6) /720.d;

        double lof1 = longitudeLocal / (radiusN * SCALE_FACTOR);
        double lof2 = (1.d + 2.d * t0 + Q0) * FastMath.pow(dd, 3)/6.d;
        double lof3 = ( 5.d - 2.d * Q0 + 28.d * t0 - 3.d * FastMath.pow(Q0, 2) + 8.d * e1sq + 24.d * FastMath.pow(t0, 2)) * FastMath.pow(dd, 5) /120.d;
        // Dividing by cos(fp) turns east-west distance into a longitude difference in radians, and
        // the result grows without bound as fp nears a pole.
        double nn = (lof1 - lof2 + lof3)/FastMath.cos(fp);

        double lambdaValue = nn * 180.d/Math.PI;
        double phiValue = 180.d * (fp - fact1 * (fact2 - fact3 + fact4)) / Math.PI;

        if (northing.getBand().getHemisphere() == Hemisphere.SOUTH) {
            phiValue = -phiValue;
        }

        double zoneCM = easting.getZone().getCentralMeridian().getValue();
        // For example, a central meridian of -75 and an easting of 600,000 m give longitudeLocal
        // -100,000, so lambdaValue is negative and the longitude falls east of -75.
        double longitudeValue = zoneCM - lambdaValue;

        Latitude latitude = new Latitude(phiValue);
        Longitude longitude = new Longitude(longitudeValue);

        return new Angle[]{latitude, longitude};
    }

    /**
     * Repeats the footpoint steps of toLatLong and returns fp in radians; both copies must change
     * together if the series changes.
     */
    private static double computeFootpointLatitude(double northingValue, double equatorialRadius, double eccentricity) {

        double northingScaled = northingValue / SCALE_FACTOR;
        double mi = northingScaled / (equatorialRadius *  (1.0 - FastMath.pow(eccentricity, 2) / 4.0 - 3.0 * FastMath.pow(eccentricity, 4) / 64.0 - 5.0 * FastMath.pow(eccentricity, 6) / 256.0));

        double ei = (1.0 - FastMath.pow(1.0 - eccentricity * eccentricity, 0.5)) / (1.0 + FastMath.pow(1.0 - eccentricity * eccentricity, 0.5));

        double ca1 = ( 3.0 * ei / 2.0 ) - ( 27.0 * FastMath.pow(ei, 3) / 32.0);
        double cb =  ( 21.0 * FastMath.pow(ei, 2) / 16.0) - ( 55.0 * FastMath.pow(ei, 4) / 32.0 );
        double cc =  (151.0 * FastMath.pow(ei, 3) / 96.0);
        double cd =  (1097.0 * FastMath.pow(ei, 4)/512.0);

        return (mi + ca1 * FastMath.sin(2.0 * mi) + cb * FastMath.sin(4.0 * mi) + cc * FastMath.sin(6.0 * mi) + cd * FastMath.sin(8.0 * mi));

    }
}

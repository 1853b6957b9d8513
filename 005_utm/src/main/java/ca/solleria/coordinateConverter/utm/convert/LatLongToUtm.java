package ca.solleria.coordinateConverter.utm.convert;

import ca.solleria.coordinateConverter.utm.Datum;
import ca.solleria.coordinateConverter.utm.Easting;
import ca.solleria.coordinateConverter.utm.Latitude;
import ca.solleria.coordinateConverter.utm.LatitudeBand;
import ca.solleria.coordinateConverter.utm.Longitude;
import ca.solleria.coordinateConverter.utm.Northing;
import ca.solleria.coordinateConverter.utm.UtmPosition;
import ca.solleria.coordinateConverter.utm.UtmZone;

import org.apache.commons.math3.util.FastMath;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Converts coordinates from geographic form (latitude and longitude) to Universal Transverse Mercator (UTM) form.
 *
 */
public final class LatLongToUtm {

    private static final Logger LOG = LogManager.getLogger(LatLongToUtm.class);

    public static UtmPosition fromLatLong(Latitude latitude, Longitude longitude, Datum datum) {

        double equatorialRadius = datum.getEquatorialRadius(); // Equatorial radius
        double eccentricity = datum.getEccentricity(); // eccentricity
        double e1sq = datum.getSecondEccentricitySquared(); // second eccentricity squared
        double n1 = datum.getThirdFlattening();

        double longitudeValue = longitude.getValue();

        // Zone is taken from longitude alone; the central meridian used below comes from this same
        // rule.
        UtmZone utmZone = UtmZone.fromLongitude(longitudeValue);

        double latitudeRad = FastMath.toRadians(latitude.getValue());

        // Band is derived from latitude and later selects the northing's valid range, so it must
        // agree with the sign test below.
        LatitudeBand utmLatitudeBand = LatitudeBand.fromLatitude(latitude);

        double meridianArc = meridianArc(equatorialRadius, n1, latitudeRad);

        double longitudeOffsetSeconds = centralMeridianOffset(longitudeValue);

        // Primary calculations (4.84814e-06 is sin of one arc second); nu is the radius of
        // curvature perpendicular to the meridian.
        double nu = equatorialRadius / FastMath.sqrt(1d - FastMath.pow(eccentricity, 2.0) * FastMath.pow(FastMath.sin(latitudeRad), 2.0));
        // 0.9996 is the UTM scale factor on the central meridian.
        double northing_t1 = meridianArc * 0.9996;
        // The large powers of ten undo the 10000 arc-second unit of the longitude offset: squared
        // here gives 1e8.
        double northing_t2 = nu * FastMath.sin(latitudeRad) * FastMath.cos(latitudeRad) * FastMath.pow(4.84814e-06, 2) * 0.9996 *  100000000d / 2.0;
        // Fourth power of the offset unit gives 1e16.
        double northing_t3 = FastMath.pow(4.84814e-06, 4) * nu * FastMath.sin(latitudeRad) * FastMath.pow(FastMath.cos(latitudeRad), 3) / 24.0 * (5.0 - FastMath.pow(FastMath.tan(latitudeRad), 2) + ((e1sq * 9.0) * FastMath.pow(FastMath.cos(latitudeRad), 2)) + ((4.0 * (FastMath.pow(e1sq, 2))) * FastMath.pow(FastMath.cos(latitudeRad), 4))) * 0.9996 * 10000000000000000d;
        // First power gives 1e4.
        double easting_t1 = nu * FastMath.cos(latitudeRad) * 4.84814e-06 * 0.9996 * 10000d;
        // Cubed gives 1e12.
        double easting_t2 = FastMath.pow(4.84814e-06 * FastMath.cos(latitudeRad), 3) * (nu / 6.0) * (1.0 - FastMath.pow(FastMath.tan(latitudeRad), 2) + e1sq * FastMath.pow(FastMath.cos(latitudeRad), 2)) * 0.9996 * 1000000000000d;

        // 500000 m is the false easting, so the central meridian maps to 500000.
        double eastingValue = 500000d + (easting_t1 * longitudeOffsetSeconds + easting_t2 * FastMath.pow(longitudeOffsetSeconds, 3));
        Easting easting = new Easting(eastingValue, utmZone);

        double northingValue = northing_t1 + northing_t2 * longitudeOffsetSeconds * longitudeOffsetSeconds + northing_t3 * FastMath.pow(longitudeOffsetSeconds, 4);
        // 10000000 meter offset for southern hemisphere
        if (latitude.getValue() < 0d) {
            // Applied for any negative latitude, so the equator itself gets no offset and a
            // northern band.
            northingValue += 10000000d;
        }

        Northing northing = new Northing(northingValue, utmLatitudeBand);

        return new UtmPosition(easting, northing, datum);
    }

    /**
     * Calculate the distance along the meridian.
     *
     * @param equatorialRadius Equatorial radius
     * @param n1 Third Flattening
     * @param latitudeRad Latitude in radians
     * @return The calculated meridian arc
     */
    private static double meridianArc(double equatorialRadius, double n1, double latitudeRad) {

        // Meridian Coefficient Calculation
        double a0 = equatorialRadius * (1.0 - n1 + (5.0 / 4.0) * (FastMath.pow(n1, 2.0) - FastMath.pow(n1, 3.0)) + (81.0 / 64.0) * (FastMath.pow(n1, 4.0) - FastMath.pow(n1, 5.0)));
        // Coefficients of the series expansion of meridian arc length in the third flattening n1;
        // a0 scales latitude, the rest the sin(2k*lat) terms.
        double b0 = (3.0 * equatorialRadius * n1 / 2.0) * (1.0 - n1 + (7.0 / 8.0) * (FastMath.pow(n1, 2.0) - FastMath.pow(n1, 3.0)) + (55.0 / 64.0) * (FastMath.pow(n1, 4.0) - FastMath.pow(n1, 5.0)));
        double c0 = (15.0 * equatorialRadius * FastMath.pow(n1, 2) / 16.0) * (1.0 - n1 + (3.0 / 4.0) * (FastMath.pow(n1, 2.0) - FastMath.pow(n1, 3.0)));
        double d0 = (35.0 * equatorialRadius * FastMath.pow(n1, 3) / 48.0) * (1.0 - n1 + (11.0 / 16.0) * (FastMath.pow(n1, 2.0) - FastMath.pow(n1, 3.0)));
        double e0 = (315.0 * equatorialRadius * FastMath.pow(n1, 4) / 512.0) * (1.0 - n1);

        return (a0 * latitudeRad - b0 * FastMath.sin(2d * latitudeRad) + c0 * FastMath.sin(4d * latitudeRad) - d0 * FastMath.sin(6d * latitudeRad) + e0 * FastMath.sin(8d * latitudeRad));
    }

    /**
     * Calculate the longitude offset from the central meridian,
     * in units of 10000 arc seconds.
     *
     * @param longitudeValue Longitude value
     * @return Longitude offset from the central meridian in units of 10000 arc seconds
     */
    private static double centralMeridianOffset(double longitudeValue) {

        // Find the longitude of the centre of the UTM zone.
        UtmZone utmZone = UtmZone.fromLongitude(longitudeValue);
        // Example: longitude -123 lies in a zone with central meridian -123, giving offset 0; at
        // -121 the offset is 2 * 3600 / 10000 = 0.72.
        double centralMeridian = utmZone.getCentralMeridian().getValue();
        // Get the difference between that and the given longitude
        double longitudeDiff = longitudeValue - centralMeridian;

        // Degrees to arc seconds, then to units of 10000 arc seconds expected by the fromLatLong
        // terms.
        return longitudeDiff * 3600d / 10000d;
    }
}

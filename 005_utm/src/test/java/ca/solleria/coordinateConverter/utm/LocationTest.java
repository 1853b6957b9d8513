package ca.solleria.coordinateConverter.utm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The known point is the worked example in Snyder, "Map Projections: A Working Manual" (USGS
 * Professional Paper 1395): 40°30′ N, 73°30′ W on the Clarke 1866 ellipsoid (NAD27) is
 * x = 127,106.5 m from the zone 18 central meridian and y = 4,484,124.4 m with k0 = 0.9996.
 */
class LocationTest {

    /**
     * Snyder's x is measured from the central meridian; UTM adds the 500,000 m false easting.
     */
    private static final double EASTING = 500000.0 + 127106.5;
    private static final double NORTHING = 4484124.4;

    @Test
    void latLongBecomesUtm() {
        // Zone: floor((180 − 73.5) / 6) + 1 = 18. Band: floor((40.5 + 80) / 8) = 15, which is T.
        Location location = new Location(40.5, -73.5, Datum.NAD27);

        assertEquals("18", location.getEasting().getZone().toString());
        assertEquals("T", location.getNorthing().getBand().getLetter());
        assertEquals(EASTING, location.getEasting().getValue(), 0.1);
        assertEquals(NORTHING, location.getNorthing().getValue(), 0.1);
    }

    /**
     * 34° N, 120° W lies 3° east of the zone 10 central meridian; on WGS84 its UTM is
     * E 777,091.30 m N 3,766,214.72 m (Krüger's series). 5e-7° is about 5 cm.
     */
    @Test
    void utmBecomesLatLong() {
        // 34° N falls in band S: floor(114 / 8) = 14.
        Location location = new Location(new Northing(3766214.72, LatitudeBand.fromLetter("S")),
                new Easting(777091.30, UtmZone.fromZoneId("10")), Datum.WGS84);

        assertEquals(34.0, location.getLatitudeValue(), 5e-7);
        assertEquals(-120.0, location.getLongitudeValue(), 5e-7);
    }

    /**
     * The mirror image of the known point: the same easting, and the northing measured down
     * from the 10,000,000 m false northing.
     */
    @Test
    void southernHemispherePoint() {
        Location location = new Location(-40.5, -73.5, Datum.NAD27);

        // floor((80 − 40.5) / 8) = 4, band G.
        assertEquals("G", location.getNorthing().getBand().getLetter());
        assertEquals(Hemisphere.SOUTH, location.getNorthing().getBand().getHemisphere());
        assertEquals(EASTING, location.getEasting().getValue(), 0.1);
        // 10,000,000 − 4,484,124.4 = 5,515,875.6 m.
        assertEquals(10000000.0 - NORTHING, location.getNorthing().getValue(), 0.1);

        Location back = new Location(location.getNorthing(), location.getEasting(), Datum.NAD27);
        // 1e-5° of latitude is about 1.1 m.
        assertEquals(-40.5, back.getLatitudeValue(), 1e-5);
    }

    /**
     * Bands skip I and O, X runs to 84° N, and the equator lies in N; zone 60 ends at 180°.
     */
    @Test
    void bandAndZoneRules() {
        assertEquals(LatitudeBand.J, LatitudeBand.fromLatitude(new Latitude(-30.0)));
        assertEquals(LatitudeBand.P, LatitudeBand.fromLatitude(new Latitude(10.0)));
        assertEquals(LatitudeBand.X, LatitudeBand.fromLatitude(new Latitude(83.0)));
        // -0.0 + 80 is 80, band index 10, so the equator goes north even as negative zero.
        assertEquals(LatitudeBand.N, new Location(-0.0, 3.0, Datum.WGS84).getNorthing().getBand());
        assertEquals("60", UtmZone.fromLongitude(180.0).toString());
        // 6 × 60 − 183 = 177.
        assertEquals(177.0, UtmZone.fromLongitude(180.0).getCentralMeridian().getValue());
    }

    /**
     * Seconds and minutes that round up to 60 carry into the next minute or degree.
     */
    @Test
    void formattedAnglesCarryRounding() {
        // 59.9996″ rounds to 60.000″ at three places; 151.99999999° is 151° 59.9999994′, which
        // rounds to 60.0000′ at four.
        Location location = new Location(-(33 + 44 / 60.0 + 59.9996 / 3600), 151.99999999, Datum.WGS84);
        assertEquals("S 33° 45′ 0.000″ E 152° 0′ 0.000″", location.formatDegreesMinutesSeconds(3));
        assertEquals("S 33° 45.0000′ E 152° 0.0000′", location.formatDegreesMinutes(4));
    }

    @Test
    void equalEastingsHashAlike() {
        // Two separate instances must agree in both hashCode and equals for contains to find the
        // second one.
        Set<Easting> eastings = new HashSet<>(Set.of(new Easting(500000.0, UtmZone.THIRTY)));
        assertTrue(eastings.contains(new Easting(500000.0, UtmZone.THIRTY)));
    }

    @Test
    void northingOutOfRangeForItsHemisphere() {
        assertThrows(IllegalArgumentException.class, () -> new Northing(1000.0, LatitudeBand.fromLetter("C")));
        assertThrows(IllegalArgumentException.class, () -> new Northing(9999500.0, LatitudeBand.fromLetter("N")));
    }

    @Test
    void latitudeOutOfRange() {
        // 90.5 exceeds the 90° limit of a latitude.
        assertThrows(IllegalArgumentException.class, () -> new Location(90.5, -73.5, Datum.WGS84));
    }
}

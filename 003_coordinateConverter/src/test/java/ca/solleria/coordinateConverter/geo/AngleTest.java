/*
 * Checks the text formats of latitudes, longitudes and UTM coordinates, and the range checks at
 * the limits. The first test's cases round up at the shown precision. For example, 49.99999999° is
 * 49° 59′ 59.999964″, whose seconds print as 60.000 at three decimals, so they carry into 50° 0′
 * 0.000″.
 */
package ca.solleria.coordinateConverter.geo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ca.solleria.coordinateConverter.utm.Datum;

import org.junit.jupiter.api.Test;

class AngleTest {

    /**
     * The copied texts carry seconds and minutes that round up to 60 into the next minute or
     * degree.
     */
    @Test
    void formattedTextCarriesWhatRoundsTo60() {
        assertEquals("N 50° 0′ 0.000″", new Latitude(49.99999999).formatDegreesMinutesSeconds(3));
        assertEquals("S 33° 45′ 0.000″", new Latitude(-(33 + 44 / 60.0 + 59.9996 / 3600)).formatDegreesMinutesSeconds(3));
        // Here -89.9999999999° is 59.999999994′ past 89°, which rounds to 60.000000 at six
        // decimals and carries into 90°.
        assertEquals("W 90° 0.000000′", new Longitude(-89.9999999999).formatDegreesMinutes(6));
        assertEquals("E 12° 30.500000′", new Longitude(12 + 30.5 / 60).formatDegreesMinutes(6));
    }

    @Test
    void utmTextHasTheRequestedDecimals() {
        Coordinate2 coordinate = new Coordinate2(new UtmNorthing(5483070.9123, "U"), new UtmEasting(481898.1234, "10"),
                Datum.WGS84);
        // Each value is rounded to three decimals, so .9123 prints as .912 and .1234 as .123.
        assertEquals("10U E 481898.123 N 5483070.912", coordinate.formatUtm(3));
    }

    /**
     * At 90° latitude or 180° longitude no minutes or seconds can be added.
     */
    @Test
    void degreesAtTheLimitTakeNoMinutesOrSeconds() {
        assertThrows(IllegalArgumentException.class, () -> new Latitude(90, 0.5, 1));
        assertThrows(IllegalArgumentException.class, () -> new Longitude(180, 0, 1.0, 4));
        // At the limit a zero-second 180° is accepted, and its value is expected back as -180.
        assertEquals(-180.0, new Longitude(180, 0, 0.0, 4).getValue());
    }
}

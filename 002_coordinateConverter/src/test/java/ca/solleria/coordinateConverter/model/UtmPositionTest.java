/*
 * Checks that two UtmPositions built from equal eastings (481898.1, zone 10), equal northings
 * (5483070.9, band U) and the same datum are equal and hash alike.
 */
package ca.solleria.coordinateConverter.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ca.solleria.coordinateConverter.utm.Datum;
import ca.solleria.coordinateConverter.utm.Easting;
import ca.solleria.coordinateConverter.utm.LatitudeBand;
import ca.solleria.coordinateConverter.utm.UtmZone;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class UtmPositionTest {

    @Test
    void equalPositionsAreOneKeyInAHashSet() {
        final UtmPosition position = new UtmPosition(new Easting(481898.1, UtmZone.fromZoneId("10")),
                new Northing(5483070.9, LatitudeBand.U), Datum.WGS84);
        final UtmPosition same = new UtmPosition(new Easting(481898.1, UtmZone.fromZoneId("10")),
                new Northing(5483070.9, LatitudeBand.U), Datum.WGS84);
        assertEquals(position, same);
        // A size of 2 would mean equals and hashCode disagree for the position.
        assertEquals(1, new HashSet<>(List.of(position, same)).size());
    }
}

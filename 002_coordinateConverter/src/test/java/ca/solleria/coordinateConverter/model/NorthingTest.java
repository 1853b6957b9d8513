/*
 * Checks that Northing's equals and hashCode agree. Two values 0.05 apart in band U compare equal,
 * and a HashSet of three such northings keeps one entry, which requires equal hash codes as well.
 */
package ca.solleria.coordinateConverter.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ca.solleria.coordinateConverter.utm.LatitudeBand;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class NorthingTest {

    @Test
    void equalNorthingsAreOneKeyInAHashSet() {
        final Northing northing = new Northing(5483070.9, LatitudeBand.U);
        // equals() takes values within 0.1 of each other as equal.
        final Northing nearby = new Northing(5483070.95, LatitudeBand.U);
        assertEquals(northing, nearby);
        assertEquals(1, new HashSet<>(List.of(northing, new Northing(5483070.9, LatitudeBand.U), nearby)).size());
    }
}

package ca.solleria.coordinateConverter.licensing;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * The licence check with the DNAINT stand-in and no licence library file in the working folder.
 */
class DnaValidatorTest {

    @Test
    void refusesWithoutTheLicenceLibrary() {
        assertFalse(DnaValidator.getInstance().isValid());
    }
}

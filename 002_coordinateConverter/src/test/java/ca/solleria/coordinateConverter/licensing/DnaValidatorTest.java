package ca.solleria.coordinateConverter.licensing;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * The licence check refuses when the working folder holds no licence library file (libdna.so,
 * dna.dll or libdna.dylib for this system), as in this build.
 */
class DnaValidatorTest {

    @Test
    void refusesWithoutTheLicenceLibrary() {
        // This holds only while none of libdna.so, dna.dll or libdna.dylib is in the working
        // folder.
        assertFalse(DnaValidator.getInstance().isValid());
    }
}

/*
 * STAND-IN: replaces the SoftwareDNA licence client (com.softworkz.dna.DNAINT, a native library
 * that no public registry serves). It holds only the static calls the licensing code makes, and it
 * always refuses: every check answers with an error code and no licence parameter is ever present.
 */
package com.softworkz.dna;

/**
 * Licence client stand-in: no licence server and no native library stand behind it, so nothing
 * can be validated or activated.
 */
public final class DNAINT {

    /** SoftwareDNA's "no connection" code: the licence server cannot be reached. */
    private static final int ERR_NO_CONNECTION = 1;

    private DNAINT() {
    }

    /** The licence file path is not kept: there is no library to hand it to. */
    public static int DNASetCDMPathName(String cdmPathName) {
        return ERR_NO_CONNECTION;
    }

    public static int DNAValidate(String activationCode) {
        return ERR_NO_CONNECTION;
    }

    public static int DNAValidateCDM(String productKey) {
        return ERR_NO_CONNECTION;
    }

    /** No licence parameter exists, so every name answers null (absent). */
    public static String DNAParam(String name) {
        return null;
    }

    public static String DNAError(int code) {
        return String.format("Software DNA error %d: no licence server is available", code);
    }
}

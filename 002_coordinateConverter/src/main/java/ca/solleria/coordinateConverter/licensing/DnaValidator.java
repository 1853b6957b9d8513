/*
 * Checks that the native Software DNA library beside the application matches one of two expected
 * MD5 hashes for the current operating system. isValid picks Windows, macOS or Linux through
 * SystemUtils and calls a per-OS method. Each method finds the library file, computes a hex MD5
 * and compares it, ignoring case, with a pair of hashes from DnaProperties: 1 and 2 for Windows, 3
 * and 4 for macOS, 5 and 6 for Linux. A missing file, an I/O error, a mismatch or any other OS
 * yields false.
 */
package ca.solleria.coordinateConverter.licensing;

import com.apple.eio.FileManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DnaValidator {

    private static final Logger logger = LogManager.getLogger(DnaValidator.class);

    private static DnaValidator instance = null;

    private static final String WINDOWS_DNA_FILE = "dna.dll";
    private static final String MAC_DNA_FILE = "libdna.dylib";
    private static final String LINUX_DNA_FILE = "libdna.so";

    private String lastPath;

    /**
     * Calling a getter forces DnaProperties to load its resource here. If that load failed, the
     * null properties make this call throw, so the failure surfaces from getInstance rather than
     * from isValid.
     */
    private DnaValidator() {
        // loads the DNA properties up front
        DnaProperties.getInstance().getProductKey();
    }

    public static DnaValidator getInstance() {
        if (instance == null) {
            instance = new DnaValidator();
        }
        return instance;
    }

    public final boolean isValid() {
        boolean valid;

        // Only these three branches can return true; on any other OS the result is false without
        // touching the file system.
        if (SystemUtils.IS_OS_WINDOWS) {
            valid = validateWindows();
        }
        else if (SystemUtils.IS_OS_MAC_OSX) {
            valid = validateMac();
        }
        else if (SystemUtils.IS_OS_LINUX) {
            valid = validateLinux();
        }
        else {
            valid = false;
            logger.error("OS does not support Software DNA");
        }
        return valid;
    }

    private static boolean validateWindows() {
        Path dnaPath;
        // Paths.get with a bare file name resolves against the process working directory, so the
        // library must sit where the application was started.
        if (Files.notExists(dnaPath = Paths.get(WINDOWS_DNA_FILE))) {
            logger.error("Could not find file: {}", dnaPath.toFile().getAbsolutePath());
            return false;
        }
        logger.debug("Found file: {}", dnaPath.toFile().getAbsolutePath());

        String expectedHash1 = DnaProperties.getInstance().getDnaHash1();
        String expectedHash2 = DnaProperties.getInstance().getDnaHash2();
        logger.debug("Expected DNA Hash: {} or {}", expectedHash1, expectedHash2);

        DigestUtils utils;
        String foundHash;
        try {
            // The MD5 covers the whole file contents and comes back as lowercase hex.
            // equalsIgnoreCase accepts a stored hash in either case, and a null expected hash
            // never matches.
            foundHash = (utils = new DigestUtils(DigestUtils.getMd5Digest())).digestAsHex(dnaPath.toFile());
            logger.debug("Found DNA Hash: {}", foundHash);
            if (foundHash.equalsIgnoreCase(expectedHash1) || foundHash.equalsIgnoreCase(expectedHash2)) {
                logger.debug("DNA is valid");
                return true;
            }
            else {
                logger.warn("DNA is NOT valid!");
                return false;
            }
        } catch (IOException ioe) {
            logger.error(ioe);
            return false;
        }
    }

    private static boolean validateMac() {
        Path dnaPath;
        // When the library is not in the working directory, the search falls back to
        // Contents/MacOS inside the application bundle reported by FileManager; that is the only
        // other place checked.
        if (Files.notExists(dnaPath = Paths.get(MAC_DNA_FILE))) {
            String appBundlePathString = FileManager.getPathToApplicationBundle();
            logger.debug("appBundlePathString = {}", appBundlePathString);
            String pathToApplicationBundle;
            dnaPath = Paths.get(pathToApplicationBundle = FileManager.getPathToApplicationBundle())
                            .resolve("Contents")
                            .resolve("MacOS")
                            .resolve(MAC_DNA_FILE);
        }
        if (Files.notExists(dnaPath)) {
            logger.error("Could not find file: {}", dnaPath.toFile().getAbsolutePath());
            return false;
        }
        logger.debug("Found file: {}", dnaPath.toFile().getAbsolutePath());

        String expectedHash1 = DnaProperties.getInstance().getDnaHash3();
        String expectedHash2 = DnaProperties.getInstance().getDnaHash4();
        logger.debug("Expected DNA Hash: {} or {}", expectedHash1, expectedHash2);

        DigestUtils utils;
        String foundHash;
        try {
            // on macOS the hash is taken over the file size, not the file contents
            foundHash = (utils = new DigestUtils(DigestUtils.getMd5Digest())).digestAsHex(Long.valueOf(Files.size(dnaPath)).toString());
            logger.debug("Found DNA Hash: {}", foundHash);
            // For example, a 1048576-byte library hashes the string "1048576", so expected hashes
            // 3 and 4 are digests of size strings.
            if (foundHash.equalsIgnoreCase(expectedHash1) || foundHash.equalsIgnoreCase(expectedHash2)) {
                logger.debug("DNA is valid");
                return true;
            }
            else {
                logger.warn("DNA is NOT valid!");
                return false;
            }
        } catch (IOException ioe) {
            logger.error(ioe);
            return false;
        }
    }

    private static boolean validateLinux() {
        Path dnaPath;
        // Same flow as validateWindows, but with the .so file name and expected hashes 5 and 6.
        if (Files.notExists(dnaPath = Paths.get(LINUX_DNA_FILE))) {
            logger.error("Could not find file: {}", dnaPath.toFile().getAbsolutePath());
            return false;
        }
        logger.debug("Found file: {}", dnaPath.toFile().getAbsolutePath());

        String expectedHash1 = DnaProperties.getInstance().getDnaHash5();
        String expectedHash2 = DnaProperties.getInstance().getDnaHash6();
        logger.debug("Expected DNA Hash: {} or {}", expectedHash1, expectedHash2);

        DigestUtils utils;
        String foundHash;
        try {
            foundHash = (utils = new DigestUtils(DigestUtils.getMd5Digest())).digestAsHex(dnaPath.toFile());
            logger.debug("Found DNA Hash: {}", foundHash);
            if (foundHash.equalsIgnoreCase(expectedHash1) || foundHash.equalsIgnoreCase(expectedHash2)) {
                logger.debug("DNA is valid");
                return true;
            }
            else {
                logger.warn("DNA is NOT valid!");
                return false;
            }
        } catch (IOException ioe) {
            logger.error(ioe);
            return false;
        }
    }
}

/*
 * Loads the dna.properties classpath resource twice. The first, plain load reads product.sku; the
 * second goes through a jasypt EncryptableProperties keyed with that value as its password, so
 * getProperty decrypts values stored in ENC(...) form. The getters hand out the product key used
 * by ActivationState and six expected library hashes used by DnaValidator.
 */
package ca.solleria.coordinateConverter.licensing;

import ca.solleria.coordinateConverter.util.AppInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.properties.EncryptableProperties;

final class DnaProperties {

    private static final Logger logger = LogManager.getLogger(DnaProperties.class);

    private static DnaProperties instance = null;

    private static final String DNA_PROPERTIES_FILE = "dna.properties";

    private Properties properties;

    private DnaProperties() {

        try {
            URL url;
            String resource = String.format("/properties/%s", DNA_PROPERTIES_FILE);
            // The leading slash makes the lookup absolute on the classpath, so the result does not
            // depend on AppInfo's package.
            if ((url = AppInfo.class.getResource(resource)) == null) {
                throw new IOException("Could not open URL for: " + DNA_PROPERTIES_FILE);
            }
            InputStream in1 = url.openStream();
            Properties tempProps = new Properties();
            tempProps.load(in1);
            logger.debug("product.sku loaded");
            // the plain product.sku is the password for the encrypted values
            StandardPBEStringEncryptor encryptor;
            (encryptor = new StandardPBEStringEncryptor()).setPassword(tempProps.getProperty("product.sku"));
            // A second stream is opened because the plain load has already consumed the first.
            InputStream in2 = url.openStream();
            properties = new EncryptableProperties(encryptor);
            properties.load(in2);
            in1.close();
            in2.close();
        } catch (IOException ioe) {
            // On failure the error is only logged and properties stays null, so every getter then
            // throws NullPointerException.
            logger.error(ioe);
        }
    }

    static DnaProperties getInstance() {
        if (instance == null) {
            instance = new DnaProperties();
        }
        return instance;
    }

    final String getProductKey() {
        return properties.getProperty("product.key");
    }

    final String getDnaHash1() {
        return properties.getProperty("dna.hash.1");
    }

    final String getDnaHash2() {
        return properties.getProperty("dna.hash.2");
    }

    final String getDnaHash3() {
        return properties.getProperty("dna.hash.3");
    }

    final String getDnaHash4() {
        return properties.getProperty("dna.hash.4");
    }

    final String getDnaHash5() {
        return properties.getProperty("dna.hash.5");
    }

    final String getDnaHash6() {
        return properties.getProperty("dna.hash.6");
    }
}

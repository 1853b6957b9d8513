/*
 * Reads application metadata once from the XML properties resource /properties/appInfo.xml and
 * serves it as strings. The first getInstance call runs the private constructor, which loads the
 * file into properties. After that, every getter only looks keys up in that shared object. A
 * missing key comes back as null, or as the text "null" inside the formatted getters. The Java
 * runtime details come straight from system properties and need no instance.
 */
package ca.solleria.coordinateConverter.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public final class AppInfo {

    /** The singleton instance of this helper. */
    private static AppInfo instance = null;

    /**
     * Resolved under /properties/ from the classpath root, so the resource must sit in a top-level
     * properties folder.
     */
    private static final String appInfoFileName = "appInfo.xml";
    private Properties properties;

    private AppInfo() {
       try {
           // When the resource is absent, getResource yields null and the else branch raises an
           // IOException. That way both failures reach the same catch, which prints the trace and
           // leaves properties unset.
           URL url = AppInfo.class.getResource(String.format("/properties/%s", appInfoFileName));
           if (url != null) {
               InputStream in = url.openStream();
               this.properties = new Properties();
               this.properties.loadFromXML(in);
               in.close();
           } else {
               throw new IOException("Could not open URL for: " + appInfoFileName);
           }
       } catch (IOException ioe) {
           ioe.printStackTrace();
       }
    }

    public static AppInfo getInstance(){
        // Created lazily on the first call; later calls return the same object, so the file is
        // read once.
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }

    public final String getAppName() {
        return properties.getProperty("app.name");
    }

    public final String getFullVersion() {
        String major = properties.getProperty("major.version");
        String minor = properties.getProperty("minor.version");
        String external = properties.getProperty("external.build");
        String internal = properties.getProperty("internal.build");
        return String.format("%s.%s.%s.%s", major, minor, external, internal);
    }

    public final String getShortVersion() {
        String major = properties.getProperty("major.version");
        String minor = properties.getProperty("minor.version");
        String external = properties.getProperty("external.build");
        return String.format("%s.%s.%s", major, minor, external);
    }

    @SuppressWarnings("unused")
    private String getAuthor(){
        return properties.getProperty("author");
    }

    private String getCompany() {
        return properties.getProperty("company");
    }

    public final String getWebsite() {
        return properties.getProperty("website");
    }

    public final String getProductUrl() {
        return properties.getProperty("product.url");
    }

    @SuppressWarnings("unused")
    private String getUpdateUrl() {
        return properties.getProperty("update.url");
    }

    private String getCopyrightYear() {
        return properties.getProperty("copyright.year");
    }

    /**
     * The running Java's full version, e.g. "17.0.9+9".
     */
    public static String getJavaVersion() {
        return System.getProperty("java.runtime.version");
    }

    /**
     * The vendor's name for the running Java build, or null when the vendor sets none.
     */
    public static String getOpenjdkVendorVersion() {
        return System.getProperty("java.vendor.version");
    }

    public final String getCopyright() {
        String company = getCompany();
        String copyrightYear = getCopyrightYear();
        return String.format("\u00a9 %s %s", copyrightYear, company);
    }
}

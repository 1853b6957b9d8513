package ca.solleria.coordinateConverter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

public final class AppProperties
{
    /**
     * Stays null until the first getInstance call, then holds the only instance.
     */
    private static AppProperties instance = null;


    private Properties properties;

    /**
     * A bad XML format or an I/O error only prints a stack trace to standard error, so
     * construction still completes and getInstance still returns an object.
     */
    private AppProperties()
    {
        try
        {
            final ClassLoader classLoader = ClassLoader.getSystemClassLoader();
            // The resource is looked up at the classpath root. getResource returns null rather
            // than throwing when it is absent, which is why null is checked explicitly.
            final URL url = classLoader.getResource("appProperties.xml");
            if (url == null)
            {
                throw new IOException("Could not open URL for: appProperties.xml");
            }
            final InputStream inputStream = url.openStream();
            properties = new Properties();

            properties.loadFromXML( inputStream );

            inputStream.close();
        }
        catch (final InvalidPropertiesFormatException ipfe)
        {
            ipfe.printStackTrace();
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }

    }

    public static AppProperties getInstance()
    {
        if (instance == null)
        {
            instance = new AppProperties();
        }

        return instance;
    }

    public final String getAppName() { return properties.getProperty("app.name"); }

    public final String getMacMenuAppName() { return properties.getProperty("mac.menu.app.name"); }

    public final String getVersion()
    {
        final String majorVersion    = properties.getProperty("major.version");
        final String minorVersion    = properties.getProperty("minor.version");
        final String externalBuild   = properties.getProperty("external.build");
        final String internalBuild   = properties.getProperty("internal.build");

        return String.format( "%s.%s.%s.%s",
                majorVersion, minorVersion, externalBuild, internalBuild );
    }

    public final String getWebsite()
    {
        return properties.getProperty("website");
    }

    public final String getCopyright()
    {
        return String.format("© %s %s", properties.getProperty("copyright.year"),
                properties.getProperty("company"));
    }
}

/*
 * Supplies a fixed list of acknowledgement entries for third-party components, each with a name, a
 * description and a web address held as text. getCredits builds all entries fresh in a set order.
 * getUri turns the stored text into a URI only when asked, logging the problem and returning null
 * when the text does not parse.
 */
package ca.solleria.coordinateConverter.geo;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class Credit
{
    /**
     * Used only to report addresses that fail URI parsing.
     */
    private static final Logger LOG = Logger.getLogger( Credit.class );

    private String name;
    private String description;
    /**
     * Kept as a String, so a malformed address surfaces only when getUri is called, not when the
     * list is built.
     */
    private String url;

    private Credit()
    {

    }

    /**
     * Both constructors are private, so getCredits is the only way to obtain instances.
     */
    private Credit( final String name, final String description, final String urlString )
    {
        this.name = name;
        this.description = description;
        this.url = urlString;
    }

    /**
     * Returns a new mutable list on every call, so changing it does not affect later calls. The
     * order of the add calls below is the order callers see.
     */
    public static ArrayList<Credit> getCredits()
    {
        final ArrayList<Credit> creditList = new ArrayList<>();

        final Credit log4j = new Credit( "Apache Log4j", "Provides Logging Services for Java applications.", "http://logging.apache.org/log4j/1.2/index.html" );
        final Credit commonsIO = new Credit( "Apache Commons IO", "Commons IO is a library of utilities to assist with developing IO functionality", "http://commons.apache.org/proper/commons-io/" );
        final Credit glyfx = new Credit( "GlyFX", "Provides User Interface Icons", "http://www.glyfx.com" );
        final Credit iconsLand = new Credit( "Icons-Land", "Provides Map Marker images", "http://www.icons-land.com" );
        final Credit jide = new Credit( "JIDE Common Layer", "JIDE Common Layer has nearly 100k lines of code and over 30 components and utilities.", "http://www.jidesoft.com/products/oss.htm" );
        final Credit jMapViewer = new Credit( "JMapViewer", "JMapViewer is a java component which allows to easily integrate an OSM map view into your Java application.", "http://wiki.openstreetmap.org/wiki/JMapViewer" );
        final Credit mig = new Credit( "MiG Layout", "MigLayout - Easy to use yet very powerful Java Swing, JavaFX 2 and SWT layout manager", "http://www.miglayout.com/" );
        final Credit quaqua = new Credit( "Quaqua", "The Quaqua Look and Feel (Quaqua) is a user interface library for Java applications which wish to closely adhere to the Apple Human Interface Guidelines for Mac OS X.", "http://www.randelshofer.ch/quaqua/" );
        final Credit swingX = new Credit( "SwingX", "Contains extensions to the Swing GUI toolkit, including new and enhanced components that provide functionality commonly required by rich client applications.", "https://swingx.java.net/" );
        final Credit utmConversion = new Credit( "UTM Conversion", "Provides code to convert between UTM and Latitude/Longitude", "http://www.ibm.com/developerworks/java/library/j-coordconvert/" );

        creditList.add( log4j );
        creditList.add(commonsIO);
        creditList.add(glyfx );
        creditList.add(iconsLand);
        creditList.add(jide);
        creditList.add(jMapViewer);
        creditList.add(mig );
        creditList.add(quaqua);
        creditList.add(swingX );
        creditList.add(utmConversion);

        return creditList;
    }

    public final String getName()
    {
        return this.name;
    }

    public final String getDescription()
    {
        return this.description;
    }

    /**
     * The text is parsed again on each call. When its syntax is invalid the error is logged and
     * null is returned, so callers must check for null before using the result.
     */
    public final URI getUri()
    {
        URI uri = null;
        try
        {
            uri = new URI( this.url );
        }
        catch (URISyntaxException use)
        {
            LOG.error( String.format( "Error creating URI for: %s", this.url), use );
        }

        return uri;
    }
}

/*
 * Builds the About box's credits as table rows. Each row holds two read-only JavaFX properties: a
 * UrlHyperlink made from a library name and its site, and a plain description. The private
 * constructor parses the site string into a URL, so rows can only come from getCredits.
 */
package ca.solleria.coordinateConverter.model;

import ca.solleria.coordinateConverter.f.UrlHyperlink;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;

/**
 * One row of the About box's credits table: a third-party library, shown as a link to its site,
 * and what it does for the application.
 */
public final class CreditRow
{
    /**
     * The wrapper can be set only inside this class, and nameProperty hands out its read-only
     * view. A table can therefore observe the link but never replace it. The bean is this row and
     * the property name is "name".
     */
    private final ReadOnlyObjectWrapper<UrlHyperlink> name = new ReadOnlyObjectWrapper<>( this, "name" );
    public final ReadOnlyObjectProperty<UrlHyperlink> nameProperty( ) { return this.name.getReadOnlyProperty( ); }

    private final ReadOnlyStringWrapper description = new ReadOnlyStringWrapper( this, "description" );
    public final ReadOnlyStringProperty descriptionProperty( ) { return this.description.getReadOnlyProperty( ); }

    /**
     * The three strings are the display name, the description text and the site address, in that
     * order.
     */
    private CreditRow( final String name, final String description, final String url )
    {
        try
        {
            // The URL constructor parses the string. A string with no known protocol, for example
            // one missing "https:", throws MalformedURLException before any property is set.
            this.name.set( new UrlHyperlink( name, new URL( url ) ) );
        }
        catch ( MalformedURLException mue )
        {
            // The exception is wrapped as an unchecked IllegalArgumentException, so getCredits
            // needs no throws clause. List.of evaluates every row first, so one bad address makes
            // the whole call fail and no list comes back.
            throw new IllegalArgumentException( mue );
        }
        this.description.set( description );
    }

    /**
     * Builds new rows on each call (the links are JavaFX controls), in display order.
     */
    public static Iterable<CreditRow> getCredits( )
    {
        // List.of returns an unmodifiable list, so a caller cannot add, remove or reorder credits.
        return List.of(
                new CreditRow( "OpenJFX", "The JavaFX user interface toolkit.", "https://openjfx.io/" ),
                new CreditRow( "ControlsFX", "Extra controls, validation and dialogs for JavaFX.",
                        "https://controlsfx.github.io/" ),
                new CreditRow( "JMetro", "The Metro style themes for JavaFX.",
                        "https://pixelduke.com/java-javafx-theme-jmetro/" ),
                new CreditRow( "mapjfx", "The map view, its markers and the tile cache.",
                        "https://www.sothawo.com/projects/mapjfx/" ),
                new CreditRow( "MiG Layout", "MigLayout - Easy to use yet very powerful Java Swing, JavaFX 2 and SWT layout manager",
                        "http://www.miglayout.com/" ),
                new CreditRow( "NSMenuFX", "The macOS application menu for JavaFX.",
                        "https://github.com/codecentric/NSMenuFX" ),
                new CreditRow( "Apache Log4j 2", "Provides Logging Services for Java applications.",
                        "https://logging.apache.org/log4j/2.x/" ),
                new CreditRow( "Apache Commons", "Lang, IO, Codec, Math and Validator utilities.",
                        "https://commons.apache.org/" ),
                new CreditRow( "Jasypt", "Java simplified encryption.", "http://www.jasypt.org/" ) );
    }
}

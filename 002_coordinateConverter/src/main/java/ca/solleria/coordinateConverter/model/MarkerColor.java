/*
 * Defines the marker colours offered on the map. Each colour pairs a mapjfx Marker built from the
 * library's provided colours with a thumbnail image resource and a display name. The display name
 * is the text form of a constant: fromPreferencesValue maps it back to the constant, and
 * getCssClass derives a label style class from it.
 */
package ca.solleria.coordinateConverter.model;

import com.sothawo.mapjfx.Marker;

import java.net.URL;
import java.util.Locale;

import javafx.scene.image.Image;

public enum MarkerColor
{
    BLUE( "Blue",  "Blue Map Pin",
            "/images/markers/blue-map-marker-24.png",
            Marker.createProvided( Marker.Provided.BLUE ) ),
    GREEN( "Green", "Green Map Pin",
            "/images/markers/green-map-marker-24.png",
            Marker.createProvided( Marker.Provided.GREEN ) ),
    ORANGE("Orange", "Orange Map Pin",
            "/images/markers/orange-map-marker-24.png",
            Marker.createProvided( Marker.Provided.ORANGE ) ),
    RED( "Red", "Red Map Pin",
            "/images/markers/red-map-marker-24.png",
            Marker.createProvided( Marker.Provided.RED ) );

    private final String displayName;
    private final String description;
    private final String thumbnailUrlString;
    private final URL thumbnailUrl;
    private final Marker marker;

    MarkerColor( final String displayName, final String description,
                 final String thumbnailImgURLString, final Marker mapjfxMarker )
    {
        this.displayName = displayName;
        this.description = description;
        this.thumbnailUrlString = thumbnailImgURLString;

        // Resolved once, when the enum loads; getResource yields null if the image is not on the
        // classpath.
        this.thumbnailUrl = MarkerColor.class.getResource( thumbnailImgURLString );
        this.marker = mapjfxMarker;
    }

    /**
     * Compares display names ignoring case, so "red" or "RED" returns RED. Any other text, or
     * null, throws IllegalArgumentException.
     */
    public static MarkerColor fromPreferencesValue( final String preferencesValue )
    {
        for ( MarkerColor markerColor : MarkerColor.values( ) )
        {
            if ( markerColor.toString( ).equalsIgnoreCase( preferencesValue ) )
            {
                return markerColor;
            }
        }

        throw new IllegalArgumentException( String.format(
                "No mapjfx Marker with preferencesValue: %s, could be found.", preferencesValue ) );
    }

    private String getDisplayName( ) { return (this.displayName); }
    private String getDescription() { return (this.description); }
    private URL getThumbnailUrl( ) { return (this.thumbnailUrl); }

    /**
     * Each constant holds a single Marker created at enum initialisation, so every caller gets the
     * same instance.
     */
    public final Marker getMarker( ) { return (this.marker); }

    /**
     * The style class of a marker label in this colour, e.g. "label-blue" (see /css/map.css).
     */
    public final String getCssClass( ) { return "label-" + this.displayName.toLowerCase( Locale.ROOT ); }

    public final Image getThumbnailImage()
    {
        // Looks the resource up again from the stored path and builds a new Image on each call.
        // The image must be on the classpath, because a null URL makes toExternalForm throw
        // NullPointerException.
        return new Image( this.getClass( ).getResource( this.thumbnailUrlString ).toExternalForm( ) );
    }

    @Override
    public final String toString( )
    {
        return ( this.displayName );
    }
}

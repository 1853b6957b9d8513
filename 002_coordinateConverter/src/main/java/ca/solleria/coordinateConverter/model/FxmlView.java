/*
 * Maps each application screen to its FXML resource, resolving the path to a URL once, when the
 * enum constants are initialized, so callers load a view through getUrl.
 */
package ca.solleria.coordinateConverter.model;

import java.net.URL;

public enum FxmlView
{
    MAIN_APPLICATION_VIEW_FXML( "/views/MainApplicationView.fxml" ),
    DECIMAL_DEGREES_VIEW_FXML( "/views/DecimalDegreesView.fxml" ),
    DEGREE_MINUTES_VIEW_FXML( "/views/DegreeMinutesView.fxml" ),
    DEGREE_MINUTES_SECONDS_VIEW_FXML( "/views/DegreeMinutesSecondsView.fxml" ),
    UTM_VIEW_FXML( "/views/UTMView.fxml" ),
    RESULTS_VIEW_FXML( "/views/ResultsView.fxml" ),
    MAPJFX_VIEW_FXML( "/views/MapjfxView.fxml"),
    OPTIONS_VIEW_FXML( "/views/OptionsView.fxml" ),
    LOGVIEWER_VIEW_FXML( "/views/LogViewerView.fxml"),
    BATCH_CONVERTER_VIEW_FXML( "/views/BatchConverterView.fxml"),
    ABOUT_VIEW_FXML( "/views/AboutView.fxml");

    private final URL url;

    FxmlView( String resourcePath )
    {
        // The path is resolved against the classpath, so a missing resource leaves that constant's
        // URL null.
        this.url = this.getClass().getResource( resourcePath );
    }

    public final URL getUrl( )
    {
        return url;
    }
}

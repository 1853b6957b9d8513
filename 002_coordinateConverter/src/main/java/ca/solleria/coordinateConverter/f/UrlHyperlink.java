/*
 * A JavaFX Hyperlink that shows a description, keeps its target URL in an observable property, and
 * shows that URL as a tooltip. When clicked, it asks the desktop to browse the URL. If the
 * platform cannot browse, or browsing fails, nothing visible happens and any failure is only
 * logged.
 */
package ca.solleria.coordinateConverter.f;

import java.awt.Desktop;
import java.net.MalformedURLException;
import java.net.URL;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Tooltip;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A simple {@link Hyperlink} class that opens its URL in the desktop browser.
 */
@ParametersAreNonnullByDefault
public class UrlHyperlink extends Hyperlink {
    private static final Logger logger = LogManager.getLogger(UrlHyperlink.class);
    /**
     * Starts as null and is filled in by the constructor; the click handler reads it when the link
     * is clicked, not when the link is built.
     */
    private final ObjectProperty<URL> url = new SimpleObjectProperty<>(this, "url", null);

    @SuppressWarnings("unused")
    private UrlHyperlink(String urlDescription, String url) throws MalformedURLException {
        // The string must parse as a URL, otherwise MalformedURLException reaches the caller
        // before any control state is set.
        this(urlDescription, new URL(url));
    }

    @SuppressWarnings({"ThisEscapedInObjectConstruction", "WeakerAccess"})
    public UrlHyperlink(String urlDescription, URL url) {
        textProperty().set(urlDescription);
        urlProperty().set(url);
        // The tooltip is built from the URL given to the constructor, so url must be non-null
        // here.
        setTooltip(new Tooltip(url.toExternalForm()));
        setOnAction(ae -> {
            // Both checks are needed: Desktop can be supported while BROWSE is not, and calling
            // browse then would throw.
            if (Desktop.isDesktopSupported() &&
                    Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                try {
                    Desktop.getDesktop().browse(this.url.get().toURI());
                } catch (Exception e) {
                    // The broad catch covers URI conversion errors and I/O failures from browse,
                    // so a bad link never escapes the event handler.
                    logger.warn("Error occurred when attempting to open URL.", e);
                }
            }
        });
    }

    @SuppressWarnings("WeakerAccess")
    private ObjectProperty<URL> urlProperty() {
        return url;
    }

    @SuppressWarnings("unused")
    private URL getUrl() {
        return urlProperty().get();
    }

    @SuppressWarnings("WeakerAccess")
    private void setUrl(URL url) {
        urlProperty().set(url);
    }

    @SuppressWarnings("unused")
    private void openInBrowser() {
        // Repeats the click handler's logic so the link can be opened without a click event.
        if (Desktop.isDesktopSupported() &&
                Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            try {
                Desktop.getDesktop().browse(urlProperty().get().toURI());
            } catch (Exception e) {
                logger.warn("Error occurred when attempting to open URL.", e);
            }
        }
    }
}

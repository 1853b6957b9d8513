package ca.solleria.coordinateConverter.util;

import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Lazily created holder for the system clipboard.
 */
@ParametersAreNonnullByDefault
public final class ClipboardHelper {

    /**
     * Captured once when the instance is built; JavaFX expects clipboard access on the application
     * thread.
     */
    private final Clipboard clipboard = Clipboard.getSystemClipboard();

    /** The singleton instance of this helper. */
    private static ClipboardHelper instance = null;

    /**
     * Private constructor, so that nobody can instantiate it.  Use the getInstance call.
     */
    private ClipboardHelper() {}

    /**
     * Gets the only instance of this helper.
     * @return The only instance of this class.
     */
    public static ClipboardHelper getInstance() {

        if (instance == null) {
            instance = new ClipboardHelper();
        }
        return instance;
    }

    private Clipboard getClipboard() {
        return clipboard;
    }

    /**
     * Replaces the whole clipboard content with just this string.
     */
    public final void copyText(String stringToCopy) {

        ClipboardContent clipboardContent = new ClipboardContent();
        clipboardContent.putString(stringToCopy);
        this.clipboard.setContent(clipboardContent);
    }
}

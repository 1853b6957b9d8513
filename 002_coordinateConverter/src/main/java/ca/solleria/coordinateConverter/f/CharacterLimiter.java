/*
 * Caps the length of a TextField's text by installing a TextFormatter whose filter rewrites edits
 * that are too long. Each call replaces any formatter already set on the field.
 */
package ca.solleria.coordinateConverter.f;

import java.util.function.UnaryOperator;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class CharacterLimiter {

    private static final Logger logger = LogManager.getLogger(CharacterLimiter.class);

    public static void limitTextLength(final TextField textField, final int characterLimit) {
        final UnaryOperator<TextFormatter.Change> limitText = change-> {
            if ( change.isContentChange() ) {
                logger.debug("Original String: >>{}<<", change.getControlNewText());
                // The check uses the text the field would hold after the edit, so typing and
                // pasting are both caught. An over-long edit becomes a replacement of the whole
                // old text by the first characterLimit characters: with limit 5, pasting "xyz"
                // after "abcd" leaves "abcdx".
                if ( change.getControlNewText().length() > characterLimit ) {
                    String truncatedString = StringUtils.left(change.getControlNewText(), characterLimit);
                    logger.debug("Truncated String: >>{}<<", truncatedString);
                    change.setText(truncatedString);
                    change.setRange(0, change.getControlText().length());
                }
            }
            return change;
        };
        textField.setTextFormatter(new TextFormatter<>(limitText));
    }
}

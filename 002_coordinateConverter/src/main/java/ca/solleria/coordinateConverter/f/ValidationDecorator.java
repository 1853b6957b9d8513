/*
 * Shows ControlsFX validation results as a tooltip on the validated control instead of as an
 * overlay graphic. For each validation message it makes one decoration that sets a tooltip holding
 * the message text. The tooltip gets a style class chosen by severity. Removing the decoration
 * clears the control's tooltip. Required-field marking produces no decorations at all.
 */
package ca.solleria.coordinateConverter.f;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Tooltip;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.control.decoration.Decoration;
import org.controlsfx.validation.Severity;
import org.controlsfx.validation.ValidationMessage;
import org.controlsfx.validation.decoration.AbstractValidationDecoration;

/**
 * Validation decoration that shows validation messages as tooltips on the
 * target control, styled according to the message severity.
 */
public class ValidationDecorator extends AbstractValidationDecoration {
    private static final Logger logger = LogManager.getLogger(ValidationDecorator.class);
    /**
     * Carries only the severity and text it was built with. All visible effect happens on the
     * target control's tooltip.
     */
    final class TooltipDecoration extends Decoration {
        private final Severity severity;
        private final String text;
        private ValidationDecorator owner;

        TooltipDecoration(Severity severity, String text) {
            this.severity = severity;
            this.text = text;
        }

        @Override
        public final Node applyDecoration(Node targetNode) {
            // Targets that are not Controls cannot hold a tooltip this way and are left untouched.
            if (targetNode instanceof Control ) {
                Tooltip tooltip = new Tooltip();
                Control control = (Control) targetNode;
                tooltip.setText(text);
                // Only WARNING and ERROR get a style class, so stylesheets can colour them. Other
                // severities get a plain tooltip.
                if (this.severity == Severity.WARNING) {
                    tooltip.getStyleClass().add("warning-tooltip");
                } else if (this.severity == Severity.ERROR) {
                    tooltip.getStyleClass().add("error-tooltip");
                }
                logger.debug("Tooltip Style classes: {}", tooltip.getStyleClass());
                control.setTooltip(tooltip);
            }
            // Returning null means no node is added over the control; the tooltip is the only
            // visual.
            return null;
        }

        @Override
        public final void removeDecoration(Node targetNode) {
            if (targetNode instanceof Control) {
                Control control = (Control) targetNode;
                // Clears whatever tooltip the control holds, including one it had before
                // validation.
                control.setTooltip(null);
            }
        }
    }

    @Override
    protected Collection<Decoration> createValidationDecorations(ValidationMessage message) {
        logger.debug("Inside createValidationDecorations");
        Decoration decoration = new TooltipDecoration(message.getSeverity(), message.getText());
        List<Decoration> decorations = new ArrayList<>();
        decorations.add(decoration);
        return decorations;
    }

    @Override
    protected Collection<Decoration> createRequiredDecorations(Control target) {
        logger.debug("Inside createRequiredDecorations");
        return Collections.emptyList();
    }
}

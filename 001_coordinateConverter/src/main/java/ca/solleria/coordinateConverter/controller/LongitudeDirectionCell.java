package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.utm.Hemisphere;

import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.ComboBoxListCell;

/**
 * This class does the following:
 * <ul>
 *     <li>A tooltip is applied to each ComboBoxListCell</li>
 *     <li>The cringe-worthy null case is removed with setGraphic(null);</li>
 * </ul>
 */
final class LongitudeDirectionCell extends ComboBoxListCell<Hemisphere> {

    LongitudeDirectionCell(DegreeMinutesSecondsController controller) {}

    @Override
    public final void updateItem(Hemisphere item, boolean empty) {
        super.updateItem(item, empty);
        // Empty or null cells have their text and graphic cleared, so a reused cell does not keep
        // showing its previous hemisphere.
        if (!empty && (item != null)) {
            Tooltip tooltip = new Tooltip(item.getDescription());
            setText(item.getDisplayName());
            setTooltip(tooltip);
        } else {
            setText(null);
            setGraphic(null);
        }
    }

}

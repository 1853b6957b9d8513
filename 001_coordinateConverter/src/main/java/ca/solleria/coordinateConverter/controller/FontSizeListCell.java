/*
 * Renders each FontSize entry in the options dialog's font size combo box as its display name,
 * with a tooltip holding its description. OptionsController installs it through the combo box's
 * cell factory, so the tooltip shows on the dropdown entries.
 */
package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.preferences.FontSize;

import javafx.scene.control.ListCell;
import javafx.scene.control.Tooltip;

/**
 * ListCell used by the FontSize ComboBox. Used to display a tooltip describing each font size.
 *
 *
 */
final class FontSizeListCell extends ListCell<FontSize> {

    private OptionsController owner;

    FontSizeListCell(final OptionsController owner) {
        this.owner = owner;

    }

    private void updateItemDisplay(FontSize item, boolean empty) {
        super.updateItem(item, empty);

        // An empty or null cell has its text and graphic cleared, so a reused cell does not keep
        // the previous entry's name.
        if (empty || item == null) {
            setText(null);
            setGraphic(null);
        } else {
            Tooltip tooltip = new Tooltip(item.getDescription());
            setText(item.getDisplayName());
            setTooltip(tooltip);
        }
    }

    @Override
    public final void updateItem(FontSize item, boolean empty) {
        updateItemDisplay(item, empty);
    }
}

package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.preferences.Theme;

import javafx.scene.control.ListCell;
import javafx.scene.control.Tooltip;

/**
 * ListCell used by the Theme ComboBox. Used to display a tooltip to explain themes.
 *
 *
 */
final class ThemeListCell extends ListCell<Theme> {

    private OptionsController owner;

    /**
     * The owner reference is kept but no method of this cell reads it.
     */
    ThemeListCell(final OptionsController owner) {
        this.owner = owner;
    }

    /**
     * Cells are reused, so empty or null items must clear the text and graphic or stale content
     * stays visible.
     */
    private void updateItemDisplay(Theme item, boolean empty) {
        super.updateItem(item, empty);

        if (empty || item == null) {
            setText(null);
            setGraphic(null);
            setTooltip(null);
        } else {
            // A new Tooltip is built on every update; the tooltip is cleared when the cell is
            // emptied.
            Tooltip tooltip = new Tooltip(item.getDescription());
            setText(item.toString());
            setTooltip(tooltip);
        }
    }

    @Override
    public final void updateItem(Theme item, boolean empty) {
        updateItemDisplay(item, empty);
    }
}

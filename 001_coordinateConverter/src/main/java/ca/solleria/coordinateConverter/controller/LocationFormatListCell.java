package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.coordinates.CoordinateFormat;

import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.ComboBoxListCell;

/**
 * Shows each coordinate format by its display name, with its description as a tooltip.
 */
final class LocationFormatListCell extends ComboBoxListCell<CoordinateFormat> {

  private MapController owner;

  LocationFormatListCell(MapController owner) {

  }

  private void setItemText(CoordinateFormat item, boolean empty) {
    super.updateItem(item, empty);
    // Cells are reused, so empty cells must clear their text and graphic.
    if (empty || item == null) {
      setText(null);
      setGraphic(null);
      return;
    }
    // add a tooltip with the location format description
    Tooltip description = new Tooltip(item.getDescription());
    setText(item.getDisplayName());
    setTooltip(description);
  }

  @Override
  public final void updateItem(CoordinateFormat item, boolean empty) {
    super.updateItem(item, empty);
    // A reused cell must drop its previous text and graphic when it becomes empty.
    if (empty || item == null) {
      setText(null);
      setGraphic(null);
      return;
    }
    // add a tooltip with the location format description
    Tooltip description = new Tooltip(item.getDescription());
    // The display name is the visible text, while the longer description appears only on hover.
    setText(item.getDisplayName());
    setTooltip(description);
  }
}

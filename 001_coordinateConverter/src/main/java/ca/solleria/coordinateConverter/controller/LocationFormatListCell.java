/*
 * Shows each LocationFormat in a combo box list as its name, with a tooltip giving its
 * abbreviation; JavaFX calls updateItem each time the cell is given another item or emptied.
 */
package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.model.LocationFormat;

import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.ComboBoxListCell;

final class LocationFormatListCell extends ComboBoxListCell<LocationFormat> {

  private MapController owner;

  LocationFormatListCell(MapController owner) {

  }

  private void setItemText(LocationFormat item, boolean empty) {
    super.updateItem(item, empty);
    if (empty || item == null) {
      setText(null);
      setGraphic(null);
      return;
    }
    // add a tooltip with the location format description
    Tooltip description = new Tooltip(item.getAbbreviation());
    setText(item.getName());
    setTooltip(description);
  }

  @Override
  public final void updateItem(LocationFormat item, boolean empty) {
    super.updateItem(item, empty);
    // Cells are reused, so an empty or null cell clears its text and graphic rather than keeping
    // what an earlier item set.
    if (empty || item == null) {
      setText(null);
      setGraphic(null);
      return;
    }
    // add a tooltip with the location format description
    Tooltip description = new Tooltip(item.getAbbreviation());
    setText(item.getName());
    setTooltip(description);
  }
}

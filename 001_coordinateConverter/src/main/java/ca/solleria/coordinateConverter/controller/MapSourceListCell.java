/*
 * Shows each MapSource in a combo box list by its display name, which is also its tooltip text;
 * JavaFX calls updateItem whenever the cell gets another item or is emptied.
 */
package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.preferences.MapSource;

import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.ComboBoxListCell;

final class MapSourceListCell extends ComboBoxListCell<MapSource> {

  private MapController owner;

  MapSourceListCell(MapController owner) {

  }

  private void setItemText(MapSource item, boolean empty) {
    super.updateItem(item, empty);
    if (empty || item == null) {
      setText(null);
      setGraphic(null);
      return;
    }
    // add a tooltip with the map source name
    Tooltip tooltip = new Tooltip(item.getDisplayName());
    setText(item.getDisplayName());
    setTooltip(tooltip);
  }

  @Override
  public final void updateItem(MapSource item, boolean empty) {
    // The superclass call records the new item and empty flag first; the empty or null case then
    // blanks the reused cell.
    super.updateItem(item, empty);
    if (empty || item == null) {
      setText(null);
      setGraphic(null);
      return;
    }
    // add a tooltip with the map source name
    Tooltip tooltip = new Tooltip(item.getDisplayName());
    setText(item.getDisplayName());
    setTooltip(tooltip);
  }
}

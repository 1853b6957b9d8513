/*
 * Shows each MarkerColor in a combo box list as its toString text beside an ImageView of its
 * thumbnail image, refreshed by updateItem each time JavaFX reuses the cell.
 */
package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.model.MarkerColor;

import javafx.scene.control.cell.ComboBoxListCell;
import javafx.scene.image.ImageView;

final class MarkerColourListCell extends ComboBoxListCell<MarkerColor> {

  private MapController owner;

  MarkerColourListCell(MapController owner) {

  }

  private void setItemText(MarkerColor item, boolean empty) {
    super.updateItem(item, empty);
    if (empty || item == null) {
      setText(null);
      setGraphic(null);
      return;
    }
    // add a colour image, and colour name
    setText(item.toString());
    ImageView imageView = new ImageView(item.getThumbnailImage());
    setGraphic(imageView);
  }

  @Override
  public final void updateItem(MarkerColor item, boolean empty) {
    super.updateItem(item, empty);
    if (empty || item == null) {
      setText(null);
      setGraphic(null);
      return;
    }
    // add a colour image, and colour name
    setText(item.toString());
    // A fresh ImageView is made on each update, since a JavaFX node sits in only one parent at a
    // time and the list's cells show different items.
    setGraphic(new ImageView(item.getThumbnailImage()));
  }
}

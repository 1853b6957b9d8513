/*
 * A list cell renderer that shows a Datum's description as the cell's tooltip. The tooltip is
 * cleared for any other value or an empty description, because the same component is reused for
 * every cell and would otherwise keep an earlier cell's tooltip.
 */
package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.utm.Datum;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;

public final class TooltipListCellRenderer extends DefaultListCellRenderer {

  public final Component getListCellRendererComponent(
      JList<?> list,
      Object value,
      int index,
      boolean isSelected,
      boolean cellHasFocus) {

    JComponent comp = (JComponent)
        super.getListCellRendererComponent(list, value, index, isSelected,
            cellHasFocus);

    if (value != null && value instanceof Datum) {
      String toolTipText = ((Datum) value).getDescription();
      if (! toolTipText.equals("")) {
        comp.setToolTipText(toolTipText);
      } else {
        // A null tooltip turns the tooltip off, rather than showing an empty box.
        comp.setToolTipText(null);
      }
    } else { 
      comp.setToolTipText(null);
    } 

    return comp;
  }
}

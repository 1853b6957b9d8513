/*
 * A read-only Swing table model that lists the credits from Credit.getCredits(), one row per
 * credit, with name, description and link columns. The column indices are public constants so the
 * dialog can pack and render columns by index. The list is fetched once, in the constructor.
 */
package ca.solleria.coordinateConverter.controller;

import ca.solleria.coordinateConverter.geo.Credit;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/////////////////////////////////////////////////////////////////////////
//
// TABLE: CreditsTableModel
//
/////////////////////////////////////////////////////////////////////////

public final class CreditsTableModel extends AbstractTableModel {
  
  public static int NAME_COLUMN = 0;
  public static int DESCRIPTION_COLUMN = 1;
  public static int LINK_COLUMN = 2;
  
  /**
   * The header texts must stay in the same order as the NAME, DESCRIPTION and LINK index
   * constants.
   */
  private String [] columnNames = 
  {AboutMessages.getMessage("about.name_column_text"), 
   AboutMessages.getMessage("about.description_column_text"),
   AboutMessages.getMessage("about.link_column_name") };
  private ArrayList<Credit> credits;
  
  public CreditsTableModel() {
    credits = Credit.getCredits();
  }
  
  /*
   * Important TableModel Methods
   */
  public final int getRowCount() {
    return credits.size();
  }
  public final int getColumnCount() {
    return columnNames.length;
  }
  
  public final Object getValueAt(int rowIndex, int columnIndex) {
    
    // Grab the description for the current row.
    Credit currentCredit = credits.get(rowIndex);
    
    // Return the column's value.
    if (columnIndex == NAME_COLUMN) {
      return currentCredit.getName();
    } else if (columnIndex == DESCRIPTION_COLUMN) {
      return currentCredit.getDescription();
    } else if (columnIndex == LINK_COLUMN) {
      return currentCredit.getUri();
    }
    // Any column index other than the three known ones gives null.
    return null;
  }
  
  /*
   * Supporting Methods
   */
  public final String getColumnName(int column) {
    return columnNames[column];
  }
  
  /**
   * The class is taken from the value in row 0, so this needs at least one credit and a non-null
   * value in that column.
   */
  public final Class<?> getColumnClass(int columnIndex) {
    Object value = getValueAt(0, columnIndex);
    return value.getClass();
  }
}

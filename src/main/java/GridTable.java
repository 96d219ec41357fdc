import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;

/**
 * JTable based grid using an internal memory based table data model.
 */

class GridTable extends JTable implements MouseListener {
  /**
   * Number of rows last selected.
   */
  private int oldSelectedCount;
  
  /**
   * Add the listener for PropertyChangeEvent objects.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    // JTable's own support takes every listener, the look and feel's too, so each gets the
    // table's property changes and "GridTable.selected" and can be removed.
    super.addPropertyChangeListener(listener);
  }

  /**
   * From MouseListener interface.
   */
  public void mouseClicked(MouseEvent e) {
  }

  /**
   * From MouseListener interface.
   */
  public void mouseEntered(MouseEvent e) {
  }

  /**
   * From MouseListener interface.
   */
  public void mouseExited(MouseEvent e) {
  }

  /**
   * From MouseListener interface.
   */
  public void mousePressed(MouseEvent e) {
  }

  /**
   * From MouseListener interface.
   */
  public void mouseReleased(MouseEvent e) {
    // Only the number of selected rows is tracked, and only on mouse release. A new selection with
    // the same count, or one made from the keyboard, fires nothing.
    int[] selected = getSelectedRows();
    if(selected.length != oldSelectedCount) {
      firePropertyChange("GridTable.selected", oldSelectedCount, selected.length);
      oldSelectedCount = selected.length;
    }
  }

  /**
   * Create a grid table on the given model.
   */
  public GridTable(GridModel model) {
    super(model);
    addMouseListener(this);
  }
}

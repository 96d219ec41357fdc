import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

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
      // Fired through JTable's own property change support, to the listeners added to the table.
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

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JTable;

/**
 * JTable based grid using an internal memory based table data model.
 */

class GridTable extends JTable implements MouseListener {
  /**
   * Notification of selected change to listeners.
   */
  private PropertyChangeSupport changeSupport;

  /**
   * Number of rows last selected.
   */
  private int oldSelectedCount;
  
  /**
   * Add the listener for PropertyChangeEvent objects.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    // JTable's constructor runs before changeSupport is assigned, so a listener added during
    // super(table) is dropped instead of causing a NullPointerException.
    if(changeSupport != null)
      changeSupport.addPropertyChangeListener(listener);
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
      changeSupport.firePropertyChange("GridTable.selected", oldSelectedCount, selected.length);
      oldSelectedCount = selected.length;
    }
  }

  /**
   * Create a grid table on the given model.
   */
  public GridTable(GridModel table) {
    super(table);
    addMouseListener(this);
    // This is assigned after super(table); see addPropertyChangeListener.
    changeSupport = new PropertyChangeSupport(this);
  }
}

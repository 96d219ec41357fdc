import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Internal memory based model for GridTable.
 */

class GridModel extends AbstractTableModel {
  /**
   * Logical offset for column 0 aka "Name"
   */
  public static final int NAME = 0;

  /**
   * Logical offset for column 1 aka "Address"
   */
  public static final int ADDRESS = 1;

  /**
   * Logical offset for column 2 aka "Port"
   */
  public static final int PORT = 2;

  /**
   * Logical offset for column 3 aka "Schedule"
   */
  public static final int SCHEDULE = 3;

  /**
   * Logical offset for column 4 aka "Status"
   */
  public static final int STATUS = 4;

  /**
  * Indication that all changes have been saved to file.
  */
  private boolean saved = true;

  /**
  * Number of columns in the grid.
  */
  private int gridColumns = 5;

  /**
   * Row count, kept equal to the size of each of the five column vectors; every insert or remove
   * changes all five vectors and this count together.
   */
  private int gridRows = 0;

  private CreateEvent createEvent;

  private PropertyChangeSupport changeSupport;

  /**
   * Column 0 is name of site.
   */
  private Vector siteNames;

  /**
   * Column 1 is URL to check.
   */
  private Vector webSites;

  /**
   * Host port number, defaults to 80
   */
  private Vector hostPorts;

  /**
   * Column 3 is schedule.
   */
  private Vector schedules;

  /**
   * Column 4 is fetch status.
   */
  private Vector fetchStatus;

  private Vector listeners;

  /**
   * Add blank rows at the specified location. If no location is specified, then
   * a blank row is added at the end of the grid memory.
   */
  public void addBlankRows(int[] locations) {
    // An empty array appends a single blank row at the end instead of inserting at given
    // positions.
    if (locations.length > 0) {
      // Inserting from the last location to the first means that, for ascending locations, no
      // location still to be handled is shifted by an earlier insert.
      for (int row = locations.length - 1; row >= 0; row--) {
        // Only locations below the current row count insert a row, so this branch never appends.
        if (locations[row] < gridRows) {
          siteNames.insertElementAt("", locations[row]);
          webSites.insertElementAt("", locations[row]);
          // New rows get port 80, the same default readFromFile uses for an unparsable port.
          hostPorts.insertElementAt(new Integer(80), locations[row]);
          schedules.insertElementAt("", locations[row]);
          fetchStatus.insertElementAt("", locations[row]);
          ++gridRows;
        }
      }
      // One INSERT event per location, sent only after all five vectors have their new element,
      // last location first as the rows were inserted.
      for (int row = locations.length - 1; row >= 0; row--) {
        fireTableChanged(new TableModelEvent(this, locations[row], locations[row],
                TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
      }
    } else {
      siteNames.addElement("");
      webSites.addElement("");
      hostPorts.addElement(new Integer(80));
      schedules.addElement("");
      fetchStatus.addElement("");
      ++gridRows;
      fireTableChanged(new TableModelEvent(this, gridRows - 1, gridRows - 1,
              TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
    }
    // Any insert leaves the model unsaved, and listeners always receive a "GridModel.saved" event.
    saved = false;
    notifySaveChange();
  }

  /**
   * Add the listener for PropertyChangeEvent objects.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  /**
   * Delete the rows in the grid table represented by an array of logical rows.
   * All deletions are done in reverse order to minimize the chance of deleting the wrong
   * row.
   *
   * @param rows The set of rows to delete in the grid.
   * @see #fireTableChanged
   */
  public void deleteRows(int[] rows) {
    // An empty array does nothing: no event, and the saved flag is unchanged.
    if (rows.length > 0) {
      // Removing the highest index first keeps the lower indices still to be removed valid when
      // rows ascend. For rows {1, 3}, removing 1 first would move the old row 3 to index 2.
      for (int row = rows.length - 1; row >= 0; row--) {
        // Indices at or past the row count are ignored.
        if (rows[row] < gridRows) {
          siteNames.removeElementAt(rows[row]);
          webSites.removeElementAt(rows[row]);
          hostPorts.removeElementAt(rows[row]);
          schedules.removeElementAt(rows[row]);
          fetchStatus.removeElementAt(rows[row]);
          --gridRows;
        }
      }
      // Here the saved notification goes out before the table events.
      saved = false;
      notifySaveChange();
      // Last row first, as the rows were removed.
      for (int row = rows.length - 1; row >= 0; row--) {
        fireTableChanged(new TableModelEvent(this, rows[row], rows[row],
                TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
      }
    }
  }

  /**
   * Get the number of columns in the grid. (AbstractTableModel interface).
   *
   * @return The number of columns in the grid.
   */
  public int getColumnCount() {
    // Always 5, one per logical offset NAME through STATUS.
    return gridColumns;
  }

  /**
   * Get the name of a grid column using the logical offset for the column.
   * (AbstractTableModel interface).
   * Defined logical offsets:
   * <ul>
   * <li>NAME - Site name string</li>
   * <li>ADDRESS - Address of site</li>
   * <li>PORT - Port to check, defaults to 80</li>
   * <li>SCHEDULE - Schedule</li>
   * <li>STATUS - Fetch status</li>
   * </ul>
   *
   * @param column The offset of the column to get the name for.
   * @return The name of the specified column.
   */
  public String getColumnName(int column) {
    String name;
    switch (column) {
      case NAME:
        name = "Name";
        break;
      case ADDRESS:
        name = "Address";
        break;
      case PORT:
        name = "Port";
        break;
      case SCHEDULE:
        name = "Schedule";
        break;
      case STATUS:
        name = "Status";
        break;
      default:
        // Offsets outside NAME..STATUS get a placeholder title instead of an exception.
        name = "(unknown)";
        break;
    }
    return name;
  }

  /**
   * Get the number of rows in the grid. (AbstractTableModel interface).
   *
   * @return The number of rows in the grid.
   */
  public int getRowCount() {
    return gridRows;
  }

  /**
   * Get a grid cell value based on logical row and column offsets.
   * (AbstractTableModel interface).
   *
   * @param row the offset of the requested row in the grid.
   * @param column the offset of the requested column in the grid.
   * @return The cell data object at the grid cell specified by the logical offsets.
   */
  public Object getValueAt(int row, int column) {
    Object cell;
    switch (column) {
      case NAME:
        // The casts require names, addresses, schedules and status to be Strings and ports to be
        // Integers. A value of another type stored through setValueAt makes this throw
        // ClassCastException.
        cell = (String) siteNames.elementAt(row);
        break;
      case ADDRESS:
        cell = (String) webSites.elementAt(row);
        break;
      case PORT:
        cell = (Integer) hostPorts.elementAt(row);
        break;
      case SCHEDULE:
        cell = (String) schedules.elementAt(row);
        break;
      case STATUS:
        cell = (String) fetchStatus.elementAt(row);
        break;
      default:
        // A column outside 0..4 yields null, but a row outside the vectors throws from
        // Vector.elementAt.
        cell = null;
        break;
    }
    return cell;
  }

  /**
   * Check whether a given cell is editable.
   *
   * @return Whether the cell is editable.
   */
  public boolean isCellEditable(int row, int column) {
    // The table never edits cells itself, so values change only through setValueAt, row inserts,
    // deletes and loads.
    return false;
  }

  /**
   * Get the saved indicator.
   * @return Whether all changes to the grid are saved to file (true) or not (false).
   */
  public boolean isSaved() {
    return saved;
  }

  /**
   * Notify saved change listeners of update in saved flag.
   */
  private final void notifySaveChange() {
    // The old value passed is always the opposite of the new one, so PropertyChangeSupport never
    // suppresses this event.
    changeSupport.firePropertyChange("GridModel.saved", !saved, saved);
  }

  /**
   * Load the data model from the specified file. Each line holds one row of
   * comma separated values.
   * @param file File to read.
   * @return Whether the grid model was successfully loaded from the file.
   */
  public boolean readFromFile(File file) {
    FileReader fr = null;
    BufferedReader br = null;
    String line;
    boolean readError = false;
    // The model counts as unsaved while loading, and becomes saved only if the whole file is read
    // and the reader closes cleanly.
    saved = false;
    notifySaveChange();

    // A missing file throws FileNotFoundException here, leaving both readers null. Nothing is
    // loaded and false is returned.
    try {
      fr = new FileReader(file);
      br = new BufferedReader(fr);
    } catch (IOException e) {
      System.out.println("Error creating " + file.getAbsolutePath());
      e.printStackTrace();
    }
    if (fr != null && br != null) {
      Integer port80 = new Integer(80);
      try {
        while (br.ready())
        {
          line = br.readLine();
          if (line != null) {
            line = line.trim();
            // Rows are appended after any rows already in the model, which is not cleared first.
            CsvString parser = new CsvString(line);
            String siteName = parser.nextValue();
            String webSite = parser.nextValue();
            String portString = parser.nextValue();
            String schedule = parser.nextValue();
            String status = parser.nextValue();
            Integer port;
            // A port field that does not parse as a decimal integer becomes 80.
            try {
              port = new Integer(portString);
            } catch (NumberFormatException e) {
              port = port80;
            }

            siteNames.addElement(siteName);
            webSites.addElement(webSite);
            hostPorts.addElement(port);
            schedules.addElement(schedule);
            fetchStatus.addElement(status);
            ++gridRows;
          }
        }
      } catch (IOException e) {
        System.out.println("Error reading from " + file.getAbsolutePath());
        e.printStackTrace();
        readError = true;
      }
      fireTableDataChanged();
      // Rows read before a read error are kept, but the model stays unsaved.
      try {
        br.close();
        saved = !readError;
        notifySaveChange();
      } catch (IOException e) {
        System.out.println("Error closing " + file.getAbsolutePath());
        e.printStackTrace();
      }
    } else if (fr != null) {
      try {
        fr.close();
      } catch (IOException e) {
        System.out.println("Error closing " + file.getAbsolutePath() + " after a failure to connect it to a PrintWriter object.");
        e.printStackTrace();
      }
    }
    return saved;
  }

  /**
   * Save the data model to the specified file.
   * @param file File to create and save the grid data into.
   * @return Whether the grid model was successfully saved to the file.
   */
  public boolean saveToFile(File file) {
    FileOutputStream stream = null;
    PrintWriter pw = null;
    int row, col;
    // The flag is cleared silently here; the single notification at the end covers every path.
    saved = false;

    // Data is written to the backup file first, and the target is replaced only after the whole
    // write shows no error.
    File backupFile = new BackupFile(file);
    try {
      stream = new FileOutputStream(backupFile);
      pw = new PrintWriter(stream);
    } catch (IOException e) {
      System.out.println("Error creating " + backupFile.getAbsolutePath());
      e.printStackTrace();
    }
    if (stream != null && pw != null) {
      for (row = 0; row < gridRows; row++) {
        // PrintWriter never throws on write; checkError flushes and reports a failure, and the
        // loops stop at the first one.
        if (!pw.checkError()) {
          for (col = 0; col < gridColumns; col++) {
            if (!pw.checkError()) {
              if (col > 0)
                pw.print(',');
              // Every column but PORT is written in double quotes, e.g.
              // "Home","example.org",8080,"","".
              if (col != PORT)
                pw.print('\"');
              pw.print(getValueAt(row, col));
              if (col != PORT)
                pw.print('\"');
            } else
              break;
          }
          pw.println();
        } else
          break;
      }
      // Closing before checkError lets errors from the final flush count too.
      pw.close();
      if (!pw.checkError()) {
        // The old file, if any, is deleted first because renaming onto an existing file is
        // platform dependent. If the delete fails, saved stays false and the backup file remains.
        if (!file.exists() || file.delete()) {
          saved = backupFile.renameTo(file);
          if (!saved)
            System.out.println("Unable to rename " + backupFile.getAbsolutePath() + " to " + file.getAbsolutePath());
        } else
          System.out.println("Unable to delete the old " + file.getAbsolutePath() + " file.");
      }
    } else if (stream != null) {
      try {
        stream.close();
      } catch (IOException e) {
        System.out.println("Error closing " + backupFile.getAbsolutePath() + " after a failure to connect it to a PrintWriter object.");
        e.printStackTrace();
      }
    }
    notifySaveChange();
    return saved;
  }

  /**
   * Set a grid cell value based on logical row and column offsets.
   * (AbstractTableModel interface).
   *
   * @param row the offset of the requested row in the grid.
   * @param column the offset of the requested column in the grid.
   * @see #getValueAt
   */
  public void setValueAt(Object value, int row, int column) {
    // An unknown column stores nothing, yet the model is still marked unsaved and an update event
    // is fired.
    switch (column) {
      case NAME:
        siteNames.setElementAt(value, row);
        break;
      case ADDRESS:
        webSites.setElementAt(value, row);
        break;
      case PORT:
        hostPorts.setElementAt(value, row);
        break;
      case SCHEDULE:
        schedules.setElementAt(value, row);
        break;
      case STATUS:
        fetchStatus.setElementAt(value, row);
        break;
    }
    saved = false;
    notifySaveChange();
    // The update covers the whole row, not just the changed column.
    fireTableChanged(new TableModelEvent(this, row, row, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
  }

  /**
   * Create a new grid model with empty columns.
   */
  public GridModel() {
    // Five empty vectors match the initial row count of 0.
    siteNames = new Vector();
    webSites = new Vector();
    hostPorts = new Vector();
    schedules = new Vector();
    fetchStatus = new Vector();
    changeSupport = new PropertyChangeSupport(this);
  }
}

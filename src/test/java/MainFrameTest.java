/*
 * Exercises window mode end to end, working the window only through its menus, option panes, file
 * chooser, posted mouse clicks and key events. Each test then checks the grid table and the menu
 * states. Before each test, Main.main runs with no arguments, waitFor polls until the MainFrame
 * shows, and the table and model are taken from that frame. Steps that may open a modal dialog are
 * posted with later, which then drains the event queue through idle. One TestPage server per class
 * serves the pages that downloads fetch, and every window is disposed after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Window mode, driven through its menus, dialogs and posted mouse clicks. Needs a display.
 */
public class MainFrameTest {
  /** Port of the test page server. */
  private static int port;

  /**
   * Set afresh by start for each test; open() in MainFrame puts a new GridModel into the table, so
   * after Open the model field no longer matches the table's model.
   */
  private MainFrame frame;
  private GridTable table;
  private GridModel model;

  @BeforeClass
  public static void startServer() throws Exception {
    port = TestPage.start();
  }

  @Before
  public void start() throws Exception {
    // Main returns without handing back the frame, so it is found by polling the showing windows.
    Main.main(new String[0]);
    frame = (MainFrame) waitFor(MainFrame.class);
    table = (GridTable) find(frame, GridTable.class).get(0);
    model = (GridModel) table.getModel();
  }

  @After
  public void close() {
    // Disposing dialogs and WebPage windows too means none is still showing when the next test
    // calls waitFor.
    for (Window window : Window.getWindows())
      window.dispose();
  }

  //---------------------------------------//
  //              Helpers                  //
  //---------------------------------------//

  /** Run on the event thread without waiting, since it may open a modal dialog. */
  private static void later(Runnable run) throws Exception {
    // invokeAndWait would block here until a modal dialog opened by the action closed, so the
    // action is posted and idle lets it run as far as that dialog.
    SwingUtilities.invokeLater(run);
    idle();
  }

  /** Let the event thread handle what was posted, and what that posted in turn. */
  private static void idle() throws Exception {
    // Each empty invokeAndWait returns only after the events queued before it have run, so three
    // rounds also cover events posted by those handlers, and by the handlers after them.
    for (int i = 0; i < 3; i++)
      SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
  }

  /** The components of a type inside a container, in order. */
  private static List<Component> find(Container container, Class<?> type) {
    // Searches depth first; a matching container is both added and searched, so nested matches
    // follow it in the list.
    List<Component> found = new ArrayList<Component>();
    for (Component component : container.getComponents()) {
      if (type.isInstance(component))
        found.add(component);
      if (component instanceof Container)
        found.addAll(find((Container) component, type));
    }
    return found;
  }

  /** Wait for a showing window that is, or holds, a component of the type. */
  private static Component waitFor(Class<?> type) throws Exception {
    // Up to 200 rounds of idle plus 50 ms, about ten seconds; a window of the type is returned
    // itself, otherwise the first match inside the first showing window that has one.
    for (int wait = 0; wait < 200; wait++) {
      idle();
      for (Window window : Window.getWindows()) {
        if (!window.isShowing())
          continue;
        if (type.isInstance(window))
          return window;
        List<Component> found = find(window, type);
        if (!found.isEmpty())
          return found.get(0);
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no " + type.getName() + " shown");
  }

  /** The menu item with the text. */
  private JMenuItem item(String text) {
    // Returns the first item with exactly this text, taking the menus in menu bar order.
    for (int menu = 0; menu < frame.getJMenuBar().getMenuCount(); menu++)
      for (Component item : frame.getJMenuBar().getMenu(menu).getMenuComponents())
        if (((JMenuItem) item).getText().equals(text))
          return (JMenuItem) item;
    throw new AssertionError("no menu item " + text);
  }

  /** Click a menu item as the user does. */
  private void menu(String text) throws Exception {
    final JMenuItem item = item(text);
    // doClick(0) fires the item's action listeners at once with no pressed delay, on the event
    // thread.
    later(new Runnable() { public void run() { item.doClick(0); } });
  }

  /** Click a button with the text in a window. */
  private static void button(Window window, String text) throws Exception {
    // Clicks every button with that text, each one through later.
    for (final Component button : find(window, JButton.class))
      if (((JButton) button).getText().equals(text))
        later(new Runnable() { public void run() { ((JButton) button).doClick(0); } });
  }

  /** Give an answer in the option pane shown. */
  private static void answer(final int option) throws Exception {
    final JOptionPane pane = (JOptionPane) waitFor(JOptionPane.class);
    // Setting the value closes the dialog built by showConfirmDialog, which then returns this
    // option to MainFrame.
    later(new Runnable() { public void run() { pane.setValue(option); } });
  }

  /** Choose a file in the file chooser shown. */
  private static void choose(final File file) throws Exception {
    final JFileChooser chooser = (JFileChooser) waitFor(JFileChooser.class);
    // approveSelection makes showOpenDialog or showSaveDialog return APPROVE_OPTION with this
    // file.
    later(new Runnable() { public void run() { chooser.setSelectedFile(file); chooser.approveSelection(); } });
  }

  /** Press the mouse on a row as the user does, with the given keys held. */
  private void clickRow(int row, int keys) throws Exception {
    // Point (x+2, y+2) lies inside the row's first cell, unlike the (-1, -1) that
    // MainFrame.recount uses.
    Rectangle cell = table.getCellRect(row, 0, true);
    new CreateEvent(table).mouseClick(table, System.currentTimeMillis(), InputEvent.BUTTON1_MASK | keys,
        cell.x + 2, cell.y + 2, 1, false);
    idle();
  }

  /** Type a key with modifiers into a field, as pressed or released. */
  private static void key(final JTextField field, final int id, final int modifiers, final int code) throws Exception {
    later(new Runnable() { public void run() {
      // Only pressed or released events are sent, so no character is attached.
      field.dispatchEvent(new KeyEvent(field, id, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
    } });
  }

  /** Add a row at the end of the grid. */
  private void row(final String name, final String address, final int rowPort, final String schedule) throws Exception {
    // Runs and finishes on the event thread before the test reads the table; the row index is the
    // count before the add, because an empty selection makes addBlankRows append one row.
    SwingUtilities.invokeAndWait(new Runnable() { public void run() {
      int row = model.getRowCount();
      model.addBlankRows(new int[0]);
      model.setValueAt(name, row, GridModel.NAME);
      model.setValueAt(address, row, GridModel.ADDRESS);
      model.setValueAt(rowPort, row, GridModel.PORT);
      model.setValueAt(schedule, row, GridModel.SCHEDULE);
    } });
  }

  /** Download through the menu item and wait until all.html is written. */
  private String download(String text) throws Exception {
    // Deleting all.html first means only a file written by this download counts; polling up to 600
    // times 50 ms, about 30 seconds, waits for the closing tag, because the file may be seen half
    // written.
    File all = new File("all.html");
    all.delete();
    menu(text);
    for (int wait = 0; wait < 600 && !(all.exists() && read(all).endsWith("</html>")); wait++)
      Thread.sleep(50);
    return read(all);
  }

  /** A file's text. */
  private static String read(File file) throws Exception {
    // ISO-8859-1 maps each byte to one char, so any content reads without decoding errors.
    return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
  }

  /** A port where nothing listens. */
  private static int closedPort() throws Exception {
    // The port came free from the system and is closed again, so a connection there is normally
    // refused.
    ServerSocket socket = new ServerSocket(0);
    socket.close();
    return socket.getLocalPort();
  }

  //---------------------------------------//
  //               Tests                   //
  //---------------------------------------//

  @Test
  public void startShowsEmptyGrid() throws Exception {
    // Version.fullVersion(null) gives "HttpGet" + " " + "1.16.13".
    assertEquals("HttpGet 1.16.13", frame.getTitle());
    assertEquals(0, table.getRowCount());
    assertEquals("Name Address Port Schedule Status", table.getColumnName(0) + " " + table.getColumnName(1) + " "
        + table.getColumnName(2) + " " + table.getColumnName(3) + " " + table.getColumnName(4));
    assertFalse(item("Save").isEnabled());
    assertFalse(item("Edit row...").isEnabled());
    assertFalse(item("Delete rows").isEnabled());
  }

  @Test
  public void openReadsRowsAndCloseSavesChanges() throws Exception {
    File file = File.createTempFile("grid", ".txt");
    // Four lines: quoted with a leading space, three fields only, unquoted, and empty; the empty
    // line still becomes a row.
    Files.write(file.toPath(), (" \"Home\",\"example.org\",80,\"\",\"\"\n"
        + "\"News\",\"example.org/news\",8080\n"
        + "a,b,81,,\n"
        + "\n").getBytes("ISO-8859-1"));
    menu("Open...");
    choose(file);
    assertEquals(4, table.getRowCount());
    assertEquals("Home", table.getValueAt(0, 0));
    assertEquals(8080, table.getValueAt(1, 2));
    assertEquals("a b 81", table.getValueAt(2, 0) + " " + table.getValueAt(2, 1) + " " + table.getValueAt(2, 2));
    assertEquals("", table.getValueAt(3, 0));
    // A grid just read counts as saved, so Save stays off.
    assertFalse(item("Save").isEnabled());

    // With nothing selected, Add row appends a fifth row and the unsaved change turns Save on.
    menu("Add row");
    assertTrue(item("Save").isEnabled());
    // WINDOW_CLOSING reaches exit(), which asks to save; YES saves to the opened file without a
    // chooser and then disposes the frame.
    later(new Runnable() { public void run() {
      frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    } });
    answer(JOptionPane.YES_OPTION);
    assertFalse(frame.isDisplayable());
    // Every row is written with five fields, strings quoted and an empty port written as 80; line
    // separators are normalised before comparing.
    assertEquals("\"Home\",\"example.org\",80,\"\",\"\"\n\"News\",\"example.org/news\",8080,\"\",\"\"\n"
        + "\"a\",\"b\",81,\"\",\"\"\n\"\",\"\",80,\"\",\"\"\n\"\",\"\",80,\"\",\"\"\n",
        read(file).replace(System.lineSeparator(), "\n"));
    assertFalse(new BackupFile(file).exists());
  }

  @Test
  public void saveWritesNewFileThroughBackup() throws Exception {
    // A new file in a new folder, so save() has no file yet and opens the chooser.
    File file = new File(Files.createTempDirectory("grid").toFile(), "list.txt");
    menu("Add row");
    menu("Save");
    choose(file);
    assertEquals("\"\",\"\",80,\"\",\"\"", read(file).trim());
    assertFalse(new File(file.getParent(), "list.tx@").exists());
    // After the save succeeds, the grid counts as saved again and Save turns off.
    assertFalse(item("Save").isEnabled());
  }

  @Test
  public void addAndDeleteFollowSelection() throws Exception {
    row("first", "", 80, "");
    menu("Add row");
    assertEquals(2, table.getRowCount());
    // recount's click outside every row leaves nothing selected, so Delete rows stays off.
    assertFalse(item("Delete rows").isEnabled());

    clickRow(1, 0);
    assertTrue(item("Delete rows").isEnabled());
    assertTrue(item("Edit row...").isEnabled());
    // Row 0 holds "first"; Add row puts a blank before it, moving "first" to row 1.
    clickRow(0, 0);
    menu("Add row");
    assertEquals(3, table.getRowCount());
    assertEquals("first", table.getValueAt(1, 0));

    // Rows apart: each new row stands before its own selected row, and is selected with it.
    clickRow(0, 0);
    clickRow(2, InputEvent.CTRL_MASK);
    menu("Add row");
    // Rows 0 and 2 selected, one new row before each: 3 + 2 = 5 rows, with 2 new + 2 old = 4
    // selected.
    assertEquals(5, table.getRowCount());
    assertEquals(4, table.getSelectedRowCount());

    // Deleting the four selected rows leaves "first", and the recount turns both items off.
    menu("Delete rows");
    assertEquals(1, table.getRowCount());
    assertEquals("first", table.getValueAt(0, 0));
    assertFalse(item("Delete rows").isEnabled());
    assertFalse(item("Edit row...").isEnabled());
  }

  @Test
  public void editDialogSavesChecksPortAndConfirms() throws Exception {
    row("Old", "example.org", 80, "");
    clickRow(0, 0);
    menu("Edit row...");
    EditGrid dialog = (EditGrid) waitFor(EditGrid.class);
    // MainFrame turns the menus off before making the dialog, and they stay off while it shows.
    assertFalse(frame.getJMenuBar().getMenu(0).isEnabled());
    List<Component> fields = find(dialog, JTextField.class);
    JTextField name = (JTextField) fields.get(0);
    // Text field order in the dialog: 0 is the name and 2 is the port.
    JTextField portField = (JTextField) fields.get(2);

    name.setText("Home");
    portField.setText("abc");
    // A port that is not a number brings up an option pane; after OK the dialog stays and the row
    // is unchanged.
    button(dialog, "OK");
    answer(JOptionPane.OK_OPTION);
    assertTrue(dialog.isShowing());
    assertEquals("Old", table.getValueAt(0, 0));

    // Shift+Delete cuts and Shift+Insert pastes.
    portField.setText("8080");
    portField.selectAll();
    key(portField, KeyEvent.KEY_PRESSED, InputEvent.SHIFT_MASK, KeyEvent.VK_DELETE);
    assertEquals("", portField.getText());
    key(portField, KeyEvent.KEY_PRESSED, InputEvent.SHIFT_MASK, KeyEvent.VK_INSERT);
    assertEquals("8080", portField.getText());
    // A valid port closes the dialog, its EditGrid.visible change turns the menus back on, and the
    // port is stored as the Integer 8080.
    button(dialog, "OK");
    assertFalse(dialog.isShowing());
    assertTrue(frame.getJMenuBar().getMenu(0).isEnabled());
    assertEquals("Home", table.getValueAt(0, 0));
    assertEquals(8080, table.getValueAt(0, 2));

    // NO runs first so the row still reads "Home"; releasing Enter after a change asks for
    // confirmation, and either answer closes the dialog.
    for (int option : new int[] {JOptionPane.NO_OPTION, JOptionPane.YES_OPTION}) {
      menu("Edit row...");
      dialog = (EditGrid) waitFor(EditGrid.class);
      name = (JTextField) find(dialog, JTextField.class).get(0);
      name.setText("Changed");
      key(name, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_ENTER);
      answer(option);
      assertFalse(dialog.isShowing());
      assertEquals(option == JOptionPane.YES_OPTION ? "Changed" : "Home", table.getValueAt(0, 0));
    }
  }

  @Test
  public void downloadFetchesTodaysRowsIntoHtml() throws Exception {
    StringBuffer today = new StringBuffer("-------");
    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Monday (2) marks index 1:
    // "-x-----".
    today.setCharAt(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, 'x');
    row("Home", "127.0.0.1/index.html", port, "");
    row("Dead", "http://127.0.0.1/", closedPort(), today.toString());
    row("Off", "127.0.0.1/index.html", port, "-------");
    // The file goes first because delete removes only an empty folder, so the download has to make
    // html again.
    new File("html/01.htm").delete();
    new File("html").delete();

    // With no rows selected, the test expects the empty-schedule row and today's row to be fetched
    // and the all-dash row skipped.
    String all = download("Download");
    assertEquals("Done", table.getValueAt(0, 4));
    assertEquals("Failed", table.getValueAt(1, 4));
    assertEquals("", table.getValueAt(2, 4));
    // Pages are numbered by grid row and listed in all.html even when they fail.
    assertEquals("<html>\n<a href=\"html/01.htm\" target=\"right\">Home</a><br>\n"
        + "<hr><a href=\"html/02.htm\" target=\"right\">Dead</a><br>\n</html>", all);
    // The saved page gains a BASE HREF with address and port, and the BODY event handler loses its
    // attribute name.
    assertTrue(read(new File("html/01.htm")).startsWith(
        "<html><head>\n<BASE HREF=\"http://127.0.0.1:" + port + "/index.html\"><title>T</title></head>\n<BODY =\"bye()\""));
    assertFalse(new File("html/03.htm").exists());
  }

  @Test
  public void downloadAndViewOpensPageWindow() throws Exception {
    // The row is selected, so it is fetched although its schedule marks no day.
    row("Home", "127.0.0.1/index.html", port, "-------");
    clickRow(0, 0);
    download("Download and view");
    assertEquals("Done", table.getValueAt(0, 4));
    assertEquals("Home", ((WebPage) waitFor(WebPage.class)).getTitle());
  }

  @Test
  public void stopEndsFetchFromSilentServer() throws Exception {
    // Connections complete into the backlog but are never accepted or answered, so the fetch hangs
    // until Stop.
    ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    try {
      row("Silent", "127.0.0.1/", silent.getLocalPort(), "");
      File all = new File("all.html");
      all.delete();
      menu("Download");
      Progress progress = (Progress) waitFor(Progress.class);
      // Waits up to about five seconds for the Fetch status, so Stop lands during the fetch.
      for (int wait = 0; wait < 100 && !"Fetch".equals(table.getValueAt(0, 4)); wait++)
        Thread.sleep(50);
      button(progress, "Stop");
      for (int wait = 0; wait < 100 && !all.exists(); wait++)
        Thread.sleep(50);
      assertEquals("Stopped", table.getValueAt(0, 4));
    } finally {
      // Closing the socket ends any connection still waiting in its backlog.
      silent.close();
    }
  }
}

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Main window: a grid of web pages that can be opened, saved, edited and
 * downloaded.
 * <p><blockquote><pre>
 *     new MainFrame();
 * </pre></blockquote></p>
 *
 */
public class MainFrame
    extends    JFrame
    implements PropertyChangeListener {
//---------------------------------------//
//            Constructor                //
//---------------------------------------//
    /**
     * Make the window with an empty grid and show it.
     */
    public MainFrame() {
        super(Version.fullVersion(null));

        //Setup grid.
        model = new GridModel();
        model.addPropertyChangeListener(this);
        table = new GridTable(model);
        table.addPropertyChangeListener(this);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

        //Closing is handled by the window listener, which offers to save changes.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent event) {
                exit();
            }
        });

        //Setup menus.
        JMenu menu = new JMenu("File");
        menuBar.add(menu);
        addItem(menu, "Open...").addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent   event) {
                open();
            }
        });
        saveItem = addItem(menu, "Save");
        saveItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent   event) {
                save();
            }
        });
        addItem(menu, "Exit").addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent   event) {
                exit();
            }
        });

        menu = new JMenu("Edit");
        menuBar.add(menu);
        addItem(menu, "Add row").addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent   event) {
                model.addBlankRows(table.getSelectedRows());
                recount();
            }
        });
        deleteItem = addItem(menu, "Delete rows");
        deleteItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent   event) {
                model.deleteRows(table.getSelectedRows());
                recount();
            }
        });
        editItem = addItem(menu, "Edit row...");
        editItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent   event) {
                // EditGrid is not modal and fires its 0 to 1 change before a listener can be
                // added, so the menus go off here and on again at its 1 to -1 change.
                setMenusEnabled(false);
                new EditGrid(table, MainFrame.this).addPropertyChangeListener(MainFrame.this);
            }
        });

        menu = new JMenu("Download");
        menuBar.add(menu);
        addItem(menu, "Download").addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent   event) {
                download(false);
            }
        });
        addItem(menu, "Download and view").addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent   event) {
                download(true);
            }
        });

        setJMenuBar(menuBar);
        saveItem.setEnabled(false);
        deleteItem.setEnabled(false);
        editItem.setEnabled(false);

        //Set size and location, then show.
        setSize(640, 400);
        CenterWindow.centerWindow(this, null);
        setVisible(true);
    };

//---------------------------------------//
//           Private fields              //
//---------------------------------------//
    private File         file;
    private GridModel    model;
    private GridTable    table;
    private JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
    private JMenuBar     menuBar = new JMenuBar();
    private JMenuItem    deleteItem;
    private JMenuItem    editItem;
    private JMenuItem    saveItem;

//---------------------------------------//
//              Commands                 //
//---------------------------------------//
    /**
     * Follow the grid's saved state, the table's selected count and the
     * edit dialog's visibility.
     *
     * @param event      The property change.
     */
    public void propertyChange(PropertyChangeEvent event) {
        String name = event.getPropertyName();
        if (name.equals("GridModel.saved")) {
            saveItem.setEnabled(!model.isSaved());
        }
        else if (name.equals("GridTable.selected")) {
            boolean selected = ((Integer)event.getNewValue()).intValue() > 0;
            deleteItem.setEnabled(selected);
            editItem.setEnabled(selected);
        }
        else if (name.equals("EditGrid.visible")) {
            setMenusEnabled(true);
        }
    };

    /**
     * Make a menu item and add it to a menu.
     *
     * @param  menu      Menu to add to.
     * @param  text      Text of the item.
     * @return The new item.
     */
    private final JMenuItem addItem(JMenu menu, String text) {
        JMenuItem item = new JMenuItem(text);
        menu.add(item);
        return item;
    };

    /**
     * Download the selected rows, or with none selected the rows scheduled
     * for today, into the html folder, on a thread of its own.
     *
     * @param viewWeb    Show each fetched page in a window.
     */
    private final void download(final boolean viewWeb) {
        new File("html").mkdir();
        // Download returns only when all is done, so the event thread stays free for its
        // progress dialog and the table.
        new Thread() {
            public void run() {
                new Download(MainFrame.this, table, viewWeb);
            }
        }.start();
    };

    /**
     * Close the window, first offering to save unsaved changes.
     */
    private final void exit() {
        if (model.isSaved() ||
            JOptionPane.showConfirmDialog(this,
                                          "The web page grid has changed. Save it before exiting?",
                                          "Exit confirmation",
                                          JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION ||
            save()) {
            dispose();
        }
    };

    /**
     * Read a grid file chosen by the user into a new grid.
     */
    private final void open() {
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // readFromFile appends to the rows a model holds.
            model = new GridModel();
            model.addPropertyChangeListener(this);
            file = chooser.getSelectedFile();
            model.readFromFile(file);
            table.setModel(model);
            recount();
        }
    };

    /**
     * Make the table count its selected rows again, through a click that
     * lies outside every row.
     */
    private final void recount() {
        new CreateEvent(table).mouseClick(table, System.currentTimeMillis(),
                                          CreateEvent.IMPOSSIBLE_MASK, -1, -1, 1, false);
    };

    /**
     * Save the grid to the file last opened or saved, else to one chosen by
     * the user.
     *
     * @return Whether the grid was saved.
     */
    private final boolean save() {
        if (file == null && chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            file = chooser.getSelectedFile();
        }
        return file != null && model.saveToFile(file);
    };

    /**
     * Turn all menus on or off.
     *
     * @param  enabled   Whether the menus are on.
     */
    private final void setMenusEnabled(boolean enabled) {
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            menuBar.getMenu(i).setEnabled(enabled);
        }
    };
};

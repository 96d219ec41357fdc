import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Edit selected grid record from Swing table.
 * <br>
 * Provides a dialog for updating single grid values. The screen values
 * are copied to the parent table when saved.
 * <p><blockquote><pre>
 *     grid = new EditGrid(table, this);
 * </pre></blockquote></p>
 *
 */
public class EditGrid
    extends    JDialog
    implements KeyListener {
//---------------------------------------//
//            Constructor                //
//---------------------------------------//
    public EditGrid (JTable table, JFrame parent) {
        // A JDialog built from just an owner and a title is non-modal, so the constructor returns
        // while the dialog is open and all saving happens in close.
        super(parent, "Change web page settings");
       
        dataTable = table;
        parentFrame = parent;

        //Closing is handled by the window listener.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // The close box acts like Escape, so unsaved changes are confirmed before closing.
        addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent event) {
                close(true,true);
            }
        });

        //Setup buttons.
        cancelButton = new JButton("Cancel");
        // Buttons get the key listener too, so Enter on a focused button acts as that button.
        cancelButton.addKeyListener(this);
        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent   event) {
                close(true,false);
            }
        });
        saveButton = new JButton("OK");
        saveButton.addKeyListener(this);
        saveButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent   event) {
                close(false,false);
            }
        });
        buttonPanel = new JPanel();
        buttonPanel.add(saveButton, BorderLayout.WEST);
        buttonPanel.add(cancelButton, BorderLayout.EAST);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        //Setup grid.
        gridPanel = new JPanel();
        // Creates the text fields that readData below writes into, so this must run first.
        setupDataGrid(gridPanel);
        getContentPane().add(gridPanel, BorderLayout.CENTER);

        //Register change listener.
        changeSupport = new PropertyChangeSupport(this);

        //Set size and location.
        pack();

        //Populate fields.
        readData();

        //Show dialog and force focus.
        setVisible(true);
        nameField.requestFocus();
    };

//---------------------------------------//
//           Private fields              //
//---------------------------------------//
    private boolean saved;
    private int     gridRow;
    private Integer oldPort;
    private String  oldName;
    private String  oldSite;
    private String  oldSchedule;
    private JButton cancelButton;
    private JButton saveButton;
    private JFrame parentFrame;
    private JPanel buttonPanel;
    private JPanel gridPanel;
    private JTable dataTable;
    private JTextField siteField;
    private JTextField nameField;
    private JTextField portField;
    private JTextField scheduleField;

    /**
     * Listener for visibility state changes.
     * <p><p>The visibility state is "EditGrid.visible"; it changes from 0 to 1
     * when shown and from 1 to -1 when closed.
     */
    private PropertyChangeSupport changeSupport;

//---------------------------------------//
//              Commands                 //
//---------------------------------------//
    /**
     * Registers listener to receive events.
     *
     * @param listener    The listener to register.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    };



    /**
     * Check for saving and close dialog.
     *
     * @param discard       Flag whether to leave saved state alone.
     * @param confirm       Confirm unsaved changes.
     */
    final void close(boolean discard, boolean confirm)
    {
        // Stays true unless the port is invalid; false keeps the dialog open for correction.
        boolean closeDialog = true;
        boolean changed = !discard;
        boolean invalidPort = false;
        Integer port;

        //Get latest field values.
        String name = nameField.getText();
        String site = siteField.getText();
        // new Integer does not trim, so " 80" is rejected like "abc", and an invalid port counts
        // as a change.
        try { port = new Integer(portField.getText());
        }
        catch (NumberFormatException  nfe) {
            invalidPort = true;
            port = oldPort;
        }
        String schedule = scheduleField.getText();

        //Look for changes.
        boolean unchanged = oldName.trim().equals(name.trim()) &&
                            oldSite.trim().equals(site.trim()) &&
                          ! invalidPort &&
                            oldPort.equals(port) &&
                            oldSchedule.trim().equals(schedule.trim());

        //Confirm Save changes.
        if (!unchanged && confirm) {
            int choice = JOptionPane.showConfirmDialog(this,
                                                   "The web page settings have changed. Save them before exiting?",
                                                   "Exit confirmation",
                                                   JOptionPane.YES_NO_OPTION);

            System.out.println(choice);
            // Only Yes saves the changes.
            changed = (choice == JOptionPane.YES_OPTION);
        }

        //Verify data saving.
        if (changed && invalidPort) {
            // An invalid port blocks any save and keeps the dialog open without firing the
            // visibility event.
            JOptionPane.showMessageDialog(this,
                                          "The port value must be a numeric integer.",
                                          "Web page port error",
                                          JOptionPane.ERROR_MESSAGE);
            changed = false;
            closeDialog = false;
        }

        //Save changes.
        if (changed && !unchanged) {
            // Nothing is written when the fields match, so an unedited OK leaves the row and its
            // status untouched.
            saveData();
        }

        //Close dialog.
        if (closeDialog) {
            dispose();
            // Fired after dispose as the change from 1 to -1.
            changeSupport.firePropertyChange("EditGrid.visible", 1, -1);
        }
    };

    /**
     * Read selected grid row into the fields.
     */
    public void readData() {
        // A row must be selected, since getSelectedRow gives -1 with none. Columns 0, 1 and 3 must
        // hold Strings and column 2 an Integer. This runs after pack, so centering uses the final
        // size.
        gridRow = dataTable.getSelectedRow();

        oldName = (String)dataTable.getValueAt(gridRow, GridModel.NAME);
        nameField.setText(oldName);

        oldSite = (String)dataTable.getValueAt(gridRow, GridModel.ADDRESS);
        siteField.setText(oldSite);

        oldPort = (Integer)dataTable.getValueAt(gridRow, GridModel.PORT);
        portField.setText(oldPort.toString());

        oldSchedule = (String)dataTable.getValueAt(gridRow, GridModel.SCHEDULE);
        scheduleField.setText(oldSchedule);

        //Set popup dialog in middle of parent frame.
        CenterWindow.centerWindow(this, parentFrame);

    };

    /**
     * Write field string back to selected grid.
     */
    public void saveData() {
        Integer port;

        //Convert text values.
        try { port = new Integer(portField.getText());
        }
        catch (NumberFormatException  nfe) {
            port = oldPort;
        }

        //Check previously saved value.
        String oldServer = ((String)dataTable.getValueAt(gridRow,GridModel.ADDRESS)).trim();
        // Both sides are trimmed, so only a real address edit clears the status below.
        String newServer = siteField.getText().trim();

        //Set updated values.
        dataTable.setValueAt(nameField.getText().trim(), gridRow, GridModel.NAME);
        dataTable.setValueAt(newServer, gridRow, GridModel.ADDRESS);
        // Stored as an Integer to match the casts in readData and Download; an invalid entry keeps
        // the old port.
        dataTable.setValueAt(port, gridRow, GridModel.PORT);
        dataTable.setValueAt(scheduleField.getText().trim(), gridRow, GridModel.SCHEDULE);

        //Set status if site changed.
        if (! oldServer.equals(newServer)) {
            dataTable.setValueAt("", gridRow, GridModel.STATUS);
        }
    };

    /**
     * Nine columns: labels in columns 1 and 5, fields in columns 3 and 7, gap columns in between.
     */
    private final void setupDataGrid(JPanel panel) {
        final int PORT_WIDTH = 5;
        final int GAP_WIDTH = 5;
        final int FIELD_WIDTH = 40;

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraint = new GridBagConstraints();

        //Setup panel grid layout.
        panel.setLayout(layout);

        //Configure grid columns.
        int[] columnWidth = {
            GAP_WIDTH, FIELD_WIDTH, GAP_WIDTH, FIELD_WIDTH, GAP_WIDTH, FIELD_WIDTH, GAP_WIDTH, FIELD_WIDTH, GAP_WIDTH
        };
        // Only column 4, between the port field and the schedule label, takes extra width.
        double[] columnWeight =
            { 0.0, 0.0, 0.0, 0.0, 10.0, 0.0, 0.0, 0.0, 0.0};
        layout.columnWidths = columnWidth;
        layout.columnWeights = columnWeight;

        //Label fields.
        constraint.anchor = GridBagConstraints.EAST;
        constraint.fill = GridBagConstraints.HORIZONTAL;
        constraint.gridx = 1;
        constraint.gridy = 1;

        panel.add(new JLabel("Name:", JLabel.RIGHT), constraint);
        constraint.gridy++;

        panel.add(new JLabel("Address:", JLabel.RIGHT), constraint);
        constraint.gridy++;

        panel.add(new JLabel("Port:", JLabel.RIGHT), constraint);
        // The schedule label shares the port row, four columns to the right.
        constraint.gridx += 4;

        panel.add(new JLabel("Schedule:", JLabel.RIGHT), constraint);

        //Input fields.
        constraint.gridx = 3;
        constraint.gridy = 1;
        // Name and address span columns 3 to 7; the width is reset to 1 before the port row.
        constraint.gridwidth = 5;
        constraint.anchor = GridBagConstraints.WEST;
        constraint.fill = GridBagConstraints.HORIZONTAL;

        nameField = new JTextField(30);
        nameField.addKeyListener(this);
        panel.add(nameField, constraint);
        constraint.gridy++;

        siteField = new JTextField(30);
        siteField.addKeyListener(this);
        panel.add(siteField, constraint);
        constraint.gridy++;
        constraint.gridwidth = 1;

        portField = new JTextField(PORT_WIDTH);
        portField.addKeyListener(this);
        panel.add(portField, constraint);
        constraint.gridx += 4;

        scheduleField = new JTextField(7);
        scheduleField.addKeyListener(this);
        panel.add(scheduleField, constraint);

    };

    /**
     * Show method with monitor for visibility indicator.
     */
    public void show() {
        // The constructor's setVisible(true) reaches this override, so changeSupport must exist by
        // then, and listeners added after construction miss this change from 0 to 1.
        super.show();
        changeSupport.firePropertyChange("EditGrid.visible", 0, 1);
    };

//---------------------------------------//
//            KeyListener                //
//---------------------------------------//
    public void keyPressed(KeyEvent event) {
        translateKeys(event);

        // Unmodified Enter and Escape are consumed on press so the focused component does not also
        // act on them; the dialog reacts on release.
        if ((event.getKeyCode() == KeyEvent.VK_ENTER || event.getKeyCode() == KeyEvent.VK_ESCAPE) && event.getModifiers() == 0) {
            event.consume();
        }
    };

    /**
     * Release key to decide how to react.
     * <br>KeyEvent.VK_ENTER - Close the dialog; on a field, confirm and save changes.
     * <br>KeyEvent.VK_ESCAPE - Close the dialog, confirming unsaved changes.
     */
    public void keyReleased(KeyEvent event) {
        translateKeys(event);

        if (event.getModifiers() == 0) {
            if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                event.consume();
                // Enter on a button acts as that button. On a field it asks about changes and
                // saves them on Yes.
                if ( event.getSource() == saveButton ) {
                    close(false,false);
                }
                else if ( event.getSource() == cancelButton ) {
                    close(true,false);
                }
                else {
                    close(false,true);
                }
            }
            //cancel current edit
            else if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
                event.consume();
                close(true,true);
            }
        }
    };

    public void keyTyped(KeyEvent event) {
    };

    /**
     * Translate special keyboard key inputs to common edit functions.
     *
     * @param event Keyboard event to translate.
     */
    private final void translateKeys(KeyEvent event) {
         // Key listeners run before a text field's own key bindings, so rewriting the code and
         // modifiers here changes the edit the field performs: Shift+Insert pastes and Ctrl+Insert
         // copies.
         switch (event.getKeyCode()) {
         case KeyEvent.VK_INSERT:
             if (event.isShiftDown() &&
                 !event.isControlDown() &&
                 !event.isAltDown() &&
                 !event.isMetaDown()) {
                 event.setModifiers(KeyEvent.CTRL_MASK);
                 event.setKeyCode(KeyEvent.VK_V);
             }
             else if (event.isControlDown() &&
                      !event.isAltDown() &&
                      !event.isMetaDown() &&
                      !event.isShiftDown()) {
                 event.setModifiers(KeyEvent.CTRL_MASK);
                 event.setKeyCode(KeyEvent.VK_C);
             }
            break;
         case KeyEvent.VK_DELETE:
             // Buttons share this listener, and only a field has text to edit.
             if (event.getSource() instanceof JTextField)
             {
             JTextField field = (JTextField)event.getSource();
             if (event.isShiftDown() &&
                 !event.isControlDown() &&
                 !event.isAltDown() &&
                 !event.isMetaDown()) {
                 // Shift+Delete becomes cut, and Ctrl+Delete a plain Delete, only when text is
                 // selected; otherwise the key passes unchanged.
                 if ( field.getSelectionEnd() > field.getSelectionStart() ) {
                     event.setModifiers(KeyEvent.CTRL_MASK);
                     event.setKeyCode(KeyEvent.VK_X);
                 }
             }
             else if (event.isControlDown() &&
                      !event.isAltDown() &&
                      !event.isMetaDown() &&
                      !event.isShiftDown()) {
                 if ( field.getSelectionEnd() > field.getSelectionStart() ) {
                     event.setModifiers(0);
                     event.setKeyCode(KeyEvent.VK_DELETE);
                 }
             }
             break;
             }
         default:
         }
    };
};

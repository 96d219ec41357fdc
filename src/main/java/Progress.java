import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Dialog with two lines of progress text and a Stop button.
 * <br>
 * It is made, updated and closed from a worker thread, which goes on
 * while the dialog is shown on the event thread.
 */
public class Progress extends JDialog {
//---------------------------------------//
//            Constructor                //
//---------------------------------------//
    /**
     * Make the dialog and show it on the event thread.
     *
     * @param  parent    Parent frame for dialog.
     * @param  title     Dialog title.
     * @param  modal     Whether the dialog blocks input to its parent.
     */
    public Progress(JFrame parent, String title, boolean modal) {
        super(parent, title, modal);

        //Stop button and close box both ask to stop.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent event) {
                stop = true;
            }
        });
        JButton stopButton = new JButton("Stop");
        stopButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent   event) {
                stop = true;
            }
        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(stopButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        JPanel linePanel = new JPanel(new GridLayout(2, 1));
        linePanel.add(line1);
        linePanel.add(line2);
        getContentPane().add(linePanel, BorderLayout.CENTER);

        //Set size and location.
        setSize(400, 130);
        CenterWindow.centerWindow(this, parent);

        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
                setVisible(true);
            }
        });
    };

//---------------------------------------//
//           Private fields              //
//---------------------------------------//
    private volatile boolean stop;
    private JLabel line1 = new JLabel(" ");
    private JLabel line2 = new JLabel(" ");

//---------------------------------------//
//              Commands                 //
//---------------------------------------//
    /**
     * Close the dialog on the event thread, after it was shown.
     */
    public void close() {
        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
                dispose();
            }
        });
    };

    /**
     * Set the first line of text.
     *
     * @param  text      Text to show.
     */
    public void setLine1(String text) {
        line1.setText(text);
    };

    /**
     * Set the second line of text.
     *
     * @param  text      Text to show.
     */
    public void setLine2(String text) {
        line2.setText(text);
    };

//---------------------------------------//
//               Queries                 //
//---------------------------------------//
    /**
     * Whether the user asked to stop.
     */
    public boolean isStop() {
        return stop;
    };
};

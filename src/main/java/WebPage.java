import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Window that shows a fetched web page.
 */
public class WebPage extends JFrame {
//---------------------------------------//
//            Constructor                //
//---------------------------------------//
    /**
     * Make the window for a page.
     *
     * @param  name      Window title, the name of the page's grid row.
     * @param  content   HTML text of the page.
     */
    public WebPage(String name, String content) {
        super(name);
        JEditorPane page = new JEditorPane("text/html", content);
        page.setEditable(false);
        getContentPane().add(new JScrollPane(page));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(640, 480);
    };

//---------------------------------------//
//              Commands                 //
//---------------------------------------//
    /**
     * Show the page.
     */
    public void run() {
        setVisible(true);
    };
};

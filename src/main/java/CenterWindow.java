import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Center a popup window on the screen and parent frame.
 */
class CenterWindow {
//---------------------------------------//
//            Constructors               //
//---------------------------------------//
    public CenterWindow() {
    };

//---------------------------------------//
//              Commands                 //
//---------------------------------------//
    /**
     * Center and verify window in an existing parent frame.
     *
     * @param  dlg       Popup dialog.
     * @param  parent    Parent frame for dialog.
     */
    public static void centerWindow(Window dlg, Frame parent) {
        Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
        int x = 0;
        int y = 0;
        int w = dlg.getSize().width;
        int h = dlg.getSize().height;

        // Centers on the parent only when it exists and is shown; otherwise centers on the screen.
        if (parent != null && parent.isVisible()) {
            x = parent.getLocation().x+(parent.getSize().width)/2-w/2;
            y = parent.getLocation().y+(parent.getSize().height)/2-h/2;
        }
        else {
            x = (scr.width - w) / 2;
            y = (scr.height - h) / 2;
        }

        // A negative coordinate from parent centering falls back to screen centering on that axis
        // only.
        if (x < 0) {
            x = (scr.width - w) / 2;
        }

        if (y < 0) {
            y = (scr.height - h) / 2;
        }

        // Overflow past the right or bottom edge is pulled back to leave a 10-pixel margin. For
        // example, screen width 1024, w 400 and x 700 give x 614.
        if ((x+w) > scr.width) {
            x = scr.width - w - 10;
        }

        if ((y+h) > scr.height) {
            y = scr.height - h - 10;
        }

        dlg.setBounds(x, y, w, h);
    };
};

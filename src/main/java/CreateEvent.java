import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;

/**
 * Create a mouse event to press the mouse button in a Swing component
 * within the context of the event queue.
 */
class CreateEvent {
//---------------------------------------//
//           Public fields               //
//---------------------------------------//
    /** Event modifier mask for illegal modifier values. */
    public static final int IMPOSSIBLE_MASK =
        ( MouseEvent.SHIFT_MASK
        | MouseEvent.CTRL_MASK
        | MouseEvent.META_MASK
        | MouseEvent.ALT_MASK
        | MouseEvent.BUTTON1_MASK );

//---------------------------------------//
//           Private fields              //
//---------------------------------------//
    private EventQueue queue;
    //Event queue.

//---------------------------------------//
//            Constructor                //
//---------------------------------------//
    public CreateEvent(Component component) {
        // Events go to the component's system event queue, so they are dispatched later on the
        // event dispatch thread in posting order, like real input, not inside this call.
        queue = component.getToolkit().getSystemEventQueue();
    };
    //Constructor for mouse click simulation from swing/awt callbacks.

//---------------------------------------//
//         Subroutines for Robot         //
//---------------------------------------//
    /**
     * Make mouse button 1 push and release event sequence.<p>
     *
     * @param     c                       Swing/AWT component.
     * @param     when                    Event time in milliseconds.
     * @param     modifiers               Modifier mask.
     * @param     x                       X coordinate within the component.
     * @param     y                       Y coordinate within the component.
     * @param     clickCount              Number of mouse clicks.
     * @param     popupTrigger            Mouse button 2 flag.
     */
    public void mouseClick(Component     c,
                           long          when,
                           int           modifiers,
                           int           x,
                           int           y,
                           int           clickCount,
                           boolean       popupTrigger) {
        // Press, release, click is the order real input produces; listeners that pair press with
        // release or act on the click rely on it. All three share one time, position and click
        // count.
        queue.postEvent(new MouseEvent(c,
                                       MouseEvent.MOUSE_PRESSED,
                                       when,
                                       modifiers,
                                       x,
                                       y,
                                       clickCount,
                                       popupTrigger));
        // The release carries no modifiers, so a button or key mask given by the caller appears
        // only in the press and click events.
        queue.postEvent(new MouseEvent(c,
                                       MouseEvent.MOUSE_RELEASED,
                                       when,
                                       0,
                                       x,
                                       y,
                                       clickCount,
                                       popupTrigger));
        queue.postEvent(new MouseEvent(c,
                                       MouseEvent.MOUSE_CLICKED,
                                       when,
                                       modifiers,
                                       x,
                                       y,
                                       clickCount,
                                       popupTrigger));
    };
};

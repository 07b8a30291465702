/*
 * Counts every dispatched event against the frame and stops the frame once its counter falls below
 * 0.
 */
package pritalia.gui.cancijframe;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;

public class CanciTimeoutListener implements AWTEventListener {

    private CanciJFrame frame;

    
    public CanciTimeoutListener(CanciJFrame frame) {
        this.frame = frame;
    }

    public void eventDispatched(AWTEvent event)
    {
        if (frame.decrementCounter() < 0)
            frame.stop();
    }
}

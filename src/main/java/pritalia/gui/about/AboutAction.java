/*
 * Swing action labelled "About" that, when fired, opens an about window over the given window,
 * with an icon that by default is loaded from about.jpg relative to that window.
 */
package pritalia.gui.about;

import pritalia.io.image.ImageLoader;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

public class AboutAction extends AbstractAction {
    private Window window;
    private ImageIcon icon;

    public AboutAction(Window window) {
        this(window, ImageLoader.loadIconFrom(window, "about.jpg"));
    }

    public AboutAction(Window window, ImageIcon icon) {
        this.window = window;
        setEnabled(true);
        putValue(Action.NAME, "About");
        this.icon = icon;
    }

    public void actionPerformed(ActionEvent event) {
        // The frame's constructor shows itself, or brings an already open one to the front, so no
        // reference to the new object is kept.
        new AboutFrame(window, icon);
    }
}

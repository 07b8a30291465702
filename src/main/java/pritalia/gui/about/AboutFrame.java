/*
 * Builds and shows one about window, with an icon on the left and a scrollable, read-only HTML
 * page beside it, centred over the parent window. The static instance means a later construction
 * builds nothing and only brings the open window to the front. Closing the window clears instance
 * and disposes it, so the next construction builds a fresh window.
 */
package pritalia.gui.about;

import pritalia.net.LinkOpener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

public class AboutFrame extends JFrame {
    static AboutFrame instance;

    public AboutFrame(Window parent, ImageIcon icon) {
        // A second construction returns here, leaving that new frame empty and never shown.
        if (instance != null) {
            getInstance().toFront();
            return;
        }
        instance = this;
        setAlwaysOnTop(true);
        // The listener resets instance before disposal; otherwise a closed window would still
        // block new ones.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                instance = null;
                dispose();
            }
        });
        // The page is looked up relative to the parent's class, not this one.
        URL source = parent.getClass().getResource("about.html");
        Container c = getContentPane();
        c.setLayout(new BorderLayout());
        JLabel iconLabel = new JLabel(icon);
        JEditorPane aboutText = new JEditorPane();
        aboutText.setPreferredSize(new Dimension(300, 200));
        aboutText.setEditable(false);
        aboutText.addHyperlinkListener(new LinkOpener());
        aboutText.setDocument(new HTMLEditorKit().createDefaultDocument());
        try {
            // If this throws an IOException, the pane stays empty and the window still opens.
            aboutText.setPage(source);
        }
        catch (IOException e) {
            // do nothing
        }
        c.add(iconLabel, BorderLayout.WEST);
        c.add(new JScrollPane(aboutText), BorderLayout.CENTER);
        setTitle("About");
        // pack gives the frame its size, which the centring below reads through getBounds.
        pack();
        validate();
        Rectangle rP = parent.getBounds();
        Rectangle rA = getBounds();
        // For a parent at x 100 and 800 wide and a frame 400 wide, x is 100 + 400 - 200 = 300.
        setLocation(rP.x + rP.width / 2 - rA.width / 2, rP.y + rP.height / 2 - rA.height / 2);
        setVisible(true);
    }

    public static AboutFrame getInstance() {
        return instance;
    }
}

package pritalia.net;

import pritalia.util.log.Log;

import java.awt.Desktop;
import java.net.URL;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Helps oppening links in the standard browser.<br>
 * Usage:<br>
 * <source>
 * JEditorPane ep = new JEditorPane(...);
 * ep.addHyperlinkListener(new LinkOpener());
 * </source>
 * <br>
 *
 */
public class LinkOpener implements HyperlinkListener {
	
	public LinkOpener() {
		// nothing to do
	}
	
	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Only clicks are handled; hover enter and exit events are ignored.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			URL url = e.getURL();
			Log.logLine("browse "+url);
			// A link the pane cannot resolve, such as a relative one without a base, has no URL.
			if (url == null) return;
			try {
				Desktop.getDesktop().browse(url.toURI());
			} catch (Exception ex) {
				// Any failure to browse falls back to the copy window.
				new URLWindow(url);
			}
		}
	}
}

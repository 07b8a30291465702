package pritalia.gui;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * ScrollPane, which can be set to wrap.
 */
public class ScrollWrapPanel extends JScrollPane {
	public ScrollWrapPanel(JTextPane textPane, boolean wrap) {
		super(new WrapPanel(textPane, wrap));

		// Each arrow click or wheel unit scrolls 20 pixels in either direction.
		getVerticalScrollBar().setUnitIncrement(20);
		getHorizontalScrollBar().setUnitIncrement(20);
	}
}

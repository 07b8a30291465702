package pritalia.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTextPane;

/**
 * Panel for ScrollWrapPanel, can be set to wrap text.
 */
public class WrapPanel extends JPanel {
	/** Wrap at the end of the line? **/
	private boolean wrap = true;

	/**
	 * Creates the Wrap-Panel.
	 * @param textPane TextPane to put on the Panel.
	 * @param wrap Sets it to wrap or not.
	 */
	public WrapPanel(JTextPane textPane, boolean wrap) {
		super(new BorderLayout());
		this.wrap = wrap;
		add(textPane,BorderLayout.CENTER);
	}

	/**
	 * If the Panel is to wrap, a preferred width of 1 is returned, so that the text pane
	 * is fitted to the width of the surrounding scroll pane and wraps at its edge.<br><br>
	 * Otherwise the normal preferred size is returned, so that long lines are not wrapped.
	 * @return desired size of the panel.
	 */
	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		// Only the width is forced; the height stays the text pane's own.
		if (wrap) dim.width = 1;
		return dim;
	}

	/**
	 * Sets the wrap/no-wrap mode.
	 * @param wrap Shall the text wrap at the end of the line?
	 */
	public void setWrap(boolean wrap) {
		this.wrap = wrap;

		Container parent = getParent();
		if (parent == null) return;
		// Invalidate then validate makes the parent lay out again with the changed preferred
		// width.
		parent.invalidate();
		parent.validate();
	}

	/**
	 * Determines, if the text pane should wrap at the end of the line.
	 * @return true, if the text wraps.
	 */
	public boolean isWrap() {
		return this.wrap;
	}
}

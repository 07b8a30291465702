package pritalia.gui;

import javax.swing.JFrame;

/**
 * Class, which holds the reference to the main-Frame (or the parent frame for a Dialog)
 */
public class FrameHolder {
	/** Main-Frame or a Frame of a spec. Dialog. **/
	private static JFrame frame;

	/**
	 * Set frame to hold.
	 * @param frameToHold new main frame.
	 */
	public static void setFrame(JFrame frameToHold) {
		// One static frame for the whole program: setting a dialog's parent replaces the main
		// frame for every caller.
		frame = frameToHold;
	}

	/**
	 * Get main GUI-Frame.
	 * @return main GUI-Frame.
	 */
	public static JFrame getFrame() {
		return frame;
	}

	/**
	 * If the main frame holds a {@link Refreshable} object, refresh() is called.
	 */
	public static void refreshFrame() {
		// Does nothing when no frame is set or it is not Refreshable.
		if (frame instanceof Refreshable) ((Refreshable) frame).refresh();
	}
}

package pritalia.gui;

/**
 * Refreshable can be implemented by a GUI-Object, which can be updated by FrameHolder.
 */
public interface Refreshable {
	/**
	 * Refresh GUI.
	 */
	public void refresh();
}

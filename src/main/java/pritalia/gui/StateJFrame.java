package pritalia.gui;

import pritalia.app.AppSettings;
import pritalia.gui.visibility.VisRegistry;
import pritalia.util.log.Log;

import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.JFrame;

/**
 * Swing-JFrame, which saves its bounds at shutdown and restores them at start.
 */
public abstract class StateJFrame extends JFrame {
	/** Keys, which are saved in the AppSettings **/
	private static final String boundsXKey = "Bounds-X";
	private static final String boundsYKey = "Bounds-Y";
	private static final String boundsWidthKey = "Bounds-Width";
	private static final String boundsHeightKey = "Bounds-Height";
	private static final String maximizedKey = "Bounds-Maximized";

	private Properties prop;

	public StateJFrame() {
		Log.logStatus("Building GUI...");

		// Closing is vetoable by confirmClose(); nothing here hides or disposes the frame, so
		// onClosed() decides what closing does.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				if (!confirmClose()) return;

				// A failed save is only logged; closing still goes on.
				if (!saveState()) Log.logLine("  Error while saving...");

				onClosed();
			}
		});

		// Runs inside the superclass constructor, so subclass fields are not yet initialized when
		// buildContent() is called.
		restoreBounds();
	}

	/**
	 * Read the bounds, which were saved, or build the default state, if nothing was saved.
	 */
	private boolean restoreBounds() {
		// buildContent() is reached only when app.properties is empty, not when bounds were saved.
		if (!AppSettings.loadProperties(AppSettings.DEFAULT_FILE).elements().hasMoreElements()) {
			initDefaultState();
			return false;
		}

		// A missing key gives 0, so a partial save can yield a zero-sized frame.
		setBounds(AppSettings.getInt(boundsXKey, 0),
				AppSettings.getInt(boundsYKey, 0),
				AppSettings.getInt(boundsWidthKey, 0),
				AppSettings.getInt(boundsHeightKey, 0));

		if (AppSettings.getBoolean(maximizedKey, false)) setExtendedState(MAXIMIZED_BOTH);

		return true;
	}

	/**
	 * Save values
	 */
	final boolean saveState() {
		// Save bounds
		Rectangle bounds = getBounds();

		// While maximized, the old normal bounds are kept, so un-maximizing after a restart
		// returns to them.
		boolean isMaximized = (getExtendedState() & MAXIMIZED_BOTH) > 0;

		if (!isMaximized) {
			AppSettings.setInt(boundsXKey, (int) bounds.getX());
			AppSettings.setInt(boundsYKey, (int) bounds.getY());
			AppSettings.setInt(boundsWidthKey, (int) bounds.getWidth());
			AppSettings.setInt(boundsHeightKey, (int) bounds.getHeight());
		}
		AppSettings.setBoolean(maximizedKey, isMaximized);
		AppSettings.setBoolean(VisRegistry.SMART_VIS_NAME, VisRegistry.isSmartVis());

		return AppSettings.saveAll();
	}

	/**
	 * Set the GUI to acceptable values, if nothing was saved.
	 */
	private void initDefaultState() {
		buildContent();
	}

	/**
	 * Shall build the GUI, if nothing was saved.
	 */
	protected abstract void buildContent();

	/**
	 * Decides, if the GUI shall close or not.
	 * @return true: shall close.<br>
	 * false: close event shall be ignored.
	 */
	protected abstract boolean confirmClose();

	/**
	 * Called, when the JFrame was closed.
	 */
	protected abstract void onClosed();
}

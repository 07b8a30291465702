/*
 * Holds the chosen local directory and base URL as shared static state, and keeps the location
 * panel, site panel and site tree in step when either one changes. Changes come from a
 * directory-chooser button, or from the two path text fields when they lose focus. Pressing enter
 * in a field only moves focus to the main frame, which then triggers the focus-lost handler that
 * applies the text. Before the local directory is switched, a site tree with unsaved changes
 * prompts to save, and choosing cancel keeps the old directory.
 */
package altalio;

import pritalia.gui.ComponentGroups;
import pritalia.gui.FrameHolder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.EventObject;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import altalio.validation.SiteTree;
import altalio.gui.ActionCodes;
import altalio.gui.GuiRegistry;
import altalio.gui.LocationPanel;

public class DirectoryController implements ActionListener, FocusListener
{
	/**
	 * Set by the constructor, so getInstance returns null until one controller is built and the
	 * latest one after that.
	 */
	private static DirectoryController	instance;

	/**
	 * Every path set through this class ends with "/", e.g. "C:\site" is stored as "C:/site/", and
	 * getStateFilePath relies on that.
	 */
	public static String				localDirectory							=	"";
	/**
	 * Cleared whenever the local directory changes, so a URL entered for the previous site is not
	 * paired with the new one.
	 */
	public static String				baseUrl									=	"";
	private static final String			stateFileName							=	"validation-state.bin";
	private JFileChooser				fileChooser;

	public DirectoryController()
	{
		instance		=	this;
		// Opens in the directory current at construction, which is the empty default unless it was
		// set earlier.
		fileChooser		=	new JFileChooser(localDirectory);
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	}

	public static DirectoryController getInstance()
	{
		return instance;
	}

	public void actionPerformed(ActionEvent e)
	{
		int id = ComponentGroups.getGroup(e);
		switch (id)
		{
			case ActionCodes.BROWSE_LOCAL_BUTTONS:
				browseLocalDirectory();
				break;

			// local or remote path field: pass input focus to main frame
			case ActionCodes.BROWSE_LOCAL_FIELD:
			case ActionCodes.BROWSE_REMOTE_FIELD:
				FrameHolder.getFrame().requestFocus();
				break;
		}
	}

	public void focusGained(FocusEvent e)
	{
	}

	public void focusLost(FocusEvent e)
	{
		applyPathField(ComponentGroups.getGroup(e),e);
	}

	private void applyPathField(int id, EventObject event)
	{
		// adjust path
		JTextField src = (JTextField) event.getSource();
		// Example: "C:\site" becomes "C:/site/", and an empty field becomes "/".
		String path = src.getText().replace('\\', '/');
		if (!path.endsWith("/")) path = new StringBuffer(path).append("/").toString();
		src.setText(path);

		switch (id)
		{
			case ActionCodes.BROWSE_LOCAL_FIELD:
				// Compared after normalising, so retyping the same path with backslashes or
				// without the trailing slash changes nothing.
				if (!localDirectory.equals(path))
				{
					// save changes?
					if (SiteTree.getInstance().isDirty())
					{
						int result = JOptionPane.showConfirmDialog(FrameHolder.getFrame(), "Save changes?",
								"Change local directory", JOptionPane.YES_NO_CANCEL_OPTION);
						if (result == JOptionPane.YES_OPTION) SiteTree.getInstance().saveState();
						if (result == JOptionPane.CANCEL_OPTION)
						{
							// The field already shows the new normalised path, so it is reset to
							// the directory that stays in effect.
							LocationPanel.getInstance().setLocalPath(localDirectory);
							return;
						}
					}// save changes

					// change local directory
					localDirectory = path;
					baseUrl = "";
					refreshLocation();
				}
				break;

			case ActionCodes.BROWSE_REMOTE_FIELD:
				// The remote path only replaces the base URL; the site is not reloaded.
				baseUrl = path;
				LocationPanel.getInstance().setRemotePath(path);
				break;
		}
	}

	public static String getStateFilePath()
	{
		// Example: "C:/site/" gives "C:/site/validation-state.bin"; with no directory chosen it is
		// the bare file name.
		return new StringBuffer(localDirectory).append(stateFileName).toString();
	}

	private void browseLocalDirectory()
	{
		// save changes for current directory?
		if (SiteTree.getInstance().isDirty())
		{
			int result = JOptionPane.showConfirmDialog(FrameHolder.getFrame(), "Save changes?",
					"Change local directory", JOptionPane.YES_NO_CANCEL_OPTION);
			if (result == JOptionPane.YES_OPTION) SiteTree.getInstance().saveState();
			// Cancel returns before the chooser opens; "no" falls through and discards nothing
			// explicitly.
			if (result == JOptionPane.CANCEL_OPTION) return;
		}// save changes?

		if (fileChooser.showOpenDialog(FrameHolder.getFrame()) == JFileChooser.APPROVE_OPTION)
		{
			String p = fileChooser.getSelectedFile().getAbsolutePath().replace('\\', '/');
			if (!p.endsWith("/")) p = p + "/";
			localDirectory = p;
			baseUrl = "";
			refreshLocation();
		}
	}

	/**
	 * Called after every local directory change: shows the path, refreshes the site panel,
	 * re-initialises the tree from the new directory and then shows the base URL.
	 */
	public void refreshLocation()
	{
		LocationPanel.getInstance().setLocalPath(localDirectory);
		GuiRegistry.getSitePanel().refreshSite();
		SiteTree.getInstance().init(localDirectory);
		LocationPanel.getInstance().setRemotePath(baseUrl);
	}
}

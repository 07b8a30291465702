/*
 * Scans the local site directory into a tree view, wrapping each directory and each file that
 * ValidationController accepts in a FileEntry, and indexes file entries by their relative path.
 * That index drives persistence: saveState writes every indexed entry to the state file, and
 * loadState reads them back, swapping each loaded entry into the tree node of the matching current
 * file. Button actions arrive through actionPerformed, which saves, loads, clears, marks,
 * refreshes or sets result states. Each change to a node's state or message marks the tree dirty,
 * and the load and refresh actions check that flag before they run.
 */
package altalio.validation;

import pritalia.app.BinaryBuffer;
import pritalia.app.FileUtil;
import pritalia.gui.ComponentGroups;
import pritalia.gui.FrameHolder;
import pritalia.gui.ScrollWrapPanel;
import app.gui.tree.DirectoryScanner;
import app.gui.tree.TreeItem;
import app.gui.tree.TreeView;
import pritalia.util.log.Log;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.tree.DefaultMutableTreeNode;

import altalio.DirectoryController;
import altalio.ValidationController;
import altalio.gui.ActionCodes;
import altalio.gui.GuiRegistry;
import altalio.gui.LocationPanel;

public class SiteTree
	extends DirectoryScanner
	implements ActionListener {

	//**************************************************************************
	// STATIC
	//**************************************************************************
	static public SiteTree instance = null;

	static public SiteTree getInstance() {
		return instance;
	}

	/**
	 * Read from the state file header by loadState and written back unchanged by saveState.
	 */
	static private int formatVersion = 0;

	//**************************************************************************
	// MEMBER
	//**************************************************************************
	private HashMap entriesByPath;

	// for markUncheckedFiles
	private int directoryCount;
	/**
	 * Tallies filled in by examineFile during one mark pass and logged at its end.
	 */
	private int fileCount;
	private int modifiedCount;
	private int hashMismatchCount;
	private int stateDifferenceCount;
	private int selectedCount;

	public SiteTree( String rootDirPath, TreeView treeView) {
		super(rootDirPath, treeView);
		// init scans before it loads the state, so the path index exists when the saved entries
		// are matched against it; the tree then starts out clean.
		init( rootDirPath);
		setDirty(false);
		instance = this;
	}

	public void init( String rootDirPath) {
		entriesByPath = new HashMap();
		FileEntry rootNode = new FileEntry();
		// The scan calls back createNode and createDirNode, which insert tree nodes and fill
		// entriesByPath, so the index is rebuilt from scratch each time.
		super.scan(rootDirPath, rootNode);
		rootNode.setPath("SITE");
		loadState();
		setDirty(false);
	}

	//**************************************************************************
	//	Overridden
	//**************************************************************************
	protected TreeItem createNode(TreeItem current, File fileEntry) {
		// A file that cannot be validated gets no node and no index entry.
		if (!ValidationController.isValidateable(fileEntry.getAbsolutePath())) {
			return null;
		}
		FileEntry newFileNode = new FileEntry();
		newFileNode.updateFrom(fileEntry);
		DefaultMutableTreeNode newTreeNode = new DefaultMutableTreeNode(newFileNode);
		newFileNode.setNode(newTreeNode);
		DefaultMutableTreeNode currentNode = current.getNode();
		// The node is appended as the last child of the current directory, so children keep the
		// scanner's order.
		getView().getTreeModel().insertNodeInto(newTreeNode,
			currentNode, currentNode.getChildCount());

		// add to index
		entriesByPath.put(newFileNode.getPath(), newFileNode);

		return newFileNode;
	}

	/**
	 * Directory nodes go into the tree but not into entriesByPath, so saveState and loadState
	 * handle file entries only.
	 */
	protected TreeItem createDirNode(TreeItem current, File fileEntry) {
		FileEntry newFileNode = new FileEntry();
		newFileNode.updateFrom(fileEntry);
		DefaultMutableTreeNode newTreeNode = new DefaultMutableTreeNode(newFileNode);
		newFileNode.setNode(newTreeNode);
		DefaultMutableTreeNode currentNode = current.getNode();
		getView().getTreeModel().insertNodeInto(newTreeNode,
			currentNode, currentNode.getChildCount());

		return newFileNode;
	}

	public void actionPerformed(ActionEvent e) {
		FileEntry fileEntry;
		switch (ComponentGroups.getGroup(e)) {
			case ActionCodes.LOAD_ACTION:
				// YES saves before loading, NO drops the unsaved changes, and CANCEL leaves the
				// tree untouched.
				if (isDirty()) {
					int resp = JOptionPane.showConfirmDialog( FrameHolder.getFrame(),
						"Save changes?", "Load state", JOptionPane.YES_NO_CANCEL_OPTION);
					if (resp == JOptionPane.YES_OPTION) {
						saveState();
					}
					if (resp == JOptionPane.CANCEL_OPTION) {
						break;
					}
				}
				// A missing state file leaves the current tree as it is.
				loadState();
				// The tree now shows the saved state, as after init.
				setDirty(false);
				break;
			case ActionCodes.SAVE_ACTION:
				saveState();
				setDirty(false);
				break;
			case ActionCodes.MARK_ACTION: // mark unchecked files
				markUncheckedFiles();
				break;
			case ActionCodes.CLEAR_ACTION: {
				int resp = JOptionPane.showConfirmDialog( FrameHolder.getFrame(),
					"Really clear?\n\nAll information is lost!!!\n"
					+ "- Validation-State of each file\n"
					+ "- HTML-Result-Content\n"
					+ "- Last-Modified\n"
					+ "- MD5-Hash\n",
					"CLEAR",
					JOptionPane.YES_NO_OPTION);
				// Clearing deselects every node, then resets each node through refreshAll
				// (refreshNode sets the not-checked message), and finally recomputes the
				// aggregated result states.
				if (resp == JOptionPane.YES_OPTION) {
					applySelect( getRoot(), TreeItem.SELECT_OFF);
					refreshAll( getRoot());
					computeResultState( getRoot());
					GuiRegistry.getSitePanel().updateCounts();
				}
				break;
			}
			case ActionCodes.REFRESH_ACTION: // refresh local directory
				// Same save prompt as loading, since refreshLocation rebuilds the tree from disk.
				if (isDirty()) {
					int resp = JOptionPane.showConfirmDialog( FrameHolder.getFrame(),
						"Save changes?", "Refresh local directory", JOptionPane.YES_NO_CANCEL_OPTION);
					if (resp == JOptionPane.YES_OPTION) {
						saveState();
					}
					if (resp == JOptionPane.CANCEL_OPTION) {
						break;
					}
				}
				DirectoryController.getInstance().refreshLocation();
				break;
			case ActionCodes.SHOW_RESULT_ACTION:
				fileEntry = (FileEntry) getSelected();
				ValidationController.getInstance().showW3cResult(fileEntry);
				GuiRegistry.getTabbedPane().selectLast();
				break;
			case ActionCodes.EXCLUDE_FROM_MARK_ACTION:
				applySelect( getSelected(), TreeItem.SELECT_EXCLUDED);
				GuiRegistry.getSitePanel().updateCounts();
				break;
			case ActionCodes.SET_UNCHECKED_ACTION:
				fileEntry = (FileEntry) getSelected();
				// These three actions apply the state to the selected node and, for a directory,
				// to everything below it.
				setStateAndRefresh(fileEntry, TreeItem.RESULT_UNCHECKED, FileEntry.NOT_CHECKED_MESSAGE);
				break;
			case ActionCodes.SET_VALID_ACTION:
				fileEntry = (FileEntry) getSelected();
				setStateAndRefresh(fileEntry, TreeItem.RESULT_VALID, FileEntry.VALID_MESSAGE);
				break;
			case ActionCodes.SET_NOT_VALID_ACTION:
				fileEntry = (FileEntry) getSelected();
				setStateAndRefresh(fileEntry, TreeItem.RESULT_NOT_VALID, FileEntry.NOT_VALID_MESSAGE);
				break;
			case ActionCodes.SHOW_HTML_ACTION:
				fileEntry = (FileEntry) getSelected();
				String uri = fileEntry.getPath();
				Log.logStatus("Show HTML of " + DirectoryController.localDirectory + uri);
				Log.indent();
				// The path is rebuilt from localDirectory plus the relative path, the form getPath
				// returns.
				String content = new String( FileUtil.readFile( DirectoryController.localDirectory + uri));
				// An empty read is reported as unreadable; the log indent is closed before
				// returning so the nesting stays balanced.
				if (content.length() == 0) {
					Log.logLine("ERROR: Cant access file!");
					Log.unindent();
					return;
				}
				JTextPane contentPanel = new JTextPane();
				contentPanel.setText(content);
				TemplateProcessor.highlightEditableRegions(contentPanel);
				contentPanel.setEditable(false);
				GuiRegistry.getTabbedPane().addRemovableTab(uri, "HTML-Content", new ScrollWrapPanel(contentPanel, false) );
				GuiRegistry.getTabbedPane().selectLast();
				Log.unindent();
				break;
			default:
				break;
		}
	}

	/**
	 * Betrifft Aktionen die
	 * a)	einzelne Dateien oder
	 * b)	das ganze Verzeichnis
	 * betreffen.
	 */
	public void mousePressed( MouseEvent e) {
		// wenn der Validator laeuft, kann auch keine Aktion gestartet werden
		// vor allem nicht saveState, loadState
		if (ValidationController.isRunning()) {
			// While validation runs, clicks on the tree are ignored, so no save, load or state
			// change can interleave with it.
			return;
		}
		super.mousePressed(e);
	}

	//**************************************************************************
	//	WORKER-ROUTINES
	//**************************************************************************
	private void showValidationList() {
		Vector leaves = getLeaves();
		StringBuffer sb = new StringBuffer();
		sb.append("The following " + leaves.size() + " files needs validation:\n\n");
		int num = 0;
		for (Enumeration e = leaves.elements(); e.hasMoreElements(); ) {
			num++;
			String numS = num + "";
			// Numbers are padded on the left to four characters, so 7 becomes "   7" and the paths
			// line up in the monospaced pane.
			while (numS.length() < 4) {
				numS = " " + numS;
			}
			FileEntry fileEntry = (FileEntry) e.nextElement();
			sb.append( numS + " " + fileEntry.getPath() + "\n");
		}
		JTextPane contentPane = new JTextPane();
		contentPane.setText(sb.toString());
		contentPane.setFont( new Font("Monospaced", Font.PLAIN, 11));
		contentPane.setEditable(false);
		GuiRegistry.getTabbedPane().addRemovableTab(
			"File list", "Selected files (mark-action)",
			new ScrollWrapPanel(contentPane, false) );
		GuiRegistry.getTabbedPane().selectLast();
	}

	/**
	 * Rekursiv die gesamte Site duchsuchen
	 * und die entsprechenden Dateien markieren.
	 */
	private void markUncheckedFiles() {
		// The counters are reset on each run, so the logged figures cover this pass only.
		directoryCount = 0;
		fileCount = 0;
		modifiedCount = 0;
		hashMismatchCount = 0;
		stateDifferenceCount = 0;
		selectedCount = 0;

		Log.logStatus("Marking unchecked files...");
		Log.indent();
		// The walk starts at the root; examineFile recurses into directories itself.
		examineFile((FileEntry) getRoot());
		Log.logLine("examined directories:           " + directoryCount);
		Log.logLine("examined files:                 " + fileCount);
		Log.logLine("different lastModified checked: " + modifiedCount);
		Log.logLine("different MD5-hash checked:     " + hashMismatchCount);
		Log.logLine("state differs from 'valid':     " + stateDifferenceCount);
		Log.logLine("selected files:                 " + selectedCount);
		Log.unindent();
		GuiRegistry.getSitePanel().updateCounts();

		// After the counts are logged, the files returned by getLeaves are listed in a new tab.
		showValidationList();
	}

	/**
	 * Counts every node, but only files go through the selection checks.
	 */
	private void examineFile(FileEntry fileEntry) {
		// A directory counts itself, recurses into each child and returns, so its own select state
		// is never changed here. A file marked excluded is left as it is; any other file is first
		// deselected and then reselected if it needs validation.
		if (fileEntry.isDirectory()) {
			directoryCount++;
		}
		else if (fileEntry.isFile()) {
			fileCount++;
		}
		Vector children = fileEntry.getChildren();
		// content only for files; a directory without children is no file
		if (fileEntry.isDirectory()) {
			for (Enumeration e = children.elements(); e.hasMoreElements(); ) {
				examineFile((FileEntry) e.nextElement());
			}
			return;
		}

		// select state 8: excluded from mark
		if (fileEntry.getSelectState() == TreeItem.SELECT_EXCLUDED) {
			// ignore these file
			return;
		}

		// fall through
		applySelect(fileEntry, TreeItem.SELECT_OFF);

		// result state 4: valid
		if (fileEntry.getResultState() != TreeItem.RESULT_VALID) {
			// Any result other than valid (unchecked, error, not valid) selects the file without
			// looking at its content.
			selectedCount++;
			stateDifferenceCount++;
			applySelect(fileEntry, TreeItem.SELECT_ON);
		}
		else if (fileEntry.isModified()) {
			// A valid file whose timestamp changed is counted here, but it is only selected if its
			// MD5 also differs.
			modifiedCount++;
			// A changed hash puts the file back to unchecked as well as selecting it, so it no
			// longer shows as valid.
			if (fileEntry.isContentChanged()) {
				hashMismatchCount++;
				selectedCount++;
				applyResult(fileEntry, TreeItem.RESULT_UNCHECKED);
				applySelect(fileEntry, TreeItem.SELECT_ON);
			}
			else {
				// Only the timestamp moved: storing it means the next pass skips the hash check.
				// For example, a valid file that was touched but not edited raises modifiedCount
				// to 1, leaves hashMismatchCount at 0 and stays unselected.
				fileEntry.updateTimestamp();
			}
		}

	}

	protected void refreshNode( TreeItem node) {
		// Besides the base refresh, the message is reset to the not-checked text.
		super.refreshNode(node);
		((FileEntry) node).setMessage(FileEntry.NOT_CHECKED_MESSAGE);
	}

	//**************************************************************************
	//	SAVE/LOAD
	//**************************************************************************
	public void saveState() {
		BinaryBuffer bb = new BinaryBuffer();
		// Layout: a zero short, a two-byte format version, the base URL, then one entry after
		// another until the end of the buffer; loadState reads them in the same order.
		bb.writeZeroShort();
		// Version of this format:
		bb.writeInt(formatVersion, 2);
		// base url of the site
		bb.writeString( DirectoryController.baseUrl);
		// The entries are written in HashMap order, which is unspecified; loadState matches them
		// by path and does not rely on the order.
		for ( Iterator i = entriesByPath.keySet().iterator(); i.hasNext(); ) {
			TreeItem item = (TreeItem) entriesByPath.get(i.next());
			item.write(bb);
		}
		bb.saveToFile( DirectoryController.getStateFilePath());
	}

	/**
	 * Als Erstes das gesamte Verzeichnis mit isSelected=false markieren.
	 * Dann die gespeicherten Eintraege einlesen und die Knoten der
	 * noch vorhandenen Dateien damit ersetzen.
	 */
	public void loadState() {
		Log.logTimestamp();
		Log.logText("check loading: " + DirectoryController.getStateFilePath() + "... ");
		// Without a state file nothing changes, and the select and result states keep their
		// current values.
		if (!(new File( DirectoryController.getStateFilePath())).exists()) {
			Log.logLine("not exists.");
			return;
		}
		Log.logLine("loading... ");
		Log.indent();
		// Everything is deselected first, so files with no saved entry end up unselected.
		applySelect( getRoot(), TreeItem.SELECT_OFF);
		BinaryBuffer bb = BinaryBuffer.loadFromFile( DirectoryController.getStateFilePath());
		bb.readShort();
		formatVersion = bb.readNumber(2);
		DirectoryController.baseUrl = bb.readString();
		if (LocationPanel.getInstance() != null) {
			LocationPanel.getInstance().setRemotePath( DirectoryController.baseUrl);
		}
		// Entries are read until the buffer is used up.
		while (!bb.isFull()) {
			FileEntry loadedEntry = new FileEntry();
			loadedEntry.read(bb);
			String path = loadedEntry.getPath();
			// A saved entry whose file no longer exists under localDirectory is dropped.
			if ( path != null) {
				File f = new File( DirectoryController.localDirectory + path);
				if (!f.exists()) {
					continue;
				}
			}
			// Only entries matching a currently indexed file are kept; the loaded entry takes over
			// that file's tree node and its index slot, and the old entry is discarded.
			FileEntry curEntry = (FileEntry) entriesByPath.get(path);
			if (curEntry != null) {
				DefaultMutableTreeNode treeNode = curEntry.getNode();
				loadedEntry.setNode(treeNode);
				treeNode.setUserObject(loadedEntry);
				entriesByPath.put(path, loadedEntry);
			}
		}
		// jetzt die Flags neu berechnen (fuer Site/Dir)
		computeResultState( getRoot());
		// Directory states are not stored, so they are derived again from the restored file
		// entries.
		computeSelectState( getRoot());
		// marked-counts in GUI setzen
		GuiRegistry.getSitePanel().updateCounts();

		Log.logLine("ready!");
		Log.unindent();
	}

	//**************************************************************************
	//	STATE-CHANGES
	//**************************************************************************
	public void applyState(FileEntry fileEntry, int state, String message) {
		// Sets the result state and message of one entry; each real change repaints the node and
		// marks the tree dirty, and the root's aggregated state is recomputed afterwards.
		boolean resNode = fileEntry.setResultState(state);
		if (resNode) {
			getModel().nodeChanged(fileEntry.getNode());
			setDirty(true);
		}
		boolean resMessage = fileEntry.setMessage(message);
		if (resMessage) {
			getModel().nodeChanged(fileEntry.getNode());
			setDirty(true);
		}
		// recompute the result states
		computeResultState( getRoot());
	}

	/**
	 * The whole subtree is updated before the aggregated states are recomputed once from the root.
	 */
	public void setStateAndRefresh(FileEntry fileEntry, int state, String message) {
		setStateRecursive(fileEntry, state, message);
		computeResultState( getRoot());
	}

	/**
	 * Applies the state and message to this entry and then to each descendant depth first, so
	 * setting a directory to valid gives every file below it the valid state and message.
	 */
	private void setStateRecursive(FileEntry fileEntry, int state, String message) {
		boolean resNode = fileEntry.setResultState(state);
		if (resNode) {
			getModel().nodeChanged(fileEntry.getNode());
			setDirty(true);
		}
		boolean resMessage = fileEntry.setMessage(message);
		if (resMessage) {
			getModel().nodeChanged(fileEntry.getNode());
			setDirty(true);
		}
		for ( Enumeration e = fileEntry.getChildren().elements(); e.hasMoreElements(); ) {
			FileEntry child = (FileEntry) e.nextElement();
			setStateRecursive(child, state, message);
		}
	}

}

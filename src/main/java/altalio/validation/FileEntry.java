package altalio.validation;

import pritalia.app.BinaryBuffer;
import pritalia.app.FileUtil;
import app.gui.tree.HashedFileNode;
import altalio.DirectoryController;

import java.io.File;
import java.util.Arrays;

/**
 * A site tree node carrying a validation message. Its hash covers only the editable regions while
 * templateEnabled is set.
 */
public class FileEntry extends HashedFileNode {

	public static final String NOT_CHECKED_MESSAGE = "This file is currently not checked.";
	public static final String VALID_MESSAGE = "This file was manually set to VALID.";
	public static final String NOT_VALID_MESSAGE = "This file was manually set to NOT VALID.";

	// a reference to the correct templateOff/On
	public static boolean templateEnabled = false;
	// HINWEIS: Dieses Flag MUSS vor 'recomputeHash'
	// gesetzt sein.
	
	private String message;

	public FileEntry() {
		this.setMessage("");
	}

	/**
	 * The stored path is absolute, and this returns it relative to localDirectory: with "/site",
	 * "/site/a.html" becomes "/a.html". The index and the state file use this form, so the stored
	 * path must start with the absolute form of localDirectory.
	 */
	public String getPath() {
		if (path == null) {
			return null;
		}
		return path.substring( siteDirectory().length());
	}

	/**
	 * localDirectory, resolved against the working directory as the scanned paths are, so that a
	 * relative folder such as the default "./" gives "/work/./".
	 */
	private static String siteDirectory() {
		if (new File( DirectoryController.localDirectory).isAbsolute()) {
			return DirectoryController.localDirectory;
		}
		return new File("").getAbsolutePath().replace('\\', '/') + "/" + DirectoryController.localDirectory;
	}

	/**
	 * Returns:
	 * - the error-message for files
	 * - a table with the state-counts of the contained files
	 *   for directories.
	 */
	public String getDescription() {
		if (!isDirectory()) {
			return message;
		}
		getResultState();
		String msg = "<p align=center><big>" + getPath() + "</big></p>";
		msg += "<p></p>";
		msg += "<table cellpadding=1 cellspacing=0 border=0 width=140px>";
		msg += sectionHeader("Directory result-state:");
		msg += numericRow(
			"Unchecked",
			getResultCount(RESULT_UNCHECKED));
		msg += numericRow(
			"Error",
			getResultCount(RESULT_ERROR));
		msg += numericRow(
			"Valid",
			getResultCount(RESULT_VALID));
		msg += numericRow(
			"Not valid",
			getResultCount(RESULT_NOT_VALID));
		msg += numericRow(
			"<i>Total</i>",
			totalSelectCount());
		msg += "</table>";
		msg += "<p></p>";
		msg += "<table cellpadding=1 cellspacing=0 border=0 width=140px>";
		msg += sectionHeader("Directory selection-state:");
		msg += numericRow(
			"Selected",
			getSelectCount(SELECT_ON));
		msg += numericRow(
			"Not selected",
			getSelectCount(SELECT_OFF));
		msg += numericRow(
			"Exclude from mark",
			getSelectCount(SELECT_EXCLUDED));
		msg += numericRow(
			"<i>Total</i>",
			totalSelectCount());
		msg += "</table>";
		// now print the counts
		printSelectCounts();
		printResultCounts();
		msg = "<html><head></head><body>" + msg + "</body></html>";
		return msg;
	}

	private static String numericRow(String key, int val) {
		return tableRow(key, val + "");
	}

	private static String tableRow(String key, String val) {
		return "<tr><td>" + key + "</td><td align=right>" + val + "</td></tr>";
	}

	private static String sectionHeader(String title) {
		return "<tr><td colspan=2><b>" + title + "</b></td></tr>";
	}

	/**
	 * Takes a relative path and stores it under the absolute localDirectory. Returns whether the
	 * path changed.
	 */
	public boolean setPath(String aPath) {
		if (!aPath.equals(getPath())) {
			path = siteDirectory() + aPath;
			return true;
		}
		return false;
	}
	
	/**
	 * Must transform the content exactly as recomputeHash does, or every file would look changed.
	 * An unreadable file counts as changed. The stored hash is not updated here.
	 */
	public boolean isContentChanged() {
		if (!isFile()) {
			return false;
		}
		byte []contentBytes = FileUtil.readFile(path);
		if (contentBytes == null) {
			return true;
		}
		if (FileEntry.templateEnabled) {
			contentBytes =
				TemplateProcessor.extractEditableRegions(new String( contentBytes)).getBytes();
		}

		md5.Init();
		md5.Update(contentBytes);
		byte[] hash2 = md5.Final();
		return !Arrays.equals(hash, hash2);
	}

	//-----------------------------------------
	//	Overridden
	//-----------------------------------------
	public void refresh() {
		updateTimestamp();
		recomputeHash();
	}
	
	/**
	 * An unreadable file keeps its previous hash and returns false.
	 */
	protected boolean recomputeHash() {
		if (!isFile()) {
			return false;
		}
		byte[] content  = FileUtil.readFile(path);
		if (content == null) {
			return false;
		}

		//... just the content between InstanceBeginEditable and InstanceEndEditable is computed
		if ( FileEntry.templateEnabled) {
			content = TemplateProcessor.extractEditableRegions(new String(content)).getBytes();
		}

		md5.Init();
		md5.Update(content);
		hash = md5.Final();
		return true;
	}
	
	//-----------------------------------------
	//	Put in bb
	//-----------------------------------------
	public boolean setMessage( String aMessage) {
		// For files getDescription returns the current message, so this reports true only on a
		// real change. Callers use that to decide whether the tree becomes dirty.
		if (!aMessage.equals(getDescription())) {
			message = aMessage;
			return true;
		}
		return false;
	}

	/**
	 * Record: the base node fields followed by the message. read must consume the same fields in
	 * the same order.
	 */
	public boolean write(BinaryBuffer bb) {
		super.write(bb);
		bb.writeString( getDescription());
		return true;
	}

	public boolean read(BinaryBuffer bb) {
		super.read(bb);
		setMessage(bb.readString());
		return true;
	}

}

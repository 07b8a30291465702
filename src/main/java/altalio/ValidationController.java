/*
 * Checks site files against a remote markup validator, either by requesting it with a URL built
 * from the base URL and the file path, or by uploading the file content as a multipart form built
 * from a template file. The start action runs a thread that walks the site tree recursively and
 * gives each file with a validateable extension its own check thread. Each check thread holds a
 * TransferMonitor slot, and the run waits until no transfers are open before it logs totals and
 * restores the button. A response is judged valid when a configurable regex finds a match in its
 * lowercased text, and the state is recorded in the site tree. Invalid files are listed and open a
 * result tab. Settings come from checker.properties with built-in defaults, and the extension set
 * and map are loaded once into static fields on first use.
 */
package altalio;

import pritalia.app.AppSettings;
import pritalia.app.FileUtil;
import pritalia.app.TransferMonitor;
import app.gui.tree.TreeItem;
import pritalia.gui.ComponentGroups;
import pritalia.util.StringReplacer;
import pritalia.util.log.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;

import altalio.validation.FileEntry;
import altalio.validation.SiteTree;
import altalio.gui.ActionCodes;
import altalio.gui.CheckerPanel;
import altalio.gui.GuiRegistry;
import altalio.gui.AltaLioFrame;
import altalio.gui.W3CResultPanel;

// file states: 1 = not checked, 2 = error, 4 = valid, 8 = not valid
public class ValidationController implements ActionListener
{
	private static ValidationController	instance;
	/**
	 * The tree that is walked and whose entries receive result states.
	 */
	private SiteTree					site;

	private static final String		propertiesFileName		=	"checker.properties";
	private static final String		validateByUrlKey		=	"Validate-by-URL";
	private static final String		validateByFileUploadKey	=	"Validate-by-File-Upload";
	public static final String		responseValidRegExKey	=	"Response-Valid-RegEx";
	public static final String		validateableExtensionsKey	=	"Validateable-Extensions";
	public static final String		extensionMappingKey		=	"Extension-Mapping";

	/**
	 * Read in the constructor; compiled into responsePattern on the first evaluated response.
	 */
	private static String			responseValidRegEx;
	private Pattern					responsePattern;
	private static final String 	transmitFileName = "transmit.txt";  // template of the multipart upload body

	public static final int			VALIDATE_BY_URL			=	0;
	public static final int			VALIDATE_BY_FILE		=	1;
	/**
	 * checkFile switches on this; any value other than the two constants leaves a check
	 * unsuccessful.
	 */
	public static int				validationMode			=	VALIDATE_BY_FILE;

	/**
	 * Both stay null until first needed, then are filled once from the properties file.
	 */
	private static HashSet			validateableExtensions	=	null;
	private static HashMap			extensionMap			=	null;
	
	/**
	 * Set true before the run thread starts and cleared at the end of startValidation; while true,
	 * only the stop action is handled.
	 */
	private static boolean running = false;

	// private members
	private boolean		stopRequested;
	private int			directoryCount;
	private	int			fileCount;
	private int			checkedCount;
	private int			errorCount;
	private StringBuffer buffer;

	// transfer counters
	private long		uploadedBytes;
	private long		uploadMillis;
	private long		downloadedBytes;
	private long		downloadMillis;

	public ValidationController(SiteTree site)
	{
		instance			=	this;
		this.site			=	site;
		responseValidRegEx	=	AppSettings.getPropertyOrDefault(propertiesFileName,responseValidRegExKey,".*this\\spage\\sis\\svalid.*");
		running 			=	false;
		buffer				=	new StringBuffer();
		resetCounters();
		// Left null so that evaluateResponse compiles the pattern the first time it is needed.
		responsePattern		=	null;
	}

	public static ValidationController getInstance()
	{
		return instance;
	}

	private void resetCounters()
	{
		directoryCount		=	0;
		fileCount			=	0;
		checkedCount		=	0;
		errorCount			=	0;
		uploadedBytes		=	0;
		uploadMillis		=	0;
		downloadedBytes		=	0;
		downloadMillis		=	0;
	}

	public void startValidation()
	{
		resetCounters();
		((DefaultListModel) GuiRegistry.getFileList().getModel()).removeAllElements();
		Log.logStatus(new StringBuffer("Validating: ").append(DirectoryController.localDirectory).toString());
		Log.indent();
		Log.indent();
		// This returns once every file has been handed to its own check thread, so the checks
		// themselves may still be running: their transfer slots are waited for.
		scanDirectory(site.getRoot());
		// Polls every 100 ms; an interrupt is ignored and waiting continues.
		while (TransferMonitor.openFiles > 0)
		{
			try { Thread.sleep(100); } catch (InterruptedException e) {}
		}
		Log.unindent();
		Log.logTimestamp();
		// fileCount includes counted files that were not validateable; checkedCount includes only
		// checks that got a response.
		Log.logLine(new StringBuffer("examined directories: ").append(directoryCount).toString());
		Log.logLine(new StringBuffer("examined files:       ").append(fileCount).toString());
		Log.logLine(new StringBuffer("checked files:        ").append(checkedCount).toString());
		Log.logLine(new StringBuffer("occured errors:       ").append(errorCount).toString());
		Log.unindent();
		// This clears the flag and turns the button back into "start", so the next click starts a
		// new run.
		running = false;
		AltaLioFrame.setValidateButton("Start validation", ActionCodes.START_VALIDATING_ACTION);
	}

	private void ignoreTime(long time)
	{
	}

	/**
	 * Recursion depth follows the tree depth; only counted entries are visited, and an entry that
	 * is neither a file nor a directory counts as an error.
	 */
	private void scanDirectory(TreeItem item)
	{
		if (stopRequested) return;
		directoryCount++;
		Enumeration enumeration = item.getChildren().elements();
		while (enumeration.hasMoreElements())
		{
			final FileEntry entry = (FileEntry)enumeration.nextElement();
			if (entry.isCounted())
			{
				if (entry.isFile()) validateFile(entry);
				else if (entry.isDirectory()) { scanDirectory(entry); }
				else errorCount++;
			}
		}
	}

	private void validateFile(final FileEntry entry)
	{
		if (stopRequested) return;
		fileCount++;
		if (isValidateable(entry.getPath()))
		{
			// When no transfer slot is available, the whole run is stopped rather than this file
			// being skipped.
			if (!TransferMonitor.beginDefaultTransfer())
			{
				stopRequested = true;
				return;
			}
			new Thread()
			{
				public void run()
				{
					// The slot is released after the check returns, which is what the wait loop in
					// startValidation counts down on.
					checkFile(entry);
					TransferMonitor.endTransfer();
				}
			}.start();
			TransferMonitor.showProgress();
		}
	}

	public static boolean isValidateable(String path)
	{
		// Example: "docs/Index.HTML" gives ".html". With no dot, lastIndexOf returns -1 and the
		// whole path is used, e.g. "README" gives ".readme".
		String ext = path.substring(path.lastIndexOf(".") + 1);
		ext = new StringBuffer(".").append(ext.toLowerCase()).toString();
		
		if (validateableExtensions == null) loadValidateableExtensions();
		if (validateableExtensions.contains(ext)) return true;
		return false;
	}

	private static void loadValidateableExtensions()
	{
		String propValue = AppSettings.getPropertyOrDefault(propertiesFileName, validateableExtensionsKey, "*.html *.htm *.dwt");
		StringTokenizer st = new StringTokenizer(propValue);
		validateableExtensions = new HashSet();
		while (st.hasMoreTokens())
		{
			String token = st.nextToken();
			// Tokens are split on whitespace; only "*."-prefixed ones are kept, with the star
			// removed, so "*.HTM" becomes ".htm".
			if (token.startsWith("*.")) validateableExtensions.add(token.toLowerCase().substring(1));
		}
	}
	
	private static void loadExtensionMapping()
	{
		Log.logLine("Configurating extension mapping...");
		Log.indent();
		// Each whitespace-separated token maps one extension; the default "*.dwt->*.html" stores
		// key ".dwt" with value ".html". Keys keep their case, so "main.DWT" would not match.
		String propValue = AppSettings.getPropertyOrDefault(propertiesFileName, extensionMappingKey, "*.dwt->*.html");
		StringTokenizer st = new StringTokenizer(propValue);
		extensionMap = new HashMap();
		while (st.hasMoreTokens())
		{
			String token = st.nextToken();
			int i = token.indexOf("->");
			String fromPattern = token.substring(0, i);
			String toPattern = token.substring(i + 2);
			Log.logLine(new StringBuffer("Map: ").append(fromPattern).append(" to ").append(toPattern).toString());
			extensionMap.put(fromPattern.substring(1), toPattern.substring(1));
		}
		Log.unindent();
	}
	
	// Synchronized: check threads call this at once, and the first loads the map.
	private static synchronized String mapExtension(String filename)
	{
		int i = filename.lastIndexOf(".");
		// A name without a dot, or whose only dot is first, such as ".htaccess", is returned
		// unchanged.
		if (i <= 0) return filename;
		String ext = filename.substring(i);
		
		if (extensionMap == null) loadExtensionMapping();
		String newExt = (String) extensionMap.get(ext);
		if (newExt == null) return filename;
		// Example: "C:/site/tpl/main.dwt" becomes "C:/site/tpl/main.html".
		return new StringBuffer(filename.substring(0, i)).append(newExt).toString();
	}

	private void checkFile(final FileEntry entry)
	{
		Log.logStatus(new StringBuffer("Checking file: ").append(entry.getPath()).toString());
		Log.indent();
		// Files already valid are skipped, so a new run rechecks only files not yet found valid;
		// the single-file action resets the state first to force a check.
		if (entry.getResultState() == TreeItem.RESULT_VALID)
		{
			Log.unindent();
			return;
		}
		String openPath = entry.getPath();
		boolean success = false;
		switch (validationMode)
		{
			case VALIDATE_BY_FILE:
				success				=	validateByUpload(entry,DirectoryController.localDirectory + openPath);
				break;
			case VALIDATE_BY_URL:
				success				=	validateByUrl(entry,DirectoryController.baseUrl + openPath);
				break;
		}
		// A failed check is neither counted nor listed; the validate methods set the error state
		// where they detect the failure.
		if (!success) { Log.unindent(); return; }

		// Check threads finish concurrently, so the counter increment and list append happen under
		// one lock; checkedCount gives each entry its sequence number, e.g. "/index.html (3)
		// [VALID]".
		synchronized (GuiRegistry.getFileList())
		{
			checkedCount++;
			String listEntry		=	new StringBuffer().append(openPath).append(" (").append(checkedCount).append(")").toString();
			if (entry.getResultState() == TreeItem.RESULT_NOT_VALID)
			{
				listEntry			=	new StringBuffer().append(listEntry).append(" [NOT VALID!]").toString();
				showW3cResult(entry);
			}
			else
			if (entry.getResultState() == TreeItem.RESULT_VALID)
			{
				listEntry			=	new StringBuffer().append(listEntry).append(" [VALID]").toString();
			}
			entry.refresh();
			( (DefaultListModel) GuiRegistry.getFileList().getModel() ).addElement(listEntry);
		}
		Log.unindent();
	}

	public void showW3cResult(FileEntry entry)
	{
		String filePath = entry.getPath();
		// The tab is owned by the entry, which lets the start action later close every tab whose
		// owner is a FileEntry.
		GuiRegistry.getTabbedPane().addOwnedRemovableTab
			(entry.getFileName(), filePath, new W3CResultPanel(entry, this), entry);
	}

	private boolean validateByUrl(FileEntry entry, String openPath)
	{
		URL url = null;
		String urlString = null;
		try
		{
			// The whole file URL is encoded into one query value, so "/" becomes "%2F" and a space
			// becomes "+".
			urlString = new StringBuffer(AppSettings.getPropertyOrDefault(
				propertiesFileName, validateByUrlKey, "http://validator.w3.org/check?uri=")).append(URLEncoder.encode(openPath, "UTF-8")).toString();
			url = new URL(urlString);
		}
		catch (IOException ex1)
		{
			errorCount++;
			site.applyState(entry, TreeItem.RESULT_ERROR,
				new StringBuffer("ERROR: wrong URL: ").append(urlString).toString());
			return false;
		}
		URLConnection con = null;
		try
		{
			con = url.openConnection();
		}
		catch (IOException ex1)
		{
			errorCount++;
			site.applyState(entry, TreeItem.RESULT_ERROR, "ERROR: IOException! (openConnection)");
			return false;
		}
		con.setUseCaches(false);
		con.setDoInput(true);
		con.setDoOutput(false);
		// A zero timeout means connect and read wait indefinitely.
		con.setReadTimeout(0);
		con.setConnectTimeout(0);

		InputStream in = null;
		try { in = con.getInputStream(); }
		catch (IOException ex2)
		{
			errorCount++;
			site.applyState(entry, TreeItem.RESULT_ERROR, "ERROR: IOException! (con.getInputStream)");
			return false;
		}

		// download response
		long t = System.currentTimeMillis();
		byte[] buf = FileUtil.readStream(in);
		if (buf == null) return false;

		// save transfer info
		downloadedBytes += buf.length;
		downloadMillis += System.currentTimeMillis() - t;
		CheckerPanel.setDownloadInfo(downloadedBytes, downloadMillis);
		TransferMonitor.addDownloadTotal(buf.length);

		// Decoded with the platform default charset.
		evaluateResponse(entry, new String(buf));
		return true;
	}

	private boolean validateByUpload(FileEntry entry, String openPath)
	{
		// The validator sees the mapped name, e.g. ".html" for a ".dwt" file, while the content is
		// still read from the original path.
		String transmitPath 		= mapExtension(openPath);
		Random rand 				= new Random();
		// Three random base-36 longs make it unlikely that the boundary text appears inside the
		// page content.
		String boundaryString 	    = new StringBuffer("---------------------------").append(Long.toString(rand.nextLong(), 36))
																						 .append(Long.toString(rand.nextLong(), 36))
																						 .append(Long.toString(rand.nextLong(), 36)).toString();
		String fileMimeType 		= URLConnection.guessContentTypeFromName(transmitPath);
		if (fileMimeType == null) fileMimeType = "application/octet-stream";
		String finalData 			= "";
		byte[] finalBuf;
		URL url 					= null;

		byte[] buf 					= FileUtil.readFile(openPath);
		if (buf == null)
		{
			errorCount++;
			site.applyState(entry, TreeItem.RESULT_ERROR,"ERROR: IOException! (new FileInputStream)");
			return false;
		}
		
		String htmlContent 			= new String(buf);
		StringReplacer sr = null;
		
		// fill the upload template with the file content
		sr = new StringReplacer(FileUtil.readFile(transmitFileName));
		sr.addPair("BOUNDARY", boundaryString);
		sr.addPair("TRANSMITFILENAME", transmitPath);
		sr.addPair("CONTENTTYPE", fileMimeType);
		sr.addPair("HTMLCONTENT", htmlContent);
		finalData = sr.getResult();
		// This byte length is the upload size that is logged and added to the totals.
		byte[] finalBytes = finalData.getBytes();
		
		Log.logLine(new StringBuffer("Uploading... [").append(finalBytes.length).append(" Bytes]").toString());

		// progress transfer monitor
		TransferMonitor.addUploadTotal(finalBytes.length);

		// upload file
		long t = System.currentTimeMillis();
		String urlString = null;
		try  
    	{         
			urlString = AppSettings.getPropertyOrDefault(propertiesFileName,validateByFileUploadKey,"http://validator.w3.org/check");
			url = new URL(urlString);
        }
    	catch (MalformedURLException ex1) 
        {
    		errorCount++;
    		site.applyState(entry, TreeItem.RESULT_ERROR, new StringBuffer("ERROR: wrong URL: ").append(urlString).toString());     	
        	return false;        
        }
	
		URLConnection con = null;
		
		try  
    	{         
			con = url.openConnection();         
        }
    	catch (IOException ex1) 
        {
    		errorCount++;
    		site.applyState(entry, TreeItem.RESULT_ERROR, "ERROR: IOException! (openConnection)");     	
        	return false;        
        }

		con.setDoOutput(true); 
        // The header boundary must equal the one written into the body so that the server can
        // split the parts.
        con.setRequestProperty("Content-Type", new StringBuffer("multipart/form-data; boundary=").append(boundaryString).toString());

        OutputStream os = null;
        try { os = con.getOutputStream(); } 
        catch (IOException ex2)
        {
        	errorCount++;
    		site.applyState(entry, TreeItem.RESULT_ERROR, "ERROR: IOException! (con.getOutputStream)");     	
        	return false;
        }

        if (!FileUtil.writeStream(os, finalBytes)) return false;

        InputStream in = null;
		// Opening the input stream sends the request and waits for the reply.
		try { in = con.getInputStream(); } 
		catch (IOException ex2) 
		{
			errorCount++;
    		site.applyState(entry, TreeItem.RESULT_ERROR, "ERROR: IOException! (con.getInputStream)");     				
			return false;
		}

		// save transfer info
		uploadedBytes += finalBytes.length;
		uploadMillis += System.currentTimeMillis() - t;
		CheckerPanel.setUploadInfo(uploadedBytes, uploadMillis);

		// download response
		Log.logText("Downloading response... ");	
		t = System.currentTimeMillis();
		finalBuf = FileUtil.readStream(in);
		if (finalBuf == null) return false;

		// save transfer download info
		TransferMonitor.addDownloadTotal(finalBuf.length);
		downloadedBytes += finalBuf.length;
		downloadMillis += System.currentTimeMillis() - t;
		CheckerPanel.setDownloadInfo(downloadedBytes, downloadMillis);

		String finalString = new String(finalBuf);
		Log.logLine(new StringBuffer("[").append(finalBuf.length).append(" Bytes]").toString());
		evaluateResponse(entry, finalString);
		return true;
	}

	private void evaluateResponse(FileEntry entry, String response)
	{
		if (responsePattern == null)
		{
			Log.logLine(new StringBuffer("REGEX: ").append(ValidationController.responseValidRegEx).toString());
			responsePattern = Pattern.compile(responseValidRegEx);
		}
		// The response is lowercased, so the regex must be written in lowercase; find accepts a
		// match anywhere, e.g. the default matches any line containing "this page is valid".
		if (responsePattern.matcher(response.toLowerCase()).find())
		{
			site.applyState(entry, TreeItem.RESULT_VALID, response);
		}
		else
		{
			site.applyState(entry, TreeItem.RESULT_NOT_VALID, response);
		}
		// Refreshed after each result, so the view updates while the run goes on.
		GuiRegistry.getSitePanel().updateView();
	}

	public void actionPerformed(ActionEvent e)
	{
		int id				=	ComponentGroups.getGroup(e);
		String cmd			=	e.getActionCommand();

		// Handled before the running check so that a stop request is accepted mid-run.
		if (id == ActionCodes.STOP_VALIDATING_ACTION)
		{
			stopRequested	=	true;
			Log.logStatus("Stop validation by user...");
			return;
		}
		
		if (isRunning()) return;
		
		switch (id)
		{
			// validate the file of the selected tab
			case ActionCodes.VALIDATE_ACTION:
				// Runs on the calling thread: closes the selected tab, resets the entry so that
				// checkFile does not skip it, checks it and opens a fresh result tab.
				FileEntry entry			=	(FileEntry)GuiRegistry.getTabbedPane().getSelectedOwner();
				GuiRegistry.getTabbedPane().removeSelected();
				site.applyState(entry, TreeItem.RESULT_UNCHECKED, FileEntry.NOT_CHECKED_MESSAGE);
				checkFile(entry);
				showW3cResult(entry);
				GuiRegistry.getTabbedPane().selectLast();
			break;
				
			case ActionCodes.START_VALIDATING_ACTION:
				// Walks backwards so that removing a tab does not shift the tabs still to visit;
				// index 0 is never removed.
				for (int i = GuiRegistry.getTabbedPane().getTabPane().getTabCount() - 1; i > 0; i--)
				{
					if (GuiRegistry.getTabbedPane().getOwnerAt(i) instanceof FileEntry) GuiRegistry.getTabbedPane().removeAt(i);
				}
				// Set before the run starts, which may end before this method returns.
				stopRequested		=	false;
				running 			= 	true;
				AltaLioFrame.setValidateButton("Stop validation", ActionCodes.STOP_VALIDATING_ACTION);
				new Thread()
				{
					public void run()
					{
						startValidation();
					}
				}.start();
				break;
		}
	}
	
	public static boolean isRunning()
	{
		return running;	
	}
}

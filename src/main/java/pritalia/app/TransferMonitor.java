/*
 * Counts open file transfers and their byte totals in static fields and shows them in a small
 * progress window. A transfer calls beginTransfer, which waits for one of MAX_CONCURRENT_FILES
 * slots, and later endTransfer, which frees it. Expected sizes are added with addDownloadTotal or
 * addUploadTotal, and the transferred counts are public fields read on each refresh. showProgress
 * opens the window and starts a 250 ms timer whose ticks refresh the labels and bars through
 * AbortListener. The Abort button sets aborted, which beginTransfer reports by returning false;
 * once the last slot is freed, the button turns into Close.
 */
package pritalia.app;

import pritalia.gui.FrameHolder;
import pritalia.util.SizeFormatter;
import pritalia.util.log.Log;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class TransferMonitor {
	public static final long MAX_CONCURRENT_FILES= 7;
	/**
	 * Bit mask of DOWNLOAD and UPLOAD; the window gets one section for each bit set when it is
	 * built, e.g. 3 shows both.
	 */
	public static int transferMode; 
	public final static int DOWNLOAD = 0x01;
	public final static int UPLOAD = 0x02;
	
	private static JFrame frame = null;
	private static Timer refreshTimer = null;
		
	private static JButton abortButton = null;
	private static AbortListener abortListener = null; 
	public static boolean aborted = false;
		
	/* number of currently open files */
	public static long openFiles = 0;
	
	public static long downloadTotal;
	public static long downloadedBytes;
	public static long uploadTotal;
	public static long uploadedBytes;
	
	/* GUI */
	private static JLabel downloadLabel;
	private static JProgressBar downloadBar;
	private static JLabel uploadLabel;
	private static JProgressBar uploadBar;
	
	
	public static boolean beginDefaultTransfer(){
		return beginTransfer(UPLOAD | DOWNLOAD);
	}
	
	public static boolean beginTransfer(int mode){	
		transferMode=mode;
		// Counters are reset only when no file is open and no window exists, so totals keep adding
		// up across batches while the window stays open; the abort flag is cleared for each new
		// batch.
		if (openFiles==0) {
			if (frame==null) {
				downloadTotal=0;
				downloadedBytes=0;
				uploadTotal=0;
				uploadedBytes=0;
			}
			aborted=false;
			if (abortButton!=null)
				abortButton.setText("Abort!");
		}

			// wait for the next open file slot
			while(openFiles>=MAX_CONCURRENT_FILES) {
				if (aborted) return false;
				Log.logLine("waiting for slot...");
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {}
			}
			
			if (aborted)
				return false;
		
		// take a file slot; check threads free theirs at the same time (see endTransfer)
		
		synchronized (TransferMonitor.class) { openFiles++; }
		
		return true;
	}
	
	public static void addDownloadTotal(long bytes){
		if(bytes>=0)
			downloadTotal+=bytes;
	}
	
	public static void addUploadTotal(long bytes){
		if(bytes>=0)
			uploadTotal+=bytes;
	}
	
	
	// Synchronized with endTransfer, which would find the window half built.
	public static synchronized void showProgress() {
		
		
		if (frame!=null) {
			abortButton.setText("Abort!");
		} else {
			abortListener = new AbortListener();
			createWindow(abortListener);
		}
		
		if (refreshTimer==null) {
			// The listener also serves as the timer target: ticks have a Timer source, so
			// actionPerformed refreshes the display instead of aborting.
			refreshTimer = new Timer(250,abortListener);
			refreshTimer.start();
		}
	}
	
	/* GUI */
	private static void createWindow(ActionListener listener) {
		frame = new JFrame("Internet-Stat");
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		/* on closing: stop the refresh timer and dispose the window */
		frame.addWindowListener(new WindowAdapter() {
		    // Closing the window only stops refreshing and does not abort transfers; clearing
		    // frame makes the next showProgress build a fresh window.
		    public void windowClosing(WindowEvent e) {
		    	if(refreshTimer!=null){
		    		refreshTimer.stop();
		    		refreshTimer=null;
		    	}
		    	
		    	frame.dispose();
		    	frame=null;
		    }
		});

    /* Content-Pane */
		Container contentPane = frame.getContentPane();
    contentPane.setLayout(new BorderLayout());

    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(0,1));
    
    if((transferMode & UPLOAD) >0){
			// Upload
    	panel.add(new JLabel("Upload"));
    	uploadLabel = new JLabel("0 Bytes");
    	panel.add(uploadLabel);
			uploadBar = new JProgressBar();
			  uploadBar.setStringPainted(true);
			panel.add(uploadBar);
    }

    if((transferMode & DOWNLOAD) >0){
			// Download
    	panel.add(new JLabel("Download"));
    	downloadLabel = new JLabel("0 Bytes");
    	panel.add(downloadLabel);
			downloadBar = new JProgressBar();
			  downloadBar.setStringPainted(true);
			panel.add(downloadBar);
    }    
    
    // Abort!
    abortButton = new JButton("Abort!");
    abortButton.setMargin(new Insets(0,0,0,0));
    abortButton.addActionListener(listener);
    panel.add(abortButton);
        
    contentPane.add(panel,BorderLayout.CENTER);

		// initialize the values;
		updateProgress();
    
    frame.pack();
    /* GUI-Center */
    java.awt.Rectangle frameSize = FrameHolder.getFrame().getBounds();
    java.awt.Rectangle progressSize = frame.getBounds();
    progressSize.width+=50;
    // Puts the window's centre at 1/1.4 of the main frame's width and height, e.g. with the frame
    // at x 0, 1400 wide, and the window 300 wide after the added 50: x = 0 + 1000 - 150 = 850.
    int newX=frameSize.x+(int)(frameSize.width/1.4)-(progressSize.width/2);
		int newY=frameSize.y+(int)(frameSize.height/1.4)-(progressSize.height/2);
    frame.setBounds(newX, newY, progressSize.width, progressSize.height);
    frame.setAlwaysOnTop(true);
		frame.setVisible(true);
	}

	
	
	
	public static void updateProgress() {
		
		if((transferMode & UPLOAD)>0) {
			uploadLabel.setText(SizeFormatter.formatSize(uploadedBytes)+" (of "+SizeFormatter.formatSize(uploadTotal)+") / #files: "+openFiles);
			if (uploadTotal>=0) {
				// The maximum is at least the transferred count, so the bar never goes past full
				// when the expected total was too small; the long values are cast to int for the
				// bar.
				uploadBar.setMaximum((int) Math.max(uploadTotal,uploadedBytes));
				uploadBar.setValue((int) uploadedBytes);
			}
		}
		
		if((transferMode & DOWNLOAD)>0) {
			downloadLabel.setText(SizeFormatter.formatSize(downloadedBytes)+" (of "+SizeFormatter.formatSize(downloadTotal)+") / #files: "+openFiles);
			if (downloadTotal>=0) {
				downloadBar.setMaximum((int) Math.max(downloadTotal,downloadedBytes));
				downloadBar.setValue((int) downloadedBytes);
			}
		}
		
	}
	
	// Synchronized: the check threads end their transfers at the same time, and a second thread
	// in here would find refreshTimer already null.
	public static synchronized void endTransfer() {	
		openFiles--;
		
		// The timer runs on while other files are still open.
		if(refreshTimer!=null && openFiles==0) {
			
			// update with the final values
			uploadTotal = Math.max(uploadTotal,uploadedBytes);
			// Raises each total to at least what was transferred, so the final labels never show
			// more done than expected.
			downloadTotal = Math.max(downloadTotal,downloadedBytes);
			updateProgress();		
			
			refreshTimer.stop();
			refreshTimer=null;
		}

		// window-not-needed anymore
		if (openFiles==0 && frame!=null) {
			// The same button now closes the window, because AbortListener disposes the frame when
			// no file is open.
			abortButton.setText("Close...");
			abortButton.setEnabled(true);
			frame.toFront();
		}
		
	}
	
	
	static class AbortListener implements ActionListener {
		public AbortListener() {};
		
		public void actionPerformed(ActionEvent e) {
			// [if close] button calls window to close and closes down
			if(e.getSource() instanceof JButton) {
				// With no open files a click closes the window; otherwise it sets aborted, which
				// makes waiting and later beginTransfer calls return false.
				if(openFiles==0 && frame!=null){
					frame.dispose();
					frame=null;
					return;
				}
				
				abortButton.setText("Please wait! Aborting...");
				abortButton.setEnabled(false);
				Log.logStatus("Aborting file access..");
				aborted = true;
			}
			
			// [if timer] updates the values
			else
				updateProgress();
		}
	}
}

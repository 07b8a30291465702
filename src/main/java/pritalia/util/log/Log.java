/*
 * Keeps a process-wide log: logLine and logText pass text to writeOutput, which prints it to
 * stdout, appends it to a buffer and, once getComponent has built the text pane, adds it on the
 * Swing event thread. showWindow shows that pane in a frame; closing the frame releases the pane,
 * and the next getComponent rebuilds it from the buffer.
 */
package pritalia.util.log;

import pritalia.gui.ScrollWrapPanel;
import pritalia.gui.splashscreen.SplashScreen;
import pritalia.highlight.SyntaxHighlighter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

public class Log {
	private static final String TAG= "Log";

	private static boolean disabled= false;
	
	public static final void enableLogging() {
		disabled= false;
	}
	
	public static final void disableLogging() {
		disabled= true;
	}

	/**
	 * Set by showWindow once the frame is visible and cleared by its close listener.
	 */
	static JFrame frame= null;
	private static boolean guiCreated= false;
	private static String indent= "";
	/**
	 * Every character written so far; it is only appended to, so a new pane can replay it all.
	 */
	private static StringBuffer buffer= new StringBuffer();
	private static JScrollPane scrollPane= null;
	private static JTextPane textPane= null;
	
	// Synchronized, as the check threads indent and unindent at the same time.
	public static synchronized void indent() {
		if(disabled) { return; }
		indent= indent+"  ";
	}

	public static synchronized void unindent() {
		if(disabled) { return; }
		// Needs a matching earlier indent(): on an empty indent, substring(2) throws.
		indent= indent.substring(2);
	}
	
	public static void logTimestamp() {
		if(disabled) { return; }
		newLine();
		logLine(
				DateFormat.getDateTimeInstance().format(new Date())
				);
	}
	
	public static void logStatus(String status) {
		// The splash status changes even while logging is disabled.
		String dateTime= DateFormat.getDateTimeInstance().format(new Date());
		SplashScreen.setStatus(status);
		newLine();
		logLine(dateTime);
		logLine(status);
	}

	private static int maxExceptions= 10;
	private static int exceptionCount= 0;

	/**
	 * Logs an exception and shows the log frame
	 */	
	public static void logException(String info, Exception e) {
		if(frame == null) {
			showWindow();
		}
		
		exceptionCount++;
		// Calls 1 to 9 log a full trace, call 10 logs the cut-off notice, calls 11 to 39 add only
		// a marker such as " EX11 ", and later calls log nothing.
		if(exceptionCount == maxExceptions) {
			logLine("TOO MANY EXCEPTIONS !!! ("+exceptionCount+")");
			logLine("-> no further exception logging");
			return;
		} else if(exceptionCount > maxExceptions) {
			if(exceptionCount < 40) {
				logText(" EX"+exceptionCount+" ");
			}
			return;
		}
		
		String trace= "NULL";
		if(e != null) {
			String shortDescription= 
				"SHORT-DESCRIPTION: "+e.toString()+"\n";
			ByteArrayOutputStream baos= new ByteArrayOutputStream();
			PrintWriter pw= new PrintWriter(baos);
			e.printStackTrace(pw);
			// Closing flushes the writer so the byte stream holds the trace before it is read.
			pw.close();
			trace= shortDescription+baos.toString();
		}
		logTimestamp();
		logLine("EXCEPTION occured! ["+info+"]: ");
		indent();
		logLine(trace);
		unindent();
	}

	/**
	 * Logs an exception and shows the log frame
	 */	
	public static void logException(Exception e) {
		logException("", e);
	}
	
	/** 
	 * Write an empty line to the Log.
	 */
	public static void newLine() {
		if(disabled) { return; }
		logLine("");
	}

	/** 
	 * Write text followed by a line separator to the Log.
	 */
	public static void logLine(String text) {
		if(disabled) { return; }
		// Indents the lines after each newline; writeOutput indents the first. With indent "  "
		// after a finished line, "a\nb" becomes "  a\n  b\n".
		text= text.replaceAll("\n", "\n"+indent);
		writeOutput(text+"\n");
	}
	
	/**
	 * Write text without a line separator to the Log.
	 */
	public static void logText(String text) {
		if(disabled) { return; }
		text= text.replaceAll("\n", "\n"+indent);
		writeOutput(text);
	}
	
	/**
	 * Write text to stdout and internal buffer.
	 * @param text The text to write.
	 */
	private static void writeOutput(String text) {
		int length= buffer.length();
		// Indents only at a line start, so logText pieces that continue a line get no second
		// indent.
		if(length > 0 && buffer.charAt(length-1) == '\n') {
			text= indent+text;
		}
		System.out.print(text);
		buffer.append(text); //to keep string for later logs
		appendToGui(text);
	}

	private static void appendToGui(final String text2insert) {
		if(!guiCreated) {
			return;
		}
		final StyledDocument doc= textPane.getStyledDocument();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Checked again since releaseGui may run before this queued task does.
				if(!guiCreated) {
					return;
				}
				int offset= doc.getLength();
				try {
					doc.insertString(
							offset, 
							text2insert, 
							SyntaxHighlighter.getBaseStyle());
				} catch (BadLocationException e) {
				}
				textPane.setCaretPosition(doc.getLength());
				updateTitle();
			}
		});
	}
	
	public static JComponent getComponent() {
		// Built once per GUI lifetime; replaying the buffer shows output written before the pane
		// existed.
		if(!guiCreated) { // gui is being created
			textPane = new JTextPane();
			textPane.setEditable(false);
			SyntaxHighlighter.attachHighlighter(textPane, "ITKLOG", null);
			scrollPane = new ScrollWrapPanel(textPane, false);
			guiCreated = true;
			
			appendToGui(buffer.toString());
		}
		return scrollPane;
	}
	
	public static void releaseGui() {
		logStatus("Release resources of Log-GUI");
		textPane= null;
		scrollPane= null;
		guiCreated= false;
		System.gc();
	}

	public static void showWindow() {
		if(frame != null) {
			return;
		}
		logStatus("Displaying log-window");
        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Shadows the static field, which is set only after setup.
		JFrame frame= new JFrame();
		// The listener below disposes the frame and clears the static reference so showWindow can
		// open a new one.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				releaseGui();
				frame.dispose();
				Log.frame= null;
			}
		});
        // 500 by 400 in the top-right corner of the screen.
        frame.setBounds(scrSize.width-500, 0, 500, 400);
		frame.getContentPane().add(Log.getComponent());
		frame.setAlwaysOnTop(true);
        frame.setVisible(true);
        Log.frame= frame;
        updateTitle();
	}
	
	private static void updateTitle() {
		if(frame == null) {
			return;
		}
		frame.setTitle("Log ["+buffer.length()+" Bytes]");
	}
	
}

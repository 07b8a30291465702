package pritalia.util.log;

/**
 * Timer to measure the execution time in certain parts of the
 * program.
 * The timer works like this:<br>
 * &#060;timer start> &#060;log>..&#060;log> &#060;log> &#060;timer end> &#060;resume> 
 * to stop the timer: &#060;suspend> &#060;log&#062; ... &#060;log&#062; &#060;resume&#062; to move
 * in levels: &#060;enter&#062;  ...  &#060;leave&#062;<br>
 * <br>
 * SUM: 1234 ms<p>
 * <br>
 * 123  log 1<br>
 * 14		log 2<br>
 * 3		log 3<br>
 * 1450 
 * At the moment only one Timer can be used at a time.<br>
 * If started, timer has to be stopped before other
 * things can be done.
 */
public class PerformanceTimer {
	public static boolean printImmediately= false;
	public static int maxDepth= Integer.MAX_VALUE;
	private static long startTime=0, endTime=0;
	private static boolean firstEntry= true;
	private final static String SPACES= 
		"                                        ";
			// 40 spaces
	private static boolean disabled= true;
	/**
	 * A counter rather than a flag, so nested suspend/resume pairs work.
	 */
	private static int suspendCount= 0;
	
	/**
	 * Starts the Timer.
	 * Timer should be stopped before a new timer is started.
	 * @param text text for the first entry.
	 */
	public static final void start(String text) {
		if(disabled) {
			return;
		}
		startTime= System.currentTimeMillis();
		firstEntry= true;
		log(text);
	}

	/**
	 * Stops the timer.
	 * @param text text for the last entry.
	 */
	public static final void end(String text) {
		if(disabled) {
			return;
		}
		log(text);
		endTime= System.currentTimeMillis();
		long sum= endTime-startTime;
		results.append("\n\nSUM: "+(sum)+" ms\n");
	}

	private static long lastTime= 0;
	private static StringBuffer results= new StringBuffer();
	private static int depth= 0;
	private final static int INDENT_WIDTH= 2;

	/**
	 * Adds a log-message to the timer.
	 */
	public static final void log(String msg) {
		if(disabled) {
			return;
		}
		// Skipped entries leave lastTime as it is, so the next entry's time includes the skipped
		// span.
		if(suspendCount > 0) {
			return;
		}
		if(depth > maxDepth) {
			return;
		}
		long now= System.currentTimeMillis();
		// An entry's duration is known only when the next entry arrives, so it is written here.
		// E.g. 123 ms is written as "    123", right-aligned in 7 columns.
		if(!firstEntry) {
			long time= now-lastTime;
			String shortTime= time+"";
			int TIME_WIDTH= 7;
			String spaces1;
			if(shortTime.length() < TIME_WIDTH) {	
				spaces1= SPACES.substring(0, TIME_WIDTH-shortTime.length());
				results.append(spaces1);
			}
			results.append(shortTime+"\n");
		} else {
			firstEntry= false;
		}
		// The indent stops at the 40 spaces available, depth 20; a negative depth throws.
		String indent= SPACES.substring(0, Math.min(depth*INDENT_WIDTH, SPACES.length()));
		results.append(indent);
		results.append(msg);
		int TEXT_WIDTH= 40;
		// Shorter messages are padded to 40 columns so the times line up. Longer ones push the
		// time to the right.
		if(msg.length() < TEXT_WIDTH) {
			results.append(SPACES.substring(0, TEXT_WIDTH-msg.length()));
		}
		if(printImmediately) {
			Log.logText(takeResults());
		}
		lastTime= now;
	}
	
	/**
	 * Entering a deeper level of logging.
	 */
	public static final void enter() {
		depth++;
	}
	
	/**
	 * Moving to higher level of logging.
	 */
	public static final void leave() {
		depth--;
	}
	
	public static final String takeResults() {
		if(disabled) {
			// Returns null while the timer is disabled.
			return null;
		}
		String str= results.toString();
		// delete() caps the end at the length, so this clears the whole buffer.
		results.delete(0, results.capacity());
		return str;
	}

	public static final void disable() {
		disabled= true;
	}
	
	public static final boolean isEnabled() {
		return !disabled;
	}
	
	public static final void suspend() {
		suspendCount++;
	}
	
	public static final void resume() {
		suspendCount--;
	}

	public static void logResults() {
		Log.logStatus("Performance-Test-Results:");
		Log.indent();
		Log.logLine(PerformanceTimer.takeResults());
		Log.unindent();
	}
}

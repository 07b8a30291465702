package altalio.validation;

import pritalia.app.FileUtil;
import pritalia.highlight.SyntaxHighlighter;
import pritalia.util.log.Log;

import java.awt.Color;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

/**
 * Reads a template file that names a mode and two regexes delimiting editable regions. Hashing and
 * highlighting then use only those regions.
 */
public class TemplateProcessor {

	static private String templatePath = "";
	static private String templateMode = "";
	static private boolean templateLoaded = false;

	static public void setTemplate(String path) {
		templatePath = path;
		Log.logLine("loading: " + templatePath );
		Log.indent();
		parseTemplate();
		Log.unindent();
	}
	
	/**
	 * The file is split on whitespace. The first token starts the mode name, the token after
	 * InstanceBeginEditable is the begin regex, the token after InstanceEndEditable is the end
	 * regex, and all other tokens join the name. For example, "html InstanceBeginEditable A
	 * InstanceEndEditable B" gives mode "html", begin "A" and end "B". A regex therefore cannot
	 * contain whitespace.
	 */
	static private void parseTemplate() {
		byte []contentBytes = FileUtil.readFile(templatePath);
		if (contentBytes == null) {
			Log.logLine("Cant load '" + templatePath + "' !");
			Log.logLine("Turning Template-Processing off.");
			// templateLoaded stays false, so every later call tries to parse the file again.
			FileEntry.templateEnabled = false;
			return;
		}
		String content = new String(contentBytes);

		StringTokenizer st = new StringTokenizer( content);
		// The file must contain at least one token, or nextToken throws NoSuchElementException.
		templateMode = st.nextToken();
		String beginString = "";
		String endString = "";
		while (st.hasMoreTokens()) {
			String val = st.nextToken();
			if (val.equals("InstanceBeginEditable")) {
				beginString = st.nextToken();
				continue;
			}
			if (val.equals("InstanceEndEditable")) {
				endString = st.nextToken();
				continue;
			}
			templateMode += " " + val;
		}
		Log.logLine( "Set: '" + templateMode + "' - Mode");
		Log.indent();
		Log.logLine( "InstanceBeginEditable  REGEX = " + beginString );
		Log.logLine( "InstanceEndEditable    REGEX = " + endString );
		Log.unindent();
		
		beginPattern = Pattern.compile(beginString);
		endPattern = Pattern.compile(endString);
		// Reached only after both patterns have compiled. A syntax error in a regex leaves both
		// flags unchanged.
		FileEntry.templateEnabled = true;
		templateLoaded = true;
	}
	
	static private Pattern beginPattern;
	static private Pattern endPattern;
	/**
	 * Returns just the html-coded content, which is between
	 * InstanceBeginEditable and InstanceEndEditable.
	 * */
	static public String extractEditableRegions( String content) {
		// Concatenates all editable regions without separators, so "a<B>x<E>b<B>y<E>" gives "xy".
		// When no region text is found, the whole content is returned.
		if (!templateLoaded) {
			parseTemplate();
		}
		StringBuffer sb = new StringBuffer();
		Matcher beginMatcher = beginPattern.matcher(content);
		Matcher endMatcher = endPattern.matcher(content);
		for ( int start = 0; beginMatcher.find(start) ; start = endMatcher.end()) {
			
			// select the next region
			int beginIndex = beginMatcher.end(); // end of <!-- InstanceBeginEditable name="catcher" -->
			// The end marker is searched from the end of the begin marker, so it must follow it.
			// A begin marker without one after it starts no region.
			if (!endMatcher.find( beginIndex )) break;
			String region = content.substring( beginIndex, endMatcher.start()); // start of <!-- InstanceEndEditable -->
			sb.append(region);
		}
		if (sb.length() == 0) {
			return content;
		}
		return sb.toString();
	}
	
	/**
	 * Input:	the text pane with the document.
	 * Read the document and highlight the content between
	 * InstanceBeginEditable and InstanceEndEditable with a
	 * different color.
	 * */
	static public void highlightEditableRegions( JTextPane contentPane) {
		// Everything is painted grey first. Editable regions then get the base style plus HTML
		// highlighting. Without any region, the whole document is highlighted as HTML.
		if (!templateLoaded) {
			parseTemplate();
		}
		SyntaxHighlighter.getInstance();
		StyledDocument doc = contentPane.getStyledDocument();
		// Without a loaded template there are no region patterns, hence no region.
		if (!templateLoaded) {
			SyntaxHighlighter.getInstance().highlightPreserving("HTML", doc);
			contentPane.setCaretPosition(0);
			return;
		}
		
		String content = null;
		try {
			content = doc.getText(0, doc.getLength());
		}
		catch (BadLocationException be) { 
			Log.logLine("ERROR: BadLocationExceptione");
			return;
		}
		// default.
		doc.setCharacterAttributes(
			0,
			content.length(),
			SyntaxHighlighter.styleForColor( new Color( 200,200,200)),
			true );

		// now for each
		Matcher beginMatcher = beginPattern.matcher(content);
		Matcher endMatcher = endPattern.matcher(content);
		boolean contentFound = false;
		for ( int start = 0; beginMatcher.find(start) ; start = endMatcher.end()) {
			// select the next region
			int beginIndex = beginMatcher.end(); // end of <!-- InstanceBeginEditable name="catcher" -->
			if (!endMatcher.find( beginIndex )) break;
			contentFound = true;
			String region =
				content.substring(  beginIndex, endMatcher.start()); // start of <!-- InstanceEndEditable -->
			
			doc.setCharacterAttributes(
				beginIndex,
				region.length(),
				SyntaxHighlighter.getBaseStyle(),
				true );
			
			SyntaxHighlighter.getInstance().highlightLine(
				"HTML",
				doc,
				beginIndex,
				region.length());
		}
		if (!contentFound) { // then standard syntax-parsing
			SyntaxHighlighter.getInstance().highlightPreserving("HTML", doc);
		}
		// Moves the caret to the top so the view opens at the start.
		contentPane.setCaretPosition(0);
	}

}

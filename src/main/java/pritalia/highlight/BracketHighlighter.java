/*
 * Listens to a text pane's document and, on each edit, queues a syntax-highlighting pass for the
 * edited range. After a single-character insert or delete, it also marks the bracket pair that
 * ends at that spot. Only closing brackets start a search: the code scans back for the matching
 * opener and paints the span from opener to closer. The mark belongs to one pane at a time and is
 * removed by clearHighlight on its second call, which CaretTracker makes on every caret move.
 */
package pritalia.highlight;

import java.awt.Color;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.StyledDocument;

import pritalia.callback.Action;
import pritalia.util.log.Log;

public class BracketHighlighter implements DocumentListener {
	
		private boolean edited=false;
		/**
		 * Static, so setEnabled turns this listener off for every instance at once.
		 */
		private static boolean enabled = true;

		private JTextPane pane=null;
		private StyledDocument document=null;
		private String name=null;
		private Action callback=null;

		private Object highlightTag = null;
		private JTextPane highlightPane = null;
		/**
		 * Number of clearHighlight calls left before the mark is removed; reset to 1 for each new
		 * mark.
		 */
		private int remainingUpdates=1;
	
		Color highlightColor = new Color(170,170,255);
		
		
		public BracketHighlighter(JTextPane pane, String name, Action callback) {
			this.pane = pane;
			this.document = pane.getStyledDocument();
			this.callback = callback;
			this.name = name;
		}
		
		public BracketHighlighter(JTextPane pane, String name) {
			this(pane,name,null);
		}

		public static void setEnabled(boolean enabled) {
			BracketHighlighter.enabled=enabled;
		}
		
		/* Interface - DocumentListener implementation*/
		public void insertUpdate(DocumentEvent e) {
			if(!enabled) return;
			edited=true;

		    // only handle insert events
		    if (e.getType()!=DocumentEvent.EventType.INSERT) return;
		    
		    // For a one-character insert, offset+length-1 is the position of the typed character
		    // itself.
		    int offset = e.getOffset();
		    int length = e.getLength();

		    /* schedule syntax-highlighting update */		   
		    scheduleUpdate(offset, length);    
		    
		    /* highlight matching bracket */
		    if (length==1)
		    	highlightMatchingBracket(offset+length-1);
		    
		}
		public void changedUpdate(DocumentEvent e) {
			if(!enabled) return;
			edited=true;
			
		}
		public void removeUpdate(DocumentEvent e) {
			if(!enabled) return;
			edited=true;
			   
		    // After one character is deleted, offset-length is the character just before the gap,
		    // and that character is checked as a closing bracket.
		    int offset = e.getOffset();
		    int length = e.getLength();
		    
		    if(length<0) JOptionPane.showMessageDialog(null, "removeUpdate: length<0");
		    
		    /* schedule syntax-highlighting update */		 
		    scheduleUpdate(offset, length);  
		    
		    /* highlight matching bracket */
		    if (length==1)
		    	highlightMatchingBracket(offset-length);
		}

	    public void scheduleUpdate(int offset, int length){
	    	// Nothing is queued for a name without syntax rules. Otherwise the previous callback
	    	// is cancelled, and a new HighlightTask is queued on the event thread; that task
	    	// finishes the callback after highlighting.
	    	if(!SyntaxHighlighter.getInstance().hasSyntax(name)){return;}

		    /* cancel previous callbacks */
		    if (callback!=null)
		    	callback.cancel();
		    
		    SwingUtilities.invokeLater(new HighlightTask(name,document,callback,offset,length));
	    }
		
		private void highlightMatchingBracket(int offset) {
			// no handle outside of document
			if(offset<0 || offset>=document.getLength()) return;
			
			// [prepare] delete old highlight if existing 
			clearHighlight();
			
		    // get bracket to search for
		    int reverse = 0;
		    int bracketPos = offset;
		    char bracket = 'x';
		    try {
					bracket = document.getText(offset,1).charAt(0);
				} catch (BadLocationException ble) {
					Log.logException(ble);
				}
			char forward = 'x';
			char backward = 'x';
			if(bracket == ')'){
				forward='(';
				backward=')';
			} else if (bracket == '}'){
				forward='{';
				backward='}';
			} else if (bracket == ']'){
				forward='[';
				backward=']';
				}
			
			// if not searchable
			if (forward=='x') return;
			
			// find matching expression (from bottom-up or reversed)
			String content="";
			try {
				content = document.getText(0, document.getLength());
			} catch (BadLocationException ble) {
				Log.logException(ble);
			}			
			
			// for all ')' in brackets search corresponding '('
			if(content.charAt(bracketPos)!=backward)
				return;


			// search in reversed direction	
			int depth=0;
			// depth counts the unmatched closers seen while going back, and the opener that takes
			// it to -1 is the match. E.g. in x[y] with ] at 3, y leaves depth 0, [ at 1 makes it
			// -1, and reverse ends at 0, so the span runs from 1 to 4.
			for(reverse=bracketPos-1; reverse>=0 && depth >=0; reverse--) {
				if(content.charAt(reverse)==backward)
					depth++;
				if(content.charAt(reverse)==forward)
					depth--;
			}	
			
			// if valid backjump is found; the loop has stepped one past it, so 0 gives -1
			if (depth<0) {

				highlightPane = pane;

				
				Highlighter highlighter = highlightPane.getHighlighter();
				HighlightPainter painter = new HighlightPainter(getHighlightColor());
				try {
					highlightTag = highlighter.addHighlight(reverse+1, bracketPos+1, painter);
				} catch (BadLocationException ble) {
					Log.logException(ble);
				}
				remainingUpdates=1;
			}
	    		
	}


		public void clearHighlight() {
			// only the next remainingUpdates can clear the highlight
			if(highlightPane==null) return;
			
			// The first call after a new mark only counts down from 1 to 0; the second drops below
			// zero and removes the mark, so the mark survives one caret event.
			remainingUpdates--;
			if(remainingUpdates<0) {	
				Highlighter highlighter = highlightPane.getHighlighter();
				if(highlightTag!=null)
					highlighter.removeHighlight(highlightTag);

				highlightPane=null;
				highlightTag=null;

			}
		}


		public void setHighlightColor(Color color) {
			highlightColor = color;
		}
		
		public Color getHighlightColor() {
			return highlightColor;
		}
	}

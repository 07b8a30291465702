/*
 * Forwards every caret move to the bracket highlighter's clearHighlight, which counts the moves
 * and removes the bracket mark on the second one.
 */
package pritalia.highlight;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.StyledDocument;

/** pritalia.highlight.CaretTracker
 * tracks the caret, handles caret change events
 */
public class CaretTracker implements CaretListener {
	
	private StyledDocument document;
	private BracketHighlighter highlighter;
	
	public CaretTracker(StyledDocument document, BracketHighlighter highlighter) {
		this.document = document;
		this.highlighter = highlighter;
	}	

	/* Interface - CaretEvent */ 
	public void caretUpdate(CaretEvent ce) {
		highlighter.clearHighlight();
	}

}

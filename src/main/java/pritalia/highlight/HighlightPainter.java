package pritalia.highlight;

import java.awt.Color;

import javax.swing.text.DefaultHighlighter;

/** pritalia.highlight.HighlightPainter
 * painter for the bracket-match highlight
 */
public class HighlightPainter  extends DefaultHighlighter.DefaultHighlightPainter {
	public HighlightPainter(Color c) {
		super(c);
	}
}

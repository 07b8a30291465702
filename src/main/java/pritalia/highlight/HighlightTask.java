/*
 * Runs one syntax-highlighting pass over a document range, queued on the event thread by
 * BracketHighlighter, then finishes the callback if one was given; text holds the syntax name
 * passed in.
 */
package pritalia.highlight;

import javax.swing.text.StyledDocument;

import pritalia.callback.Action;

public class HighlightTask implements Runnable {
		private String text;
		private SyntaxHighlighter engine;
		private StyledDocument document;
		private Action callback;
		int offset;int length;
		
		public HighlightTask(String text, StyledDocument document, Action callback, int offset, int length){
			this.text=text;
			engine=SyntaxHighlighter.getInstance();
			this.callback=callback;
			this.document=document;
			this.offset=offset; this.length=length;
		}

		public void run() {
			engine.highlightLine(text,document,offset,length);	
			
			if(callback!=null) callback.finish();
		}
		
	}

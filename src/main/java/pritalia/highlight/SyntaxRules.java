/*
 * Holds one language's highlighting rules: keyword tables, extra regular expressions, a combined
 * keyword expression, comment delimiters, a style and per-word color rules. The setters fill it,
 * and then compilePatterns must be called to turn regExpr and the comment delimiters into Pattern
 * objects. The pattern getters return null until that call.
 */
package pritalia.highlight;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.text.SimpleAttributeSet;

public class SyntaxRules {
		/**
		 * Only regExprPattern uses this flag; the comment patterns are always case-sensitive.
		 */
		private boolean caseInsensitive = false;
		private Hashtable words;
		private Vector regexpWords;
		private Vector regexps;
		private String regExpr;
		private String commentStart=null;
		private String commentEnd=null;
		private SimpleAttributeSet style;
		
		private Vector colorRules;
		
		private Pattern regExprPattern;
		private Pattern commentStartPattern;
		private Pattern commentEndPattern;
		
		/** set
		 * everything is or isn't case-insensitive
		 */
		public void setCaseInsensitive(boolean caseInsensitive) {
			this.caseInsensitive = caseInsensitive;
		}
		
		/** set
		 * all keywords have the same style
		 */
		public void setStyle(SimpleAttributeSet style){
			this.style = style;
		}
		
		
		/** set
		 * keyword list
		 */
		public void setWords(Hashtable words){
			this.words = words;
		}
		
		/** set
		 * regexp-keyword list
		 */
		public void setRegexpWords(Vector regexpWords){
			this.regexpWords = regexpWords;
		}	
		
		/** set
		 * regexpression list
		 */
		public void setRegexps(Vector regexps){
			this.regexps = regexps;
		}
		
		/** set
		 * stores a OR expression of 'words' and 'regexp'
		 */
		public void setRegExpr(String regExpr){
			this.regExpr = regExpr;			
		}
		
		
		/** set
		 * comments start and end delimiters ("/*", "*&#47;", "<!--", "-->")
		 */
		public void setCommentDelimiters(String start, String end) {
			commentStart = start;
			commentEnd = end;	
		}	
			
		public boolean isCaseInsensitive() {
			return caseInsensitive;
		}

		public SimpleAttributeSet getStyle(){
			return style;
		}
		
		
		public Hashtable getWords() {
			return words;
		}
	
		public Vector getRegexpWords(){
			return regexpWords;
		}
		
		public Vector getRegexps(){
			return regexps;
		}
		
		public String getRegExpr(){
			return regExpr;
		}
		
		public String getCommentStart(){
			return commentStart;
		}
		
		public String getCommentEnd(){
			return commentEnd;
		}		
		
		public Pattern getRegExprPattern(){
			return regExprPattern;
		}
		
		public Pattern getCommentStartPattern(){
			return commentStartPattern;
		}
		
		public Pattern getCommentEndPattern(){
			return commentEndPattern;
		}
		
		
		/** public-colorRules
		 * word dependant color
		 */		
		public void addColorRule(String regExpr, String foreground, String background) {
			if(colorRules==null)
				colorRules = new Vector();
			
			// Each rule is a three-element array holding the expression, the foreground and the
			// background, in that order.
			String[] rule = {regExpr, foreground, background};
			colorRules.add(rule);
		}
		
		public Vector getColorRules() {
			// Created on first use, so callers always get a vector, possibly an empty one.
			if(colorRules==null)
				colorRules = new Vector();
			return colorRules;
		}
		
		
		/** public - compile
		 * compiles all patterns (should be called manually after all words are added)
		 */
		public void compilePatterns(){
			// regExpr and regexps must both be set before this runs.
			if (!isCaseInsensitive())
				regExprPattern = Pattern.compile(getRegExpr());
			else
				regExprPattern = Pattern.compile(getRegExpr(), Pattern.CASE_INSENSITIVE);
			
			String commentRegexpr = "";
			Enumeration regexpsEnum = regexps.elements();
			while (regexpsEnum.hasMoreElements()) {
				String regexpr =(String) regexpsEnum.nextElement();
				commentRegexpr += (regexpr+"|");		
			}
			
			if("/*".equals(commentStart)) {
				commentStartPattern = Pattern.compile(commentRegexpr+"/\\*");
			} else if("<!--".equals(commentStart)) {
				commentStartPattern = Pattern.compile(commentRegexpr+"<!--");
			}
			
			if("*/".equals(commentEnd)){
				// The end pattern also matches an opener, so a scan inside a comment sees both
				// nested starts and ends. Delimiters other than these two pairs leave the comment
				// patterns null.
				commentEndPattern = Pattern.compile(commentRegexpr+"/\\*|\\*/");
			} else if ("-->".equals(commentEnd)) {
				commentEndPattern = Pattern.compile(commentRegexpr+"<!--|-->");
			}		
		}
		
		
		/** public - print
		 * debug method for printing this syntax-file
		 */
		public void printSummary(){
			String text;		
			
			// Needs words, regexpWords and regexps all set; for words, the values of the table are
			// printed.
			text = "\n"+"WORDS:"+"\n";
			Enumeration i = words.elements();
			while (i.hasMoreElements()) {
				text +=" "+i.nextElement();
			}
			
			text += "\n"+"REGEXPR-WORDS:"+"\n";
			Enumeration j = regexpWords.elements();
			while (j.hasMoreElements()) {
				text +=" "+j.nextElement();
			}
			
			text += "\n"+"REGEXPR:"+"\n";
			Enumeration k = regexps.elements();
			while (k.hasMoreElements()) {
				text +=" "+k.nextElement();
			}
			
			text += "\n"+"REG-EXPR:"+"\n"+regExpr;	
			
			System.out.println(text);
		}
	}

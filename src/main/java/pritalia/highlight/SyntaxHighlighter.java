/*
 * Loads colour rules for syntax types from RTF files in the highlight directory and applies them
 * to Swing styled documents. With jitLoad set, loadSyntaxFiles only maps each upper-case display
 * name to its file, and ensureLoaded parses that file into SyntaxRules on first request.
 * readSyntaxFile turns each whitespace-separated token into a regex alternative styled by the
 * token's own RTF attributes. The public highlight methods set the shared mode fields and then
 * call highlightRange, which handles a block comment or embedded-language region open at the start
 * of the search range, matches the combined pattern token by token and passes each style to
 * applyStyle, recursing for embedded languages. The rule tables, colour set and base style are
 * static, so styleForColor and getBaseStyle depend on a constructor having run.
 */
package pritalia.highlight;

import pritalia.app.AppSettings;
import pritalia.util.log.Log;
import pritalia.util.log.PerformanceTimer;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Colours carry a marker in the parity of their red component: applyStyle overwrites only
 * characters whose foreground red is odd unless replaceAttrs is set, styleForColor produces even
 * red values, and readSyntaxFile shifts red only in steps of two, so a colour taken from a rule
 * file keeps its parity.
 */
public class SyntaxHighlighter {
    private static SyntaxHighlighter instance = null;
    /**
     * When true, loadSyntaxFiles only records file names and each file is parsed on its first
     * ensureLoaded; when false, every file is parsed inside loadSyntaxFiles and ensureLoaded
     * returns at once.
     */
    private static boolean jitLoad = true;
    
    /**
     * Parent window for the error dialog in highlightRange; it is null when the object was created
     * through getInstance.
     */
    private java.awt.Window owner;
    private static java.util.Hashtable syntaxFiles;  //key=DISPLAYNAME; value=FILENAME
    private static java.util.Hashtable syntaxTable;  //key=DISPLAYNAME; value=SyntaxRules
    
    /**
     * Shared by every loaded syntax file, so readSyntaxFile keeps rule colours distinct across
     * syntax types as well as within one file; loadSyntaxFiles empties it.
     */
    private static java.util.HashSet usedColors; //used for adjusting colors
    private static SimpleAttributeSet baseStyle;
    
    /**
     * These fields are per-pass settings written by each public highlight method just before it
     * calls highlightRange; the recursive calls for embedded languages read the same values.
     */
    private boolean replaceAttrs = false;
    private boolean plainMode = false;
    private boolean rangeMode = false;
    /**
     * In range mode applyStyle may end the pass only at document positions beyond this offset.
     */
    private int limit = 0;
    
    public SyntaxHighlighter(java.awt.Window owner) {
        instance = this;
        this.owner = owner;
        PerformanceTimer.enter();
        loadSyntaxFiles();
        baseStyle = new SimpleAttributeSet();
        StyleConstants.setFontFamily(baseStyle,"Monospaced");
        StyleConstants.setFontSize(baseStyle,12);
        // Integer division makes this Color(1,0,0), whose odd red value lets applyStyle recolour
        // text that has the base style.
        StyleConstants.setForeground(baseStyle,new Color(255/255,0/255,0/255));
        StyleConstants.setItalic(baseStyle,false); StyleConstants.setBold(baseStyle,false);
        StyleConstants.setUnderline(baseStyle,false);
        PerformanceTimer.leave();
    }
    /**
     * Creates an instance without an owner window when none exists; the constructor stores itself
     * in instance.
     */
    public static SyntaxHighlighter getInstance() {
        if (instance==null) new SyntaxHighlighter(null);
        return instance;
    }
    public static SimpleAttributeSet styleForColor(Color color) {
        SimpleAttributeSet sas = new SimpleAttributeSet(baseStyle);
        // Only red is changed: rounding it down to an even value, e.g. (201,10,10) to (200,10,10),
        // makes applyStyle treat text in this colour as not highlighter-owned.
        int r=color.getRed(); if (r%2==1) r--;
        int g=color.getGreen();
        int b=color.getBlue();
        StyleConstants.setForeground(sas,new Color(r,g,b));
        return sas;
    }
    /**
     * Looks up only already-parsed rules; it neither loads a file nor strips a TWINMODE- prefix,
     * so it yields null for a name not yet loaded.
     */
    public SyntaxRules getSyntax(String syntax) { return (SyntaxRules)syntaxTable.get(syntax); }
    
    //registriert alle Highlight-Dateien bzw. lädt sie (ohne jitLoad)
    public void loadSyntaxFiles() {
        Log.logStatus("loadSyntaxHighlightTable...");
        Log.indent();
        PerformanceTimer.log("loadSyntaxHighlightTable (jitLoad="+jitLoad+")");
        PerformanceTimer.enter();
        
        syntaxTable = new java.util.Hashtable();
        if (jitLoad) syntaxFiles = new java.util.Hashtable();
        usedColors = new HashSet();
        
        String highlightDir = AppSettings.directory+"highlight/";
        Log.logLine("highlightDir = "+(new File(highlightDir).getAbsolutePath()));
        File f = new File(highlightDir);
        if (f.exists()) {
            Log.indent();
            File[] files = f.listFiles();
            if (files==null) return;
            for (int i=0;i<files.length;i++) {
                String fileName = files[i].getAbsolutePath();
                String name = files[i].getName();
                // The display name is the file name up to its last dot, in upper case; for
                // example, java.rtf becomes JAVA. A name without a dot is no syntax file.
                if (name.lastIndexOf(".") < 0) continue;
                String displayName = name.substring(0,name.lastIndexOf(".")).toUpperCase();
                
                // Only syntaxFiles is filled here; parsing is left to ensureLoaded.
                if (jitLoad) {
                    Log.logLine("recognized: "+fileName);
                    syntaxFiles.put(displayName,fileName);
                } else {
                    PerformanceTimer.log("load: "+fileName);
                    Log.logLine("loading: "+fileName);
                    loadHighlight(displayName,fileName);   //HIER LADEN WIR!!!
                }
            }
            Log.unindent();
        }
        else {
            Log.logLine("not exists!");
            Log.unindent();
            return;
        }
        Log.unindent();
        PerformanceTimer.leave();
    }
    private void loadHighlight(String displayName,String fileName) {
        // Backslashes become slashes so the log line can cut the path at "/highlight/"; if that is
        // absent, indexOf gives -1 and the whole path is logged.
        String path = fileName.replace('\\','/');
        Log.logStatus("Load highlight: "+displayName+" -> "+path.substring(path.indexOf("/highlight/")+1));
        Log.indent();
        
        SyntaxRules hs = readSyntaxFile(path);
        Log.logText("Status     = ");
        // A file that fails to parse is not stored, so a later ensureLoaded for the same name
        // parses it again.
        if (hs!=null) {
            syntaxTable.put(displayName,hs);
            Log.logLine("OK");
        } else Log.logLine("failure");
        Log.unindent();
    }
    
    /**
     * Does nothing when files were loaded eagerly, when the name is already parsed or when no file
     * was registered for it.
     */
    public void ensureLoaded(String displayName) {
        if (!jitLoad) return;
        if (syntaxTable.containsKey(displayName)) return;
        String fileName = (String)syntaxFiles.get(displayName);
        if (fileName==null) return;
        loadHighlight(displayName,fileName);
    }
    
    public final boolean hasSyntax(String syntax) {
        // "TWINMODE-" has nine characters, so substring(9) leaves the plain display name.
        if (syntax.startsWith("TWINMODE-")) syntax = syntax.substring(9);
        ensureLoaded(syntax);
        return syntaxTable.containsKey(syntax);
    }
    public final void highlightPreserving(String syntax,StyledDocument doc) {
        if (syntax.startsWith("TWINMODE-")) syntax = syntax.substring(9);
        int len = doc.getLength();
        if (len==0) return;
        ensureLoaded(syntax);
        // Without rules the whole text is reset to the base style, replacing every attribute it
        // had.
        if (syntaxTable.get(syntax)==null) doc.setCharacterAttributes(0,len,SyntaxHighlighter.getBaseStyle(),true);
        else {
            // With replaceAttrs set, applyStyle overwrites every character, including even-red
            // text it would otherwise leave alone, and replaces rather than merges attributes.
            replaceAttrs = true;
            plainMode = false;
            rangeMode = false;
            highlightRange(syntax,doc,0,len,0,len);
        }
    }
    public static SimpleAttributeSet getBaseStyle() { return baseStyle; }
    
    public final void highlightDocument(String syntax,StyledDocument doc) {
        int len = doc.getLength();
        if (len==0) return;
        ensureLoaded(syntax);
        // Unlike highlightPreserving, only text whose foreground red is odd is recoloured, and the
        // new attributes are merged into the existing ones.
        replaceAttrs = false;
        plainMode = false;
        rangeMode = false;
        highlightRange(syntax,doc,0,len,0,len);
    }
    public void highlightPlain(String syntax,StyledDocument doc) { //plain syntax-colors: no attributes!!!
        int len = doc.getLength();
        if (len==0) return;
        ensureLoaded(syntax);
        replaceAttrs = false;
        // Plain mode makes applyStyle set each span in one call without inspecting the colours
        // already present.
        plainMode = true;
        rangeMode = false;
        highlightRange(syntax,doc,0,len,0,len);
    }
    
    public final void highlightLine(String syntax,StyledDocument doc,int offset,int len) {
        ensureLoaded(syntax);
        Element root = doc.getDefaultRootElement();
        // The line element holding offset gives the start of the scan, so a token beginning
        // earlier on that line is matched whole.
        Element line = root.getElement(root.getElementIndex(offset));
        int start= line.getStartOffset(), end = line.getEndOffset();
        replaceAttrs = false;
        plainMode = false;
        // Positions past the edited span may end the pass once applyStyle finds two consecutive
        // characters already in their target style.
        limit = offset+len;
        rangeMode = true;
        int dotPos = doc.getLength()-1;
        // The search runs from the line start to the end of the document and relies on range mode
        // to stop once the following text is already coloured correctly.
        highlightRange(syntax,doc,0,doc.getLength(),start,dotPos);
    }
    /**
     * from..to is the document slice read into str; searchStart..searchEnd is the part of str to
     * recolour, so every document offset below is from plus an index into str.
     */
    private final void highlightRange(String syntax,StyledDocument doc,int from,int to,int searchStart,int searchEnd) {
        if (from>=to) return;
        if (syntax.startsWith("TWINMODE-")) syntax = syntax.substring(9);
        SyntaxRules syntaxRules = (SyntaxRules)syntaxTable.get(syntax);
        
        if (syntaxRules==null) return;
        limit++;
        String str = "";
        try {
            str = doc.getText(from,to-from);
        } catch (BadLocationException e) {
            Log.logException("syntaxHighlight()",e);
            return;
        }
        String bcOpen = syntaxRules.getCommentStart();
        String bcClose = syntaxRules.getCommentEnd();
        // Widening the search window by one character on each side, within str, gives a token at
        // either edge a neighbouring character for the default \W prefix and suffix.
        if (searchStart>0) searchStart--;
        if (searchEnd<str.length()) searchEnd++;
        SimpleAttributeSet stdStyle = syntaxRules.getStyle();
        
        // fs..fe: block comment that is still open at searchStart
        int fs=Integer.MAX_VALUE, fe=0;
        if (bcOpen!=null && bcClose!=null) {
            int cs = findBlockStart(syntaxRules,str,searchStart,searchEnd);
            if (cs>=0) {
                int i = str.indexOf(bcClose,cs+bcOpen.length());
                int ce;
                if (i<0) ce = str.length();
                else ce = i+bcClose.length();
                // Only a comment whose end lies past searchStart is still open there; fe is
                // clipped to searchEnd so the forced comment styling stays inside the window.
                if (ce>searchStart) {
                    fs=cs;
                    fe = Math.min(ce,searchEnd);
                }
            }
        }
        Pattern p = syntaxRules.getRegExprPattern();
        
        Enumeration e;
        e = syntaxRules.getColorRules().elements();
        
        String[] colorRule = null;
        int[] cr = new int[4];
        
        // For each embedded-language rule, opener and closer pairs are followed from the start of
        // str until one ends at or after searchStart; the first rule whose pair begins before
        // searchStart and ends after it is kept in colorRule and cr.
        while (e.hasMoreElements()) {
            colorRule = (String[])e.nextElement();
            Arrays.fill(cr,0);
            Matcher m1 = Pattern.compile(colorRule[0],p.flags()).matcher(str);
            Matcher m2 = Pattern.compile(colorRule[1],p.flags()).matcher(str);
            // cr[3] is the end of the previous pair, so each search resumes after the last closing
            // delimiter.
            while (cr[3]<searchStart && m1.find(cr[3])) {
                cr[0] = m1.start(); cr[1] = m1.end();
                if (m2.find(cr[1])) {
                    cr[2] = m2.start(); cr[3] = m2.end();
                } else {
                    cr[2] = cr[3] = str.length();
                }
            }
            if (cr[0]<searchStart && cr[3]>searchStart) {
                break;
            } else {
                colorRule=null;
            }
        }
        // An open block comment wins when it starts before the open embedded region, or when no
        // region is open; either case styles from searchStart to the comment's end and continues
        // scanning after it.
        if ((colorRule!=null && fs<cr[0] || colorRule==null && fe>0)) {
            Log.logLine("BC: forceAttr");
            SimpleAttributeSet forceAttr = (SimpleAttributeSet)syntaxRules.getWords().get(bcOpen);
            SimpleAttributeSet sas = (SimpleAttributeSet)stdStyle.copyAttributes();
            sas.addAttributes(forceAttr);
            applyStyle(doc,from+searchStart,fe-searchStart,sas);
            searchStart=fe;
        } else if (colorRule!=null) {
            Log.logLine("EL: forceAttr");
            SimpleAttributeSet forceAttr = (SimpleAttributeSet)stdStyle.copyAttributes();
            forceAttr.addAttributes((SimpleAttributeSet)syntaxRules.getWords().get(colorRule[0]));
            applyStyle(doc,cr[0],cr[1]-cr[0],forceAttr);
            applyStyle(doc,cr[2],cr[3]-cr[2],forceAttr);
            ensureLoaded(colorRule[2]);
            // Raising limit to the end of the closing delimiter keeps applyStyle from reporting an
            // early stop for any position up to there, which covers the whole embedded pass.
            limit = from+cr[3];
            int s = from+cr[1]; if (s<searchStart) s=searchStart;
            int en = from+cr[2]; if (en>searchEnd) en = searchEnd;
            // The inner text between opener and closer, clipped to the search window, is
            // highlighted with the embedded syntax, searching its whole extent.
            highlightRange(colorRule[2],doc,s,en,0,en-s);
            searchStart=cr[3];
        }
        // The leading space lets the \W prefix match at the window start and shifts every index in
        // rest one above its position relative to searchStart, hence the -1 in the document
        // offsets below.
        String rest = " "+str.substring(searchStart,searchEnd);
        
        
        int wordStart = 0;
        int j = 0;
        Matcher m = p.matcher(rest);
        
        int matchingStart = 0;
        int length = 0;
        boolean wasColored = false;
        String regex = "";
        // lastWanted is one more than the str index of the first character not yet styled; the gap
        // up to each token gets the standard style.
        int lastWanted = searchStart+1;
        
        while (j<searchEnd-searchStart && m.find(j)) {
            int mStart,mEnd;
            String matchingString;
            try {
                mStart = m.start();
                mEnd = m.end();
                matchingString = m.group();
            } catch (IllegalStateException e3) { Log.logException("syntaxHighlight()",e3); return; }
            // Matches are lower-cased before lookup, so word keys are compared in lower case when
            // the rules are case-insensitive.
            if (syntaxRules.isCaseInsensitive()) matchingString = matchingString.toLowerCase();
            SimpleAttributeSet attr = null;
            // A block-comment opener styles everything up to and including its closer, or to the
            // end of rest when no closer follows.
            if (attr==null && bcOpen!=null && matchingString.equals(bcOpen)) {
                int i = rest.indexOf(bcClose,mStart);
                int ce;
                if (i<0) ce = rest.length();
                else ce = i+bcClose.length();
                matchingStart = mStart;
                length = ce-mStart;
                attr = (SimpleAttributeSet)syntaxRules.getWords().get(bcOpen);
            }
            // Whole-match patterns such as string literals and ..EOL rules are tried in order;
            // their style covers the full match with no trimming.
            if (attr==null) {
                matchingStart = mStart;
                length = mEnd-mStart;
                Enumeration e1 = syntaxRules.getRegexps().elements();
                boolean found = false;
                while (e1.hasMoreElements() && !found) {
                    regex = (String)e1.nextElement();
                    if (matchingString.matches(regex)) found = true;
                }
                if (found) {
                    attr = (SimpleAttributeSet)syntaxRules.getWords().get(regex);
                } else attr=null;
            }
            // An embedded-language opener styles both delimiters, recurses on the text between
            // them and skips the scan past the closer.
            if (attr==null) {
                boolean found = false;
                Enumeration e1 = syntaxRules.getColorRules().elements();
                while (!found && e1.hasMoreElements()) {
                    String[] strArr = (String[])e1.nextElement();
                    if (matchingString.matches(strArr[0])) {
                        found = true;
                        cr = new int[4];
                        cr[0] = mStart;
                        cr[1] = mEnd;
                        Matcher m2 = Pattern.compile(strArr[1],p.flags()).matcher(rest);
                        if (m2.find(cr[1])) {
                            cr[2] = m2.start(); cr[3] = m2.end();
                        } else {
                            cr[2] = cr[3] = rest.length();
                        }
                        // After the shift, cr[0..2] are offsets from searchStart within str, while
                        // cr[3] returns to its index in rest so j and lastWanted resume after the
                        // closing delimiter.
                        for (int k=0;k<4;k++) cr[k]--;
                        cr[3]++;
                        attr = (SimpleAttributeSet)syntaxRules.getWords().get(strArr[0]);
                        SimpleAttributeSet sas = (SimpleAttributeSet)stdStyle.copyAttributes();
                        sas.addAttributes(attr);
                        applyStyle(doc,from+searchStart+cr[0],cr[1]-cr[0],sas);
                        applyStyle(doc,from+searchStart+cr[2],cr[3]-cr[2],sas);
                        ensureLoaded(strArr[2]);
                        int s = from+searchStart+cr[1];
                        int en = from+searchStart+cr[2];
                        highlightRange(strArr[2],doc,s,en,0,en-s);
                    }
                }
                if (found) {
                    int tempLength = searchStart+cr[0]-lastWanted;
                    if (tempLength>0) {
                        wasColored = applyStyle(doc,from+lastWanted-1,tempLength,stdStyle);
                    }
                    if (rangeMode && wasColored) break;
                    j = cr[3];
                    lastWanted = searchStart+cr[3];
                    if (rest.charAt(j-1)=='\n') --j;
                    continue;
                }
            }
            // A plain word match carries one neighbouring character on each side; for " if " in
            // rest, inner is "if", matchingStart is mStart+1 and length is 4-2=2, so only the word
            // itself is styled.
            if (attr==null) {
                matchingStart = mStart+1;
                length = mEnd-mStart-2;
                String inner = matchingString.substring(1,matchingString.length()-1);
                attr = (SimpleAttributeSet)syntaxRules.getWords().get(inner);
            }
            // Patterns from REGEX: and 0..9 tokens are tested against the full match, including
            // neighbours, but styled trimmed like plain words.
            if (attr==null) {
                matchingStart = mStart+1;
                length = mEnd-mStart-2;
                Enumeration e1 = syntaxRules.getRegexpWords().elements();
                boolean found = false;
                while (e1.hasMoreElements() && !found) {
                    regex = (String)e1.nextElement();
                    if (matchingString.matches(regex)) found = true;
                }
                if (found) {
                    attr = (SimpleAttributeSet)syntaxRules.getWords().get(regex);
                } else attr=null;
            }
            
            // When no table yields a style, a dialog reports the matched text and the rest of this
            // range is left as it is.
            if (attr==null) {
                JOptionPane.showMessageDialog(owner,"SyntaxHighlighter.syntaxHighlight(...):\nmatchingString="+matchingString+"\n=> NullPointerException: attr=null!!!");
                break;
            }
            
            // With the leading space, from+lastWanted-1 is the document offset of the first
            // unstyled character and the gap runs up to the token start.
            int tempLength = searchStart+matchingStart-lastWanted;
            if (tempLength>0) {
                wasColored = applyStyle(doc,from+lastWanted-1,tempLength,stdStyle);
            }
            if (rangeMode && wasColored) break;
            SimpleAttributeSet sas = (SimpleAttributeSet)stdStyle.copyAttributes();
            sas.addAttributes(attr);
            wasColored = applyStyle(doc,from+searchStart+matchingStart-1,length,sas);
            
            if (rangeMode && wasColored) break;
            // j stops right after the styled text, so a trimmed suffix character is rescanned as
            // the next token's prefix, as in "if if".
            j = matchingStart+length;
            lastWanted = searchStart+j;
            // A token ending in a newline, such as an unterminated string, steps back one so that
            // newline can act as the next match's \W prefix.
            if (rest.charAt(j-1)=='\n') --j;
        }
        // After an early stop in range mode the trailing text is left as it is; otherwise the
        // remainder of the window receives the standard style.
        if (rangeMode && wasColored);
        else {
            int undef = searchEnd-lastWanted;
            
            if (undef>0) applyStyle(doc,from+lastWanted-1,undef,stdStyle);
        }
    }
    /**
     * Walks the span and sets attributes on each run of characters that may be overwritten and
     * differ from sas, skipping the rest; it returns true only in range mode, once two consecutive
     * positions beyond limit already hold sas in an odd-red colour.
     */
    private final boolean applyStyle(StyledDocument doc,int offset,int length,SimpleAttributeSet sas) {
        if (plainMode) {
            doc.setCharacterAttributes(offset,length,sas,replaceAttrs);
            return false;
        }
        int cnt = offset;
        int nEnd = offset+length;
        AttributeSet as;
        int r=0;
        boolean specific;
        int last=-2;
        while (cnt<nEnd) {
            int begin=cnt;
            as = doc.getCharacterElement(cnt).getAttributes();
            r = StyleConstants.getForeground(as).getRed();
            // an odd red component marks text coloured by the highlighter
            specific = (r%2==1);
            // A run grows while characters are overwritable (replaceAttrs or odd red) and not yet
            // equal to sas, so several characters are set in one call.
            while (cnt<nEnd && (replaceAttrs || specific) && !as.isEqual(sas)) {
                cnt++;
                as = doc.getCharacterElement(cnt).getAttributes();
                r = StyleConstants.getForeground(as).getRed();
                specific = (r%2==1);
            }
            
            int len=cnt-begin;
            if (len>0) {
                doc.setCharacterAttributes(begin,len,sas,replaceAttrs);
            } else {
                // An empty run here means the character is protected or already correct; when it
                // is an odd-red match beyond limit, a second such character right after it signals
                // that the following text is already highlighted.
                if (specific && rangeMode && cnt>limit) {
                    if (cnt==last+1) return true;
                    last = cnt;
                }
                cnt++;
            }
        }
        return false;
    }
    
    /**
     * Scans comment openers before start, jumping past each opener's closer; it returns the
     * position of an opener whose comment spans start, or -1 if none does.
     */
    private final int findBlockStart(SyntaxRules syntaxRules,String str,int start,int end) {
        String opening = syntaxRules.getCommentStart();
        String closing = syntaxRules.getCommentEnd();
        Matcher m = syntaxRules.getCommentStartPattern().matcher(str);
        int lastEnd = -1;
        int cnt=0;
        String matchingString = "";
        while (cnt<start && m.find(cnt)) {
            int mStart;
            try {
                mStart = m.start(); cnt = m.end();
                matchingString = m.group();
            } catch (IllegalStateException e3) { Log.logException("findBCopen()",e3); return -1; }
            // Matches that are not exactly the opening delimiter just advance the scan.
            if (matchingString.equals(opening)) {
                int posOpening = mStart;
                int i = str.indexOf(closing,mStart);
                int posClosing;
                if (i<0) posClosing = str.length();
                else posClosing = i+closing.length();
                if (posOpening<start && posClosing>start) return posOpening;
                else cnt = posClosing;
            }
        }
        return -1;
    }
    /**
     * Reads an RTF file and returns its rules, or null when the name is null or the file cannot be
     * read; a REF:SHTYPE= token returns the referenced syntax's rules instead.
     */
    private final SyntaxRules readSyntaxFile(String syntaxRulesFileName) {
        PerformanceTimer.enter();
        SyntaxRules syntaxRules = new SyntaxRules();
        syntaxRules.setCaseInsensitive(false);
        if (syntaxRulesFileName==null) return null;
        JTextPane pane = new JTextPane();
        StyledDocument doc = (StyledDocument)pane.getDocument();
        RTFEditorKit kit = new RTFEditorKit();
        String content = "";
        BufferedReader reader=null;
        try {
            PerformanceTimer.log("rtf-read: "+syntaxRulesFileName);
            reader=new BufferedReader(new InputStreamReader(new java.io.FileInputStream(syntaxRulesFileName)));
            kit.read(reader,doc,0);
            reader.close();
            content = doc.getText(0,doc.getLength());
        }
        catch (Exception e) {
            Log.logException("getHighlightSyntax() (cant read RTF-File!)",e);
            try { if (reader!=null) reader.close(); } catch (java.io.IOException ex) {}
            return null;
        }
        PerformanceTimer.log("parsing file");
        // Every whitespace-separated token is one rule, and its style is taken from the RTF
        // attributes of its first character.
        Matcher m = Pattern.compile("\\S+").matcher(content);
        
        StringBuffer sb = new StringBuffer();
        java.util.Hashtable words = new Hashtable();
        java.util.Vector wordRegExprs = new Vector();
        java.util.Vector regExps = new Vector();
        
        String word = "";
        String regExp = "";
        String wordPrefix = "\\W";
        String wordSuffix = "\\W";
        
        java.util.Hashtable colorMap = new java.util.Hashtable();
        boolean showInCM;
        
        int pb;
        while (m.find()) {
            pb = m.start();
            word = m.group();
            SimpleAttributeSet sas = new SimpleAttributeSet(doc.getCharacterElement(pb).getAttributes());
            showInCM = false;
            // CMD: tokens adjust parsing or rules; only EMBEDLANG also adds a matchable pattern.
            if (word.startsWith("CMD:")) {
                word = word.substring(4);
                if (word.equals("GLOBAL:case-insensitive")) {
                    syntaxRules.setCaseInsensitive(true);
                } else if (word.startsWith("REGEXPR-PRE=")) {
                    wordPrefix = word.substring(12);
                } else if (word.startsWith("REGEXPR-POS=")) {
                    wordSuffix = word.substring(12);
                } else if (word.startsWith("EMBEDLANG:")) {
                    // The token reads EMBEDLANG:PRE=<opener>POST=<closer>SHTYPE=<syntax>, and the
                    // opener is also added to the combined pattern so the scan can find it.
                    String pre =  word.substring(word.indexOf("PRE=")+4,word.indexOf("POST="));
                    String post =  word.substring(word.indexOf("POST=")+5,word.indexOf("SHTYPE="));
                    String embeddedType =  word.substring(word.indexOf("SHTYPE=")+7);
                    Log.logLine("Recognized embedded language:");
                    Log.indent();
                        Log.logLine("Pre:     "+pre);
                        Log.logLine("Post:    "+post);
                        Log.logLine("SH-Type: "+embeddedType);
                    Log.unindent();
                    syntaxRules.addColorRule(pre,post,embeddedType);
                    regExp = pre;
                    word=pre;
                    words.put(word,sas);
                    sb.append(regExp+"|");
                } else if (word.startsWith("REF:SHTYPE=")) {
                    // Returns at once, so tokens after this one are ignored and this file shares
                    // the referenced syntax's rules object.
                    String fileReference = word.substring(11);
                    Log.logLine("Recognized reference to syntax-type: "+fileReference);
                    ensureLoaded(fileReference);
                    SyntaxRules sr = (SyntaxRules)syntaxTable.get(fileReference);
                    return sr;
                }
            } else {
                if (word.startsWith("REGEX:")) {
                    //der KEY-Teil wird nicht verwendet
                    word.substring(word.indexOf("KEY=")+4,word.indexOf("EXP="));
                    // The token reads REGEX:KEY=...EXP=<pattern>END; the pattern keeps its
                    // neighbouring characters in the match and is styled trimmed.
                    regExp =  word.substring(word.indexOf("EXP=")+4,word.indexOf("END"));
                    word=regExp;
                    wordRegExprs.add(word);
                } else if (word.equals("\"..\"")) {
                    // Matches a double-quoted string with backslash escapes, ending at the closing
                    // quote or at a newline.
                    regExp = "(\"(\\\\\\\\|\\\\\"|[^\"\n])*[\"\n])";
                    word = regExp;
                    regExps.add(word);
                } else if (word.equals("'..'")) {
                    regExp = "('(\\\\\\\\|\\\\'|[^'\n])*['\n])";
                    word = regExp;
                    regExps.add(word);
                } else if (word.endsWith("..EOL")) {
                    // The text before ..EOL is used as a regex as written, so "//..EOL" becomes
                    // //[^\n]*.
                    regExp = word.substring(0,word.indexOf("..EOL"))+"[^\\n]*";
                    regExps.add(regExp);
                    word = regExp;
                } else if (word.equals("0..9")) {
                    regExp = "\\W"+"\\d+"+"\\W";
                    wordRegExprs.add(regExp);
                    word = regExp;
                } else if (word.equals("/*..*/")) {
                    // Only the opener enters the combined pattern; the closer is found by plain
                    // text search in highlightRange.
                    regExp = "/\\*";
                    syntaxRules.setCommentDelimiters("/*","*/");
                    word = "/*";
                    showInCM = true;
                } else if (word.equals("<!--..-->")) {
                    regExp = "<!--";
                    syntaxRules.setCommentDelimiters("<!--","-->");
                    word = regExp;
                    showInCM = true;
                } else  {
                    // With the default affixes a keyword "if" becomes \Wif\W; the word is inserted
                    // as a regex, not as literal text.
                    regExp = wordPrefix+word+wordSuffix;
                }
                
                // A token "Standard" adds no pattern and supplies the style for text between
                // tokens.
                if (!word.equals("Standard")) {
                    words.put(word,sas);
                    sb.append(regExp+"|");
                } else {
                    syntaxRules.setStyle(sas);
                }
            }
            
            Color foreg = StyleConstants.getForeground(sas);
            Color newColor = (Color)colorMap.get(foreg);
            // Within one file a repeated foreground colour takes the colour it was mapped to. Comment
            // delimiters always get their own fresh colour and are not recorded in colorMap.
            if (showInCM || newColor==null) {
                newColor = new Color(foreg.getRGB());
            } else {
                StyleConstants.setForeground(sas,newColor);
                continue;
            }
            //Farbe verschieben, bis sie unter allen Syntaxfarben eindeutig ist
            while (usedColors.contains(newColor)) {
                int r = newColor.getRed();
                int g = newColor.getGreen();
                int b = newColor.getBlue();
                // The smallest component is raised, red by two to keep its parity: a used (1,0,0)
                // becomes (1,1,0), and a used (0,0,0) becomes (2,0,0).
                if (r<=g && r<=b) r+=2;
                else if (g<=b && g<=r) g++;
                else if (b<=r && b<=g) b++;
                newColor = new Color(r,g,b);
            }
            if (!showInCM) colorMap.put(foreg,newColor);
            StyleConstants.setForeground(sas,newColor);
            usedColors.add(newColor);
        }
        // Each alternative was appended with a trailing "|", so the last one is removed before the
        // combined pattern is stored.
        sb.deleteCharAt(sb.length()-1);
        syntaxRules.setWords(words);
        syntaxRules.setRegexpWords(wordRegExprs);
        syntaxRules.setRegexps(regExps);
        syntaxRules.setRegExpr(sb.toString());
        syntaxRules.compilePatterns();
        PerformanceTimer.leave();
        Log.logLine("#Currently used colors: "+usedColors.size());
        return syntaxRules;
    }
    /**
     * The syntax name is upper-cased to match display names; a BracketHighlighter listens to
     * document edits and a CaretTracker forwards caret moves to it.
     */
    public static void attachHighlighter(JTextPane textPane,String syntaxType,pritalia.callback.Action callBack) {
        SyntaxHighlighter.getInstance();
        syntaxType = syntaxType.toUpperCase();
        StyledDocument doc = textPane.getStyledDocument();
        BracketHighlighter bh = new BracketHighlighter(textPane,syntaxType,callBack);
        CaretTracker ct = new CaretTracker(doc,bh);
        doc.addDocumentListener(bh);
        textPane.addCaretListener(ct);
    }
}

package pritalia.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;

import pritalia.util.log.Log;

/**
 * 
 * A StringTokenizer that operates with double-quote separated 
 * expressions instead of words.
 * 
 */
public class QuoteStringTokenizer {
	String input;
	
	Reader reader;
	StreamTokenizer tokenizer;
	int tokenType= Integer.MIN_VALUE;
	String token;
	
	public QuoteStringTokenizer(String _input) {
		input= _input;
		reset();
	}

	public void reset() {
		reader= new BufferedReader(new InputStreamReader(new ByteArrayInputStream(input.getBytes())));
		tokenizer= new StreamTokenizer(reader);
		tokenizer.resetSyntax();
		tokenizer.whitespaceChars('\u0000', ' ');
		tokenizer.wordChars('!', '!');
		tokenizer.quoteChar('"');
		tokenizer.wordChars('#', '\u00FF');
		token= null;
	}

	public boolean hasMoreTokens() {
		if(token != null) {
			return true;
		}
		try {
			tokenType= tokenizer.nextToken();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		if(tokenType == StreamTokenizer.TT_EOF) {
			try {
				reader.close();
			} catch (IOException e1) { }
			return false;
		} else if(tokenType == StreamTokenizer.TT_WORD ||
				tokenType == '"') {
			token= tokenizer.sval;
		} else {
			Log.logLine("ERROR: QuoteStringTokenizer.hasMoreTokens()");
			Log.indent();
			Log.logLine("ttype = "+tokenType);
			Log.logLine("token = "+token);
			Log.logLine("streamTokenizer.sval = "+tokenizer.sval);
			Log.unindent();
			token= "!ERROR!";
		}
		return true;
	}

	public String nextToken() {
		if(token == null) {
			hasMoreTokens();
		}
		String result= token;
		token= null;
		return result;
	}

	public int countTokens() {
		int n= 0;
		while(hasMoreTokens()) {
			nextToken();
			n++;
		}
		reset();
		return n;
	}
}

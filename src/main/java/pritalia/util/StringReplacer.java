/*
 * Applies the added pairs in insertion order on each getResult call, every pair replacing all
 * occurrences, so later pairs act on earlier pairs' output.
 */
package pritalia.util;

import java.util.Vector;

public class StringReplacer {
	private String text;
	/**
	 * Flat list: even index finds, next index replaces.
	 */
	private Vector pairs;

	public StringReplacer(String text) {
		this.text= text;
		pairs= new Vector();
	}

	public StringReplacer(byte[] input) {
		this(new String(input));
	}

	public void addPair(String replace, String with) {
		pairs.add(replace);
		pairs.add(with);
	}

	private String applyReplacements() {
		StringBuffer buf= new StringBuffer(text);
		int n= pairs.size() / 2;
		for(int i= 0; i < n; i++) {
			String replace= (String)pairs.elementAt(i*2);
			String with= (String)pairs.elementAt(i*2+1);
			int pos= 0;
			while(true) {
				pos= buf.indexOf(replace, pos);
				if(pos >= 0) {
					buf.replace(pos, pos+replace.length(), with);
					// Skipping the inserted text stops it being matched again.
					pos+= with.length();
				} else {
					break;
				}
			}
		}
		return buf.toString();
	}

	public String getResult() {
		return applyReplacements();
	}
}

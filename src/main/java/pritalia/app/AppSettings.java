/*
 * Keeps named Properties sets in a static cache, keyed by the object passed in. A String key
 * stands for a file under directory, and any other object stands for a class resource chosen by
 * language. Each getter looks the key up in the cache and loads the set on first use, so a set is
 * read once and later setters change only the cached copy in memory. The typed helpers read and
 * write the DEFAULT_FILE set and convert between text and ints, booleans, colors and text styles.
 * Nothing reaches disk until saveAll writes each String-keyed set back to its file.
 */
package pritalia.app;

import pritalia.util.QuoteStringTokenizer;
import pritalia.util.log.Log;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class AppSettings {
	public static String directory = "";
	public static final String DEFAULT_FILE = "app.properties";
	private static String language = "eng";
	
	/**
	 * Maps the key object (a file name String or any other object) to its loaded Properties;
	 * entries are never removed, so a failed file load stays cached as an empty set.
	 */
	private static HashMap cache = new HashMap();
	
	/**
	 * Returns null when the key is absent; the cache lookup is the same one getProperties does.
	 */
	public static String getProperty(Object object, String key) {
		String result = null;
		
		Properties properties;
		
		Object obj = cache.get(object);
		if (obj==null) {
			properties = loadProperties(object);
		} else {
			properties = (Properties) obj;
		}
		
		result = properties.getProperty(key);
		return result;
	}
	
	public static String getPropertyOrDefault(Object object, String key, String defaultValue) {
		String result=getProperty(object, key);
		if(result == null)
			return defaultValue;
		return result;
	}	
	
	public static boolean getBooleanProperty(Object object, String key, boolean defaultValue){
		String result = AppSettings.getProperty(object,key);
		if(result == null)
			return defaultValue;
		// Only the exact text TRUE counts as true; any other stored value, including lowercase
		// true, gives false rather than the default.
		if (result.equals("TRUE"))
			return true;
		return false;
	}
	
	public static void setProperty(Object object, String key, String value) {
		Properties properties = getProperties(object);
		properties.setProperty(key, value);	
	}
	
	/**
	 * Always replaces the cache entry with a freshly read set, so any unsaved changes made through
	 * setProperty for this key are discarded.
	 */
	public static Properties loadProperties(Object object) {
		boolean result = true;
		Properties properties;
		
		InputStream input;
		properties = new Properties();
		
		// case users properties
		if (object instanceof String) {
			String key = (String) object;
			Log.logStatus("Loading properties: " + key);
			
		  FileInputStream fis = null;
		  try {
			  fis = new FileInputStream(directory+key);
		  } catch (IOException ioe) { result = false; }
		  
			if (fis!=null) {
				try {
					properties.load(fis);
				} catch (IOException ioe) { result = false; }
				try {
					fis.close();
				} catch (IOException ioe) { result = false; }
			}		
			
			// Any failure in opening, reading or closing gives an empty set, so a missing file
			// behaves like a file with no settings, and a later saveAll creates it.
			if (!result) properties = new Properties();
		} else {
		// case hard-coded properties
			try {
				// The resource name is resolved relative to the object's class, e.g.
				// properties_eng for the default language; any failure here ends the process with
				// status 1.
				input = object.getClass().getResourceAsStream("properties_"+language);
				properties.load(input);
				input.close();
			} catch (Exception e) {
				Log.logLine("ERROR: Error while loading Properties!");
				e.printStackTrace();
				System.exit(1);
			}
		}
		
		cache.put(object,properties);
		return properties;		
	}
	
	public static Properties getProperties(Object object) {
		Properties properties;
		Object obj = null;
		
		obj = cache.get(object);
		if (obj==null) {
			properties = loadProperties(object);
		} else {
			properties = (Properties)obj;
		}
		
		return properties;
	}
	
	public static String getSetting(String name, String defaultValue) {
		return getPropertyOrDefault(DEFAULT_FILE,name,defaultValue);
	}
	
	public static int getInt(String name, int defaultValue) {
		// NULL_MARKER marks a missing key, so a stored value equal to it is also treated as
		// missing; a non-numeric value makes parseInt throw NumberFormatException.
		String result = getSetting(name,NULL_MARKER);
		if(result.equals(NULL_MARKER))
			return defaultValue;
		return Integer.parseInt(result);
	}
	
	public static boolean getBoolean(String name, boolean defaultValue) {
		String result = getSetting(name,NULL_MARKER);
		
		if(result.equals(NULL_MARKER))
			return defaultValue;
		if(result.equals("TRUE"))
			return true;
		return false;		
	}
	
	public static Color getColor(String name, Color defaultValue) {
		String result = getSetting(name, NULL_MARKER);
		if(result.equals(NULL_MARKER))
			return defaultValue;
		return parseColor(result);
	}
	
	private final static String NULL_MARKER = "#%NULL%#";
	
	
	// font and colors
	public static SimpleAttributeSet getStyle(String name, SimpleAttributeSet defaultValue) {
		String result = getSetting(name, NULL_MARKER);
		if(result.equals(NULL_MARKER))
			return defaultValue;
		
		// The value holds six space-separated fields in the order setStyle writes them, e.g.
		// "Monospaced" 12 000000 ni b nu gives 12-point black bold text.
		QuoteStringTokenizer st = new QuoteStringTokenizer(result);
		SimpleAttributeSet preset = new SimpleAttributeSet();
		
		StyleConstants.setFontFamily(preset, st.nextToken());
		StyleConstants.setFontSize(preset, Integer.parseInt(st.nextToken()));
		StyleConstants.setForeground(preset, parseColor(st.nextToken()));
		// The flags are tested against i, b and u only, so ni, nb, nu or any other token means
		// off.
		StyleConstants.setItalic(preset, st.nextToken().equals("i"));
		StyleConstants.setBold(preset, st.nextToken().equals("b"));
		StyleConstants.setUnderline(preset, st.nextToken().equals("u"));
		
		return preset;
	}
	
	public static void setSetting(String name, String value) {
		setProperty(DEFAULT_FILE,name,value);
	}
	
	public static void setInt(String name, int value){
		setSetting(name, String.valueOf(value));
	}
	
	public static void setBoolean(String name, boolean value){
		if(value)
			setSetting(name,"TRUE");
		else
			setSetting(name,"FALSE");
	}
	
	public static void setColor(String name, Color value){
		setSetting(name, formatColor(value));
	}

	/**
	 * Writes the six fields in exactly the order getStyle reads them back, with the family name
	 * wrapped in double quotes.
	 */
	public static void setStyle(String name, SimpleAttributeSet value){
		String result="";
		result += "\""+StyleConstants.getFontFamily(value)+"\" ";
		result += StyleConstants.getFontSize(value) +" ";
		result += formatColor(StyleConstants.getForeground(value)) +" ";
		
		result += (StyleConstants.isItalic(value) ? "i" : "ni") +" ";
		result += (StyleConstants.isBold(value) ? "b" : "nb") +" ";
		result += (StyleConstants.isUnderline(value) ? "u" : "nu");
		
		setSetting(name,result);
	}
	
	// color parsers
	private static Color parseColor(String hex) {
		// Reads the first six characters as hex pairs with no leading #, e.g. 0a80ff gives
		// (10,128,255); shorter text throws StringIndexOutOfBoundsException.
		int r = Integer.valueOf(hex.substring(0,2),16);    // 00 - ff
		int g = Integer.valueOf(hex.substring(2,4),16);
		int b = Integer.valueOf(hex.substring(4,6),16);		
		
		return new Color(r,g,b);
	}
	
	private static String formatColor(Color c){
		int r = c.getRed();  // .55c1b3 --> [85][193][179]
		int g = c.getGreen();
		int b = c.getBlue();
		
		return padHex(r,2)+padHex(g,2)+padHex(b,2);
	}
	
	/**
	 * Left-pads with zeros to n digits, e.g. padHex(5,2) gives 05, so each channel takes two
	 * characters and parseColor can split at fixed offsets; longer results are left as they are.
	 */
	private static String padHex(int i, int n){
		String result = Integer.toHexString(i);
		while (result.length() < n) {
			result = "0" + result;
		}
		return result;
	}
	
	/**
	 * Skips class-resource sets and writes each String-keyed set to directory plus its key. A
	 * failure on one file sets the result to false, but the loop still tries the remaining files.
	 */
	public static boolean saveAll() {
		Log.logTimestamp();
		
		boolean result = true;
		
		Iterator keys = cache.keySet().iterator();
		while (keys.hasNext()) {
			Object keyObject = keys.next();
			
			if (keyObject instanceof String) {
				String key = (String) keyObject;
				Log.logLine("Saving: " + key);
				
				// The key is already in the cache, so this returns the cached set without
				// reloading it.
				Properties properties = getProperties(key);
				
				Properties outProp = new Properties();
				
				Enumeration e = properties.propertyNames();
				String property;
				while(e.hasMoreElements()) {
					property = (String) e.nextElement();
					String value = properties.getProperty(property);
					
					outProp.setProperty(property, value);
				}
				
			  FileOutputStream fos = null;
			  try {
					fos = new FileOutputStream(directory+key);
				} catch (IOException ioe) { result = false; }
				
				if (fos!=null) {
					try {
						outProp.store(fos, "Stores the state of the application");
					} catch (IOException ioe) { result = false; }
					try {
						fos.close();
					} catch (IOException ioe) { result = false; }
				}
			}		
		}
		
		
		return result;		
	}	
}

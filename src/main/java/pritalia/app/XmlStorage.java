/*
 * Reads and writes one object graph as a java.beans XML file. loadXml returns null when the file
 * is missing or holds no object, and saveXml returns false only when the file cannot be opened for
 * writing.
 */
package pritalia.app;

import pritalia.util.log.Log;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class XmlStorage {	
	
	public static Object loadXml(String filename) {
    Object o = null;
    
    Log.logLine("loading xml-file: " + filename);
    
    // open file
    XMLDecoder d = null;
    try {
    	d = new XMLDecoder(new BufferedInputStream(new FileInputStream(filename)));
		} catch (FileNotFoundException e) {
			Log.logLine("  -> Exception: file not found: " +filename);
			return null;
		}
    
	    // read data
	    try{
	    	// XMLDecoder signals a file with no object by throwing ArrayIndexOutOfBoundsException,
	    	// in which case o stays null.
	    	o = d.readObject();
	    } catch (ArrayIndexOutOfBoundsException ex){
	    	// no object in the file
	   } finally {
	    	d.close();
	   }

    return o;
  }

  public static boolean saveXml(String filename, Object o) {
    XMLEncoder e = null;
    
    try{
    	e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(filename)));
    	e.writeObject(o);
    	e.close();
    	
    	return true;
    	
    } catch (FileNotFoundException ex){
			Log.logLine("  -> Exception: file not found");
			return false;
		}
  }
}

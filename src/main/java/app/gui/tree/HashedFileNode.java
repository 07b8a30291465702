/*
 * Tree item that keeps a snapshot of a file or directory on disk: its forward-slash absolute path,
 * directory and file flags, modification time and an MD5 digest of its content. updateFrom fills
 * the path, flags and label from a File, and refresh records the current time stamp and digest.
 * After that, isModified and isContentChanged compare the disk against the snapshot. write and
 * read serialize the snapshot after the superclass data in a fixed order. All nodes share one
 * static MD5 object, so each digest is taken as Init, Update, Final in one run.
 */
package app.gui.tree;

import com.jalvevo.util.MD5;

import pritalia.app.BinaryBuffer;
import pritalia.app.FileUtil;

import java.io.File;
import java.util.Arrays;

//---------------------------------------------------------------------------
public class HashedFileNode extends TreeItem {
//---------------------------------------------------------------------------

protected static MD5 md5 = new MD5("INIT");            // Dummy-Init
/**
 * Digest taken from the shared md5 object right after it is constructed; it serves as the
 * placeholder hash for nodes that were never hashed, and resetHash restores it.
 */
protected static final byte[] EMPTY_HASH = md5.Final();
    
private boolean directory = false;        // Wirklich ein Directory ?
private boolean file = false;             // Wirklich eine Datei ?
protected String path = null;
private long lastModified = 0;
/**
 * Sized from EMPTY_HASH; write and read always move exactly 16 bytes, the MD5 digest length.
 */
protected byte[] hash = new byte[EMPTY_HASH.length];

//---------------------------------------------------------------------------
public HashedFileNode() {
//---------------------------------------------------------------------------
    super();

    // Gives each node its own copy of the placeholder digest, so isContentChanged reports true for
    // any file whose digest differs from it until refresh hashes the file.
    System.arraycopy(EMPTY_HASH, 0, hash, 0, EMPTY_HASH.length);
}

//---------------------------------------------------------------------------
public String getPath() {
//---------------------------------------------------------------------------
   return path;
}

//----------------------------------------------------------------------------
public String getFileName() {
//----------------------------------------------------------------------------
    int slashPos = path.lastIndexOf("/");
    // Takes the text after the last slash. With no slash, lastIndexOf gives -1 and the whole path
    // is returned, so "/a/b.txt" gives "b.txt" and "b.txt" stays "b.txt". path must be set first.
    String fileName = path.substring(slashPos+1);
    
    return fileName;
}

//---------------------------------------------------------------------------
public boolean isDirectory() {
//---------------------------------------------------------------------------
   return directory;
}

//---------------------------------------------------------------------------
public boolean isFile() {
//---------------------------------------------------------------------------
   return file;
}

//---------------------------------------------------------------------------
public long getLastModified() {
//---------------------------------------------------------------------------
   return this.lastModified;
}

//---------------------------------------------------------------------------
public boolean setPath(String path) {
//---------------------------------------------------------------------------
    if(!path.equals(this.path)) {
        // The argument must not be null, since equals is called on it; the result tells callers
        // whether the stored path really changed.
        this.path = path;
        return true;
    }
    else
        return false;   
}

//---------------------------------------------------------------------------
public void setDirectory(boolean directory) {
//---------------------------------------------------------------------------
    this.directory = directory;
}

//----------------------------------------------------------------------------
public boolean setLastModified(long time) {
//----------------------------------------------------------------------------
   if (this.lastModified != time ) {
       this.lastModified = time;
       return true;
   }
   else
       return false;
}

/** Setzt <b>this</b> auf das uebergebene File. Folgende Werte werden gesetzt:
 * <ul>
 * <li>Path (getAbsolutePath)..
 * <li>isDirectory
 * </ul>
 * @param file das der Knoten representierende Objekt der Klasse File.
 */
//---------------------------------------------------------------------------
public boolean updateFrom(File file) {
//---------------------------------------------------------------------------
    if (file != null) {
        // The flags reflect the File as it is now; both are false when the entry does not exist.
        String thisPath = file.getAbsolutePath();
        this.directory = file.isDirectory();
        this.file = file.isFile();
        // Slashes richten
        thisPath = thisPath.replace('\\', '/');
        
        // War der Knoten urspruenglich woanders ?
        if (!thisPath.equals(this.path)) {
            // Wieder aufbereiten..
            this.path = thisPath;
            // The label is the last path segment, found by the slash that the replace step above
            // also guarantees for backslash paths.
            this.setLabel(this.path.substring(this.path.lastIndexOf("/")+1));
            
            // Path in der List hat sich geaendert
            return true;
        }
        // Path hat sich nicht veraendert ;-)
        this.setLabel(this.path.substring(this.path.lastIndexOf("/")+1));
        // With an unchanged path the label and flags are still refreshed, but no change is
        // reported.
        return false;
    }
    else {
        // A null File only sets the label to SITE; path and flags keep their values.
        this.setLabel("SITE");
        return false;
    }
}

//----------------------------------------------------------------------------
public boolean isModified() {
//----------------------------------------------------------------------------
    if (path != null && isFile()) {
        // Only nodes flagged as files are checked. File.lastModified gives 0 for a missing file,
        // so a missing file with a stored time of 0 counts as unmodified.
        File soll = new File(path);
        if (soll.lastModified() != lastModified) {
            return true;
        }
    }

    return false;
}


//----------------------------------------------------------------------------
public boolean isContentChanged() {
//----------------------------------------------------------------------------
    if (!isFile())
        return false;

    // An unreadable file counts as changed, unlike recomputeHash, which keeps the old digest in
    // that case.
    byte[] fileBytes = FileUtil.readFile(path);
    if (fileBytes == null)
        return true;

    // Aktuelle Datei mit HASH(fileBytes) vergleichen
    md5.Init();
    md5.Update(fileBytes);
    byte[] currentHash = md5.Final();

    // Compared against the digest stored by recomputeHash or read, or against the placeholder if
    // neither ran.
    return !Arrays.equals(hash, currentHash);
}


//-------------------------------------------------------------------------
public void refresh() {
//-------------------------------------------------------------------------
    updateTimestamp();
    // Stores the current time stamp and digest, so isModified and isContentChanged report false
    // until the file changes again.
    recomputeHash();
}

//-------------------------------------------------------------------------
public void updateTimestamp() {
//-------------------------------------------------------------------------
    if (path == null)
        return;

     File soll = new File(path);
     if (soll != null)
         setLastModified(soll.lastModified());
}

//-------------------------------------------------------------------------
protected boolean recomputeHash() {
//-------------------------------------------------------------------------
    if (!isFile())
        return false;

    // Returns false and keeps the old digest for non-files and for unreadable files.
    byte[] fileBytes = FileUtil.readFile(path);
    if (fileBytes == null)
        return false;

    md5.Init();
    md5.Update(fileBytes);
    this.hash = md5.Final();

    return true;
}

//----------------------------------------------------------------------------
public void resetTimestamp() {
//----------------------------------------------------------------------------
   setLastModified(0);
}

//----------------------------------------------------------------------------
public boolean resetHash() {
//----------------------------------------------------------------------------
    System.arraycopy(EMPTY_HASH, 0, this.hash, 0, EMPTY_HASH.length);
    // After this, isContentChanged reports true for a file unless its digest equals the
    // placeholder.
    return true;
}

//----------------------------------------------------------------------------
public boolean write(BinaryBuffer buffer) {
//----------------------------------------------------------------------------
    super.write(buffer);

    // Pfadname schreiben
    buffer.writeString(getPath());

    // Flags und Datum Letzte Modifizierung schreiben
    buffer.writeBoolean(directory);
    buffer.writeBoolean(file);
    // The time takes 8 bytes. read must take the fields in exactly this order: superclass data,
    // path, directory flag, file flag, time, then 16 digest bytes.
    buffer.writeLong(lastModified, 8);

    // HASH schreiben
    buffer.writeRange(hash, 0, 16);

    return true;
}

//----------------------------------------------------------------------------
public boolean read(BinaryBuffer buffer) {
//----------------------------------------------------------------------------
    super.read(buffer);

    // Pfadname lesen
    setPath(buffer.readString());

    // Flags und Datum Letzte Modifizierung lesen
    this.directory = buffer.readBoolean();
    this.file = buffer.readBoolean();
    // Mirrors write. The path goes through setPath, which needs a non-null string, while the
    // flags, time and digest are assigned directly.
    this.lastModified = buffer.readLong(8);

    // HASH lesen
    this.hash = buffer.readBytes(16);

    return true;
}


}

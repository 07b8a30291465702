/*
 * Shared base for the chooser filters; it lets only directories pass.
 */
package pritalia.filefilter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Extension-File-Filter. Base-Class.
 */
public abstract class ExtensionFileFilter extends FileFilter {
	public String getExtension(File file) {
		String ext = null;
		String s = file.getName();
		int i = s.lastIndexOf('.');
		// Null without a dot, for a leading-only dot or a trailing dot; "a.TXT" gives "txt".
		if (i > 0 && i < s.length() - 1) ext = s.substring(i + 1).toLowerCase();
		return ext;
	}

	public boolean accept(File file) {
		return file.isDirectory();
	}
}

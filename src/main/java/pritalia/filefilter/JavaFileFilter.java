/*
 * Swing chooser filter that shows directories and files with extension java, so "Main.JAVA" is
 * accepted too.
 */
package pritalia.filefilter;

import java.io.File;

public class JavaFileFilter extends ExtensionFileFilter {
	public boolean accept(File file) {
		boolean ok = super.accept(file);
		if (!ok) {
			String extension = getExtension(file);
			// A file named ".java" has no extension here and is rejected.
			if (extension != null) ok = super.accept(file) || extension.equals("java");
		}
		return ok;
	}

	public String getDescription() {
		return "Java Source-Files (*.java)";
	}
}

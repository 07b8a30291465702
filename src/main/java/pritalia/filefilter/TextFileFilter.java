/*
 * Swing chooser filter that shows directories and files with extension txt, compared in lower
 * case.
 */
package pritalia.filefilter;

import java.io.File;

public class TextFileFilter extends ExtensionFileFilter {
	public boolean accept(File file) {
		boolean ok = super.accept(file);
		if (!ok) {
			String extension = getExtension(file);
			// "notes.TXT" gives "txt" and passes.
			if (extension != null) ok = super.accept(file) || extension.equals("txt");
		}
		return ok;
	}

	public String getDescription() {
		return "Text-Files (*.txt)";
	}
}

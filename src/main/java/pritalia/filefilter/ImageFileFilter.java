/*
 * Swing chooser filter that shows directories and gif, jpg, png or bmp files, with the extension
 * matched in lower case.
 */
package pritalia.filefilter;

import java.io.File;

public class ImageFileFilter extends ExtensionFileFilter {
	public boolean accept(File file) {
		boolean ok = super.accept(file);
		if (!ok) {
			String extension = getExtension(file);
			// Only these four spellings match, so "a.jpeg" is rejected.
			if (extension != null) ok = super.accept(file)
					|| extension.equals("gif")
					|| extension.equals("jpg")
					|| extension.equals("png")
					|| extension.equals("bmp");
		}
		return ok;
	}

	public String getDescription() {
		return "Picture-Files (*.gif;*.jpg;*.png;*.bmp)";
	}
}

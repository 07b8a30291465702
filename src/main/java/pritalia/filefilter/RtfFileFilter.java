/*
 * Swing chooser filter that shows directories and files with extension rtf, compared in lower
 * case.
 */
package pritalia.filefilter;

import java.io.File;

public class RtfFileFilter extends ExtensionFileFilter {
	public boolean accept(File file) {
		boolean ok = super.accept(file);
		if (!ok) {
			String extension = getExtension(file);
			// "doc.RTF" gives "rtf" and is accepted.
			if (extension != null) ok = super.accept(file) || extension.equals("rtf");
		}
		return ok;
	}

	public String getDescription() {
		return "Rich Text Format (*.rtf)";
	}
}

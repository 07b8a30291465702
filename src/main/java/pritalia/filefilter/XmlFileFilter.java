/*
 * Swing chooser filter that shows directories and files with extension xml, compared in lower
 * case.
 */
package pritalia.filefilter;

import java.io.File;

public class XmlFileFilter extends ExtensionFileFilter {
	public boolean accept(File file) {
		boolean ok = super.accept(file);
		if (!ok) {
			String extension = getExtension(file);
			// "data.XML" gives "xml" and is accepted.
			if (extension != null) ok = super.accept(file) || extension.equals("xml");
		}
		return ok;
	}

	public String getDescription() {
		return "XML-Files (*.xml)";
	}
}

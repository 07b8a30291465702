/*
 * Swing chooser filter that shows directories and script, page or style files: js, htm, html or
 * css in any case.
 */
package pritalia.filefilter;

import java.io.File;

public class WebFileFilter extends ExtensionFileFilter {
	public boolean accept(File file) {
		boolean ok = super.accept(file);
		if (!ok) {
			String extension = getExtension(file);
			// Both htm and html are listed, so "index.HTM" and "index.html" pass alike.
			if (extension != null) ok = super.accept(file)
					|| extension.equals("js")
					|| extension.equals("htm")
					|| extension.equals("html")
					|| extension.equals("css");
		}
		return ok;
	}

	public String getDescription() {
		return "Internet Source-Files (*.js;*.htm;*.html;*.css)";
	}
}

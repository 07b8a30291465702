/*
 * Lets a Swing file chooser show directories plus files whose extension, in any letter case, is
 * bat, so "RUN.BAT" passes.
 */
package pritalia.filefilter;

import java.io.File;

public class BatFileFilter extends ExtensionFileFilter {
	public boolean accept(File file) {
		boolean ok = super.accept(file);
		if (!ok) {
			String extension = getExtension(file);
			if (extension != null) ok = super.accept(file) || extension.equals("bat");
		}
		return ok;
	}

	public String getDescription() {
		return "Windows-Bat-Files (*.bat)";
	}
}

/*
 * Swing chooser filter that shows directories and files ending in ini, in any letter case.
 */
package pritalia.filefilter;

import java.io.File;

public class IniFileFilter extends ExtensionFileFilter {
	public boolean accept(File file) {
		boolean ok = super.accept(file);
		// Only files that are not directories reach the extension check.
		if (!ok) {
			String extension = getExtension(file);
			if (extension != null) ok = super.accept(file) || extension.equals("ini");
		}
		return ok;
	}

	public String getDescription() {
		return "Windows-Ini-Files (*.ini)";
	}
}

/*
 * Swing file chooser filter that shows directories and files with extension c, cc, cpp or h,
 * matched in lower case.
 */
package pritalia.filefilter;

import java.io.File;

public class CppFileFilter extends ExtensionFileFilter {
	public boolean accept(File file) {
		boolean ok = super.accept(file);
		if (!ok) {
			String extension = getExtension(file);
			// getExtension gives null for a name like ".h", so such a file is rejected.
			if (extension != null) ok = super.accept(file)
					|| extension.equals("c")
					|| extension.equals("cc")
					|| extension.equals("cpp")
					|| extension.equals("h");
		}
		return ok;
	}

	public String getDescription() {
		return "C++ Source-Files (*.c;*.cc;*.cpp;*.h)";
	}
}

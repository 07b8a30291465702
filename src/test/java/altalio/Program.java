package altalio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.tree.TreePath;

import altalio.gui.AltaLioFrame;
import altalio.gui.GuiRegistry;
import altalio.gui.LocationPanel;
import altalio.validation.FileEntry;
import altalio.validation.SiteTree;
import app.gui.tree.TreeItem;
import pritalia.app.AppSettings;
import pritalia.app.TransferMonitor;

/**
 * Test helper: starts the program in a scratch working folder (checker.properties and highlight/
 * copied from the repository, app.properties naming the site) and drives its window the way a
 * user does, through its own buttons, fields, tree and menus.
 */
public class Program {

	public static File workDir;

	/** Makes a scratch working folder for AppSettings and starts AltaLioFrame.main(args). */
	public static AltaLioFrame start(File site, String... args) throws Exception {
		workDir = Files.createTempDirectory("work").toFile();
		Files.copy(new File("checker.properties").toPath(), new File(workDir, "checker.properties").toPath());
		new File(workDir, "highlight").mkdir();
		Files.copy(new File("highlight/html.rtf").toPath(), new File(workDir, "highlight/html.rtf").toPath());
		write(new File(workDir, "app.properties"), "Local-Directory=" + site.getAbsolutePath() + "/\n"
			+ "Bounds-X=0\nBounds-Y=0\nBounds-Width=1000\nBounds-Height=700\n");
		AppSettings.directory = workDir.getAbsolutePath() + "/";
		AltaLioFrame.main(args);
		// The tests leave the path fields themselves (see type); real focus changes from the
		// dialogs on a display without a window manager would leave them a second time.
		edt(() -> {
			localField().setFocusable(false);
			remoteField().setFocusable(false);
		});
		return (AltaLioFrame) GuiRegistry.getFrame();
	}

	/**
	 * A site of eleven valid pages, one not valid page, a template page, a text file, a subfolder
	 * with one page and an empty folder.
	 */
	public static File makeSite() throws Exception {
		File site = Files.createTempDirectory("site").toFile();
		for (int i = 1; i <= 11; i++) {
			write(new File(site, String.format("page%02d.html", i)), page("Page " + i));
		}
		write(new File(site, "bad.html"), "<!DOCTYPE html>\n<html lang=\"en\">\n<head><meta charset=\"utf-8\">"
			+ "<title>Bad</title></head>\n<body>\n<p><div>bad nesting</p></span>\n</body>\n</html>\n");
		write(new File(site, "layout.dwt"), "<!DOCTYPE html>\n<html lang=\"en\">\n<head><meta charset=\"utf-8\">"
			+ "<title>Tpl</title></head>\n<body>\n<h1>Fixed</h1>\n<!-- InstanceBeginEditable name=\"main\" -->\n"
			+ "<p>Editable</p>\n<!-- InstanceEndEditable -->\n</body>\n</html>\n");
		write(new File(site, "notes.txt"), "not a page\n");
		new File(site, "sub").mkdir();
		write(new File(site, "sub/inner.htm"), page("Inner"));
		new File(site, "empty").mkdir();
		return site;
	}

	public static String page(String text) {
		return "<!DOCTYPE html>\n<html lang=\"en\">\n<head>\n<meta charset=\"utf-8\">\n<title>" + text
			+ "</title>\n</head>\n<body>\n<!-- a comment -->\n<p class=\"x\">" + text + "</p>\n</body>\n</html>\n";
	}

	public static void write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Rewrites a file and moves its time on, as an editor would. */
	public static void edit(File f, String text) throws Exception {
		long before = f.lastModified();
		write(f, text);
		f.setLastModified(before + 5000);
	}

	public static File copyOf(File site) throws Exception {
		File copy = Files.createTempDirectory("copy").toFile();
		for (File f : site.listFiles()) {
			if (f.isFile()) Files.copy(f.toPath(), new File(copy, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return copy;
	}

	// ------------------------------------------------------------------ Swing

	public interface Action {
		void run() throws Exception;
	}

	public static void edt(Action a) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			a.run();
			return;
		}
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				a.run();
			}
			catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) throw failure.get();
	}

	public static <T> T edt(Callable<T> c) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		edt(() -> result.set(c.call()));
		return result.get();
	}

	public static void waitFor(String what, Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!edt(condition)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	public static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
		return found;
	}

	private static <T extends Component> void collect(Component c, Class<T> type, List<T> found) {
		if (type.isInstance(c)) found.add(type.cast(c));
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
			: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children) collect(child, type, found);
	}

	public static AbstractButton button(Container root, String text) {
		for (AbstractButton b : all(root, AbstractButton.class)) {
			if (text.equals(b.getText())) return b;
		}
		throw new AssertionError("no button " + text);
	}

	public static void click(Container root, String text) throws Exception {
		edt(() -> button(root, text).doClick());
	}

	/** Clicks the main window's button with this caption. */
	public static void click(String text) throws Exception {
		click(GuiRegistry.getFrame().getContentPane(), text);
	}

	/**
	 * Runs the action on the event thread and answers the dialog it opens with the given option
	 * of JOptionPane (YES_OPTION, NO_OPTION, CANCEL_OPTION). Returns whether a dialog was shown.
	 */
	public static boolean answering(int option, Action action) throws Exception {
		AtomicReference<Boolean> seen = new AtomicReference<Boolean>(false);
		Thread answerer = new Thread(() -> {
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end && !Thread.currentThread().isInterrupted()) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						for (JOptionPane pane : all(w, JOptionPane.class)) {
							seen.set(true);
							SwingUtilities.invokeLater(() -> pane.setValue(Integer.valueOf(option)));
							return;
						}
					}
				}
				try {
					Thread.sleep(50);
				}
				catch (InterruptedException e) {
					return;
				}
			}
		});
		answerer.start();
		edt(action);
		answerer.interrupt();
		answerer.join();
		return seen.get();
	}

	/** The component of the selected tab. */
	public static Container selectedTab() {
		return (Container) GuiRegistry.getTabbedPane().getTabPane().getSelectedComponent();
	}

	/** The document shown in the selected tab, as Show HTML opens it. */
	public static StyledDocument selectedDocument() throws Exception {
		return edt(() -> all(selectedTab(), JTextPane.class).get(0).getStyledDocument());
	}

	public static Color color(StyledDocument doc, int offset) {
		return StyleConstants.getForeground(doc.getCharacterElement(offset).getAttributes());
	}

	// ------------------------------------------------------------------ the site

	public static SiteTree site() {
		return SiteTree.getInstance();
	}

	public static FileEntry entry(String relativePath) throws Exception {
		return edt(() -> find((FileEntry) site().getRoot(), relativePath));
	}

	private static FileEntry find(FileEntry item, String relativePath) {
		if (relativePath.equals(item.getPath())) return item;
		for (Enumeration e = item.getChildren().elements(); e.hasMoreElements(); ) {
			FileEntry found = find((FileEntry) e.nextElement(), relativePath);
			if (found != null) return found;
		}
		return null;
	}

	/** The labels of the root's children, in tree order. */
	public static List<String> topLabels() throws Exception {
		return edt(() -> {
			List<String> labels = new ArrayList<String>();
			for (Enumeration e = site().getRoot().getChildren().elements(); e.hasMoreElements(); ) {
				labels.add(((FileEntry) e.nextElement()).getFileName());
			}
			return labels;
		});
	}

	/** Presses a mouse button on the tree row of this entry, as a click does. */
	public static void press(String relativePath, boolean popup) throws Exception {
		FileEntry target = entry(relativePath);
		edt(() -> {
			JTree tree = GuiRegistry.getSitePanel().getTree();
			TreePath path = new TreePath(target.getNode().getPath());
			tree.expandPath(path.getParentPath());
			Rectangle r = tree.getPathBounds(path);
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				popup ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK,
				r.x + 5, r.y + r.height / 2, 1, popup, popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
		});
	}

	/** Right-clicks the entry and chooses the popup item with this caption. */
	public static void popup(String relativePath, String item) throws Exception {
		press(relativePath, true);
		click(GuiRegistry.getSitePanel().getNodePopup(), item);
		edt(() -> GuiRegistry.getSitePanel().getNodePopup().setVisible(false));
	}

	public static JTextField localField() {
		return all(LocationPanel.getInstance(), JTextField.class).get(0);
	}

	public static JTextField remoteField() {
		return all(LocationPanel.getInstance(), JTextField.class).get(1);
	}

	/** Types into the field and leaves it. */
	public static void type(JTextField field, String text) throws Exception {
		edt(typing(field, text));
	}

	public static Action typing(JTextField field, String text) {
		return () -> {
			field.setText(text);
			FocusEvent lost = new FocusEvent(field, FocusEvent.FOCUS_LOST);
			for (FocusListener l : field.getFocusListeners()) l.focusLost(lost);
		};
	}

	// ------------------------------------------------------------------ validation

	/** Sets a checker.properties value, as editing the file before the start would. */
	public static void checkerSetting(String key, String value) {
		AppSettings.setProperty("checker.properties", key, value);
	}

	public static List<String> examinedFiles() throws Exception {
		return edt(() -> {
			List<String> lines = new ArrayList<String>();
			for (int i = 0; i < GuiRegistry.getFileList().getModel().getSize(); i++) {
				lines.add((String) GuiRegistry.getFileList().getModel().getElementAt(i));
			}
			return lines;
		});
	}

	/** Counted files in the tree with this result state. */
	public static int countState(int state) throws Exception {
		return edt(() -> {
			int n = 0;
			for (Object o : site().getLeaves()) {
				if (((TreeItem) o).getResultState() == state) n++;
			}
			return n;
		});
	}

	/** Clicks "Start validating..." and waits until every counted file has its answer. */
	public static void validateAll() throws Exception {
		int files = edt(() -> site().getLeaves().size());
		int skipped = countState(TreeItem.RESULT_VALID);
		edt(() -> validateButton().doClick());
		waitFor("the run to end", () -> "Start validation".equals(validateButton().getText())
			&& countState(TreeItem.RESULT_UNCHECKED) == 0
			&& examinedFiles().size() == files - skipped - countState(TreeItem.RESULT_ERROR), 120000);
		waitForSlots();
	}

	public static JButton validateButton() {
		for (JButton b : all(GuiRegistry.getFrame().getContentPane(), JButton.class)) {
			if (b.getText().startsWith("Start validat") || b.getText().startsWith("Stop validat")) return b;
		}
		throw new AssertionError("no validate button");
	}

	public static void waitForSlots() throws Exception {
		waitFor("the transfer slots", () -> TransferMonitor.openFiles == 0, 30000);
	}
}

/*
 * Starts the program once and checks the opening windows, the two items of the first menu and the
 * header buttons of the tabs. All tests share the one frame; the tab test relies on Examined files
 * being the first tab and on Mark adding a File list tab at the end.
 */
package altalio;

import static altalio.Program.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JTabbedPane;

import org.junit.BeforeClass;
import org.junit.Test;

import altalio.gui.AltaLioFrame;
import altalio.gui.GuiRegistry;
import pritalia.gui.about.AboutFrame;
import pritalia.gui.splashscreen.SplashScreen;

/** The start, the Info menu and the tab header buttons. */
public class StartTest {

	private static AltaLioFrame frame;

	@BeforeClass
	public static void startWithSplashAndSprite() throws Exception {
		// Unlike the other tests no arguments are passed; the first test expects a splash screen.
		frame = start(makeSite());
	}

	@Test
	public void startShowsSplashThenTheWindowWithTheSiteTree() throws Exception {
		boolean splash = false;
		// Any SplashScreen among the windows counts, whether or not it is still showing.
		for (Window w : Window.getWindows()) splash |= w instanceof SplashScreen;
		assertTrue("splash screen", splash);
		assertTrue(frame.isShowing());
		assertTrue(frame.getTitle().startsWith("Site-Checker V1.01 "));
		// Folders first, then pages sorted by name; the text file and the empty folder are left out.
		assertEquals(Arrays.asList("sub", "bad.html", "layout.dwt", "page01.html", "page02.html", "page03.html",
			"page04.html", "page05.html", "page06.html", "page07.html", "page08.html", "page09.html", "page10.html",
			"page11.html"), topLabels());
		// sub holds just inner.htm.
		assertEquals(1, entry("sub").getChildren().size());
	}

	@Test
	public void infoMenuOpensOneLogTabAndTheAboutWindow() throws Exception {
		JTabbedPane tabs = GuiRegistry.getTabbedPane().getTabPane();
		// The first Info item opens the Log tab; a second click must not add another.
		edt(() -> frame.getJMenuBar().getMenu(0).getItem(0).doClick());
		// A person's second click comes once the tab has been laid out.
		waitFor("the log tab's layout", () -> {
			if (!pritalia.util.log.Log.getComponent().isValid()) return false;
			// This runs inside the condition, on the event thread, once the log component is
			// valid.
			frame.getJMenuBar().getMenu(0).getItem(0).doClick();
			return true;
		}, 5000);
		int logTabs = 0;
		for (int i = 0; i < tabs.getTabCount(); i++) if ("Log".equals(tabs.getTitleAt(i))) logTabs++;
		assertEquals(1, logTabs);

		edt(() -> frame.getJMenuBar().getMenu(0).getItem(1).doClick());
		assertNotNull(AboutFrame.getInstance());
		assertTrue(AboutFrame.getInstance().isShowing());
		JEditorPane page = all(AboutFrame.getInstance().getContentPane(), JEditorPane.class).get(0);
		// The about page's text is polled until it names the version, for at most ten seconds.
		waitFor("the about page", () -> page.getDocument().getText(0, page.getDocument().getLength())
			.contains("Site-Checker V1.01"), 10000);
		// Closed with a window-closing event, as the window's close button would send.
		edt(() -> AboutFrame.getInstance().dispatchEvent(
			new java.awt.event.WindowEvent(AboutFrame.getInstance(), java.awt.event.WindowEvent.WINDOW_CLOSING)));
	}

	/** Back, forward, zoom and remove: the four buttons in a tab's header, in that order. */
	private static List<JButton> headerButtons(int tab) {
		// Each tab's first child is its header; its buttons in component order are back, forward,
		// zoom and remove.
		Container tabPanel = (Container) GuiRegistry.getTabbedPane().getTabPane().getComponentAt(tab);
		return all((Container) tabPanel.getComponent(0), JButton.class);
	}

	@Test
	public void tabHeaderButtonsMoveZoomAndRemoveTabs() throws Exception {
		JTabbedPane tabs = GuiRegistry.getTabbedPane().getTabPane();
		// A File list tab from Mark is removable; Examined files is not.
		click("Mark");
		int last = tabs.getTabCount() - 1;
		assertEquals("File list", tabs.getTitleAt(last));
		// Tab 0, Examined files, has its remove button disabled.
		assertFalse(headerButtons(0).get(3).isEnabled());

		// Back swaps File list one place to the left and selects it there.
		edt(() -> headerButtons(last).get(0).doClick());
		assertEquals("File list", tabs.getTitleAt(last - 1));
		assertEquals(last - 1, tabs.getSelectedIndex());
		edt(() -> headerButtons(last - 1).get(1).doClick());
		assertEquals("File list", tabs.getTitleAt(last));
		// Forward from the last place wraps round to the first.
		edt(() -> headerButtons(last).get(1).doClick());
		assertEquals("File list", tabs.getTitleAt(0));
		// Back from place 0 wraps round to the last place.
		edt(() -> headerButtons(0).get(0).doClick());
		assertEquals("File list", tabs.getTitleAt(last));

		Container content = frame.getContentPane();
		// Zoom gives the frame a new content pane whose direct child is the tab pane; a second
		// zoom puts the old content pane back with the tabs inside it.
		edt(() -> headerButtons(last).get(2).doClick());
		assertNotSame(content, frame.getContentPane());
		assertSame(frame.getContentPane(), tabs.getParent());
		edt(() -> headerButtons(last).get(2).doClick());
		assertSame(content, frame.getContentPane());
		assertTrue(isInside(tabs, content));

		int count = tabs.getTabCount();
		// Remove drops both the tab and its owner entry, leaving Examined files first.
		edt(() -> headerButtons(last).get(3).doClick());
		assertEquals(count - 1, tabs.getTabCount());
		assertEquals(count - 1, GuiRegistry.getTabbedPane().getOwners().size());
		assertEquals("Examined files", tabs.getTitleAt(0));
	}

	/**
	 * Walks the parent chain from c; true when root is c itself or any of its ancestors.
	 */
	private static boolean isInside(Component c, Container root) {
		for (Component p = c; p != null; p = p.getParent()) if (p == root) return true;
		return false;
	}
}

/*
 * Drives the site controls of a program started once for the whole class, through Program's
 * helpers. Before each test a new folder from makeSite is typed into the local field, with any
 * save question answered No, so each test starts on unchanged pages even though the frame, the
 * tree and DirectoryController's static fields are shared by all tests. Results are read back from
 * the tree entries, the selected tab's text, the path fields and the state file
 * validation-state.bin that Save writes into the site folder.
 */
package altalio;

import static altalio.Program.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import altalio.gui.GuiRegistry;
import altalio.gui.SitePanel;
import altalio.validation.FileEntry;
import app.gui.tree.TreeItem;

/**
 * Choosing the site folder, the remote URL, the tree popup and the site buttons Load, Save, Clear,
 * Mark and Refresh.
 */
public class SiteTest {

	/**
	 * The current test's folder, replaced before each test by freshSite; several tests edit its
	 * files or look for its state file.
	 */
	private File site;

	@BeforeClass
	public static void startProgram() throws Exception {
		// This first site only serves the start; freshSite swaps in a new folder before any test
		// runs.
		start(makeSite(), "-nss", "-nocanci");
	}

	@Before
	public void freshSite() throws Exception {
		site = makeSite();
		// Switching folders asks to save only when the tree holds unsaved changes from the
		// previous test, so whether a dialog came is not checked; No drops those changes.
		answering(JOptionPane.NO_OPTION, typing(localField(), site.getAbsolutePath()));
	}

	private static String selectedTabText() throws Exception {
		// Show HTML, Show result and Mark all put their output into the first text pane of the
		// selected tab, read here on the event thread.
		return edt(() -> all(selectedTab(), JTextPane.class).get(0).getText());
	}

	@Test
	public void changingTheFolderAsksToSaveAndLoadsTheNewFoldersState() throws Exception {
		// copyOf takes only the top-level files, so the copy has no sub/inner.htm; whether that
		// entry exists tells which folder the tree shows.
		File other = copyOf(site);
		// A plain left press on the row makes the tree dirty; the end of this test shows it left
		// page01 out of the counted pages.
		press("page01.html", false);
		assertTrue(site().isDirty());

		// Cancel keeps the old folder, in the field and in the tree.
		assertTrue(answering(JOptionPane.CANCEL_OPTION, typing(localField(), other.getPath())));
		// The field still names the old folder, with the trailing slash the program adds to folder
		// paths.
		assertEquals(site.getAbsolutePath() + "/", localField().getText());
		assertNotNull(entry("sub/inner.htm"));

		// Yes saves the old folder's state, then the tree shows the new folder.
		assertTrue(answering(JOptionPane.YES_OPTION, typing(localField(), other.getPath())));
		// Yes writes validation-state.bin into the old folder before the switch.
		assertTrue(new File(site, "validation-state.bin").exists());
		// The typed path plus a slash, for example /tmp/copy123 becomes /tmp/copy123/.
		assertEquals(other.getPath() + "/", DirectoryController.localDirectory);
		assertNull(entry("sub/inner.htm"));
		// 13 labels: the eleven pages, bad.html and layout.dwt; the copy has no sub folder and
		// notes.txt is not listed.
		assertEquals(13, topLabels().size());

		// Back to the first folder: its saved state file is loaded, page01 is still left out.
		assertFalse(answering(JOptionPane.CANCEL_OPTION, typing(localField(), site.getPath())));
		assertFalse(entry("page01.html").isCounted());
		assertTrue(entry("page02.html").isCounted());
		assertFalse(site().isDirty());
	}

	@Test
	public void aFolderRelativeToTheWorkingDirectoryWorksToo() throws Exception {
		// Moving the site under target makes the typed path relative to the working directory.
		File relative = new File("target", site.getName());
		java.nio.file.Files.move(site.toPath(), relative.toPath());
		// No answering is needed: freshSite just loaded a clean tree.
		type(localField(), relative.getPath());
		popup("page01.html", "Show HTML");
		assertEquals(page("Page 1"), selectedTabText());

		// The state file keeps the pages under their paths in the folder.
		popup("page05.html", "valid");
		// Save with page05 valid, set it back to unchecked, then Load; the tree is dirty, so Load
		// asks and No discards the change.
		click("Save");
		popup("page05.html", "unchecked");
		answering(JOptionPane.NO_OPTION, () -> button(GuiRegistry.getFrame().getContentPane(), "Load").doClick());
		// Valid again: the saved entry matched page05 through the relative folder.
		assertEquals(TreeItem.RESULT_VALID, entry("page05.html").getResultState());
	}

	@Test
	public void browseChoosesTheFolderInAFileChooser() throws Exception {
		File other = copyOf(site);
		// A JFileChooser dialog is modal, so click returns only after the chooser closes; this
		// thread picks the copy meanwhile.
		Thread chooser = new Thread(() -> {
			try {
				waitFor("the chooser", () -> {
					for (java.awt.Window w : java.awt.Window.getWindows()) {
						if (w.isShowing() && !all(w, JFileChooser.class).isEmpty()) {
							JFileChooser fc = all(w, JFileChooser.class).get(0);
							// waitFor runs this check on the event thread, so the chooser is
							// changed there; returning true ends the wait, and after 10 seconds
							// without a chooser the thread ends with a RuntimeException.
							fc.setSelectedFile(other);
							fc.approveSelection();
							return true;
						}
					}
					return false;
				}, 10000);
			}
			catch (Exception e) {
				// An exception here only ends this thread; the test then fails at the assertions
				// after join, since the folder stays the same.
				throw new RuntimeException(e);
			}
		});
		chooser.start();
		click("Browse");
		chooser.join();
		assertEquals(other.getAbsolutePath() + "/", DirectoryController.localDirectory);
		assertEquals(other.getAbsolutePath() + "/", localField().getText());
		// Null: the copy has no sub folder, so the tree was rebuilt from it.
		assertNull(entry("sub/inner.htm"));
	}

	@Test
	public void remoteUrlIsKeptInTheStateFile() throws Exception {
		type(remoteField(), "http://example.test/site");
		// Leaving the field appends the missing slash, and baseUrl takes the same value.
		assertEquals("http://example.test/site/", remoteField().getText());
		assertEquals("http://example.test/site/", DirectoryController.baseUrl);
		click("Save");
		type(remoteField(), "http://other.test/");
		// Load brings back the URL saved in the state file over the one just typed.
		click("Load");
		assertEquals("http://example.test/site/", remoteField().getText());
		assertEquals("http://example.test/site/", DirectoryController.baseUrl);
	}

	@Test
	public void showResultShowsTheAnswerOrTheFoldersCounts() throws Exception {
		popup("page02.html", "valid");
		popup("page02.html", "Show result");
		// Show result on a file opens a tab owned by that very entry.
		assertSame(entry("page02.html"), GuiRegistry.getTabbedPane().getSelectedOwner());
		JEditorPane answer = all(selectedTab(), JEditorPane.class).get(0);
		assertTrue(answer.getText().contains("manually set to VALID"));

		// On a folder the tab shows counts per state instead; sub's only page is still Unchecked.
		popup("sub", "Show result");
		answer = all(selectedTab(), JEditorPane.class).get(0);
		assertTrue(answer.getText().contains("Directory result-state"));
		assertTrue(answer.getText().contains("Unchecked"));
	}

	@Test
	public void setToChangesTheNodeAndItsSubtree() throws Exception {
		// Setting a folder's state reaches its page, together with that state's description.
		popup("sub", "not valid");
		assertEquals(TreeItem.RESULT_NOT_VALID, entry("sub/inner.htm").getResultState());
		assertEquals(FileEntry.NOT_VALID_MESSAGE, entry("sub/inner.htm").getDescription());
		popup("sub", "valid");
		assertEquals(TreeItem.RESULT_VALID, entry("sub/inner.htm").getResultState());
		popup("sub", "unchecked");
		assertEquals(TreeItem.RESULT_UNCHECKED, entry("sub/inner.htm").getResultState());
		// Setting unchecked resets the folder itself as well as its page.
		assertEquals(TreeItem.RESULT_UNCHECKED, entry("sub").getResultState());
		assertTrue(site().isDirty());
	}

	@Test
	public void showHtmlOpensThePageHighlightedAsHtml() throws Exception {
		popup("page01.html", "Show HTML");
		String shown = selectedTabText();
		assertEquals(page("Page 1"), shown);
		StyledDocument doc = selectedDocument();
		// The samples are the character after the '<' of the title tag, the plain text, the
		// comment, and the x inside the quoted attribute value.
		Color tag = color(doc, shown.indexOf("<title>") + 1);
		Color text = color(doc, shown.indexOf("Page 1"));
		Color comment = color(doc, shown.indexOf("a comment"));
		Color string = color(doc, shown.indexOf("\"x\"") + 1);
		assertNotEquals(text, tag);
		assertNotEquals(text, comment);
		assertNotEquals(text, string);
		assertNotEquals(tag, comment);
	}

	@Test
	public void markSelectsPagesNotValidOrChangedSinceTheirCheck() throws Exception {
		// A full run first, so every page has a result that Mark can compare with the files
		// afterwards.
		validateAll();
		// Content changed; only touched; excluded from mark though changed.
		edit(new File(site, "page01.html"), page("Changed"));
		// page02 only gets a later time with the same content; it stays valid and uncounted, so a
		// new time alone does not select a page.
		new File(site, "page02.html").setLastModified(new File(site, "page02.html").lastModified() + 5000);
		edit(new File(site, "sub/inner.htm"), page("Changed too"));
		// Excluding sub keeps its changed inner.htm out of the selection.
		popup("sub", "Exclude from mark");
		assertEquals(TreeItem.SELECT_EXCLUDED, entry("sub/inner.htm").getSelectState());

		click("Mark");
		assertEquals("File list", GuiRegistry.getTabbedPane().getTabPane()
			.getTitleAt(GuiRegistry.getTabbedPane().getTabPane().getSelectedIndex()));
		String list = selectedTabText();
		// Two files: bad.html, which is not valid, and page01, whose content changed, numbered in
		// name order.
		assertTrue(list, list.startsWith("The following 2 files needs validation:"));
		assertTrue(list.contains("   1 bad.html\n"));
		assertTrue(list.contains("   2 page01.html\n"));
		assertEquals(TreeItem.RESULT_UNCHECKED, entry("page01.html").getResultState());
		assertEquals(TreeItem.RESULT_VALID, entry("page02.html").getResultState());
		assertTrue(entry("bad.html").isCounted());
		assertFalse(entry("page02.html").isCounted());
		// Sums to the fourteen pages: 2 selected, 11 not (page02 to page11 and layout.dwt), 1
		// excluded (sub/inner.htm).
		assertEquals( " 2 selected, 11 not, 1 excluded", countsLabel().getText());

		// Only the two marked pages go into the next run.
		validateAll();
		// The examined list holds only this run's two pages.
		assertEquals(2, examinedFiles().size());
	}

	@Test
	public void markOnAFolderWithoutPagesSelectsNothing() throws Exception {
		// A folder whose only file is not a page; after Save and Load, Mark must find nothing in
		// it.
		File empty = java.nio.file.Files.createTempDirectory("empty").toFile();
		write(new File(empty, "notes.txt"), "not a page\n");
		type(localField(), empty.getPath());
		click("Save");
		click("Load");
		click("Mark");
		// The site folder itself is no page to validate.
		assertTrue(selectedTabText().startsWith("The following 0 files needs validation:"));
	}

	private static JLabel countsLabel() {
		SitePanel panel = GuiRegistry.getSitePanel();
		// The counts label is the component in the NORTH slot of the site panel's BorderLayout.
		return (JLabel) ((java.awt.BorderLayout) panel.getLayout()).getLayoutComponent(java.awt.BorderLayout.NORTH);
	}

	@Test
	public void aPageDatedBefore1970KeepsItsTimeThroughSaveAndLoad() throws Exception {
		// -86400000 ms is one day before 1970, a negative time; after Save and Load the page must
		// not count as modified, so the negative time comes back unchanged.
		java.nio.file.Files.setLastModifiedTime(new File(site, "page05.html").toPath(),
			java.nio.file.attribute.FileTime.fromMillis(-86400000L));
		validateAll();
		click("Save");
		click("Load");
		assertFalse(entry("page05.html").isModified());
	}

	@Test
	public void saveLoadClearAndRefresh() throws Exception {
		popup("bad.html", "not valid");
		click("Save");
		// Save clears the dirty flag.
		assertFalse(site().isDirty());

		// Load while dirty asks first; No loads the saved state.
		popup("page05.html", "valid");
		assertTrue(answering(JOptionPane.NO_OPTION, () -> button(GuiRegistry.getFrame().getContentPane(), "Load").doClick()));
		assertEquals(TreeItem.RESULT_NOT_VALID, entry("bad.html").getResultState());
		// Load took the saved state, dropping the unsaved valid mark on page05.
		assertEquals(TreeItem.RESULT_UNCHECKED, entry("page05.html").getResultState());

		// Clear after Yes resets every state; No keeps them.
		assertTrue(answering(JOptionPane.NO_OPTION, () -> button(GuiRegistry.getFrame().getContentPane(), "Clear").doClick()));
		assertEquals(TreeItem.RESULT_NOT_VALID, entry("bad.html").getResultState());
		assertTrue(answering(JOptionPane.YES_OPTION, () -> button(GuiRegistry.getFrame().getContentPane(), "Clear").doClick()));
		assertEquals(TreeItem.RESULT_UNCHECKED, entry("bad.html").getResultState());
		// Clearing also resets the description to the unchecked message.
		assertEquals(FileEntry.NOT_CHECKED_MESSAGE, entry("bad.html").getDescription());

		// Refresh (after No) finds a new page and loads the saved state again.
		write(new File(site, "new.html"), page("New"));
		// No skips saving the cleared tree, so Refresh loads the state saved earlier, with
		// bad.html not valid again.
		assertTrue(answering(JOptionPane.NO_OPTION, () -> button(GuiRegistry.getFrame().getContentPane(), "Refresh").doClick()));
		// The old nodes are gone: each page once.
		assertEquals(15, topLabels().size());
		assertTrue(topLabels().contains("new.html"));
		assertEquals(TreeItem.RESULT_NOT_VALID, entry("bad.html").getResultState());
	}
}

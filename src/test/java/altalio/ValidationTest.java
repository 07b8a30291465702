package altalio;

import static altalio.Program.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JLabel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import altalio.gui.CheckerPanel;
import altalio.gui.GuiRegistry;
import altalio.gui.W3CResultPanel;
import altalio.validation.FileEntry;
import app.gui.tree.TreeItem;
import pritalia.app.TransferMonitor;
import pritalia.gui.tabs.TabManager;

/**
 * Against the Nu Html Checker on 127.0.0.1:8888: validating the site, the result tab's buttons,
 * and leaving files out of a run by clicking them.
 */
public class ValidationTest {

	private static final String UPLOAD_KEY = "Validate-by-File-Upload";
	private static String checkerUrl;

	@BeforeClass
	public static void startProgram() throws Exception {
		start(makeSite(), "-nss", "-nocanci");
		checkerUrl = pritalia.app.AppSettings.getProperty("checker.properties", UPLOAD_KEY);
	}

	/** Each test validates a fresh site, chosen in the LOCAL field. */
	@Before
	public void freshSite() throws Exception {
		checkerSetting(UPLOAD_KEY, checkerUrl);
		answering(javax.swing.JOptionPane.NO_OPTION, typing(localField(), makeSite().getAbsolutePath()));
	}

	@Test
	public void validatingTheSiteChecksEveryPageAndEnds() throws Exception {
		validateAll();

		List<String> lines = examinedFiles();
		assertEquals(14, lines.size());
		assertTrue(lines.contains("bad.html (" + lineNumber(lines, "bad.html") + ") [NOT VALID!]"));
		for (String line : lines) {
			if (!line.startsWith("bad.html")) assertTrue(line, line.endsWith(") [VALID]"));
		}
		assertEquals(13, countState(TreeItem.RESULT_VALID));
		assertEquals(TreeItem.RESULT_NOT_VALID, entry("bad.html").getResultState());
		// A folder's state joins its files' states: valid, and valid or not valid for the site.
		assertEquals(TreeItem.RESULT_VALID, entry("sub").getResultState());
		assertEquals(4 | 8, site().getRoot().getResultState());
		// The template page goes to the checker under its .html name.
		assertTrue(entry("layout.dwt").getDescription().contains("layout.html"));
		assertFalse(entry("layout.dwt").getDescription().contains("layout.dwt"));

		// The not valid page has its result tab, owned by its entry.
		TabManager tabs = GuiRegistry.getTabbedPane();
		assertTrue(tabs.getOwners().contains(entry("bad.html")));
		assertFalse(tabs.getOwners().contains(entry("page01.html")));

		// The transfer window and the UL/DL labels show the traffic.
		boolean stat = false;
		for (Frame f : Frame.getFrames()) stat |= "Internet-Stat".equals(f.getTitle()) && f.isShowing();
		assertTrue("Internet-Stat window", stat);
		List<JLabel> labels = all(CheckerPanel.getInstance(), JLabel.class);
		assertTrue(labels.get(0).getText().startsWith("Upload: "));
		assertTrue(labels.get(1).getText().startsWith("Download: "));
		assertTrue(site().isDirty());
	}

	private static int lineNumber(List<String> lines, String path) {
		for (String line : lines) {
			if (line.startsWith(path + " (")) return Integer.parseInt(line.substring(path.length() + 2, line.indexOf(')')));
		}
		return -1;
	}

	@Test
	public void aSecondRunSendsOnlyPagesThatAreNotValid() throws Exception {
		validateAll();
		validateAll();
		List<String> lines = examinedFiles();
		assertEquals(1, lines.size());
		assertEquals("bad.html (1) [NOT VALID!]", lines.get(0));
	}

	@Test
	public void withTheCheckerDownEveryPageEndsInErrorAndTheRunEnds() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		checkerSetting(UPLOAD_KEY, "http://127.0.0.1:" + port + "/");
		validateAll();
		assertEquals(14, countState(TreeItem.RESULT_ERROR));
		assertEquals(0, examinedFiles().size());
		assertTrue(entry("page01.html").getDescription().startsWith("ERROR: IOException!"));
		assertEquals("Start validation", validateButton().getText());
	}

	@Test
	public void theRunEndsOnlyOnceTheLastCheckHasItsAnswer() throws Exception {
		// A checker that hangs up on each upload after a second.
		try (ServerSocket slow = new ServerSocket(0)) {
			new Thread(() -> {
				try {
					while (true) {
						Socket upload = slow.accept();
						new Thread(() -> {
							try {
								Thread.sleep(1000);
								upload.close();
							}
							catch (Exception e) {
							}
						}).start();
					}
				}
				catch (IOException e) {
					// closed at the end of the test
				}
			}).start();
			checkerSetting(UPLOAD_KEY, "http://127.0.0.1:" + slow.getLocalPort() + "/");
			edt(() -> validateButton().doClick());
			waitFor("the run to end", () -> "Start validation".equals(validateButton().getText()), 120000);
			assertEquals(0, TransferMonitor.openFiles);
			assertEquals(14, countState(TreeItem.RESULT_ERROR));
		}
	}

	@Test
	public void stopValidationEndsTheRunEarly() throws Exception {
		// More pages than the checker can answer before the second click.
		for (int i = 12; i <= 60; i++) {
			write(new File(siteDir(), "more" + i + ".html"), page("More " + i));
		}
		click("Refresh");
		int files = edt(() -> site().getLeaves().size());
		assertEquals(63, files);
		edt(() -> {
			validateButton().doClick();
			assertEquals("Stop validation", validateButton().getText());
			validateButton().doClick();
		});
		waitFor("the stopped run", () -> "Start validation".equals(validateButton().getText()), 60000);
		waitForSlots();
		assertTrue(countState(TreeItem.RESULT_UNCHECKED) > 0);
		assertTrue(examinedFiles().size() < files);
	}

	private static File siteDir() {
		return new File(DirectoryController.localDirectory);
	}

	@Test
	public void resultTabValidatesAgainAndUpdatesTheShownAnswer() throws Exception {
		// Show result of an unchecked page gives a tab whose Validate! button checks it.
		popup("page03.html", "Show result");
		TabManager tabs = GuiRegistry.getTabbedPane();
		FileEntry page = entry("page03.html");
		assertSame(page, tabs.getSelectedOwner());
		W3CResultPanel panel = resultPanelOf(tabs.getTabPane().getSelectedIndex());
		int count = tabs.getTabPane().getTabCount();
		click(panel, "Validate!");
		waitForSlots();
		assertEquals(TreeItem.RESULT_VALID, page.getResultState());
		assertSame(page, tabs.getSelectedOwner());
		assertEquals(count, tabs.getTabPane().getTabCount());
		W3CResultPanel fresh = resultPanelOf(tabs.getTabPane().getSelectedIndex());
		JEditorPane answer = all(fresh, JEditorPane.class).get(0);
		assertTrue(answer.getText().contains("page03.html"));

		// Update shows the stored answer again, here one changed since the tab opened.
		edt(() -> site().applyState(page, TreeItem.RESULT_NOT_VALID, "<html><body>changed answer</body></html>"));
		click(fresh, "Update");
		assertTrue(answer.getText().contains("changed answer"));
	}

	private static W3CResultPanel resultPanelOf(int tab) {
		return all((java.awt.Container) GuiRegistry.getTabbedPane().getTabPane().getComponentAt(tab),
			W3CResultPanel.class).get(0);
	}

	@Test
	public void clickedNodesAreLeftOutOfTheRun() throws Exception {
		press("page11.html", false);
		assertFalse(entry("page11.html").isCounted());
		press("sub", false);
		assertFalse(entry("sub").isCounted());
		assertFalse(entry("sub/inner.htm").isCounted());
		// Some children left out: the site root shows SELECT_SOME.
		assertEquals(TreeItem.SELECT_SOME, site().getRoot().getSelectState());
		press("page11.html", false);
		assertTrue(entry("page11.html").isCounted());
		press("page10.html", false);

		validateAll();
		assertEquals(TreeItem.RESULT_UNCHECKED, entry("page10.html").getResultState());
		assertEquals(TreeItem.RESULT_UNCHECKED, entry("sub/inner.htm").getResultState());
		assertEquals(TreeItem.RESULT_VALID, entry("page11.html").getResultState());
		assertEquals(12, examinedFiles().size());
	}
}

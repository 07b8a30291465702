package altalio;

import static altalio.Program.*;
import static org.junit.Assert.*;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.security.Permission;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import altalio.gui.AltaLioFrame;

/** Closing the window saves the settings, asks to save unsaved changes, then exits. */
public class CloseTest {

	private static AltaLioFrame frame;
	private static File site;
	private static Integer exitStatus;

	/** Turns the program's System.exit into an exception this test can see. */
	private static class NoExit extends SecurityManager {
		public void checkPermission(Permission perm) {
		}

		public void checkExit(int status) {
			exitStatus = status;
			throw new SecurityException("exit " + status);
		}
	}

	@BeforeClass
	public static void startProgram() throws Exception {
		site = makeSite();
		frame = start(site, "-nss", "-nocanci");
		System.setSecurityManager(new NoExit());
	}

	@AfterClass
	public static void allowExit() {
		System.setSecurityManager(null);
	}

	private static Program.Action closing() {
		return () -> {
			try {
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			}
			catch (SecurityException e) {
				// the program called System.exit
			}
		};
	}

	@Test
	public void closeSavesSettingsAsksForUnsavedChangesAndExits() throws Exception {
		type(remoteField(), "http://example.test/");
		popup("bad.html", "not valid");

		// Cancel keeps the window open; the settings are written all the same.
		assertTrue(answering(JOptionPane.CANCEL_OPTION, closing()));
		assertNull(exitStatus);
		assertTrue(frame.isDisplayable());
		assertFalse(new File(site, "validation-state.bin").exists());
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(new File(workDir, "app.properties"))) {
			saved.load(in);
		}
		assertEquals(site.getAbsolutePath() + "/", saved.getProperty("Local-Directory"));
		assertEquals("http://example.test/", saved.getProperty("Remote-Directory"));
		assertEquals("220", saved.getProperty("JSplitPane-Divider-Position"));
		assertEquals("1000", saved.getProperty("Bounds-Width"));
		assertEquals("TRUE", saved.getProperty("SmartVis"));

		// Yes saves the state file, then the program exits.
		assertTrue(answering(JOptionPane.YES_OPTION, closing()));
		assertEquals(Integer.valueOf(0), exitStatus);
		assertTrue(new File(site, "validation-state.bin").exists());
	}
}

/*
 * Starts the program with a template pattern file and checks the editable regions three ways: Mark
 * reselects a valid template page only when text inside a region changes, Show HTML greys
 * everything outside the regions, and TemplateProcessor.extractEditableRegions joins the regions
 * or returns the page whole. The tests share one site folder, so the Show HTML test rewrites
 * layout.dwt before using it.
 */
package altalio;

import static altalio.Program.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;

import javax.swing.text.StyledDocument;

import org.junit.BeforeClass;
import org.junit.Test;

import altalio.validation.TemplateProcessor;
import app.gui.tree.TreeItem;

/** With -tf, hashing and highlighting use only the template's editable regions. */
public class TemplateTest {

	private static File site;

	/**
	 * Space-separated: the extension dwt, then a label and a regular expression for each marker;
	 * \s matches the single space in each marker comment and [^>]* the name attribute.
	 */
	private static final String TEMPLATE = "dwt InstanceBeginEditable <!--\\sInstanceBeginEditable[^>]*-->"
		+ " InstanceEndEditable <!--\\sInstanceEndEditable\\s-->\n";

	@BeforeClass
	public static void startInTemplateMode() throws Exception {
		site = makeSite();
		// The pattern goes into a temp file whose path follows -tf.
		File template = File.createTempFile("template", ".txt");
		write(template, TEMPLATE);
		start(site, "-nss", "-nocanci", "-tf", template.getPath());
	}

	/**
	 * One fixed h1 and one editable paragraph between the markers that TEMPLATE matches.
	 */
	private static String layout(String fixed, String editable) {
		return "<!DOCTYPE html>\n<html lang=\"en\">\n<head><meta charset=\"utf-8\"><title>Tpl</title></head>\n"
			+ "<body>\n<h1>" + fixed + "</h1>\n<!-- InstanceBeginEditable name=\"main\" -->\n<p>" + editable
			+ "</p>\n<!-- InstanceEndEditable -->\n</body>\n</html>\n";
	}

	@Test
	public void markSelectsAValidPageOnlyWhenAnEditableRegionChanged() throws Exception {
		validateAll();
		assertEquals(TreeItem.RESULT_VALID, entry("layout.dwt").getResultState());
		File layout = new File(site, "layout.dwt");

		// Only the h1 outside the region changes, so the page stays valid and uncounted.
		edit(layout, layout("Changed outside", "Editable"));
		click("Mark");
		assertEquals(TreeItem.RESULT_VALID, entry("layout.dwt").getResultState());
		assertFalse(entry("layout.dwt").isCounted());

		// Now the editable paragraph changes too, so Mark resets the page to unchecked.
		edit(layout, layout("Changed outside", "Changed inside"));
		click("Mark");
		assertEquals(TreeItem.RESULT_UNCHECKED, entry("layout.dwt").getResultState());
		assertTrue(entry("layout.dwt").isCounted());
	}

	@Test
	public void showHtmlGreysAllButTheEditableRegions() throws Exception {
		// Rewritten first, since the Mark test may have changed the file already.
		write(new File(site, "layout.dwt"), layout("Fixed", "Editable"));
		popup("layout.dwt", "Show HTML");
		StyledDocument doc = selectedDocument();
		String text = doc.getText(0, doc.getLength());
		// Light grey, RGB 200, 200, 200, the colour expected outside the editable regions.
		Color grey = new Color(200, 200, 200);
		assertEquals(grey, color(doc, text.indexOf("Fixed")));
		assertEquals(grey, color(doc, text.indexOf("<h1>") + 1));
		assertNotEquals(grey, color(doc, text.indexOf("Editable</p>")));
		// Inside the region the HTML rules apply: the tag differs from the text.
		assertNotEquals(color(doc, text.indexOf("Editable</p>")), color(doc, text.indexOf("<p>Editable") + 1));

		// A region that is begun but never ended: the page is highlighted whole.
		write(new File(site, "layout.dwt"), layout("Fixed", "Editable").replace("<!-- InstanceEndEditable -->", ""));
		popup("layout.dwt", "Show HTML");
		doc = selectedDocument();
		text = doc.getText(0, doc.getLength());
		assertNotEquals(grey, color(doc, text.indexOf("Fixed")));
		assertNotEquals(color(doc, text.indexOf("Fixed")), color(doc, text.indexOf("<h1>") + 1));
	}

	@Test
	public void editableRegionsAreJoinedAndAPageWithoutOneCountsWhole() {
		String two = "a<!-- InstanceBeginEditable name=\"1\" -->x<!-- InstanceEndEditable -->b"
			+ "<!-- InstanceBeginEditable name=\"2\" -->y<!-- InstanceEndEditable -->c";
		// Regions x and y join to xy; the text a, b and c around them is dropped.
		assertEquals("xy", TemplateProcessor.extractEditableRegions(two));
		assertEquals("<p>no region</p>", TemplateProcessor.extractEditableRegions("<p>no region</p>"));
		// A begin marker without an end marker after it starts no region.
		String unended = "a<!-- InstanceBeginEditable name=\"1\" -->x";
		// The second begin has no end after it, so only the first region, x, is kept.
		assertEquals("x", TemplateProcessor.extractEditableRegions(two.replace("y<!-- InstanceEndEditable -->c", "y")));
		// The only begin has no end, so there is no region and the page comes back whole.
		assertEquals(unended, TemplateProcessor.extractEditableRegions(unended));
	}
}

/*
 * Shows a file's validator response HTML in a read-only editor pane, resolving relative links
 * against the W3C validator host and applying a local base stylesheet. Under it sit an optional
 * Validate button wired to the caller's listener and an Update button handled by the panel itself,
 * which reloads the HTML from the FileEntry.
 */
package altalio.gui;

import pritalia.gui.ComponentGroups;
import pritalia.net.LinkOpener;
import pritalia.util.log.Log;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import altalio.validation.FileEntry;

public class W3CResultPanel
extends JPanel
implements ActionListener
{
    /**
     * The path is relative to the working directory; each file is imported into the stylesheet of
     * every panel.
     */
    private static final File[] baseStyleSheets;
    static
    {
        baseStyleSheets = 
            new File[] {new File("./validator.w3.org/base.css")};
    }
    
    private FileEntry treeObject;
    private JEditorPane editorPane;
    
    /**
     * @param treeObject  The file whose validator response is shown
     * @param listener    Listener for the validate button, or null for no such button
     */
    public W3CResultPanel(FileEntry treeObject, ActionListener listener)
    {
	this.treeObject = treeObject;
	setLayout(new BorderLayout());
	
	editorPane = new JEditorPane();
	editorPane.setContentType("text/html");
	
	String html = treeObject.getDescription();
	editorPane.setText(html);
	
	// A failure in setting the base or importing a stylesheet is logged, and the panel is still
	// built, showing the HTML without them.
	try {
	HTMLDocument doc = (HTMLDocument) editorPane.getDocument();
	// Relative links and images in the response resolve against the validator host.
	doc.setBase( new URL("http://validator.w3.org") );

	StyleSheet css = doc.getStyleSheet();
	for (int i=0; i < baseStyleSheets.length; i++)
	{
	    css.importStyleSheet( baseStyleSheets[i].toURL() );
	}
	} catch (Exception e)
        {
            Log.logLine("ERROR: Error while setting Base-URL and importing stylesheets.");
            e.printStackTrace();
        }

	editorPane.setEditable(false);
	// Moves the caret to the start so the view opens at the top of the response.
	editorPane.setCaretPosition(0);
        // LinkOpener handles clicks on hyperlinks in the response.
        editorPane.addHyperlinkListener(new LinkOpener());
	add( new JScrollPane(editorPane), BorderLayout.CENTER );
	
	
	JPanel bPanel = new JPanel();
	// Two cells side by side; without a listener only the Update button fills one of them.
	bPanel.setLayout(new GridLayout(1,2));
	
	if (listener != null)
	{
	    String caption = "Validate!";
	    // "Revalidate!" when the last result is RESULT_NOT_VALID, "Validate!" for any other state.
	    if ( treeObject.getResultState() == FileEntry.RESULT_NOT_VALID ) caption = "Revalidate!";

	    JButton vb = new JButton(caption);
	    vb.setMargin( new Insets(0,0,0,0) );
	    vb.addActionListener(listener);
            // VALIDATE_ACTION lets the caller's listener recognize this button among its other
            // sources.
            ComponentGroups.assign( vb, ActionCodes.VALIDATE_ACTION );
	    bPanel.add(vb);
	}

	JButton updateButton = new JButton("Update");
	updateButton.setMargin(new Insets(0,0,0,0));
	updateButton.addActionListener(this);
        ComponentGroups.assign( updateButton, ActionCodes.UPDATE_ACTION );
	bPanel.add(updateButton);
	
	JPanel panel = new JPanel();
	panel.setLayout(new BorderLayout());
	panel.add( new JLabel(" validator response-html"), BorderLayout.CENTER );
	panel.add(bPanel, BorderLayout.EAST);
	
	add(panel, BorderLayout.SOUTH);
    }


    /**
     * Only the UPDATE_ACTION group is handled and other groups are ignored; the text is read again
     * from getDescription, so a response stored in the FileEntry after the panel was opened shows
     * here.
     */
    public void actionPerformed(ActionEvent evt)
    {
        switch ( ComponentGroups.getGroup(evt) )
        {
            case ActionCodes.UPDATE_ACTION :
                editorPane.setText( treeObject.getDescription() );
                break;
        }
    }
}

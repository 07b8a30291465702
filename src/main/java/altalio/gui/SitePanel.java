/*
 * Tree view of the site with Load, Save, Clear, Mark and Refresh buttons below it and a label of
 * selection counts above it. addListeners routes every button and every node popup entry to one
 * listener, each under its ActionCodes group so that listener can tell them apart. refreshSite,
 * updateView and updateCounts clear the tree, redraw it and rewrite the counts label,
 * respectively.
 */
package altalio.gui;

import pritalia.io.image.ImageLoader;
import pritalia.gui.ComponentGroups;
import app.gui.tree.TreeItem;
import app.gui.tree.TreeView;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

public class SitePanel
extends TreeView
{
    private JButton loadButton;
    private JButton saveButton;
    private JButton clearButton;
    private JButton markButton;
    private JButton refreshButton;
    /**
     * A single space instead of empty text keeps the label at full text height, so the tree below
     * does not jump when counts first appear.
     */
    private JLabel countsLabel = new JLabel(" ");

    private static Insets noMargin = new Insets(0,0,0,0);

    public SitePanel()
    {
        super();
        
        JPanel buttonPanel = new JPanel();
        // Zero rows with three columns adds rows as needed: the five buttons fill one row of three
        // and one of two.
        buttonPanel.setLayout(new GridLayout(0,3));
        
        loadButton = new JButton("Load", ImageLoader.loadIcon("Open16.gif") );
        loadButton.setToolTipText( "Reloads the validation-state-file." );
        loadButton.setMargin(noMargin);

        saveButton = new JButton("Save", ImageLoader.loadIcon("Save16.gif") );
        saveButton.setToolTipText( "Saves the current state" );
        saveButton.setMargin(noMargin);

        clearButton = new JButton("Clear", ImageLoader.loadIcon("New16.gif") );
        clearButton.setToolTipText( "Clears all state-information!!!" );
        clearButton.setMargin(noMargin);
        
        markButton = new JButton("Mark", ImageLoader.loadIcon("Find16.gif") );
        markButton.setToolTipText( "Marks all changed files" );
        markButton.setMargin(noMargin);
        
        refreshButton = new JButton("Refresh", ImageLoader.loadIcon("Refresh16.gif"));
        refreshButton.setToolTipText( "Scans all directories for new files and reloads the validation-state-file." );
        refreshButton.setMargin(noMargin);
        
        buttonPanel.add(loadButton);
        buttonPanel.add(saveButton);
        buttonPanel.add(clearButton);
        buttonPanel.add(markButton);
        buttonPanel.add(refreshButton);
        add(buttonPanel, BorderLayout.SOUTH);
        add(countsLabel, BorderLayout.NORTH);
    }

    /**
     * Empties the tree for a new scan, so the old folder's nodes do not stay under the root.
     */
    public void refreshSite()
    {
        // The counts label goes back to a blank until updateCounts is called for the new tree.
        reset();
        countsLabel.setText(" ");
    }

    public void updateView()
    {
        refresh();
    }

    /**
     * Shows the selection counts of the site root. The root is read from this panel's own model,
     * since SiteTree.getInstance() is still null while the first site is built.
     */
    public void updateCounts()
    {
        // Expects the root to be a DefaultMutableTreeNode holding a TreeItem; any other root makes
        // a cast throw ClassCastException. A result reads like " 12 selected, 3 not, 1 excluded".
        TreeItem root = (TreeItem) ((DefaultMutableTreeNode) getTreeModel().getRoot()).getUserObject();
        StringBuffer sb = new StringBuffer(" ");
        sb.append( root.getSelectCount(TreeItem.SELECT_ON) ).append( " selected, " );
        sb.append( root.getSelectCount(TreeItem.SELECT_OFF) ).append( " not, " );
        sb.append( root.getSelectCount(TreeItem.SELECT_EXCLUDED) ).append( " excluded" );
        countsLabel.setText( sb.toString() );
    }

    /**
     * Registers the listener with the buttons and the node popup menu.
     *
     * @param listener The listener for all actions of this panel
     */
    public void addListeners(ActionListener listener)
    {
        // Meant to be called once: each call adds the listener to the buttons again, so every
        // click would then reach it twice.
        loadButton.addActionListener(listener);
        ComponentGroups.assign( loadButton, ActionCodes.LOAD_ACTION );
        
        saveButton.addActionListener(listener);
        ComponentGroups.assign( saveButton, ActionCodes.SAVE_ACTION );

        clearButton.addActionListener(listener);
        ComponentGroups.assign( clearButton, ActionCodes.CLEAR_ACTION );

        markButton.addActionListener(listener);
        ComponentGroups.assign( markButton, ActionCodes.MARK_ACTION );

        refreshButton.addActionListener(listener);
        ComponentGroups.assign( refreshButton, ActionCodes.REFRESH_ACTION );

        // Popup entries get their codes as arguments instead of through ComponentGroups.assign.
        nodePopup.addMenuItem(ActionCodes.SHOW_RESULT_ACTION, "Show result", listener);
        nodePopup.addMenuItem(ActionCodes.EXCLUDE_FROM_MARK_ACTION, "Exclude from mark", listener);
        nodePopup.addMenuItem(ActionCodes.SHOW_HTML_ACTION, "Show HTML", listener);
        nodePopup.addSubMenu("Set to ...");
        nodePopup.addSubMenuItem(ActionCodes.SET_UNCHECKED_ACTION, "unchecked", listener);
        nodePopup.addSubMenuItem(ActionCodes.SET_VALID_ACTION, "valid", listener);
        nodePopup.addSubMenuItem(ActionCodes.SET_NOT_VALID_ACTION, "not valid", listener);
    }
}

/*
 * Shows a window where the user switches menu and toolbar entries on or off in check trees, with a
 * SmartVis toggle. The constructor reads item arrays from VisRegistry, replaces each element with
 * a copy and hands each array to a VisTree, so tree clicks change only the copies. Apply/Save
 * walks those copies, writes each non-fixed item's enabled flag to the settings, empties both
 * registry tables, passes on the buffered SmartVis flag and asks the main frame to refresh. Close
 * only disposes the window, so edits not yet applied are dropped.
 */
package pritalia.gui.visibility;

import pritalia.io.image.ImageLoader;
import pritalia.gui.ComponentGroups;
import pritalia.gui.FrameHolder;
import app.gui.tree.TreeView;
import pritalia.util.log.Log;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;

public class GUIVisFrame extends JFrame implements ActionListener {
	/**
	 * Group ids tied to the three buttons through ComponentGroups, which actionPerformed uses to
	 * map an event back to its button.
	 */
	private final static int ACTION_APPLY = -1000;
	private final static int ACTION_SMARTVIS = -1001;
	private final static int ACTION_CLOSE = -1002;
	
	private VisItem[] visItems;
	private VisItem[] visItemsMenu;
	private Container contentPane;
	private boolean smartVisState;
	
	public GUIVisFrame() {
		super("Appearance");
		Log.logStatus("Open Appearance-Window");
		// Buffered SmartVis flag: the toggle only flips this field, and the registry receives it
		// only on Apply/Save.
		smartVisState = VisRegistry.isSmartVis();
				
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		
		JTabbedPane tabPane = new JTabbedPane();
		
		// MenuItems
		visItemsMenu = VisRegistry.getMenuItems();
		// A tab is added only when the registry has items, so an empty list produces no tab.
		if (visItemsMenu.length > 0) {
			// create copies to work on
			for (int i=0;i<visItemsMenu.length;i++) {
				// The registry array holds the registered objects themselves, so each slot is
				// replaced with a copy before the tree edits it.
				visItemsMenu[i] = visItemsMenu[i].copy();
			}			
			TreeView treeView = new TreeView();
			treeView.addTreeMouseListener(new VisTree(treeView, visItemsMenu));
			tabPane.addTab("Menu", treeView);
		}
		
		// ToolbarItems
		visItems = VisRegistry.getToolbarItems();
		if (visItems.length > 0) {
			// create copies to work on
			for (int i=0;i<visItems.length;i++) {
				visItems[i] = visItems[i].copy();
			}			
			
			TreeView treeView = new TreeView();
			treeView.addTreeMouseListener(new VisTree(treeView, visItems));
			tabPane.addTab("Toolbar", treeView);
		}
		contentPane.add(tabPane, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		JButton saveButton = new JButton("Apply/Save", ImageLoader.loadIcon("Save16.gif"));
		saveButton.setMargin(new Insets(0,0,0,0));		
		saveButton.addActionListener(this);
		ComponentGroups.assign(saveButton, ACTION_APPLY);
		buttonPanel.add(saveButton);
		
		JToggleButton smartVisButton = new JToggleButton("SmartVis", VisRegistry.isSmartVis());
		smartVisButton.setMargin(new Insets(0,0,0,0));
		smartVisButton.addActionListener(this);
		ComponentGroups.assign(smartVisButton, ACTION_SMARTVIS);
		buttonPanel.add(smartVisButton);

		JButton closeButton = new JButton("Close");
		closeButton.setMargin(new Insets(0,0,0,0));
		closeButton.addActionListener(this);
		ComponentGroups.assign(closeButton, ACTION_CLOSE);
		buttonPanel.add(closeButton);
		
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		int w = 250;
		// The window is 250 wide and sits flush with the right screen edge unless the main frame's
		// right edge lies further left. For example, a 1920 screen gives x 1670, but a frame at x
		// 100 with width 1200 gives x2 1300, which is used instead.
		int x = (int)d.getWidth() - w;
		int y = FrameHolder.getFrame().getLocation().y;
		int x2 = FrameHolder.getFrame().getLocation().x + FrameHolder.getFrame().getSize().width;
		if (x2 < x) {
			x = x2;
		}
		setBounds(x, y, w, 500);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		int id = ComponentGroups.getGroup(e);
		switch (id) {
			case ACTION_CLOSE:
				Log.logStatus("Closing appearance-window");
				dispose();
				break;
			case ACTION_SMARTVIS:
				smartVisState = !smartVisState;
				Log.logLine("Set smartVis to "+smartVisState);
				break;
			case ACTION_APPLY:
				applyAndSave();
				break;
		}
	}
	
	private void applyAndSave() {
		Log.logLine("Saving and applying appearance.");
		// save menu-states
		for (int i=0;i<visItemsMenu.length;i++) {
			visItemsMenu[i].saveMenuState();
		}
		// Only non-fixed items are written, and the table is emptied after its states are saved.
		VisRegistry.clearMenuItems();
		
		// save toolbar-states
		for (int i=0;i<visItems.length;i++) {
			visItems[i].saveToolbarState();
		}
		VisRegistry.clearToolbarItems();
		
		// update smartvis-state
		VisRegistry.setSmartVis(smartVisState);
		
		FrameHolder.refreshFrame();
	}
}

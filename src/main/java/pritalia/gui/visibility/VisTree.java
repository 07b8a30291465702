/*
 * Builds the check tree for GUIVisFrame: each fixed item heads a group node, and the non-fixed
 * items that follow it become that group's children.
 */
package pritalia.gui.visibility;

import app.gui.tree.TreeController;
import app.gui.tree.TreeItem;
import app.gui.tree.TreeView;
import pritalia.util.log.Log;

public class VisTree extends TreeController {
	private VisItem[] items;	
	
	public VisTree(TreeView view, VisItem[] items) {
		super(view);
		this.items = items;
		VisNode node = new VisNode(new VisItem(0,""));
		node.setLabel("Appearance");
		resetRoot(node);
	}	
	
	public void resetRoot(TreeItem root) {
		super.resetRoot(root);
		VisNode rootNode = (VisNode)root;
		// For example, [F1, a, b, F2, c] gives F1 holding a and b, and F2 holding c. A fixed item
		// followed directly by another fixed one gets no node, and non-fixed items before any
		// fixed one go straight under the root. The i-- undoes the extra step before the loop's
		// own i++.
		for (int i=0;i<items.length;) {
			VisItem item = items[i];
			if (item.isFixed()) {
				VisNode group = null;
				i++;
				while ((i<items.length) && (! items[i].isFixed())) {
					if (group == null) {
						group = (VisNode)addChild(rootNode, new VisNode(item));
					}
					addChild(group, new VisNode(items[i]));
					i++;
				}
				i--;
			} else {
				Log.logLine("ERROR: " + item.getName());
				addChild(rootNode, new VisNode(item));
			}
			i++;
		}
		computeSelectState(root);
		getView().getTree().expandRow(0);		
	}
}

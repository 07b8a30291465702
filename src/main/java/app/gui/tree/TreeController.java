/*
 * Keeps the selection and result state of a Swing tree whose nodes each hold a TreeItem as user
 * object. addChild and resetRoot attach items so that each item and its DefaultMutableTreeNode
 * point at each other. Left clicks and the apply methods first stamp a state onto a whole subtree,
 * then recompute every interior state and per-state leaf count from the root. Every real change to
 * an item's state calls nodeChanged on the model and sets the shared dirty flag.
 */
package app.gui.tree;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class TreeController implements MouseListener {
    /**
     * Set whenever any item's visible state changes; nothing in this class sets it back to false.
     */
    private boolean dirty = false;

    private TreeView view;
    private DefaultTreeModel model;

    private TreeItem root;
    /**
     * The item under the last mouse press or release that landed on a row.
     */
    private TreeItem selected;

    public TreeController(TreeView view) {
        this.setView(view);
        this.setModel(view.getTreeModel());
    }

    // --------------
    // utils
    // --------------

    protected TreeItem addChild(TreeItem parentItem, TreeItem childItem) {
        // The new node goes after the parent's current last child, and insertNodeInto fires the
        // model event that lets the JTree show it at once.
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(childItem);
        childItem.setNode(childNode);
        DefaultMutableTreeNode parentNode = parentItem.getNode();
        this.getView().getTreeModel().insertNodeInto(childNode, parentNode, parentNode.getChildCount());
        return childItem;
    }

    /**
     * Depth-first in the model's child order, so for a tree built by DirectoryScanner the leaves
     * of subdirectories come before a directory's own files.
     */
    public Vector getLeaves() {
        Vector leaves = new Vector();
        this.collectLeaves(leaves, this.getRoot());
        return leaves;
    }

    /**
     * Adds only childless items that are counted, i.e. whose select state is neither exactly
     * SELECT_OFF nor exactly SELECT_EXCLUDED. Child nodes with a null user object are already left
     * out by getChildren.
     */
    private void collectLeaves(Vector leaves, TreeItem item) {
        Vector children = item.getChildren();
        if (children.size() > 0) { // node
            Enumeration itemEnum = children.elements();
            while (itemEnum.hasMoreElements()) {
                TreeItem child = (TreeItem) itemEnum.nextElement();
                this.collectLeaves(leaves, child);
            }
        } else { // leaf
            if (item.isCounted()) {
                leaves.add(item);
            }
        }
    }

    /**
     * Reuses the model's existing root node instead of building a new one, so the JTree keeps the
     * same root while the item it shows is replaced.
     */
    public void resetRoot(TreeItem newRoot) {
        this.setRoot(newRoot);

        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) this.getView().getTreeModel().getRoot();
        rootNode.setUserObject(this.getRoot());
        this.getRoot().setNode(rootNode);
    }

    /**
     * Pre-order walk that calls refreshNode on each item, so a subclass override such as the one
     * in DirectoryScanner runs for every node.
     */
    protected void refreshAll(TreeItem item) {
        this.refreshNode(item);
        Enumeration items = item.getChildren().elements();
        while (items.hasMoreElements()) {
            this.refreshAll((TreeItem) items.nextElement());
        }
    }

    /**
     * Only a real change to RESULT_UNCHECKED notifies the model and sets dirty.
     */
    protected void refreshNode(TreeItem item) {
        if (item.setResultState(TreeItem.RESULT_UNCHECKED)) {
            this.getModel().nodeChanged(item.getNode());
            this.setDirty(true);
        }
    }

    // --------------
    // MouseListener
    // --------------

    public void mouseClicked(MouseEvent event) {
    }

    public void mousePressed(MouseEvent event) {
        int eventX = event.getX();
        int eventY = event.getY();

        // Null means the press missed every row, and nothing changes.
        TreePath selectedPath = this.getView().getTree().getPathForLocation(eventX, eventY);
        if (selectedPath == null)
            return;

        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
        this.setSelected((TreeItem) selectedNode.getUserObject());

        // Swing reports the popup trigger on press on some platforms and on release on others,
        // which is why mouseReleased repeats this check.
        if (event.isPopupTrigger()) {
            this.getView().getNodePopup().show(this.getView().getTree(), eventX, eventY);
        } else if (event.getButton() == MouseEvent.BUTTON1) {
            // A left click toggles. A counted item and its subtree go to SELECT_OFF, anything else
            // goes back to SELECT_ON.
            if (this.getSelected().isCounted()) {
                this.applySelect(this.getSelected(), TreeItem.SELECT_OFF);
            } else {
                this.applySelect(this.getSelected(), TreeItem.SELECT_ON);
            }
            this.getView().getTree().clearSelection();
            this.getView().refresh();
        }
    }

    public void mouseReleased(MouseEvent event) {
        int eventX = event.getX();
        int eventY = event.getY();

        TreePath selectedPath = this.getView().getTree().getPathForLocation(eventX, eventY);
        if (selectedPath == null)
            return;

        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
        this.setSelected((TreeItem) selectedNode.getUserObject());

        if (event.isPopupTrigger()) {
            this.getView().getNodePopup().show(this.getView().getTree(), eventX, eventY);
        }
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    // --------------
    // selections
    // --------------

    public int computeSelectState(TreeItem item) {
        // Returns the item's normalised select state and refills selectCounts so that index s
        // holds the number of leaves below with state s. An interior item's own earlier state
        // never enters the result.
        int itemState = 0;

        // clear count
        Arrays.fill(item.selectCounts, 0);

        Vector children = item.getChildren();

        // leaf node
        if (children.size() == 0) {
            // A leaf counts itself once under its own state; states stay within 0 to 15, the size
            // of selectCounts.
            item.selectCounts[item.getSelectState()] = 1;
            return item.getSelectState();
        }

        // collect children
        Enumeration items = children.elements();
        while (items.hasMoreElements()) {
            TreeItem child = (TreeItem) items.nextElement();
            int childState = this.computeSelectState(child);

            // add counts
            for (int i = 0; i < item.selectCounts.length; i++) {
                item.selectCounts[i] += child.selectCounts[i];
            }

            // The parent state starts as the OR of all child states. Children SELECT_OFF and
            // SELECT_ON give 5, which becomes SELECT_SOME (2). SELECT_OFF and SELECT_EXCLUDED
            // give 9, which stays SELECT_OFF|SELECT_EXCLUDED.
            itemState = itemState | childState;
        }

        // An exact EXCLUDED result returns before normalising, because the else branch would turn
        // 8 into OFF|EXCLUDED (9).
        if (itemState == TreeItem.SELECT_EXCLUDED) {
            if (item.setSelectState(itemState)) {
                this.getModel().nodeChanged(item.getNode());
                this.setDirty(true);
            }
            return itemState;
        } else if (itemState == TreeItem.SELECT_ON) {
            // all on
        } else if ((itemState & (TreeItem.SELECT_SOME | TreeItem.SELECT_ON)) > 0) {
            // & binds tighter than |, so only the EXCLUDED bit is carried over next to SELECT_SOME.
            // Children that are all at 0 end in the else branch as SELECT_OFF.
            itemState = TreeItem.SELECT_SOME | itemState & TreeItem.SELECT_EXCLUDED;
        } else {
            // Children ON and EXCLUDED give 12, which the branch above turns into SOME|EXCLUDED
            // (10); only states without an ON or SOME bit, such as 1 or 9, reach here.
            itemState = TreeItem.SELECT_OFF | itemState & TreeItem.SELECT_EXCLUDED;
        }

        // The item is written only when its normalised state differs, so unchanged subtrees raise
        // no model events.
        if (item.setSelectState(itemState)) {
            this.getModel().nodeChanged(item.getNode());
            this.setDirty(true);
        }

        return itemState;
    }

    /**
     * Same walk as computeSelectState, but the parent keeps the raw OR of its children's results
     * with no normalising. RESULT_UNCHECKED and RESULT_VALID give 5.
     */
    public int computeResultState(TreeItem item) {
        // clear count
        Arrays.fill(item.resultCounts, 0);

        Vector children = item.getChildren();

        // leaf node
        if (children.size() == 0) {
            item.resultCounts[item.getResultState()] = 1;
            return item.getResultState();
        }

        // collect children
        int itemState = 0;
        Enumeration items = children.elements();
        while (items.hasMoreElements()) {
            TreeItem child = (TreeItem) items.nextElement();
            int childState = this.computeResultState(child);

            // add counts
            for (int i = 0; i < item.resultCounts.length; i++) {
                item.resultCounts[i] += child.resultCounts[i];
            }

            // For example, RESULT_ERROR and RESULT_VALID children give 6, which is stored as is on
            // the parent.
            itemState = itemState | childState;
        }

        if (item.setResultState(itemState)) {
            this.getModel().nodeChanged(item.getNode());
            this.setDirty(true);
        }

        return itemState;
    }

    /**
     * Recomputing from the root rather than from item brings every ancestor's state and counts
     * back in line with the changed subtree.
     */
    public void applySelect(TreeItem item, int state) {
        this.markSelect(item, state);
        this.computeSelectState(this.getRoot());
    }

    /**
     * Pre-order walk that stamps the same state on item and all its descendants, notifying the
     * model only for items whose state changed.
     */
    private void markSelect(TreeItem item, int state) {
        if (item.setSelectState(state)) {
            this.getModel().nodeChanged(item.getNode());
            this.setDirty(true);
        }

        Enumeration items = item.getChildren().elements();
        while (items.hasMoreElements()) {
            this.markSelect((TreeItem) items.nextElement(), state);
        }
    }

    /**
     * Same pattern as applySelect, for result states.
     */
    public void applyResult(TreeItem item, int state) {
        this.markResult(item, state);
        this.computeResultState(this.getRoot());
    }

    private void markResult(TreeItem item, int state) {
        if (item.setResultState(state)) {
            this.getModel().nodeChanged(item.getNode());
            this.setDirty(true);
        }

        Enumeration items = item.getChildren().elements();
        while (items.hasMoreElements()) {
            this.markResult((TreeItem) items.nextElement(), state);
        }
    }

    // --------------
    // setter / getter
    // --------------

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void setRoot(TreeItem root) {
        this.root = root;
    }

    public TreeItem getRoot() {
        return this.root;
    }

    protected void setView(TreeView view) {
        this.view = view;
    }

    protected TreeView getView() {
        return this.view;
    }

    protected void setModel(DefaultTreeModel model) {
        this.model = model;
    }

    protected DefaultTreeModel getModel() {
        return this.model;
    }

    protected void setSelected(TreeItem item) {
        this.selected = item;
    }

    protected TreeItem getSelected() {
        return this.selected;
    }
}

/*
 * Holds the data of one tree node: a label, a select state and a result state, each built from
 * four bit flags, plus per-state leaf counts that TreeController fills in. The item and its
 * DefaultMutableTreeNode refer to each other, and getChildren reads the children back through that
 * node's user objects. toString turns the select state into an HTML label for the JTree to draw.
 * write and read store the label and both states through a BinaryBuffer in a fixed order.
 */
package app.gui.tree;

import pritalia.app.BinaryBuffer;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TreeItem {
    protected volatile DefaultMutableTreeNode node;

    // selection
    private static final int SELECT_NONE = 0;
    public static final int SELECT_OFF = 1 << 0; // 0000 0001
    public static final int SELECT_SOME = 1 << 1; // 0000 0010
    public static final int SELECT_ON = 1 << 2; // 0000 0100
    public static final int SELECT_EXCLUDED = 1 << 3; // 0000 1000
    /**
     * Indexed by a select state value; 16 slots cover every combination of the four flag bits, 0
     * to 15.
     */
    public int[] selectCounts = new int[16];

    // results
    private static final int RESULT_NONE = 0;
    public static final int RESULT_UNCHECKED = 1 << 0; // 0000 0001
    public static final int RESULT_ERROR = 1 << 1; // 0000 0010
    public static final int RESULT_VALID = 1 << 2; // 0000 0100
    public static final int RESULT_NOT_VALID = 1 << 3; // 0000 1000
    /**
     * Indexed by a result state value in the same way.
     */
    public int[] resultCounts = new int[16];

    /**
     * SELECT_NONE (0) lasts only until the constructor sets SELECT_ON.
     */
    private int selectState = SELECT_NONE;
    private int resultState = RESULT_NONE;

    private String label;

    // =================
    // constructor
    // =================

    public TreeItem() {
        Arrays.fill(this.selectCounts, 0);
        Arrays.fill(this.resultCounts, 0);

        // New items start as ON/UNCHECKED, so they are counted and drawn in plain black.
        this.setSelectState(SELECT_ON);
        this.setResultState(RESULT_UNCHECKED);

        this.setLabel("SITE");
    }

    // =================
    // simple functions
    // =================

    // --- getter/setter

    public DefaultMutableTreeNode getNode() {
        return this.node;
    }

    public boolean isCounted() {
        // Only an exact SELECT_OFF or an exact SELECT_EXCLUDED is excluded. Combined states such as
        // SELECT_OFF|SELECT_EXCLUDED (9) still count.
        return (((this.selectState == SELECT_OFF) || (this.selectState == SELECT_EXCLUDED)) == false);
    }

    public int getResultState() {
        return this.resultState;
    }

    public int getSelectState() {
        return this.selectState;
    }

    /**
     * After computeSelectState, getSelectCount(SELECT_ON) on a directory gives the number of ON
     * leaves beneath it.
     */
    public int getSelectCount(int index) {
        return this.selectCounts[index];
    }

    public int getResultCount(int index) {
        return this.resultCounts[index];
    }

    /**
     * Sums all states, which equals the number of leaves under this item as of the last
     * computeSelectState; a leaf gives 1.
     */
    public int totalSelectCount() {
        int total = 0;
        for (int i = 0; i < this.selectCounts.length; i++) {
            total += this.selectCounts[i];
        }
        return total;
    }

    /**
     * Writes all 16 counts to standard output on one line.
     */
    public void printSelectCounts() {
        System.out.print("selectCount: ");
        for (int i = 0; i < this.selectCounts.length; i++) {
            System.out.print(this.selectCounts[i] + " ");
        }
        System.out.println();
    }

    public void printResultCounts() {
        System.out.print("resultCount: ");
        for (int i = 0; i < this.resultCounts.length; i++) {
            System.out.print(this.resultCounts[i] + " ");
        }
        System.out.println();
    }

    public void setNode(DefaultMutableTreeNode node) {
        this.node = node;
    }

    /**
     * Reports whether the label changed; a null name throws here because equals is called on it.
     */
    public boolean setLabel(String name) {
        if (!name.equals(this.label)) {
            this.label = name;
            return true;
        }
        return false;
    }

    /**
     * True only on a real change; TreeController uses it to decide whether to fire nodeChanged and
     * set dirty.
     */
    protected boolean setSelectState(int state) {
        if (this.selectState != state) {
            this.selectState = state;
            return true;
        }
        return false;
    }

    public boolean setResultState(int state) {
        if (this.resultState != state) {
            this.resultState = state;
            return true;
        }
        return false;
    }

    // --------------
    // tree
    // --------------

    public Vector getChildren() {
        // A new Vector is built on each call, so changing it does not change the tree.
        Vector children = new Vector();

        // Until setNode is called the item has no children, so it acts as a leaf.
        if (this.node == null)
            return children;

        Enumeration nodes = this.node.children();
        while (nodes.hasMoreElements()) {
            TreeItem child = (TreeItem) ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
            // Nodes whose user object was cleared, as DirectoryScanner does when it removes a
            // directory, are skipped.
            if (child != null && !child.isEmptyItem())
                children.add(child);
        }
        return children;
    }

    /**
     * A JTree draws each node through its user object's toString, so this HTML sets the colour:
     * grey for OFF, italic green for SOME, black for ON and dark red for EXCLUDED.
     */
    public String toString() {
        String label = this.label;

        switch (this.selectState) {
        case SELECT_OFF:
            label = "<html><font color=#bbbbbb>" + label + "</font></html>";
            break;
        case SELECT_SOME:
            label = "<html><i><font color=#007700>" + label + "</font></i></html>";
            break;
        case SELECT_ON:
            label = "<html><font color=#000000>" + label + "</font></html>";
            break;
        case SELECT_EXCLUDED:
            label = "<html><font color=#770000>" + label + "</font></html>";
            break;
        default:
            // Combined states carrying SELECT_EXCLUDED show red, and italic unless the ON bit is
            // set. Other combined states show the plain label.
            if ((this.selectState & (SELECT_EXCLUDED)) > 0) {
                if ((this.selectState & SELECT_ON) == 0)
                    label = "<html><i><font color=#770000>" + label + "</font></i></html>";
                else
                    label = "<html><font color=#770000>" + label + "</font></html>";
            }
            break;
        }

        return label;
    }

    public boolean isEmptyItem() {
        // Needs an attached node, or this throws NullPointerException; returns true once the
        // node's user object is cleared.
        if (this.node.getUserObject() == null)
            return true;
        return false;
    }

    private TreePath getTreePath() {
        return new TreePath(this.node.getPath());
    }

    // =================
    // IO :: read/write
    // =================

    public boolean write(BinaryBuffer buffer) {
        // The order label, select state, result state must match read, which uses the same width
        // argument 2 for both states.
        buffer.writeString(this.label);
        buffer.writeInt(this.selectState, 2);
        buffer.writeInt(this.resultState, 2);
        return true;
    }

    public boolean read(BinaryBuffer buffer) {
        // Assigns the fields directly, so no change is reported and the node and counts stay as
        // they are.
        this.label = buffer.readString();
        this.selectState = buffer.readNumber(2);
        this.resultState = buffer.readNumber(2);
        return true;
    }
}

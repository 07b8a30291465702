/*
 * Panel that holds a single-selection JTree, drawn by MyTreeCellRenderer, inside a scroll pane,
 * together with a NodePopup that callers fetch and show. reset swaps in an empty root, and callers
 * fill the tree through getTreeModel.
 */
package app.gui.tree;

import java.awt.BorderLayout;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class TreeView extends JPanel {

    private DefaultMutableTreeNode rootNode;
    private JTree tree = null;
    private DefaultTreeModel treeModel;

    protected NodePopup nodePopup;
    

    public TreeView() {
        super();
        
        // Must run before the scroll pane is built, because reset creates the tree on its first
        // call.
        this.reset();

        this.setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(tree);
        this.add(scrollPane, BorderLayout.CENTER);

        // PopupMenu
        nodePopup = new NodePopup();
    }

    public JTree getTree() {
        return tree;
    }

    public DefaultTreeModel getTreeModel() {
        return treeModel;
    }

    public NodePopup getNodePopup() {
        return nodePopup;
    }

    public void addTreeMouseListener(MouseListener listener) {
        tree.addMouseListener(listener);
    }


    public void refresh() {
        // Hiding and then showing the tree forces it to lay out and repaint.
        tree.setVisible(false);
        tree.setVisible(true);
    }

 public void reset() {
        // Rootknoten setzen, Baum beim ersten Aufruf erzeugen
        rootNode = new DefaultMutableTreeNode();
        if (tree == null) {
            treeModel = new DefaultTreeModel(rootNode);
            tree = new JTree(treeModel);
            tree.getSelectionModel().setSelectionMode
                    (TreeSelectionModel.SINGLE_TREE_SELECTION);
            tree.setCellRenderer(new MyTreeCellRenderer());
        }
        else {
            rootNode = new DefaultMutableTreeNode();
            // Later calls keep the same JTree and model and only install a fresh empty root, so
            // the renderer and mouse listeners stay attached.
            treeModel.setRoot(rootNode);
        }
        this.refresh();
    }

}

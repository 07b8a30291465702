/*
 * Chooses the icon for each tree row after the default renderer has set the text and colours. An
 * item that provides its own icon gets that icon, greyed by the look and feel when the item is not
 * counted. A node without a user object gets the plain folder. Any other item gets a folder or
 * document icon, depending on whether it has children, with a V or X variant picked from its
 * result state.
 */
package app.gui.tree;

import pritalia.io.image.ImageLoader;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class MyTreeCellRenderer extends DefaultTreeCellRenderer {

    private Icon folderIcon;
    private Icon folderVIcon;
    private Icon folderXIcon;
    private Icon documentIcon;
    private Icon documentVIcon;
    private Icon documentXIcon;
    private Icon actIcon;

    public MyTreeCellRenderer() {
        super();
        // The icons load once here in the constructor, not once per cell.
        folderIcon = ImageLoader.loadIconFrom(MyTreeCellRenderer.class, "tree_folder.gif");
        folderVIcon = ImageLoader.loadIconFrom(MyTreeCellRenderer.class, "tree_folder_V.gif");
        folderXIcon = ImageLoader.loadIconFrom(MyTreeCellRenderer.class, "tree_folder_X.gif");
        documentIcon = ImageLoader.loadIconFrom(MyTreeCellRenderer.class, "tree_document.gif");
        documentVIcon = ImageLoader.loadIconFrom(MyTreeCellRenderer.class, "tree_document_V.gif");
        documentXIcon = ImageLoader.loadIconFrom(MyTreeCellRenderer.class, "tree_document_X.gif");
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value,
           boolean selected, boolean expanded, boolean leaf, int row,
           boolean hasFocus) {

        // Runs first so the label text, selection colours and a default icon are set; the code
        // below only replaces the icon.
        super.getTreeCellRendererComponent(
                          tree, value, selected, expanded, leaf, row, hasFocus);

        // Every value must be a DefaultMutableTreeNode whose user object is a TreeItem or null;
        // casting null succeeds, so the root check below still works.
        DefaultMutableTreeNode node = ((DefaultMutableTreeNode)value);
        Object object = node.getUserObject();
        TreeItem item = (TreeItem)object;

        
        // Falls Item IconProvider, benutze dessen Icon
        if (item instanceof IconProvider) {
            Icon icon = ((IconProvider)object).getIcon();
            // An item that is not counted keeps its provider icon, but in the look and feel's
            // disabled form; with no look and feel set, the icon stays as it is.
            if (!item.isCounted()) {
                LookAndFeel laf = UIManager.getLookAndFeel();
                if (laf != null)
                    icon = laf.getDisabledIcon(this, icon);
            }
            
            setIcon(icon);
            
            return this;
        }
        
        // Ist es der Rootknoten
        if (object == null) {
            // A node with no user object, such as the empty root that TreeView creates, shows the
            // plain folder.
            setIcon(folderIcon);
            return this;
        }
        
        // Ansonsten normales Item
        Icon icon = null;
        int state = item.getResultState();
        // Any node with at least one child counts as a folder, whatever it stands for on disk.
        if (item.getChildren().size() > 0) {  // Item is Ordner
            icon = folderIcon;
            // Unchecked and error keep the plain icon, valid gives the V icon and not valid the X
            // icon.
            switch (state) {
                case TreeItem.RESULT_UNCHECKED :
                    icon = folderIcon;
                    break;
                case TreeItem.RESULT_ERROR :
                    icon = folderIcon;
                    break;
                case TreeItem.RESULT_VALID :
                    icon = folderVIcon;
                    break;
                case TreeItem.RESULT_NOT_VALID :
                    icon = folderXIcon;
                    break;
                default :
                    // For folders, any other state with the not valid bit set also shows X; 12
                    // (4|8), for example, shows the X folder.
                    if ((state & TreeItem.RESULT_NOT_VALID) > 0)
                        icon = folderXIcon;
                    break; 
            }
        }
        else {  // Item is Datei
            icon = documentIcon;
            // Unlike folders, documents have no default case, so any other state keeps the plain
            // document icon.
            switch (state) {
                case TreeItem.RESULT_UNCHECKED :
                    icon = documentIcon;
                    break;
                case TreeItem.RESULT_ERROR :
                    icon = documentIcon;
                    break;
                case TreeItem.RESULT_VALID : 
                    icon = documentVIcon;
                    break;
                case TreeItem.RESULT_NOT_VALID : 
                    icon = documentXIcon;
                    break;
            }
        }
        setIcon(icon);

        return this;
    }
}

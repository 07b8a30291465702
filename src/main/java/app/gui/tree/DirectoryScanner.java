/*
 * Builds the file tree shown in a TreeView by walking a directory on disk. scan binds the given
 * root item to the model's root node. scanDirectory then adds and recurses into each subdirectory
 * before adding that directory's files, so subdirectories come first and each group is sorted by
 * name ignoring case. A subdirectory with no regular file anywhere below it is taken out of the
 * model once its walk ends. Three counters are reset on each scan and logged at its end.
 */
package app.gui.tree;

import pritalia.util.log.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

public class DirectoryScanner extends TreeController {
    private String path;

    /**
     * Per-scan tallies: dirCount includes the start directory and any subdirectory later removed,
     * and errorCount counts entries that are neither a directory nor a file.
     */
    private int dirCount, fileCount, errorCount;

    public DirectoryScanner(String path, TreeView treeView) {
        super(treeView);
        this.setPath(path);
    }

    // --------------
    // scan
    // --------------

    public void scan(String path, TreeItem root) {
        // reset Tree
        super.resetRoot(root);
        this.setPath(path);

        // reset counters
        this.dirCount = 0;
        this.fileCount = 0;
        this.errorCount = 0;

        // make root be dir node
        ((HashedFileNode) this.getRoot()).setDirectory(true);

        // scan directory
        Log.logStatus("Scanning: " + this.getPath());
        Log.indent();

        File dir = new File(this.getPath());
        this.scanDirectory(this.getRoot(), dir);

        Log.logLine("examined directories: " + this.dirCount);
        Log.logLine("examined files:       " + this.fileCount);
        Log.logLine("occured errors:       " + this.errorCount);

        Log.unindent();

        // expand root
        this.getView().getTree().expandRow(0);
    }

    /**
     * Returns true when nothing under dirFile was added as a file node, which is what lets the
     * caller drop this subdirectory.
     */
    private boolean scanDirectory(TreeItem dirItem, File dirFile) {
        this.dirCount++;
        boolean result = true;

        // get entries
        File[] files = dirFile.listFiles();
        // listFiles gives null for an unreadable directory or an I/O failure; returning early
        // keeps this item in the tree and skips its removal, yet reports it as empty to the
        // parent.
        if (files == null)
            return true;

        // sort files
        Arrays.sort(files, new Comparator() {
            public int compare(Object first, Object second) {
                return ((File) first).getName().toLowerCase().compareTo(((File) second).getName().toLowerCase());
            }
        });

        // process all dirs first
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                TreeItem newDirItem = this.createDirNode(dirItem, files[i]);
                if (!this.scanDirectory(newDirItem, files[i]))
                    result = false;
            }
        }

        // process all files
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                // scanFile returns false once a node is added, so any file clears result and keeps
                // this directory.
                if (!this.scanFile(dirItem, files[i]))
                    result = false;
            }
        }

        // process other types
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isDirectory() && (!files[i].isFile())) {
                Log.logLine("ERROR: '" + files[i] + "' is not a directory nor a file!");
                this.errorCount++;
            }
        }

        // remove this directory if it is an empty subdirectory
        if ((result) && (!dirItem.getNode().isRoot())) {
            DefaultMutableTreeNode child = dirItem.getNode();
            child.setUserObject(null);

            this.getView().getTreeModel().removeNodeFromParent(child);
            dirItem.setSelectState(0);
        }

        if (!result)
            return false;

        return true;
    }

    private boolean scanFile(TreeItem node, File file) {
        this.fileCount++;
        // createNode returns the item that addChild inserted, which is never null here, so a file
        // yields false.
        if (this.createNode(node, file) == null)
            return true;
        return false;
    }

    // --------------
    // utils
    // --------------

    protected TreeItem createNode(TreeItem parent, File file) {
        HashedFileNode child = new HashedFileNode();
        child.updateFrom(file);
        TreeItem childItem = this.addChild(parent, child);
        return childItem;
    }

    /**
     * Directory nodes are built exactly like file nodes; a subclass can override this to tell them
     * apart.
     */
    protected TreeItem createDirNode(TreeItem parent, File file) {
        return this.createNode(parent, file);
    }

    protected void refreshNode(TreeItem item) {
        super.refreshNode(item);

        // Every item reached by refreshAll must be a HashedFileNode, or this cast throws.
        HashedFileNode child = (HashedFileNode) item;
        child.resetTimestamp();

        // Only a hash that actually changed notifies the model and marks the tree dirty.
        if ((child.resetHash())) {
            this.getModel().nodeChanged(child.getNode());
            this.setDirty(true);
        }
    }

    // --------------
    // setter / getter
    // --------------

    protected void setPath(String path) {
        this.path = path;
    }

    protected String getPath() {
        return this.path;
    }
}

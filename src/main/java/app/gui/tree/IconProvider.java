/*
 * Lets a tree item give its own icon to the tree renderer.
 */
package app.gui.tree;

import javax.swing.Icon;

public interface IconProvider {

    public abstract Icon getIcon();

}

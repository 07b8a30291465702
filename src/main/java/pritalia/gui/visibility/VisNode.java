package pritalia.gui.visibility;

import pritalia.io.image.ImageLoader;
import app.gui.tree.IconProvider;
import app.gui.tree.TreeItem;

import javax.swing.Icon;

public class VisNode extends TreeItem implements IconProvider {
	private VisItem item;
	private Icon icon = null;
	
	public VisNode(VisItem item) {
		this.item = item;
		if (item == null) {
			setLabel("Appearance");
		} else {
			setLabel(item.getName());
		}
		// Select state 4 means enabled and 1 means disabled; the item-less root keeps 4.
		setSelectState(item == null || item.isEnabled() ? 4 : 1);
	}

	/**
	 * Mirrors every select-state change into the item, so any state other than 4 disables it.
	 */
	protected boolean setSelectState(int newState) {
		super.setSelectState(newState);
		if (item != null) {
			if (newState == 4) {
				item.setEnabled(true);
			} else {
				item.setEnabled(false);
			}
		}
		return true;
	}
	
	public Icon getIcon() {
		// Loaded lazily, once; a null path leaves the icon null.
		if ((icon == null) && (item.getIconPath() != null)) {
			icon = ImageLoader.loadIcon(item.getIconPath());
		}
		return icon;
	}
}

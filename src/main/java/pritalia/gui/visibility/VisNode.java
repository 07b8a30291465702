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
		// SELECT_ON means enabled and SELECT_OFF disabled; the item-less root keeps SELECT_ON.
		setSelectState(item == null || item.isEnabled() ? SELECT_ON : SELECT_OFF);
	}

	/**
	 * Mirrors every select-state change into the item, so any state other than SELECT_ON disables
	 * it.
	 */
	protected boolean setSelectState(int newState) {
		super.setSelectState(newState);
		if (item != null) {
			if (newState == SELECT_ON) {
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

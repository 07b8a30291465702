/*
 * Describes one menu or toolbar entry: its id, label, icon path, and enabled and fixed flags. It
 * writes the enabled flag to the application settings under a key built from the name, and fixed
 * items are never written.
 */
package pritalia.gui.visibility;

import pritalia.app.AppSettings;

public class VisItem {
	private int id;
	private String name;
	private boolean enabled;
	private boolean fixed;
	private String iconPath;
	
	
	public VisItem(int id, String name) {
		// The two-argument form makes an item that is both enabled and fixed; the other short
		// forms make non-fixed items.
		this(id, name, true, true, null);
	}

	public VisItem(int id, String name, boolean enabled) {
		this(id, name, enabled, false, null);
	}

	public VisItem(int id, String name, boolean enabled, String iconPath) {
		this(id, name, enabled, false, iconPath);
	}
	
	public VisItem(int id, String name, boolean enabled, boolean fixed, String iconPath) {
		this.id = id;
		this.name = name;
		this.enabled = enabled;
		this.fixed = fixed;
		this.iconPath = iconPath;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public boolean isFixed() {
		return fixed;
	}
	
	public String getIconPath() {
		return iconPath;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}
	
	/**
	 * Toolbar and menu keys use different prefixes, so entries with the same name keep separate
	 * settings in each place.
	 */
	public static String toolbarKey(String name) {
		return "Vis__" + name;
	}
	
	public static String menuKey(String name) {
		return "VisMenu__" + name;
	}
	
	/**
	 * Builds a new object with the same field values, so changing the copy's flags leaves the
	 * original as it was.
	 */
	public VisItem copy() {
		return new VisItem(id, name, enabled, fixed, iconPath);
	}
	
	public void saveMenuState() {
		if (! isFixed()) {
			AppSettings.setBoolean(menuKey(getName()), isEnabled());
		}
	}

	public void saveToolbarState() {
		if (! isFixed()) {
			AppSettings.setBoolean(toolbarKey(getName()), isEnabled());
		}
	}
}

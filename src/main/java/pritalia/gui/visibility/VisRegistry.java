/*
 * Keeps static tables of toolbar and menu entries, keyed by their settings keys, plus the SmartVis
 * flag read from the settings when the class loads. Each add reads the stored enabled flag, which
 * defaults to true, and counts the enabled entries so callers can ask once whether any were
 * enabled. Readers get arrays sorted by id that hold the registered objects themselves, and
 * applySmartVis switches toolbar entries as a group and saves the result.
 */
package pritalia.gui.visibility;

import pritalia.app.AppSettings;
import pritalia.gui.FrameHolder;
import pritalia.util.log.Log;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The visibility registry holds the toolbar and menu visItems and the SmartVis state.
 */
public class VisRegistry {
	public static final String SMART_VIS_NAME = "SmartVis";

	private static boolean smartVisEnabled = AppSettings.getBoolean(SMART_VIS_NAME, true);
	private static Hashtable toolbarItems = new Hashtable();
	private static Hashtable menuItems = new Hashtable();
	/**
	 * Counts adds since the last reset that were enabled; a repeated name replaces its table entry
	 * but is still counted again.
	 */
	private static int enabledCount = 0;
	
	public static boolean addToolbarItem(int id, String name) {
		return addToolbarItem(id, name, name + "16.gif");
	}
	
	public static boolean addToolbarItem(int id, String name, String icon) {
		// check if the item is in the settings
		boolean enabled = AppSettings.getBoolean(VisItem.toolbarKey(name), true);
		VisItem item = new VisItem(id, name, enabled, icon);
		toolbarItems.put(VisItem.toolbarKey(name), item);
		if (enabled) {
			enabledCount++;
		}
		return enabled;
	}

	public static boolean addMenuItem(int id, String name) {
		// check if the item is in the settings
		boolean enabled = AppSettings.getBoolean(VisItem.menuKey(name), true);
		VisItem item = new VisItem(id, name, enabled);
		menuItems.put(VisItem.menuKey(name), item);
		if (enabled) {
			enabledCount++;
		}
		return enabled;
	}
	
	/**
	 * Fills the array in the table's key enumeration order, then sorts it ascending by id, because
	 * the Hashtable keeps no order of its own.
	 */
	public static VisItem[] getToolbarItems() {
		// create a copy of the hashtable
		VisItem[] tmp = new VisItem[toolbarItems.size()];
		
		int i=0;
		Enumeration it = toolbarItems.keys();
		while (it.hasMoreElements()) {
			tmp[i] = (VisItem)toolbarItems.get(it.nextElement());
			i++;
		}		
		
		// sort the toolbar
		Arrays.sort(tmp, new Comparator() {
			public int compare(Object a, Object b) {
				return (((VisItem)a).getId() - ((VisItem)b).getId());
			}
		});
		return tmp;
	}

	public static void clearToolbarItems() {
		toolbarItems.clear();
	}
	
	public static VisItem[] getMenuItems() {
		// create a copy of the hashtable
		VisItem[] tmp = new VisItem[menuItems.size()];
		
		int i=0;
		Enumeration it = menuItems.keys();
		while (it.hasMoreElements()) {
			tmp[i] = (VisItem)menuItems.get(it.nextElement());
			i++;
		}		
		
		// sort the menu
		Arrays.sort(tmp, new Comparator() {
			public int compare(Object a, Object b) {
				return (((VisItem)a).getId() - ((VisItem)b).getId());
			}
		});
		return tmp;
	}
	
	public static void clearMenuItems() {
		menuItems.clear();
	}
	
	public static void addItemToAll(int id, String name) {
		// Puts one shared object, enabled and fixed, into both tables without adding to
		// enabledCount.
		VisItem item = new VisItem(id, name);
		toolbarItems.put(VisItem.toolbarKey(name), item);
		menuItems.put(VisItem.menuKey(name), item);		
	}

	public static void resetEnabledCount() {
		enabledCount = 0;
	}
	
	/**
	 * Returns true if any add since the last reset found its entry enabled, then clears the count,
	 * so an immediate second call returns false.
	 */
	public static boolean consumeAnyEnabled() {
		boolean retSet = enabledCount > 0;
		resetEnabledCount();
		return retSet;
	}
	
	public static void setSmartVis(boolean b) {
		if (b != smartVisEnabled) {
			if (b) {
				Log.logLine("Enabling SmartVis.");
			} else {
				Log.logLine("Disabling SmartVis.");
			}
			smartVisEnabled = b;
		}
	}
	
	public static boolean isSmartVis() {
		return smartVisEnabled;
	}

	public static void applySmartVis(VisGroup group, boolean b) {
		if (!isSmartVis()) {
			return;
		}
		
		int countChanges = 0;
		
		int[] pairs = group.getPairs();
		
		VisItem[] items = getToolbarItems();
		for (int i=0;i<items.length;i++) {
			// Pairs are read two at a time as id then mode. For example, {5, MODE_DIRECT, 7,
			// MODE_INVERTED} with b true enables item 5 and disables item 7.
			for (int j=0;j<pairs.length;j+=2) {
				if (pairs[j] == items[i].getId()) {
					boolean state = b;
					if (pairs[j+1] == VisGroup.MODE_INVERTED) {
						state = !state;
					}
					// Only a real change is saved and counted, and the frame is refreshed only
					// when at least one item changed.
					if (items[i].isEnabled() != state) {
						items[i].setEnabled(state);
						items[i].saveToolbarState();
						countChanges++;
					}
				}
			}
		}
		if (countChanges > 0) {
			Log.logStatus("SmartVis changed "+countChanges+" items.");
			FrameHolder.refreshFrame();
		}
	}
}

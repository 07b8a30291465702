package pritalia.gui;

import java.awt.Component;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;

/**
 * Groups different GUI-Elements together, so that it is possible to change some group's properties.<br/><br/>
 * Call ComponentGroups.assign(comp, groupID) to assign a group.<br/>
 * There are several set*-Methods that change a group of gui-elements.<br/><br/>
 * 
 * Possible events are registered in a hashtable, passed as a java.awt.Component -> Integer of a group.
 */
public class ComponentGroups {
	/**
	 * ID, that represents, that there is no group to the Element.
	 */
	private static final int NO_GROUP = Integer.MIN_VALUE;

	/**
	 * All assignments are saved in this hashtable.<br>
	 * Key is the GUI-Object, where the ID refers to.
	 */
	private static Hashtable registry = new Hashtable();

	/**
	 * Assigns a GUI-Element to a specific group, so that it's possible to adjust the GUI-Elements in that group.
	 * @param comp component to assign.
	 * @param groupID new group.
	 */
	public static void assign(Component comp, int groupID) {
		// A component belongs to at most one group; reassigning replaces its group. A null
		// component throws NullPointerException, as Hashtable allows no null keys.
		registry.put(comp, new Integer(groupID));
	}

	/**
	 * Returns the group-ID of an event.
	 * @param src source of the event, which is used to search the group-id.
	 * @return group-ID from source. return "NO_GROUP" when the src is not in a group.
	 */
	public static int getGroup(Object src) {
		// Events are unwrapped to their source, so an ActionEvent finds the group of the component
		// that fired it.
		if (src instanceof EventObject) src = ((EventObject) src).getSource();

		// A null src throws NullPointerException here, since Hashtable rejects null keys.
		Integer groupID = (Integer) registry.get(src);
		if (groupID == null) return NO_GROUP;
		else return groupID.intValue();
	}

	/**
	 * Returns a group of gui elements.
	 * @param groupID ID of the wanted group
	 * @return vector of GUI-elements in the group.<br>
	 * when the group is empty, then return null.
	 */
	public static Vector getComponents(int groupID) {
		// Scans every registered entry; the order of the result follows the Hashtable and is not
		// fixed.
		Vector comps = new Vector();

		// for each entry in the registry
		Enumeration keys = registry.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Integer val = (Integer) registry.get(key);

			// Add possible candidate to comps
			if (val != null && val.intValue() == groupID) {
				comps.add(key);
			}
		}

		// Empty ?
		if (comps.size() == 0) return null;

		return comps;
	}

	/**
	 * Returns the registry with all assignments.
	 * @return registry of component -> group-ID.
	 */
	public static Hashtable getRegistry() {
		// This is the live table, so changes made through it alter the groups directly.
		return registry;
	}

	/**
	 * Sets buttons of a group to pressed state.
	 * @param groupID ID
	 * @param pressed true: pressed<br/>
	 * false: not pressed
	 * @param enabled true: button enabled<br/>
	 * false: button disabled (can't be pressed)
	 */
	public static void setToggleStates(int groupID, boolean pressed, boolean enabled) {
		Vector comps = getComponents(groupID);
		// An unknown or empty group leaves everything unchanged.
		if (comps == null) return;

		// and iterate through them
		for (Enumeration e = comps.elements(); e.hasMoreElements();) {
			// Assumes every member is a JComponent; any other Component registered in the group
			// throws ClassCastException here.
			JComponent comp = (JComponent) e.nextElement();
			// Toggle Button.
			if (comp instanceof JToggleButton) {
				JToggleButton button = (JToggleButton) comp;
				button.setSelected(pressed); // change selected state
				button.setEnabled(enabled); // change enabled state
			}
		}
	}

	/**
	 * Sets menu check item of a group to pressed state.
	 * @param groupID ID
	 * @param pressed true: pressed<br/>
	 * false: not pressed
	 * @param enabled true: checkitem enabled<br/>
	 * false: checkitem disabled (can't be pressed)
	 */
	public static void setCheckItemStates(int groupID, boolean pressed, boolean enabled) {
		Vector comps = getComponents(groupID);
		if (comps == null) return;

		// and iterate through them
		for (Enumeration e = comps.elements(); e.hasMoreElements();) {
			JComponent comp = (JComponent) e.nextElement();
			// JCheckBoxMenuItem.
			if (comp instanceof JCheckBoxMenuItem) {
				JCheckBoxMenuItem item = (JCheckBoxMenuItem) comp;
				item.setSelected(pressed); // change selected state
				item.setEnabled(enabled); // change enabled state
			}
		}
	}

	/**
	 * Button's icons of a group get changed.
	 * @param groupID ID
	 * @param icons new set of icons
	 */
	public static void setButtonIcons(int groupID, Icon icons) {
		Vector comps = getComponents(groupID);
		if (comps == null) return;

		// and iterate through them
		for (Enumeration e = comps.elements(); e.hasMoreElements();) {
			JComponent comp = (JComponent) e.nextElement();
			// JButton.
			if (comp instanceof JButton) {
				JButton b = (JButton) comp;
				b.setIcon(icons);
			}
		}
	}

	/**
	 * Sets menu radio items of a group to pressed state.
	 * @param groupID ID
	 * @param pressed true: pressed<br>
	 * false: not pressed
	 */
	public static void setRadioStates(int groupID, boolean pressed) {
		Vector comps = getComponents(groupID);
		if (comps == null) return;

		// and iterate through them
		for (Enumeration e = comps.elements(); e.hasMoreElements();) {
			JComponent comp = (JComponent) e.nextElement();
			// JRadioButtonMenuItem.
			if (comp instanceof JRadioButtonMenuItem) {
				JRadioButtonMenuItem item = (JRadioButtonMenuItem) comp;
				// Only the selection changes; the enabled state stays as it is.
				item.setSelected(pressed);
			}
		}
	}

	/**
	 * Sets button's enabled state of a group.
	 * @param groupID ID
	 * @param enabled true: enabled<br/>
	 * false: disabled (can't be pressed)
	 */
	public static void setButtonsEnabled(int groupID, boolean enabled) {
		Vector comps = getComponents(groupID);
		if (comps == null) return;

		// and iterate through them
		for (Enumeration e = comps.elements(); e.hasMoreElements();) {
			JComponent comp = (JComponent) e.nextElement();
			// JButton.
			if (comp instanceof JButton) {
				JButton b = (JButton) comp;
				b.setEnabled(enabled);
			}
		}
	}
}

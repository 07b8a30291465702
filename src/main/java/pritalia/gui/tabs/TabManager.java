/*
 * Wraps a JTabbedPane whose tabs each carry a header row, with a date, a title and four buttons,
 * above the supplied component. A Vector of TabHeader objects runs parallel to the pane's tabs,
 * index for index, and records each tab's owner; adds, moves and removals change both. One
 * TabController, created here, receives the header buttons' actions and the pane's change events.
 * The flags passed to createTab decide which buttons work: navigation needs NAVIGABLE, removal
 * needs REMOVABLE or an owner implementing TabHandler, and zoom is always on.
 */
package pritalia.gui.tabs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import pritalia.gui.ComponentGroups;
import pritalia.io.image.ImageLoader;

public class TabManager {
    private JTabbedPane tabPane;
    private TabController listener;

    /**
     * Bit flags combined with |; NAVIGABLE | REMOVABLE is 5.
     */
    public static final int NO_FLAGS = 0;
    public static final int REMOVABLE = 1;
    public static final int ZOOMABLE = 2;
    public static final int NAVIGABLE = 4;

    public static final Insets EMPTY_INSETS = new Insets(0, 0, 0, 0);
    /**
     * Element i is the header of pane tab i.
     */
    private Vector headers = new Vector();

    public TabManager() {
        this(JTabbedPane.TOP);
    }

    public TabManager(int tabPlacement) {
        tabPane = new JTabbedPane(tabPlacement);
        // Registered before any tab exists, so every later change of selection or tab count
        // refreshes the mnemonics.
        listener = new TabController(this);
        tabPane.addChangeListener(listener);
    }

    public void addTab(String title, Component component) {
        // Plain tabs have an empty header title, no owner, and only the zoom button enabled.
        createTab(title, "", component, null, NO_FLAGS);
    }

    public void addNavigableTab(String title, String tip, Component component) {
        createTab(title, tip, component, null, NAVIGABLE);
    }

    public void addRemovableTab(String title, String tip, Component component) {
        createTab(title, tip, component, null, NAVIGABLE | REMOVABLE);
    }

    public void addOwnedTab(String title, String tip, Component component, Object owner) {
        createTab(title, tip, component, owner, NAVIGABLE);
    }

    public void addOwnedRemovableTab(String title, String tip, Component component, Object owner) {
        createTab(title, tip, component, owner, NAVIGABLE | REMOVABLE);
    }

    private void createTab(String title, String tip, Component component, Object owner, int flags) {
        // The header's title field shows tip, while title becomes the tab's label.
        TabHeader header = new TabHeader(owner, tip);
        // Appended at the end, matching tabPane.addTab below, which also appends.
        headers.add(header);
        JPanel tabPanel = new JPanel();
        tabPanel.setLayout(new BorderLayout());

        JPanel headerPanel = new JPanel();
        headerPanel.setBackground(Color.white);
        headerPanel.setLayout(new BorderLayout());
        headerPanel.add(header.dateField, BorderLayout.WEST);
        headerPanel.add(header.titleField, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        // With a nonzero row count GridLayout ignores the column count, so the four buttons share
        // one row equally.
        buttonPanel.setLayout(new GridLayout(1, 2));
        JButton button;

        button = new JButton(ImageLoader.loadIcon("Back16.gif"));
        button.setMargin(EMPTY_INSETS);
        // The group number lets the single shared listener tell which button fired.
        ComponentGroups.assign(button, TabController.BACK);
        button.addActionListener(listener);
        if ((flags & NAVIGABLE) == 0) {
            button.setEnabled(false);
        }
        buttonPanel.add(button);

        button = new JButton(ImageLoader.loadIcon("Forward16.gif"));
        button.setMargin(EMPTY_INSETS);
        ComponentGroups.assign(button, TabController.FORWARD);
        button.addActionListener(listener);
        if ((flags & NAVIGABLE) == 0) {
            button.setEnabled(false);
        }
        buttonPanel.add(button);

        button = new JButton(ImageLoader.loadIcon("Zoom16.gif"));
        button.setMargin(EMPTY_INSETS);
        ComponentGroups.assign(button, TabController.ZOOM);
        button.addActionListener(listener);
        buttonPanel.add(button);

        button = new JButton(ImageLoader.loadIcon("Remove16.gif"));
        button.setMargin(EMPTY_INSETS);
        ComponentGroups.assign(button, TabController.REMOVE);
        // Removal is offered when the flag is set, or when the owner handles removal itself even
        // without REMOVABLE, as with addOwnedTab.
        if ((flags & REMOVABLE) > 0 || (owner != null && owner instanceof TabHandler)) {
            button.addActionListener(listener);
        }
        else {
            button.setEnabled(false);
        }
        buttonPanel.add(button);

        headerPanel.add(buttonPanel, BorderLayout.EAST);
        tabPanel.add(headerPanel, BorderLayout.NORTH);
        tabPanel.add(component, BorderLayout.CENTER);
        tabPane.addTab(title, tabPanel);
    }

    public Object getSelectedOwner() {
        if (tabPane.getTabCount() == 0) {
            return null;
        }
        else {
            // With tabs present the selected index is at least 0. getOwnerAt returns null for an
            // index outside the headers and for tabs added without an owner.
            return getOwnerAt(tabPane.getSelectedIndex());
        }
    }

    public Object getOwnerAt(int index) {
        if (index >= 0 && index < headers.size()) {
            return ((TabHeader)headers.elementAt(index)).getOwner();
        }
        else {
            return null;
        }
    }

    /**
     * Builds a new Vector in tab order, with null for unowned tabs; changing it leaves the headers
     * untouched.
     */
    public Vector getOwners() {
        Vector owners = new Vector();
        Enumeration elements = headers.elements();
        while (elements.hasMoreElements()) {
            owners.add(((TabHeader)elements.nextElement()).getOwner());
        }
        return owners;
    }

    public void removeSelected() {
        // With no tabs the selected index is -1, and Vector.remove throws on it.
        removeAt(tabPane.getSelectedIndex());
    }

    public void removeAt(int index) {
        // The index must be valid. The header goes first, as in moveTab, because removing the pane
        // tab fires the controller, which counts the headers.
        headers.remove(index);
        tabPane.remove(index);
    }

    public void removeAllTabs() {
        tabPane.removeAll();
        headers.removeAllElements();
    }

    /**
     * Moves the specified tab to the specified new location.
     * A positive value for <code>shift</code> shifts the
     * tab to the right, a negative one to the left.
     * @param i the index of the tab to move
     * @param shift the distance to move the tab by
     */
    public void shiftTab(int i, int shift) {
        moveTab(i, i + shift);
    }

    /**
     * Moves the tab to the specified new location.
     * If the original or the new location is out
     * of range, it wraps around to the other end.
     * @param source the index of the tab to move
     * @param target the index the tab is moved to
     */
    public void moveTab(int source, int target) {
        // Any negative index wraps to the last tab and any index past the end wraps to the first;
        // with 5 tabs, shifting tab 4 forward gives target 5, which becomes 0.
        int tabCount = headers.size();
        if (source < 0) {
            source = tabCount - 1;
        }
        if (source >= tabCount) {
            source = 0;
        }
        if (target < 0) {
            target = tabCount - 1;
        }
        if (target >= tabCount) {
            target = 0;
        }
        Object header = headers.elementAt(source);
        String title = tabPane.getTitleAt(source);
        Component component = tabPane.getComponentAt(source);
        // The selection is recomputed so the same tab stays selected after the move. With tabs 0
        // to 4, selection 3 and a move of tab 1 to 4, index 3 lies in (1, 4], so it becomes 2,
        // where that tab ends up.
        int index = tabPane.getSelectedIndex();
        if (index == source) {
            index = target;
        }
        else {
            if (index > source && index <= target) {
                index--;
            }
            // Mirror case: moving tab 4 to 1 with selection 2 gives 3, since 2 lies in [1, 4).
            if (index < source && index >= target) {
                index++;
            }
        }
        // Both lists are removed from and inserted into at the same indices, so they match again
        // once both inserts are done.
        headers.removeElementAt(source);
        tabPane.removeTabAt(source);
        headers.insertElementAt(header, target);
        // Only the title and component are carried over. When the move comes from the header
        // buttons, the controller sets the mnemonics again afterwards.
        tabPane.insertTab(title, null, component, null, target);
        tabPane.setSelectedIndex(index);
    }

    public void selectLast() {
        // With no tabs this passes -1, which JTabbedPane accepts as "no selection".
        tabPane.setSelectedIndex(tabPane.getTabCount() - 1);
    }

    /**
     * Changes the header's title field, not the tab's label; the index must be a valid header
     * index.
     */
    public void setTitleAt(int index, String title) {
        ((TabHeader)headers.elementAt(index)).setTitle(title);
    }

    public JTabbedPane getTabPane() {
        return tabPane;
    }
}

/*
 * Reacts to the four header buttons of a TabManager's tabs and to selection changes of its tabbed
 * pane. It tells buttons apart by the group number assigned to them. A button can move the
 * selected tab one place, toggle a zoom that makes the tabbed pane the frame's whole content, or
 * remove the selected tab or pass removal to the tab's owner. After each action and change it
 * reassigns number-key mnemonics to the first tabs. The zoom state lives in fields shared by
 * maximize and restore, which must alternate.
 */
package pritalia.gui.tabs;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pritalia.gui.ComponentGroups;
import pritalia.gui.FrameHolder;
import pritalia.util.log.Log;

public class TabController implements ActionListener, ChangeListener {
    private TabManager tabs;
    private boolean maximized = false;
    private Container parent = null;
    private Container savedContent = null;

    /**
     * Group numbers that TabManager assigns to the header buttons and that actionPerformed
     * matches.
     */
    public final static int BACK = 0;
    public final static int FORWARD = 1;
    public final static int ZOOM = 2;
    public final static int REMOVE = 3;

    /**
     * Mnemonics cover at most twenty tabs in this order: tab 0 gets key 1, tab 9 gets key 0 and
     * tab 10 gets numpad 0.
     */
    private final int[] MNEMONIC_KEYS = new int[] {
        KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_3, KeyEvent.VK_4, KeyEvent.VK_5,
        KeyEvent.VK_6, KeyEvent.VK_7, KeyEvent.VK_8, KeyEvent.VK_9, KeyEvent.VK_0,
        KeyEvent.VK_NUMPAD0, KeyEvent.VK_NUMPAD1, KeyEvent.VK_NUMPAD2, KeyEvent.VK_NUMPAD3, KeyEvent.VK_NUMPAD4,
        KeyEvent.VK_NUMPAD5, KeyEvent.VK_NUMPAD6, KeyEvent.VK_NUMPAD7, KeyEvent.VK_NUMPAD8, KeyEvent.VK_NUMPAD9
    };

    public TabController(TabManager tabs) {
        this.tabs = tabs;
    }

    public void actionPerformed(ActionEvent event) {
        switch (ComponentGroups.getGroup(event)) {
            case BACK:
                tabs.shiftTab(tabs.getTabPane().getSelectedIndex(), -1);
                break;
            case FORWARD:
                tabs.shiftTab(tabs.getTabPane().getSelectedIndex(), 1);
                break;
            case ZOOM:
                if (maximized) {
                    restore();
                }
                else {
                    maximize();
                }
                break;
            case REMOVE:
                Object owner = tabs.getSelectedOwner();
                // An owner implementing TabHandler decides what removal means; TabCloser, for
                // example, removes the selected tab.
                if (owner instanceof TabHandler) {
                    TabEvent tabEvent = new TabEvent(tabs, tabs.getTabPane().getSelectedIndex());
                    ((TabHandler)owner).handle(tabEvent);
                }
                else {
                    tabs.removeSelected();
                }
                break;
        }
        // Runs after every button, since moves and removals change which tab sits at each index.
        updateMnemonics();
    }

    public void stateChanged(ChangeEvent event) {
        updateMnemonics();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // This runs later on the event thread, after the current event is processed; if
                // the last tab is gone while zoomed, the saved content pane is put back.
                if (tabs.getTabPane().getTabCount() == 0 && maximized) {
                    restore();
                }
            }
        });
    }

    private void updateMnemonics() {
        // The loop is bounded by the header count, so headers and pane tabs must stay in step.
        int tabCount = tabs.getOwners().size();
        int keyCount = MNEMONIC_KEYS.length;
        for (int i = 0; i < tabCount && i < keyCount; i++) {
            tabs.getTabPane().setMnemonicAt(i, MNEMONIC_KEYS[i]);
        }
    }

    private void maximize() {
        Log.logLine("MAXIMIZE");
        JFrame frame = FrameHolder.getFrame();
        // The original content pane and the pane's former parent are saved so restore can put both
        // back.
        savedContent = frame.getContentPane();
        parent = tabs.getTabPane().getParent();
        parent.remove(tabs.getTabPane());
        Container newContent = new Container();
        newContent.setLayout(new BorderLayout());
        newContent.add(tabs.getTabPane());
        frame.setContentPane(newContent);
        newContent.validate();
        frame.validate();
        maximized = true;
    }

    private void restore() {
        Log.logLine("MINIMIZE");
        JFrame frame = FrameHolder.getFrame();
        // Needs maximize to have run first, because savedContent and parent start as null.
        frame.setContentPane(savedContent);
        // The pane goes back at CENTER of its former parent.
        parent.add(tabs.getTabPane(), BorderLayout.CENTER);
        savedContent.validate();
        frame.validate();
        maximized = false;
    }
}

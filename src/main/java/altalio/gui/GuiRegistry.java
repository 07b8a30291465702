/*
 * Static slots for the tab manager, the examined-file list and the site panel, kept next to the
 * frame held by FrameHolder so any class can reach them without passed references. AltaLioFrame's
 * constructor fills each slot; the getters return null before that, and a second frame would
 * overwrite the slots.
 */
package altalio.gui;

import pritalia.gui.FrameHolder;
import pritalia.gui.tabs.TabManager;

import javax.swing.JList;

/**
 * Holds the main gui components of the application.
 */
public class GuiRegistry extends FrameHolder
{
    private static TabManager tabbedPane;
    private static JList fileList;
    private static SitePanel sitePanel;

    public static void setTabbedPane(TabManager manager) {
        tabbedPane = manager;
    }
    public static void setFileList(JList list) {
        fileList = list;
    }
    public static void setSitePanel(SitePanel panel) {
        sitePanel = panel;
    }
    public static TabManager getTabbedPane() {
        return tabbedPane;
    }
    public static JList getFileList() {
        return fileList;
    }
    public static SitePanel getSitePanel() {
        return sitePanel;
    }
}

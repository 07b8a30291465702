package app.gui.tree;

import pritalia.gui.ComponentGroups;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

//---------------------------------------------------------------------------
public class NodePopup extends JPopupMenu {
//---------------------------------------------------------------------------
    
    private static Insets EMPTY_MARGIN = new Insets(0,0,0,0);    

// Variablen
    private JMenu currentSubMenu;
    
    
    
/** Fuegt in die Popup-Liste einen neuen Eintrag mit zugeordnetem ActionListener und
 * einer Gruppen-Id ein.
 *
 * @param group die Gruppen-ID des neuen MenueItems.
 * @param name  der Anzeigename des neuen MenueItems.
 * @param actionListener der ActionListener, der die Aktionen im Anschluss
 *                       an einen Click des MenueItems durchfuehrt.
 */
public void addMenuItem(int group, String name, ActionListener actionListener)
{
    // Each item is tagged with its group id through ComponentGroups, so removeGroup() can find and
    // remove it later.
    JMenuItem menuItem = new JMenuItem(name);
    ComponentGroups.assign(menuItem, group);
    menuItem.addActionListener(actionListener);
    // Zero margins keep the menu entries compact.
    menuItem.setMargin(EMPTY_MARGIN);
    this.add(menuItem);   
}

/** Erzeugt einen neuen Untermenue-Eintrag mit menueName im Popup-Menue. Untereintraege
 * koennen mit <code>addSubMenuItem(int group, String name,
 * ActionListener actionListener)</code> zu diesem Untermenue hinzugefuegt werden.
 * @param name der Name des neuen Untermenues.
 */
public void addSubMenu(String name)
{
    // Neues JMenu erzeugen, als currentMenu speichern und im Popup 
    // als Eintrag einfuegen
    currentSubMenu = new JMenu(name);
    // Later addSubMenuItem calls go into this submenu until addSubMenu is called again.
    currentSubMenu.setMargin(EMPTY_MARGIN);
    this.add(currentSubMenu);
}

/** Erzeugt einen neuen Eintrag im aktuell zuletzt mit <code>addSubMenu(String name)</code>
 * hinzugefuegten Untermenue.
 * @param group die Gruppen-ID des neuen MenueItems.
 * @param name  der Name des neuen MenueItems.
 * @param actionListener der ActionListener fuer Actions nach Klick auf das MenueItem
 */
public void addSubMenuItem(int group, String name, ActionListener actionListener)
{
    JMenuItem menuItem = new JMenuItem(name);
    ComponentGroups.assign(menuItem, group);
    menuItem.addActionListener(actionListener);
    menuItem.setMargin(EMPTY_MARGIN);
    // addSubMenu must have been called before, or currentSubMenu is null. Items always go into the
    // most recently added submenu.
    currentSubMenu.add(menuItem);   
}

/** Loescht aus dem Menue alle Eintraege mit gleicher Gruppen-ID. Falls kein
 * Eintrag gefunden wird, wird der Vorgang ignoriert.
 * @param group die zu loeschende Gruppen-ID.
 */
public void removeGroup(int group)
{
    Vector group2Delete = ComponentGroups.getComponents(group);
    // A null list means the group is unknown, and nothing is removed.
    if (group2Delete == null)
        return;
    
    Enumeration en = group2Delete.elements();
    while (en.hasMoreElements())
    {
        Component menuItem = (Component)en.nextElement();
        // Items added to a JMenu sit in that menu's own popup, so their parent is usually a
        // JPopupMenu too. Components with other parents stay, and exceptions from remove are
        // ignored.
        Container parent = menuItem.getParent();
        try {
            if (parent instanceof JPopupMenu) 
                ((JPopupMenu)parent).remove(menuItem);
             else if (parent instanceof JMenu) 
                ((JMenu)parent).remove(menuItem);
        } catch(Exception e)  {}
    }
}


}

/*
 * Builds tabs whose content is a header strip over the caller's component, and keeps an optional
 * user object for each tab. The header strip holds the creation time, the subtitle, and
 * Maximize/Close buttons that are enabled by option bits. The add methods build the tab through
 * addTabInternal and then append the user object. Removal goes through removeTab or removeAllTabs,
 * which clear the tab and its object together.
 */
package pritalia.gui.advancedjtabbedpane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * An advanced JTabbedPane class with two head lines and the possibilities to
 * add buttons to maximize and close the tab.
 */
public class AdvancedJTabbedPane extends JTabbedPane implements ActionListener {

    public static final int NONE = 0;
    public static final int CLOSABLE = 1;
    public static final int MAXIMIZABLE = 2;

    private static final Insets NO_MARGIN = new Insets(0, 0, 0, 0);
    /**
     * Holds one entry per tab, at the same index as its tab, and null when no object was given.
     * The pairing holds while tabs are added and removed through this class's methods.
     */
    private Vector userObjects = new Vector();

    /**
     * Overloads without a userObject still append null, so every tab keeps an entry and later
     * indices stay aligned.
     */
    public void addTab(final String title, final String subtitle, final Component comp) {
        addTabInternal(title, subtitle, comp, NONE);
        userObjects.add(null);
    }

    public void addClosableTab(final String title, final String subtitle, final Component comp) {
        addTabInternal(title, subtitle, comp, CLOSABLE);
        userObjects.add(null);
    }

    public void addTab(final String title, final String subtitle, final Component comp, final Object userObject) {
        addTabInternal(title, subtitle, comp, NONE);
        userObjects.add(userObject);
    }

    public void addClosableTab(final String title, final String subtitle, final Component comp, final Object userObject) {
        addTabInternal(title, subtitle, comp, CLOSABLE);
        userObjects.add(userObject);
    }

    /**
     * Builds the tab content: a header line with the creation time, the
     * subtitle and the maximize/close buttons, enabled according to the
     * option bits, above the given component.
     */
    private void addTabInternal(final String title, final String subtitle, final Component comp, final int option) {
        JPanel jPanel = new JPanel();
        jPanel.setLayout(new BorderLayout());
        {
            JPanel jPanel1 = new JPanel();
            jPanel1.setBackground(Color.white);
            jPanel1.setLayout(new BorderLayout());
            {
                // The timestamp is formatted once, in the default locale's date-time style, when
                // the tab is added. It is padded with a space on each side for the field.
                String dateTimeText = DateFormat.getDateTimeInstance().format(new Date());
                JTextField jTextField = new JTextField(new StringBuffer(" ").append(dateTimeText).append(" ").toString());
                jTextField.setEditable(false);
                jTextField.setFont(new Font(null, Font.PLAIN, 10));
                jTextField.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
                jTextField.setMargin(NO_MARGIN);
                jPanel1.add(jTextField, BorderLayout.WEST);
            }
            {
                // The subtitle gets one leading space; a null subtitle is appended by StringBuffer
                // as the text "null".
                JTextField jTextField = new JTextField(new StringBuffer(" ").append(subtitle).toString());
                jTextField.setFont(new Font(null, Font.BOLD, 11));
                jTextField.setEditable(false);
                jTextField.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
                jTextField.setMargin(NO_MARGIN);
                jPanel1.add(jTextField, BorderLayout.CENTER);
            }
            {
                JPanel jPanel2 = new JPanel();
                jPanel2.setLayout(new GridLayout(1, 2));
                {
                    JButton jButton = new JButton("Maximize");
                    jButton.setMargin(NO_MARGIN);
                    // An option of CLOSABLE (1) masked with MAXIMIZABLE (2) gives 0, so this
                    // button is disabled; NONE (0) disables both buttons.
                    if ((option & MAXIMIZABLE) > 0) {
                        jButton.addActionListener(this);
                    } else {
                        jButton.setEnabled(false);
                    }
                    jPanel2.add(jButton);
                }
                {
                    JButton jButton = new JButton("Close");
                    jButton.setMargin(NO_MARGIN);
                    if ((option & CLOSABLE) > 0) {
                        jButton.addActionListener(this);
                    } else {
                        jButton.setEnabled(false);
                    }
                    jPanel2.add(jButton);
                }
                jPanel1.add(jPanel2, BorderLayout.EAST);
            }
            jPanel.add(jPanel1, BorderLayout.NORTH);
        }
        jPanel.add(comp, BorderLayout.CENTER);
        // Only the title goes to the tab itself; the header and the component go into the wrapping
        // panel.
        super.addTab(title, jPanel);
    }

    public Object getSelectedUserObject() {
        return getUserObject(getSelectedIndex());
    }

    public Object getUserObject(final int index) {
        // Vector.elementAt throws ArrayIndexOutOfBoundsException for an out-of-range index, such
        // as -1 from getSelectedIndex when no tab is selected.
        return userObjects.elementAt(index);
    }

    public void removeSelectedTab() {
        removeTab(getSelectedIndex());
    }

    public void removeTab(final int index) {
        // The tab is removed first, then the entry at the same index, so both lists shift later
        // items down together.
        remove(index);
        userObjects.remove(index);
    }

    public void removeAllTabs() {
        removeAll();
        userObjects.removeAllElements();
    }

    // //////////////////////////////////////////////////////////////////////////////////
    /* Implements ActionListener */
    // //////////////////////////////////////////////////////////////////////////////////
    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        // Any button registered here removes the currently selected tab, whichever tab the clicked
        // button belongs to. With the shown add methods, only Close buttons are registered.
        removeSelectedTab();
    }
}

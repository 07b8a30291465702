/*
 * Holds a tab's owner and the two read-only text fields shown above its content. One field shows a
 * date and time in small plain type, the other a bold title, each framed with a dark grey line and
 * no margin. The date is set to the moment of construction.
 */
package pritalia.gui.tabs;

import java.awt.Color;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

public class TabHeader {
    private Object owner;
    public JTextField dateField;
    public JTextField titleField;

    public TabHeader(Object owner, String title) {
        this.owner = owner;
        dateField = new JTextField();
        dateField.setEditable(false);
        dateField.setFont(new Font(null, Font.PLAIN, 10));
        dateField.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
        dateField.setMargin(TabManager.EMPTY_INSETS);
        titleField = new JTextField();
        titleField.setFont(new Font(null, Font.BOLD, 11));
        titleField.setEditable(false);
        titleField.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
        titleField.setMargin(TabManager.EMPTY_INSETS);
        setDate(new Date());
        setTitle(title);
    }

    public Object getOwner() {
        return owner;
    }

    public void setDate(Date date) {
        String now = DateFormat.getDateTimeInstance().format(date);
        // Formatted in the default locale's date-and-time style and padded with one space on each
        // side.
        dateField.setText(new StringBuffer(" ").append(now).append(" ").toString());
    }

    public void setTitle(String title) {
        // Only a leading space is added here, unlike the date.
        titleField.setText(new StringBuffer(" ").append(title).toString());
    }
}

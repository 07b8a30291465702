/*
 * Swing action labelled "Show log" that opens the log window unless one is already open.
 */
package pritalia.util.log;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class LogAction extends AbstractAction {

	public LogAction() {
		super();
		setEnabled(true);
		putValue(NAME, "Show log");
	}

	public void actionPerformed(ActionEvent e) {
		Log.showWindow();
	}

}

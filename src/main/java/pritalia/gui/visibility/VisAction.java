/*
 * Swing action labelled Appearance that opens a new GUIVisFrame each time it fires.
 */
package pritalia.gui.visibility;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class VisAction extends AbstractAction {
	public VisAction() {
		super();
		setEnabled(true);
		putValue(Action.NAME, "Appearance");
	}
	
	public void actionPerformed(ActionEvent e) {
		new GUIVisFrame();
	}
	
}

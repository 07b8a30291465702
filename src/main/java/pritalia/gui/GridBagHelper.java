package pritalia.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Helps to do a GridBagLayout.
 */
public class GridBagHelper {
	/** Panel to set GridBagLayout on. **/
	private JPanel panel;

	/** Layout **/
	private GridBagLayout layout;

	/** Constraints. fill=BOTH, insets are all 2px to obtain a border around the element. **/
	public GridBagConstraints constraints;

	/**
	 * constraints is public and shared: grid fields are reset per call, but weights or anchor set
	 * by a caller carry over to later components.
	 */
	public GridBagHelper(JPanel panel) {
		this.panel = panel;
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		this.panel.setLayout(layout);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(2, 2, 2, 2);
	}

	/**
	 * Add an element to the GridBagLayout.
	 * Padding of 2 px on all sides.
	 * @param gridx Left edge.
	 * @param gridy Top edge.
	 * @param width Width.
	 * @param height Height.
	 * @param component Component to add.
	 */
	public void addComponent(int gridx, int gridy, int width, int height, JComponent component) {
		constraints.gridx = gridx;
		constraints.gridy = gridy;
		constraints.gridwidth = width;
		constraints.gridheight = height;

		// GridBagLayout stores a copy, so later changes to constraints affect only components
		// added afterwards.
		layout.setConstraints(component, constraints);
		panel.add(component);
	}
}

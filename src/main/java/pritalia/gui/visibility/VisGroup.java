/*
 * Holds a name and a flat array of id/mode pairs that VisRegistry.applySmartVis reads two entries
 * at a time; MODE_INVERTED flips the state.
 */
package pritalia.gui.visibility;

public class VisGroup {
	private String name;
	private int[] pairs; // id, [DIRECT|INVERTED]
	
	public static final int MODE_DIRECT = 0;
	public static final int MODE_INVERTED = 1;
	
	public VisGroup(String name, int[] pairs) {
		this.name = name;
		this.pairs = pairs;
	}

	public String getName() {
		return name;
	}

	public int[] getPairs() {
		return pairs;
	}
	
}

package pritalia.caret;

/**
 *
 * Hilfestellung fuer die Darstellung der Cursorposition.
 *
 */
public interface TabStopProvider {
    /**
     * Must return at least one stop, as 0-based columns in ascending order.
     */
    public int[] getTabStops ();
}

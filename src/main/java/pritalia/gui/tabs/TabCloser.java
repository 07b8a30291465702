package pritalia.gui.tabs;

/**
 * 
 * A {@link TabHandler} that removes the selected tab
 * of the {@link TabManager} supplied as the event's owner.
 * 
 */
public class TabCloser implements TabHandler {
    /**
     * The owner must be a TabManager; any other owner throws a ClassCastException.
     */
    public void handle(TabEvent event) {
        ((TabManager)event.getOwner()).removeSelected();
    }
}

package pritalia.gui.tabs;

/**
 * 
 * This class is used by {@link TabHandler}s as an argument
 * supplied by the {@link TabController} of a {@link TabManager}.
 * It contains information about the corresponding event.
 * 
 */
public class TabEvent {
    private Object owner;
    /**
     * Index of the tab that was selected when the event was created. It is not updated if tabs
     * move later.
     */
    private int    index;

    public TabEvent(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public Object getOwner() {
        return owner;
    }

    public int getIndex() {
        return index;
    }
}

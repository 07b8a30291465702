package pritalia.gui.tabs;

/**
 * 
 * If the owner of a tab of a {@link TabManager}
 * is an instance of this interface, it is signalled
 * when the tab's remove button is pressed, instead
 * of the tab being removed directly.
 * 
 */
public interface TabHandler {
    /**
     * Called instead of removal, so the handler decides whether the tab goes.
     */
    public void handle(TabEvent event);
}

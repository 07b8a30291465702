/*
 * Declares four parameterless void methods that implementing classes must supply.
 */
package pritalia.callback;

public interface Action {

    public void execute ();
    public void executeFor ();
    public void cancel ();
    public void finish ();
}

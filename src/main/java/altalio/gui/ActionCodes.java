/*
 * Integer codes that ComponentGroups.assign attaches to buttons, fields and popup entries, so that
 * one listener can tell its sources apart through ComponentGroups.getGroup and several components
 * can share one action. The values serve as switch case labels, so they must stay compile-time
 * constants and stay distinct, because two equal labels in one switch do not compile.
 */
package altalio.gui;

/**
 * Diese Codes werden verwendet, um mehreren Gui-Komponenten die selbe Aktion
 * zuordnen zu können.
 */
public class ActionCodes {

    // aus SitePanel
    public static final int LOAD_ACTION                 = 0;
    public static final int SAVE_ACTION                 = 1;
    public static final int MARK_ACTION                 = 2;
    public static final int CLEAR_ACTION                = 3;

    public static final int VALIDATE_ACTION             = 4;
    public static final int BROWSE_LOCAL_BUTTONS        = 5;
    public static final int START_VALIDATING_ACTION     = 6;
    public static final int STOP_VALIDATING_ACTION      = 7;
    public static final int BROWSE_LOCAL_FIELD          = 8;

    /**
     * SHOW_RESULT_ACTION through SET_NOT_VALID_ACTION are passed to the node popup menu in
     * SitePanel.addListeners.
     */
    public static final int BROWSE_REMOTE_FIELD         = 9;
    public static final int SHOW_RESULT_ACTION          = 10;
    public static final int EXCLUDE_FROM_MARK_ACTION    = 11;
    public static final int SET_UNCHECKED_ACTION        = 12;
    public static final int SET_VALID_ACTION            = 13;
    public static final int SET_NOT_VALID_ACTION        = 14;
    public static final int REFRESH_ACTION              = 15;

    public static final int UPDATE_ACTION               = 16;
    public static final int SHOW_HTML_ACTION            = 17;
}

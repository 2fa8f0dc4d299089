package braverix.reaxium_access_control.modules.seating_chart.callbacks;

/**
 * The interface On turn by turn callback.
 */
public interface OnTurnByTurnCallback {
    /**
     * On more turn by turn requested.
     */
    void onMoreTurnByTurnRequested();
}

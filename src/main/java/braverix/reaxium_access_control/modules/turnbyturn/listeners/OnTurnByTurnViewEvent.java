package braverix.reaxium_access_control.modules.turnbyturn.listeners;

/**
 * Defines the listener to receive notifications of turn by turn activation or deactivation
 */
public interface OnTurnByTurnViewEvent {

    // Called when a turn by turn is activated
    void turnByTurnActivated();

    // Called when a turn by turn is deactivated
    void turnByTurnDeactivated();

}

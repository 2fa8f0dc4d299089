/*
 * Holds five distinct integer event codes, spaced 1000 apart, for school bus routing screen
 * messages.
 */
package braverix.reaxium_access_control.modules.schoolbus.globals;

public class RoutingGlobals {

    public final static int REFRESH_COUNTERS_EVENT = 1000;
    public final static int SHOW_PASSENGERS_OF_THE_STOP = 2000;
    public final static int LEFT_STOP_NOTIFICATION = 3000;
    public final static int RE_INITIALIZE_SCANNER = 4000;
    public final static int REFRESH_TURN_BY_TURN = 5000;

}

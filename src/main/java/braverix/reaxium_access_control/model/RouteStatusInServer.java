package braverix.reaxium_access_control.model;

/**
 * Answer of the route traffic calls; only the response code is read.
 */
public class RouteStatusInServer extends AppBean {
}

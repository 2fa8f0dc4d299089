package braverix.reaxium_access_control.model;

/**
 * Asks the server for the information of one route.
 */
public class RequestNewRoute extends AppBean {

    private Long routeId;
    private Long deviceId;

    public void setRouteId(Long routeId) {
        this.routeId = routeId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }
}

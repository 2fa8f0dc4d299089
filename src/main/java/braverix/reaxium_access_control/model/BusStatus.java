/*
 * Plain holder for the live state of a route, with getters and setters only. Boxed ids and orders
 * can be null, while the count and the flag default to 0 and false, so a fresh object reports no
 * route and no stop order.
 */
package braverix.reaxium_access_control.model;

/**
 * State of the route in progress: next stop, stop by distance and users on board.
 */
public class BusStatus extends AppBean {

    /**
     * Boxed, so a status built before any route is chosen keeps null here.
     */
    private Long routeId;
    /**
     * Stop order and stop order by distance are nullable Integer values kept separately; no code
     * here relates one to the other.
     */
    private Integer stopOrder;
    private Integer stopOrderByDistance;
    private String traceId;
    /**
     * Starts at 0; the setter accepts any int, negatives included.
     */
    private int userCount;
    private ReaxiumLatLng reaxiumLatLng;
    /**
     * Defaults to false until a caller sets it.
     */
    private boolean theStopClose;

    public Long getRouteId() {
        return routeId;
    }

    public void setRouteId(Long routeId) {
        this.routeId = routeId;
    }

    public Integer getStopOrder() {
        return stopOrder;
    }

    public void setStopOrder(Integer stopOrder) {
        this.stopOrder = stopOrder;
    }

    public Integer getStopOrderByDistance() {
        return stopOrderByDistance;
    }

    public void setStopOrderByDistance(Integer stopOrderByDistance) {
        this.stopOrderByDistance = stopOrderByDistance;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public ReaxiumLatLng getReaxiumLatLng() {
        return reaxiumLatLng;
    }

    public void setReaxiumLatLng(ReaxiumLatLng reaxiumLatLng) {
        this.reaxiumLatLng = reaxiumLatLng;
    }

    public boolean isTheStopClose() {
        return theStopClose;
    }

    public void setTheStopClose(boolean theStopClose) {
        this.theStopClose = theStopClose;
    }
}

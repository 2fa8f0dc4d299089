/*
 * Plain fields with getters and setters and no logic; routeId and stopId are primitive ints that
 * read 0 until set.
 */
package braverix.reaxium_access_control.model;

import java.util.Date;

/**
 * A notification already sent during a route, so it is sent only once.
 */
public class RouteNotification extends AppBean {

    /**
     * An int here, while Routes and Stops hold route ids as Long, so values must be converted when
     * copied across.
     */
    private int routeId;
    private String traceId;
    /**
     * Free text; no fixed set of types or names is checked here.
     */
    private String notificationType;
    private String notificationName;
    /**
     * Mutable Date kept by reference by the setter.
     */
    private Date notificationDate;
    /**
     * Holds the stop ORDER of the stop the notification was sent for.
     */
    private int stopId;

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getNotificationName() {
        return notificationName;
    }

    public void setNotificationName(String notificationName) {
        this.notificationName = notificationName;
    }

    public Date getNotificationDate() {
        return notificationDate;
    }

    public void setNotificationDate(Date notificationDate) {
        this.notificationDate = notificationDate;
    }

    public int getStopId() {
        return stopId;
    }

    /**
     * Because the field holds the stop order, match it against Stops.getStopOrder, not
     * Stops.getStopId.
     */
    public void setStopId(int stopId) {
        this.stopId = stopId;
    }
}

/*
 * Groups a user, a stop, an integer traffic type and an access time string for one list row.
 */
package braverix.reaxium_access_control.model;

public class UserRelatedToTheRouteBean {

    private User user;
    private Stops stops;
    /**
     * UserRelatedWithTheRouteAdapter returns this as the row's view type, and values 1, 2 and 3
     * select its three row layouts.
     */
    private int trafficType;
    /**
     * Kept as text and shown in the row exactly as stored.
     */
    private String accessTime;

    public Stops getStops() {
        return stops;
    }

    public void setStops(Stops stops) {
        this.stops = stops;
    }

    public int getTrafficType() {
        return trafficType;
    }

    public void setTrafficType(int trafficType) {
        this.trafficType = trafficType;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getAccessTime() {
        return accessTime;
    }

    public void setAccessTime(String accessTime) {
        this.accessTime = accessTime;
    }
}

/*
 * Holds a device's route and user-tracking data as a Gson-mapped bean: two route ids and two lists
 * of user ids, each bound to a snake_case JSON key by its @SerializedName annotation.
 */
package braverix.reaxium_access_control.modules.location_services.model;

import com.google.gson.annotations.SerializedName;

import braverix.reaxium_access_control.model.AppBean;

import java.util.List;

public class DeviceActivity extends AppBean {

    /**
     * Boxed Long, so it stays null when the key is absent from the JSON or was never set.
     */
    @SerializedName("route_id_in_progress")
    private Long routeIdInProgress;

    /**
     * The getter and setter hand out and keep this exact list reference, so a caller's later
     * changes to the list show up in the bean.
     */
    @SerializedName("users_on_route")
    private List<Long> usersOnRoute;

    @SerializedName("route_id")
    private Long routeId;


    @SerializedName("users_in_track")
    private List<Long> usersInTrack;

    public Long getRouteIdInProgress() {
        return routeIdInProgress;
    }

    public void setRouteIdInProgress(Long routeIdInProgress) {
        this.routeIdInProgress = routeIdInProgress;
    }

    public List<Long> getUsersOnRoute() {
        return usersOnRoute;
    }

    public void setUsersOnRoute(List<Long> usersOnRoute) {
        this.usersOnRoute = usersOnRoute;
    }

    public Long getRouteId() {
        return routeId;
    }

    public void setRouteId(Long routeId) {
        this.routeId = routeId;
    }

    public List<Long> getUsersInTrack() {
        return usersInTrack;
    }

    public void setUsersInTrack(List<Long> usersInTrack) {
        this.usersInTrack = usersInTrack;
    }
}

/*
 * Groups the users expected for one activity, given by its server id, at one place. setUsers
 * stores the list reference it is given and getUsers returns that same reference, so a change made
 * through either side is seen by both; the list stays null until it is set.
 */
package braverix.reaxium_access_control.modules.attendance.model;

import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.User;

import java.util.List;

/**
 * The users expected in an activity at a place.
 */
public class ActivitiesUsers extends AppBean {

    private long id;
    private long activityIdSystem;
    private long placeId;
    private List<User> users;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getActivityIdSystem() {
        return activityIdSystem;
    }

    public void setActivityIdSystem(long activityIdSystem) {
        this.activityIdSystem = activityIdSystem;
    }

    public long getPlaceId() {
        return placeId;
    }

    public void setPlaceId(long placeId) {
        this.placeId = placeId;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}

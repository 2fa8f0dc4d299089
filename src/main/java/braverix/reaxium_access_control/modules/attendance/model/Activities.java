package braverix.reaxium_access_control.modules.attendance.model;

import braverix.reaxium_access_control.model.AppBean;

/**
 * An activity students attend (a class, a subject).
 */
public class Activities extends AppBean {

    /**
     * Local row id.
     */
    private long id;
    /**
     * Id of the activity in the server.
     */
    private long activityIdSystem;
    private String name;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Plain data holder for one attendance access record: a user, an activity, a place, a trace id and
 * a time, plus a flag for whether it has reached the server. Each field is read and written only
 * through its own getter and setter, with no checks or derived values, so callers keep the fields
 * consistent with each other.
 */
package braverix.reaxium_access_control.modules.attendance.model;

import braverix.reaxium_access_control.model.AppBean;

/**
 * One IN or OUT of a user in a classroom attendance.
 */
public class AccessControlAttendance extends AppBean {

    /**
     * Local row id.
     */
    private long _ID;
    /**
     * Boxed, so unlike the other ids it can be null when no user was set; unboxing that null into
     * a long throws a NullPointerException.
     */
    private Long userId;
    private String userAccessType;
    /**
     * Epoch milliseconds.
     */
    private long accessDate;
    private String traceId;
    /**
     * Primitive, so an activity that was never set reads as 0, not null.
     */
    private long activityId;
    /**
     * Already registered in the server.
     */
    private boolean onTheCloud;
    /**
     * Traffic type name, "IN" or "OUT".
     */
    private String accessType;
    /**
     * Held as an int like Places.placeId; passing it to the long setter of ActivitiesUsers widens
     * it implicitly, while the reverse needs a cast.
     */
    private int placeId;

    public long get_ID() {
        return _ID;
    }

    public void set_ID(long _ID) {
        this._ID = _ID;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserAccessType() {
        return userAccessType;
    }

    public void setUserAccessType(String userAccessType) {
        this.userAccessType = userAccessType;
    }

    public long getAccessDate() {
        return accessDate;
    }

    public void setAccessDate(long accessDate) {
        this.accessDate = accessDate;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public boolean isOnTheCloud() {
        return onTheCloud;
    }

    public void setOnTheCloud(boolean onTheCloud) {
        this.onTheCloud = onTheCloud;
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }
}

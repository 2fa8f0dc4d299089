/*
 * Binds a user id to a time window given by a start and an end date.
 */
package braverix.reaxium_access_control.model;

import java.util.Date;

/**
 * A user assigned to a route between two dates.
 */
public class UserAtRoute extends AppBean {

    private Long userId;
    /**
     * The setters take any pair of dates, so callers keep startTime before endTime.
     */
    private Date startTime;
    private Date endTime;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}

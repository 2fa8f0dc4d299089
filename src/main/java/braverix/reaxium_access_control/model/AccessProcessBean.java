package braverix.reaxium_access_control.model;

import braverix.reaxium_access_control.modules.schoolbus.enums.AccessSituation;

import java.util.Date;

/**
 * Result of one access process (who, IN or OUT, when and in which situation), handed back to the
 * screen.
 */
public class AccessProcessBean extends AppBean {

    /**
     * Local row id of the stored access, used to mark it as synced later.
     */
    private long accessId;
    private int accessSituationId;
    private Date date;
    private String trafficInfo;
    private int trafficTypeId;
    private String trafficTypeName;
    private User user;

    public long getAccessId() {
        return accessId;
    }

    public void setAccessId(long accessId) {
        this.accessId = accessId;
    }

    public int getAccessSituationId() {
        return accessSituationId;
    }

    public void setAccessSituationId(int accessSituationId) {
        this.accessSituationId = accessSituationId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getTrafficInfo() {
        return trafficInfo;
    }

    public void setTrafficInfo(String trafficInfo) {
        this.trafficInfo = trafficInfo;
    }

    public int getTrafficTypeId() {
        return trafficTypeId;
    }

    public void setTrafficTypeId(int trafficTypeId) {
        this.trafficTypeId = trafficTypeId;
    }

    public String getTrafficTypeName() {
        return trafficTypeName;
    }

    public void setTrafficTypeName(String trafficTypeName) {
        this.trafficTypeName = trafficTypeName;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Same rule as AccessControl: anything but the regular situation is a flagged access.
     */
    public boolean isFlaggedAccess() {
        return accessSituationId != AccessSituation.REGULAR_SITUATION.getSituationId();
    }
}

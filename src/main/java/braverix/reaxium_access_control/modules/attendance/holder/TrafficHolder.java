/*
 * Serializable bean for one traffic record. It carries numeric ids for the user, device, traffic
 * type, access type, activity and department. It also carries a free-text info string, a trace id,
 * and display strings for elapsed time, activity name and department name. Every accessor only
 * reads or writes its field, with no checks, so unset numeric fields stay 0 and unset strings stay
 * null.
 */
package braverix.reaxium_access_control.modules.attendance.holder;

import java.io.Serializable;

/**
 * Implementing Serializable lets an instance pass through Java serialization; every field here is
 * a primitive or a String, so all of them are written.
 */
public class TrafficHolder implements Serializable{

    /**
     * User, device, activity and department ids are long, while traffic type and access type ids
     * are int.
     */
    private long userId;
    private long deviceId;
    private int trafficTypeId;
    private int accessTypeId;
    private String trafficInfo;
    private String traceId;
    private long activityId;
    private long departmentId;

    /**
     * Elapsed time is kept as text, so whatever format the caller sets is stored and returned
     * unchanged.
     */
    private String elapsedTime;
    private String activityName;

    public long getUserId(){ return userId; }

    public void setUserId(long userId){ this.userId = userId; }

    public long getDeviceId(){ return deviceId; }

    public void setDeviceId(long deviceId){ this.deviceId = deviceId; }

    public int getTrafficTypeId(){ return trafficTypeId; }

    public void setTrafficTypeId(int trafficTypeId){ this.trafficTypeId = trafficTypeId; }

    public int getAccessTypeId(){ return accessTypeId; }

    public void setAccessTypeId(int accessTypeId){ this.accessTypeId = accessTypeId; }

    public String getTrafficInfo(){ return trafficInfo; }

    public void setTrafficInfo(String trafficInfo){ this.trafficInfo = trafficInfo; }

    public String getTraceId(){ return traceId; }

    public void setTraceId(String traceId){ this.traceId = traceId; }

    public long getActivityId(){ return activityId; }

    public void setActivityId(long activityId){ this.activityId = activityId; }

    public long getDepartmentId(){ return departmentId; }

    public void setDepartmentId(long departmentId){ this.departmentId = departmentId; }

    public String getElapsedTime(){ return elapsedTime; }

    public void setElapsedTime(String elapsedTime){ this.elapsedTime = elapsedTime; }

    public String getActivityName(){ return activityName; }

    public void setActivityName(String activityName){ this.activityName = activityName; }

    public String getDepartmentName(){ return departmentName; }

    public void setDepartmentName(String departmentName){ this.departmentName = departmentName; }

    /**
     * Declared after the accessors but still an ordinary instance field; it is serialized and
     * defaults to null like the other strings.
     */
    private String departmentName;
}

/*
 * Records one clock event of an employee: where and when it was taken, and whether the server has
 * it. Most members are plain accessors. Two of them read the stored datetime text: one turns it
 * into a Date through DateUtil, and the other compares its leading part with the current time
 * formatted for New York.
 */
package braverix.reaxium_access_control.modules.employee_attendance.model;

import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.DateUtil;
import braverix.reaxium_access_control.model.AppBean;

import java.text.ParseException;
import java.util.Date;

/**
 * A clock in or clock out of an employee.
 */
public class EmployeeAttendance extends AppBean {

    /**
     * Local row id.
     */
    private int localID;
    /**
     * Boxed, so it reads null until set, while deviceId is a plain long that starts at 0.
     */
    private Long userId;
    private long deviceId;
    private String businessName;
    private int accessTypeId;
    /**
     * 1 clock in, 2 clock out.
     */
    private int trafficTypeId;
    /**
     * New York time, written by DateUtil.formatInNewYork.
     */
    private String datetime;
    /**
     * The coordinates are kept as text and are not parsed here.
     */
    private String latitude;
    private String longitude;
    /**
     * 1 once the server has it.
     */
    private int synced;
    /**
     * Name of an AttendanceType constant.
     */
    private String attendanceType;

    public int getLocalID() {
        return localID;
    }

    public void setLocalID(int localID) {
        this.localID = localID;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public int getAccessTypeId() {
        return accessTypeId;
    }

    public void setAccessTypeId(int accessTypeId) {
        this.accessTypeId = accessTypeId;
    }

    public int getTrafficTypeId() {
        return trafficTypeId;
    }

    public void setTrafficTypeId(int trafficTypeId) {
        this.trafficTypeId = trafficTypeId;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getSynced() {
        return synced;
    }

    public void setSynced(int synced) {
        this.synced = synced;
    }

    public String getAttendanceType() {
        return attendanceType;
    }

    public void setAttendanceType(String attendanceType) {
        this.attendanceType = attendanceType;
    }

    /**
     * The datetime as a Date, null when it is missing or cannot be read.
     */
    public Date getAttendanceDateTime() {
        // Without a datetime there is nothing to parse, so null is returned before DateUtil is
        // called.
        if (datetime == null) {
            return null;
        }
        try {
            return DateUtil.parseStringToDate(datetime);
        } catch (ParseException e) {
            // The failure is logged together with the text and then swallowed, so a caller sees
            // only null.
            Log.e(GGGlobalValues.TRACE_ID, "Unreadable attendance datetime: " + datetime, e);
            return null;
        }
    }

    /**
     * True when the record was taken today, New York time.
     */
    public boolean isToday() {
        // A null datetime gives false before any formatting. Otherwise the current time is written
        // by the same DateUtil.formatInNewYork, its first 10 characters are kept, and the result
        // is true only when datetime begins with them.
        return datetime != null && datetime.startsWith(DateUtil.formatInNewYork(new Date()).substring(0, 10));
    }
}

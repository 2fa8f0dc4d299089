package braverix.reaxium_access_control.modules.attendance.model;

import braverix.reaxium_access_control.model.AppBean;

/**
 * A classroom attendance session: the activity, the place and its trace.
 */
public class Attendance extends AppBean {

    private Activities activity;
    private Places place;
    /**
     * "<deviceId>_<millis>" of the attendance session.
     */
    private String traceId;
    private int deviceId;
    /**
     * Duration of the session as the chronometer showed it.
     */
    private String elapsedTime;

    public Activities getActivity() {
        return activity;
    }

    public void setActivity(Activities activity) {
        this.activity = activity;
    }

    public Places getPlace() {
        return place;
    }

    public void setPlace(Places place) {
        this.place = place;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(String elapsedTime) {
        this.elapsedTime = elapsedTime;
    }
}

/*
 * Holds one application error event as plain fields, each with a getter and setter and no other
 * logic; EventDataRequest groups a list of these into one request. Nothing is validated or
 * defaulted here, so the strings stay null and the three int ids stay 0 until a caller sets them.
 */
package braverix.reaxium_access_control.model;

/**
 * An error event of the application, kept locally until it reaches the events server.
 */
public class Event extends AppBean {

    private String appVersion;
    private String businessName;
    private String deviceImei;
    private String errorMessage;
    /**
     * Stored as text, not as a Date; this class applies no format, so the string is exactly what
     * the caller passed.
     */
    private String eventDate;
    private String stacktrace;
    private String userInfo;
    /**
     * Primitive ints: an id that was never set reads 0, the same as one set to 0 on purpose.
     */
    private int eventTypeId;
    private int platformId;
    private int userId;
    /**
     * Local row id of the stored event.
     */
    private String localId;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getDeviceImei() {
        return deviceImei;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getStacktrace() {
        return stacktrace;
    }

    public void setStacktrace(String stacktrace) {
        this.stacktrace = stacktrace;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public int getEventTypeId() {
        return eventTypeId;
    }

    public void setEventTypeId(int eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getLocalId() {
        return localId;
    }

    /**
     * A String here, while Messages keeps its localId as an int.
     */
    public void setLocalId(String localId) {
        this.localId = localId;
    }
}

/*
 * Holds one reading of the device's position, with its movement data, its timing and two flags,
 * all through plain accessors. Measured values such as accuracy, speed and altitude are kept as
 * text, while the timestamp, lag and flags are numbers. toString lists every field by name, and it
 * is the only member that reads the reported bearing back.
 */
package braverix.reaxium_access_control.modules.location_services.model;

import braverix.reaxium_access_control.model.AppBean;

/**
 * A location of the device, stored until it is sent to the server.
 */
public class DeviceLocation extends AppBean {

    /**
     * Local row id.
     */
    private int id;
    /**
     * Text, so no conversion or range check happens here.
     */
    private String latitude;
    private String longitude;
    private String accuracy;
    /**
     * Bearing worked out from the previous location.
     */
    private String bearing;
    /**
     * Bearing the location provider reported.
     */
    private String bearingFromGoogleMap;
    /**
     * Nothing here keeps date and dateTimestamp in step; each one is set on its own.
     */
    private String date;
    /**
     * Plain long, 0 until set.
     */
    private long dateTimestamp;
    private String speed;
    /**
     * Held as text; this class does not work it out from two locations.
     */
    private String distanceFromLastLocation;
    private String altitude;
    /**
     * Name of the source of the reading, stored as given.
     */
    private String provider;
    /**
     * Seconds since the previous location.
     */
    private int lagTime;
    /**
     * 1 for a simulated location.
     */
    private int isSimulated;
    /**
     * 1 once the server has it.
     */
    private int isSynced;

    /**
     * Returns 0 until setId is called.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getBearing() {
        return bearing;
    }

    public void setBearing(String bearing) {
        this.bearing = bearing;
    }

    /**
     * There is a setter but no getter, so toString is the only place this value is read.
     */
    public void setBearingFromGoogleMap(String bearingFromGoogleMap) {
        this.bearingFromGoogleMap = bearingFromGoogleMap;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getDateTimestamp() {
        return dateTimestamp;
    }

    public void setDateTimestamp(long dateTimestamp) {
        this.dateTimestamp = dateTimestamp;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getDistanceFromLastLocation() {
        return distanceFromLastLocation;
    }

    public void setDistanceFromLastLocation(String distanceFromLastLocation) {
        this.distanceFromLastLocation = distanceFromLastLocation;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public int getLagTime() {
        return lagTime;
    }

    public void setLagTime(int lagTime) {
        this.lagTime = lagTime;
    }

    /**
     * Returns 0 until set, so an unset reading does not count as simulated.
     */
    public int getIsSimulated() {
        return isSimulated;
    }

    public void setIsSimulated(int isSimulated) {
        this.isSimulated = isSimulated;
    }

    /**
     * Returns 0 until set, so a new location reads as not yet with the server.
     */
    public int getIsSynced() {
        return isSynced;
    }

    public void setIsSynced(int isSynced) {
        this.isSynced = isSynced;
    }

    @Override
    public String toString() {
        // Every field appears, both bearings included, and text fields that were never set print
        // as null, so one log line shows the whole reading.
        return "DeviceLocation{id=" + id
                + ", latitude=" + latitude
                + ", longitude=" + longitude
                + ", accuracy=" + accuracy
                + ", bearing=" + bearing
                + ", bearingFromGoogleMap=" + bearingFromGoogleMap
                + ", date=" + date
                + ", dateTimestamp=" + dateTimestamp
                + ", speed=" + speed
                + ", distanceFromLastLocation=" + distanceFromLastLocation
                + ", altitude=" + altitude
                + ", provider=" + provider
                + ", lagTime=" + lagTime
                + ", isSimulated=" + isSimulated
                + ", isSynced=" + isSynced + "}";
    }
}

/*
 * Holds one geographic point with the radius, angle, owning stop, distance from the device and
 * timestamp that go with it, plus an int flag that marks a real point (0) or a fake oblong
 * perimeter point (1). The LatLng constructor copies only latitude and longitude, and every other
 * field keeps its default until a setter is called.
 */
package braverix.reaxium_access_control.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class ReaxiumLatLng extends AppBean{

    private double latitude;
    private double longitude;

    /**
     * The setters for radio and angle take any int with no range check.
     */
    private int radio;
    private int angle;

    private Stops belongToStop;
    private double distanceFromDevice;

    private Date locationDateTime;

    /*0: if it is real
    * 1: if it is a fake perimeter (oblong shape)*/
    private int fakePerimeter = 0;

    public ReaxiumLatLng() {
    }

    /**
     * A null LatLng is accepted and leaves both coordinates at their default 0.0 instead of
     * failing.
     */
    public ReaxiumLatLng(LatLng latLng){
        if(latLng != null){
            setLatitude(latLng.latitude);
            setLongitude(latLng.longitude);
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getRadio() {
        return radio;
    }

    public void setRadio(int radio) {
        this.radio = radio;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public Stops getBelongToStop() {
        return belongToStop;
    }

    public void setBelongToStop(Stops belongToStop) {
        this.belongToStop = belongToStop;
    }

    public double getDistanceFromDevice() {
        return distanceFromDevice;
    }

    public void setDistanceFromDevice(double distanceFromDevice) {
        this.distanceFromDevice = distanceFromDevice;
    }

    public Date getLocationDateTime() {
        return locationDateTime;
    }

    public void setLocationDateTime(Date locationDateTime) {
        this.locationDateTime = locationDateTime;
    }

    public int getFakePerimeter() {
        return fakePerimeter;
    }

    public void setFakePerimeter(int fakePerimeter) {
        this.fakePerimeter = fakePerimeter;
    }
}

/*
 * Plain holder of the bus id and number, both kept as text with no format check.
 */
package braverix.reaxium_access_control.model;

/**
 * Bus the device is installed in.
 */
public class Device extends AppBean {

    private String busId;
    private String busNumber;

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }

    public String getBusNumber() {
        return busNumber;
    }

    public void setBusNumber(String busNumber) {
        this.busNumber = busNumber;
    }
}

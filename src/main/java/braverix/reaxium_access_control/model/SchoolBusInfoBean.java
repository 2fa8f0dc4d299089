/*
 * Holds a single bus number string with a getter and setter and no checks.
 */
package braverix.reaxium_access_control.model;

public class SchoolBusInfoBean extends AppBean {

    private String busNumber;

    public String getBusNumber() {
        return busNumber;
    }

    public void setBusNumber(String busNumber) {
        this.busNumber = busNumber;
    }
}

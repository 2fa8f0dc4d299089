/*
 * Carries one page of passengers for the seating chart, together with a flag that tells whether
 * this page is the last.
 */
package braverix.reaxium_access_control.modules.seating_chart.model;

import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.User;

import java.util.List;

/**
 * A page of passengers.
 */
public class PassengersDTO extends AppBean {

    private List<User> passengers;
    /**
     * True when the page holds the last passengers.
     */
    private boolean lastRecords;

    public List<User> getPassengers() {
        return passengers;
    }

    public void setPassengers(List<User> passengers) {
        this.passengers = passengers;
    }

    /**
     * False means more passengers remain beyond this page.
     */
    public boolean isLastRecords() {
        return lastRecords;
    }

    public void setLastRecords(boolean lastRecords) {
        this.lastRecords = lastRecords;
    }
}

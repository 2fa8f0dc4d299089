/*
 * Holds one stop row of the stop list as display strings: description, stop number, order, time
 * and a student text, plus the users attached through setUserList. The caller sets every field.
 * Nothing here is derived or checked.
 */
package braverix.reaxium_access_control.modules.schoolbus.expansion;

import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.User;

import java.util.List;

/**
 * A stop row of the stop list.
 */
public class ExpandableModel extends AppBean {

    private String stopDescription;
    /**
     * Number of the stop as shown to the driver.
     */
    private String stopId;
    /**
     * Kept as text like the other fields, so ordering rows by it would compare strings, where "10"
     * sorts before "9".
     */
    private String stopOrder;
    private String stopTime;
    private String studentText;
    private List<User> userList;

    public String getStopDescription() {
        return stopDescription;
    }

    public void setStopDescription(String stopDescription) {
        this.stopDescription = stopDescription;
    }

    public String getStopId() {
        return stopId;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public String getStopOrder() {
        return stopOrder;
    }

    public void setStopOrder(String stopOrder) {
        this.stopOrder = stopOrder;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public String getStudentText() {
        return studentText;
    }

    public void setStudentText(String studentText) {
        this.studentText = studentText;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }
}

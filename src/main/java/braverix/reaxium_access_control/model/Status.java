/*
 * Holds a status id and name with setters only; statusId is a boxed Long that may be null.
 */
package braverix.reaxium_access_control.model;

public class Status extends AppBean {

    private Long statusId;
    private String statusName;

    public void setStatusId(Long statusId) {
        this.statusId = statusId;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }
}

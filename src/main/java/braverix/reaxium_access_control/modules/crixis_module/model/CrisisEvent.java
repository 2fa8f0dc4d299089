/*
 * Records one crisis event of a student: who acted, which contact took part, where the student was
 * taken and when. Every field is set and read through plain accessors, and no value is checked or
 * derived. The ids are boxed Longs, so each stays null until it is set.
 */
package braverix.reaxium_access_control.modules.crixis_module.model;

import braverix.reaxium_access_control.model.AppBean;

/**
 * An identification or reunification of a student in a crisis.
 */
public class CrisisEvent extends AppBean {

    /**
     * "Identification" or "Reunification".
     */
    private String type;
    /**
     * Kept as text; nothing here parses it, so its format is whatever the setter was given.
     */
    private String dateTime;
    /**
     * Same name as the trace_id field of PersonToReunification, and the underscore is kept in
     * getTrace_id and setTrace_id too.
     */
    private String trace_id;
    private Long administratorId;
    private String administratorFullName;
    /**
     * Null when the person was released to an unknown contact.
     */
    private Long contactId;
    private String contactFullName;
    private String contactPhoneNumber;
    /**
     * The whole destination object is held, not only its id; its toString gives the destination
     * name.
     */
    private CrisisDestination crisisDestination;
    /**
     * Boxed Long, so an event without a student reads null rather than 0.
     */
    private Long studentId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getTrace_id() {
        return trace_id;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

    public Long getAdministratorId() {
        return administratorId;
    }

    public void setAdministratorId(Long administratorId) {
        this.administratorId = administratorId;
    }

    public String getAdministratorFullName() {
        return administratorFullName;
    }

    public void setAdministratorFullName(String administratorFullName) {
        this.administratorFullName = administratorFullName;
    }

    public Long getContactId() {
        return contactId;
    }

    public void setContactId(Long contactId) {
        this.contactId = contactId;
    }

    public String getContactFullName() {
        return contactFullName;
    }

    public void setContactFullName(String contactFullName) {
        this.contactFullName = contactFullName;
    }

    public String getContactPhoneNumber() {
        return contactPhoneNumber;
    }

    public void setContactPhoneNumber(String contactPhoneNumber) {
        this.contactPhoneNumber = contactPhoneNumber;
    }

    public CrisisDestination getCrisisDestination() {
        return crisisDestination;
    }

    public void setCrisisDestination(CrisisDestination crisisDestination) {
        this.crisisDestination = crisisDestination;
    }

    public Long getStudentId() {
        return studentId;
    }

    public void setStudentId(Long studentId) {
        this.studentId = studentId;
    }
}

/*
 * Carries one crisis record of a person waiting for reunification, with the person, school,
 * department, crisis, administrator and contacts in flat fields. Each accessor reads or writes its
 * field directly, with no checks, and the snake_case names carry over to the accessors, such as
 * getPerson_first_name. The int fields start at 0 and the text fields at null, while the contact
 * list starts empty.
 */
package braverix.reaxium_access_control.modules.crixis_module.model;

import braverix.reaxium_access_control.model.AppBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A person identified in a crisis, waiting to be reunified with a contact. Field names are the
 * JSON keys.
 */
public class PersonToReunification extends AppBean {

    /**
     * Text tag of the record; CrisisEvent keeps a field of the same name.
     */
    private String trace_id;
    /**
     * Date of the traffic, kept as text and not parsed here.
     */
    private String traffic_date;
    /**
     * Starts at 0, as do the other int fields here.
     */
    private int crisis_id;
    private int department_id;
    private String department_name;
    /**
     * The destination object itself; its toString gives its name.
     */
    private CrisisDestination destination;
    private String person_first_name;
    private String person_last_name;
    /**
     * Document id of the person.
     */
    private String person_id;
    private String person_photo;
    /**
     * Starts at 0; person_status_name is kept beside it and is not derived from it.
     */
    private int person_status_id;
    private String person_status_name;
    /**
     * User id of the person, as text.
     */
    private String person_user_id;
    /**
     * Text, unlike the int crisis_id and department_id.
     */
    private String school_id;
    private String school_name;
    private String user_email;
    private String user_phone_number;
    /**
     * 2 student, 3 contact, anything else an employee.
     */
    private int user_type_id;
    /**
     * Text here, while CrisisEvent keeps administratorId as a Long.
     */
    private String administrator_id;
    private String administrator_name;
    /**
     * Never null unless set so: callers add to it.
     */
    private List<Contact> contacts = new ArrayList<>();

    public String getTrace_id() {
        return trace_id;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

    public String getTraffic_date() {
        return traffic_date;
    }

    public void setTraffic_date(String traffic_date) {
        this.traffic_date = traffic_date;
    }

    public int getCrisis_id() {
        return crisis_id;
    }

    public void setCrisis_id(int crisis_id) {
        this.crisis_id = crisis_id;
    }

    public int getDepartment_id() {
        return department_id;
    }

    public void setDepartment_id(int department_id) {
        this.department_id = department_id;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public void setDepartment_name(String department_name) {
        this.department_name = department_name;
    }

    public CrisisDestination getDestination() {
        return destination;
    }

    public void setDestination(CrisisDestination destination) {
        this.destination = destination;
    }

    public String getPerson_first_name() {
        return person_first_name;
    }

    public void setPerson_first_name(String person_first_name) {
        this.person_first_name = person_first_name;
    }

    public String getPerson_last_name() {
        return person_last_name;
    }

    public void setPerson_last_name(String person_last_name) {
        this.person_last_name = person_last_name;
    }

    public String getPerson_id() {
        return person_id;
    }

    public void setPerson_id(String person_id) {
        this.person_id = person_id;
    }

    public String getPerson_photo() {
        return person_photo;
    }

    public void setPerson_photo(String person_photo) {
        this.person_photo = person_photo;
    }

    public int getPerson_status_id() {
        return person_status_id;
    }

    public void setPerson_status_id(int person_status_id) {
        this.person_status_id = person_status_id;
    }

    public String getPerson_status_name() {
        return person_status_name;
    }

    public void setPerson_status_name(String person_status_name) {
        this.person_status_name = person_status_name;
    }

    public String getPerson_user_id() {
        return person_user_id;
    }

    public void setPerson_user_id(String person_user_id) {
        this.person_user_id = person_user_id;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getUser_phone_number() {
        return user_phone_number;
    }

    public void setUser_phone_number(String user_phone_number) {
        this.user_phone_number = user_phone_number;
    }

    /**
     * Returns 0 when never set, which the rule on the field counts as an employee.
     */
    public int getUser_type_id() {
        return user_type_id;
    }

    public void setUser_type_id(int user_type_id) {
        this.user_type_id = user_type_id;
    }

    public String getAdministrator_id() {
        return administrator_id;
    }

    public void setAdministrator_id(String administrator_id) {
        this.administrator_id = administrator_id;
    }

    public String getAdministrator_name() {
        return administrator_name;
    }

    public void setAdministrator_name(String administrator_name) {
        this.administrator_name = administrator_name;
    }

    /**
     * Returns the list itself, so adding to it changes this record.
     */
    public List<Contact> getContacts() {
        return contacts;
    }

    /**
     * Keeps the given list object, not a copy of it.
     */
    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }
}

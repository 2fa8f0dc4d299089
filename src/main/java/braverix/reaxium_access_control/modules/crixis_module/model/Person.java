package braverix.reaxium_access_control.modules.crixis_module.model;

import braverix.reaxium_access_control.model.User;

import java.util.List;

/**
 * A user (student, employee or contact) seen through a crisis: his status and where he is taken.
 */
public class Person extends User {

    /**
     * User id of the person, as text.
     */
    private String personId;
    /**
     * Crisis status of the person (1 identified ... 7 released).
     */
    private int personStatusId;
    private String personStatusName;
    private CrisisDestination destination;
    private List<Contact> contacts;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public int getPersonStatusId() {
        return personStatusId;
    }

    public void setPersonStatusId(int personStatusId) {
        this.personStatusId = personStatusId;
    }

    public String getPersonStatusName() {
        return personStatusName;
    }

    public void setPersonStatusName(String personStatusName) {
        this.personStatusName = personStatusName;
    }

    public CrisisDestination getDestination() {
        return destination;
    }

    public void setDestination(CrisisDestination destination) {
        this.destination = destination;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }
}

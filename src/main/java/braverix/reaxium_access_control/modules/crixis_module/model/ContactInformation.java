/*
 * Holds one contact of a person in plain fields, each with its own getter and setter; nothing is
 * computed or checked, so every value is what the last setter put in, and starts as null, or 0 for
 * personType.
 */
package braverix.reaxium_access_control.modules.crixis_module.model;

import braverix.reaxium_access_control.model.AppBean;

import java.util.List;

/**
 * A contact of a person as the contact screens show it.
 */
public class ContactInformation extends AppBean {

    /**
     * Text id, while CrisisEvent keeps its contactId as a Long.
     */
    private String contactId;
    private String contactFirstName;
    private String contactLastName;
    private String contactEmail;
    private String personStatusName;
    /**
     * 3 for a contact.
     */
    private int personType;
    /**
     * Starts null, and the getter hands back the stored list itself, so changes made through it
     * reach this contact.
     */
    private List<String> phoneNumbers;
    private String schoolName;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactFirstName() {
        return contactFirstName;
    }

    public void setContactFirstName(String contactFirstName) {
        this.contactFirstName = contactFirstName;
    }

    public String getContactLastName() {
        return contactLastName;
    }

    public void setContactLastName(String contactLastName) {
        this.contactLastName = contactLastName;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getPersonStatusName() {
        return personStatusName;
    }

    public void setPersonStatusName(String personStatusName) {
        this.personStatusName = personStatusName;
    }

    /**
     * Returns 0 when never set, which is not the contact value 3.
     */
    public int getPersonType() {
        return personType;
    }

    public void setPersonType(int personType) {
        this.personType = personType;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }
}

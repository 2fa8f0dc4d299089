/*
 * Holds the server's description of a created contact, with getters only except for a phoneNumbers
 * setter. Its nested Relationship shares a simple name with StackeholderObject.Relationship, so
 * code using both must qualify them.
 */
package braverix.reaxium_access_control.model;

import java.util.List;

/**
 * The contact created by the server.
 */
public class StackeholderResponse extends AppBean {

    private int userId;
    private String firstName;
    private String firstLastName;
    private String birthdate;
    private String email;
    private String userPhoto;
    private int businessId;
    private int userTypeId;
    /**
     * Plain strings here, while the request sends PhoneNumber objects that also carry a name.
     */
    private List<String> phoneNumbers;
    private List<Relationship> relationship;

    public int getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFirstLastName() {
        return firstLastName;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getEmail() {
        return email;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public int getBusinessId() {
        return businessId;
    }

    public int getUserTypeId() {
        return userTypeId;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public List<Relationship> getRelationship() {
        return relationship;
    }

    /**
     * The user the new contact is related to.
     */
    public static class Relationship extends AppBean {

        /**
         * Primitive int: reads 0 if never set.
         */
        private int userId;

        public int getUserId() {
            return userId;
        }
    }
}

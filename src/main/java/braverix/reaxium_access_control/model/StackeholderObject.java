/*
 * Builds the body of a create-contact request: one user, the phone numbers, the stakeholder types
 * and the related users, each set through a setter. Two nested static classes carry the contact
 * type and the related user id.
 */
package braverix.reaxium_access_control.model;

import java.util.List;

/**
 * Request to create a contact (stakeholder) of a user.
 */
public class StackeholderObject extends AppBean {

    /**
     * The one user to create.
     */
    private User users;
    private List<PhoneNumber> phoneNumbers;
    private List<Stakeholder> stakeholder;
    /**
     * Lists are stored by reference; nothing here checks that they are non-null or non-empty.
     */
    private List<Relationship> relationship;

    public void setUsers(User users) {
        this.users = users;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<PhoneNumber> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public void setStakeholder(List<Stakeholder> stakeholder) {
        this.stakeholder = stakeholder;
    }

    public void setRelationship(List<Relationship> relationship) {
        this.relationship = relationship;
    }

    public static class Stakeholder extends AppBean {

        /**
         * The field and its type share the name contactType; Java resolves the type from the
         * nested class declared below.
         */
        private contactType contactType;

        public void setContactType(contactType contactType) {
            this.contactType = contactType;
        }

        public static class contactType extends AppBean {

            private int stakeholderTypeId;
            private String stakeholderTypeName;

            public void setStakeholderTypeId(int stakeholderTypeId) {
                this.stakeholderTypeId = stakeholderTypeId;
            }

            public void setStakeholderTypeName(String stakeholderTypeName) {
                this.stakeholderTypeName = stakeholderTypeName;
            }
        }
    }

    /**
     * The user the new contact is related to.
     */
    public static class Relationship extends AppBean {

        /**
         * A Long here, while StackeholderResponse.Relationship holds the same id as an int.
         */
        private Long userId;

        public void setUserId(Long userId) {
            this.userId = userId;
        }
    }
}

/*
 * Holds the values a contact information page receives in its arguments, for subclasses that
 * supply the layout and the views. initValues copies four serialized entries from the arguments
 * into private fields, and the getters expose them. Only the contact information can be replaced
 * afterwards, through its setter.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.crixis_module.model.ContactInformation;
import braverix.reaxium_access_control.modules.crixis_module.model.Crisis;
import braverix.reaxium_access_control.modules.crixis_module.model.PersonToReunification;

/**
 * Contact information main fragment.
 */
public abstract class ContactInformationFragment extends BaseMainFragment{

    private ContactInformation contactInformation;                                                      //Contact information shown
    private PersonToReunification personToReunification;                                                //Person to be released.
    private User userInSession;                                                                         //User logged in
    private Crisis crisisInSession;                                                                     //Crisis on which activities are being performed

    /**
     * Reads the values passed in the fragment arguments.
     */
    @Override
    protected void initValues() {
        // With no arguments all four fields stay null. A missing key also gives null, and a value
        // of another type fails the cast with a ClassCastException.
        if (this.getArguments() != null) {
            this.contactInformation = (ContactInformation)this.getArguments().getSerializable("CONTACT_INFORMATION");
            this.personToReunification = (PersonToReunification)this.getArguments().getSerializable("PERSON_TO_REUNIFICATION");
            this.userInSession = (User)this.getArguments().getSerializable("USER_IN_SESSION");
            this.crisisInSession = (Crisis)this.getArguments().getSerializable("CRISIS_IN_SESSION");
        }
    }

    /**
     * Null until initValues runs with a CONTACT_INFORMATION entry, unless a value is set through
     * the setter.
     */
    public ContactInformation getContactInformation() {
        return contactInformation;
    }
    /**
     * The only setter, so the other three values can change only through initValues.
     */
    public void setContactInformation(ContactInformation contactInformation) {
        this.contactInformation = contactInformation;
    }
    public PersonToReunification getPersonToReunification() {
        return personToReunification;
    }
    public User getUserInSession() {
        return userInSession;
    }
    public Crisis getCrisisInSession() {
        return crisisInSession;
    }

}

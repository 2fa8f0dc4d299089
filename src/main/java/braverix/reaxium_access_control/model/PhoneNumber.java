/*
 * Pairs a phone number with a display name as two plain strings; StackeholderObject sends a list
 * of these, and no format is checked here.
 */
package braverix.reaxium_access_control.model;

public class PhoneNumber extends AppBean {

    private String phoneNumber;
    private String phoneName;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }
}

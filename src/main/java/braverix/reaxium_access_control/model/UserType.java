/*
 * A user type as an id and a display name, both settable; User keeps one in its userType field.
 */
package braverix.reaxium_access_control.model;

public class UserType extends AppBean {

    private Integer userTypeId;
    private String userTypeName;

    public Integer getUserTypeId() {
        return userTypeId;
    }

    public void setUserTypeId(Integer userTypeId) {
        this.userTypeId = userTypeId;
    }

    public String getUserTypeName() {
        return userTypeName;
    }

    public void setUserTypeName(String userTypeName) {
        this.userTypeName = userTypeName;
    }
}

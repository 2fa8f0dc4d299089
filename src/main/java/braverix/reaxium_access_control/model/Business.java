/*
 * Plain holder for a business id and name, with no checks in either setter.
 */
package braverix.reaxium_access_control.model;

public class Business extends AppBean {

    private long businessId;
    private String businessName;

    public long getBusinessId() {
        return businessId;
    }

    public void setBusinessId(long businessId) {
        this.businessId = businessId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }
}

/*
 * Holds a business id and a service description as two strings with plain accessors; the business
 * id is text here, while StackeholderResponse keeps businessId as an int.
 */
package braverix.reaxium_access_control.model;

/**
 * A feature enabled for a business.
 */
public class Plugin extends AppBean {

    private String businessId;
    private String serviceDescription;

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getServiceDescription() {
        return serviceDescription;
    }

    public void setServiceDescription(String serviceDescription) {
        this.serviceDescription = serviceDescription;
    }
}

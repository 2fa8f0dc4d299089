/*
 * Describes one crisis status as a bean whose fields are filled from snake_case JSON keys through
 * Gson's @SerializedName, with plain getters and setters.
 */
package braverix.reaxium_access_control.modules.crixis_module.model;

import com.google.gson.annotations.SerializedName;

import braverix.reaxium_access_control.model.AppBean;

public class CrisisStatus extends AppBean {

    /**
     * Maps the JSON key id, which is separate from crisis_status_id below; both are ints and read
     * 0 when their key is absent from the JSON.
     */
    @SerializedName("id")
    private int _id;
    @SerializedName("crisis_status_id")
    private int crisisStatusId;
    @SerializedName("business_id")
    private int businessId;
    /**
     * Name and description are strings that stay null when their keys are absent.
     */
    @SerializedName("crisis_status_name")
    private String crisisStatusName;
    @SerializedName("status_description")
    private String statusDescription;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getCrisisStatusId() {
        return crisisStatusId;
    }

    public void setCrisisStatusId(int crisisStatusId) {
        this.crisisStatusId = crisisStatusId;
    }

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public String getCrisisStatusName() {
        return crisisStatusName;
    }

    public void setCrisisStatusName(String crisisStatusName) {
        this.crisisStatusName = crisisStatusName;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }
}

/*
 * Carries the data for creating a crisis: name, description, status id, created and closed
 * timestamps as strings, and the businesses involved, mapped to snake_case JSON keys through
 * Gson's @SerializedName. Businesses are held twice, once as full Business objects and once as a
 * list of their ids, and the two lists are set independently.
 */
package braverix.reaxium_access_control.modules.crixis_module.model;

import com.google.gson.annotations.SerializedName;

import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.Business;

import java.util.ArrayList;
import java.util.List;

public class CrisisToSave extends AppBean {

    @SerializedName("crisis_name")
    private String crisisName;

    @SerializedName("crisis_description")
    private String crisisDescription;

    @SerializedName("crisis_status_id")
    private int crisisStatusId;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("closed_at")
    private String closedAt;

    /**
     * Filled only by setBusinessIds, which rebuilds it from Business objects; setBusiness does not
     * update it, so the two lists can disagree.
     */
    @SerializedName("business_ids")
    private List<Integer> businessIds;

    @SerializedName("business")
    private List<Business> business;

    public String getCrisisName() {
        return crisisName;
    }

    public void setCrisisName(String crisisName) {
        this.crisisName = crisisName;
    }

    public String getCrisisDescription() {
        return crisisDescription;
    }

    public void setCrisisDescription(String crisisDescription) {
        this.crisisDescription = crisisDescription;
    }

    public int getCrisisStatusId() {
        return crisisStatusId;
    }

    public void setCrisisStatusId(int crisisStatusId) {
        this.crisisStatusId = crisisStatusId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getClosedAt() {
        return closedAt;
    }

    public void setClosedAt(String closedAt) {
        this.closedAt = closedAt;
    }

    public List<Business> getBusiness() {
        return business;
    }

    public void setBusiness(List<Business> business) {
        this.business = business;
    }

    public List<Integer> getBusinessIds() {
        return businessIds;
    }

    /**
     * Takes Business objects, not ids, and replaces businessIds with a new list holding each one's
     * getBusinessId cast to int, in input order. An empty input gives an empty list, and a null
     * input throws NullPointerException from the for-each loop. The business field is left
     * untouched.
     */
    public void setBusinessIds(List<Business> businesses) {
        businessIds = new ArrayList<>();

        for (Business business : businesses) {
            businessIds.add((int)business.getBusinessId());
        }
    }
}

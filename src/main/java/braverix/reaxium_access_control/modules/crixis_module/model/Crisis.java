/*
 * Describes one crisis in a form Gson can map, with each field bound to a snake_case JSON key by
 * @SerializedName. There are two integer ids, _id under id and crisisId under crisis_id.
 * Businesses appear in three forms: a single long businessId, a list of integer ids, and a list of
 * Business objects. None of these is kept in step with the others except through setBusinessIds.
 */
package braverix.reaxium_access_control.modules.crixis_module.model;

import com.google.gson.annotations.SerializedName;

import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.Business;

import java.util.ArrayList;
import java.util.List;

public class Crisis extends AppBean {

  @SerializedName("id")
  private int _id;

  @SerializedName("crisis_id")
  private int crisisId;

  @SerializedName("crisis_name")
  private String crisisName;

  @SerializedName("crisis_description")
  private String crisisDescription;

  @SerializedName("crisis_status_id")
  private int crisisStatusId;

  /**
   * Both timestamps are kept as the raw strings received and are never parsed here.
   */
  @SerializedName("created_at")
  private String createdAt;

  @SerializedName("closed_at")
  private String closedAt;

  @SerializedName("business_id")
  private long businessId;

  /**
   * This list is written either by deserialization or by setBusinessIds, which takes Business
   * objects rather than integers.
   */
  @SerializedName("business_ids")
  private List<Integer> businessIds;

  @SerializedName("business")
  private List<Business> business;

  public int get_id() {
    return _id;
  }

  public void set_id(int _id) {
    this._id = _id;
  }

  public int getCrisisId() {
    return crisisId;
  }

  public void setCrisisId(int crisisId) {
    this.crisisId = crisisId;
  }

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

  public long getBusinessId() {
    return businessId;
  }

  public void setBusinessId(long businessId) {
    this.businessId = businessId;
  }

  /**
   * Replaces the id list with a new ArrayList built from the given businesses, narrowing each
   * getBusinessId() to int. For example, businesses with ids 3 and 7 give [3, 7], and an empty
   * list gives an empty list. A null argument throws NullPointerException. The business field
   * itself is not updated.
   */
  public void setBusinessIds(List<Business> business) {
    this.businessIds = new ArrayList<>();
    for (Business item: business) {
      this.businessIds.add((int) item.getBusinessId());
    }
  }
}

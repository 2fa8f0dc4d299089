/*
 * Holds one checklist answer: the inspection and item it belongs to, a numeric resolution, and
 * free-text comments and description. Ids are kept as strings, and getInspectionItemIdLong
 * converts the item id for callers that need a number.
 */
package braverix.reaxium_access_control.modules.schoolbus.model;

import braverix.reaxium_access_control.model.AppBean;

/**
 * The answer given to one checklist item.
 */
public class InspectionFormItemsResult extends AppBean {

    private String inspectionId;
    private String inspectionItemId;
    private int resolution;
    private String comments;
    private String description;

    public String getInspectionId() {
        return inspectionId;
    }

    public void setInspectionId(String inspectionId) {
        this.inspectionId = inspectionId;
    }

    public String getInspectionItemId() {
        return inspectionItemId;
    }

    public void setInspectionItemId(String inspectionItemId) {
        this.inspectionItemId = inspectionItemId;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Parses with Long.valueOf, so "42" gives 42 and null gives null, while a non-numeric id such
     * as "A1" throws NumberFormatException.
     */
    public Long getInspectionItemIdLong() {
        return inspectionItemId != null ? Long.valueOf(inspectionItemId) : null;
    }
}

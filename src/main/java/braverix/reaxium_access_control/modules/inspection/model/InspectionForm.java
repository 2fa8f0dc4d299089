/*
 * Pairs an inspection with one checklist item and holds the answer given for that item plus any
 * comments; each field is set and read directly.
 */
package braverix.reaxium_access_control.modules.inspection.model;

import braverix.reaxium_access_control.model.AppBean;

/**
 * Answer to one checklist item of an inspection.
 */
public class InspectionForm extends AppBean {

    /**
     * Plain longs, so both ids are 0 until set.
     */
    private long inspectionId;
    private long inspectionItemId;
    /**
     * 1 ok, 2 not ok, 3 not applicable.
     */
    private int resolution;
    private String comments;

    public long getInspectionId() {
        return inspectionId;
    }

    public void setInspectionId(long inspectionId) {
        this.inspectionId = inspectionId;
    }

    public long getInspectionItemId() {
        return inspectionItemId;
    }

    public void setInspectionItemId(long inspectionItemId) {
        this.inspectionItemId = inspectionItemId;
    }

    /**
     * Returns 0 when never set, which is outside the values 1 to 3.
     */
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
}

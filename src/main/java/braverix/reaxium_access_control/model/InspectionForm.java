package braverix.reaxium_access_control.model;

/**
 * Answer to one checklist item of an inspection.
 */
public class InspectionForm extends AppBean {

    private long inspectionItemId;
    private int resolution;
    private String comments;

    public long getInspectionItemId() {
        return inspectionItemId;
    }

    public void setInspectionItemId(long inspectionItemId) {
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
}

package braverix.reaxium_access_control.modules.inspection.model;

import android.widget.RadioGroup;

/**
 * A row of the inspection checklist on screen.
 */
public class InspectionModel {

    /**
     * Checklist item id, null for a row without one.
     */
    private String id;
    /**
     * Description shown in the row.
     */
    private String inspectionItem;
    private RadioGroup status;
    /**
     * 1 ok, 2 not ok, 3 not applicable, 0 not answered.
     */
    private int selectedRadioButton;
    private String comments;

    public InspectionModel(String id, String inspectionItem, RadioGroup status) {
        this.id = id;
        this.inspectionItem = inspectionItem;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getInspectionItem() {
        return inspectionItem;
    }

    public RadioGroup getStatus() {
        return status;
    }

    public void setStatus(RadioGroup status) {
        this.status = status;
    }

    public int getSelectedRadioButton() {
        return selectedRadioButton;
    }

    public void setSelectedRadioButton(int selectedRadioButton) {
        this.selectedRadioButton = selectedRadioButton;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}

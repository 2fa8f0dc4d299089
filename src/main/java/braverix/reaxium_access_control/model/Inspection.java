/*
 * Holds one vehicle inspection: header values (bus, device, user, route group, odometer, type,
 * shift, date) plus a per-item result list. The form dialog fills the header values, the local
 * insert supplies inspectionId, and the controller reads these values to build the upload body and
 * to mark the stored row as registered in the cloud after a successful upload.
 */
package braverix.reaxium_access_control.model;

import braverix.reaxium_access_control.modules.schoolbus.model.InspectionFormItemsResult;

import java.util.LinkedList;

public class Inspection extends AppBean{

    /**
     * Row id returned by the local insert. It is zero until the form dialog's saveInspection sets
     * it, and the controller's success callback uses it to mark that row as uploaded.
     */
    private long inspectionId;
    private String busId;
    private String deviceId;
    private long userId;
    private String idRouteGroup;
    private long odometer;
    private String inspectionType;
    private String shift;
    /**
     * Text in the pattern yyyy-MM-dd HH:mm:ss when built by the form dialog. It stays null on
     * devices below API level 26, because the dialog only sets it there.
     */
    private String inspectionDate;
    private int sync;

    /**
     * The shown submit path passes the item results to the controller and to the local save as a
     * separate list, and never sets this field.
     */
    private LinkedList<InspectionFormItemsResult> inspectionFormList;


    public long getInspectionId() {
        return inspectionId;
    }

    public void setInspectionId(long inspectionId) {
        this.inspectionId = inspectionId;
    }

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getIdRouteGroup() {
        return idRouteGroup;
    }

    public void setIdRouteGroup(String idRouteGroup) {
        this.idRouteGroup = idRouteGroup;
    }

    public long getOdometer() {
        return odometer;
    }

    public void setOdometer(long odometer) {
        this.odometer = odometer;
    }

    public String getInspectionType() {
        return inspectionType;
    }

    public void setInspectionType(String inspectionType) {
        this.inspectionType = inspectionType;
    }

    public String getShift() {
        return shift;
    }

    public void setShift(String shift) {
        this.shift = shift;
    }

    public String getInspectionDate() {
        return inspectionDate;
    }

    public void setInspectionDate(String inspectionDate) {
        this.inspectionDate = inspectionDate;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public LinkedList<InspectionFormItemsResult> getInspectionFormList() {
        return inspectionFormList;
    }

    public void setInspectionFormList(LinkedList<InspectionFormItemsResult> inspectionFormList) {
        this.inspectionFormList = inspectionFormList;
    }
}

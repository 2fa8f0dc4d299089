/*
 * Holds one vehicle inspection record as plain get/set properties: the bus, device, user and route
 * group it belongs to, the odometer reading, the type, shift and date text, a sync marker, and the
 * ordered list of form item results. No method checks or converts a value. Each setter stores its
 * argument as given, and each getter returns the stored value or reference.
 */
package braverix.reaxium_access_control.modules.inspection.model;

import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.modules.schoolbus.model.InspectionFormItemsResult;

import java.util.LinkedList;

public class Inspection extends AppBean {

    private long inspectionId;
    private String busId;
    private String deviceId;
    private long userId;
    private String idRouteGroup;
    /**
     * The odometer is a whole-number long, so a fractional reading cannot be held.
     */
    private long odometer;
    private String inspectionType;
    private String shift;
    private String inspectionDate;
    /**
     * Every new instance starts at 0 until setSync changes it. No other code in this class reads
     * or writes it.
     */
    private int sync = 0;
    /**
     * This field is not initialized, so getInspectionFormList returns null until
     * setInspectionFormList is called. The setter keeps the caller's own list object, so later
     * changes to that list show through this inspection.
     */
    private LinkedList<InspectionFormItemsResult> inspectionFormList;

    public Inspection() {
    }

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

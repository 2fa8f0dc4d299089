/*
 * Links one activity to one department through their two ids, one pair per object. Both ids are
 * primitives, so an id that was never set reads as 0.
 */
package braverix.reaxium_access_control.modules.attendance.model;

import braverix.reaxium_access_control.model.AppBean;

public class DepartmentActivityRelation extends AppBean {

    private long activityId;
    private long departmentId;

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }
}

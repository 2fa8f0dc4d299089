/*
 * Holds one department record with both its local row id and its server id, plus a name and a
 * numeric type. It is a passive bean: nothing here validates the ids, the name or the type.
 */
package braverix.reaxium_access_control.modules.attendance.model;

import braverix.reaxium_access_control.model.AppBean;

/**
 * A department (grade) the attendance activities are related to.
 */
public class Department extends AppBean {

    /**
     * Local row id.
     */
    private long id;
    /**
     * Id of the department in the server.
     */
    private long departmentId;
    private String departmentName;
    /**
     * Primitive, so a department whose type was never set reads as 0.
     */
    private int departmentTypeId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public int getDepartmentTypeId() {
        return departmentTypeId;
    }

    public void setDepartmentTypeId(int departmentTypeId) {
        this.departmentTypeId = departmentTypeId;
    }
}

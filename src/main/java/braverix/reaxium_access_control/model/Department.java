package braverix.reaxium_access_control.model;

/**
 * Department of a user (grade of a student, area of an employee).
 */
public class Department extends AppBean {

    private long departmentId;
    private String departmentName;
    /**
     * Kept as text ("2" is the drop-off department type).
     */
    private String departmentTypeId;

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

    public String getDepartmentTypeId() {
        return departmentTypeId;
    }

    public void setDepartmentTypeId(String departmentTypeId) {
        this.departmentTypeId = departmentTypeId;
    }
}

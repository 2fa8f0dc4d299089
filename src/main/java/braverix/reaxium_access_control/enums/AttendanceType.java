/*
 * Five attendance kinds, each paired with a display label that uses spaces where the constant name
 * has underscores; for example FIELD_TRIP gives "FIELD TRIP".
 */
package braverix.reaxium_access_control.enums;

public enum AttendanceType {
    ROUTE("ROUTE"),
    FIELD_TRIP("FIELD TRIP"),
    NON_ROUTE("NON ROUTE"),
    OTHER("OTHER"),
    CLOCK_OUT("CLOCK OUT");

    private String attendanceTypeName;

    AttendanceType(String attendanceTypeName) {
        this.attendanceTypeName = attendanceTypeName;
    }

    public String getAttendanceTypeName() {
        return attendanceTypeName;
    }
}

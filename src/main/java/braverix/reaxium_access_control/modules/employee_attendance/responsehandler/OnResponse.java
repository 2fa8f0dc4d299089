/*
 * Callback carrying one untyped result, which the receiver must cast itself.
 */
package braverix.reaxium_access_control.modules.employee_attendance.responsehandler;

public interface OnResponse {
    void response(Object object);
}

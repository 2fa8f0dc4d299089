/*
 * Shared base for the attendance screens. initValues reads the Attendance and the logged-in User
 * from the ATTENDANCE_TRAFFIC and USER_IN_SESSION arguments. Each screen writes both values back
 * into the bundle for the next screen.
 */
package braverix.reaxium_access_control.modules.attendance.fragment;

import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.attendance.model.Attendance;

public abstract class AttendanceBaseFragment extends BaseMainFragment {


    private Attendance attendance;
    private User userInSession;

    @Override
    protected void initValues() {
        if (getArguments() != null) {
            // ********** The following objects are useful on the child fragments **********
            this.attendance = (Attendance) this.getArguments().getSerializable("ATTENDANCE_TRAFFIC");
            this.userInSession = (User) this.getArguments().getSerializable("USER_IN_SESSION");
        }
    }

    /**
     * Builds an empty Attendance on first access when none came in the arguments, so callers never
     * get null.
     */
    public Attendance getAttendance() {
        if (attendance == null) {
            this.attendance = new Attendance();
        }
        return attendance;
    }

    public void setAttendance(Attendance attendance) {
        this.attendance = attendance;
    }

    public User getUserInSession() {
        return userInSession;
    }

}

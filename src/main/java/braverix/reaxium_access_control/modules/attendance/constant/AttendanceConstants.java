/*
 * Holds the shared key string USER_IN_SESSION for the attendance module.
 */
package braverix.reaxium_access_control.modules.attendance.constant;

public class AttendanceConstants {

  public static final String USER_IN_SESSION = "USER_IN_SESSION";

}

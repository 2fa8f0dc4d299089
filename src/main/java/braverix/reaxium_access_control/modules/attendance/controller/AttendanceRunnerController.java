/*
 * Opens the classroom attendance screen for the logged-in user. The user is put in a Bundle under
 * the key USER_IN_SESSION, which the activity has to read with that same key, and
 * GGUtil.goToScreen then starts ClassRoomAttendanceActivity.
 */
package braverix.reaxium_access_control.modules.attendance.controller;

import android.content.Context;
import android.os.Bundle;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.attendance.activity.ClassRoomAttendanceActivity;

public class AttendanceRunnerController {

  private static final String TAG = GGGlobalValues.TRACE_ID;

  private Context context;

  public AttendanceRunnerController(Context context) {
    this.context = context;
  }

  public void startAttendance(User userInSession) {
    Bundle parameters = new Bundle();
    parameters.putSerializable("USER_IN_SESSION", userInSession);
    GGUtil.goToScreen(context, parameters, ClassRoomAttendanceActivity.class);
  }
}

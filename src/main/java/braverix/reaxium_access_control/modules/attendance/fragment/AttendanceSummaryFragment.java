/*
 * Shows the result of an attendance run: place, activity, the current date, elapsed time, how many
 * roster users have access entries under the attendance's trace id, the roster size and the
 * attended percentage. initValues does all of this in one pass, loading the roster before
 * counting, since both the match and the percentage depend on it. Access entries are reduced to
 * one per user and then matched against the roster. Back press hands control to
 * AttendanceRunnerController, while the finish button returns to the home fragment.
 */
package braverix.reaxium_access_control.modules.attendance.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.attendance.activity.ClassRoomAttendanceActivity;
import braverix.reaxium_access_control.modules.attendance.controller.AttendanceRunnerController;
import braverix.reaxium_access_control.modules.attendance.database.access.dao.AccessControlAttendanceDAO;
import braverix.reaxium_access_control.modules.attendance.model.AccessControlAttendance;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendanceSummaryFragment extends AttendanceBaseFragment {

  @BindView(R.id.placename)
  protected TextView placeName;

  @BindView(R.id.activityName)
  protected TextView activityName;

  @BindView(R.id.attendanceDateTime)
  protected TextView attendanceDateTime;

  @BindView(R.id.attendanceTurn)
  protected TextView attendanceTurn;

  @BindView(R.id.elapsedTime)
  protected TextView elapsedTime;

  @BindView(R.id.attendanceCounter)
  protected TextView attendanceCounter;

  @BindView(R.id.attendanceTotalText)
  protected TextView attendanceTotalText;

  @BindView(R.id.attendancePorcentage)
  protected TextView attendancePorcentage;

  private ReaxiumUsersDAO reaxiumUsersDAO;

  private AccessControlAttendanceDAO accessControlAttendanceDAO;

  /**
   * Users expected for the attendance's activity and place; both the present count and the
   * percentage divide or match against it, so it must be set before either runs.
   */
  private List<User> rosterList;

  @Override
  public String getMyTag() {
    return AttendanceSummaryFragment.class.getName();
  }

  @Override
  protected Integer getFragmentLayout() {
    return R.layout.attendance_summary_fragment;
  }

  @Override
  public Integer getToolbarTitle() {
    return R.string.empty;
  }

  @Override
  public Boolean onBackPressed() {
    // Back press passes the session user to AttendanceRunnerController.startAttendance and then
    // returns true.
    new AttendanceRunnerController(getActivity()).startAttendance(getUserInSession());
    return true;
  }

  @Override
  protected void initValues() {
    super.initValues();
    this.reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(getActivity());
    this.accessControlAttendanceDAO = AccessControlAttendanceDAO.getInstance(getActivity());
    this.placeName.setText(getAttendance().getPlace().getPlaceName());
    this.activityName.setText(getAttendance().getActivity().getName());
    // Shows the moment the summary opens, not a time stored on the attendance.
    this.attendanceDateTime.setText(GGUtil.getDateFullFormattedElegant(new Date()));
    this.elapsedTime.setText("" + getAttendance().getElapsedTime());
    this.rosterList = this.reaxiumUsersDAO
        .getAllUsersByActivity(getAttendance().getActivity(), getAttendance().getPlace());
    // Counts roster users with at least one entry under the trace id; entries from users outside
    // the roster are not counted.
    List<User> users = getUsersIN(getAttendance().getTraceId());
    this.attendanceCounter.setText("" + users.size());
    this.attendanceTotalText.setText("attendance of " + this.rosterList.size());
    this.attendancePorcentage.setText(getAttendancePorcentage(users) + "% Attended");
  }

  /**
   * Returns to the home fragment with the session user under USER_IN_SESSION; the cast requires
   * the host activity to be ClassRoomAttendanceActivity.
   */
  @OnClick(R.id.finishAttendance)
  protected void goBackToHome() {
    Bundle bundle = new Bundle();
    bundle.putSerializable("USER_IN_SESSION", getUserInSession());
    ((ClassRoomAttendanceActivity) getActivity()).runMyFragment(new AttendanceHomeFragment(), bundle);
  }

  private List<User> getUsersIN(final String traceIN) {
    List<AccessControlAttendance> attendanceList = this.accessControlAttendanceDAO
        .getAllAccessByTraceId(traceIN);
    attendanceList = cleanAttendanceDuplicateEntry(attendanceList);
    List<User> outPutList = new ArrayList<>();
    // Compares each deduplicated entry with every roster user by numeric id, so the work grows
    // with entries times roster size.
    for (AccessControlAttendance attendance : attendanceList) {
      for (User user : this.rosterList) {
        if (attendance.getUserId().longValue() == user.getUserId().longValue()) {
          outPutList.add(user);
        }
      }
    }
    return outPutList;
  }

  // Keeps only the first access entry of each user
  private List<AccessControlAttendance> cleanAttendanceDuplicateEntry(
      final List<AccessControlAttendance> attendanceList) {
    Map<Long, AccessControlAttendance> attendanceMap = new HashMap<>();
    for (AccessControlAttendance attendance : attendanceList) {
      if (!attendanceMap.containsKey(attendance.getUserId())) {
        attendanceMap.put(attendance.getUserId(), attendance);
      }
    }
    // Output order follows the HashMap's iteration, not the order in which the DAO returned the
    // entries.
    List<AccessControlAttendance> outPutList = new ArrayList<>();
    for (Map.Entry<Long, AccessControlAttendance> entry : attendanceMap.entrySet()) {
      outPutList.add(entry.getValue());
    }
    return outPutList;
  }

  /**
   * Integer division truncates: 7 present of 9 gives 700 / 9 = 77. An empty roster throws
   * ArithmeticException, which is swallowed so the result stays 0.
   */
  private int getAttendancePorcentage(final List<User> users) {
    int porcentage = 0;
    try {
      porcentage = (100 * users.size()) / this.rosterList.size();
    } catch (Exception e) {
    }
    // The value is already whole, so rounding leaves it unchanged.
    return Math.round(porcentage);
  }

  @Override
  protected void setViews(View v) {

  }

  @Override
  protected void setViewsEvents() {

  }

  @Override
  public void clearAllViewComponents() {

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returning false leaves every key event unconsumed.
    return false;
  }
}

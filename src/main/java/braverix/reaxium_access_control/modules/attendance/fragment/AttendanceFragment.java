/*
 * Runs a live attendance session for the chosen place and activity. It stamps the Attendance with
 * the device id and a trace id, starts a chronometer, and keeps the AttendanceAccessController
 * scanners running while the screen is resumed. The public refresh methods take each IN or OUT
 * access: they update the roster dialog when it is open and count distinct users who came in.
 * Finishing, by button or by back, asks for confirmation. It then stops the scanners, sends the
 * end event, stores the elapsed time and opens AttendanceSummaryFragment with the updated
 * Attendance.
 */
package braverix.reaxium_access_control.modules.attendance.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.listeners.OnDialogButtonClickedListener;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.attendance.activity.ClassRoomAttendanceActivity;
import braverix.reaxium_access_control.modules.attendance.controller.AttendanceAccessController;
import braverix.reaxium_access_control.modules.attendance.dialog.FinishAttendanceDialog;
import braverix.reaxium_access_control.modules.attendance.dialog.UserAccessRosterControl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AttendanceFragment extends AttendanceBaseFragment {

    /**
     * Event codes for the server; only ATTENDANCE_END is sent from this class.
     */
    private static final int ATTENDANCE_INIT = 20;
    private static final int ATTENDANCE_END = 21;
    private boolean onResumeCalledAfterScanner = false;
    /**
     * Keeps the scanners from being started twice. initScanners sets it and stopScanners clears
     * it.
     */
    private boolean scannersEnabled = false;
    private AttendanceAccessController attendanceAccessController;

    public UserAccessRosterControl userAccessRosterControlDialog;

    @BindView(R.id.placename)
    protected TextView planeName;

    @BindView(R.id.activityName)
    protected TextView activityName;

    @BindView(R.id.attendanceDateTime)
    protected TextView attendanceDateTime;

    @BindView(R.id.attendanceTurn)
    protected TextView attendanceTurn;

    @BindView(R.id.chronometer)
    protected Chronometer chronometer;

    @BindView(R.id.attendanceCounter)
    protected TextView attendanceCounter;

    private int attendanceIntCounter = 0;

    /**
     * Keyed by user id, so a user who enters more than once counts once in the counter.
     */
    private Map<Long, User> usersThatHasAttendance;

    @Override
    public Integer getToolbarTitle() {
        return R.string.empty;
    }

    @Override
    public String getMyTag() {
        return AttendanceFragment.class.getName();
    }

    @Override
    public void clearAllViewComponents() {

    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.attendance_fragment;
    }

    @Override
    protected void setViews(View v) {
    }

    @Override
    protected void setViewsEvents() {

    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        return false;
    }


    @Override
    protected void initValues() {
        super.initValues();
        // The map is rebuilt whenever initValues runs, so the counter starts from zero.
        usersThatHasAttendance = new HashMap<Long, User>();
        attendanceAccessController = new AttendanceAccessController(getContext(), this, null);
        // Setting the base to the current elapsed time makes the chronometer count from zero for
        // this session.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        // Must run after super.initValues so that it stamps the Attendance read from the
        // arguments, not a fresh one that super would then replace.
        setTraffic();
        // Needs the Attendance to already hold a place and an activity, which the earlier screens
        // set.
        setViewValues();
        // The roster dialog is built once, with the same Attendance and controller, and shown
        // later by viewRoster.
        userAccessRosterControlDialog = new UserAccessRosterControl(getContext(), android.R.style.Theme_NoTitleBar_Fullscreen, getAttendance(), attendanceAccessController);
    }

    @Override
    public Boolean onBackPressed() {
        finishAttendance();
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Flags that this resume follows a scan intent, then hands the intent to the controller.
        onResumeCalledAfterScanner = true;
        attendanceAccessController.onNFCIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Scanners start only when they are not running. onPause always stops them, so every
        // resume starts them again.
        if (!this.scannersEnabled) {
            initScanners();
        }
        onResumeCalledAfterScanner = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopScanners();
    }

    private void initScanners() {
        attendanceAccessController.initScanners(getAttendance());
        scannersEnabled = true;
    }

    private void stopScanners() {
        this.attendanceAccessController.stopScanners();
        this.scannersEnabled = false;
    }

    public void setTraffic() {
        // The device id must parse as an int, or parseInt throws NumberFormatException. The trace
        // id joins that id and the current epoch milliseconds, for example device 12 gives "12_"
        // followed by the millis.
        int deviceId = Integer.parseInt(GGUtil.getDeviceId(getContext()));
        String traceId = GGUtil.getDeviceId(getContext()) + "_" + System.currentTimeMillis();
        getAttendance().setTraceId(traceId);
        getAttendance().setDeviceId(deviceId);
    }

    public void setViewValues() {
        planeName.setText(getAttendance().getPlace().getPlaceName());
        activityName.setText(getAttendance().getActivity().getName());
        attendanceDateTime.setText(GGUtil.getDateFullFormattedElegant(new Date()));
    }

    @OnClick(R.id.finishAttendance)
    public void finishAttendance() {


        FinishAttendanceDialog finishAttendanceDialog = new FinishAttendanceDialog(getContext(), android.R.style.Theme_NoTitleBar_Fullscreen, new OnDialogButtonClickedListener() {
            @Override
            public void onClick(Dialog dialog, int which) {

                // The negative button only closes the dialog; the positive button ends the
                // session.
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        // Scanners are stopped before the end event is sent to the server.
                        stopScanners();
                        attendanceAccessController.sendAttendanceEventToServer(getAttendance(), ATTENDANCE_END);
                        dialog.dismiss();
                        // The chronometer is stopped before its text is read, so the stored
                        // elapsed time matches the final value on screen.
                        chronometer.stop();
                        getAttendance().setElapsedTime(chronometer.getText().toString());
                        Bundle b = new Bundle();
                        b.putSerializable("ATTENDANCE_TRAFFIC", getAttendance());
                        b.putSerializable("USER_IN_SESSION", getUserInSession());
                        ((ClassRoomAttendanceActivity) getActivity()).runMyFragment(new AttendanceSummaryFragment(), b);
                        break;

                }

            }
        });

        finishAttendanceDialog.show();
    }

    @OnClick(R.id.viewRoster)
    public void viewRoster() {
        userAccessRosterControlDialog.show();
    }


    public void refreshAfterAnINAccess(User user) {

        // The roster list is refreshed only while its dialog is showing.
        if (userAccessRosterControlDialog != null && userAccessRosterControlDialog.isShowing()) {
            userAccessRosterControlDialog.refreshListAfterINAccess(user);
        }

        // put replaces an existing entry for the same id, so the counter shows distinct users. For
        // example, ids 7, 9 and 7 give "Attendance: 2".
        usersThatHasAttendance.put(user.getUserId(), user);
        attendanceCounter.setText("Attendance: " + usersThatHasAttendance.size());
    }


    public void refreshAfterAnOutAccess(User user) {
        // An out access refreshes only an open roster; the attendance counter is not lowered.
        if (userAccessRosterControlDialog != null && userAccessRosterControlDialog.isShowing()) {
            userAccessRosterControlDialog.refreshListAfterOutAccess(user);
        }
    }

}

/*
 * Entry screen of the attendance flow. It draws and flips two on/off switches, for fingerprint and
 * RFID scanning, each stored as a boolean in shared preferences. initValues colors the toolbar and
 * draws both switches from their stored values. A tap on a zone flips the stored value and redraws
 * that switch. Starting hands a brand-new Attendance and the user to PlacesFragment, while back
 * passes the user to the teachers module.
 */
package braverix.reaxium_access_control.modules.attendance.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.attendance.activity.ClassRoomAttendanceActivity;
import braverix.reaxium_access_control.modules.teachers_module.controller.TeachersModuleRunnerController;

/**
 * Home screen of the attendance module, with the scanner switches and the start of an attendance.
 */


public class AttendanceHomeFragment extends AttendanceBaseFragment {

    private User userInSession;

    @BindView(R.id.fingerprintOff)
    protected ImageView fingerprintOff;

    @BindView(R.id.fingerprintOnOffText)
    protected TextView fingerprintOnOffText;

    @BindView(R.id.rfidOff)
    protected ImageView rfidOff;

    @BindView(R.id.rfidOnOffText)
    protected TextView rfidOnOffText;


    @Override
    public Integer getToolbarTitle() {
        return R.string.empty;
    }

    @Override
    public String getMyTag() {
        return AttendanceHomeFragment.class.getName();
    }

    @Override
    public void clearAllViewComponents() {

    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.home_fragment;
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
        ((ClassRoomAttendanceActivity) getActivity()).setToolbarBackground(R.color.colorPrimary);
        initFingerprintScannerSwitch();
        initRFIDScannerSwitch();
    }


    @Override
    public Boolean onBackPressed() {
        // Back leaves the attendance module by starting the teachers module with the same user;
        // returning true marks the press as handled.
        new TeachersModuleRunnerController(getActivity()).startTeachersModule(getUserInSession());
        return true;
    }

    @OnClick(R.id.fingerPrintZone)
    public void swichFingerprintScanner() {

        // A stored true means on, so a tap turns it off: the off icon appears, the text turns red
        // and false is saved. The other branch does the reverse.
        if (getSharedPreferences().getBoolean("FINGERPRINT_CONTROL_INNOFF")) {
            fingerprintOff.setVisibility(View.VISIBLE);
            fingerprintOnOffText.setText(R.string.finger_print_off);
            fingerprintOnOffText.setTextColor(getResources().getColor(R.color.red));
            getSharedPreferences().save("FINGERPRINT_CONTROL_INNOFF", false);
        } else {
            fingerprintOff.setVisibility(View.INVISIBLE);
            fingerprintOnOffText.setText(R.string.finger_print_on);
            fingerprintOnOffText.setTextColor(getResources().getColor(R.color.green_500));
            getSharedPreferences().save("FINGERPRINT_CONTROL_INNOFF", true);
        }
    }

    @OnClick(R.id.rfidZone)
    public void changeRFIDScannerSwitch() {
        // Same toggle as the fingerprint switch, under RFID_CONTROL_INNOFF. Saving before or after
        // the redraw gives the same result.
        if (getSharedPreferences().getBoolean("RFID_CONTROL_INNOFF")) {
            getSharedPreferences().save("RFID_CONTROL_INNOFF", false);
            rfidOff.setVisibility(View.VISIBLE);
            rfidOnOffText.setText(R.string.rifd_off);
            rfidOnOffText.setTextColor(getResources().getColor(R.color.red));
        } else {
            rfidOff.setVisibility(View.INVISIBLE);
            rfidOnOffText.setText(R.string.rifd_on);
            rfidOnOffText.setTextColor(getResources().getColor(R.color.green_500));
            getSharedPreferences().save("RFID_CONTROL_INNOFF", true);
        }
    }

    public void initFingerprintScannerSwitch() {
        // Only draws the switch from the stored value; nothing is saved here.
        if (getSharedPreferences().getBoolean("FINGERPRINT_CONTROL_INNOFF")) {
            fingerprintOff.setVisibility(View.INVISIBLE);
            fingerprintOnOffText.setText(R.string.finger_print_on);
            fingerprintOnOffText.setTextColor(getResources().getColor(R.color.green_500));
        } else {
            fingerprintOff.setVisibility(View.VISIBLE);
            fingerprintOnOffText.setText(R.string.finger_print_off);
            fingerprintOnOffText.setTextColor(getResources().getColor(R.color.red));
        }
    }

    public void initRFIDScannerSwitch() {
        if (getSharedPreferences().getBoolean("RFID_CONTROL_INNOFF")) {
            rfidOff.setVisibility(View.INVISIBLE);
            rfidOnOffText.setText(R.string.rifd_on);
            rfidOnOffText.setTextColor(getResources().getColor(R.color.green_500));
        } else {
            // Unlike the fingerprint switch, the off branch also writes false to the stored value.
            getSharedPreferences().save("RFID_CONTROL_INNOFF", false);
            rfidOff.setVisibility(View.VISIBLE);
            rfidOnOffText.setText(R.string.rifd_off);
        }
    }

    @OnClick(R.id.startAttendance)
    public void startAttendance() {
        // Clearing the attendance makes getAttendance build a new empty one, so no data from an
        // earlier session is passed on.
        setAttendance(null);
        Bundle b = new Bundle();
        b.putSerializable("ATTENDANCE_TRAFFIC", getAttendance());
        b.putSerializable("USER_IN_SESSION", getUserInSession());
        ((ClassRoomAttendanceActivity) getActivity()).runMyFragment(new PlacesFragment(), b);
    }

}

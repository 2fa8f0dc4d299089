/*
 * A bottom sheet that lets an employee pick an attendance type, or clock out, and reports the
 * choice through OnAttendanceTypeSelectedListener before closing. Each button's tag is the string
 * passed to the listener. The last attendance record given to the constructor is checked once in
 * onCreateView. It decides whether the clock-out option shows and which type button is
 * highlighted.
 */
package braverix.reaxium_access_control.modules.employee_attendance.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.employee_attendance.model.EmployeeAttendance;

import javax.annotation.Nullable;

public class EmployeeAttendanceTypeChooser extends BottomSheetDialogFragment {

    public static final String TAG = "EmployeeAttendanceTypeChooser";

    private OnAttendanceTypeSelectedListener listener;

    private LinearLayout clockOutLayout;

    private LinearLayout clockInButtonsContainer;

    private EmployeeAttendance lastEmployeeAttendance;

    // when true, the clock out option is never shown
    private boolean hideClockOutOption = false;


    /**
     * Needed by the fragment framework to recreate the sheet. An instance built this way has no
     * listener and is dismissed in onCreate.
     */
    public EmployeeAttendanceTypeChooser() {
    }

    /**
     * lastEmployeeAttendance may be null when the employee has no record yet. The listener must
     * not be null, since onCreate dismisses a sheet that has none.
     */
    public EmployeeAttendanceTypeChooser(EmployeeAttendance lastEmployeeAttendance, OnAttendanceTypeSelectedListener listener) {
        this.lastEmployeeAttendance = lastEmployeeAttendance;
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the framework: the caller's listener is gone, so the sheet closes and the
        // employee chooses again.
        if (listener == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.employee_attendance_type_chooser, container, false);

        Button routeButton = view.findViewById(R.id.routeButton);
        Button fieldTripButton = view.findViewById(R.id.fieldTripButton);
        Button nonRouteButton = view.findViewById(R.id.nonRouteButton);
        Button otherButton = view.findViewById(R.id.otherButton);
        Button clockOutButton = view.findViewById(R.id.clockOutButton);

        clockOutLayout = view.findViewById(R.id.justClockOutLayoutContainer);
        clockInButtonsContainer = view.findViewById(R.id.attendanceTypeButtonsContainer);


        // Every button, clock out included, shares this listener. The clicked button's tag, set in
        // the layout, becomes the attendance type, so a button without a tag would throw on
        // toString.
        View.OnClickListener clickListener = clickedView -> {
            String attendanceType = ((Button) clickedView).getTag().toString();
            listener.onAttendanceTypeSelected(attendanceType);
            dismiss();
        };


        routeButton.setOnClickListener(clickListener);
        fieldTripButton.setOnClickListener(clickListener);
        nonRouteButton.setOnClickListener(clickListener);
        otherButton.setOnClickListener(clickListener);
        clockOutButton.setOnClickListener(clickListener);


        /*
        - If this user is clocked in, then display the attendance types options + clockout button,
        and highlight the last attendance type done
        - If this user doesn't has attendance already for today, then display only the attendance types options, but not clock out
        - If this user is clocked out, then display the attendance types options, but not clock out
         */
        displayingLogic(lastEmployeeAttendance);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // The sheet opens fully expanded so all options are visible without dragging. The null
        // checks cover a missing dialog or a missing sheet view.
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        if (dialog != null) {
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }


    /**
     * Null means no attendance today, so clock out is hidden and nothing is highlighted. A last
     * record with traffic type 1 (IN) shows clock out unless setHideClockOutOption(true) was
     * called, and any other type hides it. The previous type is highlighted whenever the record is
     * not null.
     */
    private void displayingLogic(EmployeeAttendance lastEmployeeAttendance) {
        if (lastEmployeeAttendance == null) {
            clockOutLayout.setVisibility(View.GONE);
            return;
        }
        // traffic type 1 means IN
        boolean clockIn = lastEmployeeAttendance.getTrafficTypeId() == 1;

        if (clockIn && !hideClockOutOption) {
            clockOutLayout.setVisibility(View.VISIBLE);
        } else {
            clockOutLayout.setVisibility(View.GONE);
        }
        highlightAttendanceTypeAlreadySelected(clockInButtonsContainer, lastEmployeeAttendance.getAttendanceType());
    }


    private void highlightAttendanceTypeAlreadySelected(LinearLayout viewGroup, String attendanceTypeTag) {
        // Only the container's direct Button children are checked. With a null type, the buttons
        // keep their layout colours.
        if (attendanceTypeTag == null)
            return;

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View b = viewGroup.getChildAt(i);
            if (b instanceof Button) {
                Button btn = (Button) b;
                Object tag = btn.getTag();
                // Matching is by exact tag text. The button whose tag equals the stored attendance
                // type turns yellow, and every other button is reset to the light grey background.
                if (tag != null && tag.toString().equals(attendanceTypeTag)) {
                    btn.setBackgroundColor(getResources().getColor(R.color.yellow));
                } else {
                    btn.setBackgroundColor(getResources().getColor(R.color.white_light_gray));
                }
            }
        }
    }

    /**
     * Read only by displayingLogic inside onCreateView, so it must be set before the sheet's view
     * is created to have any effect.
     */
    public void setHideClockOutOption(boolean shouldHide) {
        this.hideClockOutOption = shouldHide;
    }

    /**
     * Receives the tag string of the pressed button, including the clock-out button's tag.
     */
    public interface OnAttendanceTypeSelectedListener {
        void onAttendanceTypeSelected(String attendanceType);
    }
}

/*
 * Home screen of the teachers module: shows the session user's name, business and document id, and
 * offers buttons for attendance, crisis management, employee attendance, an options dialog and
 * logout. initValues first lets TeachersBaseFragment load the user, then fills the views and
 * chooses which buttons are visible from the user type. Each click handler hands the session user
 * or the hosting activity to a separate controller or dialog.
 */
package braverix.reaxium_access_control.modules.teachers_module.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import de.hdodenhof.circleimageview.CircleImageView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.attendance.controller.AttendanceRunnerController;
import braverix.reaxium_access_control.modules.crixis_module.controller.CrisisForTeachersRunnerController;
import braverix.reaxium_access_control.modules.crixis_module.dialog.CrisisOptionsDialog;
import braverix.reaxium_access_control.modules.employee_attendance.dialog.EmployeeAttendanceDialog;
import braverix.reaxium_access_control.modules.login.activity.LoginActivity;
import braverix.reaxium_access_control.modules.login.controller.LoginController;

public class TeachersHomeFragment extends TeachersBaseFragment {

    @BindView(R.id.user_photo)
    public CircleImageView userInSessionPicture;

    @BindView(R.id.teacherName)
    public TextView userInSessionName;

    @BindView(R.id.businessName)
    public TextView businessName;

    @BindView(R.id.documentId)
    public TextView userInSessionDocumentId;

    @BindView(R.id.userRole)
    public TextView userInSessionRoleName;

    @BindView(R.id.connectionStatus)
    public TextView connectionStatus;

    @BindView(R.id.connectionIcon)
    public ImageView connectionIcon;

    @BindView(R.id.startEmployeeAttendanceButton)
    public RelativeLayout startEmployeeAttendanceButton;

    @BindView(R.id.buttonA)
    public RelativeLayout buttonA;

    @BindView(R.id.buttonB)
    public RelativeLayout buttonB;

    @Override
    public String getMyTag() { return TeachersHomeFragment.class.getName(); }

    @Override
    public Integer getToolbarTitle() {
        return R.string.empty;
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.teachers_home_screen;
    }

    @Override
    protected void setViews(View view) {

    }

    @Override
    protected void setViewsEvents() {

    }

    @Override
    protected void initValues() {
        // Must come first: it loads the user that getUserInSession returns below.
        super.initValues();
        User userInSession = getUserInSession();

        // With no session user the labels keep their layout defaults and button visibility is left
        // unchanged.
        if (userInSession != null) {
            userInSessionName.setText(getUserInSession().getFullName());
            businessName.setText(getUserInSession().getBusiness().getBusinessName());
            userInSessionDocumentId.setText(getUserInSession().getDocumentId());
            // The role label is a fixed string, not taken from the user.
            userInSessionRoleName.setText("ADMINISTRATOR");

            // A user type equal to LoginController.DATA_CRISIS sees only buttonB (crisis); any
            // other type sees buttonB, buttonA and the employee attendance button.
            if(userInSession.getUserType().getUserTypeId() == LoginController.DATA_CRISIS){
                buttonB.setVisibility(View.VISIBLE);
                buttonA.setVisibility(View.GONE);
                startEmployeeAttendanceButton.setVisibility(View.GONE);
            }else{
                buttonB.setVisibility(View.VISIBLE);
                buttonA.setVisibility(View.VISIBLE);
                startEmployeeAttendanceButton.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public Boolean onBackPressed() {
        // Opens the login screen and finishes the hosting activity; returning true reports the
        // back press as handled.
        GGUtil.goToScreen(this.getActivity(), null, LoginActivity.class);
        getActivity().finish();
        return true;
    }

    @Override
    public void clearAllViewComponents() {

    }

    @OnClick(R.id.back)
    public void logOut() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the current task, so Back from the login
        // screen cannot return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        requireActivity().startActivity(intent);
    }

    @OnClick(R.id.buttonA)
    public void goToAttendance(){
        new AttendanceRunnerController(getActivity()).startAttendance(getUserInSession());
    }

    @OnClick(R.id.startEmployeeAttendanceButton)
    public void openEmployeeAttendance(){
        // Shown full screen with no title bar; this fragment is passed so the dialog can refer
        // back to it.
        new EmployeeAttendanceDialog(getActivity(), android.R.style.Theme_NoTitleBar_Fullscreen, this).show();
    }

    @OnClick(R.id.buttonB)
    public void goToCrisis(){
        new CrisisForTeachersRunnerController(getActivity()).startCrisisManagement(getUserInSession());
    }

    @OnClick(R.id.buttonC)
    public void goToOptions(){
        // The listener closes the dialog only for the negative button; other buttons leave it to
        // the dialog itself.
        CrisisOptionsDialog alert = new CrisisOptionsDialog(getActivity(), (dialog, which) -> {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();
            }
        });

        alert.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves every key event unhandled, so normal key processing goes on.
        return false;
    }
}

/*
 * Teacher crisis home screen: it shows the session user's details, reports network state live and
 * sends each button to a crisis sub-screen. Every navigation handler puts the session user into a
 * Bundle under "USER_IN_SESSION". It then asks the hosting CrisisTeachersModuleSelectionActivity
 * to run the chosen fragment, so these handlers work only inside that activity. View fields are
 * filled by the matching binder. onCreateView attaches a connection observer tied to the view
 * lifecycle, and back navigation leaves the crisis flow by restarting the teachers module.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.OnClick;

import de.hdodenhof.circleimageview.CircleImageView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.NetworkUtil;
import braverix.reaxium_access_control.modules.crixis_module.activity.CrisisTeachersModuleSelectionActivity;
import braverix.reaxium_access_control.modules.crixis_module.dialog.CrisisOptionsDialog;
import braverix.reaxium_access_control.modules.synchronize.model.ConnectionModel;
import braverix.reaxium_access_control.modules.synchronize.receiver.ConnectionLiveData;
import braverix.reaxium_access_control.modules.teachers_module.controller.TeachersModuleRunnerController;

public class CrisisTeacherHomeFragment extends CrisisForTeachersBaseFragment {

    @BindView(R.id.teacherName)
    public TextView userInSessionName;

    @BindView(R.id.businessName)
    public TextView businessName;

    @BindView(R.id.documentId)
    public TextView userInSessionDocumentId;

    @BindView(R.id.userRole)
    public TextView userInSessionRoleName;

    @BindView(R.id.user_photo)
    public CircleImageView userInSessionPicture;

    @BindView(R.id.connectionStatus)
    public TextView connectionStatus;

    @BindView(R.id.connectionIcon)
    public ImageView connectionIcon;


    @Override
    protected void setViews(View mView) {
        //Do nothing;
    }

    @Override
    public String getMyTag() {
        return CrisisTeacherHomeFragment.class.getName();
    }

    @Override
    public Integer getToolbarTitle() {
        // Points at the empty string resource, so the toolbar shows no title text.
        return R.string.empty;
    }


    @Override
    protected void setViewsEvents() {
        //Do nothing
    }

    @Override
    protected void initValues() {
        super.initValues();

        // The labels are filled only when a session user exists; otherwise they keep whatever the
        // layout set. The role label is a fixed string, not a value read from the user.
        if (getUserInSession() != null) {
            userInSessionName.setText(getUserInSession().getFullName());
            businessName.setText(getUserInSession().getBusiness().getBusinessName());
            userInSessionDocumentId.setText(getUserInSession().getDocumentId());
            userInSessionRoleName.setText("ADMINISTRATOR");
        }
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.crisis_teachers_home_screen;
    }

    /**
     * Launches the teachers module with the same session user, then returns true so the back press
     * counts as handled.
     */
    @Override
    public Boolean onBackPressed() {
        new TeachersModuleRunnerController(getActivity()).startTeachersModule(this.getUserInSession());
        return true;
    }

    @OnClick(R.id.back)
    public void back() {
        this.onBackPressed();
    }

    @OnClick(R.id.buttonA)
    public void goToIdentifyStudents() {

        // The next fragment reads the session user from this key. The activity cast below throws
        // ClassCastException if the host is any other activity.
        Bundle oInfo = new Bundle();
        oInfo.putSerializable("USER_IN_SESSION", this.getUserInSession());

        ((CrisisTeachersModuleSelectionActivity) getActivity()).runMyFragment(new CrisisPersonIdentificationFragment(), oInfo);
    }

    /**
     * Also declared by the base class; this version opens the contact identification screen with
     * the session user.
     */
    @Override
    @OnClick(R.id.buttonIdentifyContacts)
    public void goToIdentifyContacts() {

        Bundle oInfo = new Bundle();
        oInfo.putSerializable("USER_IN_SESSION", this.getUserInSession());

        ((CrisisTeachersModuleSelectionActivity) getActivity()).runMyFragment(new CrisisContactIdentificationFragment(), oInfo);
    }

    @OnClick(R.id.buttonB)
    public void goToReunifyStudents() {
        Bundle oInfo = new Bundle();
        oInfo.putSerializable("USER_IN_SESSION", this.getUserInSession());

        ((CrisisTeachersModuleSelectionActivity) getActivity()).runMyFragment(new CrisisPersonReunificationFragment(), oInfo);
    }

    @Override
    @OnClick(R.id.buttonC)
    public void goToOptions() {
        // A new dialog is built and shown on every tap.
        new CrisisOptionsDialog(getActivity(), (IDialog, which) -> {
            // Only the negative button dismisses here, and other buttons are left to the dialog
            // itself.
            if (which == DialogInterface.BUTTON_NEGATIVE) {

                IDialog.dismiss();
            }
        }).show();
    }

    @Override
    public void clearAllViewComponents() {
        //Do nothing
    }


    @OnClick(R.id.button_track_student)
    public void goToTrackStudent() {
        Bundle oInfo = new Bundle();
        oInfo.putSerializable("USER_IN_SESSION", this.getUserInSession());

        ((CrisisTeachersModuleSelectionActivity) getActivity()).runMyFragment(new CrisisPersonTrackStudentFragment(), oInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The observer is bound to the view lifecycle owner, so updates stop when the view is
        // destroyed and a recreated view registers a fresh observer.
        new ConnectionLiveData(getContext()).observe(getViewLifecycleOwner(), new Observer<ConnectionModel>() {
            @Override
            public void onChanged(ConnectionModel connection) {
                if (connection.isConnected()) {
                    // Only Wi-Fi and mobile connections update the indicator; any other connected
                    // type leaves the icon and text as they were.
                    switch (connection.getType()) {
                        case NetworkUtil.TYPE_WIFI:
                            GGUtil.updateIcon(connection.getSignalStrength(), NetworkUtil.TYPE_WIFI, getContext(), connectionIcon, connectionStatus);
                            break;
                        case NetworkUtil.TYPE_MOBILE:
                            GGUtil.updateIcon(connection.getSignalStrength(), NetworkUtil.TYPE_MOBILE, getContext(), connectionIcon, connectionStatus);
                            break;
                    }
                } else {
                    // When disconnected, the indicator switches to the off icon with red offline
                    // text.
                    connectionIcon.setImageDrawable(getContext().getDrawable(R.drawable.icons8_wi_fi_off));
                    connectionStatus.setText(getContext().getString(R.string.offline));
                    connectionStatus.setTextColor(getContext().getResources().getColor(R.color.red));
                }
            }
        });

        // The view itself comes from the base class, after the observer is registered.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}

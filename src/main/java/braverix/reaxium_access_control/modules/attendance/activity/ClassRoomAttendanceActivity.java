package braverix.reaxium_access_control.modules.attendance.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.activity.BaseMainActivity;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.modules.attendance.fragment.AttendanceHomeFragment;

/**
 * Hosts the classroom attendance screens: AttendanceHomeFragment first, then Places, Activities,
 * Attendance and Summary, all run in the fragment container. The activity extras (the user in
 * session) reach the first fragment as its arguments. NFC reads come back to this activity through
 * onNewIntent and go on to the fragment on screen.
 */
public class ClassRoomAttendanceActivity extends BaseMainActivity {

    private RelativeLayout backButton;

    private Toolbar toolbar;

    //***************************************************************************************

    @Override
    protected Integer getMainLayout() {
        return R.layout.class_room_attendance_activity;
    }

    //***************************************************************************************

    @Override
    protected void runBeforeAddingContent() {

    }

    //***************************************************************************************

    @Override
    protected void initValues() {
        // The first screen; the fragments move on from it through runMyFragment.
        fragmentInTheScreen = new AttendanceHomeFragment();
    }

    //***************************************************************************************

    @Override
    protected void setViews() {
        this.toolbar = findViewById(R.id.toolbar);
        this.backButton = findViewById(R.id.backButton);
    }

    //***************************************************************************************

    @Override
    protected void setViewsEvents() {
        // Back is handled by the screen in the container, which decides where going back leads.
        this.backButton.setOnClickListener(v -> getMainFragment().onBackPressed());
    }

    //***************************************************************************************

    @Override
    protected BaseMainFragment getMainFragment() {
        // runMyFragment keeps fragmentInTheScreen on the screen being shown.
        return fragmentInTheScreen;
    }

    //***************************************************************************************

    @Override
    protected Integer getMainToolbarId() {
        return R.id.toolbar;
    }

    //***************************************************************************************

    /**
     * Paints the toolbar with the given colour resource (R.color.*).
     */
    public void setToolbarBackground(int colorRes) {
        if (this.toolbar != null) {
            this.toolbar.setBackgroundColor(ContextCompat.getColor(this, colorRes));
        }
    }

    //***************************************************************************************

    public void showBackButton() {
        // backButton is null until setViews runs, so calls made before that do nothing.
        if (this.backButton != null) {
            this.backButton.setVisibility(View.VISIBLE);
        }
    }

    //***************************************************************************************

    public void hideBackButton() {
        if (this.backButton != null) {
            this.backButton.setVisibility(View.GONE);
        }
    }

    //***************************************************************************************

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started from a screen go on to the fragment in the container.
        Fragment fragmentInContainer = getSupportFragmentManager().findFragmentById(GGGlobalValues.FRAGMENT_CONTAINER);
        if (fragmentInContainer != null) {
            fragmentInContainer.onActivityResult(requestCode, resultCode, data);
        }
    }

    //***************************************************************************************

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // NFC reads arrive here (SINGLE_TOP pending intent of AttendanceAccessController) and go
        // to the screen on display.
        getMainFragment().onNewIntent(intent);
    }

}

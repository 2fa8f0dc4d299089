/*
 * Hosts the teachers' home screen and routes its back button to logout. initValues creates the
 * TeachersHomeFragment that getMainFragment hands to BaseMainActivity, so it must run before the
 * base class asks for the main fragment. Activity results and new intents are passed on to the
 * fragment so it sees them too.
 */
package braverix.reaxium_access_control.modules.teachers_module.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.activity.BaseMainActivity;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.modules.employee_attendance.controller.LogoutController;
import braverix.reaxium_access_control.modules.teachers_module.fragment.TeachersHomeFragment;

public class TeachersModuleSelectionActivity extends BaseMainActivity {
    /**
     * Created in initValues; goBack depends on it and would fail if called earlier.
     */
    private LogoutController logoutController;
    @BindView(R.id.backButton)
    protected RelativeLayout backButton;

    @Override
    protected Integer getMainLayout() {
        return R.layout.teachers_module_selection_activity;
    }

    @Override
    protected void setViews() {

    }

    @Override
    protected void setViewsEvents() {

    }

    @Override
    protected void initValues() {
        // fragmentInTheScreen is inherited state; getMainFragment and onNewIntent both read this
        // same instance.
        fragmentInTheScreen = new TeachersHomeFragment();
        logoutController = new LogoutController(this);
    }

    @Override
    protected void runBeforeAddingContent() {

    }

    @Override
    protected BaseMainFragment getMainFragment() {
        return fragmentInTheScreen;
    }

    @Override
    protected Integer getMainToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to whatever fragment sits in the shared container, not necessarily
        // fragmentInTheScreen, so fragments that start activities for a result get the callback.
        getSupportFragmentManager().findFragmentById(GGGlobalValues.FRAGMENT_CONTAINER)
                .onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pressing the toolbar back button ends the session through LogoutController rather than
     * returning to the previous screen.
     */
    @OnClick(R.id.backButton)
    public void goBack(){
        logoutController.logout();
    }

    /**
     * The null check makes this a no-op if called before the view is bound or after it is cleared.
     */
    public void hideBackButton(){
        if(backButton != null){
            backButton.setVisibility(View.GONE);
        }
    }

    public void showBackButton(){
        if(backButton != null){
            backButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {super.onStop();}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Uses the fragment stored by initValues, so a new intent reaches the home fragment even
        // when another fragment fills the container.
        getMainFragment().onNewIntent(intent);
    }
}

/*
 * Hosts the voting screens inside the app's main activity framework. VotingHomeFragment is the
 * first fragment shown. Back-button clicks and touch events are handed to that fragment, and
 * activity results go to whatever fragment is in the container. The fragment can hide or show the
 * back button through public methods.
 */
package braverix.reaxium_access_control.modules.voting.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.activity.T4SSMainActivity;
import braverix.reaxium_access_control.framework.fragment.T4SSMainFragment;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.modules.voting.fragment.VotingHomeFragment;

public class VotingActivity extends T4SSMainActivity {

    /**
     * Bound by ButterKnife from the toolbar layout; it may be null before binding.
     */
    @BindView(R.id.backButton)
    protected RelativeLayout backButton;

    //***************************************************************************************

    @Override
    protected Integer getMainLayout() {
        return R.layout.voting_module_activity;
    }

    //***************************************************************************************

    @Override
    protected void initValues() {
        // Sets fragmentInTheScreen, which getMainFragment returns, so the home fragment becomes
        // the main content.
        fragmentInTheScreen = new VotingHomeFragment();
    }

    //***************************************************************************************

    @Override
    protected T4SSMainFragment getMainFragment() {
        return fragmentInTheScreen;
    }

    //***************************************************************************************

    @Override
    protected Integer getMainToolbarId() {
        return R.id.toolbar;
    }

    //***************************************************************************************

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are sent to the fragment currently in the container, not necessarily the home
        // fragment. This requires a fragment to be present in the container.
        getSupportFragmentManager().findFragmentById(GGGlobalValues.FRAGMENT_CONTAINER).onActivityResult(requestCode, resultCode, data);
    }

    //***************************************************************************************
    @OnClick(R.id.backButton)
    public void goBack() {
        // Back navigation is decided by the main fragment instead of finishing the activity
        // directly.
        getMainFragment().onBackPressed();
    }

    //***************************************************************************************

    public void hideBackButton() {
        // The null check lets a fragment call this before the view is bound.
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
    }

    //***************************************************************************************

    public void showBackButton() {
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    //***************************************************************************************

    @Override
    protected void runBeforeAddingContent() {

    }

    //***************************************************************************************

    @Override
    public void onStart() {
        super.onStart();
    }

    //***************************************************************************************

    @Override
    public void onStop() {
        super.onStop();
    }

    //***************************************************************************************

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The fragment sees every touch first; the return value still comes from the default
        // activity handling.
        getMainFragment().onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    //***************************************************************************************

}

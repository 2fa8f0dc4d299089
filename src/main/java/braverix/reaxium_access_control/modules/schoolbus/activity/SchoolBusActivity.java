/*
 * Hosts the school bus screens and relays local broadcasts about location and route changes to
 * whichever fragment is showing. setViewsEvents fills the static ACTIONS_LIST with three action
 * names. onResume registers mBroadcastReceiver with a LocalBroadcastManager filtered on that list,
 * and onPause unregisters it, so updates arrive only between those two calls. The receiver finds
 * the current fragment through getMainFragment, which reads the fragment container and falls back
 * to a new DriverScreenFragment, then forwards positions or routes to either of the two bus screen
 * fragment types. Key presses, new intents, activity results and back-button taps are also handed
 * to the current fragment.
 */
package braverix.reaxium_access_control.modules.schoolbus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.activity.BaseMainActivity;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.model.LocationObject;
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.modules.schoolbus.fragment.DriverScreenFragment;
import braverix.reaxium_access_control.modules.schoolbus.fragment.SchoolBusScreenFragment;
import braverix.reaxium_access_control.modules.schoolbus.fragment.SchoolMultipleRunsBusScreenFragment;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class SchoolBusActivity extends BaseMainActivity {

    /**
     * Static, so every instance shares it; initActions clears it before adding the three names, so
     * repeated calls never leave duplicates in the filter.
     */
    public static List<String> ACTIONS_LIST = new LinkedList<>();
    private LinearLayout navigationBack;
    /**
     * Holds the fragment from the most recent lookup; each getMainFragment call overwrites it, and
     * onKeyDown reads it without a fresh lookup.
     */
    private BaseMainFragment mFragmentInScreen;
    /**
     * Assigned only in registerTheBroadCast, so it is still null until the first onResume has run.
     */
    protected LocalBroadcastManager mLocalBroadcastManager;

    @Override
    protected Integer getMainLayout() {
        return R.layout.school_bus_main_activity;
    }

    @Override
    protected void runBeforeAddingContent() { }

    @Override
    protected void setViews() {
        this.navigationBack = (LinearLayout)findViewById(R.id.navigation_back);
    }

    /**
     * Dispatches on the action name, and each branch checks the fragment type before touching the
     * extras, so broadcasts arriving while another fragment is shown are ignored. A null action
     * throws at once, while missing extras throw only when a bus screen fragment is showing.
     */
    protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            Objects.requireNonNull(action);
            switch (action) {

                // This action carries its LocationObject under an extra key equal to the action
                // name itself, unlike the other two actions, which use BROADCAST_PARAM.
                case "GOOGLE_LOCATION_SYSTEM_EVENT":

                    if(getMainFragment() instanceof SchoolBusScreenFragment){
                        Bundle extras = intent.getExtras();
                        Objects.requireNonNull(extras);
                        LocationObject locationObject = (LocationObject)extras.getSerializable("GOOGLE_LOCATION_SYSTEM_EVENT");
                        ((SchoolBusScreenFragment) getMainFragment()).updateMyPosition(locationObject);
                    }
                    if(getMainFragment() instanceof SchoolMultipleRunsBusScreenFragment){
                        Bundle extras = intent.getExtras();
                        Objects.requireNonNull(extras);
                        LocationObject locationObject = (LocationObject)extras.getSerializable("GOOGLE_LOCATION_SYSTEM_EVENT");
                        ((SchoolMultipleRunsBusScreenFragment) getMainFragment()).updateMyPosition(locationObject);
                    }
                    break;
                // Same forwarding as above, but the LocationObject is read from the
                // BROADCAST_PARAM extra.
                case "LOCATION_CHANGED":

                    if(getMainFragment() instanceof SchoolBusScreenFragment){
                        Bundle extras = intent.getExtras();
                        Objects.requireNonNull(extras);
                        LocationObject locationObject = (LocationObject)extras.getSerializable("BROADCAST_PARAM");
                        Log.v(TAG, "[TRACING LOCATION PROCESS] BROADCAST NEW LOCATION RECEIVED ON SCREEN");
                        ((SchoolBusScreenFragment) getMainFragment()).updateMyPosition(locationObject);
                    }
                    if(getMainFragment() instanceof SchoolMultipleRunsBusScreenFragment){
                        Bundle extras = intent.getExtras();
                        Objects.requireNonNull(extras);
                        LocationObject locationObject = (LocationObject)extras.getSerializable("BROADCAST_PARAM");
                        Log.v(TAG, "[TRACING LOCATION PROCESS] BROADCAST NEW LOCATION RECEIVED ON SCREEN");
                        ((SchoolMultipleRunsBusScreenFragment) getMainFragment()).updateMyPosition(locationObject);
                    }
                    break;
                // Passes the Routes object from BROADCAST_PARAM to whichever bus screen fragment
                // is in the container.
                case "ROUTE_CHANGED":
                    if(getMainFragment() instanceof SchoolBusScreenFragment){
                        Bundle extras = intent.getExtras();
                        Objects.requireNonNull(extras);
                        Routes route = (Routes)extras.getSerializable("BROADCAST_PARAM");
                        ((SchoolBusScreenFragment) getMainFragment()).updateTheRouteInRealTime(route);
                    }
                    if(getMainFragment() instanceof SchoolMultipleRunsBusScreenFragment){
                        Bundle extras = intent.getExtras();
                        Objects.requireNonNull(extras);
                        Routes route = (Routes)extras.getSerializable("BROADCAST_PARAM");
                        ((SchoolMultipleRunsBusScreenFragment) getMainFragment()).updateTheRouteInRealTime(route);
                    }
                    break;
            }
        }
    };

    @Override
    protected void initValues() {}

    @Override
    protected void setViewsEvents() {

        // The back control starts hidden and changes only through showBackButton and
        // hideBackButton.
        this.navigationBack.setVisibility(View.INVISIBLE);
        // A tap delegates back navigation to the fragment in the container; getMainFragment
        // substitutes a DriverScreenFragment when the container is empty, so it never returns
        // null.
        this.navigationBack.setOnClickListener(v -> {
            if(getMainFragment() != null){
                getMainFragment().onBackPressed();
            }
        });

        // ACTIONS_LIST must hold the action names before registerTheBroadCast builds its filter in
        // onResume; an empty list would register a receiver that matches nothing.
        this.initActions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is never registered twice and
        // stops receiving while the screen is paused.
        this.unregisterBroadCast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void hideBackButton(){
        this.navigationBack.setVisibility(View.INVISIBLE);
    }

    public void showBackButton(){
        this.navigationBack.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only SchoolBusScreenFragment receives key events, and the event still goes to the
        // default handling afterwards, so the fragment cannot consume it.
        if(mFragmentInScreen instanceof SchoolBusScreenFragment){
            ((SchoolBusScreenFragment)mFragmentInScreen).handleKeyEvent(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected BaseMainFragment getMainFragment() {
        // Looks up the container on every call and caches the result. When the container is empty,
        // the returned DriverScreenFragment is created here and not added to the fragment manager.
        mFragmentInScreen = (BaseMainFragment) getSupportFragmentManager().findFragmentById(GGGlobalValues.FRAGMENT_CONTAINER);
        if(mFragmentInScreen == null)
            mFragmentInScreen = new DriverScreenFragment();
        return mFragmentInScreen;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getMainFragment().onNewIntent(intent);
    }

    public void setFragmentInTheScreen (BaseMainFragment fragment){
        mFragmentInScreen = fragment;
    }

    @Override
    protected Integer getMainToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.registerTheBroadCast();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looks up the container fragment directly instead of going through getMainFragment, so no
        // DriverScreenFragment fallback applies here.
        getSupportFragmentManager().findFragmentById(GGGlobalValues.FRAGMENT_CONTAINER).onActivityResult(requestCode, resultCode, data);
    }

    private void registerTheBroadCast(){
        // Builds a new IntentFilter on every resume, so any change to ACTIONS_LIST takes effect at
        // the next onResume.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Create filter for the broadcast intent
        IntentFilter filter = new IntentFilter();
        for(String value : ACTIONS_LIST){
            filter.addAction(value);
        }
        // Register for broadcasts on BroadcastReceiver
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter);

        Log.i(GGGlobalValues.TRACE_ID, "[LOCATION BROADCAST RECEIVER] GPS LOCATION broadcast receiver for the screen has started.");
    }

    private void unregisterBroadCast(){
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
    }

    private void initActions (){
        ACTIONS_LIST.clear();
        ACTIONS_LIST.add("LOCATION_CHANGED");
        ACTIONS_LIST.add("ROUTE_CHANGED");
        ACTIONS_LIST.add("GOOGLE_LOCATION_SYSTEM_EVENT");
    }
}

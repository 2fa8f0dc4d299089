/*
 * Tracks which screen fragment is current and which came before it, stored as strings in shared
 * preferences so the values outlive the controller. updateCurrentScreenFragment moves the stored
 * current value into the last slot before writing the new one, and clearNavigationEvents removes
 * both keys. It also looks up the user held in the session.
 */
package braverix.reaxium_access_control.framework.controller;

import android.content.Context;

import braverix.reaxium_access_control.framework.session.SessionService;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.model.User;

/**
 * This controller content the common logic to manage the events around navigation
 */
public class NavigationEventsController {

    private Context context;
    private SharedPreferenceUtil sharedPreferenceUtil;

    public static String CURRENT_SCREEN_FRAGMENT = "CURRENT_SCREEN_FRAGMENT";
    public static String LAST_SCREEN_FRAGMENT    = "LAST_SCREEN_FRAGMENT";

    public NavigationEventsController(Context context) {
        this.context = context;
        this.sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);
    }

    public void updateCurrentScreenFragment(String currentScreenFragment){

        try {
            // Order matters: the old current value must be read and saved as last before it is
            // overwritten. With current "A", updating to "B" leaves last "A" and current "B".
            this.sharedPreferenceUtil.saveString(LAST_SCREEN_FRAGMENT, getCurrentScreenFragment() );
            this.sharedPreferenceUtil.saveString(CURRENT_SCREEN_FRAGMENT, currentScreenFragment );

        }catch(Exception e){
            // The exception is printed and swallowed, so a failure after the first save can leave
            // last updated while current is unchanged.
            e.printStackTrace();
        }
    }

    public String getCurrentScreenFragment(){
        return this.sharedPreferenceUtil.getString(CURRENT_SCREEN_FRAGMENT);
    }

    public String getLastScreenFragment(){
        return this.sharedPreferenceUtil.getString(LAST_SCREEN_FRAGMENT);
    }

    public User userInNavigation(){

        User user = null;

        // If the session lookup throws, the exception is only printed and null is returned.
        try {

           user = SessionService.getUserInSession(this.context);

        }catch(Exception e){
            e.printStackTrace();
        }

        return user;
    }

    public void clearNavigationEvents(){
        this.sharedPreferenceUtil.removeValue(CURRENT_SCREEN_FRAGMENT);
        this.sharedPreferenceUtil.removeValue(LAST_SCREEN_FRAGMENT);
    }
}

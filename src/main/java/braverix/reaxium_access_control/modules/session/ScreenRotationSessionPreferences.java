/*
 * Stores the requested screen orientation in shared preferences and applies it to the activity
 * given as context, so that requestOrientationFromCache can restore it later. The context must be
 * an Activity, because each method that applies an orientation casts it to one.
 */
package braverix.reaxium_access_control.modules.session;

import android.app.Activity;
import android.content.Context;

import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;

public class ScreenRotationSessionPreferences {

    public static final String SCREEN_ROTATION_IN_SESSION = "SCREEN_ROTATION_IN_SESSION";

    private Context context;
    private SharedPreferenceUtil sharedPreferenceUtil;

    public ScreenRotationSessionPreferences(Context context){
        this.context = context;
        this.sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);
    }

    /**
     * Toggles between 0 and 8. A stored 0 becomes 8, and any other stored value becomes 0.
     */
    public void reverseScreen() {
        if (getCurrentScreenRotationPreference() == 0) {
            setScreenRotationPreference(8);
        } else {
            setScreenRotationPreference(0);
        }
    }

    /**
     * Saves the value first and then applies it, so the cached value matches what was last
     * requested.
     */
    public void setScreenRotationPreference(int screenRotation) {
        sharedPreferenceUtil.saveInt(SCREEN_ROTATION_IN_SESSION, screenRotation);
        ((Activity) context).setRequestedOrientation(screenRotation);
    }

    public void requestOrientationFromCache() {
        int currentScreenRotationPreference = getCurrentScreenRotationPreference();
        ((Activity) context).setRequestedOrientation(currentScreenRotationPreference);
    }

    public int getCurrentScreenRotationPreference() {
        return sharedPreferenceUtil.getInt(SCREEN_ROTATION_IN_SESSION);
    }
}

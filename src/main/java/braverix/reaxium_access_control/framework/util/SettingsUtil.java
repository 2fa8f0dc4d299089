/*
 * Reads and writes the system-wide screen brightness setting through the content resolver taken at
 * construction. setBrightness clamps the value, writes it, then reads it back.
 */
package braverix.reaxium_access_control.framework.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;

public class SettingsUtil {

    public static final int MAX_BRIGHTNESS_INTERVAL = 20;
    private static final int LOWER_BRIGHTNESS = 0;
    private static final int MAX_BRIGHTNESS = 255;
    private ContentResolver mContentResolver;
    private Window mWindow;
    private Context mContext;

    public SettingsUtil(Context context, Window window) {
        mContext = context;
        mWindow = window;
        mContentResolver = mContext.getContentResolver();
    }

    /**
     * Settings.System.getInt throws SettingNotFoundException when no brightness value is stored.
     */
    public int getCurrentBrightnessLevel() throws Exception {
        return Settings.System.getInt(mContentResolver,
                Settings.System.SCREEN_BRIGHTNESS);
    }

    /**
     * Out-of-range values are clamped rather than rejected: 300 becomes 255 and -5 becomes 0, and
     * the returned level is the value read back after writing.
     */
    public int setBrightness(int brightness) throws Exception {
        if (brightness < LOWER_BRIGHTNESS) {
            brightness = LOWER_BRIGHTNESS;
        } else if (brightness > MAX_BRIGHTNESS) {
            brightness = MAX_BRIGHTNESS;
        }
        Settings.System.putInt(mContentResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        return getCurrentBrightnessLevel();
    }

    public int getMaxBrightness() {
        return MAX_BRIGHTNESS;
    }
}

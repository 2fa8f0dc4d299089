/*
 * Keeps one MediaPlayer loaded with the warning sound for the whole process, created on the first
 * getInstance call and reused afterwards. initRingTone plays it once unless it is already playing.
 */
package braverix.reaxium_access_control.framework.util;

import android.content.Context;
import android.media.MediaPlayer;

import braverix.reaxium_access_control.R;

public class WarningAccessPlayerSingleton {

    private static WarningAccessPlayerSingleton mediaPlayerSingleton;
    private MediaPlayer mediaPlayer;
    private Context mContext;

    private WarningAccessPlayerSingleton(Context context) {
        // The application context is kept so the shared instance does not hold on to the caller's
        // activity.
        mContext = context.getApplicationContext();
        mediaPlayer = MediaPlayer.create(mContext, R.raw.warning_sound);
        mediaPlayer.setLooping(false); // Set looping
        mediaPlayer.setVolume(100, 100);
    }

    public static WarningAccessPlayerSingleton getInstance(Context context) {

        if (mediaPlayerSingleton == null) {
            mediaPlayerSingleton = new WarningAccessPlayerSingleton(context);
        }

        return mediaPlayerSingleton;
    }

    public void initRingTone() {
        try {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } catch (Exception ignored) {

        }
    }


}

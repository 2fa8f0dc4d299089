package braverix.reaxium_access_control.framework.util;

import android.content.Context;
import android.media.MediaPlayer;

import braverix.reaxium_access_control.R;

/**
 * Plays the sound of a failure access.
 */
public class FailureAccessPlayerSingleton {

    private static FailureAccessPlayerSingleton mediaPlayerSingleton;
    private MediaPlayer mediaPlayer;
    private Context mContext;

    private FailureAccessPlayerSingleton(Context context) {
        mContext = context.getApplicationContext();
        mediaPlayer = MediaPlayer.create(mContext, R.raw.failure_sound);
        mediaPlayer.setLooping(false);
        mediaPlayer.setVolume(100, 100);
    }

    /**
     * Creates the player lazily on the first call; later calls return the same player.
     */
    public static FailureAccessPlayerSingleton getInstance(Context context) {

        if (mediaPlayerSingleton == null) {
            mediaPlayerSingleton = new FailureAccessPlayerSingleton(context);
        }

        return mediaPlayerSingleton;
    }

    public void initRingTone() {
        try {
            // A call made while the sound is still playing does not restart it.
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } catch (Exception ignored) {

        }
    }

}

package braverix.reaxium_access_control.framework.util;

import android.content.Context;
import android.media.MediaPlayer;

import braverix.reaxium_access_control.R;

/**
 * Plays the sound of a successful access.
 */
public class SuccessfulAccessPlayerSingleton {

    private static SuccessfulAccessPlayerSingleton mediaPlayerSingleton;
    private MediaPlayer mediaPlayer;
    private Context mContext;

    private SuccessfulAccessPlayerSingleton(Context context) {
        mContext = context.getApplicationContext();
        mediaPlayer = MediaPlayer.create(mContext, R.raw.successful_sound);
        mediaPlayer.setLooping(false);
        mediaPlayer.setVolume(100, 100);
    }

    /**
     * Creates the player lazily on the first call; later calls return the same player.
     */
    public static SuccessfulAccessPlayerSingleton getInstance(Context context) {

        if (mediaPlayerSingleton == null) {
            mediaPlayerSingleton = new SuccessfulAccessPlayerSingleton(context);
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

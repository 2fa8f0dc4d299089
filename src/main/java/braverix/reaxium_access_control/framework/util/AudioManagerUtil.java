/*
 * Wraps the system AudioManager to step the media stream volume up or down and to read its current
 * and maximum level.
 */
package braverix.reaxium_access_control.framework.util;

import android.content.Context;
import android.media.AudioManager;

public class AudioManagerUtil {

    private AudioManager mAudioManager;
    private Context mContext;


    public AudioManagerUtil(Context mContext) {
        this.mContext = mContext;
        this.mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Each call moves the music stream by one step, and the system keeps it within the stream's
     * range. FLAG_PLAY_SOUND plays a short feedback tone at the new level.
     */
    public void volumeUP(){

        mAudioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_PLAY_SOUND);
    }

    public void volumeDown(){

        mAudioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_PLAY_SOUND);
    }

    public int getCurrentVolumeLevel(){

        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

    }

    public int getMaxVolumeLevel(){

        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

    }


}

/*
 * Subclasses the platform TextToSpeech without adding behaviour. Both constructors forward to it,
 * and the listener is called once the speech engine has initialized.
 */
package braverix.reaxium_access_control.framework.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class T4SSTextToSpeech extends TextToSpeech {

    public T4SSTextToSpeech(Context context, OnInitListener listener) {
        super(context, listener);
    }

    public T4SSTextToSpeech(Context context, OnInitListener listener, String engine) {
        super(context, listener, engine);
    }
}

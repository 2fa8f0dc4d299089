/*
 * Speaks app messages through one shared text-to-speech engine. getInstance builds a single helper
 * on first use, and its constructor creates the engine, whose initialisation callback sets the
 * language once it reports success. speakEvent maps a message code to a string resource and hands
 * it to one of the speak overloads, which fill in parameters and either start speaking at once or
 * queue behind the current utterance. speakNavigation applies the same rule to ready-made text,
 * and shutdown releases the engine.
 */
package braverix.reaxium_access_control.framework.handlers;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.T4SSTextToSpeech;

import java.util.Locale;

/**
 * This class will manage the voices on the app
 */
public class ReaxiumVoiceHelper {

    /**
     * Lazily created singleton; the Context passed on the first getInstance call is the one kept
     * for resource lookups, and contexts passed later are ignored.
     */
    private static ReaxiumVoiceHelper voiceHelper;

    private Context context;

    public static final int WELCOME_MESSAGE = 1;
    public static final int GOOD_BY_MESSAGE = 2;
    public static final int NEXT_STOP_MESSAGE = 3;
    public static final int STOP_ARRIVE_MESSAGE = 4;
    public static final int MOVE_FORWARD = 5;
    public static final int STOP_WAIT_TIME_RULE_VIOLATED = 6;
    public static final int WELCOME_MESSAGE_SINGLE = 7;
    public static final int ROUTE_CHANGED = 8;
    public static final int STOP_NEAR_MESSAGE = 9;
    public static final int GOOD_BY_MESSAGE_SINGLE = 10;
    public static final int CHECK_BADGE_MESSAGE_SINGLE = 11;
    public static final int KINDERGARTEN = 12;
    public static final int CLOCK_IN_MESSAGE = 14;
    public static final int CLOCK_OUT_MESSAGE = 15;
    /**
     * Static so every path reaches the same engine; while it is null, every speak method returns
     * without doing anything.
     */
    private static T4SSTextToSpeech textToSpeech;

    private ReaxiumVoiceHelper(final Context context)
    {
        this.context = context;
        this.configureSpeaker(this.context);
    }

    public static ReaxiumVoiceHelper getInstance(final Context context)
    {
        if (voiceHelper == null)
        {
            voiceHelper = new ReaxiumVoiceHelper(context);
        }
        return voiceHelper;
    }

    /**
     * Codes without a case do nothing. The single-message codes (WELCOME_MESSAGE_SINGLE,
     * GOOD_BY_MESSAGE_SINGLE, CHECK_BADGE_MESSAGE_SINGLE, KINDERGARTEN) call the no-parameter
     * overload, so any params passed with them are dropped.
     */
    public void speakEvent(final int mode, final String... params)
    {
        switch (mode)
        {
            case WELCOME_MESSAGE:
                this.speak(R.string.welcome_message_voice, params);
                break;
            case GOOD_BY_MESSAGE:
                this.speak(R.string.good_bye_message_voice, params);
                break;
            case NEXT_STOP_MESSAGE:
                this.speak(R.string.next_stop_message_voice, params);
                break;
            case STOP_ARRIVE_MESSAGE:
                this.speak(R.string.stop_arrive_message_voice, params);
                break;
            case MOVE_FORWARD:
                this.speak(R.string.stop_wait_time_gone, params);
                break;
            case STOP_WAIT_TIME_RULE_VIOLATED:
                this.speak(R.string.stop_wait_time_rule_violated, params);
                break;
            case WELCOME_MESSAGE_SINGLE:
                this.speak(R.string.welcome_message_single_voice);
                break;
            case ROUTE_CHANGED:
                this.speak(R.string.the_route_has_changed, params);
                break;
            case STOP_NEAR_MESSAGE:
                this.speak(R.string.a_near_stop_has_bean_found, params);
                break;
            case GOOD_BY_MESSAGE_SINGLE:
                this.speak(R.string.good_by_message_single_voice);
                break;
            case CHECK_BADGE_MESSAGE_SINGLE:
                this.speak(R.string.check_badge_message_single_voice);
                break;
            case KINDERGARTEN:
                this.speak(R.string.kindergarten_message_single_voice);
                break;
            case CLOCK_IN_MESSAGE:
                this.speak(R.string.clock_in_message_voice, params);
                break;
            case CLOCK_OUT_MESSAGE:
                this.speak(R.string.clock_out_message_voice, params);
                break;
        }
    }

    private void speak(final int stringId, final String... params)
    {
        if (textToSpeech == null)
        {
            return;
        }
        String text = this.context.getResources().getString(stringId);
        // With no params the resource text is spoken as it is; otherwise each param is applied by
        // its own String.format call on the text built so far.
        for (int i = 0; i < params.length; i++)
        {
            text = String.format(text, params[i]);
        }

        // If nothing is playing, QUEUE_FLUSH starts this text at once; while speech is in
        // progress, QUEUE_ADD appends it so the current message is not cut off. The resource id
        // turned into text serves as the utterance id.
        if (!this.textToSpeech.isSpeaking())
        {
            this.textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, stringId + "");
        }
        else
        {
            this.textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, stringId + "");
        }

    }

    public void speakNavigation(String voice, String utteranceId)
    {

        if (textToSpeech == null)
        {
            return;
        }

        // Same flush-or-append rule as the resource overloads, but the caller supplies both the
        // text and the utterance id.
        if (!this.textToSpeech.isSpeaking())
        {
            this.textToSpeech.speak(voice, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
        }
        else
        {
            Log.d(GGGlobalValues.TRACE_ID, "ADDING_NAVIGATION_VOICE: " + voice);
            this.textToSpeech.speak(voice, TextToSpeech.QUEUE_ADD, null, utteranceId);
        }
    }

    private void speak(final int stringId)
    {
        if (textToSpeech == null)
        {
            return;
        }

        final String text = this.context.getResources().getString(stringId);

        if (!this.textToSpeech.isSpeaking())
        {
            this.textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, stringId + "");
        }
        else
        {
            this.textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, stringId + "");
        }

    }

    /**
     * Any exception thrown while releasing the engine is logged under TRACE_ID instead of reaching
     * the caller.
     */
    public void shutdown()
    {
        try
        {
            this.textToSpeech.shutdown();
        }
        catch (Exception e)
        {
            Log.e(GGGlobalValues.TRACE_ID, "", e);
        }
    }

    private void configureSpeaker(final Context context)
    {

        textToSpeech = new T4SSTextToSpeech(context.getApplicationContext(), status -> {
            // Initialisation runs asynchronously; on ERROR the language is left unset. Otherwise
            // R.string.locale selects US English for US and Spanish (Venezuela) for ES, compared
            // without case, and any other value leaves the engine's default language.
            if (status == TextToSpeech.ERROR)
            {
                return;
            }
            String locale = context.getString(R.string.locale);
            if ("US".equalsIgnoreCase(locale))
            {
                textToSpeech.setLanguage(Locale.US);
            }
            else if ("ES".equalsIgnoreCase(locale))
            {
                textToSpeech.setLanguage(new Locale("es", "VE"));
            }
        });

    }
}

/*
 * Base for controllers that report results through an OnControllerResponseListener. It holds the
 * context, the listener and a shared-preferences helper for subclasses. The one-argument
 * constructor sets only the context and leaves the listener and helper null, so
 * getOnResponseListener would return null for such instances.
 */
package braverix.reaxium_access_control.framework.controller;

import android.content.Context;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.model.AppBean;

/**
 * Base controller whose subclasses return their data
 * through callbacks
 */
public class RedController {

    public static final String TAG = GGGlobalValues.TRACE_ID;
    private Context context;
    private OnControllerResponseListener onResponseListener;
    private SharedPreferenceUtil sharedPreferenceUtil;

    public RedController(Context context) {
        this.context = context;
    }

    public RedController(Context context, OnControllerResponseListener onResponseListener) {
        this.context = context;
        this.onResponseListener = onResponseListener;
        this.sharedPreferenceUtil = SharedPreferenceUtil.getInstance(
                this.context
        );
    }

    public Context getContext() {
        return context;
    }

    public OnControllerResponseListener getOnResponseListener() {
        return onResponseListener;
    }

    public SharedPreferenceUtil getSharedPreferenceUtil() {
        return sharedPreferenceUtil;
    }

    /**
     * Single callback that receives an AppBean; EventsController passes either null or the stored
     * Event.
     */
    public interface OnControllerResponseListener{
        void onResponse(AppBean appBean);
    }

}

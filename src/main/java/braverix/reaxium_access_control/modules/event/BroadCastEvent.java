/*
 * Base for event handlers that act on an AppBean in eventTask. It holds the Context and a
 * SharedPreferenceUtil, which is fetched once at construction and shared with subclasses through
 * the getters.
 */
package braverix.reaxium_access_control.modules.event;

import android.content.Context;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.model.AppBean;

public abstract class BroadCastEvent {

    public static final String TAG = GGGlobalValues.TRACE_ID;

    private Context context;

    private SharedPreferenceUtil sharedPreferenceUtil;

    public BroadCastEvent(Context context) {
        this.context = context;
        // getContext() reads the field assigned on the previous line, so these two assignments
        // must stay in this order.
        this.sharedPreferenceUtil = SharedPreferenceUtil.getInstance(getContext());
    }

    public abstract void eventTask(AppBean appBean);

    public Context getContext() {
        return context;
    }
    public SharedPreferenceUtil getSharedPreferenceUtil() {
        return sharedPreferenceUtil;
    }
}

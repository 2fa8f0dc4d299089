package braverix.reaxium_access_control.framework.util;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;

import org.json.JSONObject;

/**
 * JSON request of the application. Like FileRequestUtil it waits the application's time out and
 * is not retried, so a request that timed out is not sent twice.
 */
public class JsonObjectRequestUtil extends JsonObjectRequest {

    public JsonObjectRequestUtil(int method, String url, JSONObject jsonRequest,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(
                GGGlobalValues.TIME_OUT_SECONDS * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * A request without body, for example a GET.
     */
    public JsonObjectRequestUtil(int method, String url,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(method, url, null, listener, errorListener);
    }

}

/*
 * Sends JSON POST requests to named backend services through a shared Volley request queue and
 * turns the replies into listener callbacks. The service-name overloads check network
 * availability, build the request envelope with convertToAPIRequest and resolve the URL through
 * APIServices. The URL overloads then queue the request and call inProgress. JSON replies are
 * parsed with Gson into the responseType fixed at construction and routed to onSuccess or onError
 * by their response code, while file downloads pass their result straight to the raw listener.
 */
package braverix.reaxium_access_control.framework.http;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.google.common.reflect.TypeToken;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.environment.APIServices;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceRawResponse;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.util.FileRequestUtil;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.JsonObjectRequestUtil;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.framework.util.ReaxiumErrorReporter;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.model.AppBean;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manager that will handle the request making logic
 * Also will handle the response received from the server
 */
public class APICaller {
    private Context context;
    /**
     * Type Gson uses to parse every reply for this caller; it has to describe an ApiResponse,
     * since the result is read through getReaxiumResponse.
     */
    private Type responseType;
    /**
     * Top-level key of every request body built by convertToAPIRequest.
     */
    public static final String REQUEST_SIGNATURE = "ReaxiumParameters";

    public APICaller(Context context) {
        this.context = context;

        // An anonymous TypeToken subclass captures the generic type ApiResponse<AppBean>, which a
        // plain class literal cannot express.
        this.responseType = new TypeToken<ApiResponse<AppBean>>() {
        }.getType();
    }

    public APICaller(Context context, Type responseType) {
        this.context = context;
        this.responseType = responseType;
    }

    public static Type prepareResponseType(final Class obj) {
        final ParameterizedType ptype = new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                Type[] types = new Type[1];
                types[0] = obj;
                return types;
            }

            @Override
            public Type getRawType() {
                return obj;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };

        return ptype.getRawType();

    }

    public boolean isAGoodNetwork() {
        return GGUtil.isANetWorkStableAndAvailable(this.context);
    }

    /**
     * Failures are reported only through the listener: no network gives the no_network_available
     * string, and any throwable while building the URL or body, such as a Gson or JSON error,
     * gives its message. inProgress is called only when a request was actually queued.
     */
    public void callAPI(final String serviceName, final Object request, final OnApiServiceResponse onApiServiceResponse) {
        try {
            /**
             * Only call the API if the network is accessible and connected
             */
            if (this.isAGoodNetwork()) {
                this.callAPI(APIServices.getURL(serviceName), this.convertToAPIRequest(serviceName, request), onApiServiceResponse);
            } else {
                onApiServiceResponse.onError(this.context.getString(R.string.no_network_available));
            }

        } catch (Throwable t) {
            onApiServiceResponse.onError(t.getMessage());
            Log.e(GGGlobalValues.TRACE_ID, "", t);
        }

    }

    public void callAPIForFileDownload(final String serviceName, final Object request, final OnApiServiceRawResponse onApiServiceResponse) {
        try {
            /**
             * Only call the API if the network is accessible and connected
             */
            if (this.isAGoodNetwork()) {
                this.callAPIForFileDownload(APIServices.getURL(serviceName), this.convertToAPIRequest(serviceName, request), onApiServiceResponse);
            } else {
                onApiServiceResponse.onError(this.context.getString(R.string.no_network_available));
            }

        } catch (Throwable t) {
            // Unlike callAPI, a throwable here is also sent to ReaxiumErrorReporter before the
            // listener is told.
            ReaxiumErrorReporter.reportAnError(this.context, t);
            onApiServiceResponse.onError(t.getMessage());
            Log.e(GGGlobalValues.TRACE_ID, "", t);
        }
    }

    public void callAPI(final String serviceURL, final JSONObject jsonBody, final OnApiServiceResponse onApiServiceResponse) {
        Response.Listener<JSONObject> successListener = (response) -> {
            this.handleAPISuccessfulResult(response, onApiServiceResponse);
        };

        Response.ErrorListener errorListener = (error) -> {
            this.handleAPIErrorResponse(error, onApiServiceResponse);
        };

        // Always a POST with caching turned off, so repeated identical calls reach the server each
        // time.
        JsonObjectRequestUtil jsonRequest = new JsonObjectRequestUtil(Request.Method.POST, serviceURL, jsonBody, successListener, errorListener);
        jsonRequest.setShouldCache(false);

        MySingletonUtil.getInstance(this.context).addToRequestQueue(jsonRequest);
        // inProgress is called right after queuing; the success or error listener runs later, when
        // Volley delivers the response.
        onApiServiceResponse.inProgress();
    }

    private void callAPIForFileDownload(final String serviceURL, final JSONObject jsonBody, final OnApiServiceRawResponse onApiServiceResponse) {

        // The JSON body is sent as a string. Every error is first reported and passed to onError,
        // and the instanceof chain that follows only picks a log line. NoConnectionError is tested
        // before NetworkError because Volley makes it a subclass of NetworkError.
        FileRequestUtil fileRequestUtil = new FileRequestUtil(this.context, Request.Method.POST, serviceURL, jsonBody.toString(), onApiServiceResponse::onSuccess, (error) -> {

            error.printStackTrace();
            ReaxiumErrorReporter.reportAnError(this.context, error);
            onApiServiceResponse.onError(error.getMessage());

            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                Log.i(GGGlobalValues.TRACE_ID, "Time Out Error in Fast Sync Data or No Connection Error");
            } else if (error instanceof AuthFailureError) {
                Log.i(GGGlobalValues.TRACE_ID, "Authentication Error in Fast Sync Data or No Connection Error");
            } else if (error instanceof ServerError) {
                Log.i(GGGlobalValues.TRACE_ID, "Server Error Downloading Device data Fast Sync");
            } else if (error instanceof NetworkError) {
                Log.i(GGGlobalValues.TRACE_ID, "Network Error Downloading Device data Fast Sync");
            } else if (error instanceof ParseError) {
                Log.i(GGGlobalValues.TRACE_ID, "Parse Error Downloading Device data Fast Sync");
            }

            Log.i(GGGlobalValues.TRACE_ID, "Error in Fast Sync process");

        });

        MySingletonUtil.getInstance(this.context).addToRequestQueue(fileRequestUtil);
        onApiServiceResponse.inProgress();
    }

    /**
     * Builds the envelope {"ReaxiumParameters": {namespace: payload}}. For example, a request
     * object with field id 5 for a service whose namespace is N becomes
     * {"ReaxiumParameters":{"N":{"id":5}}}, and a List is placed under the same key as a JSON
     * array.
     */
    public JSONObject convertToAPIRequest(final String serviceName, final Object request) throws Exception {
        JSONObject jsonBody = new JSONObject();
        JSONObject jsonParameters = new JSONObject();
        jsonParameters.put(getNameSpaceFromServiceName(serviceName), this.isAJsonArray(request) ? toJsonArray(request) : toJsonObject(request));
        jsonBody.put(REQUEST_SIGNATURE, jsonParameters);

        return jsonBody;
    }

    private JSONObject toJsonObject(final Object obj) throws Exception {
        return new JSONObject(MySingletonUtil.getInstance(context).getGSON().toJson(obj));
    }

    private JSONArray toJsonArray(final Object obj) throws Exception {
        return new JSONArray(MySingletonUtil.getInstance(context).getGSON().toJson(obj));
    }

    /**
     * Detects arrays by serializing with Gson and trying to parse the text as a JSONArray; an
     * object serializes to text starting with a brace, so the parse fails and false is returned.
     * As a result the request object is serialized twice per call.
     */
    private boolean isAJsonArray(final Object obj) {
        try {
            new JSONArray(MySingletonUtil.getInstance(context).getGSON().toJson(obj));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private String getNameSpaceFromServiceName(final String serviceName) {
        return APIServices.getNameSpace(serviceName);
    }

    public void handleAPISuccessfulResult(final JSONObject response, final OnApiServiceResponse onApiServiceResponse) {

        try {
            // Any exception while parsing or reading the reply, including a missing response
            // element that leaves a null, ends in the catch below with the fixed message Error.
            final ApiResponse apiResponse = MySingletonUtil.getInstance(this.context).getGSON().fromJson(response.toString(), this.responseType);

            // Only SUCCESSFUL_API_RESPONSE_CODE counts as success; any other code passes the
            // server's own message to onError.
            if (apiResponse.getReaxiumResponse().getCode() == GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
                onApiServiceResponse.onSuccess(apiResponse.getReaxiumResponse().getObject());
            } else {
                onApiServiceResponse.onError(apiResponse.getReaxiumResponse().getMessage());
            }

        } catch (Exception e) {
            onApiServiceResponse.onError("Error");
        }
    }

    public void handleAPIErrorResponse(Exception exception, final OnApiServiceResponse onApiServiceResponse) {
        // Only the exception message reaches the listener, and it can be null when the error
        // carries no message.
        onApiServiceResponse.onError(exception.getMessage());
    }


}

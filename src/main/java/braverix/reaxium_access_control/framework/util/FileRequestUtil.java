/*
 * A Volley request that sends an optional string body with Basic authentication and turns the
 * response into a DownloadFile holding an attached file's name and bytes. Volley calls getHeaders
 * and getBody to build the request, then parseNetworkResponse off the main thread, then
 * deliverResponse or deliverError. responseHeaders keeps the headers of the last parsed response
 * for the caller to read.
 */
package braverix.reaxium_access_control.framework.util;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.model.DownloadFile;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class FileRequestUtil extends Request<DownloadFile> {

    private final Response.Listener<DownloadFile> mListener;
    private String mRequestBody;
    private Context context;

    private String user = "YOUR_API_USER";
    private String pass = "YOUR_API_PASSWORD";

    public Map<String, String> responseHeaders;
    protected static final String PROTOCOL_CHARSET = "utf-8";


    /**
     * The timeout is TIME_OUT_SECONDS in milliseconds with zero retries, so a single timeout goes
     * straight to deliverError. Caching is off, so every request reaches the network.
     */
    public FileRequestUtil(Context context, int method, String url, String requestBody,
                           Response.Listener<DownloadFile> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
        this.mRequestBody = requestBody;
        this.context = context;
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(
                GGGlobalValues.TIME_OUT_SECONDS * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }


    @Override
    protected Map<String, String> getParams() {
        return new HashMap<>();
    }


    @Override
    public Map<String, String> getHeaders() {
        // Credentials are user and pass joined by a colon, then Base64-encoded with NO_WRAP so no
        // newline ends up inside the header value.
        Map<String, String> params = new HashMap<String, String>();
        String credentials = user + ":" + pass;
        String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(),Base64.NO_WRAP);
        params.put("Authorization", "Basic " + base64EncodedCredentials);
        params.put("Content-Type", "application/x-www-form-urlencoded");

        return params;
    }




    @Override
    protected Response<DownloadFile> parseNetworkResponse(NetworkResponse response) {

        responseHeaders = response.headers;

        DownloadFile in = new DownloadFile();

        // A response without an attachment is still delivered as a success carrying
        // errorsInDownload, so the error listener is not called. Callers must check that flag.
        if( containAnAttachment( response ) ){

            String fileName = GGUtil.getFileNameFromContentDisposition(response.headers.get("Content-Disposition"));

            in.setFileName(fileName);
            in.setFileData(response.data);

        }else{
            in.setErrorsInDownload(true);
            in.setErrorMessages("Error downloading device sync data");
        }

        return Response.success(in, HttpHeaderParser.parseCacheHeaders(response));

    }


    @Override
    public void deliverError(VolleyError error) {
        // super.deliverError hands the error to the error listener first. The report is sent
        // afterwards, and any failure while reporting is only logged inside ReaxiumErrorReporter.
        super.deliverError(error);
        ReaxiumErrorReporter.reportAnError(context, error);
        Log.e(GGGlobalValues.TRACE_ID, "deliverError: ", error );
        
    }

    @Override
    protected void deliverResponse(DownloadFile response) {
        mListener.onResponse(response);
    }


    /**
     * True only when a Content-Disposition header exists and its value contains "attachment". A
     * response with an inline disposition, or none at all, counts as having no file.
     */
    private boolean containAnAttachment(NetworkResponse response) {

        boolean containAnAttachment = false;

        if (response.headers.containsKey("Content-Disposition")) {
            String contentDisposition = response.headers.get("Content-Disposition");
            containAnAttachment = contentDisposition.contains("attachment");
        }
        return containAnAttachment;
    }


    @Override
    public byte[] getBody() {
        try {
            // A null body returns null, so no body is sent; otherwise the string is encoded as
            // UTF-8.
            return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    mRequestBody, PROTOCOL_CHARSET);
            ReaxiumErrorReporter.reportAnError(context, uee);
            return null;
        }
    }

}

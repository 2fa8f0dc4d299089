/*
 * A screen that asks for an email address and posts it to the server's password recovery endpoint.
 * A button click checks the network and rejects an empty trimmed email. It then builds a nested
 * JSON body and queues a Volley POST on a shared request queue while a progress dialog is shown.
 * On the success code the user confirms a dialog and is sent to the login screen. Any other code
 * shows the server's message, and a request failure shows a connection-error toast.
 */
package braverix.reaxium_access_control.modules.recoverypassword.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.reflect.TypeToken;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.environment.APPEnvironment;
import braverix.reaxium_access_control.framework.activity.BaseMainActivity;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.JsonObjectRequestUtil;
import braverix.reaxium_access_control.framework.util.JsonUtil;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.model.ReaxiumResponse;
import braverix.reaxium_access_control.modules.login.activity.LoginActivity;

import org.json.JSONObject;

public class RecoveryPasswordActivity extends BaseMainActivity {

    private Button mSendEmail;

    private EditText mEmail;

    @Override
    protected Integer getMainLayout() {
        return R.layout.recovery_password;
    }

    @Override
    protected void setViews() {

        // Both views must be found here before setViewsEvents runs, because that method
        // dereferences mSendEmail to attach its click listener.
        mEmail = (EditText) findViewById(R.id.email_send);

        mSendEmail = (Button) findViewById(R.id.button_send_email);
    }

    @Override
    protected void setViewsEvents() {

        mSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmailRecovery();
            }
        });
    }

    @Override
    protected void initValues() {
    }

    @Override
    protected void runBeforeAddingContent() {

    }

    @Override
    protected BaseMainFragment getMainFragment() {
        return null;
    }

    @Override
    protected Integer getMainToolbarId() {
        return null;
    }

    /**
     * Checks the input before any request is made. Because the text is trimmed, whitespace-only
     * input counts as empty and only shows the fill-fields toast.
     */
    private void sendEmailRecovery() {

        if (GGUtil.isNetworkAvailable(this)) {

            String email = mEmail.getText().toString().trim();

            if (!"".equals(email)) {
                callServiceSendEmailRecovery(email);
            } else {
                GGUtil.showAToast(this, getString(R.string.fill_input_fields));
            }
        } else {
            GGUtil.showAToast(this,  R.string.no_network_available);
        }
    }

    private void callServiceSendEmailRecovery(final String email) {

        // The network is checked again here, so this method shows the no-network toast on its own
        // if it is reached while offline.
        if(GGUtil.isNetworkAvailable(this)) {

            // The progress dialog is shown before the request is queued, and both the success and
            // error listeners dismiss it, so it closes on either outcome.
            showProgressDialog(getString(R.string.progress_login_dialog_message));

            Response.Listener sucessListener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    dismissProgressDialog();

                    // The TypeToken keeps the generic ApiResponse<ReaxiumResponse> type, so the
                    // nested response object is deserialized with its code and message.
                    ApiResponse<ReaxiumResponse>  apiResponse = JsonUtil.getEntityFromJSON(response, new TypeToken<ApiResponse<ReaxiumResponse> >(){}.getType());

                    // Only the global success code leads to the confirmation dialog. Any other
                    // code shows the server-supplied message and leaves the user on this screen.
                    if(apiResponse.getReaxiumResponse().getCode() == GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
                        goToLoginScreen();
                    } else {
                        GGUtil.showAToast(RecoveryPasswordActivity.this, apiResponse.getReaxiumResponse().getMessage());
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    Log.e(TAG, "", error);
                    GGUtil.showAToast(RecoveryPasswordActivity.this, R.string.bad_connection_message);
                }
            };

            JsonObjectRequestUtil jsObjRequest = new JsonObjectRequestUtil(Request.Method.POST, APPEnvironment.createURL("RecoveryPassword/sendEmailRecoverPass"), loadRecoveryPassParameters(email), sucessListener, errorListener);
            // Caching is turned off, so each press sends a fresh POST instead of reusing a stored
            // response.
            jsObjRequest.setShouldCache(false);
            MySingletonUtil.getInstance(this).addToRequestQueue(jsObjRequest);
        } else {
            GGUtil.showAToast(this,  R.string.no_network_available);
        }
    }

    /**
     * Builds a body shaped as {"ReaxiumParameters":{"RecoveryPassword":{"email":email}}}. jsonRoot
     * is created first, so if a later put fails, the toast is shown and an object without the
     * nested parameters is returned.
     */
    private JSONObject loadRecoveryPassParameters(final String email) {

        JSONObject jsonRoot = null;
        JSONObject recoveryPassRoot = null;
        JSONObject reaxiumMainRoot = null;

        try {

            jsonRoot = new JSONObject();

            recoveryPassRoot = new JSONObject();
            recoveryPassRoot.put("email", email);

            reaxiumMainRoot = new JSONObject();
            reaxiumMainRoot.put("RecoveryPassword", recoveryPassRoot);

            jsonRoot.put("ReaxiumParameters", reaxiumMainRoot);
        } catch (Exception e) {
            GGUtil.showAToast(RecoveryPasswordActivity.this, R.string.functionality_problem);
            Log.e(TAG, "Error build request send recovery password to the reaxium device", e);
        }

        return jsonRoot;
    }

    private void goToLoginScreen() {

        // Navigation waits for the user: the login screen opens only after the Ok button of this
        // dialog is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.confirm_recovery_pass));

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                goToLoginActivity();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void goToLoginActivity() {
        GGUtil.goToScreen(this, null, LoginActivity.class);
    }
}

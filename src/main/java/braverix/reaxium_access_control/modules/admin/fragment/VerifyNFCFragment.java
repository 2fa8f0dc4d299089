/*
 * Admin screen that reads NFC cards, shows each card's number, and asks the operator whether to
 * check who holds the card or reset it. A check first looks up the card in the local user database
 * and only asks the server when no local user matches. A reset always goes to the server. The
 * static isShowingDialog flag keeps a single prompt open at a time and is cleared on each path
 * that ends a prompt. Reading starts in onResume and stops in onPause or when leaving by back;
 * both rely on setViews having built the controller and pending intent.
 */
package braverix.reaxium_access_control.modules.admin.fragment;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.common.reflect.TypeToken;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.environment.APPEnvironment;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.nfc.NfcController;
import braverix.reaxium_access_control.framework.nfc.NfcRead;
import braverix.reaxium_access_control.framework.nfc.OnNFCRead;
import braverix.reaxium_access_control.framework.util.FailureAccessPlayerSingleton;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.JsonObjectRequestUtil;
import braverix.reaxium_access_control.framework.util.JsonUtil;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.framework.util.SuccessfulAccessPlayerSingleton;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.activity.AdminActivity;

import org.json.JSONObject;

public class VerifyNFCFragment extends BaseMainFragment {

    /**
     * Static, so it is shared by every instance of this fragment and outlives any one of them. It
     * is set when the prompt opens, and while it stays true new reads update the card number but
     * open no prompt, so every ending path must set it back to false.
     */
    public static Boolean isShowingDialog = Boolean.FALSE;


    private TextView userName;

    private TextView cardIdNumber;

    private NfcController nfcController;

    private TextView userDocumentId;

    private TextView userBusinessName;

    private ImageLoader mImageLoader;

    private ImageView userPhoto;

    private LinearLayout userInfoContainer;

    private ProgressBar userPhotoLoader;

    private ReaxiumUsersDAO reaxiumUsersDAO;

    private TextView infoText;

    /**
     * Reopens the hosting AdminActivity with FLAG_ACTIVITY_SINGLE_TOP, so a card intent reaches
     * the running activity through onNewIntent instead of starting a new copy of it.
     */
    private PendingIntent pendingIntent;

    @Override
    public String getMyTag() {
        return VerifyNFCFragment.class.getName();
    }

    @Override
    public Integer getToolbarTitle() {
        return R.string.menu_drawer_verify_nfc;
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.validate_nfc;
    }

    @Override
    protected void initValues() {

    }

    @Override
    public Boolean onBackPressed() {
        // Back works in two stages: the first press hides the user details and brings back the
        // hint text, and a second press stops reading and returns to the admin home fragment. It
        // returns true in both cases.
        if (this.userInfoContainer.getVisibility() == View.VISIBLE) {
            this.userInfoContainer.setVisibility(View.GONE);
            this.infoText.setVisibility(View.VISIBLE);
        } else {
            this.stopScanners();
            AdminFragment userInfoFragment = new AdminFragment();
            ((AdminActivity) this.getActivity()).runMyFragment(userInfoFragment, null, R.id.action_menu_home);
        }
        return Boolean.TRUE;
    }

    @Override
    protected void setViews(View view) {
        ((AdminActivity) this.getActivity()).showBackButton();
        this.reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(this.getContext());
        this.userName = (TextView) view.findViewById(R.id.username_input);
        this.cardIdNumber = (TextView) view.findViewById(R.id.cardIdNumber);
        this.userDocumentId = (TextView) view.findViewById(R.id.user_document_id);
        this.userBusinessName = (TextView) view.findViewById(R.id.user_business_name);
        this.userPhotoLoader = (ProgressBar) view.findViewById(R.id.user_image_loader);
        this.userPhoto = (ImageView) view.findViewById(R.id.user_photo);
        // Tints the spinner's indeterminate drawable with the primary colour.
        this.userPhotoLoader.getIndeterminateDrawable().setColorFilter(this.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        this.mImageLoader = MySingletonUtil.getInstance(this.getActivity()).getImageLoader();
        this.userInfoContainer = (LinearLayout) view.findViewById(R.id.user_info_container);
        this.infoText = (TextView) view.findViewById(R.id.info_text);
        // Casting the context to AdminActivity means this fragment must be hosted by that
        // activity. FLAG_MUTABLE lets extras be filled into the intent when it is sent.
        this.pendingIntent = PendingIntent.getActivity(this.getContext(), 0, new Intent(this.getContext(),
                ((AdminActivity) this.getContext()).getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        // Each card read reported by the controller goes to validateScannerResult.
        this.nfcController = new NfcController(this.getContext(), new OnNFCRead() {
            @Override
            public void onRead(NfcRead nfcRead) {
                validateScannerResult(nfcRead);
            }
        });
        this.nfcController.enableNFC();
    }

    @Override
    protected void setViewsEvents() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting here and stopping in onPause limits reading to the time the fragment is in the
        // foreground.
        this.initScanner();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "the scanner has been turned off successfully");
        super.onPause();
        this.stopScanners();
    }

    /**
     * Replaces the hint with the details panel, fills in name, document id and business, starts
     * the photo load and plays the success tone. fromServer only changes the toast:
     * validateRFIDCard passes true, and the local lookup passes false.
     */
    private void showUserInfoOnTheScreen(User user, boolean fromServer) {
        this.userInfoContainer.setVisibility(View.VISIBLE);
        this.infoText.setVisibility(View.GONE);
        this.userName.setText(GGUtil.getUserFullName(user));
        this.userDocumentId.setText(user.getDocumentId());
        // The business name is optional, so it is cleared when no business is present.
        if (user.getBusiness() != null) {
            this.userBusinessName.setText(user.getBusiness().getBusinessName());
        } else {
            this.userBusinessName.setText("");
        }
        this.setUserPhoto(user);
        SuccessfulAccessPlayerSingleton.getInstance(this.getActivity()).initRingTone();
        if (fromServer) {
            GGUtil.showAShortToast(this.getContext(), "User found on Server but not in the device");
        } else {
            GGUtil.showAShortToast(this.getContext(), "User found on the Device");
        }
    }

    /**
     * Server lookup for a card that has no local user. It checks the network first and, when
     * online, shows a progress dialog that both listeners hide again. Caching is turned off so
     * each check reaches the server.
     */
    private void validateRFIDCard(String rfidCode) {
        if (GGUtil.isNetworkAvailable(this.getActivity())) {
            Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @SuppressWarnings("unchecked")
                @Override
                public void onResponse(JSONObject response) {
                    hideProgressDialog();
                    isShowingDialog = Boolean.FALSE;
                    // The body is parsed as an ApiResponse of users; on the success code the first
                    // element of the returned list is taken as the card holder.
                    ApiResponse entity = JsonUtil.getEntityFromJSON(response, new TypeToken<ApiResponse<User>>() {
                    }.getType());
                    if (entity.getReaxiumResponse().getCode() == GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
                        User userResult = (User) entity.getReaxiumResponse().getObject().get(0);
                        showUserInfoOnTheScreen(userResult, true);
                    } else {
                        // On any other code the failure tone plays and the server's own message is
                        // shown.
                        FailureAccessPlayerSingleton.getInstance(getActivity()).initRingTone();
                        GGUtil.showAShortToast(getActivity(), entity.getReaxiumResponse().getMessage());
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressDialog();
                    GGUtil.showAShortToast(getActivity(), R.string.bad_connection_message);
                    isShowingDialog = Boolean.FALSE;
                }
            };
            this.showProgressDialog("Looking for this card in our cloud...");
            final JSONObject params = loadValidateRFIDParams(rfidCode);
            JsonObjectRequestUtil myJsonObjectRequest = new JsonObjectRequestUtil(Request.Method.POST, APPEnvironment.createURL("RFID/validateRFIDCard"), params, responseListener, errorListener);
            myJsonObjectRequest.setShouldCache(false);
            MySingletonUtil.getInstance(this.getActivity()).addToRequestQueue(myJsonObjectRequest);
        } else {
            // No request is sent here, so no listener will clear the flag; it is cleared now so
            // the next read can prompt again.
            isShowingDialog = Boolean.FALSE;
            GGUtil.showAShortToast(this.getActivity(), R.string.no_network_available);
        }

    }

    private void initScanner() {
        this.nfcController.startReading(this.pendingIntent);
    }

    /**
     * Asks the server to reset the card, using the same body as the check but a different
     * endpoint. On success it hides the details panel. The server's message is shown as a toast
     * for both success and failure, and failure also plays the failure tone.
     */
    private void resetRFIDCard(String rfidCode) {
        if (GGUtil.isNetworkAvailable(this.getActivity())) {
            Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @SuppressWarnings("unchecked")
                @Override
                public void onResponse(JSONObject response) {
                    hideProgressDialog();
                    isShowingDialog = Boolean.FALSE;
                    ApiResponse entity = JsonUtil.getEntityFromJSON(response, new TypeToken<ApiResponse<User>>() {
                    }.getType());
                    if (entity.getReaxiumResponse().getCode() == GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                userInfoContainer.setVisibility(View.GONE);
                                infoText.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        FailureAccessPlayerSingleton.getInstance(getActivity()).initRingTone();
                    }
                    GGUtil.showAToast(getActivity(), entity.getReaxiumResponse().getMessage());
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressDialog();
                    isShowingDialog = Boolean.FALSE;
                    GGUtil.showAToast(getActivity(), R.string.bad_connection_message);
                }
            };
            this.showProgressDialog("Restoring the rfid card in server...");
            // Both endpoints take the same payload, so the validation body builder is reused.
            final JSONObject params = loadValidateRFIDParams(rfidCode);
            JsonObjectRequestUtil myJsonObjectRequest = new JsonObjectRequestUtil(Request.Method.POST, APPEnvironment.createURL("RFID/resetAnRfidCardFromSystem"), params, responseListener, errorListener);
            myJsonObjectRequest.setShouldCache(false);
            MySingletonUtil.getInstance(this.getActivity()).addToRequestQueue(myJsonObjectRequest);
        } else {
            isShowingDialog = Boolean.FALSE;
            GGUtil.showAToast(this.getActivity(), R.string.no_network_available);
        }

    }

    /**
     * Builds the request body that carries the card's rfid code.
     */
    private JSONObject loadValidateRFIDParams(String rfidCode) {
        // For a code of "12345" the body is
        // {"ReaxiumParameters":{"RFIDValidation":{"rfid_code":"12345"}}}. If a put throws, the
        // error is logged and whatever was built so far is returned.
        JSONObject params = new JSONObject();
        try {
            JSONObject reaxiumParameters = new JSONObject();
            JSONObject rfidValidation = new JSONObject();
            rfidValidation.put("rfid_code", rfidCode);
            reaxiumParameters.put("RFIDValidation", rfidValidation);
            params.put("ReaxiumParameters", reaxiumParameters);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return params;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Intents delivered to the fragment are handed to the controller, which resolves them as
        // card reads.
        this.nfcController.resolveNFCIntents(intent);
    }

    private void setUserPhoto(User user) {
        // The default avatar is set first so that a previous user's photo does not stay on screen
        // while the new one loads.
        this.userPhoto.setImageResource(R.drawable.user_avatar);
        this.userPhotoLoader.setVisibility(View.VISIBLE);
        if (user.getPhoto() != null && !"".equals(user.getPhoto())) {
            this.mImageLoader.get(user.getPhoto(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    // Volley's ImageLoader can call onResponse at once with a null bitmap when the
                    // image is not cached. The spinner stays up until a real bitmap arrives.
                    if (bitmap != null) {
                        userPhotoLoader.setVisibility(View.GONE);
                        userPhoto.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error the spinner goes away and the default avatar stays.
                    userPhotoLoader.setVisibility(View.GONE);
                }
            });
        } else {
            // With no photo URL the spinner is hidden with INVISIBLE, which keeps its layout
            // space, and the avatar stays.
            this.userPhotoLoader.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * stops reading nfc cards
     */
    private void stopScanners() {
        this.nfcController.stopReading();
    }

    private void validateScannerResult(final NfcRead nfcRead) {
        // The card number is shown for every read, even when a prompt is already open. The same
        // reversed-decimal string is used for the local lookup and is sent to the server.
        this.cardIdNumber.setText("" + nfcRead.getCardIdAsReversedDecimal());
        if (!isShowingDialog) {
            isShowingDialog = Boolean.TRUE;
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.rfid_management)
                    .setMessage(R.string.check_or_reset_the_nfc)
                    .setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // A local match is shown at once and the flag is cleared here. On a
                            // miss, validateRFIDCard runs, and its callbacks or its no-network
                            // branch clear the flag.
                            User userResult = reaxiumUsersDAO.getUserByRfidCode("" + nfcRead.getCardIdAsReversedDecimal());
                            if (userResult == null) {
                                validateRFIDCard("" + nfcRead.getCardIdAsReversedDecimal());
                            } else {
                                isShowingDialog = Boolean.FALSE;
                                showUserInfoOnTheScreen(userResult, false);
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.reset, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // A reset always goes to the server, whatever the local database holds; the
                    // flag is cleared in resetRFIDCard's callbacks or its no-network branch.
                    resetRFIDCard("" + nfcRead.getCardIdAsReversedDecimal());
                    dialog.dismiss();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    isShowingDialog = Boolean.FALSE;
                }
            }).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false so this fragment reports no key as handled.
        return false;
    }

    @Override
    public void clearAllViewComponents() {

    }

}

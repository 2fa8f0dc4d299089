/*
 * Lets an operator pick a photo for a chosen user, crop it to a square, shrink it and upload it to
 * the server. A click on the capture button starts the picker through the host activity.
 * onActivityResult sends the picker result to beginCrop, and the crop result to handleCrop, which
 * resizes the image and calls sendAnImageToTheServer. The target user, the parent fragment and the
 * single instance are static fields, so setUserSelected and getInstance must run before a crop
 * finishes. After a successful upload, a UserSecurityFragment parent is handed the same bitmap
 * through loadUserPicture.
 */
package braverix.reaxium_access_control.modules.admin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soundcloud.android.crop.Crop;

import cz.msebera.android.httpclient.Header;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.environment.APPEnvironment;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.framework.util.TakeImagesUtil;
import braverix.reaxium_access_control.model.User;

import java.io.File;

import org.json.JSONObject;

public class TakeAPhotoFragment extends BaseMainFragment {

    /**
     * Request code for the picker; onActivityResult uses it to tell the picker result apart from
     * Crop.REQUEST_CROP.
     */
    private static final int REQUEST_A_PICTURE = 100;
    private static RelativeLayout takeAPhotoButton;
    /**
     * Static and replaced on every getInstance call, so the upload callback reports to the parent
     * given most recently.
     */
    private static BaseMainFragment fragmentFather;
    /**
     * The one instance handed out by getInstance and reused on later calls.
     */
    private static TakeAPhotoFragment thisFragment;
    /**
     * User whose id is sent with the upload; handleCrop dereferences it, so it must be set before
     * a crop result arrives.
     */
    private static User userSelected;
    private Bitmap userPhotoBitmap;

    public TakeAPhotoFragment() {
        super();
    }

    @Override
    public String getMyTag() {
        return TakeAPhotoFragment.class.getName();
    }

    @Override
    public void clearAllViewComponents() {
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.take_a_picture_fragment;
    }

    @Override
    public Boolean onBackPressed() {
        return true;
    }

    @Override
    public Integer getToolbarTitle() {
        return null;
    }

    /**
     * Stores the parent on every call but creates the fragment only on the first call. A second
     * call with another parent therefore returns the same fragment, now pointing at the new
     * parent.
     */
    public static TakeAPhotoFragment getInstance(BaseMainFragment fragmentParent) {
        fragmentFather = fragmentParent;
        if (thisFragment == null) {
            thisFragment = new TakeAPhotoFragment();
        }
        return thisFragment;
    }

    @Override
    protected void setViews(View root) {
        takeAPhotoButton = (RelativeLayout) root.findViewById(R.id.capturePictureButton);
    }

    @Override
    protected void setViewsEvents() {
        takeAPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImagePicker();
            }
        });

    }

    @Override
    protected void initValues() {
    }

    private void showImagePicker() {

        // The picker is started on the host activity with REQUEST_A_PICTURE, and its result comes
        // back under that code.
        Intent intent = TakeImagesUtil.getPickImageIntent(getActivity());
        getActivity().startActivityForResult(intent, REQUEST_A_PICTURE);
    }

    /**
     * Reads the cropped image's URI, resizes it through TakeImagesUtil and uploads it with the
     * selected user's id as an int.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            Uri imageUri = Crop.getOutput(result);

            userPhotoBitmap = TakeImagesUtil.getImageResized(getActivity(), imageUri);

            sendAnImageToTheServer(userPhotoBitmap, userSelected.getUserId().intValue());

        } else if (resultCode == 404) {
            Log.e("TEST", "Error haciendo el crop de la imagen");
        }
    }

    /**
     * Resolves the picked image's URI and crops it to a square. The output goes to a fixed
     * "cropped" file in the cache directory, so each crop overwrites the last one.
     */
    private void beginCrop(Intent result, int resultCode) {

        Uri source = TakeImagesUtil.getImageUriFromResult(getActivity(), resultCode, result);
        Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(getActivity());
    }

    /**
     * Drops every result that is not RESULT_OK. A picker result starts the crop, a crop result
     * goes to handleCrop, and any other request code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode != REQUEST_A_PICTURE) {
                if (requestCode == Crop.REQUEST_CROP) {
                    handleCrop(resultCode, result);
                }
            } else {
                beginCrop(result, resultCode);
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Uploads only when the network is available, otherwise it just shows a toast. The progress
     * dialog shown here is hidden again on every path: success, both failure callbacks and an
     * exception while building the request. The request is multipart: the photo is written to a
     * JPEG file from the bitmap and sent as user_photo.
     */
    private void sendAnImageToTheServer(final Bitmap capturedImage, final int userId) {
        if (GGUtil.isNetworkAvailable(getActivity())) {
            showProgressDialog(getActivity().getString(R.string.saving_the_picture));
            try {


                AsyncHttpClient clientAsyncHttp = new AsyncHttpClient();

                RequestParams parameters = new RequestParams();

                // The id goes out as a decimal string, so 42 becomes "42".
                parameters.put("user_id", userId + "");
                parameters.put("user_photo", TakeImagesUtil.getAFileFromBitmap(getActivity(), "userPicture.jpg", capturedImage));

                // The endpoint path is turned into a full URL by APPEnvironment, then passed
                // through rewriteUrl before posting.
                clientAsyncHttp.post(MySingletonUtil.rewriteUrl(APPEnvironment.createURL("Users/uploadAPictureFromDevice")), parameters, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        hideProgressDialog();

                        GGUtil.showAToast(getActivity(), R.string.picture_successfully_uploaded);

                        // Only a UserSecurityFragment parent gets the new picture; any other
                        // parent sees only the toast.
                        if (fragmentFather instanceof UserSecurityFragment) {
                            ((UserSecurityFragment) fragmentFather).loadUserPicture(capturedImage);
                        }
                    }

                    // Called when the failure response has a JSON body, which is logged with the
                    // throwable.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                        hideProgressDialog();
                        Log.e(TAG, "Network Error Response code: " + statusCode
                                + ", message:" + errorResponse, t);
                        GGUtil.showAToast(getActivity(), R.string.simple_exception_message);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                        hideProgressDialog();
                        Log.e(TAG, "Network Error Response code: " + statusCode
                                + ", message:" + res);
                        GGUtil.showAToast(getActivity(), R.string.simple_exception_message);
                    }
                });

            } catch (Exception e) {
                hideProgressDialog();
                Log.e(TAG, "Error loading paremeters", e);
                GGUtil.showAShortToast(getActivity(), R.string.functionality_problem);
            }
        } else {
            GGUtil.showAToast(getActivity(), R.string.no_network_available);
        }
    }

    /**
     * Static, so it sets the user for whichever instance getInstance returns.
     */
    public static void setUserSelected(User userSelectedPar) {
        userSelected = userSelectedPar;
    }
}

package braverix.reaxium_access_control.framework.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.fragment.T4SSMainFragment;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.PushUtil;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.model.Business;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.voting.activity.VotingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * This class control the permission and application configurations, after the initial configurations is
 * done, the application jumps into the voting activity
 */
public class PermissionAndAPPConfigurationActivity extends T4SSMainActivity {

    /*The request code for the Dangerous Permissions requests notification*/
    public static final int REQUEST_ALL_PERMISSIONS = 1001;
    /**
     * Public and static so it can be read without an instance; set to true just before the system
     * permission dialog is requested.
     */
    public static boolean permissionsBeingAsked = false;

    /*Shared preferences*/
    private SharedPreferenceUtil sharedPreferenceUtil;

    /*The permissions needed by the application*/
    private String[] permissionsNeeded = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.SEND_SMS,
            Manifest.permission.CAMERA
    };

    /**
     * Rebuilt on each runPermissionRequests call, so it only holds the permissions still missing
     * at that moment.
     */
    List<String> permissionToRequestList = new ArrayList<>();

    @Override
    protected Integer getMainToolbarId() {
        return null;
    }

    @Override
    protected Integer getMainLayout() {
        return R.layout.splash_activity;
    }

    @Override
    protected void runBeforeAddingContent() {
        //codes to run before setting the content view
    }

    @Override
    protected T4SSMainFragment getMainFragment() {
        return null;
    }

    @Override
    protected void initValues() {
        this.sharedPreferenceUtil = SharedPreferenceUtil.getInstance(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Devices above API 21 go through the runtime permission check first, and older ones go
        // straight to configuration. Because this runs in onStart, the check repeats each time the
        // activity returns to the foreground.
        if (Build.VERSION.SDK_INT > 21) {
            runPermissionRequests();
        } else {
            runConfigurations();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*Method to run permission request*/
    private void runPermissionRequests() {
        // Clearing first keeps permissions from an earlier pass from being listed twice.
        this.permissionToRequestList.clear();
        for (int i = 0; i < permissionsNeeded.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissionsNeeded[i]) != PackageManager.PERMISSION_GRANTED) {
                this.permissionToRequestList.add(permissionsNeeded[i]);
            }
        }

        if (!permissionToRequestList.isEmpty()) {
            // requestPermissions takes an array, so the list is copied in the same order.
            String[] permissionToRequest = new String[permissionToRequestList.size()];
            for (int i = 0; i < permissionToRequestList.size(); i++) {
                permissionToRequest[i] = permissionToRequestList.get(i);
            }
            permissionsBeingAsked = true;
            ActivityCompat.requestPermissions(
                    this,
                    permissionToRequest,
                    REQUEST_ALL_PERMISSIONS);
        } else {
            runConfigurations();
        }
    }

    /*Callback for the permission requests*/
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        // Only this class's request code is handled. An empty grantResults array is ignored, so
        // nothing more happens until the next onStart.
        if (requestCode == REQUEST_ALL_PERMISSIONS && grantResults.length > 0) {

            boolean permissionsGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted = false;
                    break;
                }
            }

            // One denial makes the whole batch count as denied, and the permissions still missing
            // are asked for again only while the system can still show the dialog for one of them.
            // Configuration runs only once every permission is held.
            if (!permissionsGranted) {
                if (canAskAgain(permissions, grantResults)) {
                    runPermissionRequests();
                }
            } else {
                runConfigurations();
            }
        }
    }

    /*Tells whether any denied permission can still be requested with the system dialog*/
    private boolean canAskAgain(String[] permissions, int[] grantResults) {
        for (int i = 0; i < grantResults.length && i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                return true;
            }
        }
        return false;
    }

    /*Method to run configurations*/
    private void runConfigurations() {
        // The serial is saved before moving on, so it is already in preferences when the next
        // screen starts.
        registerDeviceSerialNumber();
        continueWithTheApplication();
    }

    /*Method to get the device serial number*/
    private void registerDeviceSerialNumber() {
        String imei = GGUtil.getDeviceImeiNumber(this);
        Log.i(TAG, "Device Serial Number:" + imei);
        // The same IMEI value is stored under both keys.
        this.sharedPreferenceUtil.saveString("DEVICE_SERIAL", imei);
        this.sharedPreferenceUtil.saveString("DEVICE_IMEI", imei);
    }

    /*Code to run to get the push notification token*/
    private void registerPushNotification() {
        Log.i(TAG, "registering for push notifications");
        PushUtil.registerInBackGround(this);
    }

    /*Code to continue with the application and start activity*/
    private void continueWithTheApplication(){
        Log.i(GGGlobalValues.TRACE_ID, "Running Login activity after permissions");
        // Every session starts with the same fixed user and business, both with id 1.
        User user = new User();
        user.setUserId(1L);
        user.setFirstName("ReaXium User");
        user.setFirstLastName("ReaXium User");
        Business business = new Business();
        business.setBusinessId(1L);
        business.setBusinessName("ReaXium");
        user.setBusiness(business);

        Bundle bundle = new Bundle();
        // The receiving screen must read the user back under this same key.
        bundle.putSerializable("USER_IN_SESSION",user);

        GGUtil.goToScreen(this, bundle, VotingActivity.class);
    }
}

/*
 * Runs the login screen of an access-control device. Username and password are typed through an
 * in-layout pin pad and letter keyboard and handed to LoginController; the screen also shows the
 * state of the fingerprint and RFID scanners and of the network connection. setViews creates the
 * controllers and key listeners that setViewsEvents and onResume then use, so it must run before
 * them. Scanner state lives in the static flags FingerprintScannerStatus.IS_RUNNING and
 * RFIDScannerStatus.IS_RUNNING, which the indicators re-read after every open or close callback.
 * Scanners start in onResume and stop in onStop, and creation also checks for an app update.
 */
package braverix.reaxium_access_control.modules.login.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dmax.dialog.SpotsDialog;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.activity.BaseMainActivity;
import braverix.reaxium_access_control.framework.controller.NavigationEventsController;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.NetworkUtil;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.model.ReaxiumDevice;
import braverix.reaxium_access_control.modules.admin.controller.ConfigureDeviceController;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.values.FingerprintScannerStatus;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.values.RFIDScannerStatus;
import braverix.reaxium_access_control.modules.login.controller.LoginController;
import braverix.reaxium_access_control.modules.login.model.LoginControllerResponse;
import braverix.reaxium_access_control.modules.pinpad.adapter.SimpleKeyboardAdapter;
import braverix.reaxium_access_control.modules.pinpad.adapter.SimplePinPadAdapter;
import braverix.reaxium_access_control.modules.recoverypassword.activity.RecoveryPasswordActivity;
import braverix.reaxium_access_control.modules.schoolbus.dialog.UpdateInfoFragment;
import braverix.reaxium_access_control.modules.session.ScreenRotationSessionPreferences;
import braverix.reaxium_access_control.modules.synchronize.controller.FastSyncController;
import braverix.reaxium_access_control.modules.synchronize.model.ConnectionModel;
import braverix.reaxium_access_control.modules.synchronize.model.SyncSaveProcessResult;
import braverix.reaxium_access_control.modules.synchronize.receiver.AirplaneModeReceiver;
import braverix.reaxium_access_control.modules.synchronize.receiver.ConnectionLiveData;
import braverix.reaxium_access_control.modules.update_check.ApkDownloaderTask;
import braverix.reaxium_access_control.modules.update_check.VersionCheckController;

import java.util.LinkedList;
import java.util.List;

public class LoginActivity extends BaseMainActivity {
   public static List<String> ACTIONS_LIST = new LinkedList<>();
   private EditText mUserNameInput;
   private EditText mPasswordInput;
   private Button mLoginFormSubmit;
   private SharedPreferenceUtil sharedPreferenceUtil;
   private LocalBroadcastManager mLocalBroadcastManager;
   private LoginController loginController;
   private NavigationEventsController navigationEventsController;
   private SpotsDialog progressDialog;
   private ImageView inactiveRFIDImage;
   private ImageView inactiveFingerprintImage;
   private TextView rfidStatusIndicatorText;
   private TextView fingerprintStatusIndicatorText;
   private LinearLayout rfidContainer;
   private LinearLayout fingerprintContainer;
   private LinearLayout reverseScreen;
   private LinearLayout allContainer;
   private TextView appVersion;
   private TextView forgotPassword;
   private TextView connectionStatus;
   private ImageView iconConnection;
   private FastSyncController fastSyncController;
   private LinearLayout hideLoginContainerIcon;
   private LinearLayout showLoginContainerIcon;
   private LinearLayout loginContainer;
   private LinearLayout pinOrKeyboardContainer;
   private LinearLayout keyboardContainer;
   private SimplePinPadAdapter pinPadAdapter;
   private LinearLayout pinPadContainer;
   private SimpleKeyboardAdapter keyboardAdapter;
   private ScreenRotationSessionPreferences screenRotationSessionPreferences;
   private AirplaneModeReceiver receiver;
   /**
    * The input that the pin pad and the keyboard write into, set by the touch listeners on the
    * username and password fields; a field must be touched before a key press can reach it.
    */
   private EditText selectedInput;
   /**
    * Set to true whenever either field is touched and back to false when the login panel is hidden
    * or shown; while true, a field losing focus does not hide the keyboard, so moving from
    * username to password keeps it on screen.
    */
   private boolean onTouchAction = false;

   private VersionCheckController versionCheckController;

   /**
    * Local receiver that registerTheBroadCast attaches for the GOOGLE_LOCATION_SYSTEM_DESTROYED
    * action and unregisterBroadCast detaches.
    */
   protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {

         switch (intent.getAction()) {
            case "":
               break;
         }
      }
   };

   @Override
   protected Integer getMainLayout() {
      return R.layout.reaxium_login;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The observer is bound to this activity's lifecycle, so connection changes update the
      // status icon and text only while the activity is active, and the observer is dropped when
      // it is destroyed.
      setupConnectionLiveData();
      // The controller must exist before checkForUpdate reads the versionCheckController field on
      // the next line.
      initializeVersionCheckController();
      checkForUpdate();
   }

   @Override
   protected BaseMainFragment getMainFragment() {
      // This screen supplies no main fragment; its content comes entirely from the layout returned
      // by getMainLayout.
      return null;
   }

   @Override
   protected Integer getMainToolbarId() {
      // No toolbar id is supplied for this screen.
      return null;
   }

   @Override
   protected void setViews() {
      // Keeps the system keyboard hidden when the window opens, because text entry goes through
      // the custom pads in the layout.
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      mUserNameInput = (EditText) findViewById(R.id.username_input);
      mPasswordInput = (EditText) findViewById(R.id.password_input);
      mLoginFormSubmit = (Button) findViewById(R.id.button_login);
      reverseScreen = (LinearLayout) findViewById(R.id.reverseScreen);
      allContainer = (LinearLayout) findViewById(R.id.allContainer);
      appVersion = (TextView) findViewById(R.id.appversion);
      forgotPassword = (TextView) findViewById(R.id.link_forgot_pass);
      hideLoginContainerIcon = (LinearLayout) findViewById(R.id.hideLoginPanelIcon);
      showLoginContainerIcon = (LinearLayout) findViewById(R.id.showLoginPanel);
      loginContainer = (LinearLayout) findViewById(R.id.loginContainer);
      inactiveRFIDImage = (ImageView) findViewById(R.id.inactiveRFIDImage);
      inactiveFingerprintImage = (ImageView) findViewById(R.id.inactiveFingerprintImage);
      rfidStatusIndicatorText = (TextView) findViewById(R.id.rfidStatusIndicatorText);
      rfidContainer = (LinearLayout) findViewById(R.id.rfidControllerContainer);
      fingerprintContainer = (LinearLayout) findViewById(R.id.fingerprintControllerContainer);
      fingerprintStatusIndicatorText = (TextView) findViewById(R.id.fingerprintStatusIndicatorText);
      iconConnection = (ImageView) findViewById(R.id.connectionIcon);
      connectionStatus = (TextView) findViewById(R.id.connectionStatus);
      sharedPreferenceUtil = SharedPreferenceUtil.getInstance(this);
      navigationEventsController = new NavigationEventsController(this);

      // Refresh the scanner indicators once a scanner has been opened or closed
      loginController = new LoginController(this, bean -> {
         // Close operations pass true so the progress dialog, which the scanner click handlers
         // show only before a stop, gets dismissed. Open operations pass false because no dialog
         // is shown before a start, and only the indicators are refreshed.
         switch (((LoginControllerResponse) bean).getOperationId()) {
            case LoginController.OPERATION_ID_FINGERPRINT_CLOSE:
            case LoginController.OPERATION_ID_RFID_CLOSE:
               scannersOpenCloseCallbackAction(true);
               break;
            case LoginController.OPERATION_ID_RFID_OPEN:
            case LoginController.OPERATION_ID_FINGERPRINT_OPEN:
               scannersOpenCloseCallbackAction(false);
               break;
         }
      });
      fastSyncController = new FastSyncController(this);
      screenRotationSessionPreferences = new ScreenRotationSessionPreferences(this);
      // Paints the indicators from the current static scanner flags right away, before any open or
      // close callback has arrived.
      setScannersStatusONTheScreen();
      GGUtil.hideKeyboard(this);
      String versionName = GGUtil.getApplicationVersionName(getApplicationContext());
      // For a version name of 2.1 the label reads "VERSION 2.1".
      appVersion.setText("VERSION " + versionName);

      pinOrKeyboardContainer = (LinearLayout) findViewById(R.id.pin_or_keyboard_container);
      keyboardContainer = (LinearLayout) findViewById(R.id.keyBoardContainer);
      pinPadContainer = (LinearLayout) findViewById(R.id.pinPadContainer);
      pinPadAdapter = new SimplePinPadAdapter(pinOrKeyboardContainer);
      // Stops focus from raising the system keyboard, so only the custom pads type into the two
      // fields.
      mUserNameInput.setShowSoftInputOnFocus(false);
      mPasswordInput.setShowSoftInputOnFocus(false);

      // A delete key drops the last character, so "1234" becomes "123", and on empty text it
      // leaves "". The alphabet key swaps the pin pad for the letter keyboard. Any other key
      // appends its value to the selected field.
      pinPadAdapter.loadPinPadListener(pin -> {
         String currentText = selectedInput.getText().toString();
         if (pin.isDelete()) {
            // The length check keeps substring from being called with an end index of -1 on empty
            // text.
            String newText = currentText.length() > 0 ? currentText.substring(0, currentText.length() - 1) : "";
            selectedInput.setText(newText);
         }
         else if (pin.isGoToAlphabet()) {
            pinPadContainer.setVisibility(View.GONE);
            keyboardContainer.setVisibility(View.VISIBLE);
         }
         else {
            String newText = currentText + pin.getValue();
            selectedInput.setText(newText);
         }
      });

      keyboardAdapter = new SimpleKeyboardAdapter(pinOrKeyboardContainer);
      // Mirrors the pin pad listener: delete trims one character, the numeric key swaps back to
      // the pin pad, and any other key appends its value.
      keyboardAdapter.loadKeyboardListener(key -> {
         String currentText = selectedInput.getText().toString();
         if (key.isDelete()) {
            String newText = currentText.length() > 0 ? currentText.substring(0, currentText.length() - 1) : "";
            selectedInput.setText(newText);
         }
         else if (key.isGoToNumeric()) {
            keyboardContainer.setVisibility(View.GONE);
            pinPadContainer.setVisibility(View.VISIBLE);
         }
         else {
            String newText = currentText + key.getValue();
            selectedInput.setText(newText);
         }
      });
   }

   /**
    * The view changes are posted with runOnUiThread because Android allows view updates only on
    * the main thread, whichever thread the controller calls back on.
    */
   private void scannersOpenCloseCallbackAction(boolean dismissProgressBar) {
      runOnUiThread(() -> {
         if (dismissProgressBar) {
            GGUtil.hideMyProgressDialog(this);
         }
         setScannersStatusONTheScreen();
      });
   }

   @Override
   protected void setViewsEvents() {
      // Every listener below uses views and controllers that setViews assigned, so this method
      // depends on setViews having run first.
      mLoginFormSubmit.setOnClickListener(view -> login());
      allContainer.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            GGUtil.hideKeyboard(LoginActivity.this);
         }
      });

      forgotPassword.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            forgotPassword();
         }
      });

      hideLoginContainerIcon.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Log.i(TAG, "EScondiendo el contenedor de login");
            // Clearing the flag lets the next focus loss on either field hide the keyboard again.
            onTouchAction = false;
            loginContainer.setVisibility(View.GONE);
            showLoginContainerIcon.setVisibility(View.VISIBLE);
         }
      });

      showLoginContainerIcon.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Log.i(TAG, "EScondiendo el contenedor de login");
            onTouchAction = false;
            loginContainer.setVisibility(View.VISIBLE);
            showLoginContainerIcon.setVisibility(View.GONE);
         }
      });

      fingerprintContainer.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The FINGERPRINT_CONTROL_INNOFF preference decides whether the user may toggle the
            // scanner at all. A running scanner gets a progress dialog and a stop request, and the
            // close callback later dismisses that dialog. A stopped scanner is started without a
            // dialog.
            if (getSharedPreferences().getBoolean("FINGERPRINT_CONTROL_INNOFF")) {
               if (FingerprintScannerStatus.IS_RUNNING) {
                  GGUtil.showMyProgressDialog(LoginActivity.this, "");
                  loginController.stopFingerprintScanner();
               }
               else {
                  loginController.startFingerprintScanner();
               }
            }
            else {
               GGUtil.showAShortToast(LoginActivity.this, "The administrator has locked the Fingerprint scanner");
            }
         }
      });

      rfidContainer.setOnClickListener(v -> {
         // Same toggle as the fingerprint handler, gated by RFID_CONTROL_INNOFF: a stop shows a
         // progress dialog that the close callback dismisses, while a start shows none.
         if (getSharedPreferences().getBoolean("RFID_CONTROL_INNOFF")) {

            if (RFIDScannerStatus.IS_RUNNING) {
               GGUtil.showMyProgressDialog(LoginActivity.this, "");
               loginController.stopRFIDScanner();
            }
            else {
               loginController.startRFIDScanner();
            }
         }
         else {
            GGUtil.showAShortToast(LoginActivity.this, "The administrator has locked the RFID scanner");
         }

      });

      reverseScreen.setOnClickListener(v -> {
         // Rotation is delegated to the session preferences object created in setViews.
         screenRotationSessionPreferences.reverseScreen();
      });

      mUserNameInput.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning false leaves the touch unconsumed, so the EditText still handles focus and
            // the cursor as usual after the keyboard is shown.
            onTouchAction = true;
            selectedInput = mUserNameInput;
            keyboardContainer.setVisibility(View.VISIBLE);
            return false;
         }
      });

      mPasswordInput.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View view, MotionEvent motionEvent) {
            onTouchAction = true;
            selectedInput = mPasswordInput;
            keyboardContainer.setVisibility(View.VISIBLE);
            return false;
         }
      });

      mUserNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(View v, boolean hasFocus) {
            // The id check always matches here because this listener is attached only to the
            // username field. The keyboard is hidden only on focus loss when no field touch has
            // happened since the last panel toggle.
            if (v.getId() == R.id.username_input) {
               if (!hasFocus) {
                  if (!onTouchAction) {
                     keyboardContainer.setVisibility(View.GONE);
                  }
               }
            }
         }
      });

      mPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(View v, boolean hasFocus) {
            if (v.getId() == R.id.password_input) {
               if (!hasFocus) {
                  if (!onTouchAction) {
                     keyboardContainer.setVisibility(View.GONE);
                  }
               }
            }
         }
      });

      mUserNameInput.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
         }

         @Override
         public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // After every change the cursor moves to the end of the text, so pad input keeps
            // appending at the right. The length check skips empty text.
            if(mUserNameInput.getText().length() > 0) {
               mUserNameInput.setSelection(mUserNameInput.getText().length());
            }
         }

         @Override
         public void afterTextChanged(Editable editable) {

         }
      });

      mPasswordInput.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

         }

         @Override
         public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if(mPasswordInput.getText().length() > 0) {
               // Keeps the password cursor at the end of the text after each change, in the same
               // way as the username field.
               mPasswordInput.setSelection(mPasswordInput.getText().length());
            }
         }

         @Override
         public void afterTextChanged(Editable editable) {

         }
      });
   }

   @Override
   protected void runBeforeAddingContent() {

   }

   @Override
   protected void initValues() {

   }

   @Override
   protected void onStop() {
      // The scanners are stopped before super.onStop whenever the screen stops being visible, and
      // onResume starts them again.
      this.stopScanners();
      super.onStop();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Scanners restart on every resume, pairing with the stop in onStop.
      loginController.startScanners();
      navigationEventsController.clearNavigationEvents();

      // Air plane mode listener
      IntentFilter filter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
      // A new receiver instance is created on each resume, and onPause unregisters that same
      // instance, so the two calls must stay paired.
      receiver = new AirplaneModeReceiver();
      registerReceiver(receiver, filter);

      // This local controller shadows the field, and its result is only logged; the update dialog
      // is offered only from checkForUpdate during creation.
      VersionCheckController versionCheckController = new VersionCheckController(this);
      if (versionCheckController.isUpdateAvailable()) {
         Log.d(TAG, "An update is available. Prompt the user to update.");
      } else {
         Log.d(TAG, "No update available.");
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Unregisters the airplane-mode receiver that onResume registered.
      unregisterReceiver(receiver);
   }

   private void registerTheBroadCast() {
      IntentFilter iff = new IntentFilter();
      iff.addAction("GOOGLE_LOCATION_SYSTEM_DESTROYED");
      mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
      // The manager is stored here so that unregisterBroadCast can detach the same receiver later.
      mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, iff);
   }

   private void unregisterBroadCast() {
      // The manager is set only after registerTheBroadCast has run, so the null check skips the
      // call when registration never happened.
      if (mLocalBroadcastManager != null) {
         mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
      }
   }

   /**
    * This method stops the scanners services
    */
   public void stopScanners(){
      loginController.stopScanners();
   }

   private void login() {
      GGUtil.hideKeyboard(this);
      // With no stored device id the device is treated as not yet configured: it is first
      // configured on the server by IMEI, and the login then continues from that callback.
      if (GGUtil.getDeviceId(LoginActivity.this) == null) {
         autoConfigureDevice();
      } else {
         doLogin();
      }
   }

   private void autoConfigureDevice() {
      // A ReaxiumDevice result means configuration succeeded, so the credentials are sent. An
      // Error result shows its message, a null result shows a not-found message, and any other
      // type is ignored.
      ConfigureDeviceController configureDeviceController = new ConfigureDeviceController(this, bean -> {
         if (bean != null) {
            if (bean instanceof ReaxiumDevice) {
               doLogin();
            }
            if (bean instanceof braverix.reaxium_access_control.model.Error) {
               GGUtil.showAShortToast(this, ((braverix.reaxium_access_control.model.Error) bean).getMessage());
            }
         }
         else {
            GGUtil.showAShortToast(this, "Device not found in system, please contact Examplesoft Support.");
         }
      });
      configureDeviceController.configureDeviceInServerUsingIMEI(GGUtil.getDeviceImeiNumber(LoginActivity.this));
   }

   private void synchronizationDevice() {
      try {
         // The callback only logs the outcome. synBean is cast before the switch, and its error
         // messages are read only in the ended-with-errors case.
         fastSyncController.downloadSyncData((result, synBean) -> {
            Log.d(TAG, "Synchronization process result: " + result);
            SyncSaveProcessResult sspr = (SyncSaveProcessResult) synBean;
            switch (result) {
               case FastSyncController.SynchronizationEnded:
                  Log.d(GGGlobalValues.TRACE_ID, "Device update were made successfully");
                  break;
               case FastSyncController.SynchronizationEndedWithErrors:
                  Log.d(GGGlobalValues.TRACE_ID, "Device update fail " + sspr.getErrorMessages().toString());
                  break;
            }
         });
      } catch (Exception e) {
         // Exceptions thrown while starting the download are logged and not passed to the caller.
         Log.e(TAG, "", e);
      }
   }

   /**
    * This method is called when the scanners read a tag
    * @param intent
    */
   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // The intent is handed to LoginController, which reads the tag data from it.
      loginController.onNFCIntent(intent);
   }

   @Override
   public void onBackPressed() {

      // Back closes the login screen outright.
      finish();
   }

   private void doLogin(){
      // Both values are trimmed, so " admin " is sent as "admin", and a field holding only spaces
      // counts as empty and shows the fill-fields message instead.
      String username = mUserNameInput.getText().toString().trim();
      String password = mPasswordInput.getText().toString().trim();

      if (!"".equals(username) && !"".equals(password)) {
         loginController.loginWithUserCredentials(username, password);
      }
      else {
         GGUtil.showAShortToast(this, this.getString(R.string.fill_input_fields));
      }
   }

   public void forgotPassword(){
      GGUtil.goToScreen(this,null, RecoveryPasswordActivity.class);
   }

   private void setScannersStatusONTheScreen() {
      if (FingerprintScannerStatus.IS_RUNNING) {
         // INVISIBLE hides the inactive overlay but keeps its space, so the indicator layout does
         // not shift when the scanner turns on.
         this.inactiveFingerprintImage.setVisibility(View.INVISIBLE);
         this.fingerprintStatusIndicatorText.setText(R.string.finger_print_turned_on);
         this.fingerprintStatusIndicatorText.setTextColor(getResources().getColor(R.color.green_500));
      }
      else {
         this.inactiveFingerprintImage.setVisibility(View.VISIBLE);
         this.fingerprintStatusIndicatorText.setText(R.string.finger_print_turned_off);
         this.fingerprintStatusIndicatorText.setTextColor(getResources().getColor(R.color.red));
      }

      if (RFIDScannerStatus.IS_RUNNING) {
         // When the RFID flag is set, the inactive overlay is hidden and the text turns green;
         // otherwise the overlay shows and the text turns red.
         this.inactiveRFIDImage.setVisibility(View.INVISIBLE);
         this.rfidStatusIndicatorText.setText(R.string.rfid_turned_on);
         this.rfidStatusIndicatorText.setTextColor(getResources().getColor(R.color.green_500));


      }
      else {
         this.inactiveRFIDImage.setVisibility(View.VISIBLE);
         this.rfidStatusIndicatorText.setText(R.string.rfid_turned_off);
         this.rfidStatusIndicatorText.setTextColor(getResources().getColor(R.color.red));

      }
   }

   private void setupConnectionLiveData() {
      ConnectionLiveData connectionLiveData = new ConnectionLiveData(getApplicationContext());
      // The activity itself is passed as the context that the icon update uses.
      connectionLiveData.observe(this, (model) -> this.handleConnectionChanges(this, model));
   }

   private void handleConnectionChanges(Context context, ConnectionModel model) {
      // A connected network whose type is neither WiFi nor mobile matches no case, so the icon and
      // text keep their last state.
      if (model.isConnected()) {
         switch (model.getType()) {
            case NetworkUtil.TYPE_WIFI:
               GGUtil.updateIcon(model.getSignalStrength(), NetworkUtil.TYPE_WIFI, context.getApplicationContext(), iconConnection, connectionStatus);
               break;
            case NetworkUtil.TYPE_MOBILE:
               GGUtil.updateIcon(model.getSignalStrength(), NetworkUtil.TYPE_MOBILE, context.getApplicationContext(), iconConnection, connectionStatus);
               break;
         }
      } else {
         handleNoConnection();
      }
   }

   private void handleNoConnection() {
      // Shows the WiFi-off icon and the offline text in red.
      iconConnection.setImageDrawable(getDrawable(R.drawable.icons8_wi_fi_off));
      connectionStatus.setText(getString(R.string.offline));
      connectionStatus.setTextColor(getResources().getColor(R.color.red));
   }

   private void initializeVersionCheckController() {
      versionCheckController = new VersionCheckController(this);
   }

   private void checkForUpdate() {
      if (versionCheckController.isUpdateAvailable()) {
         showUpdateDialog();
      } else {
         Log.d(TAG, "No update available.");
      }
   }

   private void showUpdateDialog() {
      // A full-screen dialog: the positive button dismisses it and starts the APK download, and
      // the negative button only dismisses it.
      UpdateInfoFragment updateInfoFragment = new UpdateInfoFragment(this, android.R.style.Theme_NoTitleBar_Fullscreen, (dialog, which) -> {
         switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
               dialog.dismiss();
               downloadUpdate();
               break;
            case DialogInterface.BUTTON_NEGATIVE:
               dialog.dismiss();
               break;
         }
      });
      updateInfoFragment.show();
   }

   private void downloadUpdate() {
      // The download URL comes from the APK_URL shared preference rather than from the version
      // check.
      String apkDownloadUrl = getApkDownloadUrlFromPreferences();
      ApkDownloaderTask downloaderTask = new ApkDownloaderTask(this);
      downloaderTask.execute(apkDownloadUrl);
   }

   private String getApkDownloadUrlFromPreferences() {
      // The application context is used, so the preference lookup is not bound to this activity
      // instance.
      SharedPreferenceUtil preferenceUtil = SharedPreferenceUtil.getInstance(getApplicationContext());
      return preferenceUtil.getString("APK_URL");
   }

}

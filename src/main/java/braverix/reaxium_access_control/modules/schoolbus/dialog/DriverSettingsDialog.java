/*
 * Full-screen settings panel for the driver. It shows and steps the device volume and screen
 * brightness, shows live connection state and the last sync time, and launches a manual sync plus
 * the bus-number and last-inspection dialogs. onCreate binds the views, seeds both seek bars from
 * AudioManagerUtil and SettingsUtil, starts observing ConnectionLiveData and then wires the click
 * handlers. onStart and onStop attach and detach that same observer. Volume and brightness changes
 * first pass through checkSystemWritePermission, then reread the level from the utility to move
 * the bar. The dialog never closes itself; the listener given at construction receives
 * BUTTON_NEGATIVE.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import dmax.dialog.SpotsDialog;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.listeners.OnDialogButtonClickedListener;
import braverix.reaxium_access_control.framework.util.AudioManagerUtil;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.NetworkUtil;
import braverix.reaxium_access_control.framework.util.NonTouchableSeekBar;
import braverix.reaxium_access_control.framework.util.SettingsUtil;
import braverix.reaxium_access_control.modules.employee_attendance.controller.EmployeeAttendanceController;
import braverix.reaxium_access_control.modules.synchronize.controller.FastSyncController;
import braverix.reaxium_access_control.modules.synchronize.model.ConnectionModel;
import braverix.reaxium_access_control.modules.synchronize.model.SyncSaveProcessResult;
import braverix.reaxium_access_control.modules.synchronize.receiver.ConnectionLiveData;

public class DriverSettingsDialog extends T4SSDialog {

    /**
     * Step applied to the current brightness level on each brightness button tap; e.g. a level of
     * 100 is asked to become 120 or 80.
     */
    private static final int BRIGHTNESS_INCREMENT_INTERVAL = 20;
    /**
     * Constructor context; the bus-number and last-inspection dialogs are built with this rather
     * than with getContext().
     */
    protected Context context;
    /**
     * Receives BUTTON_NEGATIVE from the back button and again when the bus-number dialog
     * completes; closing this dialog is up to it.
     */
    private OnDialogButtonClickedListener onDialogButtonClickedListener;
    private NonTouchableSeekBar lightSeekBar;
    private NonTouchableSeekBar volumeSeekBar;
    private LinearLayout increaseBrightnessButton;
    private LinearLayout decreaseBrightnessButton;
    private LinearLayout increaseSoundButton;
    private LinearLayout decreaseSoundButton;
    private LinearLayout synchronizeDeviceButton;
    private LinearLayout changeBusNumberButton;
    private LinearLayout backButton;
    private LinearLayout lastInspectionButton;
    private TextView lastSyncDate;
    private TextView connectionStatus;
    private ImageView iconConnection;
    /**
     * Lifecycle owner handed to ConnectionLiveData.observe; LiveData only delivers updates while
     * this owner's lifecycle is at least started.
     */
    private CustomLifeCycleOwner customLifeCycleOwner;
    private ConnectionLiveData connectionLiveData;
    /**
     * Kept as a field so onStart can re-attach, and onStop can remove, the exact same instance.
     */
    private Observer<ConnectionModel> connectionObserver;
    /**
     * Spinner shown during a manual sync; only the download callback dismisses it.
     */
    private SpotsDialog progressDialog;
    private FastSyncController fastSyncController;
    private EmployeeAttendanceController employeeAttendanceController;
    private AudioManagerUtil audioManagerUtil;
    private SettingsUtil settingsUtil;

    public DriverSettingsDialog(Context context, OnDialogButtonClickedListener onDialogButtonClickedListener) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.context = context;
        this.onDialogButtonClickedListener = onDialogButtonClickedListener;
        this.audioManagerUtil = new AudioManagerUtil(context);
        this.settingsUtil = new SettingsUtil(context, getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_settings_dialog);

        this.fastSyncController = new FastSyncController(getContext());
        this.employeeAttendanceController = new EmployeeAttendanceController(getContext());
        progressDialog = new SpotsDialog(getContext(), getContext().getString(R.string.progress_dialog_message), R.style.Custom);
        // Blocks back-press dismissal so the spinner stays up until the sync callback runs.
        progressDialog.setCancelable(Boolean.FALSE);

        lastSyncDate = (TextView) findViewById(R.id.lastSyncDate);
        volumeSeekBar = (NonTouchableSeekBar) findViewById(R.id.volumeSeekbar);
        lightSeekBar = (NonTouchableSeekBar) findViewById(R.id.lightSeekbar);
        backButton = (LinearLayout) findViewById(R.id.backButton);
        increaseSoundButton = (LinearLayout) findViewById(R.id.increaseVolumen);
        decreaseSoundButton = (LinearLayout) findViewById(R.id.decreaseVolumen);
        decreaseBrightnessButton = (LinearLayout) findViewById(R.id.decreaseBrightness);
        increaseBrightnessButton = (LinearLayout) findViewById(R.id.increaseBrightness);
        synchronizeDeviceButton = (LinearLayout) findViewById(R.id.synchronize_device);
        changeBusNumberButton = (LinearLayout) findViewById(R.id.changeBusNumberButtonLinearLayout);
        lastInspectionButton = (LinearLayout) findViewById(R.id.lastInspectionButtonLinearLayout);
        iconConnection = (ImageView) findViewById(R.id.connectionIcon);
        connectionStatus = (TextView) findViewById(R.id.connectionStatus);

        // The bar's range is the maximum reported by AudioManagerUtil, so its progress equals the
        // volume level directly.
        volumeSeekBar.setMax(audioManagerUtil.getMaxVolumeLevel());
        volumeSeekBar.setProgress(audioManagerUtil.getCurrentVolumeLevel());

        // If reading brightness throws, the bar keeps its layout defaults and the dialog still
        // opens.
        try {
            lightSeekBar.setMax(settingsUtil.getMaxBrightness());
            lightSeekBar.setProgress(settingsUtil.getCurrentBrightnessLevel());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure while reading the last sync time, not only a missing value, shows the
        // fallback text.
        try {
            lastSyncDate.setText(GGUtil.getLastSynchronization(getContext()));
        } catch (Exception e) {
            lastSyncDate.setText("Never Synced");
        }

        customLifeCycleOwner = new CustomLifeCycleOwner();

        connectionLiveData = new ConnectionLiveData(getContext());
        // Registered here and again in onStart with the same owner and observer instance; an
        // update with no connection switches to the offline icon and red text.
        connectionLiveData.observe(customLifeCycleOwner, connectionObserver = new Observer<ConnectionModel>() {
            @Override
            public void onChanged(ConnectionModel connection) {

                // A connected type that is neither Wi-Fi nor mobile matches no case and leaves the
                // icon and text unchanged.
                if (connection.isConnected()) {
                    switch (connection.getType()) {
                        case NetworkUtil.TYPE_WIFI:
                            GGUtil.updateIcon(connection.getSignalStrength(), NetworkUtil.TYPE_WIFI, getContext(), iconConnection, connectionStatus);
                            break;
                        case NetworkUtil.TYPE_MOBILE:
                            GGUtil.updateIcon(connection.getSignalStrength(), NetworkUtil.TYPE_MOBILE, getContext(), iconConnection, connectionStatus);
                            break;
                    }
                } else {
                    iconConnection.setImageDrawable(getContext().getDrawable(R.drawable.icons8_wi_fi_off));
                    connectionStatus.setText(getContext().getString(R.string.offline));
                    connectionStatus.setTextColor(getContext().getResources().getColor(R.color.red));
                }
            }
        });


        setDialogEvents();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-attaches the observer that onStop removed, so a dialog shown again resumes its
        // connection updates.
        connectionLiveData.observe(customLifeCycleOwner, connectionObserver);
    }

    @Override
    protected void onStop() {
        // Detached before the superclass stops, so connection changes are not delivered while the
        // dialog is stopped.
        connectionLiveData.removeObserver(connectionObserver);
        super.onStop();
    }

    /**
     * Wires every button. All volume and brightness changes go through the utilities, and each bar
     * is then set from the level read back, not from the requested value.
     */
    private void setDialogEvents() {

        this.backButton.setOnClickListener(v -> {
            // Only reports the negative button; this dialog does not dismiss itself here.
            this.onDialogButtonClickedListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        });

        this.increaseSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission, the tap only opens the system settings screen. The
                // volume is left unchanged, and the user must tap again after granting it.
                if (checkSystemWritePermission()) {
                    audioManagerUtil.volumeUP();
                    volumeSeekBar.setProgress(audioManagerUtil.getCurrentVolumeLevel());
                }
            }
        });

        this.decreaseSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkSystemWritePermission()) {
                    audioManagerUtil.volumeDown();
                    volumeSeekBar.setProgress(audioManagerUtil.getCurrentVolumeLevel());
                }
            }
        });

        this.increaseBrightnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (checkSystemWritePermission()) {
                        // Read-modify-write on the current level; the bar is then set from a fresh
                        // read, so it shows whatever level SettingsUtil actually kept.
                        settingsUtil.setBrightness(settingsUtil.getCurrentBrightnessLevel() + BRIGHTNESS_INCREMENT_INTERVAL);
                        lightSeekBar.setProgress(settingsUtil.getCurrentBrightnessLevel());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        this.decreaseBrightnessButton.setOnClickListener(v -> {
            try {
                if (checkSystemWritePermission()) {
                    // Same read-modify-write going down by the step; e.g. a level of 30 requests
                    // 10, and the bar again shows the level read back.
                    settingsUtil.setBrightness(settingsUtil.getCurrentBrightnessLevel() - BRIGHTNESS_INCREMENT_INTERVAL);
                    lightSeekBar.setProgress(settingsUtil.getCurrentBrightnessLevel());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        synchronizeDeviceButton.setOnClickListener(v -> {
            // Shown before any work starts; it stays up until downloadSyncData reports a flag.
            progressDialog.show();

            Log.i(GGGlobalValues.TRACE_ID, "Starting synchronization");

            // The attendance upload runs only when out of sync and is not awaited. Its callback
            // only logs, so the spinner and the toast follow the download alone.
            if (employeeAttendanceController.isEmployeeAttendanceOutOfSync()) {
                employeeAttendanceController.syncEmployeeAttendance(result -> Log.i(GGGlobalValues.TRACE_ID, "Employee Attendance Synced successfully"));
            }

            fastSyncController.downloadSyncData((flag, bean) -> {
                // The bean is cast for every flag, while its error messages are read only in the
                // error case.
                SyncSaveProcessResult result = (SyncSaveProcessResult) bean;
                switch (flag) {
                    case FastSyncController.SynchronizationEnded:
                        progressDialog.dismiss();
                        // The sync time label is refreshed only on clean completion; an error
                        // leaves the previous time showing.
                        lastSyncDate.setText(GGUtil.getLastSynchronization(getContext()));
                        GGUtil.showAShortToast(getContext(), R.string.synchronization_successful);
                        break;
                    case FastSyncController.SynchronizationEndedWithErrors:
                        progressDialog.dismiss();
                        GGUtil.showAShortToast(getContext(), result.getErrorMessages().toString());
                        break;
                    // Any other flag just closes the spinner with no message.
                    default:
                        progressDialog.dismiss();
                }
            });
        });

        this.changeBusNumberButton.setOnClickListener(v -> {
            try {
                // When the bus-number dialog reports completion, BUTTON_NEGATIVE goes to this
                // dialog's own listener, the same signal the back button sends.
                ChangeBusNumberDialog changeBusNumberDialog = new ChangeBusNumberDialog(this.context, android.R.style.Theme_NoTitleBar_Fullscreen, () ->
                        DriverSettingsDialog.this.onDialogButtonClickedListener.onClick(this, DialogInterface.BUTTON_NEGATIVE));

                changeBusNumberDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        this.lastInspectionButton.setOnClickListener(view -> {
            // The inspection dialog's listener dismisses it on the negative button; this settings
            // dialog stays open underneath.
            LastInspectionDialog lastInspectionDialog = new LastInspectionDialog(context, (dialog, which) -> {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                }
            });

            lastInspectionDialog.show();

        });

    }

    /**
     * Returns true below Android M, where no runtime grant exists. From M on it returns
     * Settings.System.canWrite, and when that is false it opens the app's write-settings page as a
     * side effect.
     */
    private boolean checkSystemWritePermission() {
        boolean retVal = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retVal = Settings.System.canWrite(getContext());
            Log.d(TAG, "Can Write Settings: " + retVal);
            if (retVal) {
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package: URI points the settings screen at this app's own entry.
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                getContext().startActivity(intent);
            }

        }
        return retVal;
    }
}

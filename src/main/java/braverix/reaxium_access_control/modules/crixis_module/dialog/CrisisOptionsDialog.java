/*
 * Presents a full-screen settings panel with volume and brightness stepping, a live network-status
 * indicator, the last sync time, and a manual synchronization button. The constructor builds the
 * audio and screen-settings helpers. onCreate inflates the layout, seeds both seekbars from the
 * current system levels, and registers a connection observer on its own lifecycle owner. onStart
 * and onStop then add and remove that observer while the dialog is visible. Closing is left to the
 * supplied listener. Synchronization shows a blocking progress dialog that stays up until the
 * download callback reports back.
 */
package braverix.reaxium_access_control.modules.crixis_module.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import braverix.reaxium_access_control.modules.schoolbus.dialog.CustomLifeCycleOwner;
import braverix.reaxium_access_control.modules.synchronize.controller.FastSyncController;
import braverix.reaxium_access_control.modules.synchronize.model.ConnectionModel;
import braverix.reaxium_access_control.modules.synchronize.model.SyncSaveProcessResult;
import braverix.reaxium_access_control.modules.synchronize.receiver.ConnectionLiveData;

public class CrisisOptionsDialog extends T4SSDialog {

    private NonTouchableSeekBar volumeSeekBar;
    private NonTouchableSeekBar lightSeekBar;
    private LinearLayout backButton;
    private LinearLayout increaseSoundButton;
    private LinearLayout decreaseSoundButton;
    private LinearLayout decreaseBrightnessButton;
    private LinearLayout increaseBrightnessButton;
    private LinearLayout synchronizeDeviceButton;
    private TextView lastSyncDate;
    private FastSyncController fastSyncController;
    private EmployeeAttendanceController employeeAttendanceController;
    private SpotsDialog progressDialog;
    /**
     * Receives the back button press, so whether and how the dialog closes is decided by the
     * caller.
     */
    private OnDialogButtonClickedListener onDialogButtonClickedListener;
    private AudioManagerUtil audioManagerUtil;
    private SettingsUtil settingsUtil;
    private ImageView iconConnection;
    private TextView connectionStatus;
    private CustomLifeCycleOwner lifeCycleOwner;
    private ConnectionLiveData connectionLiveData;
    private Observer<ConnectionModel> observer;
    /**
     * Each brightness press moves the level by this many units of SettingsUtil's scale, for
     * example 100 to 120 or 50 to 30.
     */
    private static final int BRIGHTNESS_INCREMENT_INTERVAL = 20;


    public CrisisOptionsDialog(@NonNull Context context, OnDialogButtonClickedListener onDialogButtonClickedListener) {
        // Uses the platform's full-screen, no-title theme, so the panel covers the whole display.
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.onDialogButtonClickedListener = onDialogButtonClickedListener;
        this.audioManagerUtil = new AudioManagerUtil(context);
        // The settings helper is given this dialog's own window, which exists right after the
        // super call.
        settingsUtil = new  SettingsUtil(context, getWindow());



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_settings_dialog);

        // Both controllers are created once per onCreate and reused by every later sync press.
        fastSyncController = new FastSyncController(getContext());
        employeeAttendanceController = new EmployeeAttendanceController(getContext());
        progressDialog = new SpotsDialog(getContext(), getContext().getString(R.string.progress_dialog_message), R.style.Custom);
        // With cancel disabled, the progress dialog can only be closed by the sync callback, which
        // dismisses it for every flag.
        progressDialog.setCancelable(false);

        lastSyncDate = findViewById(R.id.lastSyncDate);

        volumeSeekBar = findViewById(R.id.volumeSeekbar);
        lightSeekBar = findViewById(R.id.lightSeekbar);


        backButton = findViewById(R.id.backButton);
        increaseSoundButton = findViewById(R.id.increaseVolumen);
        decreaseSoundButton = findViewById(R.id.decreaseVolumen);
        decreaseBrightnessButton = findViewById(R.id.decreaseBrightness);
        increaseBrightnessButton = findViewById(R.id.increaseBrightness);
        synchronizeDeviceButton = findViewById(R.id.synchronize_device);
        iconConnection = findViewById(R.id.connectionIcon);
        connectionStatus = findViewById(R.id.connectionStatus);


        // The volume bar's range is taken from the system maximum, so each bar step is one volume
        // step.
        volumeSeekBar.setMax(audioManagerUtil.getMaxVolumeLevel());
        volumeSeekBar.setProgress(audioManagerUtil.getCurrentVolumeLevel());


        // Any failure reading brightness is printed and the bar keeps its layout defaults, so the
        // rest of the dialog still loads.
        try {
            lightSeekBar.setMax(settingsUtil.getMaxBrightness());
            lightSeekBar.setProgress(settingsUtil.getCurrentBrightnessLevel());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // If the last sync time cannot be read, the label falls back to the literal text "Never
        // Synced".
        try{
            lastSyncDate.setText(GGUtil.getLastSynchronization(getContext()));
        }catch (Exception e){
            lastSyncDate.setText("Never Synced");
        }

        // OBSERVE CONNECTION
        lifeCycleOwner = new CustomLifeCycleOwner();
        // CREATE INSTANCE OF CONNECTIONLIVEDATA AND ADD THE OBSERVER
        observer = new Observer<ConnectionModel>() {
            @Override
            public void onChanged(ConnectionModel connectionModel) {
                // While connected, only Wi-Fi and mobile types redraw the indicator. Any other
                // type leaves the previous icon and text in place.
                if(connectionModel.isConnected()) {

                    switch (connectionModel.getType()) {
                        case NetworkUtil.TYPE_WIFI:
                            // GGUtil picks the icon and status text from the signal strength and
                            // the connection type.
                            GGUtil.updateIcon(connectionModel.getSignalStrength(), NetworkUtil.TYPE_WIFI, getContext(), iconConnection, connectionStatus);
                            break;
                        case NetworkUtil.TYPE_MOBILE:
                            GGUtil.updateIcon(connectionModel.getSignalStrength(), NetworkUtil.TYPE_MOBILE, getContext(), iconConnection, connectionStatus);
                            break;
                    }
                }else{
                    // When disconnected, the indicator shows the Wi-Fi-off icon and the offline
                    // text in red.
                    iconConnection.setImageDrawable(getContext().getDrawable(R.drawable.icons8_wi_fi_off));
                    connectionStatus.setText(getContext().getString(R.string.offline));
                    connectionStatus.setTextColor(getContext().getResources().getColor(R.color.red));
                }
            }
        };

        // The observer is bound to its own lifecycle owner rather than to this dialog, so onStop
        // removes it and onStart adds it again.
        connectionLiveData = new ConnectionLiveData(getContext());
        // Calling observe again with the same observer and owner, as onStart does right after
        // this, is ignored by LiveData, so the observer is never registered twice.
        connectionLiveData.observe(lifeCycleOwner, observer);


        setDialogEvents();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restores the observer that onStop removed. On the first start after onCreate this call
        // has no effect.
        connectionLiveData.observe(lifeCycleOwner, observer);
    }

    @Override
    protected void onStop() {
        // The observer is removed before the parent stops, so no connection changes reach the
        // views while the dialog is hidden.
        connectionLiveData.removeObserver(observer);
        super.onStop();
    }



    private void setDialogEvents(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This passes the dialog itself with BUTTON_NEGATIVE, leaving dismissal to the
                // listener.
                onDialogButtonClickedListener.onClick(CrisisOptionsDialog.this, DialogInterface.BUTTON_NEGATIVE);

            }
        });


        increaseSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioManagerUtil.volumeUP();
                // The bar re-reads the real level after each change instead of adding a step
                // itself, so it matches what the system reports, including at its limits.
                volumeSeekBar.setProgress(audioManagerUtil.getCurrentVolumeLevel());
            }
        });

        decreaseSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioManagerUtil.volumeDown();
                volumeSeekBar.setProgress(audioManagerUtil.getCurrentVolumeLevel());
            }
        });

        increaseBrightnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The new level is the current level plus 20, and the bar then shows whatever
                    // level the helper actually applied. A failure prints the trace and leaves the
                    // bar unchanged.
                    settingsUtil.setBrightness(settingsUtil.getCurrentBrightnessLevel() + BRIGHTNESS_INCREMENT_INTERVAL);

                    lightSeekBar.setProgress(settingsUtil.getCurrentBrightnessLevel());
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        });

        decreaseBrightnessButton.setOnClickListener(v -> {

            try{

                    // Mirrors the increase button but subtracts 20, for example 50 to 30, then
                    // re-reads the applied level.
                    settingsUtil.setBrightness(settingsUtil.getCurrentBrightnessLevel() - BRIGHTNESS_INCREMENT_INTERVAL);
                    lightSeekBar.setProgress(settingsUtil.getCurrentBrightnessLevel());

            }catch(Exception e){
                e.printStackTrace();
            }
        });



        synchronizeDeviceButton.setOnClickListener((unused) -> {

            // Shown before both the attendance and data syncs start, and kept until the data
            // download reports back.
            progressDialog.show();

            // Attendance is pushed only when it is out of sync. Its result is only logged and does
            // not affect the progress dialog.
            if (employeeAttendanceController.isEmployeeAttendanceOutOfSync()) {
                employeeAttendanceController.syncEmployeeAttendance(t -> Log.i(GGGlobalValues.TRACE_ID, "Employee Attendance Synced successfully"));
            }

            fastSyncController.downloadSyncData((flag, object) -> {
                // Every flag's payload is cast to SyncSaveProcessResult, including flags that only
                // dismiss.
                SyncSaveProcessResult result = (SyncSaveProcessResult) object;
                switch(flag) {
                    case  FastSyncController.SynchronizationEndedWithErrors:// case: error

                        progressDialog.dismiss();
                        // The error list's toString is shown as a short toast after the progress
                        // dialog closes.
                        GGUtil.showAShortToast(getContext(), result.getErrorMessages().toString());

                    break;
                    case FastSyncController.SynchronizationEnded:// case: successfully

                        progressDialog.dismiss();
                        // Only a successful sync refreshes the last-sync label, reading the new
                        // time through the same helper used in onCreate.
                        lastSyncDate.setText(GGUtil.getLastSynchronization(getContext()));
                        GGUtil.showAShortToast(getContext(), R.string.synchronization_successful);

                     break;
                    default:
                        // Any other flag closes the progress dialog without a message.
                        progressDialog.dismiss();
                     break;
                }
            });
        });

    }

}

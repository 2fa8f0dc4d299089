/*
 * Provides the options panel of the multiple-run bus screen. It offers alarm buttons that send a
 * notification through the alarm controller, an anonymous-access flow, a location refresh, and
 * volume and brightness controls. The constructor stores the holder, controllers and listener and
 * builds the audio and settings helpers. onCreate inflates the layout, binds the buttons and then
 * calls addDialogActions to wire them, so the lookups must come first. Alarm handlers read the
 * selected routes, the users to notify, the current stop and the trace id from the shared
 * BusScreenMultiRouteHolder, and each one increments its alarm counter.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.SiblingDialog;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.listeners.OnDialogButtonClickedListener;
import braverix.reaxium_access_control.framework.util.AudioManagerUtil;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.SettingsUtil;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.modules.schoolbus.controller.AlarmMultipleRouteController;
import braverix.reaxium_access_control.modules.schoolbus.controller.SchoolBusAccessMultipleRouteController;
import braverix.reaxium_access_control.modules.schoolbus.controller.SchoolBusMultipleRouteController;
import braverix.reaxium_access_control.modules.schoolbus.fragment.SchoolMultipleRunsBusScreenFragment;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenMultiRouteHolder;
import braverix.reaxium_access_control.modules.seating_chart.db.SeatingChartDAO;

import java.util.List;

public class OnMultipleRouteOptionsPanelDialog extends  SiblingDialog{

    /**
     * Alarm codes passed as the first argument of startNotificationProcess. The remaining alarm
     * buttons pass literal codes instead of named constants.
     */
    private static final int ACCIDENT_WITH_INJURIES = 25;
    private static final int MISPLACED_STUDENT      = 26;
    private static final int LATE_ATTENDANT         = 22;
    private static final int NEED_ADMIN             = 23;
    private static final int RETURNING_STUDENT      = 24;

    /**
     * Context given to the constructor, used to launch the location service and to build the
     * anonymous-access dialogs.
     */
    private Context mContext;

    private AlarmMultipleRouteController alarmController;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private SchoolBusAccessMultipleRouteController schoolBusAccessController;

    //buttons
    private LinearLayout anonymousButton;
    private LinearLayout sosButton;
    private LinearLayout lateButton;
    private LinearLayout needAdmin;
    private LinearLayout returningStudent;
    private LinearLayout accidentWithInjuries;
    private LinearLayout misplacedStudent;

    private LinearLayout trafficDelayButton;
    private LinearLayout mechanicalIssueButton;
    private LinearLayout accidentButton;
    private LinearLayout cancel;

    private OnDialogButtonClickedListener onDialogButtonClickedListener;


    /**
     * Shared state of the bus screen. Every alarm handler reads routes, users to notify, the
     * current stop and the trace id from it, and writes back its alarm counter.
     */
    private BusScreenMultiRouteHolder busScreenHolder;

    private LinearLayout volumeUp;
    private LinearLayout volumeDown;
    private LinearLayout brightnessUp;
    private LinearLayout brightnessDown;
    private LinearLayout enableScanners;
    private AudioManagerUtil audioManagerUtil;
    private SettingsUtil settingsUtil;
    private SeatingChartDAO seatingChartDAO;
    private LinearLayout stopDelayedButton;
    private LinearLayout seatingChartButton;
    private SchoolMultipleRunsBusScreenFragment mainFragment;
    private LinearLayout refreshLocation;
    private LinearLayout skipStop;


    public OnMultipleRouteOptionsPanelDialog(Context context, int themeResId, BusScreenMultiRouteHolder busScreenHolder, AlarmMultipleRouteController alarmController, SharedPreferenceUtil sharedPreferenceUtil,
                                             SchoolBusAccessMultipleRouteController schoolBusAccessController, OnDialogButtonClickedListener onDialogButtonClickedListener,
                                             SchoolBusMultipleRouteController schoolBusRouteController, SchoolMultipleRunsBusScreenFragment mainFragment) {
        super(context, themeResId);

        mContext = context;
        this.busScreenHolder = busScreenHolder;
        this.alarmController = alarmController;
        this.sharedPreferenceUtil = sharedPreferenceUtil;
        this.schoolBusAccessController = schoolBusAccessController;
        this.onDialogButtonClickedListener = onDialogButtonClickedListener;
        // Both helpers are built in the constructor from getContext(). settingsUtil also receives
        // this dialog's window, which already exists once the Dialog constructor has returned.
        this.audioManagerUtil = new AudioManagerUtil(getContext());

        this.settingsUtil = new SettingsUtil(getContext(), getWindow());
        seatingChartDAO = SeatingChartDAO.getInstance(getContext());
        this.mainFragment = mainFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.option_panel_layout_multiple_run);

        // The back button sends BUTTON_NEGATIVE and does not dismiss the panel itself; the
        // caller's listener decides whether to close it.
        cancel = (LinearLayout) findViewById(R.id.backButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDialogButtonClickedListener.onClick(OnMultipleRouteOptionsPanelDialog.this, AlertDialog.BUTTON_NEGATIVE);
            }
        });


        anonymousButton = (LinearLayout) findViewById(R.id.anonymousButton);
        enableScanners = (LinearLayout) findViewById(R.id.enableScanners);
        sosButton = (LinearLayout) findViewById(R.id.sosButton);
        lateButton = (LinearLayout) findViewById(R.id.lateAttendant);
        needAdmin = (LinearLayout) findViewById(R.id.needAdmin);
        returningStudent = (LinearLayout) findViewById(R.id.returnStudent);
        accidentWithInjuries = (LinearLayout) findViewById(R.id.accidentWithInjuriesButton);
        misplacedStudent = (LinearLayout) findViewById(R.id.missingStudent);
        stopDelayedButton = (LinearLayout) findViewById(R.id.stop_delay);
        trafficDelayButton = (LinearLayout) findViewById(R.id.trafficDelayButton);
        mechanicalIssueButton = (LinearLayout) findViewById(R.id.mechanicalIssueButton);
        accidentButton = (LinearLayout) findViewById(R.id.accidentButton);
        seatingChartButton = (LinearLayout) findViewById(R.id.seatingChartButton);
        refreshLocation = (LinearLayout) findViewById(R.id.refreshLocation);

        volumeUp = (LinearLayout) findViewById(R.id.volumeUp);
        volumeDown = (LinearLayout) findViewById(R.id.volumeDown);

        this.brightnessUp = (LinearLayout) findViewById(R.id.brightness_up);
        this.brightnessDown = (LinearLayout) findViewById(R.id.brightness_down);
        this.skipStop = ( LinearLayout)findViewById(R.id.skipStop);

        // Must follow the findViewById calls, since every handler it installs is attached to a
        // field assigned above.
        addDialogActions();

    }

    private void addDialogActions() {

        // Starts the location subscription service again through GGUtil, using the context stored
        // by the constructor.
        refreshLocation.setOnClickListener(v -> {
            GGUtil.launchAndroidLocationSubscriptionService(mContext);
        });

        anonymousButton.setOnClickListener(view -> {

            // Opens a second dialog for anonymous access. Its positive choice opens
            // AnonymousAboardDialog, which is handed the access dialog, and its negative choice
            // dismisses the access dialog. Inside onClick, dialog is the callback's parameter,
            // which shadows the local variable of the same name.
            AnonymousAccessDialog dialog = new AnonymousAccessDialog(mContext, android.R.style.Theme_NoTitleBar_Fullscreen
                    , new OnDialogButtonClickedListener() {
                @Override
                public void onClick(Dialog dialog, int which) {
                    switch (which) {
                        case AlertDialog.BUTTON_POSITIVE:
                            AnonymousAboardDialog action = new AnonymousAboardDialog(mContext, android.R.style.Theme_NoTitleBar_Fullscreen, dialog);
                            action.show();
                            break;
                        case AlertDialog.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            });
            // The holder's view details are handed to the access dialog before show(), which is
            // when that dialog's onCreate runs.
            dialog.setViewDetails(busScreenHolder.getActionDialogViewDetails());
            dialog.show();
        });

        this.stopDelayedButton.setOnClickListener(v -> {

            // Sets the alarm pattern shared by the handlers below. Each one reads the selected
            // routes and sends its alarm code with the users to notify, the device id stored under
            // "DEVICE_ID", the stop id of the current stop by distance, the routes and the trace
            // id. It then adds one to the holder's alarm counter. Inside a lambda, this still
            // refers to the panel dialog, which is passed as the last argument.
            List<Routes> routeSelected =  busScreenHolder.getRouteSelected();

            alarmController.startNotificationProcess(17, busScreenHolder.getUsersIdToNotify(), sharedPreferenceUtil.getLong("DEVICE_ID"), busScreenHolder.getActualStopByDistance().getStopId(), routeSelected, busScreenHolder.getTraceId(), this);

            // Unlike the other alarm handlers, this one does not log the new counter value.
            busScreenHolder.setAlarmCounter(busScreenHolder.getAlarmCounter() + 1);

        });

        sosButton.setOnClickListener(view -> {

            List<Routes> routeSelected =  busScreenHolder.getRouteSelected();

            // Sends literal code 8; the code is the only thing that differs from the other alarm
            // calls. Counter example: if two alarms have already been sent, the counter holds 2,
            // and this tap makes it 3 before the log line reads it.
            alarmController.startNotificationProcess(8, busScreenHolder.getUsersIdToNotify(), sharedPreferenceUtil.getLong("DEVICE_ID"), busScreenHolder.getActualStopByDistance().getStopId(), routeSelected, busScreenHolder.getTraceId(), this);
            busScreenHolder.setAlarmCounter(busScreenHolder.getAlarmCounter() + 1);
            Log.i(GGGlobalValues.TRACE_ID, "Alrm Counter: "+ busScreenHolder.getAlarmCounter());

        });

        lateButton.setOnClickListener(view -> {

            List<Routes> routeSelected =  busScreenHolder.getRouteSelected();

            // LATE_ATTENDANT sends code 22. The rest of the call and the counter update match the
            // other alarm handlers.
            alarmController.startNotificationProcess(LATE_ATTENDANT, busScreenHolder.getUsersIdToNotify(), sharedPreferenceUtil.getLong("DEVICE_ID"), busScreenHolder.getActualStopByDistance().getStopId(), routeSelected, busScreenHolder.getTraceId(), this);
            busScreenHolder.setAlarmCounter(busScreenHolder.getAlarmCounter() + 1);
            Log.i(GGGlobalValues.TRACE_ID, "Alrm Counter: "+ busScreenHolder.getAlarmCounter());

        });

        needAdmin.setOnClickListener(view -> {

            List<Routes> routeSelected =  busScreenHolder.getRouteSelected();

            // NEED_ADMIN sends code 23 with the same routes, users, device id, stop and trace id
            // as the other alarm handlers.
            alarmController.startNotificationProcess(NEED_ADMIN, busScreenHolder.getUsersIdToNotify(), sharedPreferenceUtil.getLong("DEVICE_ID"), busScreenHolder.getActualStopByDistance().getStopId(), routeSelected, busScreenHolder.getTraceId(), this);
            busScreenHolder.setAlarmCounter(busScreenHolder.getAlarmCounter() + 1);
            Log.i(GGGlobalValues.TRACE_ID, "Alrm Counter: "+ busScreenHolder.getAlarmCounter());

        });

        returningStudent.setOnClickListener(view -> {

            List<Routes> routeSelected =  busScreenHolder.getRouteSelected();

            // RETURNING_STUDENT sends code 24. The counter increment and log follow the same
            // pattern as the other handlers.
            alarmController.startNotificationProcess(RETURNING_STUDENT, busScreenHolder.getUsersIdToNotify(), sharedPreferenceUtil.getLong("DEVICE_ID"), busScreenHolder.getActualStopByDistance().getStopId(), routeSelected, busScreenHolder.getTraceId(), this);
            busScreenHolder.setAlarmCounter(busScreenHolder.getAlarmCounter() + 1);
            Log.i(GGGlobalValues.TRACE_ID, "Alrm Counter: "+ busScreenHolder.getAlarmCounter());

        });

        accidentWithInjuries.setOnClickListener(view -> {

            List<Routes> routeSelected =  busScreenHolder.getRouteSelected();

            // ACCIDENT_WITH_INJURIES sends code 25 through the same call.
            alarmController.startNotificationProcess(ACCIDENT_WITH_INJURIES, busScreenHolder.getUsersIdToNotify(), sharedPreferenceUtil.getLong("DEVICE_ID"), busScreenHolder.getActualStopByDistance().getStopId(), routeSelected, busScreenHolder.getTraceId(), this);
            busScreenHolder.setAlarmCounter(busScreenHolder.getAlarmCounter() + 1);
            Log.i(GGGlobalValues.TRACE_ID, "Alrm Counter: "+ busScreenHolder.getAlarmCounter());

        });

        misplacedStudent.setOnClickListener(view -> {

            List<Routes> routeSelected =  busScreenHolder.getRouteSelected();

            // MISPLACED_STUDENT sends code 26 through the same call.
            alarmController.startNotificationProcess(MISPLACED_STUDENT, busScreenHolder.getUsersIdToNotify(), sharedPreferenceUtil.getLong("DEVICE_ID"), busScreenHolder.getActualStopByDistance().getStopId(), routeSelected, busScreenHolder.getTraceId(), this);
            busScreenHolder.setAlarmCounter(busScreenHolder.getAlarmCounter() + 1);
            Log.i(GGGlobalValues.TRACE_ID, "Alrm Counter: "+ busScreenHolder.getAlarmCounter());

        });

        trafficDelayButton.setOnClickListener(view -> {

            List<Routes> routeSelected =  busScreenHolder.getRouteSelected();

            // Sends literal code 9. Apart from that code, the call is identical to the other alarm
            // handlers.
            alarmController.startNotificationProcess(9, busScreenHolder.getUsersIdToNotify(), sharedPreferenceUtil.getLong("DEVICE_ID"), busScreenHolder.getActualStopByDistance().getStopId(), routeSelected,  busScreenHolder.getTraceId(), this);
            busScreenHolder.setAlarmCounter(busScreenHolder.getAlarmCounter() + 1);
            Log.i(GGGlobalValues.TRACE_ID, "Alrm Counter: "+ busScreenHolder.getAlarmCounter());

        });

        mechanicalIssueButton.setOnClickListener(view -> {

            List<Routes> routeSelected =  busScreenHolder.getRouteSelected();

            // Sends literal code 7 through the same call.
            alarmController.startNotificationProcess(7, busScreenHolder.getUsersIdToNotify(), sharedPreferenceUtil.getLong("DEVICE_ID"), busScreenHolder.getActualStopByDistance().getStopId(), routeSelected,  busScreenHolder.getTraceId(), this);
            busScreenHolder.setAlarmCounter(busScreenHolder.getAlarmCounter() + 1);
            Log.i(GGGlobalValues.TRACE_ID, "Alrm Counter: "+ busScreenHolder.getAlarmCounter());

        });

        accidentButton.setOnClickListener(view -> {

            List<Routes> routeSelected =  busScreenHolder.getRouteSelected();
            // Sends literal code 6 through the same call.
            alarmController.startNotificationProcess(6, busScreenHolder.getUsersIdToNotify(), sharedPreferenceUtil.getLong("DEVICE_ID"), busScreenHolder.getActualStopByDistance().getStopId(), routeSelected,  busScreenHolder.getTraceId(), this);
            busScreenHolder.setAlarmCounter(busScreenHolder.getAlarmCounter() + 1);
            Log.i(GGGlobalValues.TRACE_ID, "Alrm Counter: "+ busScreenHolder.getAlarmCounter());

        });

        // Volume changes go through the AudioManagerUtil built from the dialog's context in the
        // constructor. The panel itself keeps no volume state.
        volumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioManagerUtil.volumeUP();
            }
        });

        this.volumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioManagerUtil.volumeDown();
            }
        });

        this.brightnessDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Lowers brightness by one MAX_BRIGHTNESS_INTERVAL step from the level
                    // SettingsUtil reports. Any exception is printed and dropped, so a failed
                    // change leaves the panel open and usable.
                    settingsUtil.setBrightness(settingsUtil.getCurrentBrightnessLevel() - SettingsUtil.MAX_BRIGHTNESS_INTERVAL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        this.brightnessUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Raises brightness by the same step. No bound is applied here, so any upper
                    // limit is up to SettingsUtil.setBrightness.
                    settingsUtil.setBrightness(settingsUtil.getCurrentBrightnessLevel() + SettingsUtil.MAX_BRIGHTNESS_INTERVAL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}

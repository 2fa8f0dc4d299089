/*
 * Shows the on-route options panel for the school bus screen. onCreate inflates the layout, looks
 * up every button, and only then calls addDialogActions to attach click handlers, so the lookups
 * must come first. Most buttons raise an alarm through alarmController.startNotificationProcess
 * with an alarm id, the device id from shared preferences, and the current stop, route and trace
 * id from the shared BusScreenHolder, then add one to the holder's alarm counter. The other
 * buttons delegate to the fragment, the location service, nested dialogs, the audio helper or the
 * brightness helper. The back button only reports BUTTON_NEGATIVE to the caller's listener.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import braverix.reaxium_access_control.modules.schoolbus.controller.AlarmController;
import braverix.reaxium_access_control.modules.schoolbus.controller.SchoolBusAccessController;
import braverix.reaxium_access_control.modules.schoolbus.controller.SchoolBusRouteController;
import braverix.reaxium_access_control.modules.schoolbus.fragment.SchoolBusScreenFragment;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenHolder;
import braverix.reaxium_access_control.modules.seating_chart.db.SeatingChartDAO;
import braverix.reaxium_access_control.modules.seating_chart.dialog.SeatingChartDialog;

public class OnRouteOptionsPanelDialog extends SiblingDialog {

    /**
     * Alarm ids for the buttons that use named constants; the other alarm buttons pass their ids
     * inline. Changing a value here changes the id sent to startNotificationProcess.
     */
    private static final int ACCIDENT_WITH_INJURIES = 25;
    private static final int LATE_ATTENDANT = 22;
    private static final int NEED_ADMIN = 23;
    private static final int RETURNING_STUDENT = 24;
    private static final int MISPLACED_STUDENT = 26;

    /**
     * Button views start out null and are assigned by findViewById in onCreate, so no handler can
     * be attached before that point.
     */
    private LinearLayout anonymousButton;
    private LinearLayout enableScanners;
    private LinearLayout sosButton;
    private LinearLayout lateButton;
    private LinearLayout needAdmin;
    private LinearLayout returningStudent;
    private LinearLayout accidentWithInjuries;
    private LinearLayout misplacedStudent;
    private LinearLayout stopDelayedButton;
    private LinearLayout trafficDelayButton;
    private LinearLayout mechanicalIssueButton;
    private LinearLayout cancel;
    private LinearLayout accidentButton;
    private LinearLayout seatingChartButton;
    private LinearLayout refreshLocation;
    private LinearLayout volumeUp;
    private LinearLayout volumeDown;
    private LinearLayout brightnessUp;
    private LinearLayout brightnessDown;
    private LinearLayout skipStop;
    /**
     * The audio and settings helpers and the DAO are built in the constructor; the other
     * collaborators come from the caller and are shared with the bus screen.
     */
    private AudioManagerUtil audioManagerUtil;
    private SettingsUtil settingsUtil;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private AlarmController alarmController;
    private Context mContext;
    private BusScreenHolder busScreenHolder;
    private OnDialogButtonClickedListener onDialogButtonClickedListener;
    private SeatingChartDAO seatingChartDAO;
    private SchoolBusAccessController schoolBusAccessController;
    private SchoolBusScreenFragment mainFragment;

    public OnRouteOptionsPanelDialog(Context context, int themeResId, BusScreenHolder busScreenHolder,
                                     AlarmController alarmController,
                                     SharedPreferenceUtil sharedPreferenceUtil,
                                     SchoolBusAccessController schoolBusAccessController,
                                     OnDialogButtonClickedListener onDialogButtonClickedListener,
                                     SchoolBusRouteController schoolBusRouteController, SchoolBusScreenFragment mainFragment) {
        super(context, themeResId);

        this.mContext = context;
        this.busScreenHolder = busScreenHolder;
        this.alarmController = alarmController;
        this.sharedPreferenceUtil = sharedPreferenceUtil;
        this.schoolBusAccessController = schoolBusAccessController;
        this.onDialogButtonClickedListener = onDialogButtonClickedListener;
        // The helpers are created from this dialog's own context, and settingsUtil is also given
        // this dialog's window, so brightness requests go through that window.
        this.audioManagerUtil = new AudioManagerUtil(getContext());
        this.settingsUtil = new SettingsUtil(getContext(), getWindow());
        this.seatingChartDAO = SeatingChartDAO.getInstance(getContext());
        this.mainFragment = mainFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.option_panel_layout);


        // The back button does not dismiss anything itself. It passes this dialog and
        // BUTTON_NEGATIVE to the caller's listener, which decides whether to close the panel.
        cancel = (LinearLayout) findViewById(R.id.backButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDialogButtonClickedListener.onClick(OnRouteOptionsPanelDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });

        // These ids must exist in option_panel_layout. A missing id returns null, and
        // addDialogActions would then throw when it sets that view's listener.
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
        brightnessUp = (LinearLayout) findViewById(R.id.brightness_up);
        brightnessDown = (LinearLayout) findViewById(R.id.brightness_down);
        skipStop = (LinearLayout) findViewById(R.id.skipStop);

        // This must run after every lookup above, because each handler is attached to a view field
        // that is assigned there.
        addDialogActions();
    }


    /**
     * Attaches one handler per button. The handlers read the holder at tap time, not when they are
     * attached, so they always use whatever stop, route and trace id are current when the button
     * is pressed.
     */
    private void addDialogActions() {

        // Enable Scanners
        enableScanners.setOnClickListener(v -> {
            // Scanner setup is left entirely to the fragment; the panel stays open afterwards.
            mainFragment.initScanners();
        });

        // Refresh Location ***************************************************************************
        refreshLocation.setOnClickListener(v -> {
            GGUtil.launchAndroidLocationSubscriptionService(mContext);
        });

        // Seating Chart ***************************************************************************
        seatingChartButton.setOnClickListener(v -> {
            // Opens full-screen on top of this panel, using the same view details from the holder
            // that the anonymous access dialog uses.
            SeatingChartDialog dialog = new SeatingChartDialog(mContext, android.R.style.Theme_NoTitleBar_Fullscreen, busScreenHolder);
            dialog.setViewDetails(busScreenHolder.getActionDialogViewDetails());
            dialog.show();
        });

        // Skip current Stop ****************************************************************************
        skipStop.setOnClickListener(c -> {
            // The stop-skipping logic lives in the fragment; this handler only triggers it.
            mainFragment.runSkipCurrentStopProcess();
    });
        // Anonymous Button***************************************************************************
        anonymousButton.setOnClickListener(v -> {

            // Negative closes only the AnonymousAccessDialog.
            // Positive leaves it open and stacks the aboard dialog over it.
            AnonymousAccessDialog dialog = new AnonymousAccessDialog(mContext, android.R.style.Theme_NoTitleBar_Fullscreen, new OnDialogButtonClickedListener() {
                @Override
                public void onClick(Dialog accessDialog, int buttonPressed) {

                    switch (buttonPressed) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            accessDialog.dismiss();
                            break;
                        case DialogInterface.BUTTON_POSITIVE:

                            // Records the anonymous access through the controller before the
                            // aboard dialog is shown. The AnonymousAboardDialog is handed
                            // accessDialog so that it is tied to the dialog it opens from.
                            schoolBusAccessController.generateAnonymousStudentAccess(busScreenHolder);

                            AnonymousAboardDialog anonyDialog = new AnonymousAboardDialog(mContext, android.R.style.Theme_NoTitleBar_Fullscreen, accessDialog);

                            anonyDialog.show();
                            break;
                    }
                }
            });
            dialog.setViewDetails(busScreenHolder.getActionDialogViewDetails());
            dialog.show();
        });

        // Stop Delay ***************************************************************************
        stopDelayedButton.setOnClickListener(v -> {
            //"17" represent Stop Delay Alarm Id
            alarmController.startNotificationProcess(17, busScreenHolder.getUsersIdToNotify(), sharedPreferenceUtil.getLong("DEVICE_ID"), busScreenHolder.getActualStop().getStopId(), busScreenHolder.getRouteSelected().getRouteId(), busScreenHolder.getTraceId(), this);
            // The counter goes up once per tap, and nothing stops repeated taps, so three presses
            // send three notifications and add 3. Unlike the other alarm handlers, this one does
            // not log the new count.
            busScreenHolder.setAlarmCounter(busScreenHolder.getAlarmCounter() + 1);
        });

        // Panic Alarm ******************************************************************************
        sosButton.setOnClickListener(v -> {
            //"8" represent SOS Alarm Id
            alarmController.startNotificationProcess(8, busScreenHolder.getUsersIdToNotify(), sharedPreferenceUtil.getLong("DEVICE_ID"), busScreenHolder.getActualStop().getStopId(), busScreenHolder.getRouteSelected().getRouteId(), busScreenHolder.getTraceId(), this);
            busScreenHolder.setAlarmCounter(busScreenHolder.getAlarmCounter() + 1);
            // Logs under the global trace tag so the running alarm count can be followed across
            // handlers.
            Log.i(GGGlobalValues.TRACE_ID, "Alrm Counter: " + busScreenHolder.getAlarmCounter());
        });

        // Late Attendant **********************************************************************
        lateButton.setOnClickListener(v -> {
            // Same pattern as the inline-id alarms, but the id comes from the LATE_ATTENDANT
            // constant (22).
            alarmController.startNotificationProcess(LATE_ATTENDANT, busScreenHolder.getUsersIdToNotify(),
                    sharedPreferenceUtil.getLong("DEVICE_ID"), busScreenHolder.getActualStop().getStopId(), busScreenHolder.getRouteSelected().getRouteId(),
                    busScreenHolder.getTraceId(), this);
            busScreenHolder.setAlarmCounter(busScreenHolder.getAlarmCounter() + 1);
            Log.i(GGGlobalValues.TRACE_ID, "Alrm Counter: " + busScreenHolder.getAlarmCounter());
        });

        // Needs Admin Button **********************************************************************
        needAdmin.setOnClickListener(view -> {
            // Sends the NEED_ADMIN id (23); otherwise identical to the other alarm handlers.
            alarmController.startNotificationProcess(NEED_ADMIN, busScreenHolder.getUsersIdToNotify(),
                    sharedPreferenceUtil.getLong("DEVICE_ID"), busScreenHolder.getActualStop().getStopId(), busScreenHolder.getRouteSelected().getRouteId(),
                    busScreenHolder.getTraceId(), this);
            busScreenHolder.setAlarmCounter(busScreenHolder.getAlarmCounter() + 1);
            Log.i(GGGlobalValues.TRACE_ID, "Alrm Counter: " + busScreenHolder.getAlarmCounter());
        });


        // Returning Student ***********************************************************************
        returningStudent.setOnClickListener(view -> {
            // Sends the RETURNING_STUDENT id (24), with the same stop, route and trace data as
            // every other alarm.
            alarmController.startNotificationProcess(RETURNING_STUDENT, busScreenHolder.getUsersIdToNotify(),
                    sharedPreferenceUtil.getLong("DEVICE_ID"), busScreenHolder.getActualStop().getStopId(), busScreenHolder.getRouteSelected().getRouteId(),
                    busScreenHolder.getTraceId(), this);
            busScreenHolder.setAlarmCounter(busScreenHolder.getAlarmCounter() + 1);
            Log.i(GGGlobalValues.TRACE_ID, "Alrm Counter: " + busScreenHolder.getAlarmCounter());
        });

        // Accident with injuries *****************************************************************
        accidentWithInjuries.setOnClickListener(view -> {
            // Sends the ACCIDENT_WITH_INJURIES id (25). This is separate from the plain accident
            // button further down, which passes its own inline id.
            alarmController.startNotificationProcess(ACCIDENT_WITH_INJURIES, busScreenHolder.getUsersIdToNotify(),
                    sharedPreferenceUtil.getLong("DEVICE_ID"), busScreenHolder.getActualStop().getStopId(), busScreenHolder.getRouteSelected().getRouteId(),
                    busScreenHolder.getTraceId(), this);
            busScreenHolder.setAlarmCounter(busScreenHolder.getAlarmCounter() + 1);
            Log.i(GGGlobalValues.TRACE_ID, "Alrm Counter: " + busScreenHolder.getAlarmCounter());
        });


        // Missing Misplaced Button *****************************************************************
        misplacedStudent.setOnClickListener(view -> {
            // Sends the MISPLACED_STUDENT id (26) and increments the shared counter like the rest.
            alarmController.startNotificationProcess(MISPLACED_STUDENT, busScreenHolder.getUsersIdToNotify(),
                    sharedPreferenceUtil.getLong("DEVICE_ID"), busScreenHolder.getActualStop().getStopId(), busScreenHolder.getRouteSelected().getRouteId(),
                    busScreenHolder.getTraceId(), this);
            busScreenHolder.setAlarmCounter(busScreenHolder.getAlarmCounter() + 1);
            Log.i(GGGlobalValues.TRACE_ID, "Alrm Counter: " + busScreenHolder.getAlarmCounter());
        });

        // Traffic  Button **************************************************************************
        trafficDelayButton.setOnClickListener(v -> {
            //"9" represent Traffic Delay Alarm Id
            alarmController.startNotificationProcess(9, busScreenHolder.getUsersIdToNotify(), sharedPreferenceUtil.getLong("DEVICE_ID"), busScreenHolder.getActualStop().getStopId(), busScreenHolder.getRouteSelected().getRouteId(), busScreenHolder.getTraceId(), this);
            busScreenHolder.setAlarmCounter(busScreenHolder.getAlarmCounter() + 1);
            Log.i(GGGlobalValues.TRACE_ID, "Alrm Counter: " + busScreenHolder.getAlarmCounter());
        });
        // Mechanical Button **************************************************************************
        mechanicalIssueButton.setOnClickListener(v -> {
            //"7" represent Mechanical Issue Alarm Id
            alarmController.startNotificationProcess(7, busScreenHolder.getUsersIdToNotify(), sharedPreferenceUtil.getLong("DEVICE_ID"), busScreenHolder.getActualStop().getStopId(), busScreenHolder.getRouteSelected().getRouteId(), busScreenHolder.getTraceId(), this);
            busScreenHolder.setAlarmCounter(busScreenHolder.getAlarmCounter() + 1);
            Log.i(GGGlobalValues.TRACE_ID, "Alrm Counter: " + busScreenHolder.getAlarmCounter());
        });

        // Accident Button**************************************************************************
        accidentButton.setOnClickListener(v -> {
            //"6" represent Accident Alarm Id
            alarmController.startNotificationProcess(6, busScreenHolder.getUsersIdToNotify(), sharedPreferenceUtil.getLong("DEVICE_ID"), busScreenHolder.getActualStop().getStopId(), busScreenHolder.getRouteSelected().getRouteId(), busScreenHolder.getTraceId(), this);
            busScreenHolder.setAlarmCounter(busScreenHolder.getAlarmCounter() + 1);
            Log.i(GGGlobalValues.TRACE_ID, "Alrm Counter: " + busScreenHolder.getAlarmCounter());
        });

        // Volume Changer Buttons *******************************************************************
        volumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Volume steps are left entirely to AudioManagerUtil; the panel keeps no volume
                // state of its own.
                audioManagerUtil.volumeUP();
            }
        });
        volumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioManagerUtil.volumeDown();
            }
        });

        // Screen Brightness Changer  Buttons *******************************************************************
        brightnessDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Lowers the level by one MAX_BRIGHTNESS_INTERVAL from whatever level is
                    // current when the button is tapped. Any exception from reading or setting the
                    // level is printed and swallowed, so the tap then has no other effect and the
                    // panel stays open.
                    settingsUtil.setBrightness(settingsUtil.getCurrentBrightnessLevel() - SettingsUtil.MAX_BRIGHTNESS_INTERVAL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        brightnessUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Mirrors brightness down, adding one interval instead. Any limit on the
                    // resulting level is left to SettingsUtil.
                    settingsUtil.setBrightness(settingsUtil.getCurrentBrightnessLevel() + SettingsUtil.MAX_BRIGHTNESS_INTERVAL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }





}

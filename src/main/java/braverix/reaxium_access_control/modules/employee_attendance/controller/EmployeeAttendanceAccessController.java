/*
 * Turns NFC card taps and barcode scans into employee attendance records. Each read becomes a
 * SecurityObject and is resolved to a stored user. Unless the user's type id is 2 or 3, a chooser
 * opens, and the type picked there is saved through EmployeeAttendanceLogic, passed to the
 * response listener and broadcast. A local broadcast receiver forwards "NEW_INTENT_HANDLED"
 * intents to the NFC controller and attendance events to the listener. Only the two-argument
 * constructor sets up the DAO, NFC and barcode members, so the scanner, receiver and
 * access-process methods need it.
 */
package braverix.reaxium_access_control.modules.employee_attendance.controller;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import braverix.reaxium_access_control.enums.AccessType;
import braverix.reaxium_access_control.framework.controller.RedController;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.nfc.NfcController;
import braverix.reaxium_access_control.framework.util.FailureAccessPlayerSingleton;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.SecurityObject;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.employee_attendance.dialog.EmployeeAttendanceTypeChooser;
import braverix.reaxium_access_control.modules.employee_attendance.logic.EmployeeAttendanceLogic;
import braverix.reaxium_access_control.modules.employee_attendance.model.EmployeeAttendance;
import braverix.reaxium_access_control.modules.schoolbus.controller.IdBarcodeScannerController;
import braverix.reaxium_access_control.modules.schoolbus.listeners.OnScanEvent;
import braverix.reaxium_access_control.modules.urovoscanners.events.ScannerEvents;

import java.util.Objects;

public class EmployeeAttendanceAccessController extends RedController {

    protected static final String TAG = GGGlobalValues.TRACE_ID;

    /**
     * Used both as the action this class broadcasts after a selection and as one of the actions
     * its receiver listens for.
     */
    public static final String EMPLOYEE_ATTENDANCE_ACCESS_EVENT = "EMPLOYEE_ATTENDANCE_ACCESS_EVENT";

    private final String[] LISTEN_TO = {"NEW_INTENT_HANDLED", EMPLOYEE_ATTENDANCE_ACCESS_EVENT};

    private LocalBroadcastManager mLocalBroadcastManager;

    private NfcController nfcController;

    private PendingIntent pendingIntent;

    private ReaxiumUsersDAO usersDAO;

    private IdBarcodeScannerController idBarcodeScannerController;

    private EmployeeAttendanceLogic employeeAttendanceLogic;

    /**
     * Creates only the attendance logic. usersDAO and both scanner controllers stay null, so only
     * executeEmployeeAttendance can be used from an instance built this way.
     */
    public EmployeeAttendanceAccessController(Context context){
        super(context);
        this.employeeAttendanceLogic = new EmployeeAttendanceLogic(context);
    }

    public EmployeeAttendanceAccessController(Context context, OnControllerResponseListener onControllerResponseListener) {
        super(context, onControllerResponseListener);

        this.employeeAttendanceLogic = new EmployeeAttendanceLogic(context);

        usersDAO = ReaxiumUsersDAO.getInstance(context);

        // Each card read becomes an RFID access, with the card id in reversed decimal form, and
        // goes through the same user lookup as a barcode scan.
        nfcController = new NfcController(this.getContext(), nfcRead -> {
            SecurityObject securityObject = new SecurityObject();
            securityObject.setCardId(nfcRead.getCardIdAsReversedDecimal());
            securityObject.setAccessType(AccessType.RFID.getAccessTypeId());
            executeAUserAccessProcess(securityObject);
        });

        // NFC is enabled here, but reading starts only in initScanners, using the pending intent
        // built below.
        nfcController.enableNFC();

        // The cast needs the context to be an Activity. The intent targets that same activity
        // class with SINGLE_TOP, so a tag delivered while it is on top reaches the existing
        // instance instead of starting a new one. FLAG_MUTABLE lets the system add the tag data to
        // the intent.
        pendingIntent = PendingIntent.getActivity(this.getContext(), 0, new Intent(this.getContext(),
                ((Activity) this.getContext()).getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);

        OnScanEvent onScanEvent = (event, scanData) -> {

            switch (event) {
                // scanner failed to initialize
                case ScannerEvents.SCANNER_CANNOT_BE_TURNED_ON:
                    GGUtil.showAShortToast(this.getContext(), "The scanner failed opening"); //TODO: Extract Message
                    break;

                // scanner initialized
                case ScannerEvents.SCANNER_IS_OPEN:
                    // Scan events are registered only once the scanner reports that it is open.
                    idBarcodeScannerController.getScannerAPI().registerForScanEvents();
                    break;

                // barcode data read
                case ScannerEvents.NEW_DATA_SCANNED:

                    SecurityObject securityObject = new SecurityObject();
                    securityObject.setAccessType(AccessType.DOCUMENT_ID.getAccessTypeId());
                    // The raw scanned text is used as the document id, with no trimming or
                    // checking here.
                    securityObject.setDocumentId(scanData);
                    executeAUserAccessProcess(securityObject);

                    break;

                // scanner recovered after a reset
                case ScannerEvents.SCAN_STOPPED_FOR_REINITIALIZATION:
                    Log.i(TAG, "Starting barcode reading again after a reset");
                    idBarcodeScannerController.getScannerAPI().startReading();
                    break;
            }
        };

        // The callback reads this field when an event fires, not when the lambda is built. So
        // assigning it after the lambda works as long as no event arrives before this line.
        idBarcodeScannerController = new IdBarcodeScannerController(context, onScanEvent);

    }

    public void executeAUserAccessProcess(SecurityObject securityObject) {
        User userWhoMakeTheAccess = GGUtil.getTheUserFromTheSecurityObject(securityObject, usersDAO);
        // An unknown credential only shows a toast; no failure tone plays, unlike the non-employee
        // case.
        if (userWhoMakeTheAccess == null) {
            GGUtil.showAShortToast(this.getContext(), "User not found"); //TODO: Extract Message
        } else {
            executeEmployeeAttendance(userWhoMakeTheAccess);
        }
    }

    /**
     * Returns false for type ids 2 and 3, after a failure tone and a toast. True only means the
     * chooser was shown: the record, the listener call and the broadcast happen later in the
     * chooser's callback, and only if a type is picked. The context must be a FragmentActivity for
     * the cast.
     */
    public boolean executeEmployeeAttendance(User userWhoMakeTheAccess) {
        int userTypeId = userWhoMakeTheAccess.getUserType().getUserTypeId().intValue();
        if (userTypeId == 2 || userTypeId == 3){
            FailureAccessPlayerSingleton.getInstance(this.getContext()).initRingTone();
            GGUtil.showAShortToast(this.getContext(), "This user is not an employee"); //TODO: Extract Message
            return false;
        }else{
            EmployeeAttendance lastAttendance = this.employeeAttendanceLogic.getLastAttendanceFromUser(userWhoMakeTheAccess);
            new EmployeeAttendanceTypeChooser(lastAttendance, attendanceTypeId -> {
                this.employeeAttendanceLogic.handleAttendanceTypeSelection(userWhoMakeTheAccess, lastAttendance, attendanceTypeId);

                notifyResponseListener(userWhoMakeTheAccess);

                broadCastEmployeeAttendanceEvent(userWhoMakeTheAccess);
            }).show(((FragmentActivity) this.getContext()).getSupportFragmentManager(), EmployeeAttendanceTypeChooser.TAG);
            return true;
        }
    }

    private void notifyResponseListener(User userWhoMakeTheAccess) {
        OnControllerResponseListener onControllerResponseListener = this.getOnResponseListener();
        if(onControllerResponseListener != null){
            onControllerResponseListener.onResponse(userWhoMakeTheAccess);
        }
    }

    private void broadCastEmployeeAttendanceEvent(User userWhoMakeTheAccess) {
        GGUtil.sendBroadCast(this.getContext(), EMPLOYEE_ATTENDANCE_ACCESS_EVENT, userWhoMakeTheAccess);
    }


    /**
     * This method makes this controller to listen the events from the controller list::LISTEN_TO
     */
    public void registerControllerToEvents() {
        // Must run before unregisterControllerFromEvents, which uses the manager stored here and
        // would throw while that field is still null.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this.getContext());
        IntentFilter mIntentFilter = new IntentFilter();
        for (String eventAction : LISTEN_TO) {
            mIntentFilter.addAction(eventAction);
        }

        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    /**
     * Unregisters this controller from the events it listens.
     */
    public void unregisterControllerFromEvents() {
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * This method will force the registered events that this controller listen happens inside it.
     * We only receive the events that are triggered after we register the listeners.
     */
    private final BroadcastReceiver mBroadcastReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // An intent with no action throws here instead of being ignored.
                    switch (Objects.requireNonNull(intent.getAction())) {
                        case "NEW_INTENT_HANDLED":
                            // Forwarded only when NFC has been initialized. The intent to resolve
                            // travels in the "extra_inner_intent" extra, and a missing extra
                            // throws.
                            if (nfcController.isNFCInitialized()) {
                                Parcelable innerIntent = intent.getParcelableExtra("extra_inner_intent");
                                nfcController.resolveNFCIntents(
                                        (Intent) Objects.requireNonNull(innerIntent));
                            }
                            break;

                        case EmployeeAttendanceAccessController.EMPLOYEE_ATTENDANCE_ACCESS_EVENT:
                            AppBean beanData = (AppBean) intent.getSerializableExtra("extra_inner_object");
                            // The listener is called without a null check, so a registered
                            // instance needs one set through the two-argument constructor.
                            getOnResponseListener().onResponse(beanData);
                            break;
                    }
                }
            };

    /**
     * Call this method to init the barcode and rfid scanners.
     */
    public void initScanners() {
        // RFID CARD READER
        if (GGGlobalValues.RFID_SCANNER_ON
                && this.getSharedPreferenceUtil().getBoolean("RFID_CONTROL_INNOFF")) {
            // Reading starts only when the global RFID switch and the stored "RFID_CONTROL_INNOFF"
            // preference are both on. stopScanners tests the same pair, so start and stop stay
            // matched as long as neither value changes in between.
            nfcController.startReading(pendingIntent);
        }

        // BARCODE SCANNER
        if(GGGlobalValues.BARCODE_SCANNER_TURNED_ON){
            // Barcode reading depends only on its global switch, with no stored preference.
            idBarcodeScannerController.getScannerAPI().initializeForContinuousReading();
        }
    }

    /**
     * Call this method to stop the barcode and rfid scanners.
     */
    public void stopScanners() {
        // RFID CARD READER
        if (GGGlobalValues.RFID_SCANNER_ON
                && this.getSharedPreferenceUtil().getBoolean("RFID_CONTROL_INNOFF")) {
            nfcController.stopReading();
        }

        // BARCODE SCANNER
        if(GGGlobalValues.BARCODE_SCANNER_TURNED_ON){
            // Stops the barcode scanner under the same global switch that initScanners checks.
            idBarcodeScannerController.getScannerAPI().stopScanner();
        }
    }
}

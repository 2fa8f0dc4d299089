/*
 * Runs the school-bus passenger check-in and check-out flow, from a scanner or manual
 * identification through to local storage, on-screen feedback and server upload. NFC reads,
 * fingerprint identifications, barcodes, document ids and direct user objects all end up as a task
 * on the single process pool, which calls executeAccess. That method picks IN or OUT from the
 * user's last access on the current route and trace, then stores the access locally, updates the
 * on-board counters and shows a dialog. It then posts the access to the server and marks the local
 * row as sent only when the server reports success. Cards that match no user are counted as
 * anonymous passengers instead. initScanners must run first, because it stores the BusScreenHolder
 * that the scanner callbacks and dropOffAll read.
 */
package braverix.reaxium_access_control.modules.schoolbus.controller;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.reflect.TypeToken;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.enums.AccessType;
import braverix.reaxium_access_control.enums.TrafficType;
import braverix.reaxium_access_control.environment.APPEnvironment;
import braverix.reaxium_access_control.framework.controller.T4SSController;
import braverix.reaxium_access_control.framework.database.AccessControlDAO;
import braverix.reaxium_access_control.framework.database.AnonymousStudentAccessControlDAO;
import braverix.reaxium_access_control.framework.database.BusStatusDAO;
import braverix.reaxium_access_control.framework.database.DeviceDAO;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.database.RouteStopUsersDAO;
import braverix.reaxium_access_control.framework.dialog.SiblingDialog;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.handlers.ReaxiumVoiceHelper;
import braverix.reaxium_access_control.framework.http.APICaller;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.nfc.NfcController;
import braverix.reaxium_access_control.framework.nfc.NfcRead;
import braverix.reaxium_access_control.framework.queue.ThreadPool;
import braverix.reaxium_access_control.framework.session.SessionService;
import braverix.reaxium_access_control.framework.util.FailureAccessPlayerSingleton;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.JsonObjectRequestUtil;
import braverix.reaxium_access_control.framework.util.JsonUtil;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.framework.util.SuccessfulAccessPlayerSingleton;
import braverix.reaxium_access_control.framework.util.WarningAccessPlayerSingleton;
import braverix.reaxium_access_control.model.AccessControl;
import braverix.reaxium_access_control.model.AccessProcessBean;
import braverix.reaxium_access_control.model.AnonymousAccess;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.BiometricData;
import braverix.reaxium_access_control.model.PassengerAccess;
import braverix.reaxium_access_control.model.SecurityObject;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.model.UserAccessData;
import braverix.reaxium_access_control.model.UserAtRoute;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.listener.OnFingerprintControllerResponse;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessResponse;
import braverix.reaxium_access_control.modules.crixis_module.controller.CrisisPersonIdentificationController;
import braverix.reaxium_access_control.modules.employee_attendance.controller.EmployeeAttendanceAccessController;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;
import braverix.reaxium_access_control.modules.schoolbus.dialog.MinimumTimeBetweenAccessNoMetDialog;
import braverix.reaxium_access_control.modules.schoolbus.dialog.UserINFoundDialog;
import braverix.reaxium_access_control.modules.schoolbus.dialog.UserOUTFoundDialog;
import braverix.reaxium_access_control.modules.schoolbus.dialog.WarningUserAccessDialog;
import braverix.reaxium_access_control.modules.schoolbus.enums.AccessSituation;
import braverix.reaxium_access_control.modules.schoolbus.fragment.SchoolBusScreenFragment;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SchoolBusAccessController extends T4SSController {

    /**
     * Event code that executeAccess passes to showAccessDialog to select the IN dialog;
     * TRAFFIC_OUT below selects the OUT dialog.
     */
    private static final int TRAFFIC_IN = 1001;
    private static final int TRAFFIC_OUT = 1002;
    private static final int FAKE_ACCESS = 5005;
    /**
     * Event codes dispatched by handleEvent; MINIMUM_TIME_BETWEEN_ACCESS_NOT_SPENT is also passed
     * to showAccessDialog to select its own dialog.
     */
    private static final int USER_NOT_FOUND = 300;
    private static final int USER_IS_AN_ADMINISTRATOR = 400;
    private static final int MINIMUM_TIME_BETWEEN_ACCESS_NOT_SPENT = 500;
    private static final int ROUTE_TYPE_PICK_UP = 10;
    private static final int ROUTE_TYPE_DROP_OFF = 12;
    private static final int FIRST_STOP = 11;


    /**
     * Screen state (route, trace id, stops, bus location) captured by initScanners. The NFC and
     * fingerprint callbacks, dropOffAll and mapAccessControlToPassengerAccess read this field
     * rather than a parameter, so it must be set before any of them fire.
     */
    private BusScreenHolder busScreenHolder;

    /**
     * Field initializers run after the super constructor call, so these getContext() calls run
     * only after T4SSController's constructor has finished.
     */
    private ReaxiumUsersDAO reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(getContext());
    private AccessControlDAO accessControlDAO = AccessControlDAO.getInstance(getContext());
    private BusStatusDAO busStatusDAO = BusStatusDAO.getInstance(getContext());
    private RouteStopUsersDAO routeStopUsersDAO = RouteStopUsersDAO.getInstance(getContext());
    private ReaxiumVoiceHelper reaxiumVoiceHelper = ReaxiumVoiceHelper.getInstance(getContext());
    private DeviceDAO deviceDAO = DeviceDAO.getInstance(getContext());
    private AnonymousStudentAccessControlDAO anonymousStudentAccessControlDAO = AnonymousStudentAccessControlDAO.getInstance(getContext());

    /**
     * The fingerprint controller reports open, identification and error events back through the
     * listener built by getFingerprintControllerResponse.
     */
    private FingerprintScannerController fingerprintScannerController = new FingerprintScannerController(getContext(), getFingerprintControllerResponse());
    private final EmployeeAttendanceAccessController employeeAttendanceAccessController = new EmployeeAttendanceAccessController(getContext());

    /**
     * Every access entry point and dropOffAll submit their work here instead of running inline,
     * which is why the dialog methods post back with runOnUiThread.
     */
    private ThreadPool poolProcess;
    /**
     * Each NFC read first resets the student-id barcode scanner. It then builds an RFID
     * SecurityObject from the card id in reversed-decimal form and runs the normal access process
     * with the stored screen holder.
     */
    private NfcController nfcController = new NfcController(getContext(), (NfcRead nfcRead) -> {
        getMyFragment().getStudentIdBarcodeScannerController().getScannerAPI().reset();
        SecurityObject securityObject = new SecurityObject();
        securityObject.setCardId(nfcRead.getCardIdAsReversedDecimal());
        securityObject.setAccessType(AccessType.RFID.getAccessTypeId());
        executeAUserAccessProcess(busScreenHolder, securityObject);
    });

    /**
     * Intent that brings the same activity back with FLAG_ACTIVITY_SINGLE_TOP, handed to the NFC
     * controller in initScanners. FLAG_MUTABLE lets the system fill in the tag extras, and recent
     * Android versions require mutability to be declared explicitly.
     */
    private PendingIntent pendingIntent;


    /**
     * The context must be a SchoolBusActivity, because the constructor casts it to one to build
     * the pending intent; any other context throws ClassCastException here.
     */
    public SchoolBusAccessController(Context context, BaseMainFragment baseFragment) {
        super(context, baseFragment);
        nfcController.enableNFC();

        pendingIntent = PendingIntent.getActivity(getContext(), 0, new Intent(getContext(),
                ((SchoolBusActivity) getContext()).getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);

        poolProcess = new ThreadPool(1, SchoolBusAccessController.class.getSimpleName());
    }

    /**
     * Stops the process pool on teardown; the null check covers a constructor that failed before
     * the pool was assigned.
     */
    public void destroyThreadPool() {
        if (poolProcess != null) {
            poolProcess.stop();
        }
    }

    /**
     * Resolves the scanned identity to a local user and tags it with the access type used. An
     * access type of 2 is looked up by user id and tagged biometric. A type of 3 is looked up by
     * card id and tagged RFID. An unknown card still yields a User with only the rfid set and a
     * null user id, which executeAccess sends down the anonymous-passenger path. Any other access
     * type returns null, which executeAccess reports as user not found.
     */
    public static User getTheUserFromTheSecurityObject(SecurityObject securityObject, ReaxiumUsersDAO reaxiumUsersDAO) {
        User userWhoMakeTheAccess = null;
        int accessType = securityObject.getAccessType();
        switch (accessType) {
            case 2:
                userWhoMakeTheAccess = reaxiumUsersDAO.getUserByIdWithBiometricInfo(securityObject.getUserId() + "");
                if (userWhoMakeTheAccess != null) {
                    userWhoMakeTheAccess.setAccessTypeId(AccessType.BIOMETRIC.getAccessTypeId());
                    userWhoMakeTheAccess.setAccessTypeName(AccessType.BIOMETRIC.getAccessTypeName());
                }
                break;
            case 3:
                userWhoMakeTheAccess = reaxiumUsersDAO.getUserByRfidCode(securityObject.getCardId() + "");
                if (userWhoMakeTheAccess != null) {
                    userWhoMakeTheAccess.setAccessTypeId(AccessType.RFID.getAccessTypeId());
                    userWhoMakeTheAccess.setAccessTypeName(AccessType.RFID.getAccessTypeName());
                } else {
                    userWhoMakeTheAccess = new User();
                    userWhoMakeTheAccess.setRfid(securityObject.getCardId() + "");
                    userWhoMakeTheAccess.setAccessTypeId(AccessType.RFID.getAccessTypeId());
                    userWhoMakeTheAccess.setAccessTypeName(AccessType.RFID.getAccessTypeName());
                    userWhoMakeTheAccess.setUserId(null);
                }
                break;
        }
        return userWhoMakeTheAccess;
    }

    /**
     * The user lookup happens inside the pool task, so the caller does not wait on the database.
     */
    public void executeAUserAccessProcess(final BusScreenHolder busScreenHolder, final SecurityObject sv) {
        poolProcess.submit(new Runnable() {
            @Override
            public void run() {
                executeAccess(getTheUserFromTheSecurityObject(sv, reaxiumUsersDAO), busScreenHolder);
            }
        });
    }

    /**
     * Forwards NFC intents received by the activity to the NFC controller, which in turn fires the
     * read callback defined on the field above.
     */
    public void onNFCIntent(Intent intent) {
        nfcController.resolveNFCIntents(intent);
    }


    /**
     * Uses the given user as-is; no access type is set here, so the caller must have set one if
     * getAccessSituation should treat it as a document-id access.
     */
    public void executeUserAccessWithoutSecurity(final User userWhoMakeTheAccess, final BusScreenHolder busScreenHolder) {
        poolProcess.submit(new Runnable() {
            @Override
            public void run() {
                executeAccess(userWhoMakeTheAccess, busScreenHolder);
            }
        });
    }


    /**
     * Unlike the barcode path, no access type or barcode flag is set on the found user, so
     * getAccessSituation does not apply the manual or barcode adjustment unless the stored user
     * already carries the document-id type.
     */
    public void executeUserAccessByDocumentId(final String userId, final BusScreenHolder busScreenHolder) {
        poolProcess.submit(new Runnable() {
            @Override
            public void run() {
                executeAccess(reaxiumUsersDAO.getUserByDocumentId(userId), busScreenHolder);
            }
        });
    }

    /**
     * The lookup runs on the caller's thread, before the task is queued. The document-id type plus
     * the barcode flag make getAccessSituation record a barcode situation. A null result is still
     * queued and ends as USER_NOT_FOUND.
     */
    public void executeUserAccessByBarcode(final String studentCode, final BusScreenHolder busScreenHolder) {
        final User user = reaxiumUsersDAO.getUserByDocumentId(studentCode);
        if (user != null) {
            user.setAccessTypeId(AccessType.DOCUMENT_ID.getAccessTypeId());
            user.setAccessTypeName(AccessType.DOCUMENT_ID.getAccessTypeName());
            user.setAccessedWithBarcode(Boolean.TRUE);
        }

        poolProcess.submit(new Runnable() {
            @Override
            public void run() {
                executeAccess(user, busScreenHolder);
            }
        });
    }

    /**
     * Decision chain: no user means a failure sound, an unknown RFID card means an anonymous
     * access, and an admin user becomes an employee attendance. Otherwise, an access within 15
     * seconds of the previous one is rejected. Each remaining access is recorded as IN or OUT,
     * announced and uploaded. Returns the bean of the recorded access, or null on every early
     * branch.
     */
    private AccessProcessBean executeAccess(User userWhoMakeTheAccess, BusScreenHolder busScreenHolder) {
        AccessProcessBean apb = null;


        if (userWhoMakeTheAccess != null) {


            if (!isAnanonymousPassengerWithRFID(userWhoMakeTheAccess)) {

                if (!GGUtil.isAnAdminUser(userWhoMakeTheAccess)) {


                    // The last access is scoped to this user, route and trace id, so a new trace
                    // starts the user again with an IN.
                    AccessControl lastAccess = accessControlDAO.getLastAccess(userWhoMakeTheAccess.getUserId() + "", busScreenHolder.getRouteSelected().getRouteId(), busScreenHolder.getTraceId());

                    // Checked before choosing a direction, so a card read twice in quick
                    // succession does not flip the passenger IN and then straight back OUT.
                    boolean minimumTimeBetweenAccessesMet = validateMinimumTimeBetweenAccess(lastAccess);

                    if (minimumTimeBetweenAccessesMet) {
                        // The direction alternates from the last access: case 1 runs the IN
                        // process and case 2 the OUT process.
                        int typeOfTrafficExecutedByUser = getTypeOfTrafficExecutedByTheUser(lastAccess);
                        switch (typeOfTrafficExecutedByUser) {
                            case 1:
                                apb = executeAnINAccessProcess(userWhoMakeTheAccess, busScreenHolder);
                                break;
                            case 2:
                                apb = executeAnOUTAccessProcess(userWhoMakeTheAccess, busScreenHolder);
                                break;
                        }

                        // A flagged access gets the warning tone and the warning dialog with the
                        // traffic name; an unflagged one gets the success tone and the IN or OUT
                        // dialog.
                        if (!apb.isFlaggedAccess()) {
                            SuccessfulAccessPlayerSingleton.getInstance(getContext()).initRingTone();

                            // Translates the bean's traffic type id into the dialog code that
                            // showAccessDialog switches on.
                            int trafficEventType = apb.getTrafficTypeId() == TrafficType.IN.getTrafficTypeId() ? TRAFFIC_IN : TRAFFIC_OUT;


                            showAccessDialog(trafficEventType, apb.getUser(), "", busScreenHolder, null, true);
                        } else {


                            WarningAccessPlayerSingleton.getInstance(getContext()).initRingTone();

                            showWarningAccessDialog(apb.getAccessSituationId(),
                                    apb.getUser(),
                                    apb.getTrafficTypeName(),
                                    busScreenHolder, true);
                        }

                        /*UPDATE COUNTERS*/
                        getMyFragment().refreshUsersAtTheNextStopCounter(busScreenHolder.getActualStop(), busScreenHolder.getActualStopByDistance());


                        // The local row already exists at this point; its id is passed along so
                        // the success callback can mark that same row as registered in the cloud.
                        saveAccessInServer(apb.getAccessId(),
                                userWhoMakeTheAccess.getUserId(),
                                apb.getTrafficTypeId() + "",
                                getMyFragment().getSharedPreferences()
                                        .getLong("DEVICE_ID"),
                                userWhoMakeTheAccess.getAccessTypeId() + "",
                                apb.getTrafficInfo(),
                                busScreenHolder.getTraceId(),
                                busScreenHolder.getRouteSelected().getRouteId(),
                                busScreenHolder.getActualStop().getStopId(),
                                busScreenHolder.getActualStopByDistance().getStopId(),
                                deviceDAO.getBusNumber(),
                                apb.getDate(),
                                busScreenHolder.getSchoolBusActualLocation().latitude,
                                busScreenHolder.getSchoolBusActualLocation().longitude,
                                apb.getAccessSituationId());


                        /** IDENTIFIED CRISIS USER **/
                        if(busScreenHolder.getRouteSelected().getRouteType() == 3 || busScreenHolder.getRouteSelected().getRouteType() == 4){
                            // On route types 3 and 4, a user linked to a business is reported to
                            // the crisis identification controller with the traffic direction; a
                            // user without one only gets a toast.
                            if(userWhoMakeTheAccess.getBusiness() != null){
                                CrisisPersonIdentificationController identificationController = new CrisisPersonIdentificationController(getContext());
                                identificationController.IdentifiedStudentInCrisisRoute(userWhoMakeTheAccess.getUserId(), userWhoMakeTheAccess.getBusiness().getBusinessId(), apb.getTrafficTypeId());
                            }else{
                                GGUtil.showAShortToast(getContext(), "Crisis not found in the student school");
                            }
                        }

                        // Each recorded access also feeds the current bus location to the route
                        // controller, as if a new position had arrived.
                        getMyFragment().getRouteController().processNewLocation(busScreenHolder.getSchoolBusActualLocation());

                    } else {
                        // Rejected accesses write nothing; handleEvent plays the failure tone and
                        // shows which direction is still blocked.
                        handleEvent(MINIMUM_TIME_BETWEEN_ACCESS_NOT_SPENT, userWhoMakeTheAccess, busScreenHolder);
                    }
                } else {
                    // Admin users never board; their scan is handed to employee attendance.
                    handleEvent(USER_IS_AN_ADMINISTRATOR, userWhoMakeTheAccess, busScreenHolder);
                }
            } else {
                // Only the card number is known, so the access is counted against the
                // anonymous-passenger records keyed by trace id and RFID.
                generateAnonymousStudentAccessWithRFID(busScreenHolder, userWhoMakeTheAccess.getRfid());
            }
        } else {
            // No user was resolved, for example an unknown barcode or document id, or an
            // unsupported access type.
            handleEvent(USER_NOT_FOUND, userWhoMakeTheAccess, busScreenHolder);
        }

        return apb;
    }

    /**
     * Matches only the placeholder built for an unknown RFID card: no user id, RFID access type.
     */
    private boolean isAnanonymousPassengerWithRFID(User userWhoMakeTheAccess) {
        return userWhoMakeTheAccess.getUserId() == null && userWhoMakeTheAccess.getAccessTypeId() == AccessType.RFID.getAccessTypeId();
    }

    /**
     * Returns false when the previous access is 15 seconds old or newer, and true otherwise or
     * when there is none. For example, a last access 10 s ago gives 10 <= 15, so false; exactly 15
     * s also gives false; 16 s gives true.
     */
    private boolean validateMinimumTimeBetweenAccess(AccessControl lastAccess) {
        boolean result = true;


        if (lastAccess != null) {
            Date actualDate = new Date();
            Date lastAccessDate = new Date(lastAccess.getAccessDate());
            long seconds = GGUtil.getSecondsBetweenToDates(lastAccessDate, actualDate);

            if (seconds <= 15) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Counts a passenger without any card: always IN, an empty RFID, and no latitude or longitude
     * set. The insert returns the current anonymous total for the route, and that total goes
     * straight to the on-screen counter.
     */
    public void generateAnonymousStudentAccess(final BusScreenHolder busScreenHolder) {
        reaxiumVoiceHelper.speakEvent(ReaxiumVoiceHelper.WELCOME_MESSAGE_SINGLE, "");
        AnonymousAccess anonymousAccess = generateAnonymousStudent(busScreenHolder, "");
        anonymousAccess.setAccessType(TrafficType.IN.getTrafficTypeId());
        busStatusDAO.aboardAUserOnTheBus(busScreenHolder.getRouteSelected().getRouteId());

        int totalAnnonymousPassengersOnRoute = anonymousStudentAccessControlDAO.insertAnAnonymousStudentAccess(anonymousAccess);
        getMyFragment().refreshTheAnonymusStudentCounter(totalAnnonymousPassengersOnRoute);
    }

    /**
     * Alternates IN and OUT per card within the current trace, using the last anonymous access
     * with this RFID. Boarding increments the bus status count and leaving decrements it; both
     * directions speak the same check-badge message. The record stores the bus location as
     * strings.
     */
    public void generateAnonymousStudentAccessWithRFID(final BusScreenHolder busScreenHolder, final String rfid) {
        AnonymousAccess lastAccess = anonymousStudentAccessControlDAO.getLastAnonymousAccessByTraceIdAndRFID(busScreenHolder.getTraceId(), rfid);
        int typeOfTrafficExecutedByUser = getTypeOfTrafficExecutedByTheAnnonymous(lastAccess);

        if (typeOfTrafficExecutedByUser == TrafficType.IN.getTrafficTypeId()) {
            busStatusDAO.aboardAUserOnTheBus(busScreenHolder.getRouteSelected().getRouteId());
            reaxiumVoiceHelper.speakEvent(ReaxiumVoiceHelper.CHECK_BADGE_MESSAGE_SINGLE, "");
        } else {
            busStatusDAO.dropAUserOffTheBus(busScreenHolder.getRouteSelected().getRouteId());
            reaxiumVoiceHelper.speakEvent(ReaxiumVoiceHelper.CHECK_BADGE_MESSAGE_SINGLE, "");
        }

        AnonymousAccess anonymousAccess = generateAnonymousStudent(busScreenHolder, rfid);
        anonymousAccess.setAccessType(typeOfTrafficExecutedByUser);
        anonymousAccess.setLongitude(busScreenHolder.getSchoolBusActualLocation().longitude + "");
        anonymousAccess.setLatitude(busScreenHolder.getSchoolBusActualLocation().latitude + "");
        int totalAnnonymousPassengersOnRoute = anonymousStudentAccessControlDAO.insertAnAnonymousStudentAccess(anonymousAccess);
        getMyFragment().refreshTheAnonymusStudentCounter(totalAnnonymousPassengersOnRoute);
    }


    /**
     * Builds the common part of an anonymous record; callers set the traffic direction and, for
     * the RFID path, the location. The stop is the one chosen by distance, not the route's current
     * stop.
     */
    private AnonymousAccess generateAnonymousStudent(BusScreenHolder busScreenHolder, String rfid) {

        AnonymousAccess anonymousAccess = new AnonymousAccess();
        anonymousAccess.setRouteId(busScreenHolder.getRouteSelected().getRouteId().intValue());
        anonymousAccess.setStopId(busScreenHolder.getActualStopByDistance().getStopId().intValue());
        anonymousAccess.setBusInfo(deviceDAO.getBusNumber());
        anonymousAccess.setRifd(rfid);
        anonymousAccess.setDeviceId(GGUtil.getDeviceIdInt(getContext()));
        anonymousAccess.setTraceId(busScreenHolder.getTraceId());
        anonymousAccess.setAccessDate(new Date());
        return anonymousAccess;
    }

    /**
     * Order matters: the row is inserted before the on-board count is incremented, and the
     * returned access id travels in the bean so the upload can later mark that row as sent.
     */
    private AccessProcessBean executeAnINAccessProcess(User userWhoMakeTheAccess, BusScreenHolder busScreenHolder) {
        reaxiumVoiceHelper.speakEvent(ReaxiumVoiceHelper.WELCOME_MESSAGE, userWhoMakeTheAccess.getNameToBeCalled());

        /** Register the IN in the local data base **/
        AccessControl accessControl = getAccessControlFromBusScreenHolderAndUserThatMakeTheAccess(busScreenHolder, userWhoMakeTheAccess, TrafficType.IN.getTrafficTypeName());
        long accessId = accessControlDAO.insertUserAccessInABus(accessControl);
        int totalUsersOnBoard = busStatusDAO.aboardAUserOnTheBus(busScreenHolder.getRouteSelected().getRouteId());
        getMyFragment().refreshTheUsersOnBoardCounter(totalUsersOnBoard);
        AccessProcessBean apb = fillProcessAccessBean(userWhoMakeTheAccess, TrafficType.IN.getTrafficTypeId(), TrafficType.IN.getTrafficTypeName(), accessId);

        // The bean reuses the stored row's timestamp, so the dialog, the local record and the
        // uploaded access date all carry the same millisecond.
        apb.setDate(new Date(accessControl.getAccessDate()));
        apb.setAccessSituationId(accessControl.getAccessSituationId());
        // The push message is built from a string resource filled with the full name, the bus
        // number and the current stop's order.
        String trafficInfo = String.format(getContext().getResources().getString(R.string.in_access_message_to_push),
                userWhoMakeTheAccess.getFirstName() + " " + userWhoMakeTheAccess.getFirstLastName(),
                deviceDAO.getBusNumber(),
                busScreenHolder.getActualStop().getStopOrder() + "");

        apb.setTrafficInfo(trafficInfo);

        return apb;
    }

    /**
     * Snapshots the screen state into a local access record. Both the route's current stop and the
     * stop chosen by distance are stored, the timestamp is taken now, and the situation id is
     * computed for this user at this moment.
     */
    private AccessControl getAccessControlFromBusScreenHolderAndUserThatMakeTheAccess(BusScreenHolder busScreenHolder, User userWhoMakeTheAccess, String trafficType) {
        AccessControl accessControl = new AccessControl();
        accessControl.setUserId(userWhoMakeTheAccess.getUserId());
        accessControl.setTraceId(busScreenHolder.getTraceId());
        accessControl.setRouteId(busScreenHolder.getRouteSelected().getRouteId());
        accessControl.setStopId(busScreenHolder.getActualStop().getStopId());
        accessControl.setStopIdByDistance(busScreenHolder.getActualStopByDistance().getStopId());
        accessControl.setBusInfo(deviceDAO.getBusNumber());
        accessControl.setAccessDate(new Date().getTime());
        accessControl.setLatitude(busScreenHolder.getSchoolBusActualLocation().latitude);
        accessControl.setLongitude(busScreenHolder.getSchoolBusActualLocation().longitude);
        accessControl.setDeviceId(GGUtil.getDeviceIdLong(getContext()));
        accessControl.setUserAccessType(userWhoMakeTheAccess.getAccessTypeName());

        int accessSituationId = getAccessSituation(busScreenHolder, userWhoMakeTheAccess);
        accessControl.setAccessSituationId(accessSituationId);

        accessControl.setAccessType(trafficType);
        return accessControl;
    }


    /**
     * Builds a situation id in three steps. The first is route and stop membership. The second
     * adjusts for document-id access (manual or barcode). The third adjusts for a stop that is far
     * from the device. A few combined sums are then renamed to specific far-barcode situations.
     */
    private int getAccessSituation(BusScreenHolder busScreenHolder, User userWhoMakeTheAccess) {
        int accessSituationId = AccessSituation.REGULAR_SITUATION.getSituationId();

        /* First we must calculate if the user is assign to the route */
        Boolean userFoundOnTheRoute = false;
        // The user id is unboxed here, so this must only run for users with an id; anonymous RFID
        // users are diverted before this point. Both sides use longValue() because == on two Long
        // objects compares references.
        for (UserAtRoute userAtRoute : busScreenHolder.getRouteSelected().getUsers()) {
            if (userAtRoute.getUserId().longValue() == userWhoMakeTheAccess.getUserId().longValue()) {
                userFoundOnTheRoute = true;
                break;
            }
        }


        if (userFoundOnTheRoute) {
            /** The user is on the route **/
            /* In case that the user is on the route but on a different stop */

            Boolean userFoundAtTheStop = false;
            // Membership at the stop is checked against the stop chosen by distance, not the
            // route's current stop.
            for (User userAtStop : busScreenHolder.getActualStopByDistance().getUsers()) {
                if (userAtStop.getUserId().longValue() == userWhoMakeTheAccess.getUserId().longValue()) {
                    userFoundAtTheStop = true;
                    break;
                }
            }

            if (!userFoundAtTheStop) {
                /** The user is on the route but not on the actual stop **/
                accessSituationId = AccessSituation.NOT_RELATED_TO_STOP.getSituationId();
            }
        } else {
            /** The user is not on the route **/
            accessSituationId = AccessSituation.NOT_RELATED_TO_THE_ROUTE.getSituationId();
        }

        // A regular situation is replaced by the manual or barcode id. A flagged one is offset by
        // that id minus one, so flags combine additively; for instance, a flag of 3 with a type of
        // 5 gives 3 + 5 - 1 = 7.
        if (userWhoMakeTheAccess.getAccessTypeId() == AccessType.DOCUMENT_ID.getAccessTypeId()) {
            int accessType = AccessSituation.MANUAL_ACCESS.getSituationId();
            if (userWhoMakeTheAccess.isAccessedWithBarcode()) {
                accessType = AccessSituation.BARCODE_ACCESS.getSituationId();
            }

            if (accessSituationId != AccessSituation.REGULAR_SITUATION.getSituationId()) {
                accessSituationId += accessType - 1;
            } else {
                accessSituationId = accessType;
            }
        }


        // The far-from-device flag is folded in the same way: it replaces a regular situation and
        // is otherwise added as its id minus one on top of the earlier result.
        if (busScreenHolder.getActualStopByDistance().isFarFromTheDevice()) {
            /** The student is far from an access point**/
            if (accessSituationId != AccessSituation.REGULAR_SITUATION.getSituationId()) {
                accessSituationId += AccessSituation.FAR_FROM_ANY_ACCESS_SPOT.getSituationId() - 1;
            } else {
                accessSituationId = AccessSituation.FAR_FROM_ANY_ACCESS_SPOT.getSituationId();
            }
        }


        // Sums of 20, 21 and 22 are not used directly; they are remapped to the named far-barcode
        // situations.
        if (accessSituationId == 20) {
            accessSituationId = AccessSituation.FAR_BARCODE_ACCESS.getSituationId();
        } else if (accessSituationId == 21) {
            accessSituationId = AccessSituation.FAR_BARCODE_ACCESS_WRONG_ROUTE.getSituationId();
        } else if (accessSituationId == 22) {
            accessSituationId = AccessSituation.FAR_BARCODE_ACCESS_WRONG_STOP.getSituationId();
        }

        return accessSituationId;
    }

    /**
     * Mirrors the IN process, but speaks a goodbye message, decrements the on-board count and uses
     * the OUT push message. getDepartment() must be non-null here, because its type id is read
     * before the insert.
     */
    private AccessProcessBean executeAnOUTAccessProcess(User userWhoMakeTheAccess, final BusScreenHolder busScreenHolder) {
        reaxiumVoiceHelper.speakEvent(ReaxiumVoiceHelper.GOOD_BY_MESSAGE, userWhoMakeTheAccess.getNameToBeCalled());

        /** Register the OUT in the local data base **/
        AccessControl accessControl = getAccessControlFromBusScreenHolderAndUserThatMakeTheAccess(busScreenHolder, userWhoMakeTheAccess, TrafficType.OUT.getTrafficTypeName());
        // When the department type id equals "2", an extra kindergarten voice event follows the
        // goodbye message.
        if (userWhoMakeTheAccess.getDepartment().getDepartmentTypeId() != null && "2".equals(userWhoMakeTheAccess.getDepartment().getDepartmentTypeId())) {
            reaxiumVoiceHelper.speakEvent(ReaxiumVoiceHelper.KINDERGARTEN, "");
        }
        long accessId = accessControlDAO.insertUserAccessInABus(accessControl);
        int totalUsersOnBoard = busStatusDAO.dropAUserOffTheBus(busScreenHolder.getRouteSelected().getRouteId());
        getMyFragment().refreshTheUsersOnBoardCounter(totalUsersOnBoard);
        AccessProcessBean apb = fillProcessAccessBean(userWhoMakeTheAccess, TrafficType.OUT.getTrafficTypeId(), TrafficType.OUT.getTrafficTypeName(), accessId);
        apb.setAccessSituationId(accessControl.getAccessSituationId());
        apb.setDate(new Date(accessControl.getAccessDate()));
        // The bus info comes from the record just built, which was itself filled from the device
        // DAO, so it matches the IN message's bus number.
        String trafficInfo = String.format(getContext().getResources().getString(R.string.out_access_message_to_push),
                userWhoMakeTheAccess.getFirstName() + " " + userWhoMakeTheAccess.getFirstLastName(),
                accessControl.getBusInfo(),
                busScreenHolder.getActualStop().getStopOrder() + "");

        apb.setTrafficInfo(trafficInfo);

        return apb;
    }


    /**
     * Fills only the user, access id and traffic type; the callers add the date, situation id and
     * push text afterwards.
     */
    private AccessProcessBean fillProcessAccessBean(User userWhoMakeTheAccess, int trafficTypeId, String trafficTypeName, long accessId) {
        AccessProcessBean apb = new AccessProcessBean();
        apb.setUser(userWhoMakeTheAccess);
        apb.setAccessId(accessId);
        apb.setTrafficTypeId(trafficTypeId);
        apb.setTrafficTypeName(trafficTypeName);

        return apb;
    }

    /**
     * Re-reads the last access to tell the driver which direction is still blocked: after an "IN"
     * the message ends in OUT, and after anything else it ends in IN. The comparison is exact and
     * case-sensitive.
     */
    private void executeMinimumTimeBetweenAccessNotMetProcess(User user, BusScreenHolder busScreenHolder) {
        AccessControl ac = accessControlDAO.getLastAccess(user.getUserId() + "", busScreenHolder.getRouteSelected().getRouteId(), busScreenHolder.getTraceId());

        String msg = getContext().getString(R.string.minimum_time_between_access_not_spent) + " ";

        if (ac.getAccessType().equals("IN")) {
            msg += "OUT";
        } else {
            msg += "IN";
        }

        showAccessDialog(MINIMUM_TIME_BETWEEN_ACCESS_NOT_SPENT, user, msg, busScreenHolder, null, false);
    }

    /**
     * Builds a nested request body with user_id inside a Users object inside the outer parameters
     * object. A JSON error is only printed, so the object returned may be partly filled.
     */
    private JSONObject getTheRouteAssignedToTheUser(long userId) {
        JSONObject result = new JSONObject();

        JSONObject reaxiumParameters = new JSONObject();
        JSONObject users = new JSONObject();
        try {
            users.put("user_id", userId);
            reaxiumParameters.put("Users", users);
            result.put("ReaxiumParameters", reaxiumParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Dialogs must be created on the UI thread, while this is called from the pool task. Refresh
     * cascades to parent dialogs and close does not; noticeOfAction is passed through unchanged.
     */
    private void showWarningAccessDialog(final int accessEventID, final User user, final String trafficInfo, final BusScreenHolder busScreenHolder, final boolean noticeOfAction) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SiblingDialog sd = new WarningUserAccessDialog(getContext(), accessEventID, busScreenHolder, trafficInfo);
                sd.setViewDetails(busScreenHolder.getActionDialogViewDetails());
                sd.setCloseInCascade(false);
                sd.setRefreshInCascade(true);
                sd.setNoticeOfActionInCascade(noticeOfAction);
                sd.updateUserInfo(user);
                sd.updateBusScreenHolder(busScreenHolder);
                sd.show();
            }
        });


    }

    /**
     * The event code selects the dialog class: IN, OUT, or minimum-time-not-met. The dismiss
     * listener is attached only when one is given, and executeAccess and the minimum-time path
     * both pass null.
     */
    private void showAccessDialog(final int trafficEventType, final User user, final String message, final BusScreenHolder busScreenHolder, final DialogInterface.OnDismissListener finishRouteDialog, final boolean noticeOfAction) {

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                SiblingDialog sd = null;
                if (trafficEventType == TRAFFIC_IN) {
                    sd = new UserINFoundDialog(getContext(), android.R.style.Theme_NoTitleBar_Fullscreen);
                } else if (trafficEventType == TRAFFIC_OUT) {
                    sd = new UserOUTFoundDialog(getContext(), android.R.style.Theme_NoTitleBar_Fullscreen);
                } else if (trafficEventType == MINIMUM_TIME_BETWEEN_ACCESS_NOT_SPENT) {
                    sd = new MinimumTimeBetweenAccessNoMetDialog(getContext(), android.R.style.Theme_NoTitleBar_Fullscreen);
                }

                if (finishRouteDialog != null) {
                    sd.setOnDismissListener(finishRouteDialog);
                }

                sd.setViewDetails(busScreenHolder.getActionDialogViewDetails());
                sd.setCloseInCascade(false);
                sd.setRefreshInCascade(true);
                sd.setNoticeOfActionInCascade(noticeOfAction);
                sd.updateUserInfo(user);
                sd.updateBusScreenHolder(busScreenHolder);
                sd.addMessageInfo(message);

                sd.show();
            }
        });

    }

    /**
     * Works on the stored traffic name. With no last access the name defaults to OUT, so the next
     * move is IN. A last access named IN in any letter case gives OUT, and any other name gives
     * IN.
     */
    private int getTypeOfTrafficExecutedByTheUser(AccessControl lastAccess) {
        int typeOfTrafficExecutedByTheUser = TrafficType.IN.getTrafficTypeId();

        String accessType = TrafficType.OUT.getTrafficTypeName();
        if (lastAccess != null) {
            accessType = lastAccess.getAccessType();
        }

        if (accessType.equalsIgnoreCase(TrafficType.IN.getTrafficTypeName())) {
            typeOfTrafficExecutedByTheUser = TrafficType.OUT.getTrafficTypeId();
        }

        return typeOfTrafficExecutedByTheUser;
    }

    /**
     * Same alternation as for registered users, but it compares numeric traffic type ids stored on
     * the anonymous record instead of names.
     */
    private int getTypeOfTrafficExecutedByTheAnnonymous(AnonymousAccess lastAccess) {
        int typeOfTrafficExecutedByTheUser = TrafficType.IN.getTrafficTypeId();

        int accessType = TrafficType.OUT.getTrafficTypeId();
        if (lastAccess != null) {
            accessType = lastAccess.getAccessType();
        }

        if (accessType == TrafficType.IN.getTrafficTypeId()) {
            typeOfTrafficExecutedByTheUser = TrafficType.OUT.getTrafficTypeId();
        }

        return typeOfTrafficExecutedByTheUser;
    }

    /**
     * The AppBean is cast to User for the administrator and minimum-time cases, so callers must
     * pass a User there; for user not found it may be null.
     */
    private void handleEvent(int errorCode, AppBean appBean, BusScreenHolder busScreenHolder) {
        switch (errorCode) {
            case USER_NOT_FOUND:
                FailureAccessPlayerSingleton.getInstance(getContext()).initRingTone();
                break;
            case USER_IS_AN_ADMINISTRATOR:
                employeeAttendanceAccessController.executeEmployeeAttendance((User) appBean);
                break;
            case MINIMUM_TIME_BETWEEN_ACCESS_NOT_SPENT:
                FailureAccessPlayerSingleton.getInstance(getContext()).initRingTone();
                executeMinimumTimeBetweenAccessNotMetProcess((User) appBean, busScreenHolder);
                break;
        }
    }

    /**
     * Narrows the base fragment to the school-bus screen so the counter-refresh and
     * route-controller calls are available.
     */
    @Override
    protected SchoolBusScreenFragment getMyFragment() {
        return (SchoolBusScreenFragment) baseFragment;
    }

    /**
     * Posts one access to the server when a network is available. Only a response carrying the
     * successful API code marks the local row as registered; an error code or a Volley error shows
     * a toast and leaves the row unmarked. With no network, the request is not attempted at all.
     */
    private void saveAccessInServer(final Long lastInsertedId,
                                    Long userId,
                                    String trafficType,
                                    Long deviceId, String accessType,
                                    String trafficInfo,
                                    String traceId,
                                    Long routeId,
                                    Long stopId,
                                    Long stopIdByDistance,
                                    String busInfo,
                                    Date accessDate,
                                    double latitude,
                                    double longitude, int accessSituationId) {


        String accessUrl = "UserAccess/executeAnAccessOfAUserInABus";
        if (GGUtil.isNetworkAvailable(getContext())) {
            Response.Listener<JSONObject> onAutheticationResponse = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The anonymous TypeToken subclass keeps the generic ApiResponse<Object> type
                    // at runtime, so the JSON helper can deserialize into it.
                    Type listType = new TypeToken<ApiResponse<Object>>() {
                    }.getType();
                    ApiResponse<Object> reaxiumResponse = JsonUtil.getEntityFromJSON(response, listType);

                    if (reaxiumResponse.getReaxiumResponse().getCode() == GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
                        /** Marking the access control as sent **/
                        accessControlDAO.markAsRegisteredInCloud(lastInsertedId);
                    } else {
                        Log.e(TAG, "[ACCESS] Error: " + reaxiumResponse.getReaxiumResponse().getMessage());
                        GGUtil.showAToast(getContext(), reaxiumResponse.getReaxiumResponse().getMessage());
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "[ACCESS] Error: ", error);
                    GGUtil.showAToast(getContext(), R.string.bad_connection_message);
                }
            };
            JSONObject parameters = loadSaveAccessInServerParameters(userId,
                    trafficType,
                    deviceId,
                    accessType,
                    trafficInfo,
                    traceId,
                    routeId,
                    stopId,
                    stopIdByDistance,
                    busInfo,
                    accessDate,
                    latitude,
                    longitude,
                    accessSituationId);

            JsonObjectRequestUtil jsonObjectRequest = new JsonObjectRequestUtil(Request.Method.POST, APPEnvironment.createURL(accessUrl), parameters, onAutheticationResponse, errorListener);
            // Caching is turned off so repeated accesses are never answered from a stored
            // response.
            jsonObjectRequest.setShouldCache(false);
            MySingletonUtil.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);
        } else {
            Log.e(TAG, "[ACCESS] Not Sent, will be send later, reason: " + getContext().getString(R.string.no_network_available));

            GGUtil.showAToast(getContext(), R.string.no_network_available);
        }

    }


    /**
     * Wraps the access in a UserAccess object inside the outer parameters object. The access date
     * is sent as epoch milliseconds, latitude and longitude as strings, and the driver id and name
     * come from the logged-in session user. Any exception is logged and a partly filled object is
     * returned.
     */
    private JSONObject loadSaveAccessInServerParameters(Long userId,
                                                        String trafficType,
                                                        Long deviceId, String accessType,
                                                        String trafficInfo,
                                                        String traceId,
                                                        Long routeId,
                                                        Long stopId,
                                                        Long stopIdByDistance,
                                                        String busInfo,
                                                        Date accessDate,
                                                        double latitude,
                                                        double longitude, int accessSituationId) {
        JSONObject result = new JSONObject();
        try {

            JSONObject reaxiumParameters = new JSONObject();
            JSONObject userAccess = new JSONObject();
            userAccess.put("user_id", userId);
            userAccess.put("traffic_type", trafficType);
            userAccess.put("device_id", deviceId);
            userAccess.put("access_type", accessType);
            userAccess.put("traffic_info", trafficInfo);
            userAccess.put("trace_id", traceId);
            userAccess.put("route_id", routeId);
            userAccess.put("accessDate", accessDate.getTime());
            userAccess.put("stop_id", stopId);
            userAccess.put("stop_id_by_distance", stopIdByDistance);
            userAccess.put("bus_info", busInfo);
            userAccess.put("access_situation_id", accessSituationId);
            userAccess.put("latitude", latitude + "");
            userAccess.put("longitude", longitude + "");

            User u = SessionService.getUserInSession(getContext());
            userAccess.put("driver_id", u.getUserId() + "");
            userAccess.put("driver_name", u.getFirstName() + " " + u.getFirstLastName());

            reaxiumParameters.put("UserAccess", userAccess);
            result.put("ReaxiumParameters", reaxiumParameters);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return result;
    }


    public void initScanners(BusScreenHolder busScreenHolder) {
        // The holder is stored before the scanners open, because the read callbacks use it as soon
        // as a card or finger arrives.
        this.busScreenHolder = busScreenHolder;

        // Each scanner starts only if it is enabled globally and also switched on in the shared
        // preferences.
        if (GGGlobalValues.RFID_SCANNER_ON && getSharedPreferenceUtil().getBoolean("RFID_CONTROL_INNOFF")) {
            nfcController.startReading(pendingIntent);
        }

        if (GGGlobalValues.FINGERPRINT_SCANNER_ON && getSharedPreferenceUtil().getBoolean("FINGERPRINT_CONTROL_INNOFF")) {
            fingerprintScannerController.openScanner();
        }

    }

    public void stopScanners() {
        // Uses the same two guards as initScanners, so only scanners that were started are
        // stopped; the fingerprint process is stopped before the device is closed.
        if (GGGlobalValues.RFID_SCANNER_ON && getSharedPreferenceUtil().getBoolean("RFID_CONTROL_INNOFF")) {
            nfcController.stopReading();
        }

        if (GGGlobalValues.FINGERPRINT_SCANNER_ON && getSharedPreferenceUtil().getBoolean("FINGERPRINT_CONTROL_INNOFF")) {
            fingerprintScannerController.stopProcess();
            fingerprintScannerController.closeScanner();
        }
    }

    /**
     * Listener shared by the fingerprint controller across open, identify and error events. The
     * request object is kept and reused, and the latest response is stored in the field below
     * before each event is handled.
     */
    private OnFingerprintControllerResponse getFingerprintControllerResponse() {
        return new OnFingerprintControllerResponse() {

            private FingerprintScannerProcessRequest fingerprintScannerProcessRequest = new FingerprintScannerProcessRequest();
            private FingerprintScannerProcessResponse fingerprintScannerProcessResponse = null;

            @Override
            public void onSuccess(String evenName, braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.AppBean appBean) {

                fingerprintScannerProcessResponse = ((FingerprintScannerProcessResponse) appBean);

                switch (evenName) {
                    // Once the scanner is open, it is loaded with the templates of users assigned
                    // to the current route and a persistent verification task is started.
                    case "THE_FINGERPRINT_SCANNER_IS_OPEN_NOW":
                        fingerprintScannerProcessRequest.setUsersToIdentify(getFingerprintsAccessForThisRoute(busScreenHolder));
                        fingerprintScannerProcessRequest.setTaskName("PERSISTENT_VERIFICATION");
                        fingerprintScannerController.start(fingerprintScannerProcessRequest);
                        break;

                    // An identified finger becomes a biometric SecurityObject carrying the user id
                    // found, and goes through the same access process as an NFC read.
                    case "SUCCESSFUL_FINGERPRINT_IDENTIFICATION_PROCESS":
                        SecurityObject securityObject = new SecurityObject();
                        securityObject.setAccessType(AccessType.BIOMETRIC.getAccessTypeId());
                        securityObject.setUserId(fingerprintScannerProcessResponse.getUserIdFound());
                        executeAUserAccessProcess(busScreenHolder, securityObject);
                        break;
                }

            }

            @Override
            public void onError(String eventName, braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.AppBean appBean) {

                Log.e(TAG, eventName, ((FingerprintScannerProcessResponse) appBean).getException());
                hideProgressDialog();

                fingerprintScannerProcessResponse = ((FingerprintScannerProcessResponse) appBean);

                switch (eventName) {
                    case "ERROR_OPENING_THE_FINGERPRINT_SCANNER":
                    case "ENROLL_PROCESS_ERROR":
                    case "ERROR_IN_FINGERPRINT_VERIFICATION_PROCESS":
                    case "ERROR_IN_FINGERPRINT_IDENTIFICATION_PROCESS":
                        // Failure to play the tone is ignored, so a sound problem cannot break the
                        // scanner callback.
                        try {
                            FailureAccessPlayerSingleton.getInstance(getContext()).initRingTone();
                        } catch (Exception e) {
                            //Nothing to do here
                        }
                        break;
                }
            }

            @Override
            public void onAction(String eventName, braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.AppBean appBean) {
                Log.i(TAG, eventName);
                fingerprintScannerProcessResponse = ((FingerprintScannerProcessResponse) appBean);

                switch (eventName) {
                    case "SHOW_PROGRESS_DIALOG":
                        // The progress dialog is shown only for the open and verification tasks;
                        // other tasks only get a log line.
                        switch (fingerprintScannerProcessResponse.getTaskIdName()) {
                            case "OPEN_TASK":
                            case "VERIFICATION_TASK":
                                showProgressDialog(fingerprintScannerProcessResponse.getMessage());
                                break;
                        }
                        break;

                    case "CLOSE_PROGRESS_DIALOG":
                        hideProgressDialog();
                        break;
                }
            }
        };
    }

    /**
     * Returns the biometric templates of users assigned to the selected route, or an empty list
     * when no biometric data exists. The map keeps one template per user id, the last one read.
     * Because it is a HashMap, the output order is not defined.
     */
    public List<UserAccessData> getFingerprintsAccessForThisRoute(BusScreenHolder busScreenHolder) {

        List<UserAccessData> userAccessDataList = new ArrayList<UserAccessData>();
        List<BiometricData> biometricDataList = reaxiumUsersDAO.getUsersBiometricData();
        if (biometricDataList != null) {

            List<Long> usersInstTheRoute = routeStopUsersDAO.getAllUsersIdOfARoute(busScreenHolder.getRouteSelected().getRouteId());

            Map<Long, BiometricData> mapOfUserAccessData = new HashMap<Long, BiometricData>();
            for (BiometricData biometricData : biometricDataList) {
                // contains on the list is a linear scan per template, so the cost grows with
                // templates times route users.
                if (usersInstTheRoute.contains(biometricData.getUserId())) {
                    mapOfUserAccessData.put(biometricData.getUserId(), biometricData);
                }
            }

            for (Map.Entry<Long, BiometricData> entry : mapOfUserAccessData.entrySet()) {
                BiometricData biometricData = entry.getValue();
                UserAccessData userAccessData = new UserAccessData();
                userAccessData.setBiometricCode(biometricData.getBiometricCode());
                userAccessData.setUserId(biometricData.getUserId());
                userAccessDataList.add(userAccessData);
            }
        }
        return userAccessDataList;
    }

    /**
     * Runs on the pool. For every user still recorded as on the route in this trace, it inserts a
     * manual OUT passenger access and decrements the bus status count. It then zeroes the on-board
     * counter, refreshes the next-stop counter, uploads the batch and refreshes the calling
     * dialog. When nobody is on board, nothing happens, not even the dialog refresh.
     */
    public void dropOffAll(final SiblingDialog sd) {
        poolProcess.submit(new Runnable() {
            @Override
            public void run() {
                List<AccessControl> accessControlList = accessControlDAO.getWhoIsInTheRoute(busScreenHolder.getRouteSelected().getRouteId(), busScreenHolder.getTraceId());

                if (accessControlList != null && !accessControlList.isEmpty()) {


                    /** COLLECTION OF DROPPED STUDENTS **/
                    List<PassengerAccess> droppedOffUsers = new ArrayList<>();


                    // The location is read once, so every dropped passenger gets the same
                    // coordinates.
                    LatLng busStopEmulated = busScreenHolder.getSchoolBusActualLocation();
                    /** GENERATING PASSENGER ACCESS **/
                    for (AccessControl accessControl : accessControlList) {
                        PassengerAccess passengerAccess = mapAccessControlToPassengerAccess(accessControl, busStopEmulated);
                        long accessId = accessControlDAO.insertPassengerAccess(passengerAccess);
                        // The local id is stored on each record so that a successful upload can
                        // mark exactly these rows as synced.
                        passengerAccess.setIdInLocalDataBase(accessId);
                        busStatusDAO.dropAUserOffTheBus(busScreenHolder.getRouteSelected().getRouteId());

                        /** STORING DROP OFF STUDENT INFORMATION **/
                        droppedOffUsers.add(passengerAccess);
                    }
                    getMyFragment().refreshTheUsersOnBoardCounter(0);
                    getMyFragment().refreshUsersAtTheNextStopCounter(busScreenHolder.getActualStop(), busScreenHolder.getActualStopByDistance());
                    uploadBulkOffInformationToServer(droppedOffUsers);
                    sd.refreshFromUIThread();
                }

            }
        });

    }

    /**
     * Sends all dropped-off passenger accesses in one request; only on success are those rows
     * marked synced. Errors and a missing network are just logged, so the rows stay unsynced.
     */
    public void uploadBulkOffInformationToServer(final List<PassengerAccess> bulkPassengerAccess) {
        String endpoint = "school_bus_cloud/device/DeviceAccess/bulkUserAccess";
        Log.i(GGGlobalValues.TRACE_ID, "[BULK_PASSENGER_ACCESS] Uploading access in bulk to Server");
        if (GGUtil.isNetworkAvailable(getContext())) {
            Type responseTypeListOfAppBean = APICaller.prepareResponseType(ApiResponse.class);

            new APICaller(getContext(), responseTypeListOfAppBean).callAPI(endpoint, bulkPassengerAccess, new OnApiServiceResponse() {
                @Override
                public void onSuccess(List<?> responseObject) {
                    accessControlDAO.updatePassengersAccessAsSynced(bulkPassengerAccess);
                    Log.i(GGGlobalValues.TRACE_ID, "[BULK_PASSENGER_ACCESS] Success");
                }

                @Override
                public void onError(String errorMessage) {
                    Log.e(GGGlobalValues.TRACE_ID, "[BULK_PASSENGER_ACCESS] Error: " + errorMessage);
                }

                @Override
                public void inProgress() {

                }


            });
        } else {
            Log.e(GGGlobalValues.TRACE_ID, "[BULK_PASSENGER_ACCESS] Error: No internet connection");
        }
    }

    /**
     * Builds a document-id OUT record stamped now, with the manual drop-off situation and the
     * fixed traffic info "Drop off all". The user, device and bus come from the stored IN access,
     * and the route, trace and stops come from the current screen holder.
     */
    private PassengerAccess mapAccessControlToPassengerAccess(AccessControl accessControl, LatLng busStopEmulated) {
        PassengerAccess passengerAccess = new PassengerAccess();
        passengerAccess.setAccessDate(new Date().getTime());
        passengerAccess.setAccessType(AccessType.DOCUMENT_ID.getAccessTypeId());
        passengerAccess.setAccessTypeName(AccessType.DOCUMENT_ID.getAccessTypeName());
        passengerAccess.setBusInfo(accessControl.getBusInfo());
        passengerAccess.setRouteId(busScreenHolder.getRouteSelected().getRouteId());
        passengerAccess.setTraceId(busScreenHolder.getTraceId());
        passengerAccess.setDeviceId(accessControl.getDeviceId());
        passengerAccess.setUserId(accessControl.getUserId());
        passengerAccess.setTrafficType(TrafficType.OUT.getTrafficTypeId());
        passengerAccess.setTrafficInfo("Drop off all");
        passengerAccess.setStopId(busScreenHolder.getActualStop().getStopId());
        passengerAccess.setStopIdByDistance(busScreenHolder.getActualStopByDistance().getStopId());

        User user = new User();
        user.setUserId(accessControl.getUserId());
        user.setAccessTypeId(AccessType.DOCUMENT_ID.getAccessTypeId());
        passengerAccess.setAccessSituationId(AccessSituation.MANUAL_DROP_OFF.getSituationId());
        passengerAccess.setLatitude(busStopEmulated.latitude);
        passengerAccess.setLongitude(busStopEmulated.longitude);
        return passengerAccess;
    }
}

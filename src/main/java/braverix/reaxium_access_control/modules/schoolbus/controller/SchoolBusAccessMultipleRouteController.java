package braverix.reaxium_access_control.modules.schoolbus.controller;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.reflect.TypeToken;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.enums.AccessType;
import braverix.reaxium_access_control.enums.StopTypeEnum;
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
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.model.SecurityObject;
import braverix.reaxium_access_control.model.Stops;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.model.UserAccessData;
import braverix.reaxium_access_control.model.UserAtRoute;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.listener.OnFingerprintControllerResponse;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessResponse;
import braverix.reaxium_access_control.modules.employee_attendance.controller.EmployeeAttendanceAccessController;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;
import braverix.reaxium_access_control.modules.schoolbus.dialog.MinimumTimeBetweenAccessNoMetDialog;
import braverix.reaxium_access_control.modules.schoolbus.dialog.UserINFoundDialog;
import braverix.reaxium_access_control.modules.schoolbus.dialog.UserOUTFoundDialog;
import braverix.reaxium_access_control.modules.schoolbus.dialog.WarningUserAccessDialogForMultipleRun;
import braverix.reaxium_access_control.modules.schoolbus.enums.AccessSituation;
import braverix.reaxium_access_control.modules.schoolbus.fragment.SchoolMultipleRunsBusScreenFragment;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenMultiRouteHolder;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Main school bus access controller for REAXIUM
 */
public class SchoolBusAccessMultipleRouteController extends T4SSController {

    private final static int USER_NOT_FOUND = 300;
    private final static int USER_IS_AN_ADMINISTRATOR = 400;
    private final static int MINIMUM_TIME_BETWEEN_ACCESS_NOT_SPENT = 500;
    private final static int FAKE_ACCESS = 5005;
    private final static int TRAFFIC_IN = 1001;
    private final static int TRAFFIC_OUT = 1002;

    private ReaxiumUsersDAO reaxiumUsersDAO;
    private AccessControlDAO accessControlDAO;
    private BusStatusDAO busStatusDAO;
    private BusScreenMultiRouteHolder busScreenHolder;
    private RouteStopUsersDAO routeStopUsersDAO;
    private ThreadPool poolProcess;
    private ReaxiumVoiceHelper reaxiumVoiceHelper;
    private DeviceDAO deviceDAO;
    private AnonymousStudentAccessControlDAO anonymousStudentAccessControlDAO;
    private FingerprintScannerController fingerprintScannerController;
    private final EmployeeAttendanceAccessController employeeAttendanceAccessController;
    private Map<Long, Integer> routeStudentCounts = new HashMap<>();
    private Map<Long, Integer> routeStudentOutCounts = new HashMap<>();

    /**
     * Called from activity when create
     *
     * @param context  basic context
     * @param fragment base fragment of the fragment that will processBasicData out flow in execution
     */
    public SchoolBusAccessMultipleRouteController(Context context, BaseMainFragment fragment) {
        // super(...) has to run first: the nfcController field initializer calls getContext(), and
        // Java runs field initializers right after super returns, before the rest of this body, so
        // nfcController is already built when enableNFC() is called below.
        super(context, fragment);
        this.reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(getContext());
        this.accessControlDAO = AccessControlDAO.getInstance(getContext());
        this.busStatusDAO = BusStatusDAO.getInstance(getContext());
        this.routeStopUsersDAO = RouteStopUsersDAO.getInstance(getContext());
        this.reaxiumVoiceHelper = ReaxiumVoiceHelper.getInstance(getContext());
        this.deviceDAO = DeviceDAO.getInstance(getContext());
        this.anonymousStudentAccessControlDAO = AnonymousStudentAccessControlDAO.getInstance(getContext());
        this.fingerprintScannerController= new FingerprintScannerController(getContext(), getFingerprintControllerResponse());
        this.employeeAttendanceAccessController= new EmployeeAttendanceAccessController(getContext());

        // NFC
        nfcController.enableNFC();
        // FLAG_ACTIVITY_SINGLE_TOP sends NFC tag intents back to the running SchoolBusActivity
        // instead of creating a new one, and FLAG_MUTABLE lets the system fill in the tag extras
        // on recent Android versions. The cast means the context must be a SchoolBusActivity.
        pendingIntent = PendingIntent.getActivity(getContext(), 0, new Intent(getContext(), ((SchoolBusActivity) getContext()).getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        // One worker thread means every scan, fingerprint match and drop-off-all runs in
        // submission order, so each access reads the last access written by the one before it; a
        // second worker would let two quick scans of one card both pass the 15 second check.
        poolProcess = new ThreadPool(1, SchoolBusAccessMultipleRouteController.class.getSimpleName());
    }

    /**
     * Stops the threads in the thread  pool
     */
    public void destroyThreadPool() {
        if (poolProcess != null) {
            poolProcess.stop();
        }

    }

    /**
     * Works out the situation id stored with an IN or OUT access. It starts as the regular
     * situation, may become "not related to the route" or "not related to the stop", and is then
     * combined by addition with a barcode or manual flag and a far-from-spot flag. The sums depend
     * on the numeric AccessSituation ids, so changing any id used here changes the result.
     */
    private int getAccessSituation(BusScreenMultiRouteHolder busScreenHolder, User userThatMakeTheAccess) {
        int accessSituationId = AccessSituation.REGULAR_SITUATION.getSituationId();

        /*validate if user is related to the actual route selected by the driver*/
        boolean isRelatedToTheRoute = false;
        Boolean.FALSE.booleanValue();
        List<UserAtRoute> usersAtInRoute = new ArrayList<>();
        List<Routes> relatedRoutes;

        // For a stop of type id 2, the user only has to belong to any of the selected routes. For
        // any other stop, the user may belong to the stop's own route or to another selected route
        // that contains the same stop id.
        if (busScreenHolder.getActualStopByDistance().getStopTypeId() == StopTypeEnum.SCHOOL_TYPE.getId()) {
            relatedRoutes = busScreenHolder.getRouteSelected();

            for (Routes routes : relatedRoutes) {
                List<UserAtRoute> users = routeStopUsersDAO.getUserAtRoutes(routes.getRouteId());

                if (users != null) {
                    usersAtInRoute.addAll(users);
                }
            }
        } else {
            // Check both re routes and selected routes
            RouteMatchResult acrossStopResult = getRoutesWithAcrossStop(busScreenHolder.getActualStopByDistance());
            // Users of the stop's own route are always included here. Users of the other matched
            // routes are added to the same list. Duplicates do not matter because the list is only
            // used for a membership check.
            if (acrossStopResult.doesStopExistInRoute()) {
                Log.d(TAG, "Stop exists in one or more routes: " + acrossStopResult.getMatchedRouteIds());

                addUsersForRoute(busScreenHolder.getActualStopByDistance().getRouteId(), usersAtInRoute);

                for (Long routeId : acrossStopResult.getMatchedRouteIds()) {
                    addUsersForRoute(routeId, usersAtInRoute);
                }
            } else {
                Log.d(TAG, "No matching routes with the across stop.");
                // This replaces the list instead of adding to it, so only the users of the stop's
                // own route count.
                usersAtInRoute = routeStopUsersDAO.getUserAtRoutes(busScreenHolder.getActualStopByDistance().getRouteId());
            }


        }
        // Long.equals: a user with a null id would throw here, so executeAccess keeps RFID cards
        // with no user away from this method.
        for (UserAtRoute userAtRoute : usersAtInRoute) {
            if (userAtRoute.getUserId().equals(userThatMakeTheAccess.getUserId())) {
                isRelatedToTheRoute = true;
                break;
            }
        }

        Log.d(TAG, "value of isRelatedToTheRoute : " + isRelatedToTheRoute);

        // The stop check runs only after the route check passes, so an access gets at most one of
        // NOT_RELATED_TO_THE_ROUTE and NOT_RELATED_TO_STOP.
        if (isRelatedToTheRoute) {

            boolean isRelatedToTheStop = false;
            Boolean.FALSE.booleanValue();

            /*validate if user is related to the stop where he try to make the access*/
            List<User> usersAtAStopInRoute = new ArrayList<>();

            if (busScreenHolder.getActualStopByDistance().getStopTypeId() == StopTypeEnum.SCHOOL_TYPE.getId()) {
                for (Routes routes : busScreenHolder.getRouteSelected()) {
                    List<User> users = routeStopUsersDAO.getUsersAtAStopInRoute(busScreenHolder.getActualStopByDistance().getStopId(), routes.getRouteId());
                    if (users != null) {
                        usersAtAStopInRoute.addAll(users);
                    }
                }
            } else {
                // Check both re routes and selected routes
                RouteMatchResult acrossStopResult = getRoutesWithAcrossStop(busScreenHolder.getActualStopByDistance());
                if (acrossStopResult.doesStopExistInRoute()) {
                    Log.d(TAG, "usersAtAStopInRoute : " + acrossStopResult.getMatchedRouteIds());
                    // Add users for all matched routes
                    for (Long routeId : acrossStopResult.getMatchedRouteIds()) {
                        List<User> usersInRoute = routeStopUsersDAO.getUsersAtAStopInRoute(
                                busScreenHolder.getActualStopByDistance().getStopId(), routeId);
                        if (usersInRoute != null) {
                            usersAtAStopInRoute.addAll(usersInRoute);
                        }
                    }
                    // The stop's own route is checked in addition to the matched routes, matching
                    // the route check above.
                    List<User> users = routeStopUsersDAO.getUsersAtAStopInRoute(busScreenHolder.getActualStopByDistance().getStopId(), busScreenHolder.getActualStopByDistance().getRouteId());
                    if (users != null) {
                        usersAtAStopInRoute.addAll(users);
                    }
                } else {
                    Log.d(TAG, "usersAtAStopInRoute  vormal case");
                    // Original logic for routes without across stop
                    usersAtAStopInRoute = routeStopUsersDAO.getUsersAtAStopInRoute(
                            busScreenHolder.getActualStopByDistance().getStopId(),
                            busScreenHolder.getActualStopByDistance().getRouteId());
                }
            }
            // Compares with longValue() so that two different Long instances holding the same id
            // still match.
            for (User user : usersAtAStopInRoute) {
                if (user.getUserId().longValue() == userThatMakeTheAccess.getUserId().longValue()) {
                    isRelatedToTheStop = true;
                    Boolean.TRUE.booleanValue();
                    break;
                }
            }

            Log.d(TAG, "isRelatedToTheStop  :" + isRelatedToTheStop);
            if (!isRelatedToTheStop) {
                accessSituationId = AccessSituation.NOT_RELATED_TO_STOP.getSituationId();
            }

        } else {
            accessSituationId = AccessSituation.NOT_RELATED_TO_THE_ROUTE.getSituationId();
        }


        /*if access was made with a barcode*/
        if (userThatMakeTheAccess.getAccessTypeId() == AccessType.DOCUMENT_ID.getAccessTypeId()) {
            // Starts as the manual access situation. It becomes the barcode situation only when
            // the user was flagged by executeUserAccessByBarcode, so a document id entered by hand
            // stays manual.
            int situationDueAccessMadeWithBarcode = AccessSituation.MANUAL_ACCESS.getSituationId();

            if (userThatMakeTheAccess.isAccessedWithBarcode()) {
                situationDueAccessMadeWithBarcode = AccessSituation.BARCODE_ACCESS.getSituationId();
            }

            if (accessSituationId != AccessSituation.REGULAR_SITUATION.getSituationId()) {
                // The prefix decrement lowers the local variable before it is used. With an
                // existing problem id R and a barcode id B, the stored id becomes R + B − 1. With
                // no earlier problem, B is stored as it is.
                int barcodeAccessFoundWithOtherProblem = --situationDueAccessMadeWithBarcode;
                accessSituationId += barcodeAccessFoundWithOtherProblem;
            } else {
                accessSituationId = situationDueAccessMadeWithBarcode;
            }
        }


        /*if access was made far from any access spot*/
        if (busScreenHolder.getActualStopByDistance().isFarFromTheDevice()) {

            if (accessSituationId != AccessSituation.REGULAR_SITUATION.getSituationId()) {
                // Same merge as for barcodes: with an existing id S and a far id F, the result is
                // S + F − 1. A regular access becomes F.
                int farFromTheDevice = AccessSituation.FAR_FROM_ANY_ACCESS_SPOT.getSituationId() - 1;
                accessSituationId += farFromTheDevice;
            } else {
                accessSituationId = AccessSituation.FAR_FROM_ANY_ACCESS_SPOT.getSituationId();
            }
        }


        // Certain sums from the two merges above are replaced by dedicated far-barcode situations.
        // The totals 20, 21 and 22 only hold while the AccessSituation ids used in the sums keep
        // their current values.
        if (accessSituationId == 20) {
            accessSituationId = AccessSituation.FAR_BARCODE_ACCESS.getSituationId();
        } else if (accessSituationId == 21) {
            accessSituationId = AccessSituation.FAR_BARCODE_ACCESS_WRONG_ROUTE.getSituationId();
        } else if (accessSituationId == 22) {
            accessSituationId = AccessSituation.FAR_BARCODE_ACCESS_WRONG_STOP.getSituationId();
        }

        return accessSituationId;
    }

    private static final int ROUTE_TYPE_PICK_UP = 10;
    private static final int FIRST_STOP = 11;
    private static final int ROUTE_TYPE_DROP_OFF = 12;

    //RFID
    private android.app.PendingIntent pendingIntent;
    /**
     * Card reads use the busScreenHolder field, which initScanners sets. The barcode scanner is
     * reset first so that a document id read earlier is not reused. The card id is passed on in
     * reversed decimal form, and getTheUserFromTheSecurityObject looks it up as a string in that
     * form.
     */
    private NfcController nfcController = new NfcController(getContext(), (NfcRead read) -> {
        //Clean document Id return value
        getMyFragment().getStudentIdBarcodeScannerController().getScannerAPI().reset();

        SecurityObject securityObject = new SecurityObject();
        securityObject.setCardId(read.getCardIdAsReversedDecimal());
        securityObject.setAccessType(AccessType.RFID.getAccessTypeId());
        executeAUserAccessProcess(busScreenHolder, securityObject);
    });

    /**
     * Access type 2 looks the user up by id together with biometric data. Type 3 looks the user up
     * by card code. Any other type returns null, which executeAccess reports as USER_NOT_FOUND.
     */
    public static User getTheUserFromTheSecurityObject(SecurityObject securityObject, ReaxiumUsersDAO reaxiumUsersDAO) {
        User userThatAccess = null;

        switch (securityObject.getAccessType()) {

            case 2:
                userThatAccess = reaxiumUsersDAO.getUserByIdWithBiometricInfo(securityObject.getUserId() + "");
                if (userThatAccess != null) {
                    userThatAccess.setAccessTypeId(AccessType.BIOMETRIC.getAccessTypeId());
                    userThatAccess.setAccessTypeName(AccessType.BIOMETRIC.getAccessTypeName());
                }
                break;
            case 3:
                userThatAccess = reaxiumUsersDAO.getUserByRfidCode(securityObject.getCardId() + "");
                if (userThatAccess != null) {
                    userThatAccess.setAccessTypeId(AccessType.RFID.getAccessTypeId());
                    userThatAccess.setAccessTypeName(AccessType.RFID.getAccessTypeName());
                } else {
                    // An unknown card still returns a User, with a null id and the RFID access
                    // type. executeAccess treats exactly that combination as an anonymous
                    // passenger, not as "user not found".
                    userThatAccess = new User();
                    userThatAccess.setRfid(securityObject.getCardId() + "");
                    userThatAccess.setAccessTypeId(AccessType.RFID.getAccessTypeId());
                    userThatAccess.setAccessTypeName(AccessType.RFID.getAccessTypeName());
                    userThatAccess.setUserId(null);
                }

                break;
        }

        return userThatAccess;
    }

    /**
     * Submits an access request for a user to the thread pool.
     *
     * <p>On the pool thread, the user is retrieved using the provided {@link SecurityObject}
     * and the access process is executed for that user.
     *
     * @param busScreenHolder user-specific information to update the UI with access details.
     * @param securityObject the security information used to authenticate the user.
     */
    public void executeAUserAccessProcess(final BusScreenMultiRouteHolder busScreenHolder, SecurityObject securityObject) {
        poolProcess.submit(() -> {

            executeAccess(getTheUserFromTheSecurityObject(securityObject, reaxiumUsersDAO), busScreenHolder);

        });
    }

    /**
     * while the form is opened send all intents captured
     *
     * @param intent
     */
    public void onNFCIntent(final Intent intent) {
        nfcController.resolveNFCIntents(intent);
    }

    /**
     * Processes the access of a bus for a user without any security checks.
     *
     * @param userWhoMakeTheAccess user who was validated by a security object
     */
    public void executeUserAccessWithoutSecurity(final User userWhoMakeTheAccess, final BusScreenMultiRouteHolder busScreenHolder) {
        poolProcess.submit(() -> executeAccess(userWhoMakeTheAccess, busScreenHolder));
    }

    /**
     * Asynchronously processes access for a user based on a document ID.
     * <p>
     * This method submits a task to a thread pool to handle the user access process. It retrieves
     * the user by their document ID and executes the access check on a separate thread.
     *
     * @param studentId        the document ID of the user whose access is being checked.
     * @param busScreenHolder  a holder containing relevant screen information needed for access.
     */
    public void executeUserAccessByDocumentId(final String studentId, final BusScreenMultiRouteHolder busScreenHolder) {
        poolProcess.submit(() ->  executeAccess(reaxiumUsersDAO.getUserByDocumentId(studentId), busScreenHolder));
    }


    /**
     * Asynchronously processes access for a user based on a scanned barcode.
     *
     * <p>The user is looked up by their document ID and marked as accessed with a barcode, then
     * the access check is submitted to the thread pool.
     *
     * @param studentId the document ID of the user whose access is being checked.
     */
    public void executeUserAccessByBarcode(final String studentId, final BusScreenMultiRouteHolder busScreenHolder) {
        // The lookup runs on the calling thread. Only the access itself goes to the pool. A null
        // user is still submitted and ends as USER_NOT_FOUND.
        User userByDocumentId = reaxiumUsersDAO.getUserByDocumentId(studentId);
        if (userByDocumentId != null) {
            userByDocumentId.setAccessTypeId(AccessType.DOCUMENT_ID.getAccessTypeId());
            userByDocumentId.setAccessTypeName(AccessType.DOCUMENT_ID.getAccessTypeName());
            // This flag is what turns a manual situation into a barcode situation in
            // getAccessSituation.
            userByDocumentId.setAccessedWithBarcode(Boolean.TRUE.booleanValue());
        }
        poolProcess.submit(() ->  executeAccess(userByDocumentId, busScreenHolder));
    }

    /**
     * Processes the access of a bus for a user.
     *
     * <p>If the user is valid, determines able to allow or not the access process based on the last access
     * and the minimum time between accesses.</p>
     *
     * @param userWhoMakeTheAccess User who made the access.
     * @param busScreenHolder      The holder of the bus screen information.
     * @return AccessProcessBean The result of the access process.
     */
    private AccessProcessBean executeAccess(User userWhoMakeTheAccess, BusScreenMultiRouteHolder busScreenHolder) {
        // Flow: null user gives "not found"; a card with no user gives an anonymous toggle; an
        // admin is handed to employee attendance; anyone else gets IN or OUT, decided by the last
        // access found for the user id, the user's route relation and the current trace id.
        AccessProcessBean accessProcessBean = null;
        if (userWhoMakeTheAccess != null) {
            if (!isAnanonymousPassengerWithRFID(userWhoMakeTheAccess)) {

                if (GGUtil.isAnAdminUser(userWhoMakeTheAccess)) {
                    handleEvent(USER_IS_AN_ADMINISTRATOR, userWhoMakeTheAccess, busScreenHolder);
                } else {
                    // Retrieve the last valid access record for the user from the database
                    long routeId = userWhoMakeTheAccess.getRelationToTheRoute();
                    // The last access is scoped to this trace, so the first scan of a new trace
                    // always counts as IN.
                    AccessControl lastAccess = accessControlDAO.getLastAccess(userWhoMakeTheAccess.getUserId() + "", routeId, busScreenHolder.getTraceId());

                    // Check if the user has exceeded the minimum time between accesses (e.g., IN after OUT)
                    if (validateMinimumTimeBetweenAccess(lastAccess)) {
                        // No earlier access, or an earlier OUT, gives IN. An earlier IN gives OUT.
                        // Case 1 runs IN and case 2 runs OUT.
                        int typeOfTrafficExecutedByTheUser = getTypeOfTrafficExecutedByTheUser(lastAccess);

                        // Determine if this is an IN access or OUT access based on the last traffic type
                        switch (typeOfTrafficExecutedByTheUser) {
                            case 1: // If the last action was OUT, then this is an IN access
                                accessProcessBean = executeAnINAccessProcess(userWhoMakeTheAccess, busScreenHolder);
                                break;
                            case 2: // If the last action was IN, then this is an OUT access
                                accessProcessBean = executeAnOUTAccessProcess(userWhoMakeTheAccess, busScreenHolder);
                                break;
                        }

                        // Play the result and show the matching dialog
                        if (!accessProcessBean.isFlaggedAccess()) {
                            //------------------Authorization--------------------------------------------
                            int resultType = accessProcessBean.getTrafficTypeId() == TrafficType.IN.getTrafficTypeId() ? TRAFFIC_IN : TRAFFIC_OUT;
                            SuccessfulAccessPlayerSingleton.getInstance(getContext()).initRingTone();
                            showAccessDialog(resultType, accessProcessBean.getUser(), "", busScreenHolder, null, true);
                        } else {
                            WarningAccessPlayerSingleton.getInstance(getContext()).initRingTone();
                            showWarningAccessDialog(accessProcessBean.getAccessSituationId(), accessProcessBean.getUser(), accessProcessBean.getTrafficTypeName(), busScreenHolder, true);
                        }
                        // Steps run in a fixed order: the sound and dialog first, then the counter
                        // refresh, then the upload. The local id is sent with the upload so that a
                        // successful response can mark that exact row as stored in the cloud.
                        getMyFragment().refreshUsersAtTheNextStopCounter(busScreenHolder.getActualStopByDistance());
                        // The server gets the stop-by-distance route id, while the local record
                        // uses the user's route relation. Stop ids are sent as the current stop
                        // plus the stop by distance.
                        saveAccessInServer(
                                accessProcessBean.getAccessId(), userWhoMakeTheAccess.getUserId(),
                                accessProcessBean.getTrafficTypeId() + "", getMyFragment().getSharedPreferences().getLong("DEVICE_ID"), userWhoMakeTheAccess.getAccessTypeId() + "",
                                accessProcessBean.getTrafficInfo(), busScreenHolder.getTraceId(), busScreenHolder.getActualStopByDistance().getRouteId(), busScreenHolder.getActualStop().getStopId(), busScreenHolder.getActualStopByDistance().getStopId(), deviceDAO.getBusNumber(), accessProcessBean.getDate(),
                                busScreenHolder.getSchoolBusActualLocation().latitude,
                                busScreenHolder.getSchoolBusActualLocation().longitude,
                                accessProcessBean.getAccessSituationId()
                        );

                        getMyFragment().getRouteController().processNewLocation(busScreenHolder.getSchoolBusActualLocation());

                    } else {
                        // If the minimum time between accesses is not met, handle this event
                        handleEvent(MINIMUM_TIME_BETWEEN_ACCESS_NOT_SPENT, userWhoMakeTheAccess, busScreenHolder);
                    }
                }
            } else {
                generateAnonymousStudentAccessWithRFID(busScreenHolder, userWhoMakeTheAccess.getRfid());
            }
        } else {
            // If the user is not valid, handle the "User Not Found" event
            handleEvent(USER_NOT_FOUND, userWhoMakeTheAccess, busScreenHolder);
        }
        return accessProcessBean;
    }

    /**
     * True only for a card with no matching user, the placeholder built in
     * getTheUserFromTheSecurityObject.
     */
    private boolean isAnanonymousPassengerWithRFID(User user) {
        return user.getUserId() == null && user.getAccessTypeId() == AccessType.RFID.getAccessTypeId();
    }

    /**
     * Validates if the minimum time  between accesses has been spent.
     *
     * @param lastAccess Last access made by the user.
     * @return boolean True if the minimum time between accesses has been spent, false otherwise.
     */
    private boolean validateMinimumTimeBetweenAccess(AccessControl lastAccess) {
        // With no previous access, the check always passes. Otherwise it fails at 15 seconds or
        // less. For example, an access 10 s after the last one is rejected, and one 16 s after is
        // allowed.
        boolean result = true;

        if (lastAccess != null) {

            Date now = new Date();

            int secondsBetweenToDates = GGUtil.getSecondsBetweenToDates(new Date(lastAccess.getAccessDate()), now);
            if (secondsBetweenToDates <= 15) {
                result = false;
            }
        }
        return result;
    }


    /**
     * A manual anonymous boarding is always IN. It carries an empty RFID and no location, and it
     * increments the status only for the route of the stop by distance.
     */
    public void generateAnonymousStudentAccess(final BusScreenMultiRouteHolder busScreenHolder) {
        reaxiumVoiceHelper.speakEvent(ReaxiumVoiceHelper.WELCOME_MESSAGE_SINGLE, "");
        AnonymousAccess anonymousStudent = generateAnonymousStudent(busScreenHolder, "");
        anonymousStudent.setAccessType(TrafficType.IN.getTrafficTypeId());
        busStatusDAO.aboardAUserOnTheBus(busScreenHolder.getActualStopByDistance().getRouteId());

        int insertAnAnonymousStudentAccess = anonymousStudentAccessControlDAO.insertAnAnonymousStudentAccess(anonymousStudent);
        // The counter is refreshed with the value returned by the insert.
        getMyFragment().refreshTheAnonymusStudentCounter(insertAnAnonymousStudentAccess);
    }

    /**
     * Anonymous cards alternate per trace: the first tap is IN, the second OUT, the third IN
     * again. Unlike named users, no minimum time between taps is applied.
     */
    public void generateAnonymousStudentAccessWithRFID(final BusScreenMultiRouteHolder busScreenHolder, String RFID) {
        AnonymousAccess lastAnonymousAccessByTraceIdAndRFID = anonymousStudentAccessControlDAO.getLastAnonymousAccessByTraceIdAndRFID(busScreenHolder.getTraceId(), RFID);
        int typeOfTrafficExecutedByTheAnnonymous = getTypeOfTrafficExecutedByTheAnnonymous(lastAnonymousAccessByTraceIdAndRFID);

        if (typeOfTrafficExecutedByTheAnnonymous == TrafficType.IN.getTrafficTypeId()) {
            busStatusDAO.aboardAUserOnTheBus(busScreenHolder.getActualStopByDistance().getRouteId());
            reaxiumVoiceHelper.speakEvent(ReaxiumVoiceHelper.CHECK_BADGE_MESSAGE_SINGLE, "");
        } else {
            busStatusDAO.dropAUserOffTheBus(busScreenHolder.getActualStopByDistance().getRouteId());
            reaxiumVoiceHelper.speakEvent(ReaxiumVoiceHelper.CHECK_BADGE_MESSAGE_SINGLE, "");
        }

        AnonymousAccess anonymousStudent = generateAnonymousStudent(busScreenHolder, RFID);
        anonymousStudent.setAccessType(typeOfTrafficExecutedByTheAnnonymous);
        anonymousStudent.setLongitude(busScreenHolder.getSchoolBusActualLocation().longitude + "");
        anonymousStudent.setLatitude(busScreenHolder.getSchoolBusActualLocation().latitude + "");

        int insertAnAnonymousStudentAccess = anonymousStudentAccessControlDAO.insertAnAnonymousStudentAccess(anonymousStudent);
        getMyFragment().refreshTheAnonymusStudentCounter(insertAnAnonymousStudentAccess);
    }

    private AnonymousAccess generateAnonymousStudent(final BusScreenMultiRouteHolder busScreenHolder, String RFID) {
        AnonymousAccess anonymousStudent = new AnonymousAccess();
        // Route and stop ids are narrowed from Long to int for the anonymous record.
        anonymousStudent.setRouteId(busScreenHolder.getActualStopByDistance().getRouteId().intValue());
        anonymousStudent.setStopId(busScreenHolder.getActualStopByDistance().getStopId().intValue());
        anonymousStudent.setBusInfo(deviceDAO.getBusNumber());
        anonymousStudent.setRifd(RFID);
        anonymousStudent.setDeviceId(GGUtil.getDeviceIdInt(getContext()));
        anonymousStudent.setTraceId(busScreenHolder.getTraceId());
        anonymousStudent.setAccessDate(new Date());
        return anonymousStudent;
    }

    /**
     * Executes an 'IN' access for a user.
     *
     * <p>This method is responsible for processing the 'IN' access event for the specified user.
     * It first triggers a voice notification for the user entering the bus, then inserts the
     * user's access control data into the database, updates the bus status, and refreshes the
     * user interface with the number of users on board.</p>
     *
     * @param user the user who is making the 'IN' access.
     * @param busScreenHolder the holder containing relevant screen information needed for access.
     */
    private AccessProcessBean executeAnINAccessProcess(User user, BusScreenMultiRouteHolder busScreenHolder) {
        // Notify the user via voice that they are entering the bus
        reaxiumVoiceHelper.speakEvent(ReaxiumVoiceHelper.WELCOME_MESSAGE, user.getNameToBeCalled());

        // Retrieve the access control data and insert it into the database
        AccessControl accessControl = getAccessControlFromBusScreenHolderAndUserThatMakeTheAccess(busScreenHolder, user, TrafficType.IN.getTrafficTypeName());
        // The row id returned here is kept so that saveAccessInServer can mark this row once the
        // server accepts it.
        long lastInsertedId = accessControlDAO.insertUserAccessInABus(accessControl);

        int usersAtOnBoard = 0;
        // The boarding is counted on every selected route under the current trace. The counter
        // shows the value returned for the last route in the list, and 0 if no route is selected.
        for (Routes routes : busScreenHolder.getRouteSelected()) {
            // Update the bus status to reflect that the user has boarded the bus
            usersAtOnBoard = busStatusDAO.aboardAUserOnTheBusForMultipleRun(routes.getRouteId(), busScreenHolder.getTraceId());
        }
        // Refresh the UI to show the updated number of users on board
        getMyFragment().refreshTheUsersOnBoardCounter(usersAtOnBoard);

        AccessProcessBean accessProcessBean = fillProcessAccessBean(user, TrafficType.IN.getTrafficTypeId(),
                TrafficType.IN.getTrafficTypeName(), lastInsertedId);
        // The bean reuses the record's timestamp, so the local row and the server payload carry
        // the same access time.
        accessProcessBean.setDate(new Date(accessControl.getAccessDate()));
        accessProcessBean.setAccessSituationId(accessControl.getAccessSituationId());
        // The push text uses the stop order of the current stop, not the stop by distance.
        accessProcessBean.setTrafficInfo(String.format(getContext().getResources().getString(R.string.in_access_message_to_push),
                user.getFirstName() + " " + user.getFirstLastName(),
                deviceDAO.getBusNumber(),
                busScreenHolder.getActualStop().getStopOrder() + ""));

        return accessProcessBean;
    }

    /**
     * routeId comes from the user's own route relation, not from the stop. stopId is the current
     * stop and stopIdByDistance is the nearest stop. Both IN and OUT build their record here.
     */
    private AccessControl getAccessControlFromBusScreenHolderAndUserThatMakeTheAccess(BusScreenMultiRouteHolder busScreenHolder, User userThatMakeTheAccess, String accessType) {
        AccessControl accessControl = new AccessControl();
        accessControl.setUserId(userThatMakeTheAccess.getUserId());
        accessControl.setTraceId(busScreenHolder.getTraceId());
        accessControl.setRouteId(userThatMakeTheAccess.getRelationToTheRoute());
        accessControl.setStopId(busScreenHolder.getActualStop().getStopId());
        accessControl.setStopIdByDistance(busScreenHolder.getActualStopByDistance().getStopId());
        accessControl.setBusInfo(deviceDAO.getBusNumber());
        accessControl.setAccessDate((new Date()).getTime());
        accessControl.setLatitude(busScreenHolder.getSchoolBusActualLocation().latitude);
        accessControl.setLongitude(busScreenHolder.getSchoolBusActualLocation().longitude);
        accessControl.setDeviceId(GGUtil.getDeviceIdLong(getContext()));
        accessControl.setUserAccessType(userThatMakeTheAccess.getAccessTypeName());
        accessControl.setAccessSituationId(getAccessSituation(busScreenHolder, userThatMakeTheAccess));
        accessControl.setAccessType(accessType);
        return accessControl;
    }

    // Returns whether the stop exists in other selected routes, together with those route IDs
    private RouteMatchResult getRoutesWithAcrossStop(Stops actualStopByDistance) {
        List<Long> matchedRouteIds = new ArrayList<>();
        boolean exists = false;

        for (Routes routes : busScreenHolder.getRouteSelected()) {
            // Skip if it's the same route
            if (actualStopByDistance.getRouteId() != null &&
                    actualStopByDistance.getRouteId().equals(routes.getRouteId())) {
                continue;
            }

            // Check if this route contains the stop
            List<Stops> stops = routeStopUsersDAO.getStopsOfARoute(routes.getRouteId());
            // The stream check only runs on API 24 and above. On older devices no route ever
            // matches, and callers fall back to the stop's own route.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                    stops.stream().anyMatch(stop -> stop.getStopId().equals(actualStopByDistance.getStopId()))) {
                exists = true;
                matchedRouteIds.add(routes.getRouteId());
            }
        }

        return new RouteMatchResult(exists, matchedRouteIds);
    }

    // Helper method to add users (avoids code duplication)
    private void addUsersForRoute(Long routeId, List<UserAtRoute> targetList) {
        // A null route id or a null DAO result adds nothing.
        if (routeId != null) {
            List<UserAtRoute> routeUsers = routeStopUsersDAO.getUserAtRoutes(routeId);
            if (routeUsers != null) {
                targetList.addAll(routeUsers);
            }
        }
    }
    /***
     * Execute an out access process for a user
     * @param user
     * @param busScreenHolder
     * @return
     */
    private AccessProcessBean executeAnOUTAccessProcess(User user, final BusScreenMultiRouteHolder busScreenHolder) {
        // Speak "OUT ACCESS" to vocalize the event of the user leaving the bus
        reaxiumVoiceHelper.speakEvent(ReaxiumVoiceHelper.GOOD_BY_MESSAGE, user.getNameToBeCalled());

        // Create an access control record for the user making the OUT access
        AccessControl accessControl = getAccessControlFromBusScreenHolderAndUserThatMakeTheAccess(busScreenHolder, user, TrafficType.OUT.getTrafficTypeName());

        // getDepartment() must not be null here. When the department type id is the string "2", an
        // extra voice event is spoken after the OUT message.
        if (user.getDepartment().getDepartmentTypeId() != null && "2".equals(user.getDepartment().getDepartmentTypeId())) {
            reaxiumVoiceHelper.speakEvent(ReaxiumVoiceHelper.KINDERGARTEN, "");

        }

        long lastInsertedId = accessControlDAO.insertUserAccessInABus(accessControl);
        int usersOnBoard = 0;
        // The drop-off is counted on every selected route. The counter shows the value returned
        // for the last route, and 0 if no route is selected.
        for (Routes routes : busScreenHolder.getRouteSelected()) {
            usersOnBoard = busStatusDAO.dropAUserOffTheBusForMultipleRun(routes.getRouteId(), busScreenHolder.getTraceId());

        }

        getMyFragment().refreshTheUsersOnBoardCounter(usersOnBoard);

        AccessProcessBean accessProcessBean = fillProcessAccessBean(user, TrafficType.OUT.getTrafficTypeId(),
                TrafficType.OUT.getTrafficTypeName(), lastInsertedId);
        accessProcessBean.setAccessSituationId(accessControl.getAccessSituationId());
        accessProcessBean.setDate(new Date(accessControl.getAccessDate()));
        accessProcessBean.setTrafficInfo(String.format(getContext().getResources().getString(R.string.out_access_message_to_push),
                user.getFirstName() + " " + user.getFirstLastName(),
                accessControl.getBusInfo(),
                busScreenHolder.getActualStop().getStopOrder() + ""));
        return accessProcessBean;
    }

    /**
     * Fill a bean with the resut of the process access.
     */
    private AccessProcessBean fillProcessAccessBean(User user, int trafficTypeId, String trafficTypeName, long lastInsertUserAccessId) {
        AccessProcessBean accessProcessBean = new AccessProcessBean();
        accessProcessBean.setUser(user);
        accessProcessBean.setAccessId(lastInsertUserAccessId);
        accessProcessBean.setTrafficTypeId(trafficTypeId);
        accessProcessBean.setTrafficTypeName(trafficTypeName);
        return accessProcessBean;
    }

    /***
     * Executes the process for when the minimum time between accesses has not been met.
     *
     * @param user            User who made the access.
     * @param busScreenHolder Holder of the bus screen information.
     */
    private void executeMinimumTimeBetweenAccessNotMetProcess(User user, BusScreenMultiRouteHolder busScreenHolder) {
        // Only reached after validateMinimumTimeBetweenAccess failed, which needs a last access,
        // so the same query here is expected to find one.
        long routeId = user.getRelationToTheRoute();
        Log.d(TAG, "executeMinimumTimeBetweenAccessNotMetProcess correctRouteId : " + routeId);
        AccessControl lastAccess = accessControlDAO.getLastAccess(user.getUserId() + "", routeId, busScreenHolder.getTraceId());
        // Names the direction the user just tried, which is the opposite of the last one. For
        // example, a last "IN" gives a message ending in "OUT". This check is case-sensitive,
        // unlike getTypeOfTrafficExecutedByTheUser.
        String wrongTrafficType = lastAccess.getAccessType().equals("IN") ? "OUT" : "IN";
        String message = getContext().getString(R.string.minimum_time_between_access_not_spent) + " " + wrongTrafficType;
        boolean dismissInCascade = Boolean.FALSE.booleanValue();
        showAccessDialog(MINIMUM_TIME_BETWEEN_ACCESS_NOT_SPENT, user, message, busScreenHolder, null, false);
    }

    /***
     * Get a the correct route assigned to the users
     * @param user_id
     * @return
     */
    private JSONObject getTheRouteAssignedToTheUser(long user_id) {
        JSONObject object = new JSONObject();
        JSONObject praramsobj = new JSONObject();
        JSONObject innerRow = new JSONObject();
        try {
            innerRow.put("user_id", user_id);
            praramsobj.put("Users", innerRow);
            object.put("ReaxiumParameters", praramsobj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return object;
    }

    /***
     * Shows a warning dialog indicating that there is a data problem during the access process.
     *
     * @param warningEvent  Event that generated the warning.
     * @param user          User associated with the access process.
     * @param trafficType   TrafficType associated with the access process.
     * @param busScreenHolder Holder of the bus screen information.
     */
    private void showWarningAccessDialog(int warningEvent, User user, String trafficType, BusScreenMultiRouteHolder busScreenHolder, boolean showNexTime) {
        ((Activity) getContext()).runOnUiThread(() -> {
            // Access processing runs on the pool thread, so the dialog is built on the UI thread.
            SiblingDialog warningAccessDialog = new WarningUserAccessDialogForMultipleRun(getContext(), warningEvent, busScreenHolder, trafficType);
            warningAccessDialog.setViewDetails(busScreenHolder.getActionDialogViewDetails());
            warningAccessDialog.setCloseInCascade(Boolean.FALSE.booleanValue());
            warningAccessDialog.setRefreshInCascade(Boolean.TRUE.booleanValue());
            warningAccessDialog.setNoticeOfActionInCascade(showNexTime);
            warningAccessDialog.updateUserInfo(user);
            warningAccessDialog.updateBusScreenMultiRouteHolder(busScreenHolder);
            warningAccessDialog.show();
        });
    }

    /***
     * Show an specific AccessDialog
     *
     * @param accessEvent
     */
    private void showAccessDialog(int accessEvent, User user, String message, BusScreenMultiRouteHolder busScreenHolder,
                                  DialogInterface.OnDismissListener listener, boolean noticeOfAction) {
        ((Activity) getContext()).runOnUiThread(() -> {
            // Only TRAFFIC_IN, TRAFFIC_OUT and MINIMUM_TIME_BETWEEN_ACCESS_NOT_SPENT produce a
            // dialog. Any other event value would leave this null.
            SiblingDialog accessEventDialog = null;
            switch (accessEvent) {
                case TRAFFIC_IN:
                    accessEventDialog = new UserINFoundDialog(getContext(), android.R.style.Theme_NoTitleBar_Fullscreen);
                    break;

                case TRAFFIC_OUT:
                    accessEventDialog = new UserOUTFoundDialog(getContext(), android.R.style.Theme_NoTitleBar_Fullscreen);
                    break;

                case MINIMUM_TIME_BETWEEN_ACCESS_NOT_SPENT:
                    accessEventDialog = new MinimumTimeBetweenAccessNoMetDialog(getContext(), android.R.style.Theme_NoTitleBar_Fullscreen);
                    break;
            }
            if (listener != null) {
                accessEventDialog.setOnDismissListener(listener);
            }
            accessEventDialog.setViewDetails(busScreenHolder.getActionDialogViewDetails());
            accessEventDialog.setCloseInCascade(Boolean.FALSE.booleanValue());
            accessEventDialog.setRefreshInCascade(Boolean.TRUE.booleanValue());
            accessEventDialog.setNoticeOfActionInCascade(noticeOfAction);
            accessEventDialog.updateUserInfo(user);
            accessEventDialog.updateBusScreenMultiRouteHolder(busScreenHolder);
            accessEventDialog.addMessageInfo(message);
            accessEventDialog.show();
        });
    }

    /**
     * Returns the opposite traffic type of the last executed by the user.
     *
     * @param AccessControl accessControlBean bean result of the last valid access execute by the user.
     * @return int trafficType of the desired access.
     */
    private int getTypeOfTrafficExecutedByTheUser(AccessControl accessControlBean) {
        int typeExecuted = 0;
        // A null record counts as a previous OUT, and any type other than "IN" (case-insensitive)
        // also counts as OUT. In both cases the next access is IN.
        String trafficType = (accessControlBean == null) ? TrafficType.OUT.getTrafficTypeName() : accessControlBean.getAccessType();
        if (trafficType.equalsIgnoreCase(TrafficType.IN.getTrafficTypeName())) {
            typeExecuted = TrafficType.OUT.getTrafficTypeId();
        } else {
            typeExecuted = TrafficType.IN.getTrafficTypeId();
        }
        return typeExecuted;
    }

    private int getTypeOfTrafficExecutedByTheAnnonymous(AnonymousAccess anonymousAccess) {

        int accessTypetoReturn = 0;
        // Same toggle as for named users, but on numeric traffic ids. A missing record gives IN.
        int accessType = (anonymousAccess == null) ? TrafficType.OUT.getTrafficTypeId() : anonymousAccess.getAccessType();

        if (accessType == TrafficType.IN.getTrafficTypeId()) {
            accessTypetoReturn = TrafficType.OUT.getTrafficTypeId();
        } else {
            accessTypetoReturn = TrafficType.IN.getTrafficTypeId();
        }

        return accessTypetoReturn;
    }

    /**
     * Handles the different events generated by the Access process.
     *
     * @param event      Event to handle.
     * @param appBean    AppBean associated with the event.
     * @param busScreenHolder Holder of the bus screen information.
     */
    private void handleEvent(int event, AppBean appBean, BusScreenMultiRouteHolder busScreenHolder) {

        // USER_NOT_FOUND may arrive with a null appBean, so that case only plays the failure tone.
        // The other two cases cast appBean to User.
        switch (event) {
            case USER_NOT_FOUND:
                FailureAccessPlayerSingleton.getInstance(getContext()).initRingTone();
                break;
            case USER_IS_AN_ADMINISTRATOR:
                employeeAttendanceAccessController.executeEmployeeAttendance((User) appBean);
                break;
            case MINIMUM_TIME_BETWEEN_ACCESS_NOT_SPENT:
                FailureAccessPlayerSingleton.getInstance(getContext()).initRingTone();
                // Execute process when the minimum time between accesses is not spent
                executeMinimumTimeBetweenAccessNotMetProcess((User) appBean, busScreenHolder);
                break;
        }
    }

    /**
     * Gets Fragment as a MainFragment
     */
    @Override
    protected SchoolMultipleRunsBusScreenFragment getMyFragment() {
        // The fragment given to the constructor must be a SchoolMultipleRunsBusScreenFragment, or
        // this cast fails.
        return (SchoolMultipleRunsBusScreenFragment) baseFragment;
    }

    /**
     * Sends the access to the server, or shows a message when there is no network.
     *
     * @param lastInserted
     * @param user_id
     * @param trafficType
     * @param deviceId
     * @param accessType
     * @param trafficInfo
     * @param trace_id
     */
    private void saveAccessInServer(final Long lastInserted, Long user_id, String trafficType, Long deviceId,
                                    String accessType, String trafficInfo, String trace_id, Long route_id, Long stopId, Long stopIdByDistance, String bus_info, Date accessDate,
                                    double latitude, double longitude, int accessSituationId) {

        // Without a network nothing is queued here. The local row simply stays unmarked as
        // registered in the cloud.
        if (GGUtil.isNetworkAvailable(getContext())) {
            Response.Listener<JSONObject> successListener = response -> {
                //Read Response
                ApiResponse apiResponse = JsonUtil.getEntityFromJSON(response, new TypeToken<ApiResponse<Object>>() {
                }.getType());

                // Only the success code marks the local row. Any other code leaves it unmarked and
                // shows the server message.
                if (apiResponse.getReaxiumResponse().getCode() == GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
                    accessControlDAO.markAsRegisteredInCloud(lastInserted);
                } else {
                    Log.e(TAG, "[ACCESS] Error: " + apiResponse.getReaxiumResponse().getMessage());
                    GGUtil.showAToast(getContext(), apiResponse.getReaxiumResponse().getMessage());
                }

            };

            Response.ErrorListener errorListener = error -> {
                Log.e(TAG, "[ACCESS] Error: ", error);
                GGUtil.showAToast(getContext(), Integer.valueOf(R.string.bad_connection_message));
            };
            JSONObject payload = loadSaveAccessInServerParameters(user_id, trafficType, deviceId, accessType, trafficInfo, trace_id, route_id, stopId, stopIdByDistance,
                    bus_info, accessDate, latitude, longitude, accessSituationId);
            JsonObjectRequestUtil jsObjRequest = new JsonObjectRequestUtil(Request.Method.POST, APPEnvironment.createURL("UserAccess/executeAnAccessOfAUserInABus"), payload, successListener, errorListener);
            // The POST is never served from or stored in Volley's cache.
            jsObjRequest.setShouldCache(false);
            MySingletonUtil.getInstance(getContext()).addToRequestQueue(jsObjRequest);
        } else {
            Log.e(TAG, "[ACCESS] Not Sent, will be send later, reason: " + getContext().getString(R.string.no_network_available));
            GGUtil.showAToast(getContext(), Integer.valueOf(R.string.no_network_available));
        }
    }

    private JSONObject loadSaveAccessInServerParameters(Long user_id, String trafficType, Long deviceId,
                                                        String accessType, String trafficInfo, String trace_id, Long route_id, Long stopId, Long stopIdByDistance,
                                                        String bus_info, Date accessDate, double latitude, double longitude, int accessSituationId) {
        JSONObject requestObject = new JSONObject();

        // The outer key is attached last, so an exception while filling the row yields an empty
        // object instead of a partial one.
        try {
            JSONObject paramsObj = new JSONObject();
            JSONObject innerRow = new JSONObject();
            innerRow.put("user_id", user_id);
            innerRow.put("traffic_type", trafficType);
            innerRow.put("device_id", deviceId);
            innerRow.put("access_type", accessType);
            innerRow.put("traffic_info", trafficInfo);
            innerRow.put("trace_id", trace_id);
            innerRow.put("route_id", route_id);
            // The access date is sent as epoch milliseconds, while latitude and longitude are sent
            // as strings.
            innerRow.put("accessDate", accessDate.getTime());
            innerRow.put("stop_id", stopId);
            innerRow.put("stop_id_by_distance", stopIdByDistance);
            innerRow.put("bus_info", bus_info);
            innerRow.put("access_situation_id", accessSituationId);
            innerRow.put("latitude", latitude + "");
            innerRow.put("longitude", longitude + "");
            // A driver must be in session; the driver's id and name are sent with every access.
            User driverInSession = SessionService.getUserInSession(getContext());
            innerRow.put("driver_id", driverInSession.getUserId() + "");
            innerRow.put("driver_name", driverInSession.getFirstName() + " " + driverInSession.getFirstLastName());
            paramsObj.put("UserAccess", innerRow);
            requestObject.put("ReaxiumParameters", paramsObj);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return requestObject;
    }

    public void initScanners(final BusScreenMultiRouteHolder  busScreenHolder) {

        // The holder is stored before the readers start, because the NFC and fingerprint callbacks
        // read this field.
        this.busScreenHolder = busScreenHolder;

        // A reader starts only when both the global switch and the stored preference are on.
        // stopScanners checks the same pair.
        if(GGGlobalValues.RFID_SCANNER_ON && getSharedPreferenceUtil().getBoolean("RFID_CONTROL_INNOFF")) {
            nfcController.startReading(pendingIntent);
        }

        if (GGGlobalValues.FINGERPRINT_SCANNER_ON && getSharedPreferenceUtil().getBoolean("FINGERPRINT_CONTROL_INNOFF")) {
            fingerprintScannerController.openScanner();
        }
    }

    public void stopScanners() {

        if(GGGlobalValues.RFID_SCANNER_ON && getSharedPreferenceUtil().getBoolean("RFID_CONTROL_INNOFF")) {
            nfcController.stopReading();
        }

        if(GGGlobalValues.FINGERPRINT_SCANNER_ON && getSharedPreferenceUtil().getBoolean("FINGERPRINT_CONTROL_INNOFF")) {
            fingerprintScannerController.stopProcess();
            fingerprintScannerController.closeScanner();
        }

    }

    private OnFingerprintControllerResponse getFingerprintControllerResponse() {
        return new OnFingerprintControllerResponse() {
            // A single request object is reused each time the scanner opens. The response field
            // holds whatever the last callback delivered.
            FingerprintScannerProcessRequest fingerprintScannerProcessRequest= new FingerprintScannerProcessRequest();
            FingerprintScannerProcessResponse fingerprintScannerProcessResponse= null;


            @Override
            public void onSuccess(String taskId, braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.AppBean appBean) {
                fingerprintScannerProcessResponse= (FingerprintScannerProcessResponse) appBean;
                switch (taskId){
                    case "THE_FINGERPRINT_SCANNER_IS_OPEN_NOW":
                        // Once the scanner is open, it is loaded with the templates of the current
                        // route and left in persistent verification, so each matched finger
                        // reports a user id.
                        fingerprintScannerProcessRequest.setUsersToIdentify(getFingerprintsAccessForThisRoute(busScreenHolder));
                        fingerprintScannerProcessRequest.setTaskName("PERSISTENT_VERIFICATION");
                        fingerprintScannerController.start(fingerprintScannerProcessRequest);
                        break;

                    case "SUCCESSFUL_FINGERPRINT_IDENTIFICATION_PROCESS":
                        SecurityObject securityObject = new SecurityObject();
                        // Access type 2 routes the lookup to the biometric case of
                        // getTheUserFromTheSecurityObject.
                        securityObject.setAccessType(AccessType.BIOMETRIC.getAccessTypeId());
                        securityObject.setUserId(fingerprintScannerProcessResponse.getUserIdFound());
                        executeAUserAccessProcess(busScreenHolder, securityObject);
                        break;
                }
            }

            @Override
            public void onError(String taskId, braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.AppBean appBean) {
                Log.e(TAG, taskId, ((FingerprintScannerProcessResponse) appBean).getException());
                // The progress dialog is hidden for every error, whether or not the task is listed
                // below.
                hideProgressDialog();
                fingerprintScannerProcessResponse= (FingerprintScannerProcessResponse) appBean;

                switch (taskId){

                    case "ENROLL_PROCESS_ERROR":
                    case "ERROR_OPENING_THE_FINGERPRINT_SCANNER":
                    case "ERROR_IN_FINGERPRINT_IDENTIFICATION_PROCESS":
                    case "ERROR_IN_FINGERPRINT_VERIFICATION_PROCESS":
                        //Show a failure access
                        try {
                            FailureAccessPlayerSingleton.getInstance(getContext()).initRingTone();
                        }catch (Exception ex){}
                        break;
                }
            }

            @Override
            public void onAction(String taskId, braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.AppBean appBean) {
                Log.i(TAG, taskId);
                fingerprintScannerProcessResponse= (FingerprintScannerProcessResponse) appBean;

                switch (taskId){

                    case "SHOW_PROGRESS_DIALOG":
                        // Only the verification and open tasks show a progress dialog. Other tasks
                        // are ignored.
                        switch (fingerprintScannerProcessResponse.getTaskIdName()){
                            case "VERIFICATION_TASK":
                            case "OPEN_TASK":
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
     * Creates a list of {@link UserAccessData} objects for users whose biometric data matches
     * users assigned to a specific bus and action route.
     *
     * <p>This method retrieves all available biometric data from the DAO, gathers user IDs
     * assigned to the action route, and filters the biometric data to include only users
     * assigned to the specified route.
     *
     * @param busScreenHolder The holder containing the action route information.
     * @return A list of {@link UserAccessData} containing biometric codes and user IDs for the action route.
     */
    public List<UserAccessData> getFingerprintsAccessForThisRoute(BusScreenMultiRouteHolder busScreenHolder) {
        List<UserAccessData> fingerprintsAccessForThisRoute = new ArrayList<>();
        List<BiometricData> usersBiometricData = reaxiumUsersDAO.getUsersBiometricData();

        if (usersBiometricData != null) {
            // Only users of the route of the stop by distance are loaded. A null biometric list
            // gives an empty result.
            List<Long> allUsersIdOfARoute = routeStopUsersDAO.getAllUsersIdOfARoute(busScreenHolder.getActualStopByDistance().getRouteId());
            Map<Long, BiometricData> resultBiometricMap = new HashMap<>();

            for (BiometricData bio : usersBiometricData) {
                // Keyed by user id, so a user with several biometric rows keeps only the last one
                // read. The order of the result follows the HashMap and is not fixed.
                if (allUsersIdOfARoute.contains(bio.getUserId().longValue())) {
                    resultBiometricMap.put(bio.getUserId(), bio);
                }
            }

            for (Map.Entry<Long, BiometricData> entry : resultBiometricMap.entrySet()) {
                BiometricData biometricData = entry.getValue();
                UserAccessData biometricToBeVerified = new UserAccessData();
                biometricToBeVerified.setBiometricCode(biometricData.getBiometricCode());
                biometricToBeVerified.setUserId(biometricData.getUserId());
                fingerprintsAccessForThisRoute.add(biometricToBeVerified);
            }
        }

        return fingerprintsAccessForThisRoute;
    }

    public void dropOffAll(final SiblingDialog passengersDialog) {

        // Runs on the same pool as the scans, so a drop-off-all cannot interleave with an access
        // in progress.
        poolProcess.submit(() -> {
            // Step 1: Get all routes selected by the driver
            List<Routes> selectedRoutes = busScreenHolder.getRouteSelected();

            // Step 2: Initialize a Map to hold routeId as the key and List of passengers as value
            Map<Long, List<AccessControl>> routePassengersMap = new HashMap<>();
            List<AccessControl> allPassengers = new ArrayList<>();

            // Step 3: Loop through each route to get passengers for that route
            for (Routes route : selectedRoutes) {
                long routeId = route.getRouteId();

                // Step 4: Get the passengers for the current route
                List<AccessControl> passengers = accessControlDAO.getWhoIsInTheRoute(routeId, busScreenHolder.getTraceId());

                // Step 5: Log the number of passengers for each routeId
                Log.d(TAG, "getWhoIsInTheRoute passengers size for routeId " + routeId + ": " + (passengers != null ? passengers.size() : 0));

                // Step 6: If passengers exist, add them to the allPassengers list
                if (passengers != null && !passengers.isEmpty()) {
                    allPassengers.addAll(passengers);
                    routePassengersMap.put(routeId, passengers);
                }
            }

            // Step 7: Make sure every selected routeId (long) has an entry in the Map
            for (Routes route : selectedRoutes) {
                // Each selected route keeps its own passengers, or an empty list. The map is empty
                // only when no route is selected, so the block below runs even when nobody is aboard.
                if (!routePassengersMap.containsKey(route.getRouteId())) {
                    routePassengersMap.put(route.getRouteId(), new ArrayList<>());
                }
            }

            // Log the total number of passengers across all routes
            Log.d(TAG, "Total number of passengers across all routes: " + allPassengers.size());

            // Step 8: If there are passengers, proceed to map and process them
            if (!routePassengersMap.isEmpty()) {
                List<PassengerAccess> passengerAccessList = new ArrayList<>();
                List<Map.Entry<Long, AccessControl>> allPassengersList = new ArrayList<>();
                LatLng busLocation = busScreenHolder.getSchoolBusActualLocation();

                // Step 9: Flatten the passengers from all routes, associating routeId with each passenger
                for (Map.Entry<Long, List<AccessControl>> entry : routePassengersMap.entrySet()) {
                    long routeId = entry.getKey();
                    List<AccessControl> passengers = entry.getValue();

                    // Add each passenger with its routeId to the flattened list
                    for (AccessControl accessControl : passengers) {
                        allPassengersList.add(new AbstractMap.SimpleEntry<>(routeId, accessControl));
                    }
                }

                // Log the total number of passengers
                Log.d(TAG, "Total number of passengers: " + allPassengersList.size());

                // Step 10: Loop through all passengers and process each one
                for (Map.Entry<Long, AccessControl> entry : allPassengersList) {
                    long routeId = entry.getKey();
                    AccessControl accessControl = entry.getValue();
                    Log.d(TAG, "Processing accessControl user id: " + accessControl.getUserId() + " for routeId: " + routeId);

                    // The stop used for the drop-off record comes from
                    // getStopByRouteIdAndStopType(routeId) and must not be null for
                    // mapAccessControlToPassengerAccess.
                    Stops stopByRouteIdAndStopType = routeStopUsersDAO.getStopByRouteIdAndStopType(routeId);

                    // Map the accessControl to a PassengerAccess object
                    PassengerAccess passengerAccess = mapAccessControlToPassengerAccess(accessControl, busLocation, stopByRouteIdAndStopType);
                    long resultId = accessControlDAO.insertPassengerAccess(passengerAccess);
                    passengerAccess.setIdInLocalDataBase(resultId);
                    Integer userStatusUpdateResult = busStatusDAO.dropAUserOffTheBusForMultipleRun(routeId, busScreenHolder.getTraceId());
                    Log.d(TAG, "busStatusDAO count for routeId " + routeId + ": " + userStatusUpdateResult);
                    passengerAccessList.add(passengerAccess);
                }
                getMyFragment().refreshUsersAtTheNextStopCounter(busScreenHolder.getActualStopByDistance());
                // The on-board counter is set to 0 directly instead of using the DAO results.
                getMyFragment().refreshTheUsersOnBoardCounter(0);

                // Step 11: Upload the bulk passenger access data to the server
                uploadBulkOffInformationToServer(passengerAccessList);
            }

            // Step 12: Refresh the UI to reflect changes (UI thread)
            passengersDialog.refreshFromUIThread();
        });
    }


    public void uploadBulkOffInformationToServer(final List<PassengerAccess> bulkPassengerAccess) {
        Log.i(GGGlobalValues.TRACE_ID, "[BULK_PASSENGER_ACCESS] Uploading access in bulk to Server");

        if (GGUtil.isNetworkAvailable(getContext())) {
            new APICaller(getContext(), APICaller.prepareResponseType(ApiResponse.class))
                    .callAPI("school_bus_cloud/device/DeviceAccess/bulkUserAccess", bulkPassengerAccess, new OnApiServiceResponse() {
                        @Override
                        public void inProgress() {

                        }

                        @Override
                        public void onSuccess(List<?> responseObject) {
                            // Only a successful upload marks the records as synced. Errors and a
                            // missing network only log, and the records stay unsynced.
                            accessControlDAO.updatePassengersAccessAsSynced(bulkPassengerAccess);
                            Log.i(GGGlobalValues.TRACE_ID, "[BULK_PASSENGER_ACCESS] Success");
                        }

                        @Override
                        public void onError(String message) {
                            Log.e(GGGlobalValues.TRACE_ID, "[BULK_PASSENGER_ACCESS] Error: " + message);
                        }
                    });
        } else {
            Log.e(GGGlobalValues.TRACE_ID, "[BULK_PASSENGER_ACCESS] Error: No internet connection");
        }
    }

    /**
     * Builds an OUT record stamped with the current time and the manual drop-off situation. Bus
     * info and device id come from the original access, while route and stop come from the given
     * stop. Both stopId and stopIdByDistance use that same stop.
     */
    private PassengerAccess mapAccessControlToPassengerAccess(AccessControl accessControl, LatLng latLng, Stops stopByRouteIdAndStopType) {

        PassengerAccess passengerAccess = new PassengerAccess();
        passengerAccess.setAccessDate(new Date().getTime());
        passengerAccess.setAccessType(AccessType.DOCUMENT_ID.getAccessTypeId());
        passengerAccess.setAccessTypeName(AccessType.DOCUMENT_ID.getAccessTypeName());
        passengerAccess.setBusInfo(accessControl.getBusInfo());
        passengerAccess.setRouteId(stopByRouteIdAndStopType.getRouteId());
        passengerAccess.setTraceId(busScreenHolder.getTraceId());
        passengerAccess.setDeviceId(accessControl.getDeviceId());
        passengerAccess.setUserId(accessControl.getUserId());
        passengerAccess.setTrafficType(TrafficType.OUT.getTrafficTypeId());
        passengerAccess.setTrafficInfo("Drop off all");
        passengerAccess.setStopId(stopByRouteIdAndStopType.getStopId());
        passengerAccess.setStopIdByDistance(stopByRouteIdAndStopType.getStopId());
        User user = new User();
        user.setUserId(accessControl.getUserId());
        user.setAccessTypeId(AccessType.DOCUMENT_ID.getAccessTypeId());
        passengerAccess.setAccessSituationId(AccessSituation.MANUAL_DROP_OFF.getSituationId());
        passengerAccess.setLatitude(latLng.latitude);
        passengerAccess.setLongitude(latLng.longitude);
        return passengerAccess;
    }


}

/*
 * Turns RFID card reads and barcode scans into attendance IN/OUT records for the current
 * attendance session. Both readers build a SecurityObject and call executeAUserAccessProcess,
 * which finds the user in the local users DAO. executeAccess then picks the direction from the
 * user's last stored access for the session's trace id, where no record or a last OUT means IN,
 * and a last IN means OUT. Each access is saved locally, announced by voice and a full-screen
 * dialog, pushed to the AttendanceFragment, then posted to the cloud, and a successful reply marks
 * the local row as registered. Reads use the attendance field that initScanners sets.
 */
package braverix.reaxium_access_control.modules.attendance.controller;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.reflect.TypeToken;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.enums.AccessType;
import braverix.reaxium_access_control.enums.TrafficType;
import braverix.reaxium_access_control.environment.APPEnvironment;
import braverix.reaxium_access_control.framework.controller.RedController;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.handlers.ReaxiumVoiceHelper;
import braverix.reaxium_access_control.framework.nfc.NfcController;
import braverix.reaxium_access_control.framework.nfc.NfcRead;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.JsonObjectRequestUtil;
import braverix.reaxium_access_control.framework.util.JsonUtil;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.model.AccessProcessBean;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.model.SecurityObject;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.attendance.activity.ClassRoomAttendanceActivity;
import braverix.reaxium_access_control.modules.attendance.database.access.dao.AccessControlAttendanceDAO;
import braverix.reaxium_access_control.modules.attendance.dialog.UserAccessDialog;
import braverix.reaxium_access_control.modules.attendance.dialog.UserDismissalDialog;
import braverix.reaxium_access_control.modules.attendance.fragment.AttendanceFragment;
import braverix.reaxium_access_control.modules.attendance.model.AccessControlAttendance;
import braverix.reaxium_access_control.modules.attendance.model.Attendance;
import braverix.reaxium_access_control.modules.schoolbus.controller.IdBarcodeScannerController;
import braverix.reaxium_access_control.modules.schoolbus.listeners.OnScanEvent;
import braverix.reaxium_access_control.modules.urovoscanners.events.ScannerEvents;

import java.lang.reflect.Type;
import java.util.Date;

import org.json.JSONObject;

public class AttendanceAccessController extends RedController {

  /**
   * Controller-level direction codes, separate from the TrafficType ids. They are returned by
   * getTypeOfTrafficExecutedByTheUser and used to choose both the process branch and the dialog
   * class.
   */
  public static final int TRAFFIC_IN = 1001;
  public static final int TRAFFIC_OUT = 1002;
  protected static final String TAG = GGGlobalValues.TRACE_ID;

  private Context context;
  /**
   * Session shared by the NFC and barcode callbacks, which read it when a scan arrives. It stays
   * null until initScanners assigns it.
   */
  private Attendance attendance;
  private BaseMainFragment fragmentContainer;
  private ReaxiumUsersDAO reaxiumUsersDAO;
  private AccessControlAttendanceDAO accessControlAttendanceDAO;
  private ReaxiumVoiceHelper reaxiumVoiceHelper;
  private NfcController nfcController;
  /**
   * Built in the constructor and handed to NfcController.startReading in initScanners. It targets
   * the hosting activity with FLAG_ACTIVITY_SINGLE_TOP, so a running instance on top of the stack
   * is reused instead of a new one being started.
   */
  private PendingIntent pendingIntent;
  private IdBarcodeScannerController idBarcodeScannerController;

  /**
   * Callback for scanner lifecycle and data events. Only NEW_DATA_SCANNED produces an access; the
   * other cases keep the scanner running or report that it failed to open.
   */
  private OnScanEvent onBarcodeScannedEvent = (eventID, data) -> {
    switch (eventID) {
      case ScannerEvents.SCAN_STOPPED_FOR_REINITIALIZATION:
        // start scanning again after the scanner has been reset
        Log.i(AttendanceAccessController.TAG, "Starting barcode reading again after a reset");
        idBarcodeScannerController.getScannerAPI().startReading();
        break;
      case ScannerEvents.NEW_DATA_SCANNED:
        // Every scanned string is treated as a document id, with the access type set to
        // DOCUMENT_ID, and is resolved against the local users exactly like a card read.
        SecurityObject securityObject = new SecurityObject();
        securityObject.setAccessType(AccessType.DOCUMENT_ID.getAccessTypeId());
        securityObject.setDocumentId(data);
        executeAUserAccessProcess(attendance, securityObject);
        break;
      case ScannerEvents.SCANNER_CANNOT_BE_TURNED_ON:
        // error opening the scanner
        GGUtil.showAShortToast(getContext(), "The scanner failed opening");
        break;
      case ScannerEvents.SCANNER_IS_OPEN:
        // scanner opened, listen for its scan events
        idBarcodeScannerController.getScannerAPI().registerForScanEvents();
        break;
    }
  };

  public AttendanceAccessController(
    Context context,
    BaseMainFragment fragmentContainer,
    OnControllerResponseListener onControllerResponseListener
  ) {
    // The base RedController keeps the context and listener; the fields below are the singleton
    // DAOs and the voice helper used by every access.
    super(context, onControllerResponseListener);
    this.context = context;
    this.fragmentContainer = fragmentContainer;
    reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(context);
    accessControlAttendanceDAO = AccessControlAttendanceDAO.getInstance(context);
    reaxiumVoiceHelper = ReaxiumVoiceHelper.getInstance(context);
    // On a card read the barcode scanner is reset first, then the card id, taken as a reversed
    // decimal, becomes an RFID SecurityObject for the current session. The lambda reads
    // idBarcodeScannerController only when a card arrives, after the constructor has assigned it
    // at its end.
    nfcController =
      new NfcController(
        getContext(),
        (NfcRead nfcRead) -> {
          idBarcodeScannerController.getScannerAPI().reset();
          SecurityObject securityObject = new SecurityObject();
          securityObject.setCardId(nfcRead.getCardIdAsReversedDecimal());
          securityObject.setAccessType(AccessType.RFID.getAccessTypeId());
          executeAUserAccessProcess(attendance, securityObject);
        }
      );
    nfcController.enableNFC();
    // The cast means the context passed in must be a ClassRoomAttendanceActivity, or construction
    // fails with a ClassCastException. FLAG_MUTABLE lets the system add extras to the intent when
    // it fires.
    pendingIntent =
      PendingIntent.getActivity(
        getContext(),
        0,
        new Intent(getContext(), ((ClassRoomAttendanceActivity) getContext()).getClass())
          .addFlags(
            Intent.FLAG_ACTIVITY_SINGLE_TOP
          ),
        PendingIntent.FLAG_MUTABLE
      );
    idBarcodeScannerController = new IdBarcodeScannerController(context, onBarcodeScannedEvent);
  }

  // send the attendance event to the cloud
  public void sendAttendanceEventToServer(Attendance attendance, int attendanceEventId) {
    if (GGUtil.isNetworkAvailable(context)) {
      Response.Listener<JSONObject> listener = response -> {
        // The anonymous TypeToken subclass keeps the generic ApiResponse<Object> type, which a
        // plain class literal would lose, so JsonUtil can build the response entity.
        Type type = new TypeToken<ApiResponse<Object>>() {}.getType();
        ApiResponse<Object> resp = null;
        // Any parsing failure, including a null response body, is caught and only logged, so the
        // user sees no toast in that case.
        try {
          resp = JsonUtil.getEntityFromJSON(response, type);

          if (resp.getReaxiumResponse().getCode() == GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
            GGUtil.showAShortToast(context, "Attendance Event Registered.");
          } else {
            GGUtil.showAShortToast(context, resp.getReaxiumResponse().getMessage());
          }
        } catch (Exception e) {
          Log.e(TAG, "Unhandled response parameters", e);
        }
      };

      Response.ErrorListener errorListener = error ->
        GGUtil.showAShortToast(context, "There was an error saving the attendance event in the cloud");

      JSONObject requestParameters = this.loadAttendanceEventParameters(attendance, attendanceEventId);
      JsonObjectRequestUtil jsonOblectReq = new JsonObjectRequestUtil(
        Request.Method.POST,
        APPEnvironment.createURL("api/Device/saveDeviceTrafficAttendance", "school_bus_cloud/"),
        requestParameters,
        listener,
        errorListener
      );
      // Caching is turned off so that each POST reaches the server and no stored answer is reused.
      jsonOblectReq.setShouldCache(false);
      MySingletonUtil.getInstance(context).addToRequestQueue(jsonOblectReq);
    } else {
      GGUtil.showAShortToast(
        context,
        "No internet connection, the system fail opening the attendance on the cloud"
      );
    }
  }

  /**
   * Sends one access record to the cloud. The local row is marked as registered only when the
   * server returns the success code. Error replies, network errors and offline mode all leave the
   * row unmarked, so a later device synchronization can still send it.
   */
  public void saveAccessInServer(final AccessProcessBean accessProcessBean, Attendance attendance, User user) {
    if (GGUtil.isNetworkAvailable(context)) {
      Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          Type type = new TypeToken<ApiResponse<Object>>() {}.getType();
          ApiResponse<Object> resp = JsonUtil.getEntityFromJSON(response, type);

          if (resp.getReaxiumResponse().getCode() == GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
            // accessId is the row id returned by insertUserAccess when the access was stored,
            // converted to a String for the DAO.
            accessControlAttendanceDAO.markAsRegisteredInCloud(String.valueOf(accessProcessBean.getAccessId()));
            GGUtil.showAShortToast(
              AttendanceAccessController.this.context,
              "user access registered in cloud successfully"
            );
          } else {
            GGUtil.showAShortToast(
              AttendanceAccessController.this.context,
              resp.getReaxiumResponse().getMessage()
            );
          }
        }
      };
      Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          GGUtil.showAShortToast(
            AttendanceAccessController.this.context,
            "There was an error saving the access in the cloud"
          );
        }
      };

      JSONObject requestParameters = this.loadRequestParameters(accessProcessBean, attendance, user);
      JsonObjectRequestUtil jsonOblectReq = new JsonObjectRequestUtil(
        Request.Method.POST,
        APPEnvironment.createURL("api/Device/saveTrafficAttendance", "school_bus_cloud/"),
        requestParameters,
        listener,
        errorListener
      );
      jsonOblectReq.setShouldCache(false);
      MySingletonUtil.getInstance(context).addToRequestQueue(jsonOblectReq);
    } else {
      GGUtil.showAShortToast(
        context,
        "No internet connection, remember synchronize the device for send access record to the cloud"
      );
    }
  }

  /**
   * Builds {"ReaxiumParameters":{"Device":{...}}}. If any put throws, the exception is logged and
   * the partially filled object is still returned and sent. This payload uses the activity's
   * system id, the device id from GGUtil and the user in session, not fields of the Attendance.
   */
  private JSONObject loadAttendanceEventParameters(Attendance attendance, int eventId) {
    JSONObject mainObj = new JSONObject();
    try {
      JSONObject ReaxiumParameters = new JSONObject();
      JSONObject Device = new JSONObject();
      Device.put("activity_id", attendance.getActivity().getActivityIdSystem());
      Device.put("place_id", attendance.getPlace().getPlaceId());
      Device.put("traffic_type_id", eventId);
      Device.put("traffic_attendance_date", GGUtil.getDateFormatted(new Date()));
      Device.put("trace_id", attendance.getTraceId());
      Device.put("device_id", GGUtil.getDeviceId(getContext()));
      Device.put("user_id", GGUtil.getUserInSession(getContext()).getUserId());
      ReaxiumParameters.put("Device", Device);
      mainObj.put("ReaxiumParameters", ReaxiumParameters);
    } catch (Exception e) {
      Log.e(TAG, "", e);
    }
    return mainObj;
  }

  /**
   * Builds {"ReaxiumParameters":{"UserAccess":{...}}} for a single access. Unlike the event
   * payload, the device id comes from the Attendance and the activity id from
   * getActivity().getId(). A failed put is logged and the partial object is returned.
   */
  private JSONObject loadRequestParameters(AccessProcessBean accessProcessBean, Attendance attendance, User user) {
    JSONObject mainObj = new JSONObject();
    try {
      JSONObject ReaxiumParameters = new JSONObject();
      JSONObject UserAccess = new JSONObject();
      UserAccess.put("user_id", accessProcessBean.getUser().getUserId());
      UserAccess.put("device_id", attendance.getDeviceId());
      UserAccess.put("traffic_type", accessProcessBean.getTrafficTypeId());
      // The access type comes from the user record, while traffic_type carries the IN or OUT id
      // stored in the bean.
      UserAccess.put("access_type", user.getAccessTypeId());
      UserAccess.put("traffic_info", accessProcessBean.getTrafficInfo());
      UserAccess.put("trace_id", attendance.getTraceId());
      UserAccess.put("activity_id", attendance.getActivity().getId());
      UserAccess.put("place_id", attendance.getPlace().getPlaceId());
      ReaxiumParameters.put("UserAccess", UserAccess);
      mainObj.put("ReaxiumParameters", ReaxiumParameters);
    } catch (Exception e) {
      Log.e(TAG, "", e);
    }
    return mainObj;
  }

  /**
   * Looks up the user's last stored access for this session's trace id and returns the opposite
   * direction. Example: if the last record has access type "in" (compared ignoring case), the
   * result is TRAFFIC_OUT. If there is no record, it is treated as OUT, so the first scan of a
   * session is always TRAFFIC_IN.
   */
  public int getTypeOfTrafficExecutedByTheUser(User user, Attendance attendance) {
    AccessControlAttendance accessControlAttendance = accessControlAttendanceDAO.getLastAccess(
      user.getUserId() + "",
      attendance.getTraceId()
    );
    String typeOfTheLastTraffic = accessControlAttendance == null
      ? TrafficType.OUT.getTrafficTypeName()
      : accessControlAttendance.getAccessType();
    return typeOfTheLastTraffic.equalsIgnoreCase(TrafficType.IN.getTrafficTypeName())
      ? TRAFFIC_OUT
      : TRAFFIC_IN;
  }

  /**
   * Uses the same lookup as getTypeOfTrafficExecutedByTheUser, but reports true only when the last
   * stored record for this trace id is IN.
   */
  public boolean isOnAttendance(User user, Attendance attendance) {
    AccessControlAttendance accessControlAttendance = accessControlAttendanceDAO.getLastAccess(
     user.getUserId() + "",
      attendance.getTraceId()
    );
    String typeOfTheLastTraffic = accessControlAttendance == null
      ? TrafficType.OUT.getTrafficTypeName()
      : accessControlAttendance.getAccessType();
    return typeOfTheLastTraffic.equalsIgnoreCase(TrafficType.IN.getTrafficTypeName());
  }

  /**
   * Order matters here. The welcome is spoken, the IN row is inserted, and then the dialog is
   * shown. The row id from the insert goes into the bean, so saveAccessInServer can later mark
   * that exact row.
   */
  private AccessProcessBean executeAnINAccessProcess(User user, Attendance attendance) {
    AccessProcessBean accessProcessBean = null;
    // This timestamp belongs to the bean. The stored row gets its own new Date() in
    // fillAccessControlAttendance, so the two times can differ by a few milliseconds.
    Date theDateOfTheAccess = new Date();
    reaxiumVoiceHelper.speakEvent(ReaxiumVoiceHelper.WELCOME_MESSAGE, user.getFirstName());
    AccessControlAttendance accessControlAttendance = fillAccessControlAttendance(
      user,
      attendance,
      TrafficType.IN.getTrafficTypeName()
    );
    long accessId = accessControlAttendanceDAO.insertUserAccess(accessControlAttendance);
    showDialog(TRAFFIC_IN, user, "", null);
    accessProcessBean =
      fillProcessAccessBean(user, TrafficType.IN.getTrafficTypeId(), TrafficType.IN.getTrafficTypeName(), accessId);
    accessProcessBean.setDate(theDateOfTheAccess);
    // The IN message resource is formatted with three values in order: the full name, the place
    // name and the activity name.
    accessProcessBean.setTrafficInfo(
      String.format(
        context
          .getResources()
          .getString(R.string.in_access_message_attendance_to_push),
        user.getFirstName() + " " + user.getFirstLastName(),
        attendance.getPlace().getPlaceName(),
        attendance.getActivity().getName()
      )
    );
    return accessProcessBean;
  }

  /**
   * Mirrors the IN process, but speaks the goodbye message, stores an OUT row and shows the
   * dismissal dialog.
   */
  private AccessProcessBean executeAnOUTAccessProcess(User user, final Attendance attendance) {
    AccessProcessBean accessProcessBean = null;
    Date theDateOfTheAccess = new Date();
    reaxiumVoiceHelper.speakEvent(ReaxiumVoiceHelper.GOOD_BY_MESSAGE, user.getFirstName());
    AccessControlAttendance accessControlAttendance = fillAccessControlAttendance(
      user,
      attendance,
      TrafficType.OUT.getTrafficTypeName()
    );
    long accessId = accessControlAttendanceDAO.insertUserAccess(accessControlAttendance);
    showDialog(TRAFFIC_OUT, user, "", null);
    accessProcessBean =
      fillProcessAccessBean(
        user,
        TrafficType.OUT.getTrafficTypeId(),
        TrafficType.OUT.getTrafficTypeName(),
        accessId
      );
    accessProcessBean.setDate(theDateOfTheAccess);
    // The OUT message resource gets only two values, the full name and the activity name, with no
    // place.
    accessProcessBean.setTrafficInfo(
      String.format(
        context
          .getResources()
          .getString(R.string.out_access_message_attendance_to_push),
        user.getFirstName() + " " + user.getFirstLastName(),
        attendance.getActivity().getName()
      )
    );
    return accessProcessBean;
  }

  private AccessProcessBean fillProcessAccessBean(
    User user,
    int trafficTypeId,
    String trafficTypeName,
    long accessId
  ) {
    AccessProcessBean accessProcessBean = new AccessProcessBean();
    accessProcessBean.setUser(user);
    accessProcessBean.setAccessId(accessId);
    accessProcessBean.setTrafficTypeId(trafficTypeId);
    accessProcessBean.setTrafficTypeName(trafficTypeName);
    return accessProcessBean;
  }

  /**
   * Builds the local row. The access date is stored as epoch milliseconds, and trafficAccess holds
   * the direction name that getLastAccess results are later compared against.
   */
  private AccessControlAttendance fillAccessControlAttendance(
    User user,
    Attendance attendance,
    String trafficAccess
  ) {
    Date theDateOfTheAccess = new Date();
    AccessControlAttendance accessControlAttendance = new AccessControlAttendance();
    accessControlAttendance.setUserId(user.getUserId());
    accessControlAttendance.setUserAccessType(user.getAccessTypeName());
    accessControlAttendance.setAccessType(trafficAccess);
    accessControlAttendance.setActivityId(attendance.getActivity().getId());
    accessControlAttendance.setTraceId(attendance.getTraceId());
    accessControlAttendance.setAccessDate(theDateOfTheAccess.getTime());
    return accessControlAttendance;
  }

  /**
   * The user is resolved from the card id or document id in the security object. A null result
   * flows into executeAccess, which shows the not-registered toast.
   */
  public void executeAUserAccessProcess(
    Attendance attendance,
    SecurityObject securityObject
  ) {
    User userWhoMadeTheAccess = GGUtil.getTheUserFromTheSecurityObject(
      securityObject,
      reaxiumUsersDAO
    );
    executeAccess(userWhoMadeTheAccess, attendance);
  }

  public void executeAccess(User userWhoMadeTheAccess, Attendance attendance) {
    // Admin users and unknown users produce only a toast. Nothing is stored, announced or sent for
    // them.
    if (userWhoMadeTheAccess != null) {
      // the user is not an admin user
      if (!GGUtil.isAnAdminUser(userWhoMadeTheAccess)) {
        AccessProcessBean accessProcessBean = null;
        // Each scan toggles the user's state: a user already IN is processed as OUT, and anyone
        // else as IN.
        int trafficType = getTypeOfTrafficExecutedByTheUser(userWhoMadeTheAccess, attendance);
        switch (trafficType) {
          case TRAFFIC_IN:
            accessProcessBean = executeAnINAccessProcess(userWhoMadeTheAccess, attendance);
            ((AttendanceFragment) fragmentContainer).refreshAfterAnINAccess(userWhoMadeTheAccess);
            break;
          case TRAFFIC_OUT:
            accessProcessBean =
              executeAnOUTAccessProcess(userWhoMadeTheAccess, attendance);
            ((AttendanceFragment) fragmentContainer).refreshAfterAnOutAccess(userWhoMadeTheAccess);
            break;
        }
        // getTypeOfTrafficExecutedByTheUser returns only TRAFFIC_IN or TRAFFIC_OUT, so one branch
        // always fills the bean before it is sent. By this point the local row and the fragment
        // refresh are already done, even if the upload then fails.
        saveAccessInServer(accessProcessBean, attendance, userWhoMadeTheAccess);
      } else {
        GGUtil.showAShortToast(context, R.string.admin_not_need_to_access);
      }
    } else {
      GGUtil.showAShortToast(context, R.string.user_not_registered_in_reaxium);
    }
  }

  /**
   * Callers pass only TRAFFIC_IN, which opens UserAccessDialog, or TRAFFIC_OUT, which opens
   * UserDismissalDialog. Both current callers pass an empty message and no dismiss listener, so
   * the listener step is skipped.
   */
  private void showDialog(
    int eventType,
    User theUser,
    String infoToPonerse,
    DialogInterface.OnDismissListener onDismissListener
  ) {
    T4SSDialog t4ssDialog = null;
    switch (eventType) {
      case TRAFFIC_IN:
        t4ssDialog = new UserAccessDialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        break;
      case TRAFFIC_OUT:
        t4ssDialog = new UserDismissalDialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        break;
    }
    if (onDismissListener != null) {
      t4ssDialog.setOnDismissListener(onDismissListener);
    }
    t4ssDialog.updateUserInfo(theUser);
    t4ssDialog.addMessageInfo(infoToPonerse);
    t4ssDialog.show();
  }

  /**
   * This call must come before any scan is handled, because it stores the session that both
   * callbacks use. RFID reading starts only when the global flag and the shared preference
   * RFID_CONTROL_INNOFF are both true. The barcode scanner depends only on its global flag.
   */
  public void initScanners(Attendance currentAttendance) {
    attendance = currentAttendance;
    if (
      GGGlobalValues.RFID_SCANNER_ON && getSharedPreferenceUtil().getBoolean("RFID_CONTROL_INNOFF")
    ) {
      nfcController.startReading(pendingIntent);
    }
    if (GGGlobalValues.BARCODE_SCANNER_TURNED_ON) {
      idBarcodeScannerController.getScannerAPI().initializeForContinuousReading();
    }
  }

  /**
   * Uses the same conditions as initScanners, so only the readers that were started get stopped.
   */
  public void stopScanners() {
    if (
      GGGlobalValues.RFID_SCANNER_ON && getSharedPreferenceUtil().getBoolean("RFID_CONTROL_INNOFF")
    ) {
      nfcController.stopReading();
    }
    if (GGGlobalValues.BARCODE_SCANNER_TURNED_ON) {
      idBarcodeScannerController.getScannerAPI().stopScanner();
    }
  }

  public void onNFCIntent(Intent intent) {
    // Hands an NFC intent received by the activity to NfcController. A card read from it reaches
    // the callback built in the constructor.
    nfcController.resolveNFCIntents(intent);
  }
}

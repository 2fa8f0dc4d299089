/*
 * Runs a school bus route on the device: it loads or starts a route run, turns each GPS fix into a
 * current stop by distance and a current stop by logic, records the stop perimeters the bus
 * touches, and sends driver voice, passenger and server notifications once per trace.
 * handleNewPositions updates the map and passes the fix to processNewLocation, which queues
 * executeNewLocationActions on a one-thread pool. State is shared through busScreenHolder, set by
 * loadTheRoute, and through the bus status, route tracker and notification tables keyed by route
 * and trace id. Server traffic is posted with Volley and stored locally when the network, request
 * or response fails. loadTheRoute must run before location, end or skip calls, since they all read
 * busScreenHolder.
 */
package braverix.reaxium_access_control.modules.schoolbus.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.reflect.TypeToken;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.enums.StopTypeEnum;
import braverix.reaxium_access_control.enums.TrafficSituation;
import braverix.reaxium_access_control.environment.APPEnvironment;
import braverix.reaxium_access_control.framework.activity.BaseMainActivity;
import braverix.reaxium_access_control.framework.controller.T4SSController;
import braverix.reaxium_access_control.framework.database.AccessControlDAO;
import braverix.reaxium_access_control.framework.database.AnonymousStudentAccessControlDAO;
import braverix.reaxium_access_control.framework.database.BusStatusDAO;
import braverix.reaxium_access_control.framework.database.DeviceDAO;
import braverix.reaxium_access_control.framework.database.DeviceTrafficDAO;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.database.RouteNotificationsDAO;
import braverix.reaxium_access_control.framework.database.RouteStopUsersDAO;
import braverix.reaxium_access_control.framework.database.RouteTrackerDAO;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.handlers.ReaxiumVoiceHelper;
import braverix.reaxium_access_control.framework.queue.ThreadPool;
import braverix.reaxium_access_control.framework.session.SessionService;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.JsonObjectRequestUtil;
import braverix.reaxium_access_control.framework.util.JsonUtil;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.framework.util.PolyUtil;
import braverix.reaxium_access_control.framework.util.ReaxiumErrorReporter;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.model.AccessControl;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.BusStatus;
import braverix.reaxium_access_control.model.LocationObject;
import braverix.reaxium_access_control.model.Position;
import braverix.reaxium_access_control.model.ReaxiumLatLng;
import braverix.reaxium_access_control.model.RouteNotification;
import braverix.reaxium_access_control.model.RouteStatusInServer;
import braverix.reaxium_access_control.model.RouteTracker;
import braverix.reaxium_access_control.model.Stops;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.threads.StopProximityCirclesCalculatorThread;
import braverix.reaxium_access_control.modules.location_services.controller.DeviceLocationController;
import braverix.reaxium_access_control.modules.schoolbus.dialog.FullScreenConfirmationDialog;
import braverix.reaxium_access_control.modules.schoolbus.dialog.PassengersDialog;
import braverix.reaxium_access_control.modules.schoolbus.fragment.SchoolBusScreenFragment;
import braverix.reaxium_access_control.modules.schoolbus.globals.RoutingGlobals;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenHolder;
import braverix.reaxium_access_control.modules.turnbyturn.bean.NextStep;
import braverix.reaxium_access_control.modules.turnbyturn.controller.TurnByTurnController;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Builds on the base controller for getContext and baseFragment; every route step below reads the
 * busScreenHolder that loadTheRoute stores.
 */
public class SchoolBusRouteController extends T4SSController {

   /**
    * Stop orders start at 1. findTheFirstStop turns this into list index 0, and
    * getTheNextStopNonProcessed uses it when no stop has been processed yet.
    */
   private static final int FIRST_STOP_ORDER = 1;
   private static final int NO_STOP_FOUND_YET = 0;
   /**
    * Starting distance in getTheClosestPosition. It is larger than any measured distance in
    * meters, so the first perimeter point measured replaces it. It is returned unchanged only when
    * the perimeter list is empty.
    */
   private static final double FAR_FAR_AWAY_DISTANCE = 1e12;
   // maximumDistanceFromDevice: distance at which a perimeter is consider close to the device (10) METERS
   private static final int maximumDistanceFromDevice = 10;
   /**
    * Fallback radius in meters for handleLeftStopNotification when the previous stop has no stop
    * ratio of its own.
    */
   private static final int maximumMetersToConsiderateClose = 150;
   private static final int maximumMetersToConsiderateCloseToTheStop = 75;
   private static final int maximumMetersToConsiderateOnTheStop = 10;

   private SharedPreferenceUtil sharedPreferenceUtil;
   private BusStatusDAO busStatusDAO;
   private DeviceDAO deviceDAO;
   private AccessControlDAO accessControlDAO;
   private ReaxiumUsersDAO reaxiumUsersDAO;
   private AnonymousStudentAccessControlDAO anonymousStudentAccessControlDAO;
   private RouteTrackerDAO routeTrackerDAO;
   private RouteNotificationsDAO routeNotificationsDAO;
   private ReaxiumVoiceHelper reaxiumVoiceHelper;
   private TurnByTurnController turnByTurnController;
   private BusScreenHolder busScreenHolder;
   private RouteStopUsersDAO routeStopUsersDAO;
   private DeviceLocationController deviceLocationController;
   private DeviceTrafficDAO deviceTrafficDAO;
   /**
    * Only the four-argument constructor creates it. With no queue, loadRouteOnMemoryAndScreen runs
    * inline, while processNewLocation submits to it directly.
    */
   private ThreadPool processQueue = null;
   /**
    * Carries SHOW_PASSENGERS_OF_THE_STOP and LEFT_STOP_NOTIFICATION messages from the location
    * worker to the screen side.
    */
   private Handler processUiCommunicationHandler;
   private SchoolBusAccessController schoolBusAccessController;
   /**
    * Holds the open passengers dialog; its cancel and dismiss listeners set it back to null.
    */
   private PassengersDialog passengerDialog;
   /**
    * Translated word for route. Only the four-argument constructor sets it; the dialog titles and
    * server toasts format it.
    */
   private String routeTranslated;

   /**
    * Creates the DAOs and helpers only. It has no queue, UI handler, access controller or
    * translated route word, so it cannot be used for location processing or for the end-route
    * dialogs.
    */
   public SchoolBusRouteController(Context context, BaseMainFragment baseFragment) {
      super(context, baseFragment);
      initController();
   }

   /**
    * Full constructor used by the route screen. initController runs before getContext is used for
    * the translated word, and the queue is created last.
    */
   public SchoolBusRouteController(Context context, BaseMainFragment baseFragment, SchoolBusAccessController schoolBusAccessController, Handler processUiCommunicationHandler) {
      super(context, baseFragment);
      initController();
      this.routeTranslated = GGUtil.getWordMeaning(getContext().getString(R.string.route), getContext());
      this.schoolBusAccessController = schoolBusAccessController;
      this.processUiCommunicationHandler = processUiCommunicationHandler;

      // A single worker means queued route loads and location jobs are not run side by side
      // against the shared holder and route tables.
      processQueue = new ThreadPool(1, SchoolBusRouteController.class.getSimpleName());
   }

   @Override
   protected SchoolBusScreenFragment getMyFragment(){
      return (SchoolBusScreenFragment) baseFragment;
   }

   /**
    * Takes the shared DAO and voice helper instances from getInstance and builds its own
    * turn-by-turn and device-location controllers.
    */
   private void initController() {
      this.turnByTurnController = new TurnByTurnController(getContext());
      this.sharedPreferenceUtil = SharedPreferenceUtil.getInstance(getContext());
      this.busStatusDAO = BusStatusDAO.getInstance(getContext());
      this.routeStopUsersDAO = RouteStopUsersDAO.getInstance(getContext());
      this.reaxiumVoiceHelper = ReaxiumVoiceHelper.getInstance(getContext());
      this.deviceDAO = DeviceDAO.getInstance(getContext());
      this.deviceLocationController = new DeviceLocationController(getContext());
      this.accessControlDAO = AccessControlDAO.getInstance(getContext());
      this.reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(getContext());
      this.deviceTrafficDAO = DeviceTrafficDAO.getInstance(getContext());
      this.anonymousStudentAccessControlDAO = AnonymousStudentAccessControlDAO.getInstance(getContext());
      this.routeTrackerDAO = RouteTrackerDAO.getInstance(getContext());
      this.routeNotificationsDAO = RouteNotificationsDAO.getInstance(getContext());
   }

   /**
    * Speak event using reaxium voice helper
    */
   public void spearEvent(int eventType, String... params) {
      if (reaxiumVoiceHelper != null) {
         reaxiumVoiceHelper.speakEvent(eventType, params);
      }
   }

   /**
    * Passes the instruction and its id on to the voice helper, and does nothing when no helper is
    * set.
    */
   public void speakNavigation(String navigationInstruction, String navigationId) {
      if (reaxiumVoiceHelper != null) {
         reaxiumVoiceHelper.speakNavigation(navigationInstruction, navigationId);
      }
   }

   public void shootDownVoice() {
      if (reaxiumVoiceHelper != null) {
         reaxiumVoiceHelper.shutdown();
      }
   }

   /**
    * Get the last device location available from the database.
    */
   public LatLng getLastDeviceLocationOnDataBase() {
      // Returns the last location stored by the location controller rather than the fix currently
      // being handled; the server payloads and traffic backups read it too.
      return deviceLocationController.getLastDeviceLocationAvailable();
   }

   /**
    * Filters by trace id as well as route id, so only accesses from the current run of the route
    * are returned.
    */
   public List<AccessControl> getTheUsersONTheBus(long routeId, String traceId) {
      return this.accessControlDAO.getWhoIsInTheRoute(routeId, traceId);
   }

   /**
    * Fills the toolbar and both counters from the holder. createTheRouteFromScratch does not set a
    * bus status on the holder, so a new run shows 0 on board unless the holder already carried
    * one.
    */
   public void setTheScreenValues() {
      ((BaseMainActivity) getContext()).setToolBarTitle(busScreenHolder.getRouteSelected().getRouteName());

      if(busScreenHolder.getBusStatus() != null){
         getMyFragment().refreshTheUsersOnBoardCounter(busScreenHolder.getBusStatus().getUserCount());
      } else{
         getMyFragment().refreshTheUsersOnBoardCounter(0);
      }

      // Passes both the logic stop and the distance stop, so the fragment can show either one
      // depending on their flags.
      getMyFragment().refreshUsersAtTheNextStopCounter(busScreenHolder.getActualStop(), busScreenHolder.getActualStopByDistance());
   }

   /**
    * Starts a run: a trace id such as "42_1700000000123" (device id, underscore, current millis)
    * ties together every status, tracker, notification and traffic row of this run. The holder is
    * filled first because the DAO, server and notification calls below read the trace id from it.
    */
   public void createTheRouteFromScratch() {
      Stops firstStop = findTheFirstStop(busScreenHolder);
      String traceId = GGUtil.getDeviceId(getContext()) + "_" + System.currentTimeMillis();

      busScreenHolder.setTraceId(traceId);
      busScreenHolder.setActualStop(firstStop);
      busScreenHolder.setActualStopByDistance(firstStop);
      // The first location comes from the stored last location, because no fix has been handled
      // yet for this run.
      busScreenHolder.setSchoolBusActualLocation(getLastDeviceLocationOnDataBase());

      // Creates the bus status row that later fixes compare against. getLastStop, isANewStopFound
      // and transformCurrentStopByLogic all need this row to exist.
      busStatusDAO.initBusRoute(busScreenHolder.getRouteSelected().getRouteId(), firstStop.getStopOrder(), busScreenHolder.getTraceId());
      initARouteInTheServer(Long.parseLong(GGUtil.getDeviceId(getContext())), firstStop.getStopId(), busScreenHolder.getRouteSelected().getRouteId(), busScreenHolder.getTraceId());
      // A stub with order 0 makes getNextStopByOrderAndRoute look up the stop after order 0, so
      // the passengers of the opening stop get their next-stop notice as the run starts.
      handleNotificationToUsersRelatedWithTheNextStop(this.getAnStopWithOrderAndIdZero());
      // The driver hears the first stop name; the notification row keeps it from repeating for
      // this trace and stop order.
      handleNextStopNotificationToDriver(firstStop);
   }

   /**
    * Looks for the stop with order 1. If there is none, it takes element 0 of the route's stop
    * list, whatever its order. An empty list throws IndexOutOfBoundsException.
    */
   Stops findTheFirstStop(BusScreenHolder busScreenHolder) {
      Stops firstStop = routeStopUsersDAO.getStopByOrderAndRoute(FIRST_STOP_ORDER, busScreenHolder.getRouteSelected().getRouteId());
      if (firstStop == null) {
         List<Stops> stopsOfARoute = routeStopUsersDAO.getStopsOfARoute(busScreenHolder.getRouteSelected().getRouteId());
         firstStop = stopsOfARoute.get(FIRST_STOP_ORDER - 1);
      }
      return firstStop;
   }

   /**
    * Runs the load on the worker when there is one, so it is queued ahead of later location jobs;
    * otherwise it runs on the caller's thread.
    */
   public void loadRouteOnMemoryAndScreen(final BusScreenHolder busScreenHolder) {

      if (processQueue != null) {
         processQueue.submit(() -> loadTheRoute(busScreenHolder));
      } else {
         loadTheRoute(busScreenHolder);
      }
   }

   /**
    * Stops the worker. A controller built with the two-argument constructor has none, and this
    * call then does nothing.
    */
   public void destroyThreadPool() {
      if (processQueue != null) {
         processQueue.stop();
      }
   }

   /**
    * Stores the holder first, because every helper called below reads the field rather than the
    * parameter. A turn-by-turn object is set only when the controller returns one;
    * executeNewLocationActions skips guidance when it is null.
    */
   public void loadTheRoute(BusScreenHolder busScreenHolder) {
      this.busScreenHolder = busScreenHolder;
      this.busScreenHolder.setTurnByTurnJsonObject(this.turnByTurnController.getTurnByTurnByRouteId(busScreenHolder.getRouteSelected().getRouteId()));

      try {
         // A polyline that fails to decode is logged, and the holder's polylines stay as they
         // were.
         this.busScreenHolder.setRoutePolyLines(PolyUtil.decode(busScreenHolder.getRouteSelected().getRoutePolyLine()));
      } catch (Exception ex) {
         Log.i(TAG, "", ex);
      }

      // perimeter points around each stop, used to find which stop the device is near
      StopProximityCirclesCalculatorThread stopProximityCirclesCalculatorThread = new StopProximityCirclesCalculatorThread(null, null, null);
      // getTheNearestPerimeterPoint reads this map back using the stop order as the key.
      this.busScreenHolder.setStopsRadioMap(stopProximityCirclesCalculatorThread.getProximityCircles(busScreenHolder.getRouteSelected().getStops()));
      this.busScreenHolder.setUsersIdToNotify(routeStopUsersDAO.getAllUsersIdOfARoute(busScreenHolder.getRouteSelected().getRouteId()));

      // An existing status row means the run is being resumed: trace id, both current stops and
      // the close flag come from storage instead of a new trace.
      BusStatus busStatus = busStatusDAO.getBusStatus(busScreenHolder.getRouteSelected().getRouteId());
      if (busStatus != null) {
         this.busScreenHolder.setBusStatus(busStatus);
         this.busScreenHolder.setTraceId(busStatus.getTraceId());
         this.busScreenHolder.setActualStop(routeStopUsersDAO.getStopByOrderAndRoute(busStatus.getStopOrder(), busScreenHolder.getRouteSelected().getRouteId()));
         this.busScreenHolder.setActualStopByDistance(routeStopUsersDAO.getStopByOrderAndRoute(busStatus.getStopOrderByDistance(), busScreenHolder.getRouteSelected().getRouteId()));
         // Restores the close flag saved by updateBusStatus onto the logic stop. It throws if no
         // stop matches the stored order.
         this.busScreenHolder.getActualStop().setClose(busStatus.isTheStopClose());
         this.busScreenHolder.setSchoolBusActualLocation(this.getLastDeviceLocationOnDataBase());

         try {
            // A failed anonymous count is logged, and the holder keeps its previous count.
            int anonymousStudentCount = anonymousStudentAccessControlDAO.getAnonymousCountByTraceId(busStatus.getTraceId());
            this.busScreenHolder.setAnonymousStudentCount(anonymousStudentCount);
         } catch (Exception ex) {
            Log.e(TAG, "", ex);
         }

         this.setTheScreenValues();
      } else {
         this.createTheRouteFromScratch();
         this.setTheScreenValues();
      }
   }

   /**
    * Picks the dialog from the stored status. For example, a user count of 3 shows the interrupt
    * dialog with "3" in its message; a count of 0, or no status, shows the end dialog.
    */
   public void endTheRoute() {
      Dialog endRouteDialog;
      BusStatus busStatus = busStatusDAO.getBusStatus(busScreenHolder.getRouteSelected().getRouteId());

      boolean isRouteToInterrupt = busStatus != null && busStatus.getUserCount() != 0;
      String dialogTitle, dialogMessage;

      if (isRouteToInterrupt){
         dialogTitle = getContext().getString(R.string.interrupt_route_confirmation);
         // Fills the title template with the translated route word in upper case.
         dialogTitle = String.format(dialogTitle, routeTranslated.toUpperCase());

         dialogMessage = getContext().getString(R.string.warining_route_interruption_title);
         String studentsTranslated = GGUtil.getWordMeaning(getContext().getString(R.string.students), getContext());
         // The user count is turned into a string before formatting.
         dialogMessage = String.format(dialogMessage, routeTranslated, ""+busStatus.getUserCount(), studentsTranslated);

         endRouteDialog = new FullScreenConfirmationDialog(getContext(), android.R.style.Theme_NoTitleBar_Fullscreen, (DialogInterface dialog, int which) -> {
            switch (which) {
               case DialogInterface.BUTTON_POSITIVE:
                  dialog.dismiss();
                  // The flag is computed before the fragment acts. endARouteInTheServer and
                  // interruptARouteInTheServer read it to send IRREGULAR or NORMAL as the traffic
                  // situation.
                  busScreenHolder.setFlaggedRoute(isAFlaggedRoute());
                  getMyFragment().interruptRoute();
                  break;
               case DialogInterface.BUTTON_NEGATIVE:
                  dialog.dismiss();
                  break;
            }
         }, dialogTitle, dialogMessage, R.layout.interrupt_route_dialog);
      } else{
         dialogTitle = getContext().getString(R.string.end_route);
         dialogTitle = String.format(dialogTitle, routeTranslated.toUpperCase());

         dialogMessage = getContext().getString(R.string.congratulation_route_end_title);
         dialogMessage = String.format(dialogMessage, routeTranslated);

         endRouteDialog = new FullScreenConfirmationDialog(getContext(), android.R.style.Theme_NoTitleBar_Fullscreen, (DialogInterface dialog, int which) -> {
            switch (which) {
               case DialogInterface.BUTTON_POSITIVE:
                  dialog.dismiss();
                  // Same flag step as the interrupt path, so a finished route can still be
                  // reported as irregular.
                  busScreenHolder.setFlaggedRoute(isAFlaggedRoute());
                  getMyFragment().endRoute();
                  break;
               case DialogInterface.BUTTON_NEGATIVE:
                  dialog.dismiss();
                  break;
            }
         }, dialogTitle, dialogMessage, R.layout.end_route_dialogue);
      }

      ((FullScreenConfirmationDialog)endRouteDialog).setViewDetails(busScreenHolder.getActionDialogViewDetails());
      endRouteDialog.show();
   }

   /**
    * This is the screen wire piece as all the process is here. handle the positions messages produced
    * by the location service each time it has a new location
    *
    * @param reaxiumLocation; Location object
    */
   public void handleNewPositions(LocationObject reaxiumLocation) {
      // The holder's location is set first, and processNewLocation then reads it back. Any
      // Throwable is logged and reported, so a bad fix does not escape to the location source.
      try {
         busScreenHolder.setSchoolBusActualLocation(new LatLng(reaxiumLocation.getLatitude(), reaxiumLocation.getLongitude()));
         // The map marker moves on the calling thread, before the stop logic is queued.
         getMyFragment().getMapController().refreshMarkerLocation(reaxiumLocation);
         this.processNewLocation(busScreenHolder.getSchoolBusActualLocation());
      } catch (Throwable thror) {
         Log.e(GGGlobalValues.TRACE_ID, "[TRACING LOCATION PROCESS] Error managing a new position ", thror);
         ReaxiumErrorReporter.reportAnError(getContext(), new Exception("NON USER VISIBLE ERROR, error managing a new location", thror));
      }
   }

   /**
    * Fires once per trace, route and stop order under the "STOP_ARRIVE_DRIVER" name. The voice is
    * skipped when accesses were already recorded near this stop, but the passengers message is
    * still posted and the notification is registered either way.
    */
   private void handleStopArriveNotificationToDriver(Stops stop) {
      boolean isAlreadySent = routeNotificationsDAO.isTheNotificationAlreadySent(busScreenHolder.getTraceId(), busScreenHolder.getRouteSelected().getRouteId().intValue(), stop.getStopOrder(), "STOP_ARRIVE_DRIVER");
      if (!isAlreadySent) {
         boolean accessesGenerated = wereAccessesGeneratedAndLocatedAtThisStop(stop.getStopId().intValue(), busScreenHolder.getTraceId());
         if (!accessesGenerated) {
            reaxiumVoiceHelper.speakEvent(ReaxiumVoiceHelper.STOP_ARRIVE_MESSAGE, stop.getStopName());
         }

         processUiCommunicationHandler.sendMessage(processUiCommunicationHandler.obtainMessage(RoutingGlobals.SHOW_PASSENGERS_OF_THE_STOP, new AppBean()));
         routeNotificationsDAO.registerANotification(busScreenHolder.getTraceId(), busScreenHolder.getRouteSelected().getRouteId().intValue(), stop.getStopOrder(), "STOP_ARRIVE_DRIVER", "WARNING");


      }
   }

   public void showPassengersDialogRelatedToTheStop() {
      // The filter shows only users whose action on the stop is non-zero.
      passengerDialog = new PassengersDialog(getContext(), passengerList -> {
         List<User> passengersToShow = new ArrayList<>();
         for (User user : passengerList) {
            if (user.getActionOnTheStop() != 0) {
               passengersToShow.add(user);
            }
         }
         return passengersToShow;
      });

      // Uses the distance stop unless it is far from the device, in which case it uses the logic
      // stop.
      Stops stopToConsider = getTheStopDependingOnTheDistance();

      passengerDialog.setStudentsOnBoardDialog(true);
      // For stop "Main St" with order 4 and time "07:45:00", the inserted text is "Main St
      // #4Scheduled: 07:45".
      String passengerDialogTitle = String.format(getContext().getString(R.string.passengers_related_to), stopToConsider.getStopName() + " #" + stopToConsider.getStopOrder() + "Scheduled: " + formatTime(stopToConsider.getStopTime()));
      passengerDialog.setPassengerDialogTitle(passengerDialogTitle);
      passengerDialog.setDialogControllers(schoolBusAccessController, busScreenHolder);
      passengerDialog.setPassengersQuery("getAllPassengersRelatedToTheStop");
      passengerDialog.setViewDetails(busScreenHolder.getActionDialogViewDetails());
      // Both the cancel and the dismiss listener clear the field, so a later
      // showPassengersDialogRelatedToTheStop always creates a fresh dialog.
      passengerDialog.setOnCancelListener((dialog) -> {
         passengerDialog = null;
         Log.i(GGGlobalValues.TRACE_ID, "PASSENGER DIALOG HAS BEEN CLOSED");
      });
      passengerDialog.setOnDismissListener((dialog -> {
         passengerDialog = null;
      }));
      passengerDialog.show();
   }

   public void closePassengerDialog() {
      // Sends a broadcast instead of dismissing passengerDialog directly, so any receiver
      // registered for "CLOSE_ALL_DIALOGS" acts on it.
      GGUtil.sendBroadCast(getContext(), "CLOSE_ALL_DIALOGS");
   }

   /**
    * Sends server traffic type 15 for the distance stop, at most once per trace, route and stop
    * order under "STOP_ARRIVE_SERVER".
    */
   private void handleStopArriveNotificationInServer(Stops stop) {
      boolean isAlreadySent = routeNotificationsDAO.isTheNotificationAlreadySent(busScreenHolder.getTraceId(), busScreenHolder.getRouteSelected().getRouteId().intValue(), stop.getStopOrder(), "STOP_ARRIVE_SERVER");
      if (!isAlreadySent) {
         sendTrafficToTheServer(Long.parseLong(GGUtil.getDeviceId(getContext())), stop.getStopId(), busScreenHolder.getRouteSelected().getRouteId(), busScreenHolder.getTraceId(), 15l);
         routeNotificationsDAO.registerANotification(busScreenHolder.getTraceId(), busScreenHolder.getRouteSelected().getRouteId().intValue(), stop.getStopOrder(), "STOP_ARRIVE_SERVER", "WARNING");
      }
   }

   /**
    * Runs before updateBusStatus in the same pass, so getLastStop still returns the stop held
    * before this fix. The dialog close and the UI message happen every time; server traffic type
    * 16 is sent only if tracker points for that stop lie within its radius (stop ratio, or 150 m),
    * and only once.
    */
   private void handleLeftStopNotification() {
      Stops previousStop = getLastStop();
      final int perimeterMaximumToConsiderate = previousStop.getStopRatio() == null ? maximumMetersToConsiderateClose : previousStop.getStopRatio();
      List<RouteTracker> perimetersCloseEnough = routeTrackerDAO.getPerimetersCloseEnoughByStopOrder(busScreenHolder.getTraceId(), busScreenHolder.getRouteSelected().getRouteId().intValue(), previousStop.getStopOrder(), perimeterMaximumToConsiderate);

      closePassengerDialog();
      processUiCommunicationHandler.sendMessage(processUiCommunicationHandler.obtainMessage(RoutingGlobals.LEFT_STOP_NOTIFICATION, new AppBean()));

      if (!perimetersCloseEnough.isEmpty()) {
         boolean isAlreadySent = routeNotificationsDAO.isTheNotificationAlreadySent(busScreenHolder.getTraceId(), busScreenHolder.getRouteSelected().getRouteId().intValue(), previousStop.getStopOrder(), "STOP_LEFT_SERVER");
         if (!isAlreadySent) {
            sendTrafficToTheServer(Long.parseLong(GGUtil.getDeviceId(getContext())), previousStop.getStopId(), busScreenHolder.getRouteSelected().getRouteId(), busScreenHolder.getTraceId(), 16l);
            routeNotificationsDAO.registerANotification(busScreenHolder.getTraceId(), busScreenHolder.getRouteSelected().getRouteId().intValue(), previousStop.getStopOrder(), "STOP_LEFT_SERVER", "WARNING");

         }
      }
   }

   /**
    * Reads the stored status, not the holder. It therefore requires a status row for the route,
    * and returns the stop the status pointed to before the current pass updates it.
    */
   private Stops getLastStop() {
      BusStatus busStatus = busStatusDAO.getBusStatus(busScreenHolder.getRouteSelected().getRouteId());
      return routeStopUsersDAO.getStopByOrderAndRoute(busStatus.getStopOrder(), busScreenHolder.getRouteSelected().getRouteId().intValue());
   }

   /**
    * Speaks the new logic stop's name once per trace and stop order under "NEXT_STOP_DRIVER".
    */
   private void handleNextStopNotificationToDriver(Stops stop) {
      boolean isSent = routeNotificationsDAO.isTheNotificationSent(busScreenHolder.getTraceId(), busScreenHolder.getRouteSelected().getRouteId().intValue(), stop.getStopOrder(), "NEXT_STOP_DRIVER");
      if (!isSent) {
         reaxiumVoiceHelper.speakEvent(ReaxiumVoiceHelper.NEXT_STOP_MESSAGE, stop.getStopName());
         routeNotificationsDAO.registerANotification(busScreenHolder.getTraceId(), busScreenHolder.getRouteSelected().getRouteId().intValue(), stop.getStopOrder(), "NEXT_STOP_DRIVER", "WARNING");

      }
   }

   /**
    * Notifies the stop after the given one. On the last stop the lookup finds nothing and the
    * method returns. Push alarms go only to SIMPLE stops, but the row is registered for every stop
    * type, so the check does not run again for that stop.
    */
   private void handleNotificationToUsersRelatedWithTheNextStop(Stops stop) {
      Stops nextStop = routeStopUsersDAO.getNextStopByOrderAndRoute(stop.getStopOrder(), busScreenHolder.getRouteSelected().getRouteId().intValue());
      if (nextStop == null) {
         return;
      }
      boolean isAlreadySent = routeNotificationsDAO.isTheNotificationSent(busScreenHolder.getTraceId(), busScreenHolder.getRouteSelected().getRouteId().intValue(), nextStop.getStopOrder(), "NEXT_STOP_PASSENGER");
      if (!isAlreadySent) {
         if(nextStop.getStopTypeId() == StopTypeEnum.SIMPLE.getId()){
            getMyFragment().getAlarmController().sendNextStopNotification(nextStop, busScreenHolder.getRouteSelected().getRouteId(), busScreenHolder.getTraceId());
         }
         routeNotificationsDAO.registerANotification(busScreenHolder.getTraceId(), busScreenHolder.getRouteSelected().getRouteId().intValue(), nextStop.getStopOrder(), "NEXT_STOP_PASSENGER", "WARNING");
      }
   }

   /**
    * Same as handleNotificationToUsersRelatedWithTheNextStop, except that the touched stop itself
    * is notified rather than the stop after it. Called after a fake perimeter point, where the bus
    * moved on without arriving.
    */
   private void handleNextStopNotificationAfterASkippedStop(Stops stopTouched) {
      boolean isAlreadySent = routeNotificationsDAO.isTheNotificationSent(busScreenHolder.getTraceId(), busScreenHolder.getRouteSelected().getRouteId().intValue(), stopTouched.getStopOrder(), "NEXT_STOP_PASSENGER");
      if (!isAlreadySent) {
         if(stopTouched.getStopTypeId() == StopTypeEnum.SIMPLE.getId()){
            getMyFragment().getAlarmController().sendNextStopNotification(stopTouched, busScreenHolder.getRouteSelected().getRouteId(), busScreenHolder.getTraceId());
         }
         routeNotificationsDAO.registerANotification(busScreenHolder.getTraceId(), busScreenHolder.getRouteSelected().getRouteId().intValue(), stopTouched.getStopOrder(), "NEXT_STOP_PASSENGER", "WARNING");
      }
   }

   /**
    * Rows store the stop order in their stop id field, as every registerANotification call here
    * passes getStopOrder. Example: arriving at stop 3 registers order 4; if the bus next arrives
    * at stop 5, which has no row, the last row is order 4, so stop 4 is reported skipped once.
    */
   private void handleSkippedStopNotification(Stops stopTouched) {
      RouteNotification previousNotification;
      RouteNotification currentNextStopPassengerNotification = routeNotificationsDAO.getNotificationByStopIdAndName(busScreenHolder.getTraceId(), busScreenHolder.getRouteSelected().getRouteId().intValue(), stopTouched.getStopOrder(), "NEXT_STOP_PASSENGER");
      if (currentNextStopPassengerNotification == null) {
         // no next stop notification is already generated for this stop but we have a previous at least so we can conclude we skipped at least one stop
         previousNotification = routeNotificationsDAO.getLastNotificationByName(busScreenHolder.getTraceId(), busScreenHolder.getRouteSelected().getRouteId().intValue(), "NEXT_STOP_PASSENGER");
         if (previousNotification != null && previousNotification.getStopId() != stopTouched.getStopOrder()) {
            Stops skippedStop = routeStopUsersDAO.getStopByOrderAndRoute(previousNotification.getStopId(), busScreenHolder.getRouteSelected().getRouteId().intValue());
            boolean isAlreadySent = routeNotificationsDAO.isTheNotificationAlreadySent(busScreenHolder.getTraceId(), busScreenHolder.getRouteSelected().getRouteId().intValue(), skippedStop.getStopOrder(), "SKIPPED_STOP_PASSENGER");
            if (!isAlreadySent) {
               getMyFragment().getAlarmController().sendSkippedStopNotification(skippedStop, busScreenHolder.getRouteSelected().getRouteId(), busScreenHolder.getTraceId());
               routeNotificationsDAO.registerANotification(busScreenHolder.getTraceId(), busScreenHolder.getRouteSelected().getRouteId().intValue(), skippedStop.getStopOrder(), "SKIPPED_STOP_PASSENGER", "WARNING");
            }
         }
      }
   }

   /**
    * Queues the work so fixes are handled one at a time on the worker. Any Throwable is reported
    * offline and stays inside the task.
    */
   public void processNewLocation(final LatLng newDeviceLocation) {
      this.processQueue.submit(() -> {
         try {
            executeNewLocationActions(newDeviceLocation);
         } catch (Throwable throwable) {
            ReaxiumErrorReporter.reportAnErrorOffLine(getContext(), throwable);
         }
      });
   }

   /**
    * The order matters: stop by distance, then by logic, then notifications, then counters.
    * updateBusStatus comes last, because handleLeftStopNotification, isANewStopFound and
    * anyChangeFromTheLastCalculation compare against the status stored by the previous fix.
    */
   private void executeNewLocationActions(LatLng newDeviceLocation) {
      //UPDATE TURN BY TURN INSTRUCTION
      if (busScreenHolder.getTurnByTurnJsonObject() != null) {
         NextStep nextStep = this.turnByTurnController.getTurnByTurnInstructionByCurrentLocation(newDeviceLocation, busScreenHolder.getTurnByTurnJsonObject());
         getMyFragment().refreshTurnByTurnData(nextStep);
      }

      // calculate the stops touched and related
      Stops currentStopByDistance = getCurrentStopByDistance(newDeviceLocation);
      // With no distance stop, the pass ends before any status update, so the next fix compares
      // against the same stored status.
      if (currentStopByDistance == null) {
         return;
      }

      Stops currentStopByLogic = transformCurrentStopByLogic(currentStopByDistance);
      busScreenHolder.setActualStop(currentStopByLogic);
      busScreenHolder.setActualStopByDistance(currentStopByDistance);
      refreshRunningStopInTheList(currentStopByLogic);

      // Set by transformCurrentStopByLogic when the logic stop's order differs from the stored
      // status order.
      if (currentStopByLogic.isANewStop()) {
         handleLeftStopNotification();
         handleNextStopNotificationToDriver(currentStopByLogic);

         RouteTracker lastTrackerPoint = routeTrackerDAO.getLastTrackerPoint(busScreenHolder.getRouteSelected().getRouteId().intValue(), busScreenHolder.getTraceId());
         // A fake perimeter point is saved by skipCurrentStop. After a manual skip, the passengers
         // of the new stop are told directly, because the bus never arrived at the skipped stop.
         if (lastTrackerPoint.isFakePerimeter()) {
            handleNextStopNotificationAfterASkippedStop(currentStopByLogic);
         }
      }

      // The on-the-stop flag is set in getCurrentStopByDistance. The logic stop carries it when
      // transformCurrentStopByLogic returned that same distance object.
      if (currentStopByLogic.isOnTheStop()) {
         getMyFragment().getMapController().removeHelperRoute();
         // The skipped-stop check must come before
         // handleNotificationToUsersRelatedWithTheNextStop, which registers a newer
         // NEXT_STOP_PASSENGER row and would change the last row the check reads.
         handleSkippedStopNotification(currentStopByDistance);
         handleStopArriveNotificationToDriver(currentStopByLogic);
         handleStopArriveNotificationInServer(currentStopByDistance);
         handleNotificationToUsersRelatedWithTheNextStop(currentStopByDistance);
      }

      // Refreshes the counters when logic and distance disagree, the logic stop is not processed
      // and the bus is on the distance stop. The next check can refresh them again in the same
      // pass.
      if (!currentStopByLogic.getStopOrder().equals(currentStopByDistance.getStopOrder()) && !currentStopByLogic.getProcessed() && currentStopByDistance.isOnTheStop()) {
         getMyFragment().refreshUsersAtTheNextStopCounter(currentStopByLogic, currentStopByDistance);
      }

      // Also refreshes when either stop order changed since the stored status.
      if (anyChangeFromTheLastCalculation(currentStopByLogic, currentStopByDistance)) {
         getMyFragment().refreshUsersAtTheNextStopCounter(currentStopByLogic, currentStopByDistance);
      }

      updateBusStatus(currentStopByLogic, currentStopByDistance);
   }

   /**
    * Keeps the point only when its stop order equals that of the last processed tracker point. For
    * example, with order 2 last processed, a point of order 3 is deleted and one of order 2 is
    * kept. A null point does nothing.
    */
   public void cleanPerimeterIfPerimeterStopIsNotMarkAsProcessed(RouteTracker perimeterPoint) {
      if (perimeterPoint == null) {
         return;
      }

      RouteTracker lastTrackerPointProcessed = routeTrackerDAO.getLastTrackerPointProcessed(busScreenHolder.getRouteSelected().getRouteId().intValue(), busScreenHolder.getTraceId());

      boolean tryingToSaveAlreadyRegisteredStop = lastTrackerPointProcessed != null && perimeterPoint.getStopOrder() == lastTrackerPointProcessed.getStopOrder();
      if (!tryingToSaveAlreadyRegisteredStop) {
         routeTrackerDAO.deleteByRouteTrackerId(perimeterPoint);
      }
   }

   /**
    * Returns true when there is no stored status or when either order differs. For example, stored
    * logic 3 and distance 3 against new logic 3 and distance 4 gives true. The status is read with
    * the no-argument getBusStatus.
    */
   public boolean anyChangeFromTheLastCalculation(Stops currentStopByLogic, Stops currentStopByDistance) {
      boolean anyChangeFromLastRoute = false;
      BusStatus busStatusBeforeCalculation = busStatusDAO.getBusStatus();
      if (busStatusBeforeCalculation == null || (!busStatusBeforeCalculation.getStopOrderByDistance().equals(currentStopByDistance.getStopOrder()) || !busStatusBeforeCalculation.getStopOrder().equals(currentStopByLogic.getStopOrder()))) {
         anyChangeFromLastRoute = true;
      }
      return anyChangeFromLastRoute;
   }

   /**
    * First it may close the stored stop: its closest touched perimeter is marked processed once
    * the bus is far from it or near another stop, if accesses exist there or the last tracker
    * point still belongs to it. Example: status at 2, bus 8 m from stop 3's circle, no accesses at
    * 3. Stop 2 is processed (it has accesses), the next unprocessed stop is 3, which matches the
    * distance order, so the distance object is reused and marked new.
    */
   public Stops transformCurrentStopByLogic(Stops currentStopByDistance) {
      Stops nextStop = null;
      BusStatus busStatus = busStatusDAO.getBusStatus(busScreenHolder.getRouteSelected().getRouteId());
      // Requires a status row for the route; busStatus is dereferenced here.
      RouteTracker closestPerimeterTouched = routeTrackerDAO.getTheClosestPerimeterTouchedByStopOrder(busScreenHolder.getRouteSelected().getRouteId().intValue(), busScreenHolder.getTraceId(), busStatus.getStopOrder());
      final boolean allowToCloseTheClosestPerimeterTouchedAsProcessed = (currentStopByDistance.isFarFromTheDevice() || currentStopByDistance.getStopOrder().intValue() != busStatus.getStopOrder().intValue()) && closestPerimeterTouched != null;

      if (allowToCloseTheClosestPerimeterTouchedAsProcessed) {
         boolean accessesAlreadyGenerated = wereAccessesGeneratedAtThisStop(closestPerimeterTouched.getStopId(), busScreenHolder.getTraceId());
         if (accessesAlreadyGenerated) {
            markAStopAsProcessed(closestPerimeterTouched);
         } else {
            RouteTracker lastTrackerPoint = routeTrackerDAO.getLastTrackerPoint(busScreenHolder.getRouteSelected().getRouteId().intValue(), busScreenHolder.getTraceId());
            if (lastTrackerPoint != null && lastTrackerPoint.getStopOrder() == busStatus.getStopOrder()) {
               markAStopAsProcessed(closestPerimeterTouched);
            }
         }
      }

      // Close is set only within 10 m of a perimeter point, in getCurrentStopByDistance.
      boolean isAStopCloseToTheDevice = currentStopByDistance.isCloseToTheDevice();

      boolean accessesAlreadyGenerated = isAStopCloseToTheDevice && wereAccessesGeneratedAtThisStop(currentStopByDistance.getStopId().intValue(), busScreenHolder.getTraceId());
      // The bus stays on the distance stop only when it is close and accesses were recorded there;
      // otherwise the logic moves to the next unprocessed stop.
      boolean isNextStopNeeded = !isAStopCloseToTheDevice || !accessesAlreadyGenerated;
      if (!isNextStopNeeded) {
         nextStop = currentStopByDistance;
         // On the final stop there is no later stop to move to, so the stored stop's touched
         // perimeter is closed here instead.
         if (nextStop.getStopOrder().intValue() == busScreenHolder.getRouteSelected().getStopCount().intValue() && closestPerimeterTouched != null) {
            markAStopAsProcessed(closestPerimeterTouched);
         }
      } else {
         nextStop = getTheNextStopNonProcessed();
         if (nextStop == null) {
            // Past the last processed stop there is no next one, so the stored status stop is
            // kept.
            nextStop = getLastStop();
         }

         if (nextStop.getStopOrder().intValue() == currentStopByDistance.getStopOrder().intValue()) {
            // The distance object is reused when the orders match, so its close, on-the-stop and
            // perimeter data reach executeNewLocationActions.
            nextStop = currentStopByDistance;
         }
      }

      if (isANewStopFound(nextStop)) {
         nextStop.setANewStop(true);
      }

      return nextStop;
   }

   /**
    * Marks the tracker row first, then the matching in-memory stop at index stopOrder - 1, which
    * assumes the route's stop list is held in order. For example, order 3 marks index 2. Order 0
    * gives index -1, whose get throws, and the exception is caught and printed.
    */
   private void markAStopAsProcessed(RouteTracker closestPerimeterTouched) {
      try {
         routeTrackerDAO.markTrackerPointAsProcessed(closestPerimeterTouched);
         int arrayIndex = closestPerimeterTouched.getStopOrder() - 1;
         if (arrayIndex < busScreenHolder.getRouteSelected().getStops().size()) {
            Stops stopToMark = busScreenHolder.getRouteSelected().getStops().get(arrayIndex);
            stopToMark.setProcessed(true);
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Finds the stop by the nearest perimeter point. Example: 7 m from the point gives close and on
    * the stop, and a tracker row is saved; 12 m gives far. There is no middle state. A point with
    * no owning stop, such as the sentinel from an empty perimeter list, falls back to getLastStop.
    */
   public Stops getCurrentStopByDistance(LatLng newDeviceLocation) {

      ReaxiumLatLng reaxiumLatLngNearestPerimeterPointToTheDevice = getTheNearestPerimeterPoint(newDeviceLocation);
      Stops nextStop = reaxiumLatLngNearestPerimeterPointToTheDevice.getBelongToStop() == null ? getLastStop() : reaxiumLatLngNearestPerimeterPointToTheDevice.getBelongToStop();
      nextStop.setReaxiumLatLng(reaxiumLatLngNearestPerimeterPointToTheDevice);

      // Clears flags left from an earlier pass, so only this fix's result stays on the stop.
      clearStopFlags(nextStop);

      final boolean isThePerimeterCloseEnough = this.isThePerimeterCLoseEnoughToTheDevice(reaxiumLatLngNearestPerimeterPointToTheDevice.getDistanceFromDevice());
      if (isThePerimeterCloseEnough) {
         //it means we have a near point touched. Log Location Perimeter Point
         nextStop.setClose(true);
         nextStop.setInOnTheStop(true);

         if (isANewStopFound(nextStop)) {
            nextStop.setANewStop(true);
         }

         // The user id is read from shared preferences as a long and cast to int for the tracker
         // row.
         savePerimeterTouched(nextStop, reaxiumLatLngNearestPerimeterPointToTheDevice, newDeviceLocation, deviceDAO.getBusNumber(), (int) sharedPreferenceUtil.getLong("USER_ID_IN_SESSION"));
      } else {
         nextStop.setFarFromTheDevice(true);
      }

      return nextStop;
   }

   /**
    * Order 0 and id 0 make this stub come before every real stop in the route.
    */
   private Stops getAnStopWithOrderAndIdZero() {
      Stops firstStop = new Stops();
      firstStop.setStopOrder(0);
      firstStop.setStopId(0L);
      return firstStop;
   }

   private void clearStopFlags(Stops nextStop) {
      nextStop.setClose(false);
      nextStop.setANewStop(false);
      nextStop.setInOnTheStop(false);
      nextStop.setFarFromTheDevice(false);
   }

   /**
    * Returns the stop after the last processed tracker point, or order 1 when nothing has been
    * processed yet. It returns null once the last stop is processed, and
    * transformCurrentStopByLogic then falls back to getLastStop.
    */
   private Stops getTheNextStopNonProcessed() {
      Stops currentStop = null;

      RouteTracker lastTrackerPointProcessed = routeTrackerDAO.getLastTrackerPointProcessed(busScreenHolder.getRouteSelected().getRouteId().intValue(), busScreenHolder.getTraceId());
      if (lastTrackerPointProcessed != null) {
         currentStop = routeStopUsersDAO.getNextStopByOrderAndRoute(lastTrackerPointProcessed.getStopOrder(), busScreenHolder.getRouteSelected().getRouteId().intValue());
      } else {
         //no stop processed the route just started
         currentStop = routeStopUsersDAO.getStopByOrderAndRoute(FIRST_STOP_ORDER, busScreenHolder.getRouteSelected().getRouteId().longValue());
      }
      return currentStop;
   }

   /**
    * Returns false when either the stop or the status is missing, so nothing counts as new without
    * a stored status.
    */
   private boolean isANewStopFound(Stops nextStop) {
      //if stop order is different from the saved last status stop
      BusStatus busStatus = busStatusDAO.getBusStatus(busScreenHolder.getRouteSelected().getRouteId().intValue());

      return nextStop != null && busStatus != null && (nextStop.getStopOrder().intValue() != busStatus.getStopOrder().intValue());
   }

   /**
    * Log "touched" perimeters by the device.
    */
   private void savePerimeterTouched(Stops currentStop, ReaxiumLatLng perimeterPoint, LatLng actualLocation, String busNumber, int userInSessionId) {
      // Stop id and stop order are stored separately. The same call stores the fake point in
      // skipCurrentStop.
      routeTrackerDAO.addANewPerimeterTouchedToTheStop(currentStop.getStopId().intValue(), currentStop.getStopOrder(),
              busScreenHolder.getRouteSelected().getRouteId().intValue(),
              busScreenHolder.getTraceId(),
              perimeterPoint,
              actualLocation,
              busNumber,
              userInSessionId);
   }

   /**
    * The perimeter point are all the coordinates represented on the stops perimeter circles.
    *
    * @param latLngActualLocation; device current location
    * @return a perimeter point very near or close to the device latLngActualLocation
    */
   private ReaxiumLatLng getTheNearestPerimeterPoint(LatLng latLngActualLocation) {
      // Only the perimeter of the stop whose center is closest is searched. For example, with stop
      // 2's center 40 m away and stop 3's 60 m away, only stop 2's circle points are compared. An
      // empty stop list throws on get(0).
      List<ReaxiumLatLng> nearestStopPerimeterCoordinates = new ArrayList<ReaxiumLatLng>();
      List<Position> stopPositions = sortTheStopPositionsByDistanceFromTheDevice(latLngActualLocation);
      Position nextStopPosition = stopPositions.get(0);
      nearestStopPerimeterCoordinates.addAll(busScreenHolder.getStopsRadioMap().get(nextStopPosition.getPositionId()));
      return getTheClosestPosition(latLngActualLocation, nearestStopPerimeterCoordinates);
   }

   private ReaxiumLatLng getTheClosestPosition(LatLng latLngActualLocation, List<ReaxiumLatLng> nearestStopPerimeterCoordinates) {
      // The comparison is strict, so on equal distances the first point in the list is kept. Each
      // point's distance field is overwritten on every fix.
      ReaxiumLatLng theClosestPosition = new ReaxiumLatLng();
      theClosestPosition.setDistanceFromDevice(FAR_FAR_AWAY_DISTANCE);

      for (ReaxiumLatLng rlatLng : nearestStopPerimeterCoordinates) {
         rlatLng.setDistanceFromDevice(GGUtil.getDistanceBetweenToLatLng(latLngActualLocation.latitude, rlatLng.getLatitude(), latLngActualLocation.longitude, rlatLng.getLongitude(), "M"));
         if (theClosestPosition.getDistanceFromDevice() > rlatLng.getDistanceFromDevice()) {
            theClosestPosition = rlatLng;
         }
      }

      return theClosestPosition;
   }

   /**
    * GGUtil takes its arguments interleaved: device latitude, stop latitude, device longitude,
    * stop longitude, unit "M". Coordinates are parsed from strings, so a non-numeric value throws
    * NumberFormatException. The caller takes element 0 after sorting by Position's natural order.
    */
   private List<Position> sortTheStopPositionsByDistanceFromTheDevice(LatLng latLngActualLocation) {
      List<Position> stopPositions = new ArrayList<Position>();
      for (Stops stops : busScreenHolder.getRouteSelected().getStops()) {
         double latitude = Double.parseDouble(stops.getStopLatitude());
         double longitude = Double.parseDouble(stops.getStopLongitude());
         double distanceFromDevice = GGUtil.getDistanceBetweenToLatLng(latLngActualLocation.latitude, latitude, latLngActualLocation.longitude, longitude, "M");
         stopPositions.add(new Position(stops.getStopOrder(), latitude, longitude, distanceFromDevice));
      }

      Collections.sort(stopPositions);
      return stopPositions;
   }

   /**
    * Marks each stop whose order equals the logic stop's order as running and clears the flag on
    * all the others.
    */
   private void refreshRunningStopInTheList(Stops currentStopByLogic) {
      for (Stops stops : busScreenHolder.getRouteSelected().getStops()) {
         if (stops.getStopOrder().intValue() == currentStopByLogic.getStopOrder().intValue()) {
            stops.setRunningThisStop(true);
         } else {
            stops.setRunningThisStop(false);
         }
      }
   }

   /**
    * Stores the logic order, the distance order, the close flag and the perimeter point. The next
    * fix compares against these values, and skipCurrentStop reuses the stored point.
    */
   private void updateBusStatus(Stops currentStopByLogic, Stops stopByDistance) {
      busStatusDAO.updateTheNextStop(currentStopByLogic.getStopOrder(), stopByDistance.getStopOrder(), busScreenHolder.getRouteSelected().getRouteId(), stopByDistance.isClose(), stopByDistance.getReaxiumLatLng());
   }

   /**
    * Posts the begin-route traffic under ReaxiumParameters.DeviceTraffic. A non-success code, a
    * Volley error or no network all store traffic type 3 locally with NORMAL situation, so the
    * begin event is not lost. A JSON build error is logged, and the request is sent with whatever
    * was built.
    */
   private void initARouteInTheServer(Long deviceId, long stopId, long routeId, String traceId) {
      if (GGUtil.isNetworkAvailable(getContext())) {
         Response.Listener<JSONObject> callBack = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
               Type type = new TypeToken<ApiResponse<Object>>() {
               }.getType();
               ApiResponse apiResponse = JsonUtil.getEntityFromJSON(response, type);
               if (apiResponse.getReaxiumResponse().getCode() == GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
                  String msg = String.format(getContext().getString(R.string.route_initialized_successfully), GGUtil.capitalize(routeTranslated));
               } else {
                  backupTheTrafficEventToBeSentLater(3L, routeId, stopId, traceId);
               }
            }
         };
         Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               backupTheTrafficEventToBeSentLater(3L, routeId, stopId, traceId);
               Log.e(TAG, "", error);
            }
         };

         JSONObject jsonObj = new JSONObject();

         try {
            JSONObject reaxiumParameters = new JSONObject();
            JSONObject jsonObjDeviceTraffic = new JSONObject();
            jsonObjDeviceTraffic.put("device_id", deviceId);
            jsonObjDeviceTraffic.put("trace_id", traceId);
            jsonObjDeviceTraffic.put("stop_id", stopId);
            jsonObjDeviceTraffic.put("route_id", routeId);
            jsonObjDeviceTraffic.put("traffic_date", GGUtil.getDateFullFormatted(new Date()));

            GGUtil.addLocationAsParameters(jsonObjDeviceTraffic, getLastDeviceLocationOnDataBase());

            jsonObjDeviceTraffic.put("bus_info", deviceDAO.getBusNumber());
            User userInSession = SessionService.getUserInSession(getContext());
            // The driver id is sent as a string here, while the end and interrupt payloads send it
            // as the raw value.
            jsonObjDeviceTraffic.put("driver_id", userInSession.getUserId() + "");
            jsonObjDeviceTraffic.put("driver_name", userInSession.getFirstName() + " " + userInSession.getFirstLastName());

            reaxiumParameters.put("DeviceTraffic", jsonObjDeviceTraffic);

            jsonObj.put("ReaxiumParameters", reaxiumParameters);
         } catch (Exception e) {
            Log.i(TAG, "", e);
         }

         JsonObjectRequestUtil jsonObjReq = new JsonObjectRequestUtil(Request.Method.POST, APPEnvironment.createURL("DeviceTraffic/beginARoute"), jsonObj, callBack, error);
         jsonObjReq.setShouldCache(false);
         MySingletonUtil.getInstance(getContext()).addToRequestQueue(jsonObjReq);
      } else {

         GGUtil.showAToast(getContext(), R.string.no_network_available);
         backupTheTrafficEventToBeSentLater(3L, routeId, stopId, traceId);
      }
   }

   public void endARouteInTheServer(String traceId, Long deviceId, long stopId, long routeId) {
      // The flag set by the end dialog chooses the situation, and the same value goes into both
      // the payload and any backup.
      int trafficSituation = this.busScreenHolder.isFlaggedRoute() ? TrafficSituation.IRREGULAR.getId() : TrafficSituation.NORMAL.getId();

      String completeServiceUrl = APPEnvironment.createURL("DeviceTraffic/endARoute");
      if (GGUtil.isNetworkAvailable(getContext())) {
         // Stores traffic type 4 on a non-success code; hides the progress dialog whichever code
         // comes back.
         Response.Listener<JSONObject> callBack = response -> {
            Type type = new TypeToken<ApiResponse<RouteStatusInServer>>() {
            }.getType();
            ApiResponse apiResponse = JsonUtil.getEntityFromJSON(response, type);
            if (apiResponse.getReaxiumResponse().getCode() == GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
               String routeEnded = getContext().getString(R.string.route_ended_successfully);
               String msg = String.format(routeEnded, GGUtil.capitalize(routeTranslated));
            } else {
               backupTheTrafficEventToBeSentLater(4L, routeId, stopId, traceId, trafficSituation);
            }
            hideProgressDialog();
         };
         Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               hideProgressDialog();
               backupTheTrafficEventToBeSentLater(4L, routeId, stopId, traceId, trafficSituation);
            }
         };

         JSONObject jsonObj = new JSONObject();

         try {
            JSONObject reaxiumParameters = new JSONObject();
            JSONObject jsonObjDeviceTraffic = new JSONObject();
            jsonObjDeviceTraffic.put("device_id", deviceId);
            jsonObjDeviceTraffic.put("stop_id", stopId);
            jsonObjDeviceTraffic.put("route_id", routeId);
            jsonObjDeviceTraffic.put("traffic_date", GGUtil.getDateFullFormatted(new Date()));
            jsonObjDeviceTraffic.put("traffic_situation_id", trafficSituation);

            LatLng lastDeviceLocation = getLastDeviceLocationOnDataBase();
            GGUtil.addLocationAsParameters(jsonObjDeviceTraffic, lastDeviceLocation);

            jsonObjDeviceTraffic.put("trace_id", traceId);

            User userInSession = SessionService.getUserInSession(getContext());
            jsonObjDeviceTraffic.put("driver_id", userInSession.getUserId());
            jsonObjDeviceTraffic.put("driver_name", userInSession.getFirstName() + " " + userInSession.getFirstLastName());

            jsonObjDeviceTraffic.put("bus_info", deviceDAO.getBusNumber());

            reaxiumParameters.put("DeviceTraffic", jsonObjDeviceTraffic);

            jsonObj.put("ReaxiumParameters", reaxiumParameters);
         } catch (Exception e) {
            Log.i(TAG, "", e);
         }

         JsonObjectRequestUtil jsonObjReq = new JsonObjectRequestUtil(Request.Method.POST, completeServiceUrl, jsonObj, callBack, error);
         jsonObjReq.setShouldCache(false);
         MySingletonUtil.getInstance(getContext()).addToRequestQueue(jsonObjReq);
      } else {

         // Without a network the end event is stored at once as type 4, with the same situation
         // the request would have carried.
         backupTheTrafficEventToBeSentLater(4L, routeId, stopId, traceId, trafficSituation);
         GGUtil.showAToast(getContext(), R.string.no_network_available);
      }
   }

   /**
    * Same flow as endARouteInTheServer, using the interruptARoute endpoint and traffic type 14; a
    * non-success response also toasts the server's message.
    */
   public void interruptARouteInTheServer(String traceId, Long deviceId, long stopId, long routeId) {
      int trafficSituation = this.busScreenHolder.isFlaggedRoute() ? TrafficSituation.IRREGULAR.getId() : TrafficSituation.NORMAL.getId();

      String completeServiceUrl = APPEnvironment.createURL("DeviceTraffic/interruptARoute");
      if (GGUtil.isNetworkAvailable(getContext())) {
         Response.Listener<JSONObject> callBack = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
               Type type = new TypeToken<ApiResponse<RouteStatusInServer>>() {
               }.getType();
               ApiResponse apiResponse = JsonUtil.getEntityFromJSON(response, type);
               if (apiResponse.getReaxiumResponse().getCode() == GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
                  String routeEnded = getContext().getString(R.string.route_interrupted_successfully);
                  String msg = String.format(routeEnded, GGUtil.capitalize(routeTranslated));
                  GGUtil.showAShortToast(getContext(), msg);
               } else {
                  GGUtil.showAToast(getContext(), apiResponse.getReaxiumResponse().getMessage());
                  backupTheTrafficEventToBeSentLater(14L, routeId, stopId, traceId, trafficSituation);
               }
               hideProgressDialog();
            }
         };

         Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               hideProgressDialog();
               backupTheTrafficEventToBeSentLater(14L, routeId, stopId, traceId, trafficSituation);
            }
         };

         JSONObject jsonObj = new JSONObject();

         try {
            JSONObject reaxiumParameters = new JSONObject();
            JSONObject jsonObjDeviceTraffic = new JSONObject();
            jsonObjDeviceTraffic.put("device_id", deviceId);
            jsonObjDeviceTraffic.put("stop_id", stopId);
            jsonObjDeviceTraffic.put("route_id", routeId);
            jsonObjDeviceTraffic.put("trace_id", traceId);
            jsonObjDeviceTraffic.put("traffic_situation_id", trafficSituation);
            jsonObjDeviceTraffic.put("traffic_date", GGUtil.getDateFullFormatted(new Date()));

            LatLng lastDeviceLocation = getLastDeviceLocationOnDataBase();
            GGUtil.addLocationAsParameters(jsonObjDeviceTraffic, lastDeviceLocation);

            User userInSession = SessionService.getUserInSession(getContext());
            jsonObjDeviceTraffic.put("driver_id", userInSession.getUserId());
            jsonObjDeviceTraffic.put("driver_name", userInSession.getFirstName() + " " + userInSession.getFirstLastName());

            jsonObjDeviceTraffic.put("bus_info", deviceDAO.getBusNumber());

            reaxiumParameters.put("DeviceTraffic", jsonObjDeviceTraffic);

            jsonObj.put("ReaxiumParameters", reaxiumParameters);
         } catch (Exception e) {
            Log.i(TAG, "", e);
         }

         JsonObjectRequestUtil jsonObjReq = new JsonObjectRequestUtil(Request.Method.POST, completeServiceUrl, jsonObj, callBack, error);
         jsonObjReq.setShouldCache(false);
         MySingletonUtil.getInstance(getContext()).addToRequestQueue(jsonObjReq);
      } else {

         backupTheTrafficEventToBeSentLater(14L, routeId, stopId, traceId, trafficSituation);
         GGUtil.showAToast(getContext(), R.string.no_network_available);
      }
   }

   /**
    * Ends a route that is not loaded on the route screen, backing up the end or interruption
    * traffic to be sent later.
    */
   public void endRouteFromOutsideTheRouteScreen(long routeId) {
      // The route-in-progress preference and the GPS block flag are cleared before the status
      // lookup, so they are reset even when no status exists.
      sharedPreferenceUtil.removeValue("ROUTE_IN_PROGRESS");

      BusStatus busStatus = busStatusDAO.getBusStatus(routeId);

      SchoolBusScreenFragment.blockGPSLocations = false;

      if (busStatus != null) {
         // Uses the distance stop order. When users are still on board the event is stored as type
         // 14, otherwise as type 4, the same split endTheRoute makes between interrupt and end.
         Stops lastStop = routeStopUsersDAO.getStopByOrderAndRoute(busStatus.getStopOrderByDistance(), busStatus.getRouteId());
         if (lastStop != null) {
            if (busStatus.getUserCount() > 0) {
               backupTheTrafficEventToBeSentLater(14L, routeId, lastStop.getStopId(), busStatus.getTraceId());
            } else {
               backupTheTrafficEventToBeSentLater(4L, routeId, lastStop.getStopId(), busStatus.getTraceId());
            }

            busStatusDAO.deleteRecordsOfTheRoute(routeId);
            // Route tracker data is cleared through deleteAllValues, with no route or trace
            // filter; sent notifications are left in place here.
            deleteTrackerPositions();

         } else {
            Log.d(GGGlobalValues.TRACE_ID, "No current stop available, this is an error on the system");
         }
      } else {
         Log.d(GGGlobalValues.TRACE_ID, "No bus status available for the route id, so no route can be closed.");
      }
   }

   /**
    * Posts a traffic event with its type id to DeviceTraffic/sendTraffic. On a non-success code, a
    * Volley error or no network, the same type is stored for later with NORMAL situation. Unlike
    * begin and end, the payload carries no driver name.
    */
   private void sendTrafficToTheServer(Long deviceId, long stopId, long routeId, String traceId, long trafficTypeId) {

      if (GGUtil.isNetworkAvailable(getContext())) {
         Response.Listener<JSONObject> callBack = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
               Type type = new TypeToken<ApiResponse<Object>>() {
               }.getType();
               ApiResponse apiResponse = JsonUtil.getEntityFromJSON(response, type);
               if (apiResponse.getReaxiumResponse().getCode() != GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
                  GGUtil.showAShortToast(getContext(), apiResponse.getReaxiumResponse().getMessage());
                  backupTheTrafficEventToBeSentLater(trafficTypeId, routeId, stopId, traceId);
               }
               hideProgressDialog();
            }
         };
         Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               hideProgressDialog();
               Log.e(TAG, "", error);
               GGUtil.showAShortToast(getContext(), R.string.route_update_error);
               backupTheTrafficEventToBeSentLater(trafficTypeId, routeId, stopId, traceId);
            }
         };

         JSONObject jsonObj = new JSONObject();

         try {
            JSONObject reaxiumParameters = new JSONObject();
            JSONObject jsonObjDeviceTraffic = new JSONObject();
            jsonObjDeviceTraffic.put("device_id", deviceId);
            jsonObjDeviceTraffic.put("trace_id", traceId);
            jsonObjDeviceTraffic.put("stop_id", stopId);
            jsonObjDeviceTraffic.put("route_id", routeId);
            jsonObjDeviceTraffic.put("traffic_date", GGUtil.getDateFullFormatted(new Date()));

            GGUtil.addLocationAsParameters(jsonObjDeviceTraffic, getLastDeviceLocationOnDataBase());

            jsonObjDeviceTraffic.put("bus_info", deviceDAO.getBusNumber());
            jsonObjDeviceTraffic.put("traffic_type_id", trafficTypeId);

            User userInSession = SessionService.getUserInSession(getContext());
            jsonObjDeviceTraffic.put("driver_id", userInSession.getUserId());
            reaxiumParameters.put("DeviceTraffic", jsonObjDeviceTraffic);

            jsonObj.put("ReaxiumParameters", reaxiumParameters);
         } catch (Exception e) {
            Log.i(TAG, "", e);
         }

         String url = APPEnvironment.createURL("DeviceTraffic/sendTraffic");

         JsonObjectRequestUtil jsonObjReq = new JsonObjectRequestUtil(Request.Method.POST, url, jsonObj, callBack, error);
         jsonObjReq.setShouldCache(false);
         MySingletonUtil.getInstance(getContext()).addToRequestQueue(jsonObjReq);
      } else {
         backupTheTrafficEventToBeSentLater(trafficTypeId, routeId, stopId, traceId);
         GGUtil.showAToast(getContext(), R.string.no_network_available);
      }
   }

   /**
    * Defaults the situation to NORMAL; only the end and interrupt paths pass a flagged situation.
    */
   private void backupTheTrafficEventToBeSentLater(long trafficTypeId, long routeId, long stopId, String traceId) {
      backupTheTrafficEventToBeSentLater(trafficTypeId, routeId, stopId, traceId, TrafficSituation.NORMAL.getId());
   }

   /**
    * Stores the session user, bus number, current time and last location as strings. A row id of 0
    * or less, or any exception (for example a missing user or location), is reported rather than
    * thrown.
    */
   private void backupTheTrafficEventToBeSentLater(long trafficTypeId, long routeId, long stopId, String traceId, int trafficSituationId) {
      try {
         User userInSession = SessionService.getUserInSession(getContext());
         String busNumber = deviceDAO.getBusNumber();
         Date trafficDate = new Date();
         LatLng lastDeviceLocation = deviceLocationController.getLastDeviceLocationAvailable();
         long rowId = deviceTrafficDAO.insertDeviceTrafficData(userInSession.getUserId(), trafficTypeId, routeId, stopId, traceId, trafficDate, busNumber, lastDeviceLocation.latitude + "", lastDeviceLocation.longitude + "", trafficSituationId);
         if (rowId <= 0) {
            ReaxiumErrorReporter.reportAnError(getContext(), new Exception("BackUp Fail: The traffic " + trafficTypeId + " at the trace id " + traceId));
         }
      } catch (Exception ex) {
         Log.e(TAG, "Error tratando de registrar trafico backup en el dispositivo", ex);
         ReaxiumErrorReporter.reportAnError(getContext(), ex);
      }
   }

   /**
    * Adds the current stop to the history map keyed by its stop order, but only while that order
    * is below the route's stop count; on the last stop it shows a toast. Nothing happens before
    * the first location is known.
    */
   public void goToNextStop(BusScreenHolder busScreenHolder) {
      //make sure we have a position to init the route heading
      if (busScreenHolder.getSchoolBusActualLocation() != null) {
         final Stops currentStop = busScreenHolder.getActualStop();

         if (currentStop.getStopOrder() < busScreenHolder.getRouteSelected().getStopCount()) {
            busScreenHolder.getStopHistory().getStopHistoryMap().put(currentStop.getStopOrder(), currentStop);
         } else {
            GGUtil.showAShortToast(getContext(), R.string.no_next_stop_found);
         }
      }
   }

   public void goToPrevStop(BusScreenHolder busScreenHolder) {
      if (busScreenHolder.getSchoolBusActualLocation() != null) {
         // Removes the key equal to the map's size from all four history maps. For example, a
         // history keyed 1, 2, 3 has size 3, so key 3 is removed.
         int currentCount = busScreenHolder.getStopHistory().getStopHistoryMap().size();
         if (currentCount > 0) {
            busScreenHolder.getStopHistory().getStopHistoryMap().remove(Integer.valueOf(currentCount));
            busScreenHolder.getStopHistory().getPerimeterPointSelected().remove(Integer.valueOf(currentCount));
            busScreenHolder.getStopHistory().getNotificationHistoryMap().remove(Integer.valueOf(currentCount));
            busScreenHolder.getStopHistory().getVoiceNotificationHistoryMap().remove(Integer.valueOf(currentCount));
         } else {
            GGUtil.showAShortToast(getContext(), R.string.no_prev_stop_found);
         }
      }
   }

   public boolean wereAccessesGeneratedAndLocatedAtThisStop(int stopId, String traceId) {
      // The stop id is passed as a string. Only accesses that were not far from an access stop are
      // counted, so the driver's arrival voice is skipped only for accesses made near this stop.
      long accessCount = accessControlDAO.getAccessCountByStopThatWereNotFarFromAnAccessStop(traceId, stopId + "");
      return accessCount > 0;
   }

   public boolean wereAccessesGeneratedAtThisStop(int stopId, String traceId) {
      // Counts every access tied to the stop in this trace by loading the full list and taking its
      // size.
      long accessCount = accessControlDAO.getAllAccessRelatedToAnStop(stopId, traceId).size();
      return accessCount > 0;
   }

   public boolean isAFlaggedRoute() {
      Boolean flagged = false;

      /*
      The route is flagged as irregular when not every stop was processed or when the stops
      were processed in a different order
       */
      List<RouteTracker> processedStops = routeTrackerDAO.getProcessedStops(busScreenHolder.getRouteSelected().getRouteId().intValue(), busScreenHolder.getTraceId());
      // Example with a stop count of 4: processed orders 1,2,3,4 are regular; 1,2,4,3 are flagged
      // at the third entry; 1,2,3 are flagged by the size check. Entries are checked in the order
      // the DAO returns them.
      if(processedStops.size() == this.busScreenHolder.getRouteSelected().getStopCount()){
         for(int index = 0; index < processedStops.size(); index++){
            if(processedStops.get(index).getStopOrder() == index + 1){
               continue;
            }
            flagged = true;
            break;
         }
      } else {
         flagged = true;
      }

      return flagged;
   }

   public void deleteTrackerPositions() {
      routeTrackerDAO.deleteAllValues();
   }

   /**
    * Clears sent-notification rows through deleteAllValues, with no route or trace filter.
    */
   public void deleteNotificationsSent() {
      routeNotificationsDAO.deleteAllValues();
   }

   private Stops getTheStopDependingOnTheDistance() {
      Stops lastStop = busScreenHolder.getActualStop();
      Stops stopDependingOnDistance = busScreenHolder.getActualStopByDistance();

      // A far distance stop means no perimeter is within 10 m, so the logic stop is shown instead.
      return stopDependingOnDistance.isFarFromTheDevice() ? lastStop : stopDependingOnDistance;
   }

   private String formatTime(String time) {
      // Keeps the first five characters, for example "07:45:00" becomes "07:45". A shorter string
      // throws StringIndexOutOfBoundsException.
      return time.substring(0, 5);
   }

   /**
    * Saves a fake perimeter point for the current stop, reprocesses the last known device
    * location and reports the skipped stop.
    */
   public void skipCurrentStop() {
      // Example: status at stop 3, bus far away. A fake point is saved for stop 3, and the
      // reprocessed fix marks 3 processed because that fake point is the last tracker point. The
      // logic moves to stop 4, flagged new, so the left-stop, driver and after-skip passenger
      // notices fire.
      BusStatus busStatus = busStatusDAO.getBusStatus(this.busScreenHolder.getRouteSelected().getRouteId());
      Stops currentStop = RouteStopUsersDAO.getInstance(getContext()).getStopByOrderAndRoute(busStatus.getStopOrder(), this.busScreenHolder.getRouteSelected().getRouteId());
      ReaxiumLatLng perimeterPoint = busStatus.getReaxiumLatLng();
      // The stored point object itself is flagged fake, and executeNewLocationActions checks this
      // flag through getLastTrackerPoint.
      perimeterPoint.setFakePerimeter(1);
      savePerimeterTouched(currentStop, perimeterPoint, this.getLastDeviceLocationOnDataBase(), deviceDAO.getBusNumber(), (int)sharedPreferenceUtil.getLong("USER_ID_IN_SESSION"));
      // The reprocessing is queued, while reportSkipStop below runs at once on the calling thread.
      this.processNewLocation(this.getLastDeviceLocationOnDataBase());
      reportSkipStop(currentStop);
   }

   public void reportSkipStop(Stops currentStop) {
      getMyFragment().getAlarmController().sendManualSkipStopNotification(currentStop, busScreenHolder.getRouteSelected().getRouteId(), busScreenHolder.getTraceId());
   }

   public Stops getNextStopForSkipAlert(){
      // Reads the stop from the stored status order, so it reflects the last completed location
      // pass.
      BusStatus busStatus = busStatusDAO.getBusStatus(this.busScreenHolder.getRouteSelected().getRouteId());
      return RouteStopUsersDAO.getInstance(getContext()).getStopByOrderAndRoute(busStatus.getStopOrder(), this.busScreenHolder.getRouteSelected().getRouteId());
   }


   private boolean isThePerimeterCLoseEnoughToTheDevice(double distanceFromTheDevice) {
      // The limit is inclusive: 10.0 m counts as close, 10.1 m does not.
      return distanceFromTheDevice <= maximumDistanceFromDevice;
   }
}

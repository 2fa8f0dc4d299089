/*
 * Runs a school bus trip that covers several selected routes as one merged run. loadTheRoute
 * either resumes from the bus status stored under the holder's trace id or starts each route in
 * turn, merging their stops and handing the users of simple stops on to later school stops. Each
 * GPS fix goes from handleNewPositions onto a worker queue, where the nearest stop perimeter is
 * found, tracker points are saved and marked, notices are raised, and the bus status is saved.
 * Notification records keyed by trace, route, stop order and kind keep the arrival, skip and
 * server notices from repeating. Begin, end, interrupt and stop traffic is POSTed to the server,
 * and failed or offline sends are stored on the device as traffic records with their type id.
 */
package braverix.reaxium_access_control.modules.schoolbus.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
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
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.model.Stops;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.threads.StopProximityCirclesCalculatorThreadMultipleRoute;
import braverix.reaxium_access_control.modules.location_services.controller.DeviceLocationController;
import braverix.reaxium_access_control.modules.schoolbus.dialog.FullScreenConfirmationDialog;
import braverix.reaxium_access_control.modules.schoolbus.dialog.PassengersDialogMultipleRoute;
import braverix.reaxium_access_control.modules.schoolbus.fragment.SchoolMultipleRunsBusScreenFragment;
import braverix.reaxium_access_control.modules.schoolbus.globals.RoutingGlobals;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenMultiRouteHolder;
import braverix.reaxium_access_control.modules.turnbyturn.controller.TurnByTurnController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SchoolBusMultipleRouteController extends T4SSController {

  private static final int maximumMetersToConsiderateCloseToTheStop = 75;
  private static final int maximumMetersToConsiderateOnTheStop = 10;
  /**
   * Fallback radius in meters for handleLeftStopNotification, used when the previous stop has no
   * ratio of its own.
   */
  private static final int maximumMetersToConsiderateClose = 150;
  /**
   * A perimeter point counts as reached only when it lies within this many meters of the device;
   * for example, 9.5 m passes and 10.5 m does not.
   */
  private static final int maximumDistanceFromDevice = 10; //Meters

  /**
   * Starting distance in meters for the nearest-point search, large enough that any real point
   * measured replaces it.
   */
  private static final double FAR_FAR_AWAY_DISTANCE = 1000000000000d;
  private static final int NO_STOP_FOUND_YET = 0;

  private TurnByTurnController  turnByTurnController;
  private SharedPreferenceUtil sharedPreferenceUtil;
  private BusStatusDAO         busStatusDAO;
  private RouteStopUsersDAO    routeStopUsersDAO;
  private ReaxiumVoiceHelper   reaxiumVoiceHelper;
  private DeviceDAO            deviceDAO;
  private SchoolBusAccessMultipleRouteController schoolBusAccessController;

  /**
   * Shared run state: the selected routes, merged stops, trace id, current stops and stop circles.
   * loadTheRoute sets it, and most of the other methods read it.
   */
  private BusScreenMultiRouteHolder busScreenMultiRouteHolder;
  private DeviceLocationController  deviceLocationController;
  private AccessControlDAO          accessControlDAO;
  private ReaxiumUsersDAO           reaxiumUsersDAO;
  private DeviceTrafficDAO          deviceTrafficDAO;
  private AnonymousStudentAccessControlDAO   anonymousStudentAccessControlDAO;
  private RouteTrackerDAO           routeTrackerDAO;
  private RouteNotificationsDAO     routeNotificationsDAO;
  /**
   * Localized word for route. Only the four-argument constructor sets it, and the interruption
   * success toast uses it.
   */
  private String                    routeTranslated;
  /**
   * Worker queue created with size one by the four-argument constructor; route loading and
   * location work are submitted to it. It stays null with the two-argument constructor.
   */
  private ThreadPool                processQueue           = null;
  private PassengersDialogMultipleRoute passengersDialogMultipleRoute;
  private static final int MAX_RETRY_COUNT = 3;
  /**
   * UI-side handler that receives the SHOW_PASSENGERS_OF_THE_STOP and LEFT_STOP_NOTIFICATION
   * messages; only the four-argument constructor sets it.
   */
  private Handler processUiCommunicationHandler;
  /**
   * Stop order taken as the start of a route. findTheFirstStop falls back to the route's first
   * listed stop when no stop has this order.
   */
  private static final int FIRST_STOP_ORDER = 1;

  /**
   * This form builds the DAOs and helpers but leaves the queue, UI handler, access controller and
   * translated word unset. Loading then runs on the caller's thread, and processNewLocation needs
   * the other constructor.
   */
  public SchoolBusMultipleRouteController(Context context, BaseMainFragment baseFragment) {
    super(context, baseFragment);
    initController();
  }

  /**
   * Casts the base fragment, so the controller must be attached to the multiple-runs bus screen
   * fragment.
   */
  @Override protected SchoolMultipleRunsBusScreenFragment getMyFragment() {
    return (SchoolMultipleRunsBusScreenFragment) baseFragment;
  }

  /**
   * Main constructor for the bus screen. It adds the access controller that the passenger dialog
   * uses, the UI handler for stop messages, and the queue that takes route loading and location
   * work.
   */
  public SchoolBusMultipleRouteController(Context context, BaseMainFragment baseFragment, SchoolBusAccessMultipleRouteController schoolBusAccessController, Handler processCommunicator) {
    super(context, baseFragment);
    initController();
    this.routeTranslated          = GGUtil.getWordMeaning(getContext().getString(R.string.route), getContext());
    this.schoolBusAccessController = schoolBusAccessController;
    this.processUiCommunicationHandler  = processCommunicator;
    this.processQueue               = new ThreadPool(1, SchoolBusMultipleRouteController.class.getSimpleName());
  }

  /**
   * Fetches the shared DAO and helper instances. Both constructors call it first, so these fields
   * are ready before anything else runs.
   */
  private void initController() {
    this.turnByTurnController         = new TurnByTurnController(getContext());
    this.sharedPreferenceUtil         = SharedPreferenceUtil.getInstance(getContext());
    this.busStatusDAO                 = BusStatusDAO.getInstance(getContext());
    this.routeStopUsersDAO            = RouteStopUsersDAO.getInstance(getContext());
    this.reaxiumVoiceHelper           = ReaxiumVoiceHelper.getInstance(getContext());
    this.deviceDAO                    = DeviceDAO.getInstance(getContext());
    this.deviceLocationController     = new DeviceLocationController(getContext());
    this.accessControlDAO             = AccessControlDAO.getInstance(getContext());
    this.reaxiumUsersDAO              = ReaxiumUsersDAO.getInstance(getContext());
    this.deviceTrafficDAO             = DeviceTrafficDAO.getInstance(getContext());
    this.anonymousStudentAccessControlDAO            = AnonymousStudentAccessControlDAO.getInstance(getContext());
    this.routeTrackerDAO              = RouteTrackerDAO.getInstance(getContext());
    this.routeNotificationsDAO        = RouteNotificationsDAO.getInstance(getContext());
  }

  /**
   * The voice methods forward to the shared voice instance and do nothing when it is absent.
   */
  public void spearEvent(int eventId, String... params) {
    if (reaxiumVoiceHelper != null) {
      reaxiumVoiceHelper.speakEvent(eventId, params);
    }
  }

  public void speakNavigation(String finalDescription, String distance) {
    if (reaxiumVoiceHelper != null) {
      reaxiumVoiceHelper.speakNavigation(finalDescription, distance);
    }
  }

  public void shootDownVoice() {
    if (reaxiumVoiceHelper != null) {
      reaxiumVoiceHelper.shutdown();
    }
  }

  /**
   * Reads the last location saved on the device, not the fix currently held in the holder.
   */
  public LatLng getLastDeviceLocationOnDataBase() {
    return this.deviceLocationController.getLastDeviceLocationAvailable();
  }

  /**
   * Delegates to the access control DAO, which returns the accesses recorded for the route under
   * the given trace.
   */
  public List<AccessControl> getTheUsersONTheBus(long routeId, String traceId) {
    return accessControlDAO.getWhoIsInTheRoute(routeId, traceId);
  }

  /**
   * Sets the toolbar to the joined route numbers and refreshes the on-board and next-stop
   * counters. With no bus status in the holder, the on-board counter shows 0.
   */
  public void setTheScreenValues() {
    String routeTitle = buildRouteTitleFromRouteList();
    ((BaseMainActivity) getContext()).setToolBarTitle(routeTitle);

    if (busScreenMultiRouteHolder.getBusStatus() != null) {
      getMyFragment().refreshTheUsersOnBoardCounter(busScreenMultiRouteHolder.getBusStatus().getUserCount());
    } else {
      getMyFragment().refreshTheUsersOnBoardCounter(0);
    }

    getMyFragment().refreshUsersAtTheNextStopCounter(busScreenMultiRouteHolder.getActualStopByDistance());
  }

  /**
   * Joins the route numbers in selection order with " - ". Routes 12, 7 and 30 give "12 - 7 - 30",
   * a single route gives just its number, and an empty selection gives an empty title.
   */
  private String buildRouteTitleFromRouteList() {
    StringBuilder routeTitleBuilder = new StringBuilder();
    List<Routes> routes = busScreenMultiRouteHolder.getRouteSelected();
    int routeCount = routes.size();

    for (int i = 0; i < routeCount; i++) {
      routeTitleBuilder.append(routes.get(i).getRouteNumber());
      if (i < routeCount - 1) {
        routeTitleBuilder.append(" - ");
      }
    }

    return routeTitleBuilder.toString();
  }

  // Starting point: Process the routes sequentially starting from the first index
  public void createTheRouteFromScratch() {
    // Initialize with index 0, empty map for merged stops, and collect TYPE_1 users
    this.processRoutesSequentially(
      0,                                // First route index
      busScreenMultiRouteHolder.getRouteSelected(),  // List of routes to process
      GGUtil.getDeviceId(getContext()) + "_" + System.currentTimeMillis() + "_merge", // Trace ID for all routes
      new HashMap<>(),                  // Map to store merged stops by ID
      new HashSet<>()                   // Set to accumulate TYPE_1 users
    );
  }

  /**
   * Starts the routes one after another. Each call merges one route's stops, stores its bus
   * status, then asks the server to begin it and recurses with the next index from the callback.
   * That callback also runs on server error, network error and offline, so a failed start does not
   * block later routes. The stop map and user set travel through every call, so a school stop in
   * route two also receives users collected in route one.
   */
  private void processRoutesSequentially(
    int currentIndex,
    List<Routes> routes,
    String sharedTraceId,
    Map<Long, Stops> mergedStopsMap,
    Set<User> accumulatedType1Users) {

    // Check if we've finished processing all routes
    if (currentIndex >= routes.size()) {
      // Set the merged stops to the holder before ending
      this.busScreenMultiRouteHolder.setAllStopsMerged(mergedStopsMap);
      // The merged map reaches the holder only here, at the end of the chain. While earlier routes
      // are still being started, the holder does not have it yet.
      return;
    }

    // Process the current route
    Routes currentRoute = routes.get(currentIndex);

    // Process stops and merge users according to requirements
    for (Stops stop : currentRoute.getStops()) {

      // Example: route A has simple stop S1 with users u1 and u2, then school stop X, so X gets a
      // copy of {u1, u2}. Route B adds simple stop S2 with u3 and school stop X again, so X's list
      // becomes the union {u1, u2, u3}. The accumulated set is never cleared, so every later
      // school stop gets all earlier simple-stop users.
      if (stop.getStopTypeId() == StopTypeEnum.SIMPLE.getId()) {
        // TYPE_1 stops: collect users to pass them on to the following TYPE_2 stops
        List<User> stopUsers = routeStopUsersDAO.getUsersAtAStop(stop.getStopId());
        // A null user list leaves the stop without users and adds nothing to the accumulated set.
        if (stopUsers != null) {
          // Set users to the TYPE_1 stop too (preserve original data)
          stop.setUsers(stopUsers);
          // Accumulate users for transfer to next TYPE_2 stop
          accumulatedType1Users.addAll(stopUsers);
        }

        // Only add TYPE_1 stop if it's not already in the merged map
        if (!mergedStopsMap.containsKey(stop.getStopId())) {
          // The stop is stored on every API level. When two routes share a stop id, the first
          // route's Stops object is the one kept.
          mergedStopsMap.put(stop.getStopId(), stop);
        }
      } else if (stop.getStopTypeId() == StopTypeEnum.SCHOOL_TYPE.getId()) {
        // TYPE_2 stops: include in merged map with the accumulated TYPE_1 users
        if (!mergedStopsMap.containsKey(stop.getStopId())) {
          // This is a new TYPE_2 stop, its user list is the accumulated users
          stop.setUsers(new ArrayList<>(accumulatedType1Users));
          mergedStopsMap.put(stop.getStopId(), stop);
        } else {
          // TYPE_2 stop already exists, add accumulated users to its existing users
          Stops existingStop = mergedStopsMap.get(stop.getStopId());
          // When the stored stop has no user list, the accumulated users are not merged into it.
          // Duplicates are removed through User's equals and hashCode.
          if (existingStop != null && existingStop.getUsers() != null) {
            Set<User> uniqueUsers = new HashSet<>(existingStop.getUsers());
            uniqueUsers.addAll(accumulatedType1Users);
            existingStop.setUsers(new ArrayList<>(uniqueUsers));
          }
        }
      } else {
        // Other stops: just add to merged map, DON'T collect users
        if (!mergedStopsMap.containsKey(stop.getStopId())) {
          mergedStopsMap.put(stop.getStopId(), stop);
        }
      }
    }

    // Each route overwrites the holder's trace, current stops and location. After the loop the
    // holder points at the last route's first stop, while one bus status row per route is written
    // under the shared trace id.
    Stops partialFirstStop = findTheFirstStop(currentRoute);

    // Configure the bus status with new parameters but keep the shared trace ID
    busScreenMultiRouteHolder.setTraceId(sharedTraceId);
    busScreenMultiRouteHolder.setActualStop(partialFirstStop);
    busScreenMultiRouteHolder.setActualStopByDistance(partialFirstStop);
    busScreenMultiRouteHolder.setSchoolBusActualLocation(getLastDeviceLocationOnDataBase());
    // The status row gets the route, the first stop's order and the shared trace id, which lets
    // loadTheRoute find the run again by trace id.
    busStatusDAO.initBusRoute(currentRoute.getRouteId(), partialFirstStop.getStopOrder(), busScreenMultiRouteHolder.getTraceId());

    Log.d(TAG, "Calling initARouteInTheServer for Route ID: " + currentRoute.getRouteId() +
      ", Stop ID: " + partialFirstStop.getStopId() + ", Trace ID: " + sharedTraceId);
    // Register the start of the route in the server with the callback to continue
    this.initARouteInTheServer(
      Long.parseLong(GGUtil.getDeviceId(getContext())),
      partialFirstStop.getStopId(),
      currentRoute.getRouteId(),
      busScreenMultiRouteHolder.getTraceId(),
      () -> {
        // Continue with the next route
        processRoutesSequentially(
          currentIndex + 1,
          routes,
          sharedTraceId,
          mergedStopsMap,
          accumulatedType1Users
        );
      }
    );
  }

  /**
   * Looks up the stop of order 1 first. If there is none, it takes index 0 of the route's stops
   * from the DAO, so the route needs at least one stored stop.
   */
  Stops findTheFirstStop(Routes currentRoute) {
    Stops partialFirstStop = routeStopUsersDAO.getStopByOrderAndRoute(FIRST_STOP_ORDER, currentRoute.getRouteId());

    //if there is no stop with the first order, take the first stop of the route
    if(partialFirstStop == null){
      List<Stops> routeStops = routeStopUsersDAO.getStopsOfARoute(currentRoute.getRouteId());
      partialFirstStop = routeStops.get(0);
    }
    return partialFirstStop;
  }

  /**
   * With a queue, the load runs in the background and this method returns at once; without one,
   * the load runs synchronously on the caller's thread.
   */
  public void loadRouteOnMemoryAndScreen(final BusScreenMultiRouteHolder busScreenMultiRouteHolder) {
    if (this.processQueue != null) {
      this.processQueue.submit(() -> loadTheRoute(busScreenMultiRouteHolder));
    } else {
      loadTheRoute(busScreenMultiRouteHolder);
    }
  }

  /**
   * Stops the worker queue; with the two-argument constructor there is no queue and nothing
   * happens.
   */
  public void destroyThreadPool() {
    if (this.processQueue != null) {
      this.processQueue.stop();
    }
  }

   /**
    * Resumes or starts the run. It first computes the perimeter circles for all stops and the user
    * ids to notify, then looks up the bus status by the holder's trace id. A hit restores the
    * current stops, the close flag, the location and the anonymous count; a miss starts every
    * route from scratch. Both branches refresh the screen values.
    */
   public void loadTheRoute(BusScreenMultiRouteHolder busScreenMultiRouteHolder) {
    this.busScreenMultiRouteHolder       = busScreenMultiRouteHolder;
    StopProximityCirclesCalculatorThreadMultipleRoute stopProximityCirclesCalculatorThread = new StopProximityCirclesCalculatorThreadMultipleRoute(null, null, null);
    Map<Integer, List<ReaxiumLatLng>> stopCircles = stopProximityCirclesCalculatorThread.getProximityCirclesForMultipleRoutes(busScreenMultiRouteHolder.getAllStops());
    this.busScreenMultiRouteHolder.setStopsRadioMap(stopCircles);
    this.busScreenMultiRouteHolder.setUsersIdToNotify(routeStopUsersDAO.getAllUsersIdOfAListRoutes(this.busScreenMultiRouteHolder.getRouteSelected()));
    BusStatus busStatus = busStatusDAO.getBusStatusByTraceID(busScreenMultiRouteHolder.getTraceId());

    if (busStatus != null) {
      this.busScreenMultiRouteHolder.setBusStatus(busStatus);
      this.busScreenMultiRouteHolder.setTraceId(busStatus.getTraceId());
      // Both stops are resolved by order within the stored route: one for the logical stop and one
      // for the stop by distance.
      Stops stopActual = routeStopUsersDAO.getStopByOrderAndRoute(busStatus.getStopOrder(), busStatus.getRouteId());
      this.busScreenMultiRouteHolder.setActualStop(stopActual);
      Stops stopActualByDistance = routeStopUsersDAO.getStopByOrderAndRoute(busStatus.getStopOrderByDistance(), busStatus.getRouteId());
      this.busScreenMultiRouteHolder.setActualStopByDistance(stopActualByDistance);
      this.busScreenMultiRouteHolder.getActualStop().setClose(busStatus.isTheStopClose());
      this.busScreenMultiRouteHolder.setSchoolBusActualLocation(getLastDeviceLocationOnDataBase());

      // A failed anonymous count is only logged, so the resume continues with whatever count the
      // holder already had.
      try {
        int anonymousStudentCount = anonymousStudentAccessControlDAO.getAnonymousCountByTraceId(busStatus.getTraceId());
        this.busScreenMultiRouteHolder.setAnonymousStudentCount(anonymousStudentCount);
      } catch (Exception e) {
        Log.e(TAG, "", e);
      }
      setTheScreenValues();
    } else {
      // With network, the chain returns once the first route's begin request is queued, so the
      // refresh below shows the first route's stop. Offline, the whole chain runs synchronously
      // before this call returns.
      this.createTheRouteFromScratch();
      setTheScreenValues();
    }
  }

  /**
   * Asks the driver to confirm the end of the route, or its interruption when the first route
   * still has users on board.
   */
  public void endTheRoute() {
    // Reads the status of each selected route and leaves out routes without a stored status. The
    // first status found decides the dialog, so at least one must exist.
    List<Routes> routes = busScreenMultiRouteHolder.getRouteSelected();
    List<BusStatus> busStatusList = new ArrayList<>();

    for (Routes route : routes) {
      BusStatus busStatus = busStatusDAO.getBusStatus(route.getRouteId());
      if (busStatus != null) {
        busStatusList.add(busStatus);
      }
    }

    // Check if the first route has onboard users
    boolean hasOnboardUsers = false;
    int totalOnboardUsers = 0;

    // Only the first found route's user count is checked. With 5 on board the interruption warning
    // names 5; with 0 the normal end confirmation is shown.
    BusStatus firstRoute = busStatusList.get(0);
    if (firstRoute.getUserCount() > 0) {
      hasOnboardUsers = true;
      totalOnboardUsers = firstRoute.getUserCount();
    }

    String routeTranslated = GGUtil.getWordMeaning(getContext().getString(R.string.route),
        getContext());

    FullScreenConfirmationDialog fullScreenConfirmationDialog;

    if (!hasOnboardUsers) {

      String questionMessage =
          String.format(getContext().getString(R.string.end_route_confirmation), routeTranslated.toUpperCase());

      String titleMessage =
          String.format(getContext().getString(R.string.congratulation_route_end_title),
              routeTranslated);

      // Confirm hands off to the fragment's endRoute; cancel only closes the dialog.
      DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
              dialog.dismiss();
              getMyFragment().endRoute();
              break;

            case DialogInterface.BUTTON_NEGATIVE:
              dialog.dismiss();
              break;
          }
        }
      };

      fullScreenConfirmationDialog =
          new FullScreenConfirmationDialog(getContext(), android.R.style.Theme_NoTitleBar_Fullscreen,
              onClickListener, questionMessage, titleMessage,
              R.layout.end_route_dialogue);
    } else {

      String questionMessage =
          String.format(getContext().getString(R.string.interrupt_route_confirmation), routeTranslated.toUpperCase());

      String titleMessage =
          String.format(getContext().getString(R.string.warining_route_interruption_title),
              routeTranslated, "" + totalOnboardUsers,
              GGUtil.getWordMeaning(getContext().getString(R.string.students), getContext()));

      // Confirm hands off to the fragment's interruptRoute instead of endRoute; cancel only closes
      // the dialog.
      DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
              dialog.dismiss();
              getMyFragment().interruptRoute();
              break;

            case DialogInterface.BUTTON_NEGATIVE:
              dialog.dismiss();
              break;
          }
        }
      };

      fullScreenConfirmationDialog =
          new FullScreenConfirmationDialog(getContext(), android.R.style.Theme_NoTitleBar_Fullscreen,
              onClickListener, questionMessage, titleMessage,
              R.layout.interrupt_route_dialog);
    }

    // Both dialogs use the holder's view details and are shown at once.
    fullScreenConfirmationDialog.setViewDetails(busScreenMultiRouteHolder.getActionDialogViewDetails());
    fullScreenConfirmationDialog.show();
  }

  /**
   * Called for each new fix. It stores the position in the holder, moves the map marker and queues
   * the stop logic. Any throwable is logged and reported as not visible to the user, so one bad
   * fix does not stop the handling of later fixes.
   */
  public void handleNewPositions(LocationObject locationObject) {
    try {
      Log.v(TAG, "[TRACING LOCATION PROCESS] MANAGING NEW LOCATION ON THE MAP");
      this.busScreenMultiRouteHolder.setSchoolBusActualLocation(new LatLng(locationObject.getLatitude(), locationObject.getLongitude()));
      getMyFragment().getMapController().refreshMarkerLocation(locationObject);
      processNewLocation(this.busScreenMultiRouteHolder.getSchoolBusActualLocation());
    } catch (Throwable exception) {
      Log.e(GGGlobalValues.TRACE_ID, "[TRACING LOCATION PROCESS] Error managing a new position ", exception);
      ReaxiumErrorReporter.reportAnError(getContext(),
          new Exception("NON USER VISIBLE ERROR, error managing a new location", exception));
    }
  }

  /**
   * Arrival at a stop. The voice announcement, the access check and the message that opens the
   * passenger list happen only when no STOP_ARRIVE_DRIVER record exists for this trace, route and
   * stop order. The record is written afterwards, so a later fix at the same stop stays silent.
   */
  private void handleStopArriveNotificationToDriver(Stops currentStop) {
    if (!routeNotificationsDAO.isTheNotificationAlreadySent(busScreenMultiRouteHolder.getTraceId(), currentStop.getRouteId().intValue(), currentStop.getStopOrder(), "STOP_ARRIVE_DRIVER")) {
      reaxiumVoiceHelper.speakEvent(ReaxiumVoiceHelper.STOP_ARRIVE_MESSAGE, currentStop.getStopName());
      wereAccessesGeneratedAndLocatedAtThisStop(currentStop.getStopId().intValue(), busScreenMultiRouteHolder.getTraceId());
      processUiCommunicationHandler.sendMessage(processUiCommunicationHandler.obtainMessage(RoutingGlobals.SHOW_PASSENGERS_OF_THE_STOP, new AppBean()));

      routeNotificationsDAO.registerANotification(busScreenMultiRouteHolder.getTraceId(), currentStop.getRouteId().intValue(), currentStop.getStopOrder(), "STOP_ARRIVE_DRIVER", "WARNING");
    }
  }


  /**
   * Builds a new passenger dialog for the stop chosen by getTheStopDependingOnTheDistance. Its
   * filter keeps only users whose action on the stop is not 0. The cancel and dismiss listeners
   * clear the field, so it refers only to an open dialog.
   */
  public void showPassengersDialogRelatedToTheStop() {
    passengersDialogMultipleRoute = new PassengersDialogMultipleRoute(getContext(), listToFilter -> {
      List<User> listAfterFilter = new ArrayList<>();
      for (User user : listToFilter) {
        if (user.getActionOnTheStop() != 0) {
          listAfterFilter.add(user);
        }
      }

      return listAfterFilter;
    });

    Stops stopToDrawer = getTheStopDependingOnTheDistance();
    // The title combines the stop name, its order and the scheduled time cut to its first five
    // characters, so "07:45:00" shows as "07:45".
    this.passengersDialogMultipleRoute.setPassengerDialogTitle(String.format(getContext().getString(R.string.passengers_related_to), stopToDrawer.getStopName() + " #" + stopToDrawer.getStopOrder() + "Scheduled: " + formatTime(stopToDrawer.getStopTime())));
    this.passengersDialogMultipleRoute.setDialogControllers(schoolBusAccessController, busScreenMultiRouteHolder, stopToDrawer.getRouteId());
    this.passengersDialogMultipleRoute.setPassengersQuery("getAllPassengersRelatedToTheStopMultipleRun");
    this.passengersDialogMultipleRoute.setViewDetails(busScreenMultiRouteHolder.getActionDialogViewDetails());
    this.passengersDialogMultipleRoute.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override public void onCancel(DialogInterface dialogInterface) {
        passengersDialogMultipleRoute = null;
        Log.i(GGGlobalValues.TRACE_ID, "PASSENGER DIALOG HAS BEEN CLOSED");
      }
    });
    this.passengersDialogMultipleRoute.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override public void onDismiss(DialogInterface dialog) {
        passengersDialogMultipleRoute = null;
      }
    });
    this.passengersDialogMultipleRoute.show();
  }
  /**
   * Closing goes through a broadcast named CLOSE_ALL_DIALOGS instead of the dialog field, so
   * whatever receiver listens for it acts.
   */
  public void closePassengerDialog() {
    GGUtil.sendBroadCast(getContext(), "CLOSE_ALL_DIALOGS");
  }

  /**
   * Sends traffic type 15 for this stop once per trace, route and stop order. The
   * STOP_ARRIVE_SERVER record is written right after the request is queued or backed up, without
   * waiting for the server's answer.
   */
  private void handleStopArriveNotificationInServer(Stops stop) {
    if (!routeNotificationsDAO.isTheNotificationAlreadySent(busScreenMultiRouteHolder.getTraceId(), stop.getRouteId().intValue(), stop.getStopOrder(), "STOP_ARRIVE_SERVER")) {
      sendTrafficToTheServer(Long.parseLong(GGUtil.getDeviceId(getContext())), stop.getStopId(), stop.getRouteId(), busScreenMultiRouteHolder.getTraceId(), 15L);
      routeNotificationsDAO.registerANotification(busScreenMultiRouteHolder.getTraceId(), stop.getRouteId().intValue(), stop.getStopOrder(), "STOP_ARRIVE_SERVER", "WARNING");
    }
  }

  /**
   * Runs when the bus reaches a different stop. It reads the previous stop from the stored status,
   * closes dialogs and tells the UI handler. It then sends traffic type 16 once, and only when the
   * tracker holds points of that stop within its ratio, or within 150 m when the stop has no
   * ratio.
   */
  private void handleLeftStopNotification() {
    Stops lastStop = getLastStop();
    int perimeterMeters = lastStop.getStopRatio() == null ? maximumMetersToConsiderateClose : lastStop.getStopRatio().intValue();
    List<RouteTracker> routeTrackerList = routeTrackerDAO.getPerimetersCloseEnoughByStopOrder(busScreenMultiRouteHolder.getTraceId(), lastStop.getRouteId().intValue(), lastStop.getStopOrder(), perimeterMeters);

    closePassengerDialog();
    processUiCommunicationHandler.sendMessage(processUiCommunicationHandler.obtainMessage(RoutingGlobals.LEFT_STOP_NOTIFICATION, new AppBean()));

    if (!routeTrackerList.isEmpty()) {
      if (!routeNotificationsDAO.isTheNotificationAlreadySent(busScreenMultiRouteHolder.getTraceId(), lastStop.getRouteId().intValue(), lastStop.getStopOrder(), "STOP_LEFT_SERVER")) {
        sendTrafficToTheServer(Long.parseLong(GGUtil.getDeviceId(getContext())), lastStop.getStopId(), lastStop.getRouteId(), busScreenMultiRouteHolder.getTraceId(), 16L);
        routeNotificationsDAO.registerANotification(busScreenMultiRouteHolder.getTraceId(), lastStop.getRouteId().intValue(), lastStop.getStopOrder(), "STOP_LEFT_SERVER", "WARNING");
      }
    }
  }

  /**
   * Reads the status by trace id, so it must run before updateBusStatus saves the new stop;
   * otherwise it would return the stop just reached.
   */
  private Stops getLastStop() {
    BusStatus busStatus = busStatusDAO.getBusStatusByTraceID(busScreenMultiRouteHolder.getTraceId());
    return routeStopUsersDAO.getStopByOrderAndRoute(busStatus.getStopOrder(), busStatus.getRouteId());
  }

  /**
   * Records NEXT_STOP_DRIVER once per trace, route and stop order; nothing is spoken or sent here.
   */
  private void handleNextStopNotificationToDriver(Stops currentStop) {
    if (!routeNotificationsDAO.isTheNotificationSent(busScreenMultiRouteHolder.getTraceId(), currentStop.getRouteId().intValue(), currentStop.getStopOrder(), "NEXT_STOP_DRIVER")) {
      routeNotificationsDAO.registerANotification(busScreenMultiRouteHolder.getTraceId(), currentStop.getRouteId().intValue(), currentStop.getStopOrder(), "NEXT_STOP_DRIVER", "WARNING");
    }
  }

  private void handleNotificationToUsersRelatedWithTheNextStop(Stops currentStop) {
    Stops secondStop = routeStopUsersDAO.getNextStopByOrderAndRoute(currentStop.getStopOrder(), currentStop.getRouteId().intValue());
    if (secondStop == null) {
      return;
    }
    if (!routeNotificationsDAO.isTheNotificationSent(busScreenMultiRouteHolder.getTraceId(), currentStop.getRouteId().intValue(), secondStop.getStopOrder(), "NEXT_STOP_PASSENGER")) {
      if (secondStop.getStopTypeId() == StopTypeEnum.SIMPLE.getId()) {
        getMyFragment().getAlarmController().sendNextStopNotification(secondStop, currentStop.getRouteId(), busScreenMultiRouteHolder.getTraceId());
      }
      routeNotificationsDAO.registerANotification(busScreenMultiRouteHolder.getTraceId(), currentStop.getRouteId().intValue(), secondStop.getStopOrder(), "NEXT_STOP_PASSENGER", "WARNING");
    }
  }

  private void handleNextStopNotificationAfterASkippedStop(Stops currentStop) {
    if (!routeNotificationsDAO.isTheNotificationSent(busScreenMultiRouteHolder.getTraceId(), currentStop.getRouteId().intValue(), currentStop.getStopOrder(), "NEXT_STOP_PASSENGER")) {
      if (currentStop.getStopTypeId() == StopTypeEnum.SIMPLE.getId()) {
        getMyFragment().getAlarmController().sendNextStopNotification(currentStop, currentStop.getRouteId(), busScreenMultiRouteHolder.getTraceId());
      }
      routeNotificationsDAO.registerANotification(busScreenMultiRouteHolder.getTraceId(), currentStop.getRouteId().intValue(), currentStop.getStopOrder(), "NEXT_STOP_PASSENGER", "WARNING");
    }
  }

  /**
   * Detects a missed stop. When the stop just reached has no NEXT_STOP_PASSENGER record, the last
   * such record for the route names the stop whose passengers were told to expect the bus. If that
   * order differs, that stop gets one SKIPPED_STOP_PASSENGER alert. Example: order 4 was
   * announced, the bus arrives at order 5 with no record for 5, so order 4 is reported as skipped.
   */
  private void handleSkippedStopNotification(Stops stop) {
    RouteNotification currentNextStopPassengerNotification = routeNotificationsDAO.getNotificationByStopIdAndName(busScreenMultiRouteHolder.getTraceId(), stop.getRouteId().intValue(), stop.getStopOrder(), "NEXT_STOP_PASSENGER");

    if (currentNextStopPassengerNotification == null) {
      RouteNotification previousNotification = routeNotificationsDAO.getLastNotificationByName(busScreenMultiRouteHolder.getTraceId(), stop.getRouteId().intValue(), "NEXT_STOP_PASSENGER");

      // The record's stop id is compared with, and looked up as, a stop order, because
      // registerANotification is given the stop order.
      if (previousNotification != null && previousNotification.getStopId() != stop.getStopOrder().intValue()) {

        Stops lastNotifiedStop = routeStopUsersDAO.getStopByOrderAndRoute(previousNotification.getStopId(), stop.getRouteId().intValue());

        if (!routeNotificationsDAO.isTheNotificationAlreadySent(busScreenMultiRouteHolder.getTraceId(), stop.getRouteId().intValue(), lastNotifiedStop.getStopOrder(), "SKIPPED_STOP_PASSENGER")) {
          getMyFragment().getAlarmController().sendSkippedStopNotification(lastNotifiedStop, stop.getRouteId(), busScreenMultiRouteHolder.getTraceId());
          routeNotificationsDAO.registerANotification(busScreenMultiRouteHolder.getTraceId(), stop.getRouteId().intValue(), lastNotifiedStop.getStopOrder(), "SKIPPED_STOP_PASSENGER", "WARNING");
        }
      }
    }
  }

  /**
   * Hands the fix to the worker queue. Errors inside are reported offline, so later fixes keep
   * being processed. This needs the queue from the four-argument constructor.
   */
  public void processNewLocation(LatLng currentLocation) {
    this.processQueue.submit(() -> {
      try {
        executeNewLocationActions(currentLocation);
      } catch (Throwable exception) {
        ReaxiumErrorReporter.reportAnErrorOffLine(getContext(), exception);
      }
    });
  }

  /**
   * Per-fix pipeline. The stop by distance and the stop by logic are the same object, because
   * transformCurrentStopByLogic returns its argument after updating flags and tracker points.
   * updateBusStatus must stay last, since new-stop detection and the left-stop lookup compare
   * against the status saved on the previous fix.
   */
  private void executeNewLocationActions(LatLng newDeviceLocation) {
    Stops currentStopByDistance = getCurrentStopByDistance(newDeviceLocation);

    if (currentStopByDistance == null) return;

    Log.v(GGGlobalValues.TRACE_ID, "Stop By Distance Order: " + currentStopByDistance.getStopOrder());
    Log.v(GGGlobalValues.TRACE_ID, "Stop By Distance Meters to Device: " + currentStopByDistance.getReaxiumLatLng().getDistanceFromDevice());
    Log.v(GGGlobalValues.TRACE_ID, "Stop By Distance Angle: " + currentStopByDistance.getReaxiumLatLng().getAngle());
    Log.v(GGGlobalValues.TRACE_ID, "Stop By Distance Radio: " + currentStopByDistance.getReaxiumLatLng().getRadio());
    Log.v(GGGlobalValues.TRACE_ID, "Stop By Distance name: " + currentStopByDistance.getStopName());

    Stops currentStopByLogic = transformCurrentStopByLogic(currentStopByDistance);
    busScreenMultiRouteHolder.setActualStop(currentStopByDistance);
    busScreenMultiRouteHolder.setActualStopByDistance(currentStopByDistance);
    refreshRunningStopInTheList(currentStopByDistance);

    // On a change of stop, the previous stop gets its left-stop handling and the new stop gets its
    // driver record.
    if(currentStopByDistance.isANewStop()){
      handleLeftStopNotification();
      handleNextStopNotificationToDriver(currentStopByDistance);
      routeTrackerDAO.getLastTrackerPoint(currentStopByDistance.getRouteId().intValue(), busScreenMultiRouteHolder.getTraceId());
    }

    // Within 10 m of a perimeter point, the helper route line is cleared, a skipped stop is
    // checked for, and arrival is raised to the driver and to the server, each at most once per
    // trace, route and stop order.
    if (currentStopByDistance.isOnTheStop()) {
      getMyFragment().getMapController().removeHelperRoute();
      handleSkippedStopNotification(currentStopByDistance);
      handleStopArriveNotificationToDriver(currentStopByLogic);
      handleStopArriveNotificationInServer(currentStopByDistance);
    }

    // This check and the next one can both refresh the next-stop counter on the same fix; the
    // refresh is then simply repeated.
    if (!currentStopByLogic.getProcessed() && currentStopByDistance.isOnTheStop()) {
      getMyFragment().refreshUsersAtTheNextStopCounter(currentStopByDistance);
    }

    if(anyChangeFromTheLastCalculation(currentStopByLogic, currentStopByDistance)){
      getMyFragment().refreshUsersAtTheNextStopCounter(currentStopByDistance);
    }

    updateBusStatus(currentStopByLogic, currentStopByDistance);
  }

  /**
   * True when there is no stored status or either stored order differs from the new one. Example:
   * stored orders 3 and 3 against a new order 4 give true; against 3 they give false. The two
   * stops passed in are the same object, so both orders are compared with one value.
   */
  public boolean anyChangeFromTheLastCalculation(Stops currentStopByLogic, Stops currentStopByDistance) {
    BusStatus busStatus = busStatusDAO.getBusStatus();

    if(busStatus == null ||
        !busStatus.getStopOrderByDistance().equals(currentStopByDistance.getStopOrder()) ||
        !busStatus.getStopOrder().equals(currentStopByLogic.getStopOrder())
      )
    {
      return true;
    }

    return false;
  }

  /**
   * Marks perimeter points processed based on the stop's distance flags. When the device is far
   * and a touched point exists, the point is marked if accesses were recorded at its stop, or else
   * if the route's last tracked point has the stored stop order. When the device is close and
   * accesses exist at this stop, the closest touched point is marked. Finally it sets the new-stop
   * flag and returns the same object.
   */
  public Stops transformCurrentStopByLogic(Stops stopByDistance) {
    BusStatus busStatus = busStatusDAO.getBusStatus(stopByDistance.getRouteId());
    RouteTracker perimeterPoint = routeTrackerDAO.getTheClosestPerimeterTouched(stopByDistance.getRouteId().intValue(), busScreenMultiRouteHolder.getTraceId());

    if(stopByDistance.isFarFromTheDevice() && perimeterPoint != null) {
      if (wereAccessesGeneratedAtThisStop(perimeterPoint.getStopId(), busScreenMultiRouteHolder.getTraceId())) {
        markAStopAsProcessed(perimeterPoint);
      } else {
        //no accesses at that stop: mark it as processed when the last tracked point belongs to the current stop
        RouteTracker lastPerimeterPoint = routeTrackerDAO.getLastTrackerPoint(stopByDistance.getRouteId().intValue(), busScreenMultiRouteHolder.getTraceId());
        if (lastPerimeterPoint != null && lastPerimeterPoint.getStopOrder() == busStatus.getStopOrder().intValue()) {
          markAStopAsProcessed(perimeterPoint);
        }
      }
    }

    if (stopByDistance.isCloseToTheDevice() && wereAccessesGeneratedAtThisStop(stopByDistance.getStopId().intValue(), busScreenMultiRouteHolder.getTraceId())) {
      if (perimeterPoint != null) {
        markAStopAsProcessed(perimeterPoint);
      }
    }

    if(isANewStopFound(stopByDistance)){
      stopByDistance.setANewStop(Boolean.TRUE);
    }

    return stopByDistance;
  }

  /**
   * A failed mark is only printed, so location processing goes on.
   */
  private void markAStopAsProcessed(RouteTracker perimeterPoint) {
    try {
      routeTrackerDAO.markTrackerPointAsProcessed(perimeterPoint);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Finds the stop nearest by its center, then the nearest point on that stop's circle. The stop
   * object comes from the point and may be reused across fixes, so its flags are reset first.
   * Within 10 m the stop is marked close and on the stop, may be flagged new, and the touch is
   * saved with the bus number and session user id; otherwise it is only marked far.
   */
  public Stops getCurrentStopByDistance(LatLng newDeviceLocation) {
    //================================================================================================================================
    //1. take the perimeter point closest to the bus.
    //================================================================================================================================
    ReaxiumLatLng nearestPerimeterPoint = getTheNearestPerimeterPoint(newDeviceLocation);
    Stops stopClosest = nearestPerimeterPoint.getBelongToStop();
    stopClosest.setReaxiumLatLng(nearestPerimeterPoint);
    clearStopFlags(stopClosest);

    //================================================================================================================================
    //2. See if the device is close enough to the perimeter of the closest stop.
    //================================================================================================================================
    if(isThePerimeterCLoseEnoughToTheDevice(nearestPerimeterPoint.getDistanceFromDevice())){
      stopClosest.setClose(Boolean.TRUE);
      stopClosest.setInOnTheStop(Boolean.TRUE);

      if(isANewStopFound(stopClosest)){
        stopClosest.setANewStop(Boolean.TRUE);
      }
      savePerimeterTouched(stopClosest, nearestPerimeterPoint, newDeviceLocation, deviceDAO.getBusNumber(), (int) sharedPreferenceUtil.getLong("USER_ID_IN_SESSION"));
    }else{
      stopClosest.setFarFromTheDevice(Boolean.TRUE);
    }

    return stopClosest;
  }

  private Stops getAnStopWithOrderAndIdZero() {
    Stops stop = new Stops();
    stop.setStopOrder(0);
    stop.setStopId(0l);
    return stop;
  }

  /**
   * Resets all four flags, so values from an earlier fix cannot carry into this one.
   */
  private void clearStopFlags(Stops stop) {
    stop.setClose(Boolean.FALSE);
    stop.setANewStop(Boolean.FALSE);
    stop.setInOnTheStop(Boolean.FALSE);
    stop.setFarFromTheDevice(Boolean.FALSE);
  }

  private Stops getTheNextStopNonProcessed() {
    for (Routes route : busScreenMultiRouteHolder.getRouteSelected()) {
      int routeId = route.getRouteId().intValue();
      RouteTracker lastTrackerPoint = routeTrackerDAO.getLastTrackerPointProcessed(routeId, busScreenMultiRouteHolder.getTraceId());
      Stops currentStop;
      if (lastTrackerPoint != null) {
        currentStop = routeStopUsersDAO.getNextStopByOrderAndRoute(lastTrackerPoint.getStopOrder(), routeId);
      } else {
        currentStop = routeStopUsersDAO.getStopByOrderAndRoute(FIRST_STOP_ORDER, routeId);
      }
      if (currentStop != null) {
        return currentStop;
      }
    }
    return null;
  }

  /**
   * A stop is new when the stored status of its route holds a different order; with no stored
   * status it is not new. Example: stored order 3 and found order 4 give true.
   */
  private boolean isANewStopFound(Stops stopFound) {
    BusStatus busStatus = busStatusDAO.getBusStatus(stopFound.getRouteId().intValue());
    boolean theStopIsNew = false;
    if(stopFound != null && busStatus != null && (stopFound.getStopOrder().intValue() != busStatus.getStopOrder().intValue())){
        theStopIsNew = true;
    }

    return theStopIsNew;
  }

  /**
   * Saves one tracker row per touch with the stop id, order, route, trace, perimeter point, device
   * position, bus number and user. The perimeter, last-point and processed queries used elsewhere
   * read these rows back.
   */
  private void savePerimeterTouched(
      Stops stopClosest,
      ReaxiumLatLng nearestPerimeterPoint,
      LatLng newDeviceLocation,
      String   busRegistrationNumber,
      int      actualUserId
  ) {
    routeTrackerDAO.addANewPerimeterTouchedToTheStop(
        stopClosest.getStopId().intValue(),
        stopClosest.getStopOrder(),
        stopClosest.getRouteId().intValue(),
        busScreenMultiRouteHolder.getTraceId(),
        nearestPerimeterPoint,
        newDeviceLocation,
        busRegistrationNumber,
        actualUserId
    );
  }

  /**
   * Picks the nearest stop center, then measures only that stop's circle points from
   * stopsRadioMap, keyed by stop id. Stops with farther centers are not checked, even when one of
   * their circle points lies closer.
   */
  private ReaxiumLatLng getTheNearestPerimeterPoint(LatLng newDeviceLocation) {
    List<ReaxiumLatLng> reaxiumLatLngList = new ArrayList<>();

    List<Position> positionList = sortTheStopPositionsByDistanceFromTheDevice(newDeviceLocation);
    Position position = positionList.get(0);
    reaxiumLatLngList.addAll(busScreenMultiRouteHolder.getStopsRadioMap().get(position.getPositionId()));
    return getTheClosestPosition(newDeviceLocation, reaxiumLatLngList);
  }

  /**
   * Writes each point's distance in meters onto the point and keeps the smallest. The strict
   * comparison keeps the first of equal distances. Example: 30, 12 and 18 m give the 12 m point.
   * An empty list returns the sentinel at 1e12 m.
   */
  private ReaxiumLatLng getTheClosestPosition(LatLng newDeviceLocation, List<ReaxiumLatLng> position) {
    ReaxiumLatLng reaxiumLatLngClose = new ReaxiumLatLng();
    reaxiumLatLngClose.setDistanceFromDevice(FAR_FAR_AWAY_DISTANCE);

    for (ReaxiumLatLng location : position) {
      location.setDistanceFromDevice(
          GGUtil.getDistanceBetweenToLatLng(newDeviceLocation.latitude, location.getLatitude(), newDeviceLocation.longitude, location.getLongitude(), "M")
      );
      if (reaxiumLatLngClose.getDistanceFromDevice() > location.getDistanceFromDevice()) {
        reaxiumLatLngClose = location;
      }
    }
    return reaxiumLatLngClose;
  }

  /**
   * Takes all the stops of the selected routes and orders them by distance to the device.
   *
   * @return the stop positions, nearest first
   */
  private List<Position> sortTheStopPositionsByDistanceFromTheDevice(LatLng newDeviceLocation) {
    // Stop coordinates are stored as strings and parsed here, so a non-numeric value throws
    // NumberFormatException. The order comes from Position's own comparison. A stop listed in two
    // routes appears twice.
    List<Position> orderedStopPositions = new ArrayList<>();

    double stopLatitude;
    double stopLongitude;

    for (Routes route : busScreenMultiRouteHolder.getRouteSelected()) {
      for (Stops stop : route.getStops()) {
        stopLatitude = Double.parseDouble(stop.getStopLatitude());
        stopLongitude = Double.parseDouble(stop.getStopLongitude());
        double distance = GGUtil.getDistanceBetweenToLatLng(
            newDeviceLocation.latitude,
            stopLatitude,
            newDeviceLocation.longitude,
            stopLongitude, "M");
        orderedStopPositions.add(new Position(stop.getStopId().intValue(), stopLatitude, stopLongitude, distance));
      }
    }

    Collections.sort(orderedStopPositions);

    return orderedStopPositions;
  }

  /**
   * Flags as running every merged stop whose order equals the current stop's order and clears the
   * rest. Orders are compared without the route, so equal orders in different routes are all
   * flagged.
   */
  private void refreshRunningStopInTheList(Stops currentStop) {
    for (Stops stop : busScreenMultiRouteHolder.getAllStops()) {
      if (stop.getStopOrder().intValue() == currentStop.getStopOrder().intValue()) {
        stop.setRunningThisStop(Boolean.TRUE);
      } else {
        stop.setRunningThisStop(Boolean.FALSE);
      }
    }
  }

  /**
   * Saves the logical order, the order by distance, the route, the close flag and the nearest
   * point. Later fixes read these back for the new-stop and change checks.
   */
  private void updateBusStatus(Stops currentStop, Stops currentStopByDistance) {
    busStatusDAO.updateTheNextStop(currentStop.getStopOrder(), currentStopByDistance.getStopOrder(), currentStopByDistance.getRouteId(), currentStopByDistance.isClose(), currentStopByDistance.getReaxiumLatLng());
  }

  /**
   * Sends the begin-route event. onSuccess, which continues the route chain, runs in each of the
   * four handled outcomes: offline, server error, network error and success. Every non-success
   * outcome first stores a type 3 backup. A failure while building the JSON is only logged, and
   * the request is still sent with whatever was added.
   */
  private void initARouteInTheServer(
      final Long deviceId,
      final long stopId,
      final long routeId,
      final String traceId,
      final Runnable onSuccess
  ) {
    if (!GGUtil.isNetworkAvailable(getContext())) {
      Log.e(TAG, "No network available for route ID: " + routeId + ". Backing up event.");
      GGUtil.showAToast(getContext(), R.string.no_network_available);
      backupTheTrafficEventToBeSentLater(3L, routeId, stopId, traceId);
      onSuccess.run();
      Log.d(TAG, "Finished processing for route ID: " + routeId + " with trace ID: " + traceId);
      return;
    }

    Response.Listener<JSONObject> responseListener =
        response -> {
          ApiResponse<Object> apiResponse =
              JsonUtil.getEntityFromJSON(response, new TypeToken<ApiResponse<Object>>(){}.getType());
          if (apiResponse.getReaxiumResponse().getCode() == GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
            Log.d(TAG, "Successfully initialized route ID: " + routeId + " with trace ID: " + traceId);
            onSuccess.run();
          } else {
            Log.e(TAG, "Server error for route ID: " + routeId + ". Backing up event.");
            backupTheTrafficEventToBeSentLater(3L, routeId, stopId, traceId);
            onSuccess.run();
          }
        };

    Response.ErrorListener errorListener =
        error -> {
          Log.e(TAG, "Network error for route ID: " + routeId + ". Backing up event.");
          backupTheTrafficEventToBeSentLater(3L, routeId, stopId, traceId);
          onSuccess.run();
        };

    JSONObject jsonRequest = new JSONObject();
    try {
      JSONObject jsonReaxiumParameters = new JSONObject();
      JSONObject jsonDeviceTraffic = new JSONObject();

      jsonDeviceTraffic.put("device_id", deviceId);
      jsonDeviceTraffic.put("trace_id", traceId);
      jsonDeviceTraffic.put("stop_id", stopId);
      jsonDeviceTraffic.put("route_id", routeId);
      jsonDeviceTraffic.put("traffic_date", GGUtil.getDateFullFormatted(new Date()));
      // Location fields come from the last location saved on the device, not from the fix held in
      // the holder.
      GGUtil.addLocationAsParameters(jsonDeviceTraffic, getLastDeviceLocationOnDataBase());
      jsonDeviceTraffic.put("bus_info", deviceDAO.getBusNumber());
      User userInSession = SessionService.getUserInSession(getContext());
      jsonDeviceTraffic.put("driver_id", "" + userInSession.getUserId());
      jsonDeviceTraffic.put("driver_name", userInSession.getFirstName() + " " + userInSession.getFirstLastName());
      jsonReaxiumParameters.put("DeviceTraffic", jsonDeviceTraffic);
      jsonRequest.put("ReaxiumParameters", jsonReaxiumParameters);
    } catch (Exception e) {
      Log.e(TAG, "Error creating JSON", e);
    }

    JsonObjectRequestUtil jsonObjectRequestUtil = new JsonObjectRequestUtil(
        Request.Method.POST,
        APPEnvironment.createURL("DeviceTraffic/beginARoute"),
        jsonRequest,
        responseListener,
        errorListener);
    jsonObjectRequestUtil.setShouldCache(false);
    MySingletonUtil.getInstance(getContext()).addToRequestQueue(jsonObjectRequestUtil);
    Log.d(TAG, "Finished processing for route ID: " + routeId + " with trace ID: " + traceId);
  }
  /**
   * Sends the end-route event with traffic situation IRREGULAR for a flagged route and NORMAL
   * otherwise. Each failure path stores a type 4 backup with that situation and still runs
   * onSuccess. The progress dialog is hidden when either the response or the error arrives.
   */
  public void endARouteInTheServer(
      final String traceId,
      final Long deviceId,
      final long stopId,
      final long routeId,
      final Runnable onSuccess
  ) {
    int trafficSituation = busScreenMultiRouteHolder.isFlaggedRoute() ? TrafficSituation.IRREGULAR.getId() : TrafficSituation.NORMAL.getId();

    if (!GGUtil.isNetworkAvailable(getContext())) {
      Log.e("RouteEndServer", "No network available for route ID: " + routeId + ". Backing up event.");
      backupTheTrafficEventToBeSentLater(4L, routeId, stopId, traceId, trafficSituation);
      GGUtil.showAToast(getContext(), R.string.no_network_available);
      onSuccess.run();
      Log.d("RouteEndServer", "Finished processing for route ID: " + routeId + " with trace ID: " + traceId);
      return;
    }

    Response.Listener<JSONObject> responseListener = response -> {
      ApiResponse<RouteStatusInServer> apiResponse = JsonUtil.getEntityFromJSON(response, new TypeToken<ApiResponse<RouteStatusInServer>>(){}.getType());

      if (apiResponse.getReaxiumResponse().getCode() == GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
        Log.d("RouteEndServer", "Successfully ended route ID: " + routeId + " with trace ID: " + traceId);
        onSuccess.run();
      } else {
        Log.e("RouteEndServer", "Server error for route ID: " + routeId + ". Backing up event.");
        backupTheTrafficEventToBeSentLater(4L, routeId, stopId, traceId, trafficSituation);
        onSuccess.run();
      }
      hideProgressDialog();
    };

    Response.ErrorListener errorListener = error -> {
      hideProgressDialog();
      Log.e("RouteEndServer", "Network error for route ID: " + routeId + ". Backing up event.");
      backupTheTrafficEventToBeSentLater(4L, routeId, stopId, traceId, trafficSituation);
      onSuccess.run();
    };

    JSONObject jsonRequest = new JSONObject();
    try {
      JSONObject jsonReaxiumParameters = new JSONObject();
      JSONObject jsonDeviceTraffic = new JSONObject();

      jsonDeviceTraffic.put("device_id", deviceId);
      jsonDeviceTraffic.put("stop_id", stopId);
      jsonDeviceTraffic.put("route_id", routeId);
      jsonDeviceTraffic.put("traffic_date", GGUtil.getDateFullFormatted(new Date()));
      jsonDeviceTraffic.put("traffic_situation_id", trafficSituation);
      GGUtil.addLocationAsParameters(jsonDeviceTraffic, getLastDeviceLocationOnDataBase());
      jsonDeviceTraffic.put("trace_id", traceId);

      User userInSession = SessionService.getUserInSession(getContext());
      jsonDeviceTraffic.put("driver_id", userInSession.getUserId());
      jsonDeviceTraffic.put("driver_name", userInSession.getFirstName() + " " + userInSession.getFirstLastName());
      jsonDeviceTraffic.put("bus_info", deviceDAO.getBusNumber());

      jsonReaxiumParameters.put("DeviceTraffic", jsonDeviceTraffic);
      jsonRequest.put("ReaxiumParameters", jsonReaxiumParameters);
    } catch (Exception e) {
      Log.e("RouteEndServer", "Error creating JSON", e);
    }

    JsonObjectRequestUtil jsonObjectRequestUtil = new JsonObjectRequestUtil(
        Request.Method.POST,
        APPEnvironment.createURL("DeviceTraffic/endARoute"),
        jsonRequest,
        responseListener,
        errorListener);
    jsonObjectRequestUtil.setShouldCache(false);
    MySingletonUtil.getInstance(getContext()).addToRequestQueue(jsonObjectRequestUtil);
    Log.d("RouteEndServer", "Finished processing for route ID: " + routeId + " with trace ID: " + traceId);
  }

  /**
   * Follows the end-route pattern with type 14 backups. On success it shows a localized
   * confirmation toast; on a server refusal it shows the server's message as a toast, then stores
   * the backup.
   */
  public void interruptARouteInTheServer(
      final String  traceId,
      final Long    deviceId,
      final long    stopId,
      final long    routeId,
      final Runnable onSuccess) {
    int trafficSituation = busScreenMultiRouteHolder.isFlaggedRoute() ? TrafficSituation.IRREGULAR.getId() : TrafficSituation.NORMAL.getId();
    if (GGUtil.isNetworkAvailable(getContext())) {
      Response.Listener<JSONObject> responseListener =
          new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
              ApiResponse<RouteStatusInServer> apiResponse =
                  JsonUtil.getEntityFromJSON(response, new TypeToken<ApiResponse<RouteStatusInServer>>() {}.getType());
              if (apiResponse.getReaxiumResponse().getCode() == GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
                String msg = String.format(getContext().getString(R.string.route_interrupted_successfully), GGUtil.capitalize(routeTranslated));
                GGUtil.showAShortToast(getContext(), msg);
                Log.d("RouteInterruptServer", "Successfully interrupted route ID: " + routeId + " with trace ID: " + traceId);
                onSuccess.run();
              } else {
                GGUtil.showAToast(getContext(), apiResponse.getReaxiumResponse().getMessage());
                Log.e("RouteInterruptServer", "Server error for route ID: " + routeId + ". Backing up event.");
                backupTheTrafficEventToBeSentLater(14L, routeId, stopId, traceId, trafficSituation);
                onSuccess.run();
              }
              hideProgressDialog();
            }
          };

      Response.ErrorListener errorListener =
          new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              hideProgressDialog();
              Log.e("RouteInterruptServer", "Network error for route ID: " + routeId + ". Backing up event.");
              backupTheTrafficEventToBeSentLater(14L, routeId, stopId, traceId, trafficSituation);
              onSuccess.run();
            }
          };

      JSONObject jsonRequest = new JSONObject();
      try {
        JSONObject jsonReaxiumParameters = new JSONObject();
        JSONObject jsonDeviceTraffic     = new JSONObject();
        jsonDeviceTraffic.put("device_id", deviceId);
        jsonDeviceTraffic.put("stop_id", stopId);
        jsonDeviceTraffic.put("route_id", routeId);
        jsonDeviceTraffic.put("trace_id", traceId);
        jsonDeviceTraffic.put("traffic_situation_id", trafficSituation);
        jsonDeviceTraffic.put("traffic_date", GGUtil.getDateFullFormatted(new Date()));
        GGUtil.addLocationAsParameters(jsonDeviceTraffic, getLastDeviceLocationOnDataBase());

        User userInSession = SessionService.getUserInSession(getContext());
        jsonDeviceTraffic.put("driver_id", userInSession.getUserId());
        jsonDeviceTraffic.put("driver_name", userInSession.getFirstName() + " " + userInSession.getFirstLastName());
        jsonDeviceTraffic.put("bus_info", deviceDAO.getBusNumber());
        jsonReaxiumParameters.put("DeviceTraffic", jsonDeviceTraffic);
        jsonRequest.put("ReaxiumParameters", jsonReaxiumParameters);
      } catch (Exception e) {
        Log.e("RouteInterruptServer", "Error creating JSON", e);
      }

      JsonObjectRequestUtil jsonObjectRequestUtil =
          new JsonObjectRequestUtil(
              Request.Method.POST,
              APPEnvironment.createURL("DeviceTraffic/interruptARoute"),
              jsonRequest,
              responseListener,
              errorListener);

      jsonObjectRequestUtil.setShouldCache(false);
      MySingletonUtil.getInstance(getContext()).addToRequestQueue(jsonObjectRequestUtil);
    } else {
      Log.e("RouteInterruptServer", "No network available for route ID: " + routeId + ". Backing up event.");
      backupTheTrafficEventToBeSentLater(14L, routeId, stopId, traceId, trafficSituation);
      GGUtil.showAToast(getContext(), R.string.no_network_available);
      onSuccess.run();
    }
    Log.d("RouteInterruptServer", "Finished processing for route ID: " + routeId + " with trace ID: " + traceId);
  }

  /**
   * Closes routes without any server call. It clears the in-progress flag and unblocks GPS
   * handling. For each route with a status, it stores a backup at its stop by distance: type 14
   * when users are still on board, type 4 otherwise. Routes with no status or no stop are only
   * logged.
   */
  public void endRouteFromOutsideTheRouteScreen(List<Long> routeIds) {
    // Check if routeIds is null or empty
    if (routeIds == null || routeIds.isEmpty()) {
      Log.d(GGGlobalValues.TRACE_ID, "No route IDs provided, so no routes can be closed.");
      return;
    }

    // Clear preferences and release the GPS locations block
    sharedPreferenceUtil.removeValue("ROUTE_MULTIPLE_IN_PROGRESS");
    SchoolMultipleRunsBusScreenFragment.blockGPSLocations = false;

    // Loop through each id and process if non-null
    for (Long id : routeIds) {
      BusStatus busStatus = busStatusDAO.getBusStatus(id);
      if (busStatus != null) {
        Stops currentStop = routeStopUsersDAO.getStopByOrderAndRoute(busStatus.getStopOrderByDistance(), busStatus.getRouteId());
        if (currentStop != null) {
          if (busStatus.getUserCount() > 0) {
            backupTheTrafficEventToBeSentLater(14L, id, currentStop.getStopId(), busStatus.getTraceId());
          } else {
            backupTheTrafficEventToBeSentLater(4L, id, currentStop.getStopId(), busStatus.getTraceId());
          }

          // deleteTrackerPositions clears all tracker rows, not only this route's, and runs once
          // for each closed route.
          busStatusDAO.deleteRecordsOfTheRoute(id);
          deleteTrackerPositions();
        } else {
          Log.d(GGGlobalValues.TRACE_ID, "No current stop available for route ID: " + id + ", this is an error on the system.");
        }
      } else {
        Log.d(GGGlobalValues.TRACE_ID, "No bus status available for route ID: " + id + ", so no route can be closed.");
      }
    }
  }

  /**
   * Sends one stop traffic event and takes no callback, so callers continue at once. A non-success
   * code or a network error shows a toast and stores the same type as a backup with the NORMAL
   * situation.
   */
  private void sendTrafficToTheServer(final Long deviceId, final long stopId, final long routeId, final String traceId, final long trafficTypeId) {
    if (GGUtil.isNetworkAvailable(getContext())) {
      Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override public void onResponse(JSONObject response) {
          ApiResponse<Object> apiResponse = JsonUtil.getEntityFromJSON(response, new TypeToken<ApiResponse<Object>>() {}.getType());
          if (apiResponse.getReaxiumResponse().getCode() != GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE) {
            GGUtil.showAShortToast(getContext(), apiResponse.getReaxiumResponse().getMessage());
            backupTheTrafficEventToBeSentLater(trafficTypeId, routeId, stopId, traceId);
          }
          hideProgressDialog();
        }
      };

      Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override public void onErrorResponse(VolleyError error) {
          hideProgressDialog();
          Log.e(TAG, "", error);
          GGUtil.showAShortToast(getContext(), R.string.route_update_error);
          backupTheTrafficEventToBeSentLater(trafficTypeId, routeId, stopId, traceId);
        }
      };

      JSONObject jsonRequest = new JSONObject();
      try {
        JSONObject jsonReaxiumParameters = new JSONObject();
        JSONObject jsonDeviceTraffic = new JSONObject();
        jsonDeviceTraffic.put("device_id", deviceId);
        jsonDeviceTraffic.put("trace_id", traceId);
        jsonDeviceTraffic.put("stop_id", stopId);
        jsonDeviceTraffic.put("route_id", routeId);
        jsonDeviceTraffic.put("traffic_date", GGUtil.getDateFullFormatted(new Date()));
        GGUtil.addLocationAsParameters(jsonDeviceTraffic, getLastDeviceLocationOnDataBase());
        jsonDeviceTraffic.put("bus_info", deviceDAO.getBusNumber());
        jsonDeviceTraffic.put("traffic_type_id", trafficTypeId);
        jsonDeviceTraffic.put("driver_id", SessionService.getUserInSession(getContext()).getUserId());
        jsonReaxiumParameters.put("DeviceTraffic", jsonDeviceTraffic);
        jsonRequest.put("ReaxiumParameters", jsonReaxiumParameters);
      } catch (Exception e) {
        Log.i(TAG, "", e);
      }

      JsonObjectRequestUtil jsonObjectRequestUtil = new JsonObjectRequestUtil(Request.Method.POST, APPEnvironment.createURL("DeviceTraffic/sendTraffic"), jsonRequest, responseListener, errorListener);
      jsonObjectRequestUtil.setShouldCache(false);
      MySingletonUtil.getInstance(getContext()).addToRequestQueue(jsonObjectRequestUtil);
    } else {
      backupTheTrafficEventToBeSentLater(trafficTypeId, routeId, stopId, traceId);
      GGUtil.showAToast(getContext(), R.string.no_network_available);
    }
  }

  /**
   * Shorthand that backs up with the NORMAL traffic situation.
   */
  private void backupTheTrafficEventToBeSentLater(long trafficTypeId, long routeId, long stopId, String traceId) {
    backupTheTrafficEventToBeSentLater(trafficTypeId, routeId, stopId, traceId, TrafficSituation.NORMAL.getId());
  }

  /**
   * Stores the event locally with the session user, bus number, current time and last device
   * location. An id of 0 or less is reported, and any exception is logged and reported, so a
   * failed backup is not silent; the caller still continues.
   */
  private void backupTheTrafficEventToBeSentLater(
      long trafficTypeId,
      long routeId,
      long stopId,
      String traceId,
      int trafficSituation
  ) {

    try {
      Log.d("BackupTrafficEvent", "Backing up event for route ID: " + routeId + " trace ID: " + traceId+ " trafficTypeId "+trafficTypeId);
      User userInSession            = SessionService.getUserInSession(getContext());
      String busNumber              = deviceDAO.getBusNumber();
      Date trafficDate              = new Date();
      LatLng lastLocationAvailable  = deviceLocationController.getLastDeviceLocationAvailable();

      long trafficID = deviceTrafficDAO.insertDeviceTrafficData(
          userInSession.getUserId(),
          trafficTypeId,
          routeId,
          stopId,
          traceId,
          trafficDate,
          busNumber,
          "" + lastLocationAvailable.latitude,
          "" + lastLocationAvailable.longitude,
          trafficSituation
      );

      if (trafficID <= 0) {
        ReaxiumErrorReporter.reportAnError(getContext(), new Exception("BackUp Fail: The traffic " + trafficTypeId + " at the trace id " + traceId));
      }
    } catch (Exception e) {
      Log.e(TAG, "Error tratando de registrar trafico backup en el dispositivo", e);
      ReaxiumErrorReporter.reportAnError(getContext(), e);
    }
  }

  /**
   * True when the DAO counts at least one access at this stop that was not far from an access
   * stop. The stop id is passed as text.
   */
  public boolean wereAccessesGeneratedAndLocatedAtThisStop(int stopId, String traceId) {
    long accessesGenerated = accessControlDAO.getAccessCountByStopThatWereNotFarFromAnAccessStop(traceId, "" + stopId);
    if (accessesGenerated > 0) {
      return true;
    }

    return false;
  }

  /**
   * True when at least one access id is linked to the stop under this trace.
   */
  public boolean wereAccessesGeneratedAtThisStop(int stopId, String traceId) {
    List<Long> accesses = accessControlDAO.getAllAccessRelatedToAnStop(stopId, traceId);
    if (accesses.size() > 0) {
      return true;
    }

    return false;
  }

  /**
   * Deletes every stored tracker point.
   */
  public void deleteTrackerPositions() {
    routeTrackerDAO.deleteAllValues();
  }

  /**
   * Chooses the stop for the passenger dialog: the stop by distance unless it is flagged far,
   * otherwise the holder's actual stop.
   */
  private Stops getTheStopDependingOnTheDistance(){
    Stops stopToDrawer = busScreenMultiRouteHolder.getActualStop();

    if(!busScreenMultiRouteHolder.getActualStopByDistance().isFarFromTheDevice()){
      stopToDrawer = busScreenMultiRouteHolder.getActualStopByDistance();
    }

    return stopToDrawer;
  }

  /**
   * The time text must have at least five characters; shorter text throws
   * StringIndexOutOfBoundsException.
   */
  private String formatTime(String stopTime){
    return stopTime.substring(0, 5);
  }

  /**
   * Inclusive check against the 10 m limit, so a point exactly 10 m away counts as reached.
   */
  private boolean isThePerimeterCLoseEnoughToTheDevice(double distanceFromDevice) {
    return distanceFromDevice <= maximumDistanceFromDevice;
  }

}

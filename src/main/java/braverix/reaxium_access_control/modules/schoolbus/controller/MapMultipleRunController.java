/*
 * Drives the school-bus map screen for one or more selected runs. It sets up a GoogleMap, places
 * and animates the bus marker, and draws stop markers, stop-radius circles and route polylines. It
 * can also request a driving route from the bus to the current stop. configureMap must run first,
 * because it stores the map and the BusScreenMultiRouteHolder that most other methods read;
 * refreshCache can later swap that holder. The holder is shared state: it caches decoded route
 * polylines keyed by route id and owns the blue helper polyline, while the zoom seen by the camera
 * listener is reused and capped at DEFAULT_ZOOM before each camera move.
 */
package braverix.reaxium_access_control.modules.schoolbus.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.common.reflect.TypeToken;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.enums.StopTypeEnum;
import braverix.reaxium_access_control.framework.controller.T4SSController;
import braverix.reaxium_access_control.framework.database.RouteStopUsersDAO;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.listeners.OnServiceResponse;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.JsonObjectRequestUtil;
import braverix.reaxium_access_control.framework.util.JsonUtil;
import braverix.reaxium_access_control.framework.util.LatLngInterpolator;
import braverix.reaxium_access_control.framework.util.MarkerAnimation;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.model.DirectionApiBean;
import braverix.reaxium_access_control.model.DirectionRouteApiBean;
import braverix.reaxium_access_control.model.LocationObject;
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.model.Stops;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.location_services.controller.DeviceLocationController;
import braverix.reaxium_access_control.modules.schoolbus.fragment.SchoolMultipleRunsBusScreenFragment;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenMultiRouteHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * getContext(), TAG and baseFragment are not declared here, so they come from T4SSController.
 */
public class MapMultipleRunController extends T4SSController {

	/**
	 * Glide time for the bus marker in simulation mode, where new positions come from map clicks
	 * rather than GPS.
	 */
	private static final int SIMULATION_MARKER_ANIMATION_IN_MS = 500;

	private static final int MARKER_ANIMATION_IN_MS = 200;

	private static final int CAMERA_ANIMATION_IN_MS = 1000;

	/**
	 * Upper limit for the zoom this controller applies; a higher zoom left by the user is pulled
	 * back to this before the next camera move.
	 */
	private static final float DEFAULT_ZOOM = 18.0f;

	private static final float LOW_ZOOM = 14.0f;

	/**
	 * Action code passed to the OnServiceResponse once configureMap has placed the bus and drawn
	 * the stops.
	 */
	public static final int MAP_LOADED = 2603;

	private GoogleMap googleMap;

	/**
	 * Last zoom reported by the camera listener; each camera move reuses it so a user's zoom
	 * survives position updates, within the DEFAULT_ZOOM cap.
	 */
	private float googleMapZoom = DEFAULT_ZOOM;

	/**
	 * Stop markers added by loadStopsInTheMap, kept so clearStaticMarkersFromTheMap can remove
	 * them later.
	 */
	private List<Marker> staticMarkersOnTheMap = new ArrayList<>();

	/**
	 * Filled by both stop-circle loaders and emptied by clearStaticMarkersFromTheMap.
	 */
	private List<Circle> ratioCirclesOnTheMap = new ArrayList<>();

	private List<Circle> turnByTurnRadioHelpers = new ArrayList<>();

	private BusScreenMultiRouteHolder busScreenHolder;

	//Route controllers
	private DeviceLocationController deviceLocationController;

	private RouteStopUsersDAO routeStopUsersDAO;

	// instances
	private Marker schoolBusMarker;

	/**
	 * Orange line from loadRoutePolylineInMap; only the latest one is held, so deleteRoutePolyline
	 * removes just that one.
	 */
	private Polyline polyline;

	public MapMultipleRunController(Context context, BaseMainFragment baseMainFragment) {
		super(context, baseMainFragment);
		// Runs after super because it needs the context the superclass stores.
		this.initController();
	}

	private GoogleMap.OnCameraChangeListener getCameraChangeListener() {
		return new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				// Fires for any camera change, including the controller's own moves, so the stored
				// zoom always reflects what is on screen.
				googleMapZoom = cameraPosition.zoom;
			}
		};
	}

	public void refreshCache(BusScreenMultiRouteHolder busScreenHolder){
		this.busScreenHolder=busScreenHolder;
	}

	@Override
	protected SchoolMultipleRunsBusScreenFragment getMyFragment() {
		return (SchoolMultipleRunsBusScreenFragment) baseFragment;
	}

	/**
	 * Gets the shared DAO instance and a location controller; both must exist before configureMap
	 * runs, since it reads the device location.
	 */
	private void initController() {
		routeStopUsersDAO = RouteStopUsersDAO.getInstance(this.getContext());
		deviceLocationController = new DeviceLocationController(getContext());
	}

	public void configureMap(GoogleMap googleMap, BusScreenMultiRouteHolder busScreenHolder, OnServiceResponse onServiceResponse) {
		this.googleMap = googleMap;
		this.busScreenHolder=busScreenHolder;

		//Manage some buttons on the map
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		googleMap.getUiSettings().setMyLocationButtonEnabled(true);

		//Detect when the zoom changes after the user interaction
		googleMap.setOnCameraChangeListener(getCameraChangeListener());

		//NOTE: THIS IS FOR TESTING MODE.
		if(this.busScreenHolder.isASimulation()){
			//Listen to map clicks to simulate position changes
			googleMap.setOnMapClickListener(latLng -> {
				Log.d(TAG,"MAP click listener, " + latLng.latitude + "  " + latLng.longitude);
				// The clicked point is passed longitude first, then latitude.
				LocationObject locationObject=new LocationObject(latLng.longitude, latLng.latitude);
				locationObject.setProveedor("MANUAL_GPS");
				// The clicked point goes to the fragment as the bus's new position.
				getMyFragment().updateMyPosition(locationObject);
			});
		}

		//Set the zoom
		googleMapZoom = DEFAULT_ZOOM;

		//Configure the initial position
		configurePositionInMap();

		//Load all stops on the map
		loadStopsInTheMap();

		// The result payload is null; callers learn only that the bus and stops are drawn.
		onServiceResponse.doAction(MAP_LOADED, null);
	}

	/**
	 * Places the bus at its start. In simulation this is the first decoded point of the first
	 * selected route; otherwise it is the device's last known location. Either way the fragment is
	 * told the position, and the camera jumps there with no animation.
	 */
	private void configurePositionInMap() {
		if(busScreenHolder.isASimulation()){
			googleMap.setMyLocationEnabled(false);

			// Each selected route's encoded polyline is decoded and stored in the holder keyed by
			// route id; once set, later calls and loadRoutePolylineInMap reuse that map.
			if(busScreenHolder.getRoutePolyLines()==null){
				//this will only happen once.
				Map<Long, List<LatLng>> routesPoly=new HashMap<>();
				Routes routeSelected;
				List<LatLng> latLngList;
				for(Iterator<Routes> iterator=busScreenHolder.getRouteSelected().iterator();iterator.hasNext();){
					routeSelected=iterator.next();
         			latLngList =  PolyUtil.decode(routeSelected.getRoutePolyLine());
					routesPoly.put(routeSelected.getRouteId(), latLngList);
				}
				busScreenHolder.setRoutePolyLines(routesPoly);
			}

			//Simulation Mode
			List<LatLng> simulatorWorkPoints= busScreenHolder.getRoutePolyLines()
					.get(busScreenHolder.getRouteSelected().get(0).getRouteId());

			//Set the first position in the route.
			refreshMarkerLocation(simulatorWorkPoints.get(0), false);
			getMyFragment().updateMyPosition(new LocationObject(simulatorWorkPoints.get(0)));
		}else{
			googleMap.setMyLocationEnabled(true);

			refreshMarkerLocation(deviceLocationController.getLastDeviceLocationAvailable(), false);

			getMyFragment().updateMyPosition(new LocationObject(deviceLocationController.getLastDeviceLocationAvailable()));
		}

		if(!busScreenHolder.isASimulation()) {
		googleMap.setMyLocationEnabled(true);

		refreshMarkerLocation(deviceLocationController.getLastDeviceLocationAvailable(), false);

		getMyFragment().updateMyPosition(new LocationObject(deviceLocationController.getLastDeviceLocationAvailable()));
		}
	}

	/**
	 * Moves the bus to a plain point and centres the camera on it. Unlike the LocationObject
	 * overload, it sets no marker rotation and aims at the point itself, not ahead of it. With
	 * animate false the camera jumps at once.
	 */
	public void refreshMarkerLocation(LatLng position, boolean animate) {
		if (schoolBusMarker == null){
			createTheSchoolBusMarker(position);
		}else{
			if(busScreenHolder.isASimulation()) {
				MarkerAnimation.animateMarkerToGB(schoolBusMarker, position, new LatLngInterpolator.LinearFixed(), SIMULATION_MARKER_ANIMATION_IN_MS);
			}else{
				MarkerAnimation.animateMarkerToGB(schoolBusMarker, position, new LatLngInterpolator.LinearFixed(), MARKER_ANIMATION_IN_MS);
			}
		}

		//Controlling the camera position
		CameraPosition cameraPosition = getCameraPosition(position);

		if(animate){
			googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), CAMERA_ANIMATION_IN_MS, new GoogleMap.CancelableCallback() {
				@Override
				public void onFinish() {
				}

				@Override
				public void onCancel() {
				}
			});
		}else{
			// newLatLngZoom keeps only target and zoom, so the 90 bearing and 30 tilt from
			// getCameraPosition apply only on the animated path.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position,cameraPosition.zoom));
		}
	}

	/**
	 * Returns how many meters 100 screen pixels cover at the current zoom, measured downward from
	 * the screen centre. For example, a near-right corner at screen point (1080, 1920) gives
	 * centre (540, 960) and offset point (540, 1060). The result is the ground distance between
	 * their map positions, which shrinks as the user zooms in.
	 */
	public double calculateOffSetDistanceForCameraLocation(){
		Projection projection = googleMap.getProjection();
		LatLng nearRight = projection.getVisibleRegion().nearRight;
		Point nearRightPoint = projection.toScreenLocation(nearRight);
		//Now the location is the center of the screen
		Point pScreenPosition = new Point(nearRightPoint.x / 2, nearRightPoint.y / 2);
		//Move 100 pixels down on the screen
		Point pOffSet = new Point(pScreenPosition.x, pScreenPosition.y + 100);
		// Both points are projected with the camera as it is before the next move.
		LatLng projectScreenPosition = projection.fromScreenLocation(pScreenPosition);
		LatLng projectOffSet = projection.fromScreenLocation(pOffSet);
		return SphericalUtil.computeDistanceBetween(projectScreenPosition, projectOffSet);
	}

	/**
	 * Follows a real or simulated fix: the marker glides to it and turns to the fix's bearing. The
	 * camera target is then pushed ahead along that bearing by the 100-pixel ground distance.
	 * Because the camera also faces that bearing with a 30 degree tilt, the bus shows about 100
	 * pixels below screen centre, leaving more of the road ahead visible.
	 */
	public void refreshMarkerLocation(LocationObject location) {
		final LatLng newCurrentPoint = new LatLng(location.getLatitude(), location.getLongitude());

		if (schoolBusMarker == null){
			createTheSchoolBusMarker(newCurrentPoint);
			// On creation the rotation is applied at once because there is no animation to follow.
			schoolBusMarker.setRotation(location.getBearing());
		}else{
			if(busScreenHolder.isASimulation()){
				MarkerAnimation.animateMarkerToGB(schoolBusMarker,
						newCurrentPoint, new LatLngInterpolator.LinearFixed(),
						SIMULATION_MARKER_ANIMATION_IN_MS);
			}else{
				MarkerAnimation.animateMarkerToGB(schoolBusMarker,
						newCurrentPoint, new LatLngInterpolator.LinearFixed(),
						MARKER_ANIMATION_IN_MS);
			}

			schoolBusMarker.setRotation(location.getBearing());
		}

		// Calculate the cameraPosition
		//Calculate a point ahead in the direction of where we are going
		LatLng nextPoint = SphericalUtil.computeOffset(newCurrentPoint, calculateOffSetDistanceForCameraLocation(), location.getBearing());

		//Refresh the zoom restriction before making the camera move
		if(googleMapZoom > DEFAULT_ZOOM) {
			googleMapZoom = DEFAULT_ZOOM;
		}

		CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
					new CameraPosition.Builder().target(nextPoint).zoom(googleMapZoom).tilt(30).bearing(location.getBearing()).build());

		Log.v(TAG,"[TRACING LOCATION PROCESS] Animating camera with new position");
		googleMap.animateCamera(cameraUpdate);
	}

	/**
	 * Builds a camera for the plain-point overload, with the same zoom cap as the LocationObject
	 * overload. Bearing is fixed at 90, so east is at the top of the screen, rather than following
	 * travel direction.
	 */
	private CameraPosition getCameraPosition(LatLng centerPoint) {
		//Cap the zoom at the default level
		if (googleMapZoom > DEFAULT_ZOOM) {
			googleMapZoom = DEFAULT_ZOOM;
		}
		return new CameraPosition.Builder().target(centerPoint).zoom(googleMapZoom).bearing(90).tilt(30).build();
	}

	/**
	 * A flat marker lies on the map surface and turns with it, so setRotation reads as heading.
	 * zIndex 1000 keeps the bus above stop markers, which use the default.
	 */
	private void createTheSchoolBusMarker(LatLng position){
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(position);
		markerOptions.title(getContext().getResources().getString(R.string.app_title));
		markerOptions.flat(true);
		markerOptions.zIndex(1000);
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_map));
		schoolBusMarker = googleMap.addMarker(markerOptions);
	}

	/**
	 * Adds one marker per stop, with a title giving the stop name and the number of users attached
	 * to it. Markers are recorded in staticMarkersOnTheMap so a refresh can remove them.
	 */
	private void loadStopsInTheMap(){
		//Draw stops, once per selected route
		int usersAmount;
		Collection<Stops> stops;
		List<User> stopFoundedStudents;
		// The loop only counts selected routes: the element is skipped in the update clause, and
		// each pass draws every stop in the holder's unique-stop map.
		for(Iterator<Routes> iterator=busScreenHolder.getRouteSelected().iterator(); iterator.hasNext(); iterator.next()){
			stops = busScreenHolder.getUniqueStopsMap().values();
			for (Stops stop : stops) {
				MarkerOptions markerOptions = new MarkerOptions();
				// Coordinates are stored as strings; a non-numeric value throws
				// NumberFormatException and ends the drawing loop.
				markerOptions.position(new LatLng(Double.parseDouble(stop.getStopLatitude()), Double.parseDouble(stop.getStopLongitude())));

				//Here we count how many students are using that stop
				stopFoundedStudents = stop.getUsers();
				// A stop with a null user list is shown as 0 students.
				usersAmount = stopFoundedStudents == null ? 0 : stopFoundedStudents.size();
				markerOptions.title("Stop: " + stop.getStopName() + " Est. Students: " + usersAmount);

				// Non-school stops get a red marker with their stop order written on it, so stop
				// order 3 shows "3". The school stop gets the home icon instead.
				if (stop.getStopTypeId() != StopTypeEnum.SCHOOL_TYPE.getId()) {
					markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
							GGUtil.writeTextOnDrawable(R.drawable.red_marker, stop.getStopOrder() + "", getContext())));
				} else {
					markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.home_marker));
				}

				Marker stopMarker = googleMap.addMarker(markerOptions);
				staticMarkersOnTheMap.add(stopMarker);
			}
		}
	}

	/**
	 * Removes every overlay this controller drew except the bus marker and the holder's blue
	 * helper route. Each list is replaced with a fresh one so later loads start empty.
	 */
	private void clearStaticMarkersFromTheMap(){
		if(staticMarkersOnTheMap!=null){
			for (Iterator<Marker> iterator = staticMarkersOnTheMap.iterator(); iterator.hasNext();) {
				Marker marker = iterator.next();
				marker.remove();
			}
			staticMarkersOnTheMap = new ArrayList<>();
		}

		if(ratioCirclesOnTheMap!=null){
			for(Iterator<Circle> iterator = ratioCirclesOnTheMap.iterator();iterator.hasNext();){
				iterator.next().remove();
			}
			ratioCirclesOnTheMap = new ArrayList<>();
		}

		removeTurnByTurnHelpers();

		deleteRoutePolyline();
	}

	/**
	 * Clears first so the new markers and circles do not stack on the old ones. It redraws with
	 * the single-colour red circles, not the per-route colours.
	 */
	public void refreshStopsOnTheMap() {
		clearStaticMarkersFromTheMap();

		loadStopsInTheMap();

		loadStopRadioCircleOnTheMap(busScreenHolder);
	}

	/**
	 * Draws only the first selected route's cached points. It draws nothing until
	 * configurePositionInMap has filled the cache, which happens only in simulation mode.
	 */
	public void loadRoutePolylineInMap() {
		if(busScreenHolder.getRoutePolyLines()!=null){
			PolylineOptions polylineOptions = new PolylineOptions();
			polylineOptions.color(getContext().getResources().getColor(R.color.orange));
			polylineOptions.visible(Boolean.TRUE);
			polylineOptions.geodesic(Boolean.TRUE);
			polylineOptions.width(20);
			polylineOptions.addAll(busScreenHolder.getRoutePolyLines()
					.get(busScreenHolder.getRouteSelected().get(0).getRouteId()));
			polyline = googleMap.addPolyline(polylineOptions);
		}
	}

	public void deleteRoutePolyline() {
		if(polyline!=null){
			polyline.remove();
		}
	}

	public void removeTurnByTurnHelpers(){
		if(turnByTurnRadioHelpers!=null){
			for(Iterator<Circle> iterator = turnByTurnRadioHelpers.iterator();iterator.hasNext();){
				iterator.next().remove();
			}
			turnByTurnRadioHelpers = new ArrayList<>();
		}
	}

	/**
	 * The helper polyline is removed on the UI thread, so this may be called from another thread.
	 * The context must be an Activity for the cast to succeed.
	 */
	public void removeHelperRoute() {
		if(busScreenHolder.getDriverRoutePositionToTheCurrentNextStop() != null){
			Activity act = (Activity) getContext();
			act.runOnUiThread(() -> {
				busScreenHolder.getDriverRoutePositionToTheCurrentNextStop().remove();
			});
		}
	}

	/**
	 * Draws one red-stroked circle per stop of every selected route, around the stop's
	 * coordinates.
	 */
	public void loadStopRadioCircleOnTheMap(BusScreenMultiRouteHolder busScreenHolder) {
		if(busScreenHolder!=null){
			for(Iterator<Routes> iterator=busScreenHolder.getRouteSelected().iterator();iterator.hasNext();) {
				List<Stops> stops = iterator.next().getStops();
				for (Stops stop : stops) {
					CircleOptions circleOptions = new CircleOptions();
					circleOptions.center(new LatLng(Double.parseDouble(stop.getStopLatitude()), Double.parseDouble(stop.getStopLongitude())));
					if (stop.getStopRatio() != null) {
						// The ratio is truncated and padded by 10 meters, so 42.7 gives a 52 m
						// radius; a stop without a ratio gets 150 m.
						circleOptions.radius(stop.getStopRatio().intValue() + 10);
					} else {
						circleOptions.radius(150);
					}
					circleOptions.strokeWidth(5);
					circleOptions.fillColor(getContext().getResources().getColor(R.color.red_transparent2));
					circleOptions.strokeColor(Color.RED);
					Circle circle = googleMap.addCircle(circleOptions);
					ratioCirclesOnTheMap.add(circle);
				}
			}
		}
	}

	/**
	 * Same circles as loadStopRadioCircleOnTheMap, but each route's stroke colour is chosen by its
	 * position in the selected list.
	 */
	public void loadStopRadioCircleOnTheMapForMultipleRuns(BusScreenMultiRouteHolder busScreenHolder){
		if(busScreenHolder!=null){
			int routeCount=0;
			for(Iterator<Routes> iterator=busScreenHolder.getRouteSelected().iterator();iterator.hasNext();){
				// routeCount increments after use, so the first route gets index 0 (red) and the
				// sixth wraps back to red.
				int currentColor = getNextColor(routeCount++);
				List<Stops> stops = iterator.next().getStops();
				for(Stops stop: stops){
					CircleOptions circleOptions = new CircleOptions();
					circleOptions.center(new LatLng(Double.parseDouble(stop.getStopLatitude()), Double.parseDouble(stop.getStopLongitude())));
					if (stop.getStopRatio() != null) {
						circleOptions.radius(stop.getStopRatio().intValue() + 10);
					} else {
						circleOptions.radius(150);
					}
					circleOptions.strokeWidth(5);
					circleOptions.fillColor(getContext().getResources().getColor(R.color.red_transparent2));
					circleOptions.strokeColor(currentColor);
					Circle circle = googleMap.addCircle(circleOptions);
					ratioCirclesOnTheMap.add(circle);
				}
			}
		}
	}

	/**
	 * Cycles through five colours by index modulo 5, so index 6 gives 6 % 5 = 1, which is blue.
	 */
	private int getNextColor(int routeOrder){
		List<Integer> assignedToRoutes = Arrays.asList(Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.MAGENTA);
		return assignedToRoutes.get(routeOrder % assignedToRoutes.size());
	}

	//******** NET WORK METHODS  *******//
	public void loadTheRouteFromTheBusLocationToTheCurrentNextStop() {
		if (GGUtil.isNetworkAvailable(getContext())) {

			Response.Listener<JSONObject> responseListener = response -> {
				DirectionApiBean apiTracingResponseFound = (DirectionApiBean)
						JsonUtil.getEntityFromJSON(response, new TypeToken<DirectionApiBean>() {
						}.getType());

				// A parsed response carrying an error message shows that message as a toast; a
				// response that fails to parse is ignored.
				if (apiTracingResponseFound != null && apiTracingResponseFound.getErrorMessage() == null) {
					// Only the first returned route is drawn; an empty list just logs.
					if(!apiTracingResponseFound.getDirectionRouteApiBeanList().isEmpty()) {
						DirectionRouteApiBean directionRouteApiBean = apiTracingResponseFound.getDirectionRouteApiBeanList().get(0);

						List<LatLng> polylineList = PolyUtil.decode(directionRouteApiBean.getOverViewPolyLine().getPoints());

						PolylineOptions polylineOptions = new PolylineOptions();
						polylineOptions.color(getContext().getResources().getColor(R.color.blue));
						polylineOptions.visible(Boolean.TRUE);
						polylineOptions.geodesic(Boolean.TRUE);
						polylineOptions.width(10);

						for (LatLng latLng : polylineList) {
							polylineOptions.add(latLng);
						}

						// The previous helper line is removed before the new one is stored, so at
						// most one is on the map.
						if(busScreenHolder.getDriverRoutePositionToTheCurrentNextStop() != null){
							busScreenHolder.getDriverRoutePositionToTheCurrentNextStop().remove();
						}
						busScreenHolder.setDriverRoutePositionToTheCurrentNextStop(googleMap.addPolyline(polylineOptions));
					}else{
						Log.i(TAG,"Empty polyline");
					}
				} else if (apiTracingResponseFound != null) {
					GGUtil.showAToast(getContext(), apiTracingResponseFound.getErrorMessage());
				}
			};

			// Request failures are dropped without any message to the user.
			Response.ErrorListener errorListener = error -> {
			};

			// Creating the request
			LatLng actualLocation = deviceLocationController.getLastDeviceLocationAvailable();
			// Without a last known device location no request is sent, and the user sees a toast.
			if(actualLocation != null) {
				// The template's @ORIGIN@ and @DESTINATION@ placeholders are filled by
				// getRouteUrl.
				String routeUrlWithWayPoints = getRouteUrl("https://maps.googleapis.com/maps/api/directions/json?origin=@ORIGIN@&destination=@DESTINATION@&key=YOUR_API_KEY", actualLocation);
				JsonObjectRequestUtil request = new JsonObjectRequestUtil(Request.Method.GET, routeUrlWithWayPoints,
						responseListener, errorListener);
				//Drawing new route shouldn't use cache
				request.setShouldCache(Boolean.FALSE);

				// The request goes on the shared Volley queue, and its listener runs once the
				// response is parsed.
				MySingletonUtil.getInstance(getContext()).addToRequestQueue(request);
			}else{
				GGUtil.showAToast(getContext(), "No GPS Information Available");
			}
		} else {
			GGUtil.showAToast(getContext(), R.string.no_network_available);
		}
	}

	/**
	 * Keeps stops whose order is at or after the current stop's, in list order. With a current
	 * stop of order 3, stops 3, 4 and 5 stay and 1 and 2 drop out.
	 */
	public List<LatLng> getWaypointsForARouteUpdatedInRealTime(List<Stops> originalList,Stops actualStop){
		List<LatLng> stopsList = new ArrayList<>();
		for(Stops stop: originalList){
			if (stop.getStopOrder() >= actualStop.getStopOrder()) {
				stopsList.add(new LatLng(Double.parseDouble(stop.getStopLatitude()), Double.parseDouble(stop.getStopLongitude())));
			}
		}
		return stopsList;
	}

	/**
	 * Fills a URL template with the origin, the last stop as destination and every earlier stop as
	 * waypoints. For stops [A, B, C], destination is C and waypoints read "A|B|". An empty stops
	 * list throws IndexOutOfBoundsException.
	 */
	public String getRouteURLWithWayPoints(String url, LatLng actualLocation, List<LatLng> stops) {

		String originLatLong = actualLocation.latitude + "," + actualLocation.longitude;
		LatLng stopsLastStop = stops.get(stops.size() - 1);
		String lastStopLatLong = stopsLastStop.latitude + "," + stopsLastStop.longitude;

		StringBuffer mWaypointsStringBuffer = loadWayLatLongPoints(stops);

		return url
				.replace("@ORIGIN@", originLatLong)
				.replace("@DESTINATION@", lastStopLatLong)
				.replace("@WAY_POINTS@", mWaypointsStringBuffer.toString());
	}

	/**
	 * The destination is not taken from the holder's stop directly. It is looked up in the
	 * database by the current stop's order on the first selected route, and a lookup that returns
	 * null throws a NullPointerException.
	 */
	private String getRouteUrl(String url, LatLng actualLocation) {

		String originLatLong = actualLocation.latitude + "," + actualLocation.longitude;
		Stops actualStop= busScreenHolder.getActualStop();
		Stops stopFoundInDB=routeStopUsersDAO.getStopByOrderAndRoute(actualStop.getStopOrder(), busScreenHolder.getRouteSelected().get(0).getRouteId());
		String lastStopLatLong = stopFoundInDB.getStopLatitude() + "," + stopFoundInDB.getStopLongitude();

		return url
				.replace("@ORIGIN@", originLatLong)
				.replace("@DESTINATION@", lastStopLatLong);
	}

	/**
	 * Builds "lat,lng|" for each stop except the last, using the stops' stored coordinate strings.
	 */
	private StringBuffer loadWayPoints(List<Stops> stops) {
		StringBuffer mWaypointsStringBuffer = new StringBuffer();
		Stops currentStop;
		for (int i = 0; i < stops.size() - 1; i++) {
			currentStop = stops.get(i);
			mWaypointsStringBuffer.append(
					currentStop.getStopLatitude() +
							"," +
							currentStop.getStopLongitude() + "|");
		}
		return mWaypointsStringBuffer;
	}

	/**
	 * Joins each point except the last as "lat,lng|", since the last point is the destination.
	 * Points (1,2), (3,4), (5,6) give "1.0,2.0|3.0,4.0|", and a single point gives an empty
	 * string.
	 */
	private StringBuffer loadWayLatLongPoints(List<LatLng> stops) {
		StringBuffer mWaypointsStringBuffer = new StringBuffer();
		LatLng currentStop;
		for (int i = 0; i < stops.size() - 1; i++) {
			currentStop = stops.get(i);
			mWaypointsStringBuffer.append(
					currentStop.latitude +
							"," +
							currentStop.longitude + "|");
		}
		return mWaypointsStringBuffer;
	}

	public GoogleMap getGoogleMap() {
		return googleMap;
	}
}

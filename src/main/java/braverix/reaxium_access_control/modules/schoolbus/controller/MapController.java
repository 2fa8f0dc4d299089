/*
 * Draws and updates a school-bus route on a Google map: the bus marker, numbered stop markers,
 * stop radius circles, the route polyline, turn-by-turn step circles and a driving route to the
 * next stop fetched from the Directions web service. configureMap must run first, because it
 * stores the GoogleMap and BusScreenHolder that the other drawing methods read. It places the bus
 * at the first route point in simulation mode, or at the last device location otherwise, then
 * draws the stops and signals MAP_LOADED. Later fixes go through refreshMarkerLocation, which
 * animates the marker and the camera. The camera listener keeps googleMapZoom in step with the
 * user's zoom, and each camera build caps it at DEFAULT_ZOOM. Map objects are kept in lists so
 * refreshStopsOnTheMap can remove and redraw them.
 */
package braverix.reaxium_access_control.modules.schoolbus.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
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
import com.google.maps.android.SphericalUtil;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.enums.StopTypeEnum;
import braverix.reaxium_access_control.framework.activity.BaseMainActivity;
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
import braverix.reaxium_access_control.framework.util.PolyUtil;
import braverix.reaxium_access_control.model.DirectionApiBean;
import braverix.reaxium_access_control.model.LocationObject;
import braverix.reaxium_access_control.model.Stops;
import braverix.reaxium_access_control.modules.location_services.controller.DeviceLocationController;
import braverix.reaxium_access_control.modules.schoolbus.fragment.SchoolBusScreenFragment;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenHolder;
import braverix.reaxium_access_control.modules.turnbyturn.bean.Leg;
import braverix.reaxium_access_control.modules.turnbyturn.bean.Step;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MapController extends T4SSController {

    /**
     * Used by getRouteUrl to look up the destination stop by stop order and route id.
     */
    private RouteStopUsersDAO routeStopUsersDAO;
    private GoogleMap googleMap;
    /**
     * Shared screen state: selected route and stops, the simulation flag, cached decoded polyline,
     * turn-by-turn data and the driver-route polyline. refreshCache can replace it without
     * redrawing anything.
     */
    private BusScreenHolder busScreenHolder;
    private DeviceLocationController deviceLocationController;
    /**
     * Action code passed to OnServiceResponse.doAction once configureMap has finished drawing.
     */
    public static final int MAP_LOADED = 2603;
    /**
     * Tracks the user's current zoom. Before each camera build it is clamped down to DEFAULT_ZOOM,
     * so zooming out persists but zooming past 18 is undone on the next update.
     */
    private float googleMapZoom = 18f;
    private static final float DEFAULT_ZOOM = 18f;
    private static final float LOW_ZOOM = 14f;
    /**
     * Created on the first position refresh; later refreshes animate this same marker instead of
     * adding new ones.
     */
    private Marker schoolBusMarker;
    /**
     * Stop markers added by loadStopsInTheMap, kept so they can be removed; the list is replaced,
     * not cleared, after removal.
     */
    private List<Marker> staticMarkersOnTheMap = new ArrayList<>();
    private List<Circle> turnByTurnRadioHelpers;
    private List<Circle> ratioCirclesOnTheMap = new ArrayList<>();
    private static final int MARKER_ANIMATION_IN_MS = 200;
    private static final int SIMULATION_MARKER_ANIMATION_IN_MS = 500;
    private static final int CAMERA_ANIMATION_IN_MS = 1000;
    /**
     * Orange route line from loadRoutePolylineInMap; only the most recently added line is
     * referenced here.
     */
    private Polyline polyline;

    public MapController(Context mContext, BaseMainActivity mainActivity) {
        super(mContext, mainActivity);
        turnByTurnRadioHelpers = new ArrayList<>();
        initController();
    }

    public MapController(Context mContext, BaseMainFragment mainFragment) {
        super(mContext, mainFragment);
        turnByTurnRadioHelpers = new ArrayList<>();
        initController();
    }

    private GoogleMap.OnCameraChangeListener getCameraChangeListener() {
        return new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Recording the zoom lets later camera moves reuse whatever zoom the user picked.
                googleMapZoom = cameraPosition.zoom;
            }
        };
    }

    /**
     * Only swaps the holder; the map is not redrawn until a refresh method reads the new one.
     */
    public void refreshCache(BusScreenHolder mBusScreenHolder) {
        this.busScreenHolder = mBusScreenHolder;
    }

    @Override
    protected SchoolBusScreenFragment getMyFragment() {
        // The cast only succeeds when this controller was built with a SchoolBusScreenFragment.
        return (SchoolBusScreenFragment) baseFragment;
    }

    private void initController() {
        this.routeStopUsersDAO = RouteStopUsersDAO.getInstance(getContext());
        deviceLocationController = new DeviceLocationController(getContext());
    }

    public void configureMap(GoogleMap mMap, BusScreenHolder mBusScreenHolder, OnServiceResponse onSrvResp) {
        this.googleMap = mMap;
        this.busScreenHolder = mBusScreenHolder;
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        this.googleMap.setOnCameraChangeListener(getCameraChangeListener());

        // In simulation a map tap stands in for a GPS fix: the tapped point is wrapped as a
        // LocationObject with provider MANUAL_GPS and handed to the fragment like a real position.
        if (this.busScreenHolder.isASimulation()) {
            this.googleMap.setOnMapClickListener(latLng -> {
                Log.d(TAG, "MAP click listener, " + latLng.latitude + "  " + latLng.longitude);
                // This constructor takes longitude first, then latitude.
                LocationObject nLocationObject = new LocationObject(latLng.longitude, latLng.latitude);
                nLocationObject.setProveedor("MANUAL_GPS");
                getMyFragment().updateMyPosition(nLocationObject);
            });
        }

        // Reset before positioning so the first camera placement uses the default zoom, not a
        // stale one.
        googleMapZoom = DEFAULT_ZOOM;
        configurePositionInMap();
        loadStopsInTheMap();
        onSrvResp.doAction(MAP_LOADED, null);
    }

    private void configurePositionInMap() {
        if (this.busScreenHolder.isASimulation()) {
            this.googleMap.setMyLocationEnabled(false);

            // The route polyline is decoded once and cached in the holder. Index 0 is the route
            // start, where the simulated bus begins.
            if (busScreenHolder.getRoutePolyLines() == null) {
                this.busScreenHolder.setRoutePolyLines(PolyUtil.decode(this.busScreenHolder.getRouteSelected().getRoutePolyLine()));
            }

            refreshMarkerLocation(this.busScreenHolder.getRoutePolyLines().get(0), false);
            getMyFragment().updateMyPosition(new LocationObject(this.busScreenHolder.getRoutePolyLines().get(0)));
        } else {
            this.googleMap.setMyLocationEnabled(true);
            refreshMarkerLocation(deviceLocationController.getLastDeviceLocationAvailable(), false);
            getMyFragment().updateMyPosition(new LocationObject(deviceLocationController.getLastDeviceLocationAvailable()));
        }
    }

    /**
     * Position update without heading: moves or creates the marker, leaving its rotation
     * unchanged. The animation lasts 500 ms in simulation and 200 ms with live GPS. The camera is
     * animated over 1000 ms when changeCameraPosition is true, otherwise it jumps.
     */
    public void refreshMarkerLocation(LatLng currentLatLng, boolean changeCameraPosition) {
        if (schoolBusMarker == null) {
            createTheSchoolBusMarker(currentLatLng);
        } else {
            if (busScreenHolder.isASimulation()) {
                MarkerAnimation.animateMarkerToGB(schoolBusMarker, currentLatLng, new LatLngInterpolator.LinearFixed(), SIMULATION_MARKER_ANIMATION_IN_MS);
            } else {
                MarkerAnimation.animateMarkerToGB(schoolBusMarker, currentLatLng, new LatLngInterpolator.LinearFixed(), MARKER_ANIMATION_IN_MS);
            }
        }

        // Built in both cases, but the moveCamera branch only uses its clamped zoom and ignores
        // the fixed bearing and tilt.
        CameraPosition currentPlace = getCameraPosition(currentLatLng);

        if (changeCameraPosition) {
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace), CAMERA_ANIMATION_IN_MS, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, currentPlace.zoom));
        }
    }

    /**
     * Returns the ground distance in meters spanned by 100 pixels straight down from the screen
     * center at the current zoom. nearRight is the bottom-right corner of the visible region, so
     * its screen point approximates the view size, and halving it gives the center. Example: at a
     * zoom where one pixel covers 0.5 m, the result is about 50.
     */
    public double calculateOffSetDistanceForCameraLocation() {
        Projection projection = googleMap.getProjection();
        Point displaySize = projection.toScreenLocation(projection.getVisibleRegion().nearRight);
        Point start = new Point(displaySize.x / 2, displaySize.y / 2);
        // Ground distance covered by 100 pixels vertically from the screen center
        Point end = new Point(start.x, start.y + 100);
        return SphericalUtil.computeDistanceBetween(projection.fromScreenLocation(start), projection.fromScreenLocation(end));
    }

    /**
     * Heading-aware update for live fixes: rotates the marker to the bearing and shifts the camera
     * target ahead of the bus along that bearing. With the camera also rotated to the bearing, the
     * bus sits below the center and more road ahead is visible. Example: bearing 90 and a 50 m
     * offset puts the target 50 m east of the bus.
     */
    public void refreshMarkerLocation(LocationObject locationObject) {
        LatLng currentLatLng = new LatLng(locationObject.getLatitude(), locationObject.getLongitude());

        if (schoolBusMarker == null) {
            createTheSchoolBusMarker(currentLatLng);
            // A new marker has no rotation, so the bearing is applied right after creating it.
            schoolBusMarker.setRotation(locationObject.getBearing());
        } else {
            if (busScreenHolder.isASimulation()) {
                MarkerAnimation.animateMarkerToGB(schoolBusMarker, currentLatLng, new LatLngInterpolator.LinearFixed(), SIMULATION_MARKER_ANIMATION_IN_MS);
            } else {
                MarkerAnimation.animateMarkerToGB(schoolBusMarker, currentLatLng, new LatLngInterpolator.LinearFixed(), MARKER_ANIMATION_IN_MS);
            }
            schoolBusMarker.setRotation(locationObject.getBearing());
        }

        // Measured from the projection before the camera moves, so the offset matches the zoom
        // currently on screen.
        double distance = calculateOffSetDistanceForCameraLocation();
        LatLng cameraNewLatLng = SphericalUtil.computeOffset(currentLatLng, distance,
                locationObject.getBearing());

        if (googleMapZoom > DEFAULT_ZOOM) {
            googleMapZoom = DEFAULT_ZOOM;
        }

        CameraPosition currentPlace = new CameraPosition.Builder()
                .target(cameraNewLatLng)
                .zoom(googleMapZoom)
                .tilt(30F)
                .bearing(locationObject.getBearing())
                .build();

        // Uses the map's default animation duration and no callback.
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
    }

    /**
     * Clamps the zoom to DEFAULT_ZOOM and uses a fixed bearing of 90 and tilt of 30, whatever the
     * bus heading.
     */
    private CameraPosition getCameraPosition(LatLng currentLatLng) {
        if (googleMapZoom > DEFAULT_ZOOM) {
            googleMapZoom = DEFAULT_ZOOM;
        }

        return new CameraPosition.Builder()
                .target(currentLatLng)
                .zoom(googleMapZoom)
                .bearing(90)
                .tilt(30)
                .build();
    }

    private void createTheSchoolBusMarker(LatLng currentLatLng) {
        MarkerOptions options = new MarkerOptions();
        options.position(currentLatLng);
        options.title(getContext().getResources().getString(R.string.app_title));
        // A flat marker lies on the map surface, so setRotation turns it with the road. The high
        // zIndex keeps the bus above stop markers.
        options.flat(true);
        options.zIndex(1000);//Always on top of the map
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_map));
        schoolBusMarker = googleMap.addMarker(options);
    }

    /**
     * Adds one marker per stop of the selected route. Coordinates are strings, so a non-numeric
     * value throws NumberFormatException. The title shows the stop's user count, which is 0 when
     * the user list is null.
     */
    private void loadStopsInTheMap() {
        for (Stops stop : busScreenHolder.getRouteSelected().getStops()) {
            MarkerOptions stopOptions = new MarkerOptions();
            stopOptions.position(new LatLng(Double.parseDouble(stop.getStopLatitude()), Double.parseDouble(stop.getStopLongitude())));
            int numberOfUsersAsociatedWithTheStop = stop.getUsers() == null ? 0 : stop.getUsers().size();//Calculamos todos los usuarios asociados a este stop.
            stopOptions.title("Stop: " + stop.getStopName() + " Est. Students: " + numberOfUsersAsociatedWithTheStop);

            // Non-school stops get a red marker with the stop order drawn on it, for example "3".
            // The school stop gets the home icon.
            if (stop.getStopTypeId() != StopTypeEnum.SCHOOL_TYPE.getId()) {
                stopOptions.icon(BitmapDescriptorFactory.fromBitmap(GGUtil.writeTextOnDrawable(R.drawable.red_marker, stop.getStopOrder() + "", getContext())));
            } else {
                stopOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.home_marker));
            }

            Marker stopMarker = googleMap.addMarker(stopOptions);
            staticMarkersOnTheMap.add(stopMarker);
        }
    }

    /**
     * Removes stop markers, stop circles, turn-by-turn circles and the route polyline. Fresh lists
     * replace the old ones so later loads start empty.
     */
    private void clearStaticMarkersFromTheMap() {
        if (staticMarkersOnTheMap != null) {
            for (Marker staticMarker : staticMarkersOnTheMap) {
                staticMarker.remove();
            }
            staticMarkersOnTheMap = new ArrayList<>();
        }
        //Removemos circulos
        if (ratioCirclesOnTheMap != null) {
            for (Circle circleStop : ratioCirclesOnTheMap) {
                circleStop.remove();
            }
            ratioCirclesOnTheMap = new ArrayList<>();
        }

        removeTurnByTurnHelpers();
        //Remove route polyline
        deleteRoutePolyline();
    }

    /**
     * Clearing first prevents duplicate markers and circles. The route polyline and turn-by-turn
     * circles are removed by the clear but not redrawn here; loadRoutePolylineInMap and
     * addTurnByTurnHelpers must be called again to show them.
     */
    public void refreshStopsOnTheMap() {
        clearStaticMarkersFromTheMap();
        loadStopsInTheMap();
        loadStopRadioCircleOnTheMap(busScreenHolder);
    }

    public void loadRoutePolylineInMap() {
        // Draws nothing until the holder has a decoded polyline. Calling it twice without
        // deleteRoutePolyline leaves the earlier line on the map while the field points only to
        // the newest.
        if (busScreenHolder.getRoutePolyLines() != null) {
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.color(getContext().getResources().getColor(R.color.orange));
            polylineOptions.visible(true);
            polylineOptions.geodesic(true);
            polylineOptions.width(20);

            for (LatLng latLng : busScreenHolder.getRoutePolyLines()) {
                polylineOptions.add(latLng);
            }
            polyline = googleMap.addPolyline(polylineOptions);
        }
    }

    /**
     * Adds one circle per step of every leg of the first route, centered on the step midpoint. The
     * radius is the step's midpoint distance ratio in meters, or 20 m when that ratio is 0. The
     * data must contain at least one route.
     */
    public void addTurnByTurnHelpers() {
        if (this.busScreenHolder.getTurnByTurnJsonObject() != null) {
            for (Leg leg : this.busScreenHolder.getTurnByTurnJsonObject().getRoutes().get(0).getLegs()) {
                for (Step step : leg.getSteps()) {
                    CircleOptions circleOptions = new CircleOptions();
                    circleOptions.center(step.getMidPoint());
                    double stopRadio = step.getMidpointDistanceRatio();
                    circleOptions.radius(stopRadio == 0 ? 20 : stopRadio);
                    circleOptions.strokeWidth(5);
                    circleOptions.fillColor(0x40ff0000);
                    circleOptions.strokeColor(0xff00ff00);
                    Circle circleStop = googleMap.addCircle(circleOptions);
                    turnByTurnRadioHelpers.add(circleStop);
                }
            }
        }
    }

    /**
     * Removes the line from the map but keeps the reference in the field.
     */
    public void deleteRoutePolyline() {
        if (polyline != null) {
            polyline.remove();
        }
    }

    public void removeTurnByTurnHelpers() {
        //Remove turn-by-turn helpers
        if (turnByTurnRadioHelpers != null) {
            for (Circle circleHelper : turnByTurnRadioHelpers) {
                circleHelper.remove();
            }
            turnByTurnRadioHelpers = new ArrayList<>();
        }
    }

    /**
     * Removal is posted through runOnUiThread, so the context must be an Activity. The polyline
     * reference stays in the holder afterwards.
     */
    public void removeHelperRoute() {
        if (busScreenHolder.getDriverRoutePositionToTheCurrentNextStop() != null) {
            ((Activity) getContext()).runOnUiThread(() -> busScreenHolder.getDriverRoutePositionToTheCurrentNextStop().remove());
        }
    }

    /**
     * Adds one red circle per stop. The radius is the stop ratio plus 10 m, or 150 m when there is
     * no ratio; for example, a ratio of 40 gives 50 m. A null holder draws nothing.
     */
    public void loadStopRadioCircleOnTheMap(BusScreenHolder mBusScreenHolder) {
        if (mBusScreenHolder != null) {
            for (Stops stop : mBusScreenHolder.getRouteSelected().getStops()) {
                CircleOptions circleOptions = new CircleOptions();
                circleOptions.center(new LatLng(Double.parseDouble(stop.getStopLatitude()), Double.parseDouble(stop.getStopLongitude())));

                if (stop.getStopRatio() != null) {
                    circleOptions.radius(stop.getStopRatio() + 10);
                } else {
                    circleOptions.radius(150);
                }
                circleOptions.strokeWidth(5);
                circleOptions.fillColor(getContext().getResources().getColor(R.color.red_transparent2));
                circleOptions.strokeColor(Color.RED);
                Circle circleStop = googleMap.addCircle(circleOptions);
                ratioCirclesOnTheMap.add(circleStop);
            }
        }
    }

    /**
     * Fetches a driving route from the last device location to the holder's actual stop and draws
     * it as a blue line. Without network or a GPS fix it only shows a toast. The request is queued
     * asynchronously on the shared Volley queue with caching off, so each call fetches a fresh
     * route.
     */
    public void loadTheRouteFromTheBusLocationToTheCurrentNextStop() {
        if (GGUtil.isNetworkAvailable(getContext())) {
            // TODO: Validar que no haya cambiado el nextstop!
            String googleMapsAPIKey = "YOUR_GOOGLE_MAPS_API_KEY";
            // @ORIGIN@ and @DESTINATION@ are placeholders that getRouteUrl replaces with "lat,lng"
            // strings.
            String googleMapsAPIBaseURL = "https://maps.googleapis.com/maps/api/directions/json?origin=@ORIGIN@&destination=@DESTINATION@&key=" + googleMapsAPIKey;

            Response.Listener<JSONObject> onServiceResponse = response -> {
                DirectionApiBean directionApiBean = JsonUtil.getEntityFromJSON(response, new TypeToken<DirectionApiBean>() {
                }.getType());

                // Only the first returned route's overview polyline is drawn. If the service
                // reports an error message, it is shown as a toast instead.
                if (directionApiBean != null && directionApiBean.getErrorMessage() == null) {
                    if (!directionApiBean.getDirectionRouteApiBeanList().isEmpty()) {
                        List<LatLng> routePoints = PolyUtil.decode(directionApiBean.getDirectionRouteApiBeanList().get(0).getOverViewPolyLine().getPoints());

                        PolylineOptions polylineOptions = new PolylineOptions();
                        polylineOptions.color(getContext().getResources().getColor(R.color.blue));
                        polylineOptions.visible(true);
                        polylineOptions.geodesic(true);
                        polylineOptions.width(10);

                        for (LatLng latLng : routePoints) {
                            polylineOptions.add(latLng);
                        }

                        // The previous driver route is removed before the new one is added, so at
                        // most one is on the map.
                        if (busScreenHolder.getDriverRoutePositionToTheCurrentNextStop() != null) {
                            busScreenHolder.getDriverRoutePositionToTheCurrentNextStop().remove();
                        }

                        busScreenHolder.setDriverRoutePositionToTheCurrentNextStop(googleMap.addPolyline(polylineOptions));


                    } else {
                        Log.i(TAG, "Empty polyline");
                    }
                } else if (directionApiBean != null) {
                    GGUtil.showAToast(getContext(), directionApiBean.getErrorMessage());
                }
            };

            Response.ErrorListener onServiceErrorResponse = error -> {

            };

            // The request is only sent when a last known location exists.
            LatLng gpsLatLngObj = deviceLocationController.getLastDeviceLocationAvailable();

            if (gpsLatLngObj != null) {
                String url = getRouteUrl(googleMapsAPIBaseURL, gpsLatLngObj);
                JsonObjectRequestUtil driverStopsRequestService = new JsonObjectRequestUtil(Request.Method.GET, url, onServiceResponse, onServiceErrorResponse);
                driverStopsRequestService.setShouldCache(false);
                MySingletonUtil.getInstance(getContext()).addToRequestQueue(driverStopsRequestService);
            } else {
                GGUtil.showAToast(getContext(), "No GPS Information Available");
            }
        } else {
            GGUtil.showAToast(getContext(), R.string.no_network_available);
        }
    }

    /**
     * Returns the coordinates of every stop whose order is at least the actual stop's, kept in
     * list order and including the actual stop. Example: stops ordered 1 to 5 with actual stop 3
     * give stops 3, 4 and 5.
     */
    public List<LatLng> getWaypointsForARouteUpdatedInRealTime(List<Stops> stopsList, Stops actualStop) {
        List<LatLng> stopsToTheEndres = new ArrayList<>();
        for (Stops stop : stopsList) {
            if (stop.getStopOrder() >= actualStop.getStopOrder()) {
                stopsToTheEndres.add(new LatLng(Double.parseDouble(stop.getStopLatitude()), Double.parseDouble(stop.getStopLongitude())));
            }
        }
        return stopsToTheEndres;
    }

    public String getRouteURLWithWayPoints(String googleMapsURL, LatLng gpsFrameObj, List<LatLng> latLngList) {
        String origin = gpsFrameObj.latitude + "," + gpsFrameObj.longitude;
        LatLng finalLatLng = latLngList.get(latLngList.size() - 1);
        String destination = finalLatLng.latitude + "," + finalLatLng.longitude;
        StringBuffer wayPoints = loadWayLatLongPoints(latLngList);
        googleMapsURL = googleMapsURL.replace("@ORIGIN@", origin).replace("@DESTINATION@", destination).replace("@WAY_POINTS@", wayPoints.toString());
        return googleMapsURL;
    }

    /**
     * The destination is the stop fetched from the DAO by the holder's actual stop order and
     * selected route id, formatted as "lat,lng".
     */
    private String getRouteUrl(String googleMapsURL, LatLng gpsFrameObj) {
        String origin = gpsFrameObj.latitude + "," + gpsFrameObj.longitude;
        Stops finalStop = routeStopUsersDAO.getStopByOrderAndRoute(busScreenHolder.getActualStop().getStopOrder(), busScreenHolder.getRouteSelected().getRouteId());
        String destination = finalStop.getStopLatitude() + "," + finalStop.getStopLongitude();
        return googleMapsURL.replace("@ORIGIN@", origin).replace("@DESTINATION@", destination);
    }

    private StringBuffer loadWayPoints(List<Stops> stopsList) {
        StringBuffer wayPoints = new StringBuffer();
        for (int i = 0; i < stopsList.size() - 1; i++) {
            Stops stops = stopsList.get(i);
            wayPoints.append(stops.getStopLatitude() + "," + stops.getStopLongitude() + "|");
        }
        return wayPoints;
    }

    /**
     * Joins every point except the last as "lat,lng|", keeping a trailing pipe. The last point is
     * left out because it is the destination. Example: [A, B, C] gives "A.lat,A.lng|B.lat,B.lng|".
     */
    private StringBuffer loadWayLatLongPoints(List<LatLng> latLongList) {
        StringBuffer wayPoints = new StringBuffer();

        for (int i = 0; i < latLongList.size() - 1; i++) {
            LatLng stops = latLongList.get(i);
            wayPoints.append(stops.latitude + "," + stops.longitude + "|");
        }
        return wayPoints;
    }

    /**
     * Returns null until configureMap has stored the map.
     */
    public GoogleMap getGoogleMap() {
        return googleMap;
    }
}

/*
 * Draws school bus routes on a Google map and keeps a bus marker and the camera following the
 * vehicle. configureMap must run first, because every drawing and camera method uses the GoogleMap
 * it stores. refreshCache supplies the BusScreenHolder that the simulation check, the holder-based
 * stop loaders and the directions request read. Drawing a route computes a zoom into the shared
 * googleMapZoom field, places stop markers, moves the camera and adds the decoded route polyline;
 * the camera listener then keeps that field in step with later camera moves. Markers, circles and
 * polylines are kept in fields and lists so the clear methods can remove them from the map.
 */
package braverix.reaxium_access_control.modules.schoolbus.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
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
import com.google.maps.android.SphericalUtil;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.enums.StopTypeEnum;
import braverix.reaxium_access_control.framework.activity.BaseMainActivity;
import braverix.reaxium_access_control.framework.controller.T4SSController;
import braverix.reaxium_access_control.framework.database.RouteStopUsersDAO;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.listeners.OnServiceResponse;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.JsonObjectRequestUtil;
import braverix.reaxium_access_control.framework.util.JsonUtil;
import braverix.reaxium_access_control.framework.util.LatLngInterpolator;
import braverix.reaxium_access_control.framework.util.MarkerAnimation;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.framework.util.PolyUtil;
import braverix.reaxium_access_control.framework.util.ReaxiumErrorReporter;
import braverix.reaxium_access_control.model.DirectionApiBean;
import braverix.reaxium_access_control.model.DirectionRouteApiBean;
import braverix.reaxium_access_control.model.LocationObject;
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.model.Stops;
import braverix.reaxium_access_control.modules.location_services.controller.DeviceLocationController;
import braverix.reaxium_access_control.modules.schoolbus.fragment.SchoolBusScreenFragment;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenHolder;
import braverix.reaxium_access_control.modules.turnbyturn.controller.TurnByTurnController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SimpleMapController extends T4SSController {


    /**
     * Casts the base fragment, so a controller built around any other fragment type throws
     * ClassCastException here.
     */
    @Override
    protected SchoolBusScreenFragment getMyFragment() {
        return (SchoolBusScreenFragment) this.baseFragment;
    }

    /**
     * DEFAULT_ZOOM is both the starting route zoom and its ceiling:
     * calculateSelectedRouteZoomInMap replaces any computed zoom above it with LOW_ZOOM.
     */
    private static final float DEFAULT_ZOOM = 17;
    private static final float LOW_ZOOM = 14;

    /**
     * Action code handed to the listener by configureMap once the UI settings are applied.
     */
    public static final int MAP_LOADED = 2603;

    /**
     * Stop markers placed by the stop loaders; clearStaticMarkersFromTheMap removes each one from
     * the map and swaps in a new empty list.
     */
    private List<Marker> staticMarkersOnTheMap = new ArrayList<>();

    /**
     * Stop radius circles added by loadStopRadioCircleOnTheMap, removed together with the stop
     * markers.
     */
    private List<Circle> ratioCirclesOnTheMap = new ArrayList<>();

    /**
     * Route line of the single-route drawing; each call of the one-argument loader overwrites it,
     * so the clear method can remove only the line held here.
     */
    private Polyline polyline;

    // DAO
    private RouteStopUsersDAO routeStopUsersDAO;
    private GoogleMap googleMap;
    private BusScreenHolder busScreenHolder;
    private DeviceLocationController deviceLocationController;
    private TurnByTurnController turnByTurnController;
    /**
     * Created by the first location refresh and only animated afterwards, so a single bus marker
     * exists per controller.
     */
    private Marker schoolBusMarker;
    /**
     * Zoom read by every camera update; set from the route size when a route is drawn and
     * overwritten by the camera listener on every camera change, so a zoom the user picks carries
     * into later updates.
     */
    private float googleMapZoom;
    private static final int CAMERA_ANIMATION_IN_MS = 1000;
    /**
     * Simulated positions move the marker over 500 ms, real device fixes over 200 ms; the camera
     * always animates over 1000 ms.
     */
    private static final int MARKER_ANIMATION_IN_MS = 200;
    private static final int SIMULATION_MARKER_ANIMATION_IN_MS = 500;

    public SimpleMapController(Context appContext, BaseMainFragment baseFragment) {
        super(appContext, baseFragment);
        this.initController();
    }

    public SimpleMapController(Context appContext, BaseMainActivity baseActivity) {
        super(appContext, baseActivity);
        this.initController();
    }

    /**
     * Records only the zoom of each new camera position; target, bearing and tilt are chosen anew
     * by each camera update.
     */
    private GoogleMap.OnCameraChangeListener getCameraChangeListener() {
        return new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                googleMapZoom = cameraPosition.zoom;
            }
        };
    }

    /**
     * Must be called before an existing bus marker is refreshed, before refreshStopsOnTheMap and
     * before a directions request, since these read the holder.
     */
    public void refreshCache(BusScreenHolder cache) {
        this.busScreenHolder = cache;
    }

    private void initController() {
        // Instance to dao entity to interact with route, stop and users data
        this.routeStopUsersDAO = RouteStopUsersDAO.getInstance(this.getContext());
        this.deviceLocationController = new DeviceLocationController(this.getContext());
        this.turnByTurnController = new TurnByTurnController(this.getContext());
    }

    /**
     * Configure the map UI and notify the listener that the map is loaded.
     */
    public void configureMap(GoogleMap googleMap, OnServiceResponse responseListener) {
        // The map is stored before the listener fires, so a MAP_LOADED handler can already draw on
        // it.
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        this.googleMap.setOnCameraChangeListener(this.getCameraChangeListener());
        responseListener.doAction(MAP_LOADED, null);
    }

    /**
     * compute an estimate of the ideal zoom level for the google maps
     * @param c The Circle
     * @return int the zoom Level
     */
    public int getZoomLevel(Circle c) {
        // Without a circle the result stays 11. Otherwise the radius is enlarged by half, divided
        // by 500 and the base-2 log of that scale is taken from 16, truncated. A 1000 m radius
        // gives 1500, scale 3, log2 about 1.58, so 16 - 1.58 = 14.42 and zoom 14; a 100 m radius
        // gives 150, scale 0.3, log2 about -1.74, so zoom 17.
        int zoomLevel = 11;
        if (c != null){
            double radius = c.getRadius() + (c.getRadius() / 2);
            double scale = radius / 500;
            zoomLevel =(int) (16 - Math.log(scale) / Math.log(2));
        }

        return zoomLevel;
    }

    /**
     * This a MAGIC function to calculate the zoom in the map of the selected route
     * @param stop
     * @return
     */
    private CircleOptions calculateACircleAroundTheMiddleStop(double metersRatio, Stops stop) {
        // The stroke is transparent because this circle exists only so getZoomLevel can read its
        // radius; calculateSelectedRouteZoomInMap adds it and removes it at once.
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(
                new LatLng(Double.parseDouble(stop.getStopLatitude())
                        , Double.parseDouble(stop.getStopLongitude())));
        circleOptions.radius(metersRatio); // In meters
        circleOptions.strokeColor(Color.TRANSPARENT);
        return circleOptions;
    }

    private double calculateDistanceOfTheRoute(Routes routes) {
        // Measures only the first and last stop, ignoring the stops between; coordinates come from
        // string fields, so a malformed value throws NumberFormatException. The arguments go
        // latitude, latitude, longitude, longitude.
        Stops firstStop = routes.getStops().get(0);
        Stops lastStop = routes.getStops().get(routes.getStops().size() - 1);
        return GGUtil.getDistanceBetweenToLatLng(
                Double.parseDouble(firstStop.getStopLatitude())
                , Double.parseDouble(lastStop.getStopLatitude())
                , Double.parseDouble(firstStop.getStopLongitude())
                , Double.parseDouble(lastStop.getStopLongitude())
                , "M");
    }

    /**
     * Draw the route and their stops selected by the driver on the screen
     * @param routes
     */
    public void drawARouteOnTheMap(Routes routes) {
        // The zoom is computed before configurePositionInMap because that method moves the camera
        // with googleMapZoom; clearing first removes the previous route's markers, circles and
        // line before the new ones are added.
        if(routes.getStops() != null && !routes.getStops().isEmpty()) {
            this.googleMapZoom = this.calculateSelectedRouteZoomInMap(routes);
            this.clearStaticMarkersFromTheMap();
            this.loadStopsInTheMap(routes);
            this.configurePositionInMap(routes);
            this.loadStopRouteOnTheMap(routes);
        }
    }

    /**
     * Return a valid zoom for the selected root
     * @param routes
     * @return
     */
    private float calculateSelectedRouteZoomInMap(Routes routes) {
        // Falls back to LOW_ZOOM only when no middle stop is found, which getMiddleStop reports
        // just for an empty list.
        float googleMapZoom = DEFAULT_ZOOM;

        Stops middleStop = this.getMiddleStop(routes.getStops());

        if(middleStop == null) {
            googleMapZoom = LOW_ZOOM;
        } else {
            // Use the distance between the first and last stop as the circle radius
            Double meters = calculateDistanceOfTheRoute(routes);
            // The circle must be on the map to become a Circle for getZoomLevel; it is removed
            // again two steps later.
            Circle c = this.googleMap.addCircle(calculateACircleAroundTheMiddleStop(meters, middleStop));
            // When the first and last stop coincide, the radius is 0, the log is negative infinity
            // and the cast yields Integer.MAX_VALUE, which the next line turns into LOW_ZOOM. A 50
            // m route gives zoom 18, also above 17, so it becomes 14 as well.
            googleMapZoom = getZoomLevel(c);
            // Avoid high zoom levels
            googleMapZoom = googleMapZoom > DEFAULT_ZOOM ? LOW_ZOOM : googleMapZoom;
            c.remove();
        }

        return googleMapZoom;
    }

    public Stops getMiddleStop(List<Stops> stops) {
        // listLength / 2 divides integers, so Math.ceil receives a whole number: 5 stops give
        // middle 2, and 4 stops also give 2. The loop returns once i reaches middle, which it does
        // for any non-empty list, so null comes back only for an empty list.
        int listLength = stops.size();
        int middle = (int) Math.ceil(listLength / 2); // get the middle of the list
        for (int i = 0; i < listLength; i++) {
            if (i == middle) {
                return stops.get(middle);
            }
        }
        return null;
    }

    /**
     * set the location in the center of the Android Device
     */
    private void configurePositionInMap() {
        // In simulation the device location layer is switched off and the bus starts at the first
        // point of the holder's route polyline list; otherwise it starts at the last device
        // location known to the location controller.
        if(busScreenHolder.isASimulation()) { // Driver selected one route in simulation mode
            this.googleMap.setMyLocationEnabled(false);
            refreshMarkerLocation(this.busScreenHolder.getRoutePolyLines().get(0));
        }
        else { // Driver selected one route
            refreshMarkerLocation(this.deviceLocationController.getLastDeviceLocationAvailable());
        }
    }

    /**
     * Set the location in the firs node of the list
     * @param routes
     */
    private void configurePositionInMap(Routes routes) {
        // Jumps the camera without animation to the first stop, using the zoom stored just before
        // by the route drawing methods.
        Stops firstStop = routes.getStops().get(0);
        LatLng position = new LatLng(Double.parseDouble(firstStop.getStopLatitude()), Double.parseDouble(firstStop.getStopLongitude()));
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, this.googleMapZoom));
    }

    public void refreshMarkerLocation(LatLng busLocation) {
        // The first call creates the marker at the new position; later calls slide it there
        // linearly, and only those later calls read the holder's simulation flag.
        if(this.schoolBusMarker == null) {
            this.createTheSchoolBusMarker(busLocation);
        } else {
            if(this.busScreenHolder.isASimulation()) {
                MarkerAnimation.animateMarkerToGB(this.schoolBusMarker, busLocation, new LatLngInterpolator.LinearFixed(), SIMULATION_MARKER_ANIMATION_IN_MS);
            } else {
                MarkerAnimation.animateMarkerToGB(this.schoolBusMarker, busLocation, new LatLngInterpolator.LinearFixed(), MARKER_ANIMATION_IN_MS);
            }
        }

        // The camera goes to the raw bus position with the fixed 60-degree view from
        // getCameraPosition; both callbacks do nothing.
        this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(getCameraPosition(busLocation)), CAMERA_ANIMATION_IN_MS, new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    public double calculateOffSetDistanceForCameraLocation() {
        // Used by refreshMarkerLocation(LocationObject) to push the camera target ahead of the
        // bus. The projection is that of the camera before the new animation starts, so the
        // distance reflects the previous zoom and tilt.
        Projection projection = this.googleMap.getProjection();
        // Screen point of the bottom-right corner of the visible region
        final Point p = projection.toScreenLocation(projection.getVisibleRegion().nearRight);
        Point screenCenter = new Point();
        // Get the point halfway between the screen origin and that corner
        screenCenter.x = p.x / 2;
        screenCenter.y = p.y / 2;
        // Screen y grows downward, so this point is 100 px below screenCenter. The result is the
        // ground distance, in meters, that 100 px covers at the current zoom and tilt.
        Point pointBelowCenter = new Point(screenCenter.x, screenCenter.y + 100);
        // Get geographical distance between screenCenter and pointBelowCenter
        return SphericalUtil.computeDistanceBetween(projection.fromScreenLocation(screenCenter), projection.fromScreenLocation(pointBelowCenter));
    }

    public void refreshMarkerLocation(LocationObject deviceLocation) {
        // Marker handling matches the LatLng overload, but the camera turns to the device bearing,
        // and the position is built without a tilt, so it uses the builder's default instead of
        // the 60 degrees of getCameraPosition.
        LatLng latLng = new LatLng(deviceLocation.getLatitude(), deviceLocation.getLongitude());
        if(this.schoolBusMarker == null) {
            this.createTheSchoolBusMarker(latLng);
        } else {
            if(this.busScreenHolder.isASimulation()) {
                MarkerAnimation.animateMarkerToGB(this.schoolBusMarker, latLng, new LatLngInterpolator.LinearFixed(), SIMULATION_MARKER_ANIMATION_IN_MS);
            } else {
                MarkerAnimation.animateMarkerToGB(this.schoolBusMarker, latLng, new LatLngInterpolator.LinearFixed(), MARKER_ANIMATION_IN_MS);
            }
        }

        // Move the camera ahead of the bus along its bearing
        double distance = this.calculateOffSetDistanceForCameraLocation();
        // computeOffset moves the point the measured distance along the heading in degrees: if 100
        // px span 40 m and the bearing is 90, the target lands 40 m east of the bus, leaving the
        // bus below the screen centre.
        LatLng fixedLatLng = SphericalUtil.computeOffset(latLng, distance, deviceLocation.getBearing());

        CameraPosition currentCameraPosition = new CameraPosition.Builder().target(fixedLatLng)
                .zoom(this.googleMapZoom)
                .bearing(deviceLocation.getBearing())
                .build();

        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(currentCameraPosition);
        this.googleMap.animateCamera(cameraUpdate);
    }

    public void refreshCameraToStopLocation(LatLng latLng) {
        // Moves only the camera to the given point with the same fixed view as the bus updates;
        // the bus marker is left where it is.
        this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(getCameraPosition(latLng)), CAMERA_ANIMATION_IN_MS, new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private CameraPosition getCameraPosition(LatLng latLng) {
        // Only the target and the shared zoom vary; bearing and tilt are both fixed at 60 degrees.
        return new CameraPosition.Builder().target(latLng)
                .zoom(this.googleMapZoom)
                .bearing(60)
                .tilt(60) // Sets the tilt of the camera to 60 degrees
                .build();
    }

    private int calculateZoomLevel(double meters){
        // Starts at zoom 1 and halves the meters-per-pixel value, adding one level each time,
        // until the screen width no longer covers more than the given distance. With a 1000 px
        // wide screen and 1,000,000 m, eight halvings are needed, giving zoom 9. The distance must
        // be positive for a sensible count.
        double screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int zoomLevel = 1;
        double mpp = 156542.984375;
        while((mpp * screenWidth) > meters) {
            mpp /= 2;
            zoomLevel += 1;
        }
        Log.i(GGGlobalValues.TRACE_ID, "zoom level = "+zoomLevel);
        return zoomLevel;
    }

    private void createTheSchoolBusMarker(LatLng actualPosition) {
        // The marker uses the app title and launcher icon and is stored in the field that
        // refreshMarkerLocation checks.
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(actualPosition);
        markerOptions.title(this.getContext().getResources().getString(R.string.app_title));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_launcher));

        schoolBusMarker = this.googleMap.addMarker(markerOptions);
    }

    private void loadStopsInTheMap() {
        // Reads stops from the holder's selected route, so refreshCache must have run; coordinates
        // are parsed from strings for each stop.
        for(Stops stops : this.busScreenHolder.getRouteSelected().getStops()) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(Double.parseDouble(stops.getStopLatitude()), Double.parseDouble(stops.getStopLongitude())));
            // A stop with no user list counts as zero students instead of throwing.
            int estimatedStudentCount = stops.getUsers() == null ? 0 : stops.getUsers().size();
            markerOptions.title("Stop: "+stops.getStopName()+" Est. Students: "+estimatedStudentCount);

            // School stops get the home icon; every other stop gets the red marker with its stop
            // order drawn on it.
            if(stops.getStopTypeId() != StopTypeEnum.SCHOOL_TYPE.getId()) {
                Bitmap bmp = GGUtil.writeTextOnDrawable(R.drawable.red_marker, "" + stops.getStopOrder(), this.getContext());
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bmp));
            } else {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.home_marker));
            }
            Marker marker = this.googleMap.addMarker(markerOptions);
            staticMarkersOnTheMap.add(marker);
        }
    }

    /**
     * Load in the google maps the route stops
     * @param routes
     */
    private void loadStopsInTheMap(Routes routes) {
        // Same icons as the holder-based loader, but the title carries only the stop name, without
        // the student estimate.
        for(Stops stops : routes.getStops()) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(Double.parseDouble(stops.getStopLatitude()), Double.parseDouble(stops.getStopLongitude())));
            markerOptions.title("Stop: "+stops.getStopName());

            if(stops.getStopTypeId() != StopTypeEnum.SCHOOL_TYPE.getId()) {
                Bitmap bmp = GGUtil.writeTextOnDrawable(R.drawable.red_marker, "" + stops.getStopOrder(), this.getContext());
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bmp));
            } else {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.home_marker));
            }
            Marker marker = this.googleMap.addMarker(markerOptions);
            staticMarkersOnTheMap.add(marker);
        }
    }

    public void clearStaticMarkersFromTheMap() {
        // Each group is null-checked on its own, so the method can run before anything is drawn.
        if(this.staticMarkersOnTheMap != null) {
            for (Marker marker : this.staticMarkersOnTheMap) {
                marker.remove();
            }
            // A new list is assigned rather than clearing the old one, so the removed markers are
            // no longer referenced here.
            this.staticMarkersOnTheMap = new ArrayList<>();
        }

        if(this.ratioCirclesOnTheMap != null) {
            for (Circle circle : this.ratioCirclesOnTheMap) {
                circle.remove();
            }
            this.ratioCirclesOnTheMap = new ArrayList<>();
        }

        // Only the single-route line is removed; colored lines from drawMultipleRoutesOnTheMap
        // live in the polylines list and need clearAllRoutesFromMap or clearRouteFromMap.
        if(this.polyline != null) {
            this.polyline.remove();
        }
    }

    public void refreshStopsOnTheMap() {
        // Clears first, so stop markers and circles are not duplicated; markers and circles come
        // from the holder's selected route, which must be set.
        this.clearStaticMarkersFromTheMap();
        this.loadStopsInTheMap();
        this.loadStopRadioCircleOnTheMap(this.busScreenHolder);
    }

    private void loadStopRouteOnTheMap(Routes routes) {
        try {
            PolylineOptions options = new PolylineOptions();
            options.color(this.getContext().getResources().getColor(R.color.orange));
            options.visible(Boolean.TRUE);
            options.geodesic(Boolean.TRUE);
            options.width(10f);

            List<LatLng> latLngs = PolyUtil.decode(routes.getRoutePolyLine());
            for (LatLng latLng : latLngs) {
                options.add(latLng);
            }
            this.polyline = this.googleMap.addPolyline(options);
        } catch (Exception e) {
            // A route whose polyline cannot be decoded or drawn is logged and reported with its id
            // and name; the stop markers already placed stay on the map.
            Log.e(TAG, "", e);
            StringBuilder message = new StringBuilder();
            message.append("Route ");
            message.append(routes.getRouteId());
            message.append(" with name: ");
            message.append(routes.getRouteName());
            message.append(" contain an invalid polyline: ");

            Throwable exceptionToSend = new Exception(message.toString());
            ReaxiumErrorReporter.reportAnError(this.getContext(), exceptionToSend);
        }
    }

    public void loadStopRadioCircleOnTheMap(BusScreenHolder busScreenHolder) {
        // A null holder draws nothing; otherwise every stop of the selected route gets a circle
        // added to ratioCirclesOnTheMap.
        if(busScreenHolder != null) {
            for (Stops stops : busScreenHolder.getRouteSelected().getStops()) {
                // Instantiates a new CircleOptions object and defines the center and radius
                CircleOptions circleOptions = new CircleOptions();
                circleOptions.center(new LatLng(Double.parseDouble(stops.getStopLatitude()), Double.parseDouble(stops.getStopLongitude())));

                if(stops.getStopRatio() != null) {
                    // The stored radius is widened by 10 m, so a stop radius of 40 gives a 50 m
                    // circle; stops without one get 150 m.
                    circleOptions.radius(stops.getStopRatio().intValue() + 10); // In meters
                } else {
                    circleOptions.radius(150); // In meters
                }

                circleOptions.strokeWidth(5f);
                circleOptions.fillColor(0x70ff0000);
                circleOptions.strokeColor(Color.RED);
                Circle circle = this.googleMap.addCircle(circleOptions);
                this.ratioCirclesOnTheMap.add(circle);
            }
        }
    }

    public void loadTheRouteFromTheBusLocationToTheCurrentNextStop() {
        // Without network a toast is shown and no request is sent; with network the request also
        // needs a last GPS fix.
        if (GGUtil.isNetworkAvailable(this.getContext())) {
            Response.Listener listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A response that parses to null is ignored apart from hiding the progress
                    // dialog; an error message in the parsed response is shown as a toast.
                    DirectionApiBean directionApiBean = JsonUtil.getEntityFromJSON(response, new TypeToken<DirectionApiBean>(){}.getType());
                    if (directionApiBean != null && directionApiBean.getErrorMessage() == null) { // Not error in the model response
                        if(!directionApiBean.getDirectionRouteApiBeanList().isEmpty()) {
                            DirectionRouteApiBean route = directionApiBean.getDirectionRouteApiBeanList().get(0);
                            List<LatLng> polyline = PolyUtil.decode(route.getOverViewPolyLine().getPoints());

                            PolylineOptions options = new PolylineOptions();
                            options.color(getContext().getResources().getColor(R.color.blue));
                            options.visible(Boolean.TRUE);
                            options.geodesic(Boolean.TRUE);
                            options.width(20f);

                            for (LatLng latLng : polyline) {
                                options.add(latLng);
                            }
                            // The line is handed to the holder instead of a list here, so the
                            // clear methods of this controller do not remove it.
                            busScreenHolder.setDriverRoutePositionToTheCurrentNextStop(googleMap.addPolyline(options));
                            Log.i(TAG, "Route drawed in the map");
                        } else {
                            Log.i(TAG, "Empty polyline");
                        }
                    } else if (directionApiBean != null) {
                        GGUtil.showAToast(getContext(), directionApiBean.getErrorMessage());
                    }
                    // Every response path ends here, so the progress dialog is hidden whether the
                    // line was drawn, the list was empty or an error was shown.
                    hideProgressDialog();
                }
            };

            // A failed request hides the dialog and shows the bad connection message.
            Response.ErrorListener errorListener = error -> {
                hideProgressDialog();
                GGUtil.showAToast(getContext(), R.string.bad_connection_message);
            };

            if(GGGlobalValues.LAST_LOCATION != null) {
                // The origin and destination placeholders are filled by getRouteUrl from the last
                // GPS fix and the next stop.
                String url = "https://maps.googleapis.com/maps/api/directions/json?origin=@ORIGIN@&destination=@DESTINATION@&key=YOUR_API_KEY";
                url = this.getRouteUrl(url);
                Log.d(TAG, url);

                JsonObjectRequestUtil jsonObjectRequest = new JsonObjectRequestUtil(Request.Method.GET, url, listener, errorListener);
                // Caching is turned off so each request asks for the current path from the bus's
                // present position.
                jsonObjectRequest.setShouldCache(false);

                MySingletonUtil.getInstance(this.getContext()).addToRequestQueue(jsonObjectRequest);
            } else {
                GGUtil.showAToast(this.getContext(), "No GPS Information Available");
            }
        } else {
            GGUtil.showAToast(this.getContext(), R.string.no_network_available);
        }
    }

    public List<LatLng> getWaypointsForARouteUpdatedInRealTime(List<Stops> actualRouteStops, Stops actualStop) {
        // Keeps, in list order, every stop whose order is at or after the current stop's; for
        // orders 1 to 5 with current stop 3, stops 3, 4 and 5 are returned.
        List<LatLng> wayPoints = new ArrayList();
        for (Stops stop : actualRouteStops) {
            if (stop.getStopOrder().intValue() >= actualStop.getStopOrder().intValue()) {
                wayPoints.add(new LatLng(Double.parseDouble(stop.getStopLatitude()), Double.parseDouble(stop.getStopLongitude())));
            }
        }
        return wayPoints;
    }

    public String getRouteURLWithWayPoints(String url, LatLng startPosition, List<LatLng> latLngs) {
        // The last point becomes the destination and every earlier point a waypoint. For points A,
        // B and C the waypoint text is "A|B|" with a trailing separator, and C is the destination.
        // An empty list throws, since index -1 is read.
        String origin = startPosition.latitude+","+startPosition.longitude;
        LatLng destinationPoint = latLngs.get(latLngs.size() - 1);
        String destination = destinationPoint.latitude+","+destinationPoint.longitude;
        StringBuffer wayPoints = this.loadWayLatLongPoints(latLngs);

        String valid = url.replace("@ORIGIN@", origin);
        valid = valid.replace("@DESTINATION@", destination);
        valid = valid.replace("@WAY_POINTS@", wayPoints.toString());

        return valid;
    }

    private String getRouteUrl(String url) {
        // Reads the global last location without a null check, so callers must check it first as
        // loadTheRouteFromTheBusLocationToTheCurrentNextStop does.
        String origin = GGGlobalValues.LAST_LOCATION.latitude+","+GGGlobalValues.LAST_LOCATION.longitude;
        // The destination is the stored stop whose order equals the holder's current stop order on
        // the selected route.
        Stops nextStop = this.routeStopUsersDAO.getStopByOrderAndRoute(this.busScreenHolder.getActualStop().getStopOrder(), this.busScreenHolder.getRouteSelected().getRouteId());
        String destination = nextStop.getStopLatitude()+","+nextStop.getStopLongitude();

        String valid = url.replace("@ORIGIN@", origin);
        valid = valid.replace("@DESTINATION@", destination);

        return valid;
    }

    private StringBuffer loadWayPoints(List<Stops> stops) {
        // Joins every stop but the last as "latitude,longitude|"; an empty or one-element list
        // gives empty text.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < stops.size() - 1; i++) {
            Stops stop = stops.get(i);
            stringBuffer.append(stop.getStopLatitude()).append(",").append(stop.getStopLongitude()).append("|");
        }
        return stringBuffer;
    }

    private StringBuffer loadWayLatLongPoints(List<LatLng> latLngs) {
        // Same joining as loadWayPoints but for parsed points; the last point is left out because
        // it serves as the destination.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < latLngs.size() - 1; i++) {
            LatLng point = latLngs.get(i);
            stringBuffer.append(point.latitude).append(",").append(point.longitude).append("|");
        }
        return stringBuffer;
    }

    /**
     * Lines drawn with a route color and tagged with their route, so clearRouteFromMap can find
     * them by route.
     */
    private List<Polyline> polylines = new ArrayList<>();
    /**
     * Markers tagged with their route; only the two-argument stop loader adds to this list.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Color given to each route id during drawMultipleRoutesOnTheMap; the clear methods never
     * remove entries.
     */
    private Map<Long, Integer> routeColors = new HashMap<>();

    /**
     * Draw the routes and their stops on the screen
     * @param routes
     */
    public void drawMultipleRoutesOnTheMap(List<Routes> routes) {
        // Clears the single-route objects only once; every route drawn below stays on the map
        // together with the others.
        clearStaticMarkersFromTheMap();

        int colorIndex = 0;
        for (Routes route : routes) {
            if(route.getStops() != null && !route.getStops().isEmpty()) {
                // colorIndex advances only for routes that have stops, so skipped routes do not
                // use up a color.
                int color = getColorForRoute(colorIndex);
                routeColors.put(route.getRouteId(), color);
                googleMapZoom = calculateSelectedRouteZoomInMap(route);
                loadStopsInTheMap(route);
                loadStopRouteOnTheMap(route, color);
                // Each iteration overwrites the zoom and moves the camera, so the view ends on the
                // first stop of the last route that has stops, at that route's zoom.
                configurePositionInMap(route);
                colorIndex++;
            }
        }
    }

    /**
     * Load in the google maps the route stops
     * @param route
     * @param color
     */
    private void loadStopsInTheMap(Routes route, int color) {
        // Every stop, school stops included, gets the red numbered icon; each marker is tagged
        // with its route and recorded in both lists.
        for (Stops stops : route.getStops()) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(Double.parseDouble(stops.getStopLatitude()), Double.parseDouble(stops.getStopLongitude())));
            markerOptions.title("Stop: " + stops.getStopName());

            Bitmap bmp = GGUtil.writeTextOnDrawable(R.drawable.red_marker, "" + stops.getStopOrder(), this.getContext());
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bmp));

            Marker marker = googleMap.addMarker(markerOptions);
            marker.setTag(route);
            staticMarkersOnTheMap.add(marker);
            markers.add(marker);
        }
    }

    private void drawARouteOnTheMap(Routes route, int color) {
        // Unlike the public overload it does not clear first, so its markers and line join
        // whatever is already drawn.
        if(route.getStops() != null && !route.getStops().isEmpty()) {
            this.googleMapZoom = this.calculateSelectedRouteZoomInMap(route);
            this.loadStopsInTheMap(route);
            this.configurePositionInMap(route);
            this.loadStopRouteOnTheMap(route, color);
        }
    }

    private void loadStopRouteOnTheMap(Routes route, int color) {
        // The colored line is tagged with its route and appended to polylines instead of the
        // polyline field; decoding or drawing failures are reported with the route's id and name.
        try {
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.color(color);
            polylineOptions.visible(Boolean.TRUE);
            polylineOptions.geodesic(Boolean.TRUE);
            polylineOptions.width(10f);

            List<LatLng> latLngs = PolyUtil.decode(route.getRoutePolyLine());
            for (LatLng latLng : latLngs) {
                polylineOptions.add(latLng);
            }
            Polyline polyline = googleMap.addPolyline(polylineOptions);
            polyline.setTag(route);
            polylines.add(polyline);
        } catch (Exception e) {
            Log.e(TAG, "", e);
            StringBuilder message = new StringBuilder();
            message.append("Route ").append(route.getRouteId()).append(" with name: ").append(route.getRouteName());
            message.append(" contains an invalid polyline:");

            Throwable exceptionToSend = new Exception(message.toString());
            ReaxiumErrorReporter.reportAnError(this.getContext(), exceptionToSend);
        }
    }


    // Cycle through a fixed set of colors
    private int getColorForRoute(int index) {
        // Six colors in a cycle: index 6, the seventh route drawn, wraps back to BLUE.
        int[] colors = {Color.BLUE, Color.RED, Color.GREEN, Color.YELLOW, Color.MAGENTA, Color.CYAN};
        return colors[index % colors.length];
    }


    /**
     * Looks up the color recorded for a route id by drawMultipleRoutesOnTheMap.
     */
    public int getRouteColor(long routeId) {
        // Map.getOrDefault exists only from API 24, so older devices use a plain lookup. Both get
        // GRAY for a route id that was never drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return routeColors.getOrDefault(routeId, Color.GRAY); // Default fallback color
        }
        return routeColors.containsKey(routeId) ? routeColors.get(routeId) : Color.GRAY;
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public void clearAllRoutesFromMap() {
        // Removes the single-route objects first, then every tagged route line and tagged marker,
        // clearing both lists.
        clearStaticMarkersFromTheMap();
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }


    /**
     * Matches routes by equals against the tag set when each line and marker was drawn; untagged
     * objects, such as markers from the one-argument loader, are left alone.
     */
    public void clearRouteFromMap(Routes route) {
        // Remove polylines associated with the route
        Iterator<Polyline> polylineIterator = polylines.iterator();
        while (polylineIterator.hasNext()) {
            Polyline polyline = polylineIterator.next();
            if (route.equals(polyline.getTag())) {
                polyline.remove();
                // The iterator's own remove is used so the list can shrink during the loop without
                // a ConcurrentModificationException.
                polylineIterator.remove();
            }
        }

        // Remove markers associated with the route
        Iterator<Marker> markerIterator = markers.iterator();
        while (markerIterator.hasNext()) {
            Marker marker = markerIterator.next();
            if (route.equals(marker.getTag())) {
                marker.remove();
                markerIterator.remove();
            }
        }
    }
}

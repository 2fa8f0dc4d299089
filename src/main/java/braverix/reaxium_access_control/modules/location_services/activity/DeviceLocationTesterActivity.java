/*
 * Shows two location feeds side by side, each with its own Google map, marker and scrolling log.
 * Local broadcasts with action GOOGLE_LOCATION_SYSTEM_EVENT feed the new side, and broadcasts with
 * LOCATION_CHANGED feed the old side. Each event's LocationObject is converted into a
 * DeviceLocation, appended to that side's adapter, and used to move that side's marker and camera.
 * The play and pause buttons start and stop a replay of both logs, and each replayed entry goes
 * through the same marker update. Maps load asynchronously, so marker updates are skipped until a
 * map is ready, and the receiver is registered only between onResume and onPause.
 */
package braverix.reaxium_access_control.modules.location_services.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.LatLngInterpolator;
import braverix.reaxium_access_control.framework.util.MarkerAnimation;
import braverix.reaxium_access_control.model.LocationObject;
import braverix.reaxium_access_control.modules.location_services.adaptor.DeviceLocationConsoleLogAdaptor;
import braverix.reaxium_access_control.modules.location_services.model.DeviceLocation;

import java.util.Objects;

public class DeviceLocationTesterActivity extends AppCompatActivity {

    /**
     * Zoom por defecto de la camara del mapa.
     */
    private static final float DEFAULT_MAP_ZOOM = 18;

    /**
     * Log list for the GOOGLE_LOCATION_SYSTEM_EVENT feed. It is filled by ButterKnife.bind in
     * onCreate, so it is null before that call.
     */
    @BindView(R.id.newLocationSystemConsoleLog)
    public RecyclerView newDeviceLocationConsoleLog;

    /**
     * Found by fragment id in onCreate. Its GoogleMap arrives later through getMapAsync, and
     * newDeviceLocationGoogleMap stays null until then.
     */
    public SupportMapFragment newDeviceLocationMap;
    private GoogleMap newDeviceLocationGoogleMap;
    /**
     * Null until the first update that reaches a loaded map; after that the same marker is moved
     * rather than replaced. Every write to this field takes the value returned by
     * refreshMarkerLocationOnMap.
     */
    private Marker newDeviceLocationMarker;

    /**
     * Log list for the LOCATION_CHANGED feed; the layout id is used exactly as spelled.
     */
    @BindView(R.id.olfLocationSystemConsoleLog)
    public RecyclerView oldDeviceLocationConsoleLog;

    public SupportMapFragment oldDeviceLocationMap;
    private GoogleMap oldDeviceLocationGoogleMap;
    /**
     * Same life cycle as newDeviceLocationMarker, for the LOCATION_CHANGED side.
     */
    private Marker oldDeviceLocationMarker;

    /**
     * Play and pause share one slot: every path that shows one of these buttons hides the other.
     */
    @BindView(R.id.playLocations)
    public FloatingActionButton playButton;

    @BindView(R.id.pauseLocations)
    public FloatingActionButton stopButton;

    /**
     * Obtained in onResume and used again in onPause to unregister the same receiver.
     */
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver broadCastReceiver;

    /**
     * Each side has its own adapter. The listener passed to it in onCreate turns that adapter's
     * callbacks into marker moves for that side only.
     */
    private DeviceLocationConsoleLogAdaptor newDeviceLocationConsoleLogAdapter;
    private DeviceLocationConsoleLogAdaptor oldDeviceLocationConsoleLogAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.device_location_tester_activity);
        // Binding has to come before the adapter and layout manager setup below, because it fills
        // the RecyclerView and button fields they use.
        ButterKnife.bind(this);

        // Both map fragments come from the inflated layout, so setContentView must run first.
        newDeviceLocationMap = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.newMap);
        oldDeviceLocationMap = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.legacyMap);

        // The listener receives an untyped entry, hence the cast. A non-null entry moves the
        // new-side marker, as a live event does, but adds no log line. Null is treated as the end
        // of replay: replay stops and the buttons return to the play state.
        newDeviceLocationConsoleLogAdapter = new DeviceLocationConsoleLogAdaptor(DeviceLocationTesterActivity.this, (deviceLocation) -> {
            if(deviceLocation != null){
                final DeviceLocation selectedDeviceLocation =(DeviceLocation) deviceLocation;
                newDeviceLocationMarker = refreshMarkerLocationOnMap(newDeviceLocationGoogleMap, newDeviceLocationMarker, selectedDeviceLocation,"GOOGLE_LOCATION_PROCESS");
            }else{
                newDeviceLocationConsoleLogAdapter.stopConsoleLogReplay();
                playButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
            }
        });


        // Same handling for the old side, with the marker title BROADCAST_PARAM. Both listeners
        // reset the shared buttons, so the play button reappears when either side reaches null,
        // even while the other side may still be replaying.
        oldDeviceLocationConsoleLogAdapter = new DeviceLocationConsoleLogAdaptor(DeviceLocationTesterActivity.this, (deviceLocation) -> {
            if(deviceLocation != null){
                final DeviceLocation selectedDeviceLocation =(DeviceLocation) deviceLocation;
                oldDeviceLocationMarker  = refreshMarkerLocationOnMap(oldDeviceLocationGoogleMap, oldDeviceLocationMarker, selectedDeviceLocation,"BROADCAST_PARAM");
            }else{
                oldDeviceLocationConsoleLogAdapter.stopConsoleLogReplay();
                playButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
            }
        });


        // Each RecyclerView needs its own LayoutManager, because one instance cannot be attached
        // to two lists.
        LinearLayoutManager llmNewDeviceConsole = new LinearLayoutManager(this);
        newDeviceLocationConsoleLog.setLayoutManager(llmNewDeviceConsole);
        newDeviceLocationConsoleLog.setAdapter(newDeviceLocationConsoleLogAdapter);

        LinearLayoutManager llmOldDeviceConsole = new LinearLayoutManager(this);
        oldDeviceLocationConsoleLog.setLayoutManager(llmOldDeviceConsole);
        oldDeviceLocationConsoleLog.setAdapter(oldDeviceLocationConsoleLogAdapter);

        // Runs later, once the map is ready; only from then on do marker updates for this side
        // take effect. setMyLocationEnabled needs location permission already granted, or it
        // throws a SecurityException.
        newDeviceLocationMap.getMapAsync((googleMap) -> {
            newDeviceLocationGoogleMap = googleMap;
            newDeviceLocationGoogleMap.setMyLocationEnabled(true);
            Log.i(GGGlobalValues.TRACE_ID, "Google Device Location map loaded");
        });

        oldDeviceLocationMap.getMapAsync((googleMap) -> {
            oldDeviceLocationGoogleMap = googleMap;
            oldDeviceLocationGoogleMap.setMyLocationEnabled(true);
            Log.i(GGGlobalValues.TRACE_ID, "Legacy Device Location map loaded");
        });

        // Sends each local broadcast to the matching side's handler by its action. requireNonNull
        // throws on an intent that has no action.
        broadCastReceiver =  new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                switch (Objects.requireNonNull(intent.getAction())) {
                    case "GOOGLE_LOCATION_SYSTEM_EVENT":
                        manageLocationForNewDeviceLocationSystem(intent);
                        break;
                    case "LOCATION_CHANGED":
                        manageLocationForOldDeviceLocationSystem(intent);
                        break;
                    default:
                        Log.i(GGGlobalValues.TRACE_ID, "NO SUBSCRIPTION CATCH : " + intent.getAction());
                }
            }
        };
    }

    @Override protected void onResume() {
        super.onResume();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // The filter must list both actions the receiver's switch handles; an action left out here
        // never reaches the receiver.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GOOGLE_LOCATION_SYSTEM_EVENT");
        intentFilter.addAction("LOCATION_CHANGED");
        localBroadcastManager.registerReceiver(broadCastReceiver, intentFilter);
    }

    @Override protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume and uses the same receiver object, so it is
        // never added twice across pause and resume cycles.
        localBroadcastManager.unregisterReceiver(broadCastReceiver);
    }

    @OnClick(R.id.clearConsoleLog)
    public void clearConsoleLog(){
        // Clears both sides' logs; the markers stay where they are.
        newDeviceLocationConsoleLogAdapter.clearData();
        oldDeviceLocationConsoleLogAdapter.clearData();
    }

    @OnClick(R.id.playLocations)
    public void playLocations(){
        // The buttons are swapped first, then both replays start from the same tap.
        playButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);

        newDeviceLocationConsoleLogAdapter.replayConsoleLog();
        oldDeviceLocationConsoleLogAdapter.replayConsoleLog();
    }

    @OnClick(R.id.pauseLocations)
    public void pauseLocations(){
        // Stops both replays at once, unlike the listeners' null branch, which stops only its own
        // side.
        playButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);

        newDeviceLocationConsoleLogAdapter.stopConsoleLogReplay();
        oldDeviceLocationConsoleLogAdapter.stopConsoleLogReplay();
    }

    /**
     * The extra key is the action name itself; DeviceLocationController sends a LocationObject
     * under it, converted like the legacy payload. The entry is logged before the marker moves.
     */
    public void manageLocationForNewDeviceLocationSystem(final Intent intent) {
        // The extra must be a LocationObject, otherwise the cast throws a ClassCastException.
        final DeviceLocation newDeviceLocation = mapLocationObjectToDeviceLocation((LocationObject)intent.getExtras().getSerializable("GOOGLE_LOCATION_SYSTEM_EVENT"));
        Log.i(GGGlobalValues.TRACE_ID, "New Google Location Event " + newDeviceLocation.toString());

        newDeviceLocationConsoleLogAdapter.addNewDeviceLocation(newDeviceLocation);
        newDeviceLocationMarker = refreshMarkerLocationOnMap(newDeviceLocationGoogleMap, newDeviceLocationMarker, newDeviceLocation,"GOOGLE_LOCATION_PROCESS");
    }

    public void manageLocationForOldDeviceLocationSystem(final Intent intent) {
        // The legacy side reads its payload under the BROADCAST_PARAM key, the same text used as
        // its marker title below.
        final LocationObject newLocation = (LocationObject)intent.getExtras().getSerializable("BROADCAST_PARAM");
        final DeviceLocation newOfflineDeviceLocation = mapLocationObjectToDeviceLocation(newLocation);

        Log.i(GGGlobalValues.TRACE_ID, "New Legacy Location Event " + newOfflineDeviceLocation.toString());
        oldDeviceLocationConsoleLogAdapter.addNewDeviceLocation(newOfflineDeviceLocation);
        oldDeviceLocationMarker = refreshMarkerLocationOnMap(oldDeviceLocationGoogleMap, oldDeviceLocationMarker, newOfflineDeviceLocation, "BROADCAST_PARAM");
    }

    /**
     * Creates a side's single marker at its first position, titled with markerName and drawn with
     * the launcher icon. It returns the marker the map added so the caller can keep it and move it
     * later.
     */
    public Marker initializeMarker(final GoogleMap googleMap, final LatLng deviceLocation, final String markerName) {
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(deviceLocation);
        markerOptions.title(markerName);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_launcher));
        return googleMap.addMarker(markerOptions);
    }

    /**
     * Copies the fields the log and marker use, turning each numeric value into its String.valueOf
     * text. For example, a latitude of 10.5 becomes "10.5", which refreshMarkerLocationOnMap
     * parses back to 10.5. The provider is copied unchanged.
     */
    private DeviceLocation mapLocationObjectToDeviceLocation(final LocationObject locationObject) {
        final DeviceLocation deviceLocation = new DeviceLocation();
        deviceLocation.setLongitude(String.valueOf(locationObject.getLongitude()));
        deviceLocation.setLatitude(String.valueOf(locationObject.getLatitude()));
        deviceLocation.setSpeed(String.valueOf(locationObject.getSpeed()));
        deviceLocation.setAccuracy(String.valueOf(locationObject.getAccuracy()));
        deviceLocation.setAltitude(String.valueOf(locationObject.getAltitude()));
        deviceLocation.setBearing(String.valueOf(locationObject.getBearing()));
        deviceLocation.setProvider(locationObject.getProveedor());
        return deviceLocation;
    }

    /**
     * Returns the marker the caller must store back into its field: the same marker, or a new one
     * on first use. If the map has not loaded yet, it returns locationMarker unchanged (null
     * before the first marker) and changes nothing on screen, so an early event shows only in the
     * log. markerName is used only when a marker is created.
     */
    public Marker refreshMarkerLocationOnMap(final GoogleMap googleMap, final Marker locationMarker, final DeviceLocation deviceLocation, final String markerName){
        // The coordinates are parsed before the map check, so they must be numeric text even when
        // the map is not ready.
        final LatLng deviceLocationAsLatLng = new LatLng(Double.parseDouble(deviceLocation.getLatitude()), Double.parseDouble(deviceLocation.getLongitude()));
        if(googleMap == null){
            return locationMarker;
        }

        Marker currentMarker = locationMarker;
        if(currentMarker == null){
            //Inicializo el marcador una sola vez.
            currentMarker = initializeMarker(googleMap, deviceLocationAsLatLng, markerName);
        }else{
            //Solo movemos la posicion del marcador existente.
            MarkerAnimation.animateMarkerToGB(currentMarker, deviceLocationAsLatLng, new LatLngInterpolator.LinearFixed(),1000);
        }
        Log.i(GGGlobalValues.TRACE_ID, "Marker added  or animated in map: " + currentMarker);

        //Animate the camera
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(getCameraPosition(deviceLocationAsLatLng)), 1000, new GoogleMap.CancelableCallback() {
            @Override public void onFinish() {
                Log.i(GGGlobalValues.TRACE_ID, "Camera animated onFinish");
            }
            @Override public void onCancel() {
                Log.i(GGGlobalValues.TRACE_ID, "Camera animated onCancel");
            }
        });

        return currentMarker;
    }

    /**
     * Uses zoom 18 from DEFAULT_MAP_ZOOM. A bearing of 90 turns the map so east points up, and a
     * tilt of 60 gives an angled view. Every update applies these values, so any pan or zoom by
     * the user is reset on the next location.
     */
    private CameraPosition getCameraPosition(final LatLng busLocation) {
        return new CameraPosition.Builder()
                .target(busLocation)
                .zoom(DEFAULT_MAP_ZOOM)
                .bearing(90)
                .tilt(60)
                .build();
    }
}

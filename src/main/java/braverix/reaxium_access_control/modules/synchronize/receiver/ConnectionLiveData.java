/*
 * Turns Android connectivity callbacks into a LiveData stream of ConnectionModel snapshots.
 * onActive posts a first snapshot and registers a callback, and each of its three events rebuilds
 * a full snapshot through postConnectionStatus. onInactive unregisters the callback. The callback
 * field is the only shared state: it is non-null only while a registration is live, so onInactive
 * unregisters only a callback that was actually registered.
 */
package braverix.reaxium_access_control.modules.synchronize.receiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.lifecycle.LiveData;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.NetworkUtil;
import braverix.reaxium_access_control.modules.synchronize.model.ConnectionModel;

/**
 * Publishes the device's connection while it has active observers: whether it is connected, its
 * type (1 Wi-Fi, 2 mobile data) and its signal level from 0 to 4. A value is posted as soon as an
 * observer becomes active, and again on every change of the default network.
 */
public class ConnectionLiveData extends LiveData<ConnectionModel> {

    private static final String TAG = GGGlobalValues.TRACE_ID;

    private static final int WIFI_DATA = 1;
    private static final int MOBILE_DATA = 2;

    /**
     * Signal levels run from 0 (none) to 4 (full).
     */
    private static final int SIGNAL_LEVELS = 5;

    /**
     * Application context, taken in the constructor so this LiveData does not keep the caller's
     * Activity alive.
     */
    private final Context context;
    private final ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;

    public ConnectionLiveData(Context context) {
        this.context = context.getApplicationContext();
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    protected void onActive() {
        super.onActive();
        // Posted before registering, so a new observer gets a value even if no network event
        // follows.
        postConnectionStatus();

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // The network argument is ignored: every event reads the active network again from
                // ConnectivityManager.
                postConnectionStatus();
            }

            @Override
            public void onLost(Network network) {
                postConnectionStatus();
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                postConnectionStatus();
            }
        };

        // A failed registration is logged and swallowed. The observer then has only the first
        // snapshot until it becomes active again.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android 7 on, the callback follows only the system default network.
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            } else {
                // Earlier versions listen through a request with the builder's defaults, which can
                // report networks other than the default one. Each event still reads the active
                // network.
                connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error listening to the connection changes", e);
            networkCallback = null;
        }
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        if (networkCallback != null) {
            try {
                // Wrapped in try because unregistering a callback the system does not know throws
                // IllegalArgumentException. The field is cleared either way.
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                Log.e(TAG, "Error releasing the connection listener", e);
            }
            networkCallback = null;
        }
    }

    //**********************************************************************************************

    /**
     * Reads the active network and posts it. With no active connected network the value is
     * disconnected, type 0 and level 0.
     */
    private void postConnectionStatus() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // A network that exists but is still connecting counts as disconnected.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                // postValue rather than setValue, because the network callbacks run off the main
                // thread and postValue hands the value over to it.
                postValue(new ConnectionModel(WIFI_DATA, true, getWifiSignalLevel()));
            } else {
                // Every connected type other than Wi-Fi, Ethernet included, is reported as mobile
                // data with a cell signal level.
                postValue(new ConnectionModel(MOBILE_DATA, true, getMobileSignalLevel()));
            }
        } else {
            postValue(new ConnectionModel(NetworkUtil.TYPE_NOT_CONNECTED, false, 0));
        }
    }

    /**
     * Level of the current Wi-Fi signal; 0 when it cannot be read.
     */
    private int getWifiSignalLevel() {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // calculateSignalLevel with SIGNAL_LEVELS of 5 maps the RSSI into 0 through 4.
            return wifiInfo != null ? WifiManager.calculateSignalLevel(wifiInfo.getRssi(), SIGNAL_LEVELS) : 0;
        } catch (Exception e) {
            Log.e(TAG, "Error reading the Wi-Fi signal", e);
            return 0;
        }
    }

    /**
     * Level of the current cell signal (Android 9 and later); 0 when it cannot be read.
     */
    private int getMobileSignalLevel() {
        try {
            // TelephonyManager.getSignalStrength exists only from API 28, so older devices fall
            // through to 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                SignalStrength signalStrength = telephonyManager.getSignalStrength();
                return signalStrength != null ? signalStrength.getLevel() : 0;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error reading the mobile signal", e);
        }
        return 0;
    }
}

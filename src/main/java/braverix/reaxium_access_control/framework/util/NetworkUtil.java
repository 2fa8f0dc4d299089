/*
 * Reports whether the device has a connected network and whether it is Wi-Fi, by asking the system
 * ConnectivityManager afresh on each call.
 */
package braverix.reaxium_access_control.framework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connection state of the device.
 */
public class NetworkUtil {

    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    //***************************************************************************************

    /**
     * The kind of the active connection: TYPE_WIFI, TYPE_MOBILE, or TYPE_NOT_CONNECTED (0) when
     * the device has none.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network, so callers get
        // TYPE_NOT_CONNECTED instead of an exception.
        NetworkInfo activeNetwork = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return TYPE_NOT_CONNECTED;
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        // Any connected network that is not Wi-Fi, such as Ethernet or a VPN, is also reported as
        // TYPE_MOBILE.
        return TYPE_MOBILE;
    }

}

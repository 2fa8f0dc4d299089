package braverix.reaxium_access_control.framework.global;

import com.google.android.gms.maps.model.LatLng;

import braverix.reaxium_access_control.R;

/**
 * Values shared by the whole application: the log tag, the API constants, the scanner switches
 * and the fragment container of the host activities.
 */
public class GGGlobalValues {

    /**
     * Log tag of the application.
     */
    public static final String TRACE_ID = "ReaxiumAccessControl";

    /**
     * Id of the view that holds the fragment of every host activity (BaseMainActivity and
     * T4SSMainActivity layouts).
     */
    public static final int FRAGMENT_CONTAINER = R.id.fragment_container;

    /**
     * Code of the ReaxiumResponse of a successful API call.
     */
    public static final int SUCCESSFUL_API_RESPONSE_CODE = 0;

    /**
     * Top-level key of every API request body: {"ReaxiumParameters": {namespace: payload}}.
     */
    public static final String REAXIUM_API_REQUEST_SIGNATURE = "ReaxiumParameters";

    /**
     * Key under which the bus information bean is stored in the shared preferences.
     */
    public static final String BUS_INFORMATION_BEAN = "BUS_INFORMATION_BEAN";

    /**
     * Scanners the device has. RFID and fingerprint are also switched by the administrator
     * (preferences RFID_CONTROL_INNOFF and FINGERPRINT_CONTROL_INNOFF).
     */
    public static final boolean RFID_SCANNER_ON = true;
    public static final boolean FINGERPRINT_SCANNER_ON = true;
    public static final boolean BARCODE_SCANNER_TURNED_ON = true;

    /**
     * Last position received from the location service, null until the first fix.
     */
    public static LatLng LAST_LOCATION = null;

    /**
     * Time out of the file requests, in seconds.
     */
    public static final int TIME_OUT_SECONDS = 60;

}

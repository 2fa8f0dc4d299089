package braverix.reaxium_access_control.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;

import cn.com.pelnofen.fp.Bione;
import cn.com.pelnofen.fp.FingerprintScanner;

import dmax.dialog.SpotsDialog;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.enums.AccessType;
import braverix.reaxium_access_control.framework.App;
import braverix.reaxium_access_control.framework.database.BusinessDictionaryDAO;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.http.APICaller;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.session.SessionService;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.DeviceBattery;
import braverix.reaxium_access_control.model.ReaxiumLatLng;
import braverix.reaxium_access_control.model.SecurityObject;
import braverix.reaxium_access_control.model.Stops;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.threads.ScannersActivityHandler;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.values.FingerprintUtil;
import braverix.reaxium_access_control.modules.location_services.FusedLocationService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the whole application: messages, navigation, broadcasts, server calls,
 * device and session values, dates, distances, the business dictionary and the fingerprint
 * scanner.
 */
public class GGUtil {

    private static final String TAG = GGGlobalValues.TRACE_ID;

    /**
     * Extra of the broadcasts sent with an Intent (sendBroadCast(Context, String, Intent)).
     */
    public static final String EXTRA_INNER_INTENT = "extra_inner_intent";

    /**
     * Extra of the broadcasts sent with an object (sendBroadCast(Context, String, Serializable)).
     */
    public static final String EXTRA_INNER_OBJECT = "extra_inner_object";

    /**
     * Error handed to the listeners of the server calls when there is no network.
     */
    public static final String NO_NETWORK_ERROR = "NO_NETWORK_ERROR";

    private static final String DEVICE_ID = "DEVICE_ID";
    private static final String LAST_SYNCHRONIZATION_DATE = "LAST_SYNCHRONIZATION_DATE";
    private static final String LAST_SEATING_CHART_SYNCHRONIZATION_DATE = "LAST_SEATING_CHART_SYNCHRONIZATION_DATE";
    private static final String LAST_DEVICE_LATITUDE = "LAST_DEVICE_LATITUDE";
    private static final String LAST_DEVICE_LONGITUDE = "LAST_DEVICE_LONGITUDE";
    private static final String LAST_DEVICE_LOCATION_TIME = "LAST_DEVICE_LOCATION_TIME";

    /**
     * Shown by getLastSynchronization while the device has never been synchronized.
     */
    private static final String NEVER_SYNCED = "Never Synced";

    /**
     * User type ids of the administrators.
     */
    private static final int[] ADMIN_USER_TYPES = {1, 5, 8};

    private static final double EARTH_RADIUS_METERS = 6371000d;

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATE_FULL_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FULL_ELEGANT_FORMAT = "MMMM dd, yyyy hh:mm a";
    private static final String TIME_FORMAT = "hh:mm a";

    /**
     * The progress dialog of showMyProgressDialog, null while none is shown.
     */
    private static SpotsDialog progressDialog;

    //***************************************************************************************
    // Messages

    public static void showAShortToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    //***************************************************************************************

    public static void showAShortToast(Context context, int messageId) {
        showToast(context, context.getString(messageId), Toast.LENGTH_SHORT);
    }

    //***************************************************************************************

    public static void showAToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_LONG);
    }

    //***************************************************************************************

    public static void showAToast(Context context, int messageId) {
        showToast(context, context.getString(messageId), Toast.LENGTH_LONG);
    }

    //***************************************************************************************

    /**
     * Toasts are shown on the main thread, whatever thread calls.
     */
    private static void showToast(final Context context, final String message, final int duration) {
        runOnMainThread(() -> Toast.makeText(context, message, duration).show());
    }

    //***************************************************************************************

    /**
     * Hides the soft keyboard of the activity.
     */
    public static void hideKeyboard(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            View view = activity.getCurrentFocus();
            if (view == null) {
                view = activity.getWindow().getDecorView();
            }
            hideKeyboard(view, context);
        }
    }

    //***************************************************************************************

    /**
     * Hides the soft keyboard of the window of the view.
     */
    public static void hideKeyboard(View view, Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //***************************************************************************************

    /**
     * Shows the application's progress dialog with the message, or changes its message when it
     * is already shown.
     */
    public static void showMyProgressDialog(final Context context, final String message) {
        runOnMainThread(() -> {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setMessage(message);
                return;
            }
            progressDialog = new SpotsDialog(context, message, R.style.Custom);
            progressDialog.setCancelable(false);
            progressDialog.show();
        });
    }

    //***************************************************************************************

    public static void hideMyProgressDialog(Context context) {
        runOnMainThread(() -> {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        });
    }

    //***************************************************************************************

    /**
     * Paints the connection indicator: type 1 Wi-Fi, 2 mobile data, any other the offline icon.
     * The signal level is shown beside the connection name; a null status (an icon without label)
     * paints the icon only.
     */
    public static void updateIcon(int signalStrength, int type, Context context, ImageView icon, TextView status) {
        if (type == NetworkUtil.TYPE_WIFI || type == NetworkUtil.TYPE_MOBILE) {
            icon.setImageResource(android.R.drawable.presence_online);
            if (status == null) return;
            status.setText((type == NetworkUtil.TYPE_WIFI ? "Wi-Fi" : "Mobile data") + " (" + signalStrength + ")");
            status.setTextColor(ContextCompat.getColor(context, R.color.green_500));
        } else {
            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icons8_wi_fi_off));
            if (status == null) return;
            status.setText(context.getString(R.string.offline));
            status.setTextColor(ContextCompat.getColor(context, R.color.red));
        }
    }

    //***************************************************************************************

    /**
     * The drawable (a bitmap) with the text written in its middle, for example the stop order on
     * a map marker.
     */
    public static Bitmap writeTextOnDrawable(int drawableId, String text, Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(bitmap.getHeight() / 3f);

        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        Canvas canvas = new Canvas(bitmap);
        // Centred horizontally, in the upper part of the marker.
        float x = bitmap.getWidth() / 2f;
        float y = bitmap.getHeight() / 2f - textBounds.exactCenterY() - bitmap.getHeight() / 8f;
        canvas.drawText(text, x, y, paint);
        return bitmap;
    }

    //***************************************************************************************
    // Navigation and broadcasts

    /**
     * Starts the activity with the extras (may be null).
     */
    public static void goToScreen(Context context, Bundle extras, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    //***************************************************************************************

    /**
     * Starts a T4SSMainActivity screen with the extras (may be null).
     */
    public static void goToScreenT4SS(Context context, Bundle extras, Class<?> activityClass) {
        goToScreen(context, extras, activityClass);
    }

    //***************************************************************************************

    /**
     * Moves to another screen of the same flow with the extras (may be null).
     */
    public static void navigateTo(Context context, Bundle extras, Class<?> activityClass) {
        goToScreen(context, extras, activityClass);
    }

    //***************************************************************************************

    /**
     * Sends a local broadcast with the action.
     */
    public static void sendBroadCast(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    //***************************************************************************************

    /**
     * Sends a local broadcast with the action carrying the intent in the extra
     * "extra_inner_intent".
     */
    public static void sendBroadCast(Context context, String action, Intent innerIntent) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_INNER_INTENT, innerIntent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    //***************************************************************************************

    /**
     * Sends a local broadcast with the action carrying the object in the extra
     * "extra_inner_object".
     */
    public static void sendBroadCast(Context context, String action, Serializable innerObject) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_INNER_OBJECT, innerObject);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    //***************************************************************************************
    // Network and server calls

    /**
     * True while the device has a network connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetwork = getActiveNetwork(context);
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    //***************************************************************************************

    /**
     * True while the device has a network connected (not only connecting).
     */
    public static boolean isANetWorkStableAndAvailable(Context context) {
        NetworkInfo activeNetwork = getActiveNetwork(context);
        return activeNetwork != null && activeNetwork.isConnected();
    }

    //***************************************************************************************

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
    }

    //***************************************************************************************

    /**
     * Posts the body to the URL and parses the answer as the type (an ApiResponse). The listener
     * gets onSuccess with the object of a successful answer, otherwise onError with the message,
     * and NO_NETWORK_ERROR without a network. With showProgressDialog the application's progress
     * dialog is shown until the answer arrives.
     */
    public static void postApiCall(Context context, String url, JSONObject body, OnApiServiceResponse listener, Type responseType,
                                   boolean showProgressDialog) {
        if (!isNetworkAvailable(context)) {
            listener.onError(NO_NETWORK_ERROR);
            return;
        }
        OnApiServiceResponse callListener = listener;
        if (showProgressDialog) {
            showMyProgressDialog(context, context.getString(R.string.progress_dialog_message));
            callListener = new OnApiServiceResponse() {
                @Override
                public void inProgress() {
                    listener.inProgress();
                }

                @Override
                public void onSuccess(List<?> value) {
                    hideMyProgressDialog(context);
                    listener.onSuccess(value);
                }

                @Override
                public void onError(String error) {
                    hideMyProgressDialog(context);
                    listener.onError(error);
                }
            };
        }
        new APICaller(context, responseType).callAPI(url, body, callListener);
    }

    //***************************************************************************************

    /**
     * postApiCall without the progress dialog.
     */
    public static void postApiCallNonProgressDialog(Context context, String url, JSONObject body, OnApiServiceResponse listener, Type responseType) {
        postApiCall(context, url, body, listener, responseType, false);
    }

    //***************************************************************************************

    /**
     * postApiCall without the progress dialog, for answers whose object is not read (parsed as
     * AppBeans).
     */
    public static void noProgressDialogPostApiCall(Context context, String url, JSONObject body, OnApiServiceResponse listener) {
        postApiCall(context, url, body, listener, new com.google.common.reflect.TypeToken<braverix.reaxium_access_control.model.ApiResponse<AppBean>>() {
        }.getType(), false);
    }

    //***************************************************************************************

    /**
     * The request body {"ReaxiumParameters": {namespace: bean as JSON}}.
     */
    public static JSONObject createGenericRequest(Context context, String namespace, Object bean) {
        JSONObject request = new JSONObject();
        try {
            JSONObject parameters = new JSONObject();
            parameters.put(namespace, JsonUtil.objectToJSON(context, bean));
            request.put(GGGlobalValues.REAXIUM_API_REQUEST_SIGNATURE, parameters);
        } catch (JSONException e) {
            Log.e(TAG, "Error building the request " + namespace, e);
        }
        return request;
    }

    //***************************************************************************************

    /**
     * Adds the keys latitude and longitude of the location to the JSON; nothing for no location.
     */
    public static void addLocationAsParameters(JSONObject json, LatLng location) {
        if (location == null) {
            return;
        }
        try {
            json.put("latitude", location.latitude);
            json.put("longitude", location.longitude);
        } catch (JSONException e) {
            Log.e(TAG, "Error adding the location", e);
        }
    }

    //***************************************************************************************
    // Device and session

    /**
     * The device id given by the server configuration, or null while the device is not
     * configured.
     */
    public static String getDeviceId(Context context) {
        long deviceId = SharedPreferenceUtil.getInstance(context).getLong(DEVICE_ID);
        return deviceId > 0 ? String.valueOf(deviceId) : null;
    }

    //***************************************************************************************

    /**
     * The device id, 0 while the device is not configured.
     */
    public static int getDeviceIdInt(Context context) {
        return (int) getDeviceIdORZero(context);
    }

    //***************************************************************************************

    /**
     * The device id, null while the device is not configured.
     */
    public static Long getDeviceIdLong(Context context) {
        long deviceId = getDeviceIdORZero(context);
        return deviceId > 0 ? deviceId : null;
    }

    //***************************************************************************************

    public static long getDeviceIdORZero(Context context) {
        return Math.max(0L, SharedPreferenceUtil.getInstance(context).getLong(DEVICE_ID));
    }

    //***************************************************************************************

    /**
     * The IMEI of the device (READ_PHONE_STATE), or its Android id when the IMEI cannot be read.
     */
    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public static String getDeviceImeiNumber(Context context) {
        String imei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                imei = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                        ? telephonyManager.getImei()
                        : telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            Log.e(TAG, "The IMEI cannot be read", e);
        }
        if (imei == null || imei.isEmpty()) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;
    }

    //***************************************************************************************

    /**
     * The serial registered for the device at start (its IMEI), read again when none is stored.
     */
    public static String getDeviceSerial(Context context) {
        String serial = SharedPreferenceUtil.getInstance(context).getString("DEVICE_SERIAL");
        return serial != null ? serial : getDeviceImeiNumber(context);
    }

    //***************************************************************************************

    public static String getApplicationVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error reading the application version", e);
            return "";
        }
    }

    //***************************************************************************************

    /**
     * Level (percent), temperature (Celsius) and charging state of the battery.
     */
    public static DeviceBattery getBatteryInformation(Context context) {
        DeviceBattery deviceBattery = new DeviceBattery();
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus != null) {
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            deviceBattery.setBatteryLevel(level >= 0 && scale > 0 ? Math.round(level * 100f / scale) : 0);
            deviceBattery.setTemperature(batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10d);
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            deviceBattery.setCharging(status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
        }
        return deviceBattery;
    }

    //***************************************************************************************

    public static User getUserInSession(Context context) {
        return SessionService.getUserInSession(context);
    }

    //***************************************************************************************

    public static long getUserIdInSession(Context context) {
        return SessionService.getUserIdInSession(context);
    }

    //***************************************************************************************

    /**
     * True for the administrator user types (1, 5 and 8).
     */
    public static boolean isAnAdminUser(User user) {
        if (user == null || user.getUserType() == null || user.getUserType().getUserTypeId() == null) {
            return false;
        }
        for (int adminType : ADMIN_USER_TYPES) {
            if (user.getUserType().getUserTypeId() == adminType) {
                return true;
            }
        }
        return false;
    }

    //***************************************************************************************

    public static String getUserFullName(User user) {
        return user != null ? user.getFullName() : "";
    }

    //***************************************************************************************

    /**
     * Resolves the user from the credential read: a fingerprint (access type 2, by user id), an
     * RFID card (3, by card id) or a document id (4). The user carries the access type used. An
     * unknown credential yields null.
     */
    public static User getTheUserFromTheSecurityObject(SecurityObject securityObject, ReaxiumUsersDAO reaxiumUsersDAO) {
        User user = null;
        AccessType accessType = null;
        switch (securityObject.getAccessType()) {
            case 2:
                user = reaxiumUsersDAO.getUserByIdWithBiometricInfo(securityObject.getUserId() + "");
                accessType = AccessType.BIOMETRIC;
                break;
            case 3:
                user = reaxiumUsersDAO.getUserByRfidCode(securityObject.getCardId() + "");
                accessType = AccessType.RFID;
                break;
            case 4:
                user = reaxiumUsersDAO.getUserByDocumentId(securityObject.getDocumentId());
                accessType = AccessType.DOCUMENT_ID;
                break;
            default:
                break;
        }
        if (user != null) {
            user.setAccessTypeId(accessType.getAccessTypeId());
            user.setAccessTypeName(accessType.getAccessTypeName());
        }
        return user;
    }

    //***************************************************************************************
    // Synchronization marks

    public static void registerLastSynchronization(Context context, String date) {
        SharedPreferenceUtil.getInstance(context).saveString(LAST_SYNCHRONIZATION_DATE, date);
    }

    //***************************************************************************************

    /**
     * The date of the last synchronization, null if the device was never synchronized.
     */
    public static String getLastSynchronizationDate(Context context) {
        return SharedPreferenceUtil.getInstance(context).getString(LAST_SYNCHRONIZATION_DATE);
    }

    //***************************************************************************************

    /**
     * The date of the last synchronization to show, "Never Synced" if there was none.
     */
    public static String getLastSynchronization(Context context) {
        String lastSynchronization = getLastSynchronizationDate(context);
        return lastSynchronization != null ? lastSynchronization : NEVER_SYNCED;
    }

    //***************************************************************************************

    public static void clearPreferences(String key, Context context) {
        SharedPreferenceUtil.getInstance(context).removeValue(key);
    }

    //***************************************************************************************

    /**
     * Stores the date (DateUtil sync pattern) of the last seating chart synchronization.
     */
    public static void registerLastSeatingChartSynchronization(Context context, String date) {
        SharedPreferenceUtil.getInstance(context).saveString(LAST_SEATING_CHART_SYNCHRONIZATION_DATE, date);
    }

    //***************************************************************************************

    /**
     * The date of the last seating chart synchronization, null if there was none.
     */
    public static String getLastSeatingChartSyncDateOnCache(Context context) {
        return SharedPreferenceUtil.getInstance(context).getString(LAST_SEATING_CHART_SYNCHRONIZATION_DATE);
    }

    //***************************************************************************************
    // Dates

    public static String getDateFormatted(Date date) {
        return formatDate(date, DATE_FORMAT);
    }

    //***************************************************************************************

    public static String getDateFullFormatted(Date date) {
        return formatDate(date, DATE_FULL_FORMAT);
    }

    //***************************************************************************************

    /**
     * The date for the screen, for example "January 06, 2025 06:30 AM".
     */
    public static String getDateFullFormattedElegant(Date date) {
        return formatDate(date, DATE_FULL_ELEGANT_FORMAT);
    }

    //***************************************************************************************

    /**
     * The time of the date, for example "06:30 AM".
     */
    public static String getTimeFormatted(Date date) {
        return formatDate(date, TIME_FORMAT);
    }

    //***************************************************************************************

    private static String formatDate(Date date, String pattern) {
        return date != null ? new SimpleDateFormat(pattern, Locale.US).format(date) : "";
    }

    //***************************************************************************************

    /**
     * Whole seconds from one date to the other.
     */
    public static int getSecondsBetweenToDates(Date from, Date to) {
        return (int) ((to.getTime() - from.getTime()) / 1000);
    }

    //***************************************************************************************
    // Locations

    /**
     * Distance in meters between the points.
     */
    public static double getDistanceBetweenToLatLng(LatLng from, LatLng to) {
        return getDistanceBetweenToLatLng(from.latitude, to.latitude, from.longitude, to.longitude, "M");
    }

    //***************************************************************************************

    /**
     * Distance between two points given latitude, latitude, longitude, longitude, in that order.
     * The unit is "M" meters, "K" kilometers or "N" nautical miles.
     */
    public static double getDistanceBetweenToLatLng(double lat1, double lat2, double lon1, double lon2, String unit) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double meters = EARTH_RADIUS_METERS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        if ("K".equals(unit)) {
            return meters / 1000d;
        } else if ("N".equals(unit)) {
            return meters / 1852d;
        }
        return meters;
    }

    //***************************************************************************************

    /**
     * The points of the circle of the radius (meters) around the center, one every angleStep
     * degrees from 0, each carrying its radius, angle and stop.
     */
    public static List<ReaxiumLatLng> getThePerimeterPointsOfaCircle(Stops stop, int radiusMeters, int angleStep, LatLng center) {
        List<ReaxiumLatLng> perimeterPoints = new ArrayList<>();
        int step = angleStep > 0 ? angleStep : 360;
        double angularDistance = radiusMeters / EARTH_RADIUS_METERS;
        double lat1 = Math.toRadians(center.latitude);
        double lon1 = Math.toRadians(center.longitude);
        for (int angle = 0; angle < 360; angle += step) {
            double bearing = Math.toRadians(angle);
            double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angularDistance)
                    + Math.cos(lat1) * Math.sin(angularDistance) * Math.cos(bearing));
            double lon2 = lon1 + Math.atan2(Math.sin(bearing) * Math.sin(angularDistance) * Math.cos(lat1),
                    Math.cos(angularDistance) - Math.sin(lat1) * Math.sin(lat2));
            ReaxiumLatLng point = new ReaxiumLatLng(new LatLng(Math.toDegrees(lat2), Math.toDegrees(lon2)));
            point.setRadio(radiusMeters);
            point.setAngle(angle);
            point.setBelongToStop(stop);
            perimeterPoints.add(point);
        }
        return perimeterPoints;
    }

    //***************************************************************************************

    /**
     * Whether the new location is better than the current one: a location newer than the window
     * (milliseconds) wins, one older than it loses; otherwise the more accurate wins, or an as
     * accurate newer one from the same provider.
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation, long timeWindowMillis) {
        if (currentBestLocation == null) {
            return true;
        }
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > timeWindowMillis;
        boolean isSignificantlyOlder = timeDelta < -timeWindowMillis;
        boolean isNewer = timeDelta > 0;
        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        boolean isFromSameProvider = location.getProvider() == null
                ? currentBestLocation.getProvider() == null
                : location.getProvider().equals(currentBestLocation.getProvider());
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else {
            return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
        }
    }

    //***************************************************************************************

    /**
     * Stores the last location of the device and its time.
     */
    public static void saveLastDeviceLocation(Context context, LatLng location, Date time) {
        SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);
        sharedPreferenceUtil.saveString(LAST_DEVICE_LATITUDE, String.valueOf(location.latitude));
        sharedPreferenceUtil.saveString(LAST_DEVICE_LONGITUDE, String.valueOf(location.longitude));
        sharedPreferenceUtil.save(LAST_DEVICE_LOCATION_TIME, time != null ? time.getTime() : 0L);
    }

    //***************************************************************************************

    /**
     * Starts (or refreshes) the foreground location service of the device.
     */
    public static void launchAndroidLocationSubscriptionService(Context context) {
        ContextCompat.startForegroundService(context, new Intent(context, FusedLocationService.class));
    }

    //***************************************************************************************
    // Texts

    /**
     * The text with its first letter in upper case.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    //***************************************************************************************

    /**
     * The meaning of the word in the dictionary of the business in session, or the word itself.
     */
    public static String getWordMeaning(String word, Context context) {
        return BusinessDictionaryDAO.getInstance(context).getMeaning(word, SessionService.getBusinessIdInSession(context));
    }

    //***************************************************************************************

    /**
     * The text with the word replaced by its meaning in the business dictionary.
     */
    public static String replaceWordWithMeaning(String word, String text, Context context) {
        if (text == null || word == null || word.isEmpty()) {
            return text;
        }
        return text.replace(word, getWordMeaning(word, context));
    }

    //***************************************************************************************

    /**
     * The text of an HTML fragment, without tags.
     */
    public static String removeHtmlContentFromString(String html) {
        if (html == null) {
            return "";
        }
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    //***************************************************************************************

    /**
     * Letter label of a number: 1 "A", 2 "B" ... 26 "Z", 27 "AA", like spreadsheet columns.
     */
    public static String getCharForNumber(long number) {
        if (number <= 0) {
            return "";
        }
        StringBuilder label = new StringBuilder();
        long n = number;
        while (n > 0) {
            n--;
            label.insert(0, (char) ('A' + (n % 26)));
            n /= 26;
        }
        return label.toString();
    }

    //***************************************************************************************

    /**
     * The file name of a Content-Disposition header, for example "sync.sql" of
     * "attachment; filename=\"sync.sql\"", or null.
     */
    public static String getFileNameFromContentDisposition(String contentDisposition) {
        if (contentDisposition == null) {
            return null;
        }
        Matcher matcher = Pattern.compile("filename\\*?=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(contentDisposition);
        return matcher.find() ? matcher.group(1).trim() : null;
    }

    //***************************************************************************************

    /**
     * The text of a file of the assets folder, or null if it cannot be read.
     */
    public static String getFileContentFromAssetFolder(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                content.write(buffer, 0, read);
            }
            return new String(content.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "Error reading the asset " + assetName, e);
            return null;
        }
    }

    //***************************************************************************************
    // Fingerprint scanner

    /**
     * Opens the fingerprint scanner and its matcher, and keeps it in App.fingerprintScanner. A
     * failure goes to the handler as an error message.
     *
     * @return true if the scanner is open
     */
    public static boolean startFingerScannerService(Context context, ScannersActivityHandler scannersActivityHandler) {
        FingerprintScanner fingerprintScanner = FingerprintScanner.getInstance(context);
        int result = fingerprintScanner.powerOn();
        if (result == FingerprintScanner.RESULT_OK) {
            result = fingerprintScanner.open();
        }
        if (result == FingerprintScanner.RESULT_OK) {
            result = Bione.initialize(context, FingerprintUtil.BION_DB_PATH);
            if (result != FingerprintScanner.RESULT_OK) {
                fingerprintScanner.close();
            }
        }
        if (result != FingerprintScanner.RESULT_OK) {
            fingerprintScanner.powerOff();
            String message = FingerprintUtil.getFingerprintErrorString(context, result);
            Log.e(TAG, "The fingerprint scanner cannot be opened: " + message);
            if (scannersActivityHandler != null) {
                scannersActivityHandler.sendMessage(scannersActivityHandler.obtainMessage(ScannersActivityHandler.SCANNER_ERROR, message));
            }
            return false;
        }
        App.fingerprintScanner = fingerprintScanner;
        return true;
    }

    //***************************************************************************************

    /**
     * Closes the fingerprint scanner opened by startFingerScannerService and its matcher.
     */
    public static void closeFingerPrint() {
        FingerprintScanner fingerprintScanner = App.fingerprintScanner;
        if (fingerprintScanner != null) {
            fingerprintScanner.close();
            fingerprintScanner.powerOff();
            Bione.exit();
            App.fingerprintScanner = null;
        }
    }

    //***************************************************************************************

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}

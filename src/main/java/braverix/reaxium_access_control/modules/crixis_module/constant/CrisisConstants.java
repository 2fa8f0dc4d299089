/*
 * Holds the crisis module's shared keys and codes: string keys such as USER_IN_SESSION (used as a
 * Bundle key when starting crisis screens), numeric person-type and status codes with display
 * labels, reunification site names paired with numeric site IDs, and two helpers that format the
 * current moment. Both helpers read the current time on New York wall-clock time and build a new
 * calendar and formatter on each call, so they share no state.
 */
package braverix.reaxium_access_control.modules.crixis_module.constant;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class CrisisConstants {

    /**
     * Each site name pairs with the site ID constant that has the same numeric suffix, e.g.
     * CRISIS_REUNIFICATION_SITE_NAME_8 goes with CRISIS_REUNIFICATION_SITE_ID_8 = 8.
     */
    public static final String CRISIS_REUNIFICATION_SITE_NAME_8 = "EFSC Melbourne Campus";
    public static final String CRISIS_REUNIFICATION_SITE_NAME_9 = "Holy Name of Jesus";
    public static final String CRISIS_REUNIFICATION_SITE_NAME_10 = "Calvary Chapel";
    public static final String CRISIS_REUNIFICATION_SITE_NAME_30 = "EFSC Cocoa Campus";

    public static final int CRISIS_REUNIFICATION_SITE_ID_8 = 8;
    public static final int CRISIS_REUNIFICATION_SITE_ID_9 = 9;
    public static final int CRISIS_REUNIFICATION_SITE_ID_10 = 10;
    public static final int CRISIS_REUNIFICATION_SITE_ID_30 = 30;


    public static final String MISSING_LOCATION = "MISSING_LOCATION";

    public static final String CRISIS_EVENT_TYPE = "type";

    public static final String CRISIS_EVENT_TYPE_REUNIFICATION = "Reunification";

    public static final String CRISIS_EVENT_TYPE_IDENTIFICATION = "Identification";

    public static final String CONTACT_INFORMATION = "CONTACT_INFORMATION";

    public static final String CRISIS_IN_SESSION = "CRISIS_IN_SESSION";

    public static final String USER_IN_SESSION = "USER_IN_SESSION";

    public static final String CRISIS_SAVED = "CRISIS_SAVED";

    public static final String PERSON_TO_REUNIFICATION = "PERSON_TO_REUNIFICATION";

    public static final int CONTACT_TO_REUNIFICATION = 3;

    public static final int EMPLOYEE_TO_REUNIFICATION = 5;

    public static final int STUDENT_TO_REUNIFICATION = 2;

    public static final int USER_TYPE_ID_CRISIS = 9;

    /**
     * Status codes do not follow the order they are listed in: at-reunification is 12, pending 4,
     * identified 1, so compare by value, never by position.
     */
    public static final int CRISIS_STATUS_AT_REUNIFICATION = 12;

    public static final int CRISIS_STATUS_PENDING = 4;

    public static final int CRISIS_STATUS_IDENTIFIED = 1;

    public static final int CRISIS_STATUS_IN_TRANSIT = 2;

    public static final int CRISIS_STATUS_ARRIVED = 3;

    public static final int CRISIS_STATUS_READY = 5;

    public static final int CRISIS_STATUS_MATCHED = 6;

    public static final int CRISIS_STATUS_REUNIFIED = 7;

    /**
     * Labels pair with status codes by suffix, but the text can differ from the constant name:
     * IN_TRANSIT displays as "Transported" and REUNIFIED as "Released".
     */
    public static final String CRISIS_STATUS_NAME_PENDING = "Pending";

    public static final String CRISIS_STATUS_NAME_IDENTIFIED = "Identified";

    public static final String CRISIS_STATUS_NAME_IN_TRANSIT = "Transported";

    public static final String CRISIS_STATUS_NAME_ARRIVED = "Arrived";

    public static final String CRISIS_STATUS_NAME_READY = "Ready";

    public static final String CRISIS_STATUS_NAME_MATCHED = "Matched";

    public static final String CRISIS_STATUS_NAME_REUNIFIED = "Released";

    /**
     * This label has no matching status code constant.
     */
    public static final String CRISIS_STATUS_NAME_UNKNOWN = "Unknown";

    /**
     * Shared by timeNow and dateTimeNow, so both report the same zone whatever the device default
     * is.
     */
    public static final String AMERICA_NEW_YORK_TIME_ZONE =  "America/New_York";

    public static String timeNow() {

        Calendar cal = Calendar.getInstance();

        TimeZone nyTimezone = TimeZone.getTimeZone(AMERICA_NEW_YORK_TIME_ZONE);

        cal.setTimeZone(nyTimezone);

        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads; "hh" is a zero-padded 12-hour clock with an AM/PM marker, no seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");

        // The formatter's zone is what decides the printed wall-clock time; without it the text
        // would follow the device's default zone.
        sdf.setTimeZone(nyTimezone);

        String currentTime = sdf.format(cal.getTime());

        // Lowercasing turns the marker into "am"/"pm", e.g. 3:05 PM in New York gives "03:05 pm".
        return currentTime.toLowerCase();
    }


    public static String dateTimeNow() {

        Calendar cal = Calendar.getInstance();

        TimeZone nyTimezone = TimeZone.getTimeZone(AMERICA_NEW_YORK_TIME_ZONE);

        cal.setTimeZone(nyTimezone);

        // Year-month-day then the same 12-hour time; two calls within one minute return identical
        // strings.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a");

        sdf.setTimeZone(nyTimezone);

        String currentTime = sdf.format(cal.getTime());

        return currentTime.toLowerCase();
    }

}

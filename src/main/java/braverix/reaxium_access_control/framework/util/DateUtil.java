package braverix.reaxium_access_control.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date helpers. Every date the application stores or sends to the server as text uses the sync
 * pattern yyyy-MM-dd HH:mm:ss, which sorts as text in the same order as in time.
 */
public class DateUtil {

    /**
     * Pattern of the sync dates: format, formatToSync, todayAsString and parseSyncDate share it.
     */
    public static final String SYNC_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * ISO-8601 pattern, accepted by forceSyncFormat.
     */
    private static final String ISO_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssXXX";

    /**
     * Time zone of the employee attendance dates.
     */
    private static final String NEW_YORK_TIME_ZONE = "America/New_York";

    //***************************************************************************************

    private static SimpleDateFormat syncFormat() {
        return new SimpleDateFormat(SYNC_DATE_PATTERN, Locale.US);
    }

    //***************************************************************************************

    private static SimpleDateFormat newYorkFormat() {
        SimpleDateFormat format = new SimpleDateFormat(SYNC_DATE_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(NEW_YORK_TIME_ZONE));
        return format;
    }

    //***************************************************************************************

    /**
     * The date in the sync pattern.
     */
    public static String format(Date date) {
        return syncFormat().format(date);
    }

    //***************************************************************************************

    /**
     * The date in the sync pattern, as sent to the server (exported_at, trace ids, seats).
     */
    public static String formatToSync(Date date) {
        return format(date);
    }

    //***************************************************************************************

    /**
     * The current date and time in the sync pattern.
     */
    public static String todayAsString() {
        return format(new Date());
    }

    //***************************************************************************************

    /**
     * Parses a date written in the sync pattern.
     */
    public static Date parseSyncDate(String date) throws ParseException {
        return syncFormat().parse(date);
    }

    //***************************************************************************************

    /**
     * Brings a date given in the sync pattern or in ISO-8601 to the sync pattern. Null stays null,
     * and text in any other form is kept as it is.
     */
    public static String forceSyncFormat(String date) {
        if (date == null) {
            return null;
        }
        try {
            return format(parseSyncDate(date));
        } catch (ParseException e) {
            try {
                return format(new SimpleDateFormat(ISO_DATE_PATTERN, Locale.US).parse(date));
            } catch (ParseException ex) {
                return date;
            }
        }
    }

    //***************************************************************************************

    /**
     * The date in the sync pattern, in the New York time zone.
     */
    public static String formatInNewYork(Date date) {
        return newYorkFormat().format(date);
    }

    //***************************************************************************************

    /**
     * Parses a date written by formatInNewYork.
     */
    public static Date parseStringToDate(String date) throws ParseException {
        return newYorkFormat().parse(date);
    }

    //***************************************************************************************

    /**
     * Now plus the given seconds.
     */
    public static Date getDatePlusSeconds(int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, seconds);
        return calendar.getTime();
    }

    //***************************************************************************************

    /**
     * The timestamp in milliseconds of now minus the given days.
     */
    public static long getCurrentTimestampMinusDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return calendar.getTimeInMillis();
    }

    //***************************************************************************************

    /**
     * Now minus the given days, in the sync pattern.
     */
    public static String getCalculatedDateBackFromNow(int days) {
        return format(new Date(getCurrentTimestampMinusDays(days)));
    }

    //***************************************************************************************

    /**
     * The current timestamp in milliseconds.
     */
    public static long getTodayTimestamp() {
        return System.currentTimeMillis();
    }

    //***************************************************************************************

    /**
     * Whole minutes from one timestamp (milliseconds) to another.
     */
    public static long getDifferenceInMinutes(long from, long to) {
        return TimeUnit.MILLISECONDS.toMinutes(to - from);
    }

    //***************************************************************************************

    public static Date parseTimeStampToDate(long timestamp) {
        return new Date(timestamp);
    }

    //***************************************************************************************

    /**
     * The timestamp (milliseconds) in the sync pattern.
     */
    public static String parseTimeStampToStringDate(long timestamp) {
        return format(new Date(timestamp));
    }

}

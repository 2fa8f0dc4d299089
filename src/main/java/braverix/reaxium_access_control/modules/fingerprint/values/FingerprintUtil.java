/*
 * Fingerprint-module helpers: fixed storage paths and thresholds, a plain-text log file, and a
 * lookup from numeric scanner result codes to localized messages. initializeLog must run first,
 * because it sets fingerprintLogFile and deletes any old log; until then every Log overload only
 * writes an Android error line. Each Log call locks on that File, opens an appending stream,
 * writes its lines with a trailing newline, then flushes and closes, so nothing stays open between
 * calls. getFingerprintErrorString needs a Context only to resolve the string resource.
 */
package braverix.reaxium_access_control.modules.fingerprint.values;

import android.content.Context;
import android.util.Log;

import braverix.reaxium_access_control.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;

public class FingerprintUtil {

    /**
     * These are fixed absolute paths, not derived from any Context, so they are the same for every
     * caller.
     */
    public static final String BION_DB_PATH = "/sdcard/fp.db";
    public static final String FINGERPRINT_LOG_FILE = "/sdcard/scanner.log";

    public static final int FEATURES_REQUIRED_TO_MASSIVE_IDENTIFICATION = 4;
    public static final int RETRIES_IN_IDENTIFICATION = 4;

    public static final int GOOD_QUALITY_FINGERPRINT_IMAGE = 50;
    public static final int MODERATE_QUALITY_FINGERPRINT_IMAGE = 25;
    /**
     * Null until initializeLog runs. It also serves as the lock object for all three Log
     * overloads.
     */
    private static File fingerprintLogFile;
    /**
     * Shared by every Log call and recreated on each one. They are touched only inside the
     * synchronized blocks, through loadLogWriter and closeLogWriter.
     */
    private static PrintWriter printWriter;
    private static FileOutputStream fileOutputStream;

    /**
     * Deleting rather than truncating leaves no file at all; the first Log call recreates it,
     * since FileOutputStream creates a missing file. The result of delete() is ignored, so if the
     * delete fails the old content stays and new lines are appended after it.
     */
    public static void initializeLog() {
        fingerprintLogFile = new File(FINGERPRINT_LOG_FILE);

        if (fingerprintLogFile.exists()) {
            fingerprintLogFile.delete();
        }

    }

    /**
     * Failures are only logged under the tag TEST and are never rethrown.
     */
    private static void loadLogWriter() {
        try {
            // append so earlier log lines are kept between writes
            fileOutputStream = new FileOutputStream(fingerprintLogFile, true);
            printWriter = new PrintWriter(fileOutputStream);

        } catch (Exception e) {
            Log.e("TEST", "", e);
        }
    }

    /**
     * Flushing the PrintWriter first moves its buffered text into the stream before both are
     * closed. PrintWriter itself throws no IOException, so write errors do not surface here.
     */
    private static void closeLogWriter() {
        try {
            printWriter.flush();
            printWriter.close();

            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (Exception e) {
            Log.e("TEST", "", e);
        }
    }

    public static void Log(String message) {
        if (fingerprintLogFile != null) {
            // Locking the shared File keeps two callers from replacing each other's printWriter
            // and fileOutputStream in the middle of a write.
            synchronized (fingerprintLogFile) {
                try {
                    loadLogWriter();

                    printWriter.append(message + "\n");

                    closeLogWriter();
                } catch (Exception e) {
                    Log.e("TEST", "", e);
                }
            }
        } else {
            Log.e("TEST", "the fingerprint log is not able to open!");
        }


    }

    /**
     * All messages are written under one lock and one open/close, so they stay together in the
     * file. An empty call still opens and closes the file, creating it empty if it is absent.
     */
    public static void Log(String... messages) {

        if (fingerprintLogFile != null) {
            synchronized (fingerprintLogFile) {
                try {
                    loadLogWriter();

                    for (String message : messages) {
                        printWriter.append(message + "\n");
                    }

                    closeLogWriter();
                } catch (Exception e) {
                    Log.e("TEST", "", e);
                }
            }
        } else {
            Log.e("TEST", "the fingerprint log is not able to open!");
        }

    }

    /**
     * Works the same way as the varargs form. A null list throws inside the try and is only
     * logged.
     */
    public static void Log(List<String> messages) {
        if (fingerprintLogFile != null) {
            synchronized (fingerprintLogFile) {
                try {
                    loadLogWriter();

                    for (String message : messages) {
                        printWriter.append(message + "\n");
                    }

                    closeLogWriter();
                } catch (Exception e) {
                    Log.e("TEST", "", e);
                }
            }
        } else {
            Log.e("TEST", "the fingerprint log is not able to open!");
        }

    }



    /**
     * Maps a numeric result code to a localized string and appends the number. For example, -2005
     * gives the error_no_finger text followed by " Error code: -2005". Codes not listed, such as
     * -2009 or any positive value, fall back to error_other.
     */
    public static String getFingerprintErrorString(Context context, int error) {
        int message = R.string.error_other;
        switch (error){
            case 0:
                message = R.string.operation_successful;
                break;
            case -1000:
                message = R.string.error_operation_failed;
                break;
            case -1001:
                message = R.string.error_wrong_connection;
                break;
            case -1002:
                message = R.string.error_device_busy;
                break;
            case -1003:
                message = R.string.error_device_not_open;
                break;
            case -1004:
                message = R.string.error_timeout;
                break;
            case -1005:
                message = R.string.error_no_permission;
                break;
            case -1006:
                message = R.string.error_wrong_parameter;
                break;
            case -1007:
                message = R.string.error_decode;
                break;
            case -1008:
                message = R.string.error_initialization_failed;
                break;
            case -1009:
                message = R.string.error_unknown;
                break;
            case -1010:
                message = R.string.error_not_support;
                break;
            case -1011:
                message = R.string.error_not_enough_memory;
                break;
            case -1012:
                message = R.string.error_device_not_found;
                break;
            case -1013:
                message = R.string.error_device_reopen;
                break;
            case -2000:
                message = R.string.error_algorithm_initialization_failed;
                break;
            case -2001:
                message = R.string.error_invalid_feature_data;
                break;
            case -2002:
                message = R.string.error_bad_image;
                break;
            case -2003:
                message = R.string.error_not_match;
                break;
            case -2004:
                message = R.string.error_low_point;
                break;
            case -2005:
                message = R.string.error_no_finger;
                break;
            case -2006:
                message = R.string.error_no_result;
                break;
            case -2007:
                message = R.string.error_out_of_bound;
                break;
            case -2008:
                message = R.string.error_database_full;
                break;
            case -2010:
                message = R.string.error_library_missing;
                break;
            case -2011:
                message = R.string.error_algorithm_uninitialize;
                break;
            case -2012:
                message = R.string.error_algorithm_reinitialize;
                break;
            case -2013:
                message = R.string.error_repeated_enroll;
                break;
            case -2014:
                message = R.string.error_not_enrolled;
                break;
        }

        // The code is appended even for 0, which gives the success text plus " Error code: 0".
        return context.getString(message) + " Error code: " + error;
    }


}

/*
 * Writes the fingerprint log to a fixed file and turns scanner SDK result codes into readable
 * messages. initializeLog must run first: it sets the shared File and deletes any old log. Until
 * then, every Log overload only reports to logcat. Each Log call holds a lock on that File, opens
 * an appending writer, writes its lines, and closes the writer before releasing the lock.
 * getFingerprintErrorString maps an integer code to a string resource and appends the raw number.
 */
package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.values;

import android.content.Context;
import android.util.Log;

import braverix.reaxium_access_control.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;

/*
    this is a util class for fingerprint devices.
    basically is to save the fingerprint log file
 */

public class FingerprintUtil {
    /**
     * Absolute path on external storage. initializeLog deletes this file, so the log only covers
     * output written since the last initialization.
     */
    public static final String FINGERPRINT_LOG_FILE = "/sdcard/scanner.log";
    public static final String BION_DB_PATH = "/sdcard/fp.db";
    public static final int RETRIES_IN_IDENTIFICATION = 4;
    public static final int FEATURES_REQUIRED_TO_MASSIVE_IDENTIFICATION = 4;
    public static final int GOOD_QUALITY_FINGERPRINT_IMAGE = 50;
    public static final int MODERATE_QUALITY_FINGERPRINT_IMAGE = 25;

    /**
     * Stays null until initializeLog runs. It is also the lock object shared by all three Log
     * overloads, so their writes never interleave within one file.
     */
    private static File fingerprintLogFile = null;

    /**
     * Shared by every Log call and reassigned on each one. Only touch them while holding the lock
     * on fingerprintLogFile.
     */
    private static FileOutputStream fileOutputStream;
    private static PrintWriter printWriter;

    public static void initializeLog(){
        // Creating the File object does not create the file on disk; the first FileOutputStream
        // opened in append mode creates it.
        fingerprintLogFile = new File(FINGERPRINT_LOG_FILE);

        // The result of delete is ignored. If deletion fails, new lines are appended to the old
        // content.
        if(fingerprintLogFile.exists())
            fingerprintLogFile.delete();
    }

    /**
     * If opening fails, the exception only reaches logcat. The append that follows then uses
     * whatever writer the fields already hold (null on the first call, otherwise an already closed
     * one), so the message never reaches the file.
     */
    private static void loadLogWriter(){
        try{
            fileOutputStream = new FileOutputStream(fingerprintLogFile, true);
            printWriter = new PrintWriter(fileOutputStream);

        }catch (Exception e){
            Log.e("TEST","",e);
        }
    }

    /**
     * Closing after every call means each message is written out before the lock is released. The
     * cost is reopening the file on every call.
     */
    private static void closeLogWriter(){
        try{
            printWriter.flush();
            printWriter.close();

            fileOutputStream.flush();
            fileOutputStream.close();

        }catch (Exception e){
            Log.e("TEST","",e);
        }
    }
    /**
     * A call with exactly one String argument resolves to this overload, not the varargs one.
     */
    public static void Log(String message){

        if(fingerprintLogFile != null){
            synchronized (fingerprintLogFile) {
                try{
                    loadLogWriter();

                    printWriter.append(message + "\n");

                    closeLogWriter();

                }catch (Exception e){
                    Log.e("TEST","",e);
                }
            }

        }else{
            // Reached whenever initializeLog has not run; the message itself is not written
            // anywhere.
            Log.e("TEST","the fingerprint log is not able to open!");
        }
    }

    /**
     * All messages share one open and close under the lock, so they appear as contiguous lines
     * even when other threads are logging.
     */
    public static void Log(String... myMessages){
        if(fingerprintLogFile != null){
            synchronized (fingerprintLogFile) {
                try{
                    loadLogWriter();

                    for(String message : myMessages)
                        printWriter.append(message + "\n");

                    closeLogWriter();

                }catch (Exception e){
                    Log.e("TEST","",e);
                }
            }

        }else{
            Log.e("TEST","the fingerprint log is not able to open!");
        }
    }

    /**
     * An empty list still opens and closes the file, which creates it, but writes nothing.
     */
    public static void Log(List<String> myMessages){
        if(fingerprintLogFile != null){
            synchronized (fingerprintLogFile) {
                try{
                    loadLogWriter();

                    for(String message : myMessages)
                        printWriter.append(message + "\n");

                    closeLogWriter();

                }catch (Exception e){
                    Log.e("TEST","",e);
                }
            }

        }else{
            Log.e("TEST","the fingerprint log is not able to open!");
        }
    }

    /**
     * Example: -2005 gives the error_no_finger text followed by " Error code: -2005". Any code not
     * listed, such as -2009 or the positive FINGER_NOT_FOUND_IN_BD value 1, falls to error_other.
     */
    public static String getFingerprintErrorString(Context context, int errorCode) {
        int resourceId;

        switch (errorCode) {
            case 0:         resourceId = R.string.operation_successful; break;

            // Codes from -1000 to -1013 map to resources named for device and connection failures.
            case -1000:     resourceId = R.string.error_operation_failed; break;
            case -1001:     resourceId = R.string.error_wrong_connection; break;
            case -1002:     resourceId = R.string.error_device_busy; break;
            case -1003:     resourceId = R.string.error_device_not_open; break;
            case -1004:     resourceId = R.string.error_timeout; break;
            case -1005:     resourceId = R.string.error_no_permission; break;
            case -1006:     resourceId = R.string.error_wrong_parameter; break;
            case -1007:     resourceId = R.string.error_decode; break;
            case -1008:     resourceId = R.string.error_initialization_failed; break;
            case -1009:     resourceId = R.string.error_unknown; break;
            case -1010:     resourceId = R.string.error_not_support; break;
            case -1011:     resourceId = R.string.error_not_enough_memory; break;
            case -1012:     resourceId = R.string.error_device_not_found; break;
            case -1013:     resourceId = R.string.error_device_reopen; break;

            // Codes from -2000 upward map to resources named for algorithm, image and enrollment
            // failures. -2009 has no case here.
            case -2000:     resourceId = R.string.error_algorithm_initialization_failed; break;
            case -2001:     resourceId = R.string.error_invalid_feature_data; break;
            case -2002:     resourceId = R.string.error_bad_image; break;
            case -2003:     resourceId = R.string.error_not_match; break;
            case -2004:     resourceId = R.string.error_low_point; break;
            case -2005:     resourceId = R.string.error_no_finger; break;
            case -2006:     resourceId = R.string.error_no_result; break;
            case -2007:     resourceId = R.string.error_out_of_bound; break;
            case -2008:     resourceId = R.string.error_database_full; break;
            case -2010:     resourceId = R.string.error_library_missing; break;
            case -2011:     resourceId = R.string.error_algorithm_uninitialize; break;
            case -2012:     resourceId = R.string.error_algorithm_reinitialize; break;
            case -2013:     resourceId = R.string.error_repeated_enroll; break;
            case -2014:     resourceId = R.string.error_not_enrolled; break;

            default:        resourceId = R.string.error_other;
        }

        // context.getString resolves the text for the device's current locale; the raw code is
        // always appended.
        return context.getString(resourceId) + " Error code: " + errorCode;
    }
}

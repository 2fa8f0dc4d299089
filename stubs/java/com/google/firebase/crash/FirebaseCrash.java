// Stand-in for com.google.firebase.crash.FirebaseCrash (firebase-crash, which no registry serves):
// reports and log lines go to android.util.Log.
package com.google.firebase.crash;

import android.util.Log;

/**
 * Crash reporting: what the app reports is written to the device log under the tag FirebaseCrash.
 */
public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    /**
     * Reports a non-fatal error.
     */
    public static void report(Throwable throwable) {
        Log.e(TAG, "Non-fatal error reported", throwable);
    }

    /**
     * Adds a line to the crash log.
     */
    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}

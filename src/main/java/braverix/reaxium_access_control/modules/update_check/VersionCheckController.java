package braverix.reaxium_access_control.modules.update_check;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.vdurmont.semver4j.Semver;
import com.vdurmont.semver4j.SemverException;

import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;

/**
 * Controller class responsible for checking the installed version of the application
 * against the latest available version from SharedPreferences.
 */
public class VersionCheckController {

    private static final String TAG = "VersionCheckController";

    private final Context context;

    /**
     * Constructor for initializing the VersionCheckController.
     *
     * @param context The context of the application.
     */
    public VersionCheckController(Context context) {
        this.context = context;
    }

    /**
     * Checks if an update is available by comparing the installed version with the latest version.
     *
     * @return True if an update is available, false otherwise.
     */
    public boolean isUpdateAvailable() {
        String currentVersion = getCurrentAppVersion().replaceFirst("_.*", "");
        String latestVersion = getLatestVersionFromPreferences();

        if (latestVersion != null) {
            Log.d(TAG, "Installed Version: " + currentVersion);
            Log.d(TAG, "Latest Version: " + latestVersion);

            try {
                Semver currentSemver = new Semver(currentVersion);
                Semver latestSemver = new Semver(latestVersion);
                return latestSemver.isGreaterThan(currentSemver);
            } catch (SemverException e) {
                Log.e(TAG, "Error comparing versions", e);
            }
        }

        // Set update availability to false if any issue occurred or if the current version is the latest
        return false;
    }

    /**
     * Retrieves the current application version.
     *
     * @return The current application's version name.
     */
    private String getCurrentAppVersion() {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

            return packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error getting current app version", e);
            return null;
        }
    }

    /**
     * Retrieves the latest version from SharedPreferences.
     *
     * @return The latest version stored in SharedPreferences.
     */
    private String getLatestVersionFromPreferences() {
        return SharedPreferenceUtil.getInstance(context).getString("LATEST_VERSION");
    }
}

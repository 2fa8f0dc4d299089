/*
 * Runs as a WorkManager job that asks the server for the latest released version of the app and
 * stores it for later update checks. When the network is available, doWork removes old APK files
 * from the app's downloads folder and posts a request naming the application. On a non-empty
 * response it saves the parsed x.y.z version and the APK URL in shared preferences under
 * LATEST_VERSION and APK_URL, which VersionCheckController reads. Without a network the run ends
 * in failure and nothing is changed.
 */
package braverix.reaxium_access_control.modules.update_check;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.common.reflect.TypeToken;

import braverix.reaxium_access_control.environment.APPEnvironment;
import braverix.reaxium_access_control.framework.App;
import braverix.reaxium_access_control.framework.http.APICaller;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.ReaxiumErrorReporter;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.model.ApplicationsVersion;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Worker class responsible for checking for the latest application version
 * by making a request to the server's version check endpoint.
 */
public class VersionCheckWorker extends Worker {

    private static final String TAG = "VersionCheckWorker";

    private final Context context;

    /**
     * Constructor for initializing the VersionCheckWorker.
     *
     * @param context The context of the application.
     * @param workerParams Parameters for the worker.
     */
    public VersionCheckWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    /**
     * Performs the version check work in the background.
     *
     * @return The result of the work, indicating whether it was successful.
     */
    @Override
    public Result doWork() {
        Log.d(TAG, "Checking for the latest version...");
        // Success is returned once the request has been made; an API error is reported through
        // onError, not through this result.
        if (GGUtil.isNetworkAvailable(context)) {
            fetchLatestVersionFromApi();
            Log.d(TAG, "END Of Checking for the latest version... value is : "+SharedPreferenceUtil.getInstance(
                            this.getApplicationContext())
                    .getString("LATEST_VERSION"));
            return Result.success();
        } else {
            Log.d(TAG, "Network is unavailable. Skipping version check.");
            // Returning Result.failure rather than Result.retry means WorkManager does not
            // reschedule this run.
            return Result.failure();
        }
    }

    /**
     * Fetches the latest application version from the server and updates SharedPreferences.
     */
    private void fetchLatestVersionFromApi() {

        // Old downloads are cleared before each check, including the app_update.apk written by
        // ApkDownloaderTask, so a stale package is not left behind.
        deleteOldApkFile();

        ApplicationsVersion requestBody = new ApplicationsVersion();
        requestBody.setVersion_code(APPEnvironment.getSelectedAPIWithEnv());
        requestBody.setApplications_name("schoolbus");

        // The anonymous TypeToken subclass keeps the generic type ApiResponse<ApplicationsVersion>
        // at runtime, and it is handed to APICaller as the response type.
        Type responseType = new TypeToken<ApiResponse<ApplicationsVersion>>() {
        }.getType();

        APICaller caller = new APICaller(this.getApplicationContext(), responseType);

        // Ask the server for the latest released version of this application
        String endpoint = "ApplicationsVersion/getLatestReleasedApplicationByName";
        caller.callAPI(endpoint, requestBody, new OnApiServiceResponse() {
            @Override
            public void onSuccess(final List<?> responseObject) {
                if (responseObject != null && !responseObject.isEmpty()) {
                    // Only the first element is used, and it is cast to ApplicationsVersion.
                    ApplicationsVersion applicationsVersion = (ApplicationsVersion) responseObject.get(0);
                    String version_code = applicationsVersion.getVersion_code();
                    // Example: a version_code of "v2.4.1-release" yields "2.4.1".
                    String latestVersion = extractVersionNumber(version_code);

                    String url = applicationsVersion.getUrl();
                    // Both values are written from the same response, so the stored version and
                    // URL belong to the same release.
                    saveLatestVersionToPreferences(latestVersion, url);
                    Log.d(TAG, "Latest version fetched: " + latestVersion);
                } else {
                    // On an empty list nothing is saved, so the values from any earlier check stay
                    // in place.
                    Log.e(TAG, "Empty or null responseObject received from update check endpoint.");
                }
            }

            @Override
            public void onError(String error) {
                // The error text is wrapped in the model Error only to log its message; the
                // original string is what gets reported.
                braverix.reaxium_access_control.model.Error responseError =
                        new braverix.reaxium_access_control.model.Error(error);
                Log.e(TAG, "error to fetch: " + responseError.getMessage());
                ReaxiumErrorReporter.reportAnError(App.getContext(), new Exception(error));

            }

            @Override
            public void inProgress() {
            }
        });
    }

    /**
     * Saves the latest version to SharedPreferences.
     *
     * @param latestVersion The latest version to save.
     * @param apkUrl The URL of the APK of the latest version.
     */
    private void saveLatestVersionToPreferences(String latestVersion, String apkUrl) {
        SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(this.getApplicationContext());
        sharedPreferenceUtil.saveString("LATEST_VERSION", latestVersion);
        sharedPreferenceUtil.saveString("APK_URL", apkUrl);
        Log.d(TAG, "Latest version saved to SharedPreferences: " + latestVersion);
    }

    /**
     * Returns the first run of three dot-separated digit groups found anywhere in the string, so
     * build suffixes are dropped; when there is no such run it returns an empty string, which is
     * then saved as the latest version.
     */
    private String extractVersionNumber(String version) {
        String regex = "(\\d+\\.\\d+\\.\\d+)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(version);

        if (matcher.find()) {
            return matcher.group(1);
        }

        return "";
    }

    private void deleteOldApkFile() {
        File downloadDirectory = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        if (downloadDirectory != null && downloadDirectory.isDirectory()) {
            // The .apk match ignores case, so "Update.APK" is removed too; listFiles returns null
            // when the directory cannot be read.
            File[] apkFiles = downloadDirectory.listFiles((dir, name) -> name.toLowerCase().endsWith(".apk"));

            if (apkFiles != null) {
                for (File apkFile : apkFiles) {
                    if (apkFile.delete()) {
                        Log.d(TAG, "Deleted old APK file: " + apkFile.getName());
                    } else {
                        Log.e(TAG, "Failed to delete old APK file: " + apkFile.getName());
                    }
                }
            } else {
                Log.d(TAG, "No old APK files found.");
            }
        } else {
            Log.d(TAG, "Download directory not found or is not a directory.");
        }
    }
}

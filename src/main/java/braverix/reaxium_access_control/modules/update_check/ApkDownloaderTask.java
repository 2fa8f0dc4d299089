/*
 * Downloads an update APK in the background and hands it to the system package installer.
 * onPreExecute shows a non-cancelable progress dialog on the UI thread, and doInBackground fetches
 * the URL given as the first parameter, making up to three attempts. onPostExecute then dismisses
 * the dialog and either starts installation or shows a failure toast. Every download writes to the
 * same app_update.apk file in the app's external downloads folder, so a new download replaces the
 * previous file.
 */
package braverix.reaxium_access_control.modules.update_check;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import dmax.dialog.SpotsDialog;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class ApkDownloaderTask extends AsyncTask<String, Void, File> {

    private static final String TAG = "ApkDownloaderTask";
    private static final int MAX_RETRIES = 3;
    private static final int CONNECT_TIMEOUT = 30;
    private static final int READ_TIMEOUT = 30;
    private SpotsDialog progressDialog;
    private Context context;

    public ApkDownloaderTask(Context context) {
        this.context = context;
        this.progressDialog = new SpotsDialog(context, context.getString(R.string.progress_dialog_message), R.style.Custom);
        this.progressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showSpotProgressDialog();
    }

    @Override
    protected File doInBackground(String... params) {
        String apkUrl = params[0];
        // Only an IOException uses up a retry; with MAX_RETRIES at 3, three failed attempts bring
        // retries to 0 and the method returns null, which onPostExecute treats as a failure.
        int retries = MAX_RETRIES;

        while (retries > 0) {
            try {
                return downloadApk(apkUrl);
            } catch (IOException e) {
                Log.e(TAG, "Error during APK download", e);
                retries--;
            }
        }

        return null;
    }

    private File downloadApk(String apkUrl) throws IOException {
        // A new client is built on every attempt, with 30-second connect and read timeouts, and it
        // may use HTTP/2 or HTTP/1.1.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .protocols(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1));

        OkHttpClient client = clientBuilder.build();

        Request request = new Request.Builder()
                .url(MySingletonUtil.rewriteUrl(apkUrl))
                .addHeader("Accept-Encoding", "gzip")
                .build();

        try (Response response = client.newCall(request).execute()) {

        // Non-2xx responses are turned into an IOException, so they count as a failed attempt and
        // are retried.
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected response code: " + response);
        }

        InputStream inputStream = response.body().byteStream();
        File outputFile = createApkFile();
        // Opening the stream truncates any existing app_update.apk, so a partial file left by an
        // earlier attempt is overwritten.
        FileOutputStream outputStream = new FileOutputStream(outputFile);

        try {
            // Copies the body in 64 KiB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[65536];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } catch (Throwable t) {
            // On any error during the copy, the output stream is closed, a failure to close is
            // attached as a suppressed exception, and the original error is rethrown.
            try {
                throw t;
            } finally {
                if (t != null) {
                    try {
                        outputStream.close();
                    } catch (Throwable t2) {
                        t.addSuppressed(t2);
                    }
                } else {
                    outputStream.close();
                }
            }
        }

        // Reached only after a complete copy; the response itself is closed by the
        // try-with-resources block.
        outputStream.close();
        return outputFile;
        }
    }

    private File createApkFile() throws IOException {
        File outputFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app_update.apk");
        if (!outputFile.exists()) {
            if (!outputFile.createNewFile()) {
                throw new IOException("Failed to create APK file");
            }
        }
        return outputFile;
    }

    @Override
    protected void onPostExecute(File apkFile) {
        dismissSpotProgressDialog();
        if (apkFile != null) {
            initiateInstallation(apkFile);
        } else {
            handleDownloadFailure();
        }
    }

    private void initiateInstallation(File apkFile) {
        try {
            // The authority is the package name plus ".provider", which must match a FileProvider
            // declared with that authority; otherwise getUriForFile throws and the error is only
            // logged.
            Uri apkUri = FileProvider.getUriForFile(
                    context,
                    context.getApplicationContext().getPackageName() + ".provider",
                    apkFile
            );

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // NEW_TASK lets the installer start from a non-activity context, and the read grant
            // lets it open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error initiating APK installation", e);
        }
    }

    private void handleDownloadFailure() {
        Toast.makeText(context, "Failed to download APK", Toast.LENGTH_SHORT).show();
    }

    private void showSpotProgressDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissSpotProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}

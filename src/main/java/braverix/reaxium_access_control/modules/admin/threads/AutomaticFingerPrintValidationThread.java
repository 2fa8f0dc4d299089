/*
 * Runs a background loop that reads fingers from the scanner and matches them against templates
 * stored on the device. Each pass captures an image, rates its quality and extracts an ISO
 * feature. It then loads every user's biometric data from ReaxiumUsersDAO and checks the feature
 * against each stored template with Bione.verify. A match goes to the handler as SCANNER_RESULT
 * with a SecurityObject; no match, no stored users or a quality failure go as SCANNER_ERROR. The
 * stop flag and the current instance are static. A new thread clears stop and replaces the old
 * one, and stopScanner ends the running loop.
 */
package braverix.reaxium_access_control.modules.admin.threads;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import cn.com.pelnofen.fp.Bione;
import cn.com.pelnofen.fp.FingerprintImage;
import cn.com.pelnofen.fp.FingerprintScanner;
import cn.com.pelnofen.util.Result;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.enums.AccessType;
import braverix.reaxium_access_control.framework.activity.BaseMainActivity;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.exceptions.InvalidImageQualityException;
import braverix.reaxium_access_control.framework.util.FailureAccessPlayerSingleton;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.BiometricData;
import braverix.reaxium_access_control.model.SecurityObject;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.values.FingerprintUtil;

import java.util.List;

public class AutomaticFingerPrintValidationThread extends Thread {

    private static final String TAG = "AutomaticValidation";
    private byte[] fingerPrintFeat;
    private List<BiometricData> listOfUsersRegistered;
    private Context mContext;
    /**
     * Shared by all instances and volatile, so stopScanner reaches the running loop without a
     * reference to it.
     */
    private static volatile Boolean stop = false;
    /**
     * Latest instance built; older ones see they were replaced, exit their loop and leave the
     * device open for the newcomer.
     */
    private static volatile AutomaticFingerPrintValidationThread current;
    /**
     * After a match, the next pass first sleeps 2500 ms so the same finger is not read again at
     * once.
     */
    private Boolean capturedSuccessFully = false;
    private ScannersActivityHandler scannersActivityHandler;
    private FingerprintScanner fingerprintScanner;
    private Result fingerCaptureResult;
    private FingerprintImage fingerprintImage;

    public AutomaticFingerPrintValidationThread(FingerprintScanner fingerprintScanner,
                                                ScannersActivityHandler scannersActivityHandler, Context context) {
        this.fingerprintScanner = fingerprintScanner;
        this.scannersActivityHandler = scannersActivityHandler;
        this.mContext = context;

        // Reset here, so building a thread after stopScanner starts scanning again.
        stop = false;
        current = this;
    }

    @Override
    public void run() {

        // Low-quality captures silently retried before reporting a quality error
        int cont = 0;

        while (!stop && current == this) {

            try {

                if (capturedSuccessFully) {
                    capturedSuccessFully = false;
                    sleep(2500);
                }

                // A nonzero error just clears the dialog and falls through to the 1500 ms sleep.
                fingerCaptureResult = fingerprintScanner.capture();
                if (fingerCaptureResult.error == 0) {
                    // Get fingerprint feature
                    dismissProgressDialog();
                    showProgressDialog();
                    fingerprintImage = (FingerprintImage) fingerCaptureResult.data;
                    int score = Bione.getFingerprintQuality(fingerprintImage);

                    // Three low-quality captures in a row are retried without the usual sleep; the
                    // fourth raises the quality error. For example, with cont at 3 and another low
                    // score, the second branch throws and the catch sets cont back to 0.
                    if (score < FingerprintUtil.GOOD_QUALITY_FINGERPRINT_IMAGE && cont < 3 && !stop) {
                        cont++;
                        continue;
                    } else if (score < FingerprintUtil.GOOD_QUALITY_FINGERPRINT_IMAGE && !stop) {
                        throw new InvalidImageQualityException("Bad quality image, please clean your finger and the optical glass of the scanner and try it again.");
                    } else if (stop) {
                        throw new Exception("Fingerprint Scanner stopped");
                    }

                    // Extracts an ISO feature, compared below against the Base64 templates stored
                    // for each user.
                    fingerCaptureResult = Bione.extractIsoFeature(fingerprintImage);

                    if (fingerCaptureResult.error == 0) {
                        fingerPrintFeat = (byte[]) fingerCaptureResult.data;
                        // The template list is read from the database on every pass, so users
                        // saved while the thread runs are included.
                        listOfUsersRegistered = ReaxiumUsersDAO.getInstance(mContext).getUsersBiometricData();
                        // Zero means no match; it is replaced by the id of the first user whose
                        // template verifies.
                        int resultIden = 0;
                        if (listOfUsersRegistered != null && !listOfUsersRegistered.isEmpty()) {
                            for (BiometricData userBiometricData : listOfUsersRegistered) {
                                // Stored templates are Base64 text and are decoded before
                                // comparison.
                                byte[] templateTest = Base64.decode(userBiometricData.getBiometricCode(), Base64.DEFAULT);
                                fingerCaptureResult = Bione.verify(templateTest, fingerPrintFeat);

                                // verify puts its yes or no in data; the first true result stops
                                // the search.
                                if ((Boolean)fingerCaptureResult.data) {
                                    resultIden = userBiometricData.getUserId().intValue();
                                    break;
                                }
                            }
                            if(resultIden != 0) {
                                SecurityObject objSecurity = new SecurityObject();
                                objSecurity.setAccessType(AccessType.BIOMETRIC.getAccessTypeId());
                                objSecurity.setUserId(resultIden);

                                capturedSuccessFully = true;
                                dismissProgressDialog();
                                scannersActivityHandler.sendMessage(scannersActivityHandler.obtainMessage(ScannersActivityHandler.SCANNER_RESULT, objSecurity));
                            } else {
                                dismissProgressDialog();
                                FailureAccessPlayerSingleton.getInstance(mContext).initRingTone();
                                scannersActivityHandler.sendMessage(scannersActivityHandler.obtainMessage(ScannersActivityHandler.SCANNER_ERROR, "No user found."));
                            }
                        } else {
                            dismissProgressDialog();
                            FailureAccessPlayerSingleton.getInstance(mContext).initRingTone();
                            scannersActivityHandler.sendMessage(scannersActivityHandler.obtainMessage(ScannersActivityHandler.SCANNER_ERROR, "No users registered in this device."));
                        }
                    } else {
                        dismissProgressDialog();
                    }
                } else {
                    dismissProgressDialog();
                }
                // Wait between passes whether or not a user was found.
                sleep(1500);
            } catch (InvalidImageQualityException iIQE) {
                dismissProgressDialog();
                FailureAccessPlayerSingleton.getInstance(mContext).initRingTone();
                scannersActivityHandler.sendMessage(scannersActivityHandler.obtainMessage(ScannersActivityHandler.SCANNER_ERROR, iIQE.getMessage()));
                cont = 0;
            } catch (Exception e) {
                dismissProgressDialog();
                stop = true;
                Log.i(TAG, "Error checking the biometric", e);
                scannersActivityHandler.sendMessage(scannersActivityHandler.obtainMessage(ScannersActivityHandler.SCANNER_ERROR, e.getMessage()));
            }
        }
        // A replaced thread does not close the device, since its successor still uses it.
        if (current == this) {
            GGUtil.closeFingerPrint();
        }
        Log.i(TAG, "The fingerprint capture proccess has ended");
    }

    /**
     * Shows the dialog through the activity's UI thread. If posting throws, it tries once more and
     * ignores a second failure.
     */
    private void showProgressDialog() {
        try {
            ((BaseMainActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseMainActivity) mContext).showProgressDialog(mContext.getString(R.string.progress_dialog_message));
                }
            });
        } catch (Exception e) {
            try {
                ((BaseMainActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseMainActivity) mContext).showProgressDialog(mContext.getString(R.string.progress_dialog_message));
                    }
                });
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Hides the dialog on the UI thread, retrying once like showProgressDialog and ignoring a
     * second failure.
     */
    private void dismissProgressDialog() {
        try {
            ((BaseMainActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseMainActivity) mContext).dismissProgressDialog();
                }
            });
        } catch (Exception e) {
            try {
                ((BaseMainActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseMainActivity) mContext).dismissProgressDialog();
                    }
                });
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Only raises the flag; the loop sees it after the current capture or sleep returns, since
     * nothing interrupts the thread.
     */
    public static void stopScanner() {
        stop = true;
    }
}

/*
 * Runs a background loop that captures a fingerprint, extracts its features and compares them with
 * each stored user template until one verifies. A match is posted to the handler as message 1003
 * with a SecurityObject holding the user id and biometric access type. No match posts 1004 with a
 * text and plays the failure tone. The static stop flag and current reference are shared by all
 * instances, so building a new thread retires the previous one, and stopScanner or any exception
 * ends whichever is current.
 */
package braverix.reaxium_access_control.admin.threads;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import cn.com.pelnofen.fp.Bione;
import cn.com.pelnofen.fp.FingerprintImage;
import cn.com.pelnofen.fp.FingerprintScanner;
import cn.com.pelnofen.util.Result;

import braverix.reaxium_access_control.App;
import braverix.reaxium_access_control.GGMainActivity;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.beans.BiometricData;
import braverix.reaxium_access_control.beans.SecurityObject;
import braverix.reaxium_access_control.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.enums.AccessType;
import braverix.reaxium_access_control.util.FailureAccessPlayerSingleton;
import braverix.reaxium_access_control.util.GGUtil;

import java.util.List;

public class AutomaticFingerPrintValidationThread_BACKUP extends Thread {

    private static final String TAG = "AutomaticValidation";

    /**
     * Static, so one call to stopScanner or one failure stops the loop of every instance, and the
     * constructor clears it again.
     */
    private static volatile Boolean stop = Boolean.FALSE;
    /**
     * Latest instance built; an older thread sees it differ from itself, leaves its loop and skips
     * closing the scanner.
     */
    private static volatile AutomaticFingerPrintValidationThread_BACKUP current;
    private Result fingerCaptureResult;
    private Boolean capturedSuccessFully = Boolean.FALSE;
    private FingerprintScanner fingerprintScanner;
    private ScannersActivityHandler scannersActivityHandler;
    private FingerprintImage fingerprintImage;
    private byte[] fingerPrintFeat;
    private List<BiometricData> listOfUsersRegistered;
    private Context mContext;

    public AutomaticFingerPrintValidationThread_BACKUP(FingerprintScanner fingerprintScanner,
                                                       ScannersActivityHandler scannersActivityHandler,
                                                       Context context) {
        this.fingerprintScanner = fingerprintScanner;
        this.scannersActivityHandler = scannersActivityHandler;
        mContext = context;
        // Clearing stop and taking over current here lets this thread run after an earlier stop,
        // while any older instance leaves its loop on its next check.
        stop = Boolean.FALSE;
        current = this;

    }


    @Override
    public void run()  {

        while (!stop && current == this) {
            try {
                // After a match, 2500 ms are added to the 1500 ms loop pause, so 4000 ms pass
                // before the next capture.
                if (capturedSuccessFully) {
                    capturedSuccessFully = Boolean.FALSE;
                    sleep(2500);
                }
                // Se realiza la captura de la huella
                fingerCaptureResult = fingerprintScanner.capture();

                // Only an error code of 0 counts as a capture; any other code falls through to the
                // 1500 ms pause and retries.
                if (fingerCaptureResult.error == 0) {

                    showProgressDialog();

                    // Se obtiene la imagen de la huella
                    fingerprintImage = (FingerprintImage) fingerCaptureResult.data;

                    // Se extraen las caracteristicas de la imagen
                    fingerCaptureResult = Bione.extractFeature(fingerprintImage);
                    // Si no hubo error
                    if (fingerCaptureResult.error == 0) {
                        fingerPrintFeat = (byte[]) fingerCaptureResult.data;
                        int userId = 0;

                        // The stored templates are read again from the database on each capture,
                        // so users added meanwhile are matched without restarting the thread.
                        listOfUsersRegistered = ReaxiumUsersDAO.getInstance(mContext).getUsersBiometricData();

                        // Si el query a la base de datos fue exitoso
                        if (listOfUsersRegistered != null) {

                            for (BiometricData biometricData : listOfUsersRegistered) {

                                // Templates are stored as Base64 text and decoded back to the raw
                                // bytes the verifier compares.
                                byte fingerPrintRegistered[] = Base64.decode(biometricData.getBiometricCode(), Base64.DEFAULT);

                                fingerCaptureResult = Bione.verify(fingerPrintRegistered, fingerPrintFeat);

                                // The first verifying template wins: with users A and B that both
                                // verify, userId becomes A's id and B is never checked.
                                if ((Boolean) fingerCaptureResult.data) {
                                    userId = biometricData.getUserId().intValue();
                                    break;
                                }
                            }

                            if (userId != 0) {
                                SecurityObject securityObject = new SecurityObject();
                                securityObject.setAccessType(AccessType.BIOMETRIC.getAccessTypeId());
                                securityObject.setUserId(userId);
                                capturedSuccessFully = Boolean.TRUE;
                                dismissProgressDialog();
                                scannersActivityHandler.sendMessage(scannersActivityHandler.obtainMessage(1003, securityObject));
                            } else {
                                dismissProgressDialog();
                                FailureAccessPlayerSingleton.getInstance(mContext).initRingTone();
                                scannersActivityHandler.sendMessage(scannersActivityHandler.obtainMessage(1004, "No user found."));
                            }
                        } else {
                            dismissProgressDialog();
                            // A null list from the database plays the failure tone but posts no
                            // message to the handler.
                            FailureAccessPlayerSingleton.getInstance(mContext).initRingTone();
                        }
                    } else {
                        dismissProgressDialog();
                    }
                }
                sleep(1500);
            } catch (Exception e) {
                dismissProgressDialog();
                // Any exception stops the loop for good, and since stop is static it also halts
                // every other instance until a new one is built.
                stop = Boolean.TRUE;
                Log.i(TAG, "Error checking the biometric", e);
                scannersActivityHandler.sendMessage(
                        scannersActivityHandler.obtainMessage(
                                1004,
                                "Internal Error, Contact Reaxium Support"
                        )
                );
            }
        }
        // Reached once stop is set, by stopScanner or by an exception, or once a newer thread
        // has been built; the scanner is then left to that newer thread.
        if (current == this) {
            GGUtil.closeFingerPrint();
        }
        Log.i(TAG, "The fingerprint capture proccess has ended");
    }

    /**
     * Both dialog helpers cast the context to GGMainActivity and post their work to its UI thread.
     */
    private void showProgressDialog() {
        ((GGMainActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((GGMainActivity) mContext).showProgressDialog(mContext.getString(R.string.progress_dialog_message));
            }
        });
    }

    private void dismissProgressDialog() {
        ((GGMainActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((GGMainActivity) mContext).dismissProgressDialog();
            }
        });
    }

    /**
     * Only raises the shared flag; the current thread sees it on its next loop check and then
     * closes the scanner.
     */
    public static void stopScanner() {
        stop = Boolean.TRUE;
    }

}

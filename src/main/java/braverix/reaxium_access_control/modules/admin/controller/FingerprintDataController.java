/*
 * Loads users' fingerprint templates into the Bione fingerprint module on a background thread.
 * runFingerPrintDataLoader starts an EnrollFingerprint thread, whose run calls fillBiometricData.
 * That method keeps only biometric-access entries, then either starts the scanner service and
 * closes it after enrolling, or, when App.fingerprintScanner is already set, enrolls without
 * starting or closing anything. Each template is Base64-decoded and enrolled under the user's ID,
 * and an occupied ID is cleared first. Errors are wrapped, shown as a toast and reported to
 * Firebase Crash.
 */
package braverix.reaxium_access_control.modules.admin.controller;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import cn.com.pelnofen.fp.Bione;
import cn.com.pelnofen.fp.FingerprintImage;

import com.google.firebase.crash.FirebaseCrash;

import braverix.reaxium_access_control.enums.AccessType;
import braverix.reaxium_access_control.framework.App;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.FingerPrint;
import braverix.reaxium_access_control.model.UserAccessControl;
import braverix.reaxium_access_control.modules.admin.threads.ScannersActivityHandler;

import java.util.ArrayList;
import java.util.List;

public class FingerprintDataController {

    private Context mContext;

    public FingerprintDataController(Context pContext){
        this.mContext = pContext;
    }

    /**
     * Returns at once, because enrollment runs on a new thread; the caller gets no result and no
     * completion signal.
     */
    public void runFingerPrintDataLoader(List<UserAccessControl> pUsersAccessData){
        EnrollFingerprint enroll;
        enroll = new EnrollFingerprint(pUsersAccessData);
        enroll.start();
    }

    private class EnrollFingerprint extends Thread{

        private ScannersActivityHandler scannersActivityHandler;

        private List<UserAccessControl> userAccessData;

        public EnrollFingerprint(List<UserAccessControl> pUserAccessData){
            // This handler is passed when the scanner service is started. Only errorRoutine acts,
            // showing the message as a toast, because enrollment uses no scan results.
            scannersActivityHandler = new ScannersActivityHandler() {
                @Override
                protected void validateScannerResult(AppBean pResult) {
                }

                @Override
                protected void errorRoutine(String pMessage) {
                    GGUtil.showAShortToast(mContext, pMessage);
                }

                @Override
                protected void saveFingerPrint(FingerPrint pFingerPrint) {
                }


                @Override
                protected void updateFingerPrintImageHolder(FingerprintImage pFingerPrintImage){
                }

            };

            this.userAccessData = pUserAccessData;
        }

        @Override
        public void run(){
            try {
                fillBiometricData(this.userAccessData);
                Log.v(GGGlobalValues.TRACE_ID, "Finalizo la carga biometrica");
            }catch(Exception e){
                // The message shown is the wrapper text from fillBiometricData, not the underlying
                // cause.
                GGUtil.showAShortToast(mContext, e.getMessage());
                Log.v(GGGlobalValues.TRACE_ID, "Finalizo la carga biometrica con errores");
                FirebaseCrash.report(e);
            }
        }

        void fillBiometricData(List<UserAccessControl> usersAccessData) throws Exception {
            Log.v(GGGlobalValues.TRACE_ID, "filling the user biometric data");

            try{
                List<UserAccessControl> onlyBiometrics = filterAccessListOnlyBiometrics(usersAccessData);

                if(!onlyBiometrics.isEmpty()) {

                    // A scanner that is already open is reused and left open, so only a scanner
                    // started here gets closed afterwards.
                    if (!isTheFingerprintScannerAlreadyOn()) {
                        if(GGUtil.startFingerScannerService(mContext, scannersActivityHandler)){
                            enrollAndCLoseScanners(onlyBiometrics);
                        }else{
                            // If the service fails to start, no user is enrolled; the catch below
                            // wraps this exception.
                            throw  new Exception("Bione not initialized");
                        }
                    }else{
                        enroll(onlyBiometrics);
                    }
                }else{
                    Log.d(GGGlobalValues.TRACE_ID, "There is no users with biometric to enroll");
                }

            }catch(Exception ee){
                throw new Exception("Error en el proceso de carga de biometricos, razon del error: ", ee);
            }
        }

        private void enroll(List<UserAccessControl> pUsersAccessData){
            byte[] byteArray;
            int userId, result;

            for(UserAccessControl accessControl :pUsersAccessData){
                // Base64.DEFAULT decoding throws IllegalArgumentException on an invalid code,
                // which ends the loop for all remaining users.
                byteArray = Base64.decode(accessControl.getUserAccessData().getBiometricCode(), Base64.DEFAULT);
                Log.d(GGGlobalValues.TRACE_ID, "Biometric code translated, bytes: "+byteArray.length);
                userId = accessControl.getUserAccessData().getUser().getUserId().intValue();

                // An ID that already holds a template is deleted first, so the enroll writes into
                // a free ID.
                if(!Bione.isFreeID(userId)){
                    Bione.delete(userId);
                }

                // The result code is only logged, so a failed enroll does not stop the loop.
                result = Bione.enroll(userId, byteArray);

                Log.d(GGGlobalValues.TRACE_ID, "Enroll result id: "+result);
                Log.d(GGGlobalValues.TRACE_ID, "user id enrrolled with biometric value: "+userId);
            }

        }

        private void enrollAndCLoseScanners(List<UserAccessControl> pUsersAccessData){
            try {
                enroll(pUsersAccessData);
            } finally {
                // Runs even when enroll throws, so a scanner started by fillBiometricData is
                // always closed.
                GGUtil.closeFingerPrint();
            }
        }

        private List<UserAccessControl> filterAccessListOnlyBiometrics(List<UserAccessControl> usersAccessData){
            List<UserAccessControl> result = new ArrayList<>();

            // Null or empty input yields an empty list, which fillBiometricData logs and then
            // skips.
            if(usersAccessData != null && !usersAccessData.isEmpty()){
                for(UserAccessControl acc : usersAccessData){
                    // access type 2 is the biometric access
                    if(acc.getUserAccessData().getAccessType().getAccessTypeId().longValue() == AccessType.BIOMETRIC.getAccessTypeId()){
                        result.add(acc);
                    }
                }
            }

            return result;
        }

        private boolean isTheFingerprintScannerAlreadyOn(){
            // The static App.fingerprintScanner being non-null is the only test for an already
            // open scanner.
            return App.fingerprintScanner != null;
        }

    }


}

/*
 * Runs a full data synchronization for a configured device. downloadSyncData runs housekeeping,
 * shows a sync notification and requests a file of SQL lines, sending the last sync date, device
 * id and push token. After a clean download, a new thread runs persistSyncDataOnDataBase. That
 * method executes each line inside one SQLite transaction. The runner posts either the resulting
 * SyncSaveProcessResult (PROCESS_END) or the thrown exception (PROCESS_CRASH) to
 * FastSyncSimpleHandler. Its operationResult and errors methods close the dialog and the
 * notification (id 1024) and report SynchronizationEnded or SynchronizationEndedWithErrors to the
 * caller. Download failures are reported straight from the API callbacks.
 */
package braverix.reaxium_access_control.modules.synchronize.controller;

import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.util.Log;

import braverix.reaxium_access_control.framework.activity.BaseMainActivity;
import braverix.reaxium_access_control.framework.controller.T4SSController;
import braverix.reaxium_access_control.framework.database.ReaxiumDbHelper;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.framework.http.APICaller;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceRawResponse;
import braverix.reaxium_access_control.framework.listeners.OnServiceResponse;
import braverix.reaxium_access_control.framework.util.DateUtil;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.PushUtil;
import braverix.reaxium_access_control.framework.util.ReaxiumErrorReporter;
import braverix.reaxium_access_control.model.DownloadFile;
import braverix.reaxium_access_control.modules.housekeeping.HouseKeepingLogic;
import braverix.reaxium_access_control.modules.synchronize.model.SyncDataForDownloadRequest;
import braverix.reaxium_access_control.modules.synchronize.model.SyncSaveProcessResult;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class FastSyncController extends T4SSController {

    /**
     * Status codes passed as the first argument of OnServiceResponse.doAction.
     */
    public static final int NoSyncNoInternet = 102;
    public static final int SynchronizationEnded = 100;
    public static final int SynchronizationEndedWithErrors = 101;


    public FastSyncController(Context context, BaseMainFragment baseMainFragment) {
        super(context, baseMainFragment);
    }

    public FastSyncController(Context context, BaseMainActivity activity) {
        super(context, activity);
    }

    public FastSyncController(Context context) {
        super(context);
    }


    @Override
    protected BaseMainFragment getMyFragment() {
        return baseFragment;
    }


    /**
     * When no positive device id is stored, only a toast is shown and onServiceResponse is not
     * called at all.
     */
    public void downloadSyncData( final OnServiceResponse onServiceResponse ){

        int deviceId = GGUtil.getDeviceIdInt(getContext());

        if( deviceId > 0 ){

            showProgressDialog("Sync in progress...");

            Log.i(GGGlobalValues.TRACE_ID, "Performing housekeeping");

            HouseKeepingLogic houseKeepingLogic = new HouseKeepingLogic();

            // Housekeeping runs synchronously on the calling thread before the download request is
            // built.
            houseKeepingLogic.performHouseKeeping(getContext());

            Log.i(GGGlobalValues.TRACE_ID, "Housekeeping performed");

            // The notification id 1024 is reused by FastSyncSimpleHandler and by every dismiss
            // call, so all of them refer to the same notification slot.
            final NotificationManager manager = PushUtil.showSyncNotification(1024, getContext());

            SyncDataForDownloadRequest syncDataRequest = new SyncDataForDownloadRequest();

            // Shared by both download failure paths and by the handler's errors method; a
            // completed persistence run reports its own result object instead.
            final SyncSaveProcessResult defaultSyncSaveProcessResult = new SyncSaveProcessResult();

            String lastSynchronizationDate = GGUtil.getLastSynchronizationDate(getContext());

            // With no stored date, lastSync is left unset on the request.
            if( lastSynchronizationDate != null ){

                syncDataRequest.setLastSync(lastSynchronizationDate);
            }

            syncDataRequest.setDeviceId(deviceId);

            syncDataRequest.setDeviceToken(PushUtil.getRegistrationId(getContext()));

            APICaller apiCaller = new APICaller(getContext());

            apiCaller.callAPIForFileDownload("SynchronizationContentBuilderV2/getAllContentDataByDevice", syncDataRequest, new OnApiServiceRawResponse() {
                @Override
                public void onSuccess(Object response) {

                    DownloadFile downloadFile = (DownloadFile) response;

                    if (downloadFile.isErrorsInDownload() == false) {

                        // Removes every double quote from the name, e.g. "sync.sql" wrapped in
                        // quotes becomes sync.sql.
                        downloadFile.setFileName(downloadFile.getFileName().replaceAll("\"",""));

                        Log.i(GGGlobalValues.TRACE_ID, "Fast Sync data downloaded successfully");

                        Handler handler = new FastSyncSimpleHandler(onServiceResponse, defaultSyncSaveProcessResult);

                        FastSyncBackGroundRunner fastSyncBackGroundRunner = new FastSyncBackGroundRunner(handler, downloadFile);

                        // The file is applied on a separate thread, and the outcome comes back
                        // through the handler.
                        new Thread(fastSyncBackGroundRunner).start();

                    } else {

                        // A download flagged with errors is reported as fatal, and nothing is
                        // written to the database.
                        defaultSyncSaveProcessResult.setFatalError(true);
                        defaultSyncSaveProcessResult.getErrorMessages().append("Error downloading  sync data");

                        // The caller is notified before the dialog and notification are cleared.
                        onServiceResponse.doAction( FastSyncController.SynchronizationEndedWithErrors, defaultSyncSaveProcessResult);
                        hideProgressDialog();
                        PushUtil.dismissSyncNotification(manager, 1024, FastSyncController.this.BaseMainActivity);
                        GGUtil.showAShortToast(getContext(), "Error downloading fast sync data");
                    }
                }

                @Override
                public void inProgress() {
                    Log.i(GGGlobalValues.TRACE_ID, "fast Sync data download running");
                }

                @Override
                public void onError(String error) {
                    hideProgressDialog();
                    PushUtil.dismissSyncNotification(manager, 1024, FastSyncController.this.BaseMainActivity);
                    Log.e(GGGlobalValues.TRACE_ID, "Fast Sync error: " + error);
                    GGUtil.showAShortToast(getContext(), error);
                    // The error text from the API call becomes the fatal error message sent to the
                    // caller.
                    defaultSyncSaveProcessResult.setFatalError(true);
                    defaultSyncSaveProcessResult.getErrorMessages().append(error);
                    onServiceResponse.doAction( FastSyncController.SynchronizationEndedWithErrors, defaultSyncSaveProcessResult);
                }
            });
        } else {

            GGUtil.showAShortToast(getContext(), "Configure an ID for this device before download sync data");

        }
    }



    /**
     * Executes every line of the downloaded sync script inside a single transaction.
     * Failing lines are counted as warnings; a read failure marks the result as fatal.
     */
    public SyncSaveProcessResult persistSyncDataOnDataBase(DownloadFile fastSyncBinaryFile){

        SyncSaveProcessResult syncLogResult = new SyncSaveProcessResult();

        // The whole file is held in memory and decoded with the platform default charset, since no
        // charset is given to the reader.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(fastSyncBinaryFile.getFileData());

        InputStreamReader inputStreamReader = new InputStreamReader(byteArrayInputStream);
        BufferedReader reader = new BufferedReader(inputStreamReader);

        ReaxiumDbHelper reaxiumDbHelper = ReaxiumDbHelper.getInstance(getContext());

        SQLiteDatabase db = reaxiumDbHelper.getWritableDatabase();
        SQLiteStatement stmt = null;

        String currentLine = null;

        try {

            // All lines run in one transaction, so they are committed together when
            // setTransactionSuccessful is reached and rolled back together otherwise.
            db.beginTransaction();
            while ((currentLine = reader.readLine()) != null) {

                try {
                    // Blank or whitespace-only lines are skipped and not counted.
                    if (!currentLine.trim().isEmpty()) {

                        // The prefix test uses the trimmed text, but the untrimmed line is
                        // compiled; each INSERT gets a new statement, and the previous one is
                        // closed first so that only one stays open.
                        if (currentLine.trim().startsWith("INSERT INTO")) {

                            if (stmt != null) {
                                stmt.close();
                            }

                            stmt = db.compileStatement(currentLine);
                            // The lines carry literal values, so nothing is ever bound; the
                            // statement runs as written.
                            stmt.clearBindings();
                            stmt.execute();

                        } else {

                            // Any other non-blank line, such as an update, delete or schema
                            // change, runs through execSQL.
                            db.execSQL(currentLine);
                        }

                        syncLogResult.increaseRecordStoredCount();
                    }
                } catch (Exception warningException) {
                    syncLogResult.increaseRecordsInErrorCount();
                    syncLogResult.getErrorMessages().append(warningException.getMessage()).append("\n");//Store the warning
                    ReaxiumErrorReporter.reportAnErrorOffLine(getContext(), warningException);
                    Log.e(GGGlobalValues.TRACE_ID, "WARNING ERROR AT SYNC", warningException);
                }
            }

            // The transaction is marked successful only after every line has been read; an
            // exception escaping the loop skips this line, so endTransaction rolls back.
            reader.close();
            db.setTransactionSuccessful();
        } catch (Exception exception) {
            syncLogResult.increaseRecordsInErrorCount();
            syncLogResult.setFatalError(true);
            syncLogResult.getErrorMessages().append(exception.getMessage()).append("\n");
            Log.e(GGGlobalValues.TRACE_ID, "FATAL ERROR AT SYNC", exception);
            ReaxiumErrorReporter.reportAnErrorOffLine(getContext(), exception);

        } finally {
                // Closes the last compiled INSERT statement, which the loop leaves open.
                if (stmt != null) {
                    stmt.close();
                }

            // endTransaction commits or rolls back; a failure here adds a message but does not set
            // the fatal flag.
            try {

                    db.endTransaction();
            } catch (Exception exception) {
                Log.e(GGGlobalValues.TRACE_ID, "", exception);
                ReaxiumErrorReporter.reportAnError(getContext(), exception);
                syncLogResult.getErrorMessages().append(exception.getMessage()).append("\n");
            }
        }
        return syncLogResult;
    }




    /**
     * Runs persistSyncDataOnDataBase off the thread that received the download, and hands the
     * outcome to the handler as a message.
     */
    class FastSyncBackGroundRunner implements Runnable {

        /**
         * Message codes sent as the message's what value: PROCESS_END carries a
         * SyncSaveProcessResult, and PROCESS_CRASH carries the exception.
         */
        public static final int PROCESS_END = 1;
        public static final int PROCESS_CRASH = 2;

        DownloadFile downloadFile;
        Handler callbackHandler;

        FastSyncBackGroundRunner(Handler mainActivityResolver, DownloadFile downLoadFile){
            this.callbackHandler =  mainActivityResolver;
            this.downloadFile = downLoadFile;
        }

        @Override
        public void run() {

            try {
                SyncSaveProcessResult syncLogResult = persistSyncDataOnDataBase(downloadFile);
                callbackHandler.sendMessage(callbackHandler.obtainMessage(PROCESS_END, syncLogResult));
            }catch(Exception exception){
                // Catches exceptions that escape persistSyncDataOnDataBase itself, such as those
                // thrown before its own try block runs.
                callbackHandler.sendMessage(callbackHandler.obtainMessage(PROCESS_CRASH, exception));
            }
        }
    }


    /**
     * Receives the background outcome, clears the dialog and notification, and translates the
     * result into the status codes for the caller.
     */
    class FastSyncSimpleHandler extends SimpleHandler {

        private OnServiceResponse onServiceResponse;
        private NotificationManager notificationManager;
        private SyncSaveProcessResult defaultSyncSaveProcessResult;


        FastSyncSimpleHandler(OnServiceResponse onServiceResponse, SyncSaveProcessResult defaultSyncSaveProcessResult){
            // Shows the sync notification again under id 1024, and the dismiss calls below use the
            // manager obtained here.
            this.notificationManager = PushUtil.showSyncNotification(1024, getContext());
            this.onServiceResponse = onServiceResponse;
            this.defaultSyncSaveProcessResult = defaultSyncSaveProcessResult;
        }


        @Override
        public void operationResult(Object result) {

            hideProgressDialog();
            PushUtil.dismissSyncNotification(notificationManager, 1024, FastSyncController.this.BaseMainActivity);

            SyncSaveProcessResult syncLogResult = (SyncSaveProcessResult) result;

            // Results with per-line errors but no fatal flag still count as success here, so the
            // sync dates are recorded.
            if( syncLogResult.isFatalError() == false ){

                // Both dates take the current time formatted by DateUtil, and are recorded only
                // when the run was not fatal.
                GGUtil.registerLastSynchronization(mContext, DateUtil.format(new Date()));
                GGUtil.registerLastSeatingChartSynchronization(mContext, DateUtil.format(new Date()));
                Log.i(GGGlobalValues.TRACE_ID, "Fast Sync data process ends successfully");
                GGUtil.showAShortToast(getContext(), "Sync performed successfully");
                onServiceResponse.doAction( FastSyncController.SynchronizationEnded, syncLogResult);

            }else{

                onServiceResponse.doAction( FastSyncController.SynchronizationEndedWithErrors, syncLogResult);

                GGUtil.showAToast(getContext(), "Fatal Error in Sync, This error will be reported automatically to ReaXium Support, we will contact you soon.");
            }

        }

        @Override
        public void errors(Object throwable) {
            hideProgressDialog();
            PushUtil.dismissSyncNotification(notificationManager, 1024, FastSyncController.this.BaseMainActivity);
            ReaxiumErrorReporter.reportAnError(getContext(), ((Exception) throwable));
            defaultSyncSaveProcessResult.setFatalError(true);
            defaultSyncSaveProcessResult.getErrorMessages().append(((Exception) throwable).getMessage());
            onServiceResponse.doAction( FastSyncController.SynchronizationEndedWithErrors, defaultSyncSaveProcessResult);
            GGUtil.showAShortToast(getContext(), "Fatal Error in Sync, This error will be reported automatically to ReaXium Support, we will contact you soon.");
        }
    }
}

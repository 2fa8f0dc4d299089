/*
 * Drives a shared card reader: it powers the reader on and opens it, runs one read or write task
 * at a time chosen by name, and closes and powers the reader off. openRFID and closeRFID each run
 * on a new thread and lock the Context, so the two never overlap. start runs its task on the
 * AsyncTask thread pool. Every result goes through notifySuccess, notifyError or notifyAction as a
 * Message to RFIDHandler. The handler calls the matching method of the listener held by
 * Controller, passing the response code first.
 */
package braverix.reaxium_access_control.modules.aratekscanners.rfid.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import cn.com.pelnofen.iccard.ICCardReader;

import braverix.reaxium_access_control.modules.aratekscanners.rfid.handler.AsyncHandler;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.listener.OnRFIDControllerResponse;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.model.RFIDProcessRequest;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.model.RFIDProcessResponse;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.process.RFIDTask;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.process.ReadRfidTask;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.process.ReadRfidWhileThereActivityNFCTask;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.process.ReadRfidWhileThereActivityTask;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.process.SectorReadRfidTask;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.process.SectorWriteRfidTask;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.process.WriteRfidTask;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.values.RFIDScannerStatus;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.values.RFIDUtil;

/**
 * Este es el controlador principal del lector RFID, en esta versión vamos a habilitar las siguientes opciones
 *
 * 1. openRFID() --> Este método abre el lector.
 * 2. closeRFID() --> Cierra el lector y lo apaga.
 * 3. start(RFIDProcessRequest rfidProcessRequest) --> Este método se utiliza para leer o escribir una tarjeta.
 */

public class RFIDController extends Controller{
    /**
     * Created in the constructor and used by every notify method to post responses.
     */
    private RFIDHandler rfidHandler;
    /**
     * Holds only the most recent task. start replaces it without cancelling the previous one, so
     * stopProcess, closeRFID and otherProcessRunning only see the latest task.
     */
    private RFIDTask rfidTask;
    private ICCardReader mReader;

    public RFIDController(Context context, OnRFIDControllerResponse controllerResponse) {
        super(context, controllerResponse);
        // getInstance supplies the reader. The same object is handed to every task and is also
        // used directly by open and close.
        mReader = ICCardReader.getInstance(context);
        rfidHandler = new RFIDHandler();
    }

    /**
     * A null task name throws NullPointerException from the switch. An unknown name leaves
     * rfidTask unchanged. Executing it then fails with NullPointerException if it is null, or
     * IllegalStateException if that task was already executed.
     */
    public void start(RFIDProcessRequest rfidProcessRequest){
        switch (rfidProcessRequest.getTaskName()){
            case "read": rfidTask = new ReadRfidTask(mReader, this); break;
            // Both write tasks take their payload from the request at construction time. The
            // request itself is also passed to the task when it executes.
            case "write": rfidTask = new WriteRfidTask(mReader, rfidProcessRequest.getDataWriteCard(), this); break;
            case "read_while_activity_is_alive": rfidTask = new ReadRfidWhileThereActivityTask(mReader, this); break;
            case "read_while_activity_is_alive_nfc": rfidTask = new ReadRfidWhileThereActivityNFCTask(mReader, this); break;
            case "sector_read": rfidTask = new SectorReadRfidTask(mReader, this); break;
            case "sector_write": rfidTask = new SectorWriteRfidTask(mReader, rfidProcessRequest.getDataWriteCard(), this); break;
        }

        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queueing
        // on the default serial executor.
        rfidTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rfidProcessRequest);
    }

    public void openRFID(){
        Thread thread = new Thread(){
            @Override
            public void run() {

                // closeRFID locks the same Context, so an open and a close requested together run
                // one after the other, never at the same time.
                synchronized (RFIDController.this.getContext()){
                    Exception ex = null;

                    RFIDController.this.showProgressDialog("Opening RFID");

                    // open is still attempted when powerOn fails. Example: powerOn returns
                    // non-zero and open returns 0. Two steps run, one error is sent, and no
                    // success is sent, because ex stays set.
                    int ret = mReader.powerOn();
                    if (ret != 0) {
                        ex = new Exception(RFIDUtil.getICCardErrorString(RFIDController.this.getContext(), ret));
                        RFIDController.this.notifyError("ERROR_OPEN_SCANNER_RFID_PROCESS", "ERROR_POWER_ON_RFID", ex);
                    }

                    ret = mReader.open();
                    if(ret != 0){
                        ex = new Exception(RFIDUtil.getICCardErrorString(RFIDController.this.getContext(), ret));
                        RFIDController.this.notifyError("ERROR_OPEN_SCANNER_RFID_PROCESS", "ERROR_OPEN_RFID", ex);
                    }

                    // IS_RUNNING is set and success reported only when both powerOn and open
                    // returned 0.
                    if(ex == null){
                        RFIDScannerStatus.IS_RUNNING = true;

                        RFIDProcessResponse rfidProcessResponse = new RFIDProcessResponse();
                        rfidProcessResponse.setCode("RFID_SCANNER_OPEN_SUCCESSFULLY");
                        RFIDController.this.notifySuccess(rfidProcessResponse);
                    }

                    // Runs on every path, so the dialog shown at the start is always dismissed,
                    // even after errors.
                    RFIDController.this.dismissProgressDialog();
                }
            }
        };

        thread.start();
    }

    /**
     * Unlike openRFID, this shows no progress dialog. A running task is stopped before the reader
     * is closed.
     */
    public void closeRFID(){
        Thread thread = new Thread(){
            @Override
            public void run() {
                synchronized (RFIDController.this.getContext()) {
                    Exception ex = null;

                    // The task is cancelled without interrupting its thread (cancel(false)).
                    // iamDoneHere and waitForDone are then called, so close runs only after
                    // waitForDone returns.
                    if (rfidTask != null && rfidTask.getStatus() != AsyncTask.Status.FINISHED) {
                        rfidTask.cancel(false);
                        rfidTask.iamDoneHere();
                        rfidTask.waitForDone();
                    }

                    // Shuts down in the reverse order of openRFID: close first, then powerOff.
                    // powerOff is still attempted if close fails.
                    int ret = mReader.close();
                    if(ret != 0){
                        ex = new Exception(RFIDUtil.getICCardErrorString(RFIDController.this.getContext(), ret));
                        RFIDController.this.notifyError("ERROR_CLOSED_RFID_PROCESS", "ERROR_CLOSE_RFID", ex);
                    }


                    ret = mReader.powerOff();
                    if (ret != 0) {
                        ex = new Exception(RFIDUtil.getICCardErrorString(RFIDController.this.getContext(), ret));
                        RFIDController.this.notifyError("ERROR_CLOSED_RFID_PROCESS", "ERROR_POWER_OFF_RFID", ex);
                    }

                    // IS_RUNNING is cleared only when both close and powerOff returned 0. After
                    // any failure it stays true.
                    if(ex == null){
                        RFIDScannerStatus.IS_RUNNING = false;
                        RFIDProcessResponse rfidProcessResponse = new RFIDProcessResponse("THE_RFID_SCANNER_IS_CLOSE_NOW", "", "");
                        RFIDController.this.notifySuccess(rfidProcessResponse);
                    }
                }
            }
        };

        thread.start();
    }

    /**
     * Runs on the caller's thread. It neither waits for the task to end nor closes the reader.
     */
    public void stopProcess(){
        if(rfidTask != null) {
            rfidTask.cancel(false);
            rfidTask.iamDoneHere();
        }
    }

    /**
     * True while the latest task is pending or running. False before any task has started and
     * after it finishes.
     */
    public boolean otherProcessRunning(){
        return rfidTask != null && rfidTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * Progress dialog requests travel as ACTION_PROCESS messages carrying these code strings and
     * no action.
     */
    public void showProgressDialog(String message){ notifyAction("SHOW_PROGRESS_DIALOG", message, null); }
    public void dismissProgressDialog(){ notifyAction("CLOSE_PROGRESS_DIALOG", null, null); }

    /**
     * The message kinds are AsyncHandler's SUCCESSFUL_PROCESS, ERROR_PROCESS and ACTION_PROCESS.
     * Every notify method must use the same constants the handler dispatches on.
     */
    public void notifyError(String code, String message, Exception ex){
        // obtainMessage stores the response as the Message's obj, which RFIDHandler receives as
        // its typed argument.
        RFIDProcessResponse rfidProcessResponse = new RFIDProcessResponse(code, message, ex);
        Message sms = rfidHandler.obtainMessage(AsyncHandler.ERROR_PROCESS, rfidProcessResponse );
        rfidHandler.sendMessage(sms);
    }

    public void notifyAction(String code, String message, String action){
        RFIDProcessResponse rfidProcessResponse = new RFIDProcessResponse(code, message, action);
        Message sms = rfidHandler.obtainMessage(AsyncHandler.ACTION_PROCESS, rfidProcessResponse );
        rfidHandler.sendMessage(sms);
    }

    public void notifySuccess(RFIDProcessResponse rfidProcessResponse){
        Message msg = rfidHandler.obtainMessage(AsyncHandler.SUCCESSFUL_PROCESS, rfidProcessResponse);
        rfidHandler.sendMessage(msg);
    }

    /**
     * Returns the reader object that all tasks share.
     */
    public ICCardReader getICCardReader(){ return mReader; }

    //Esta clase permite manejar cualquier respuesta desde cualquier resultado del proceso.
    class RFIDHandler extends AsyncHandler<RFIDProcessResponse>{
        @Override
        public void handleSuccessful(RFIDProcessResponse rfidProcessResponse) {
            // Each handler method forwards the response's code as the first argument, together
            // with the whole response, to the listener passed to the constructor.
            getControllerResponse().onSuccess(rfidProcessResponse.getCode(), rfidProcessResponse);
        }

        @Override
        public void handleError(RFIDProcessResponse rfidProcessResponse) {
            getControllerResponse().onError(rfidProcessResponse.getCode(), rfidProcessResponse);
        }

        @Override
        public void handleAction(RFIDProcessResponse rfidProcessResponse) {
            getControllerResponse().onAction(rfidProcessResponse.getCode(), rfidProcessResponse);
        }
    }
}

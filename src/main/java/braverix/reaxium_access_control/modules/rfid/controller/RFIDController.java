/*
 * Drives an ICCardReader through one task at a time. start picks an RFIDTask subclass from the
 * request's task name and executes it, while openRFID and closeRFID power the reader up and down
 * on new threads that lock on the shared Context, so the two never overlap. Tasks are given this
 * controller and, like the open and close code, report through notifySuccess, notifyError and
 * notifyAction, which post messages to RFIDHandler; the handler forwards each response's code and
 * body to the listener. rfidTask holds only the latest task, and closeRFID, stopProcess and
 * otherProcessRunning all act on it.
 */
package braverix.reaxium_access_control.modules.rfid.controller;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.pelnofen.iccard.ICCardReader;

import braverix.reaxium_access_control.modules.rfid.handler.AsyncHandler;
import braverix.reaxium_access_control.modules.rfid.listener.OnRFIDControllerResponse;
import braverix.reaxium_access_control.modules.rfid.model.RFIDProcessRequest;
import braverix.reaxium_access_control.modules.rfid.model.RFIDProcessResponse;
import braverix.reaxium_access_control.modules.rfid.process.RFIDTask;
import braverix.reaxium_access_control.modules.rfid.process.ReadRfidTask;
import braverix.reaxium_access_control.modules.rfid.process.ReadRfidWhileThereActivityTask;
import braverix.reaxium_access_control.modules.rfid.process.SectorReadRfidTask;
import braverix.reaxium_access_control.modules.rfid.process.SectorWriteRfidTask;
import braverix.reaxium_access_control.modules.rfid.process.WriteRfidTask;
import braverix.reaxium_access_control.modules.rfid.values.RFIDUtil;

public class RFIDController extends Controller {

    private ICCardReader mReader;
    private RFIDTask rfidTask;
    private RFIDHandler rfidHandler;

    public RFIDController(Context context, OnRFIDControllerResponse controllerResponse) {
        super(context, controllerResponse);
        mReader = ICCardReader.getInstance(context);
        // Built once here and used by all three notify methods.
        rfidHandler = new RFIDHandler();
    }

    /**
     * getTaskName() must equal one of the five literals exactly, including case. Any other name
     * leaves rfidTask as it was, and a null name throws NullPointerException at the switch.
     */
    public void start(RFIDProcessRequest rfidProcessRequest) {
        switch (rfidProcessRequest.getTaskName()) {
            case "read":
                rfidTask = new ReadRfidTask(mReader, this);
                break;
            case "read_while_activity_is_alive":
                rfidTask = new ReadRfidWhileThereActivityTask(mReader, this);
                break;
            case "write":
                // Only the write variants receive getDataWriteCard(); the read tasks take just the
                // reader and this controller.
                rfidTask = new WriteRfidTask(mReader, rfidProcessRequest.getDataWriteCard(), this);
                break;
            case "sector_read":
                rfidTask = new SectorReadRfidTask(mReader, this);
                break;
            case "sector_write":
                rfidTask = new SectorWriteRfidTask(mReader, rfidProcessRequest.getDataWriteCard(), this);
                break;
        }

        // The request becomes the AsyncTask parameter. A new task replaces rfidTask without
        // stopping one that is still running; otherProcessRunning reports whether one is.
        rfidTask.execute(rfidProcessRequest);
    }

    public void openRFID() {

        new Thread() {

            @Override
            public void run() {
                // Locking the shared Context serializes this block with closeRFID, and with
                // anything else that locks the same Context object.
                synchronized (getContext()) {

                    showProgressDialog("Opening RFID");

                    int returnCode = mReader.powerOn();

                    // A power-on failure is reported, but open() is still attempted, so one call
                    // can send two errors.
                    if (returnCode != 0) {
                        Exception exception = new Exception(RFIDUtil.getICCardErrorString(getContext(), returnCode));
                        notifyError("ERROR_OPEN_SCANNER_RFID_PROCESS",
                                "ERROR_POWER_ON_RFID",
                                exception);
                    }

                    returnCode = mReader.open();

                    if (returnCode != 0) {
                        Exception exception = new Exception(RFIDUtil.getICCardErrorString(getContext(), returnCode));
                        notifyError("ERROR_OPEN_SCANNER_RFID_PROCESS",
                                "ERROR_OPEN_RFID",
                                exception);
                    } else {
                        RFIDProcessResponse rfidProcessResponse = new RFIDProcessResponse();
                        rfidProcessResponse.setCode("RFID_SCANNER_OPEN_SUCCESSFULLY");
                        notifySuccess(rfidProcessResponse);
                    }

                    // Reached after both the error and the success branch, so the dialog shown
                    // above is closed either way.
                    dismissProgressDialog();

                }
            }

        }.start();

    }


    public void closeRFID() {

        new Thread() {

            @Override
            public void run() {
                synchronized (getContext()) {

                    // cancel(false) does not interrupt a running doInBackground, so iamDoneHere
                    // and waitForDone are called on the task before close() is reached.
                    if (rfidTask != null && rfidTask.getStatus() != AsyncTask.Status.FINISHED) {

                        rfidTask.cancel(false);
                        rfidTask.iamDoneHere();
                        rfidTask.waitForDone();
                    }

                    // Errors here are reported but do not stop powerOff(). closeRFID sends no
                    // success message and shows no progress dialog.
                    int returnCode = mReader.close();

                    if (returnCode != 0) {
                        Exception exception = new Exception(RFIDUtil.getICCardErrorString(getContext(), returnCode));
                        notifyError("ERROR_CLOSED_RFID_PROCESS",
                                "ERROR_CLOSE_RFID",
                                exception);
                    }


                    returnCode = mReader.powerOff();
                    if (returnCode != 0) {
                        Exception exception = new Exception(RFIDUtil.getICCardErrorString(getContext(), returnCode));
                        notifyError("ERROR_CLOSED_RFID_PROCESS",
                                "ERROR_POWER_OFF_RFID",
                                exception);
                    }

                }
            }

        }.start();
    }

    /**
     * Uses the same stop steps as closeRFID but without waitForDone and without closing the
     * reader. It returns right after iamDoneHere, and the reader stays open.
     */
    public void stopProcess() {
        if (otherProcessRunning()) {
            rfidTask.cancel(false);
            rfidTask.iamDoneHere();
        }
    }

    /**
     * True while a task exists in the PENDING or RUNNING state. False before the first start and
     * once the latest task is FINISHED.
     */
    public boolean otherProcessRunning() {
        boolean otherProcessRunning = false;

        if (rfidTask != null) {
            if (rfidTask.getStatus() != AsyncTask.Status.FINISHED) {
                otherProcessRunning = true;
            }
        }

        return otherProcessRunning;
    }

    /**
     * The title argument is always null for these two actions, and dismissal sends no message
     * text.
     */
    public void showProgressDialog(String message) {
        notifyAction("SHOW_PROGRESS_DIALOG", message, null);
    }

    public void dismissProgressDialog() {
        notifyAction("CLOSE_PROGRESS_DIALOG", null, null);
    }


    // message what codes: 1 = success, 2 = error, 3 = action
    public void notifyError(String errorCode, String errorMessage, Exception exception) {
        // The response travels as the Message obj under what 2. A new response object is built on
        // each call.
        final RFIDProcessResponse rfidProcessResponse = new RFIDProcessResponse(errorCode, errorMessage, exception);
        rfidHandler.sendMessage(rfidHandler.obtainMessage(2, rfidProcessResponse));
    }

    public void notifyAction(String actionCode, String actionMessage, String title) {
        final RFIDProcessResponse rfidProcessResponse = new RFIDProcessResponse(actionCode, actionMessage, title);
        rfidHandler.sendMessage(rfidHandler.obtainMessage(3, rfidProcessResponse));
    }

    public void notifySuccess(RFIDProcessResponse rfidProcessResponse) {
        rfidHandler.sendMessage(rfidHandler.obtainMessage(1, rfidProcessResponse));
    }

    public ICCardReader getICCardReader() {
        return mReader;
    }

    /**
     * An inner class, not static, so it reaches the enclosing controller's listener through
     * getControllerResponse(). Each override forwards the response's code and the response itself.
     */
    class RFIDHandler extends AsyncHandler<RFIDProcessResponse> {

        @Override
        public void handleSuccessful(RFIDProcessResponse rfidProcessResponse) {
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

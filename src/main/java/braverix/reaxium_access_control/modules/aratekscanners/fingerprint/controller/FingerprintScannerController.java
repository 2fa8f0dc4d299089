/*
 * Runs fingerprint tasks on a FingerprintScanner and the Bione matcher, and reports each outcome
 * to the listener by queuing a response on its handler. start picks a task class from the
 * request's task name and builds it with the scanner and this controller. It refuses to start
 * while the previous task is unfinished. openScanner and closeScanner each do their blocking work
 * on a new thread and lock on the context, so no two of these threads run their steps at the same
 * time for the same context. The fields hold the scanner, the handler and the last task started,
 * and all of these methods share them.
 */
package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.com.pelnofen.fp.Bione;
import cn.com.pelnofen.fp.FingerprintScanner;

import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.handler.AsyncHandler;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.listener.OnFingerprintControllerResponse;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessResponse;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process.EnrolVotingVerificationTask;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process.EnrollInBulkTask;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process.FingerprintTask;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process.IdentificationTask;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process.IdentifyTask;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process.MassiveIdentificationTask;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process.PersistentIdentificationTask;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process.PersistentVerificationTask;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process.PersistentVotingIdentificationTask;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process.PersistentVotingVerificationTask;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process.ScanTask;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.scanner.process.VerificationTask;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.values.FingerprintScannerStatus;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.values.FingerprintUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the fingerprint scanner and the Bione matcher. Every outcome reaches the listener through
 * fingerprintScannerHandler. Success is sent as message 1, error as 2 and action as 3.
 * FingerprintScannerStatus.IS_RUNNING is set once the scanner is open and cleared once it is
 * closed, so the screens can show the scanner state.
 */
public class FingerprintScannerController extends FPMasterController {

    /**
     * Task name of EnrolVotingVerificationTask, which FingerprintTask does not name.
     */
    public static final String ENROL_VOTING_VERIFICATION = "ENROL_VOTING_VERIFICATION";
    /**
     * Task names that start matches. A caller puts one of these in the request to select the
     * matching voting task.
     */
    public static final String PERSISTENT_VOTING_VERIFICATION = "PERSISTENT_VOTING_VERIFICATION";
    public static final String PERSISTENT_VOTING_IDENTIFICATION = "PERSISTENT_VOTING_IDENTIFICATION";

    /**
     * Created once in the constructor. Every notify method queues its response here, and the
     * handler's handle methods pass it to the listener.
     */
    FingerprintScannerHandler fingerprintScannerHandler;
    /**
     * Obtained from FingerprintScanner.getInstance with the context. It is handed to every task
     * and used directly by openScanner and closeScanner.
     */
    FingerprintScanner fingerprintScanner;
    /**
     * The last task started. It stays set after that task finishes, and otherProcessRunning and
     * closeScanner read its AsyncTask status.
     */
    FingerprintTask fingerprintTask;

    public FingerprintScannerController(Context context, OnFingerprintControllerResponse controllerResponse) {
        super(context, controllerResponse);
        this.fingerprintScanner = FingerprintScanner.getInstance(context);
        this.fingerprintScannerHandler = new FingerprintScannerHandler();
        // Log setup runs in the constructor, before any notify method on this instance can write a
        // log entry.
        FingerprintUtil.initializeLog();
    }

    /**
     * Runs the task named in the request. While the last task is still pending or running, the
     * request is refused with ERROR_ANOTHER_THREAD_ALREADY_RUNNING, so only one task uses the
     * scanner at a time.
     */
    public void start(FingerprintScannerProcessRequest fingerprintScannerProcessRequest) {
        // A task that is still PENDING also counts as busy, because only FINISHED frees the
        // scanner.
        if (otherProcessRunning()) {
            Exception exception = new Exception("The fingerprint scanner is busy with another process, please try it again");
            notifyError("ERROR_ANOTHER_THREAD_ALREADY_RUNNING", "ERROR_ANOTHER_THREAD_ALREADY_RUNNING", exception);
            return;
        }
        // Names are compared with String.equals, so a null task name makes the switch throw
        // NullPointerException.
        switch (fingerprintScannerProcessRequest.getTaskName()) {
            case "VERIFICATION":
                fingerprintTask = new VerificationTask(this.fingerprintScanner, this);
                break;
            case "IDENTIFICATION":
                fingerprintTask = new IdentificationTask(this.fingerprintScanner, this);
                break;
            case "IDENTIFY":
                fingerprintTask = new IdentifyTask(this.fingerprintScanner, this);
                break;
            case "ENROLL":
                fingerprintTask = new EnrollInBulkTask(this.fingerprintScanner, this);
                break;
            case "SCAN":
                fingerprintTask = new ScanTask(this.fingerprintScanner, this);
                break;
            case "MASSIVE_IDENTIFICATION":
                fingerprintTask = new MassiveIdentificationTask(this.fingerprintScanner, this);
                break;
            case "PERSISTENT_IDENTIFICATION":
                fingerprintTask = new PersistentIdentificationTask(this.fingerprintScanner, this);
                break;
            case FingerprintTask.PERSISTENT_VERIFICATION:
                fingerprintTask = new PersistentVerificationTask(this.fingerprintScanner, this);
                break;
            case PERSISTENT_VOTING_VERIFICATION:
                // One to many, over the voting users of the request.
                fingerprintTask = new PersistentVotingVerificationTask(this.fingerprintScanner, this);
                break;
            case PERSISTENT_VOTING_IDENTIFICATION:
                // One to one, against the voting user of the request.
                fingerprintTask = new PersistentVotingIdentificationTask(this.fingerprintScanner, this);
                break;
            case ENROL_VOTING_VERIFICATION:
                fingerprintTask = new EnrolVotingVerificationTask(this.fingerprintScanner, this);
                break;
        }
        // execute starts the AsyncTask with the request as its single parameter. Results come back
        // only through the notify methods, not as a return value.
        fingerprintTask.execute(fingerprintScannerProcessRequest);
    }

    /**
     * Only signals the current task through iamDoneHere. It neither cancels the task nor waits for
     * it, so otherProcessRunning can stay true until the task itself reaches FINISHED.
     */
    public void stopProcess() {
        if (otherProcessRunning()) {
            fingerprintTask.iamDoneHere();
        }
    }

    public void openScanner() {
        // Power-on, open and Bione setup run off the calling thread. The caller learns the outcome
        // only through the listener callbacks.
        new Thread() {
            @Override
            public void run() {
                // Locking on the context object makes this block and closeScanner's block run one
                // after the other when both use the same context.
                synchronized (getContext()) {
                    // The show action goes out before the blocking calls start. The matching
                    // dismiss comes at the end of the block.
                    showProgressDialog("Opening Fingerprint Scanner");
                    int ret = fingerprintScanner.powerOn();
                    // A power-on failure is reported, but open is still attempted. The two errors
                    // share a code and differ only in their message, ERROR_POWER_ON_THE_SCANNER
                    // versus ERROR_OPENING_THE_SCANNER.
                    if (ret != 0) {
                        Exception exception = new Exception(FingerprintUtil.getFingerprintErrorString(getContext(), ret));
                        notifyError("ERROR_OPENING_THE_FINGERPRINT_SCANNER", "ERROR_POWER_ON_THE_SCANNER", exception);
                    }
                    ret = fingerprintScanner.open();
                    if (ret != 0) {
                        Exception exception = new Exception(FingerprintUtil.getFingerprintErrorString(getContext(), ret));
                        notifyError("ERROR_OPENING_THE_FINGERPRINT_SCANNER", "ERROR_OPENING_THE_SCANNER", exception);
                    } else {
                        // Serial number and firmware are sent as one action with two values, whose
                        // message is those values joined by ", ". If reading them throws, the
                        // error is reported and Bione is still initialized.
                        try {
                            List<String> arguments = new ArrayList<>();
                            arguments.add("Fingerprint Serial Number: " + (String) fingerprintScanner.getSN().data);
                            arguments.add("Firmware Version: " + (String) fingerprintScanner.getFirmwareVersion().data);
                            notifyAction("FINGERPRINT_OPENED_SUCCESSFULLY", "OPEN_TASK", arguments);
                        } catch (Exception e) {
                            Exception exception = new Exception(e.getMessage(), e);
                            notifyError("ERROR_OPENING_THE_FINGERPRINT_SCANNER", "ERROR_GETTING_SCANNER_INFO", exception);
                        }
                        // Bione is initialized only after open has returned 0, using the database
                        // path from FingerprintUtil.
                        ret = Bione.initialize(getContext(), FingerprintUtil.BION_DB_PATH);
                        if (ret != 0) {
                            Exception exception = new Exception(FingerprintUtil.getFingerprintErrorString(getContext(), ret));
                            notifyError("ERROR_OPENING_THE_FINGERPRINT_SCANNER", "ERROR_INITIALIZING_BIONE", exception);
                        } else {
                            // A failed version read only reports an error. IS_RUNNING is still set
                            // and the open success is still sent.
                            try {
                                notifyAction("BIONE_OPENED_SUCCESSFULLY", "OPEN_TASK", "Bione version number: " + Bione.getVersion());
                            } catch (Exception e) {
                                Exception exception = new Exception(e.getMessage(), e);
                                notifyError("ERROR_OPENING_THE_FINGERPRINT_SCANNER", "ERROR_GETTING_BION_VERSION_INFO", exception);
                            }
                            // Set before the open success response is sent, so the listener
                            // already sees the scanner as running.
                            FingerprintScannerStatus.IS_RUNNING = true;
                            // This success is reached only when both open and Bione.initialize
                            // returned 0.
                            FingerprintScannerProcessResponse fingerprintScannerProcessResponse = new FingerprintScannerProcessResponse();
                            fingerprintScannerProcessResponse.setCode("THE_FINGERPRINT_SCANNER_IS_OPEN_NOW");
                            notifySuccess(fingerprintScannerProcessResponse);
                        }
                    }
                    // Runs after whichever branch was taken, so the progress dialog is closed both
                    // when a step returns an error code and on success.
                    dismissProgressDialog();
                }
            }
        }.start();
    }

    /**
     * Stops any unfinished task, then closes the scanner, powers it off and exits Bione in that
     * order. A failing step is reported without skipping the later ones. Only when every step
     * succeeds is IS_RUNNING cleared and THE_FINGERPRINT_SCANNER_IS_CLOSE_NOW sent.
     */
    public void closeScanner() {
        new Thread() {
            @Override
            public void run() {
                synchronized (getContext()) {
                    boolean closedWithoutErrors = true;
                    // Same test as otherProcessRunning. cancel(false) marks the AsyncTask
                    // cancelled without interrupting its thread. iamDoneHere and waitForDone are
                    // then called on the task before any close step runs.
                    if (fingerprintTask != null && fingerprintTask.getStatus() != AsyncTask.Status.FINISHED) {
                        fingerprintTask.cancel(false);
                        fingerprintTask.iamDoneHere();
                        fingerprintTask.waitForDone();
                    }
                    // Close, power-off and Bione exit each run even if an earlier step failed.
                    // Each failure clears closedWithoutErrors and sends its own error, so one call
                    // can send up to three errors.
                    int ret = fingerprintScanner.close();
                    if (ret != 0) {
                        closedWithoutErrors = false;
                        Exception exception = new Exception(FingerprintUtil.getFingerprintErrorString(getContext(), ret));
                        notifyError("ERROR_CLOSING_THE_SCANNER", "ERROR_CLOSING_THE_SCANNER", exception);
                    }
                    ret = fingerprintScanner.powerOff();
                    if (ret != 0) {
                        closedWithoutErrors = false;
                        Exception exception = new Exception(FingerprintUtil.getFingerprintErrorString(getContext(), ret));
                        notifyError("ERROR_CLOSING_THE_SCANNER", "ERROR_POWER_OFF_THE_SCANNER", exception);
                    }
                    ret = Bione.exit();
                    if (ret != 0) {
                        closedWithoutErrors = false;
                        Exception exception = new Exception(FingerprintUtil.getFingerprintErrorString(getContext(), ret));
                        notifyError("ERROR_CLOSING_THE_SCANNER", "ERROR_EXITING_BIONE", exception);
                    }
                    // The result and any exception from clear are discarded here, so this step
                    // never affects closedWithoutErrors.
                    try {
                        Bione.clear();
                    } catch (Exception e) {
                    }
                    if (closedWithoutErrors) {
                        FingerprintScannerStatus.IS_RUNNING = false;
                        FingerprintScannerProcessResponse fingerprintScannerProcessResponse = new FingerprintScannerProcessResponse();
                        fingerprintScannerProcessResponse.setCode("THE_FINGERPRINT_SCANNER_IS_CLOSE_NOW");
                        notifySuccess(fingerprintScannerProcessResponse);
                    }
                }
            }
        }.start();
    }

    /**
     * Asks the listener, through an action tagged with OPEN_TASK, to show a progress dialog with
     * this text.
     */
    public void showProgressDialog(String message) {
        notifyAction("SHOW_PROGRESS_DIALOG", "OPEN_TASK", message);
    }

    /**
     * Sends the close action with an empty message under the same OPEN_TASK name.
     */
    public void dismissProgressDialog() {
        notifyAction("CLOSE_PROGRESS_DIALOG", "OPEN_TASK", "");
    }

    /**
     * Error responses go out as message 2, marked as not one to many.
     */
    public void notifyError(String errorCode, String errorMessage, Exception exception) {
        notifyError(errorCode, errorMessage, exception, false);
    }

    /**
     * Error responses go out as message 2. oneToMany tells the listener whether the failed search
     * was over many users or against a single one. A null exception is logged as an empty string.
     */
    public void notifyError(String errorCode, String errorMessage, Exception exception, boolean oneToMany) {
        FingerprintUtil.Log(errorCode, errorMessage, exception != null ? exception.getMessage() : "");
        FingerprintScannerProcessResponse fingerprintScannerProcessResponse = new FingerprintScannerProcessResponse(errorCode, errorMessage, exception);
        fingerprintScannerProcessResponse.setOneToMany(oneToMany);
        // The queued response reaches the listener's onError with the error code as its first
        // argument.
        fingerprintScannerHandler.sendMessage(fingerprintScannerHandler.obtainMessage(AsyncHandler.ERROR_PROCESS, fingerprintScannerProcessResponse));
    }

    /**
     * The arguments travel in the response values, and joined as its message.
     */
    public void notifyAction(String actionCode, String taskIdName, List<String> arguments) {
        // Logs the code and task name, and logs the arguments only when the list has at least one
        // entry.
        FingerprintUtil.Log(actionCode, taskIdName);
        if (arguments != null && arguments.isEmpty() == false) {
            FingerprintUtil.Log(arguments);
        }
        // For example, ["A", "B"] gives the message "A, B". An empty list also gives "", and a
        // null list gives "" and leaves the response values untouched.
        String message = arguments != null ? TextUtils.join(", ", arguments) : "";
        FingerprintScannerProcessResponse fingerprintScannerProcessResponse = new FingerprintScannerProcessResponse(actionCode, taskIdName, message);
        if (arguments != null) {
            fingerprintScannerProcessResponse.getValues().addAll(arguments);
        }
        fingerprintScannerHandler.sendMessage(fingerprintScannerHandler.obtainMessage(AsyncHandler.ACTION_PROCESS, fingerprintScannerProcessResponse));
    }

    /**
     * Carries a single message string, as action message 3. The listener reads the task from
     * getTaskIdName and the text from getMessage.
     */
    public void notifyAction(String actionCode, String taskIdName, String message) {
        // Logs the message instead of the task name, unlike the list overload.
        FingerprintUtil.Log(actionCode, message);
        FingerprintScannerProcessResponse fingerprintScannerProcessResponse = new FingerprintScannerProcessResponse(actionCode, taskIdName, message);
        fingerprintScannerHandler.sendMessage(fingerprintScannerHandler.obtainMessage(AsyncHandler.ACTION_PROCESS, fingerprintScannerProcessResponse));
    }

    public void notifySuccess(FingerprintScannerProcessResponse fingerprintScannerProcessResponse) {
        // Only the code is logged. The listener receives the whole response through onSuccess.
        FingerprintUtil.Log(fingerprintScannerProcessResponse.getCode());
        fingerprintScannerHandler.sendMessage(fingerprintScannerHandler.obtainMessage(AsyncHandler.SUCCESSFUL_PROCESS, fingerprintScannerProcessResponse));
    }

    /**
     * False before any task has been started. True while the last task is PENDING or RUNNING.
     */
    public boolean otherProcessRunning() {
        return fingerprintTask != null && fingerprintTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * Runs Bione.clear on the caller's thread and does not take the context lock that openScanner
     * and closeScanner hold.
     */
    public void clearBioneData() {
        try {
            // A zero return of Bione.clear is sent as success. A nonzero return or an exception
            // is sent as an error.
            int clearResult = Bione.clear();
            if (clearResult != 0) {
                Exception exception = new Exception(FingerprintUtil.getFingerprintErrorString(getContext(), clearResult));
                notifyError("ERROR_CLEARING_BIONE", "ERROR_CLEARING_BIONE", exception);
                return;
            }
            FingerprintScannerProcessResponse fingerprintScannerProcessResponse = new FingerprintScannerProcessResponse();
            fingerprintScannerProcessResponse.setCode("BIONE_CLEARED_SUCCESSFULLY");
            // The text always reads "Bione Clear Result: 0" here, because every nonzero result has
            // already returned above.
            fingerprintScannerProcessResponse.setMessage("Bione Clear Result: " + clearResult);
            notifySuccess(fingerprintScannerProcessResponse);
        } catch (Exception e) {
            // The exception is logged under the tag TEST and then passed to the listener as it is,
            // without wrapping.
            Log.e("TEST", "", e);
            notifyError("ERROR_CLEARING_BIONE", "ERROR_CLEARING_BIONE", e);
        }
    }

    /**
     * Turns each queued response into one listener call, chosen by the response's kind, with the
     * response's code as the first argument. The listener is looked up through
     * getControllerResponse on every call.
     */
    class FingerprintScannerHandler extends AsyncHandler<FingerprintScannerProcessResponse> {

        @Override
        public void handleSuccessful(FingerprintScannerProcessResponse fingerprintScannerProcessResponse) {
            getControllerResponse().onSuccess(fingerprintScannerProcessResponse.getCode(), fingerprintScannerProcessResponse);
        }

        @Override
        public void handleError(FingerprintScannerProcessResponse fingerprintScannerProcessResponse) {
            getControllerResponse().onError(fingerprintScannerProcessResponse.getCode(), fingerprintScannerProcessResponse);
        }

        @Override
        public void handleAction(FingerprintScannerProcessResponse fingerprintScannerProcessResponse) {
            getControllerResponse().onAction(fingerprintScannerProcessResponse.getCode(), fingerprintScannerProcessResponse);
        }
    }
}

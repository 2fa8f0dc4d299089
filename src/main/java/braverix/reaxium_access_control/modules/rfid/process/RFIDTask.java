/*
 * Base for card-reader jobs that run on AsyncTask. onPreExecute calls beforeTask on the UI thread.
 * doInBackground hands only the first request to task on a worker thread. onPostExecute then calls
 * afterTask. Subclasses reach the shared reader and controller through getters. The volatile
 * mIsDone flag, set by iamDoneHere, is what a looping subclass polls to stop. waitForDone blocks
 * the caller until the AsyncTask status reaches FINISHED.
 */
package braverix.reaxium_access_control.modules.rfid.process;

import android.os.AsyncTask;

import cn.com.pelnofen.iccard.ICCardReader;
import cn.com.pelnofen.util.Result;

import braverix.reaxium_access_control.modules.rfid.controller.RFIDController;
import braverix.reaxium_access_control.modules.rfid.model.RFIDProcessRequest;

public abstract class RFIDTask extends AsyncTask<RFIDProcessRequest, Integer, Void> {
    public static final String READ = "read";
    public static final String WRITE = "write";
    public static final String SECTOR_READ = "sector_read";
    public static final String SECTOR_WRITE = "sector_write";
    public static final String READ_WHILE_ACTIVITY_IS_ALIVE = "read_while_activity_is_alive";
    private ICCardReader mReader;
    /**
     * Volatile so that a write from another thread, such as the UI thread running afterTask, is
     * seen by a worker loop that reads it.
     */
    public volatile boolean mIsDone;
    private RFIDController rfidController;

    public RFIDTask(ICCardReader mReader,
                    RFIDController rfidController) {
        this.setmReader(mReader);
        this.rfidController = rfidController;
    }

    @Override
    protected void onPreExecute() {
        beforeTask();
    }

    @Override
    protected Void doInBackground(RFIDProcessRequest... rfidProcessRequests) {
        // Only the first request is used and any others are dropped. A call with no arguments
        // throws ArrayIndexOutOfBoundsException here.
        task(rfidProcessRequests[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        afterTask();
    }

    /**
     * Left empty: AsyncTask skips onPostExecute after a cancel, so afterTask does not run and
     * mIsDone stays unchanged.
     */
    @Override
    protected void onCancelled() {
    }

    public abstract void beforeTask();

    public abstract void task(RFIDProcessRequest rfidProcessRequest);

    public abstract void afterTask();

    /**
     * Zero is the only success code. Any other value, including the negative codes the reader
     * returns, counts as a failure.
     */
    public boolean isOk(Result scanResult) {
        boolean isOk = false;

        if (scanResult.error == 0) {
            isOk = true;
        }
        return isOk;
    }

    public void waitForDone() {
        // Waits for the task itself to end: mIsDone is also the stop request, so it is set
        // before the task has finished.
        while (getStatus() != Status.FINISHED) {
            // Polls every 50 ms. An interrupt is printed and polling continues, so the method
            // returns only once the status is FINISHED.
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Writes two lowercase hex digits per byte, starting at start and stopping at the bytes
     * actually available. Example: a 4-byte array with start 1 and length 10 gives realLen 3 and a
     * 6-character result. A null array gives an empty string, and so does a start at or past the
     * end, because the loop then never runs.
     */
    public static String toHexString(byte[] data, int start, int length) {
        if (data == null)
            return "";
        int realLen = data.length - start < length ? data.length - start : length;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < realLen; i++) {
            sb.append(String.format("%02x", data[start + i]));
        }
        return sb.toString();
    }

    /**
     * Sleeps for the given time and swallows any exception, interrupts included, so an interrupt
     * only shortens the pause.
     */
    public void giveMeABreak(long mills) {
        try {
            Thread.sleep(mills);
        } catch (Exception e) {
            //Ok
        }
    }

    public void iamDoneHere() {
        mIsDone = Boolean.TRUE;
    }

    public RFIDController getRfidController() {
        return rfidController;
    }

    public ICCardReader getmReader() {
        return mReader;
    }

    public void setmReader(ICCardReader mReader) {
        this.mReader = mReader;
    }
}

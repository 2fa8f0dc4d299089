/*
 * Base for the card reader background jobs, routing the AsyncTask lifecycle to three hooks:
 * beforeTask on the UI thread, task with the first request on a worker thread, and afterTask on
 * the UI thread once task returns. Subclasses share the reader and controller held here and report
 * through the controller. Polling subclasses loop until mIsDone is set by iamDoneHere, and
 * waitForDone blocks until the task has finished.
 */
package braverix.reaxium_access_control.modules.aratekscanners.rfid.process;

import android.os.AsyncTask;

import cn.com.pelnofen.iccard.ICCardReader;
import cn.com.pelnofen.util.Result;

import braverix.reaxium_access_control.modules.aratekscanners.rfid.controller.RFIDController;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.model.RFIDProcessRequest;

public abstract class RFIDTask extends AsyncTask<RFIDProcessRequest, Integer, Void> {
	
	
	/* ***************************************************************************** */
	/* ******************************* [Estaticos] ********************************* */
	/* ***************************************************************************** */
	
	public final static String READ							= "read";
	public final static String READ_WHILE_ACTIVITY_IS_ALIVE	= "read_while_activity_is_alive";
	public final static String READ_WHILE_ACTIVITY_IS_ALIVE_NFC = "read_while_activity_is_alive_nfc";
	public final static String SECTOR_READ						= "sector_read";
	public final static String WRITE							= "write";
	public final static String SECTOR_WRITE						= "sector_write";
	
	/* ***************************************************************************** */
	/* ******************************* [Atributos] ********************************* */
	/* ***************************************************************************** */
	
	private ICCardReader mReader;
	/**
	 * Volatile because it is set on one thread, for example by afterTask on the UI thread, while
	 * polling subclasses read it in their background loop.
	 */
	public volatile boolean mIsDone;
	private RFIDController rfidController;
	
	/* ***************************************************************************** */
	/* ***************************** [Métodos de Generación] *********************** */
	/* ***************************************************************************** */
	
	public RFIDTask(ICCardReader reader, RFIDController rfidController) {
		this.setmReader(reader);
		this.rfidController = rfidController;
	}
	
	/* ***************************************************************************** */
	/* ************************************ [Métodos] ***************************** */
	/* ***************************************************************************** */
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	
	@Override
	protected void onPreExecute() {
		beforeTask();
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	
	@Override
	protected Void doInBackground(RFIDProcessRequest... params) {
		// Only the first request is used; executing with no arguments throws
		// ArrayIndexOutOfBoundsException here, before task is called.
		RFIDProcessRequest request = params[0];
        task(request);
        return null;
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	
	@Override
	protected void onPostExecute(final Void h) {
		afterTask();
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onCancelled()
	 */
	
	@Override
	protected void onCancelled() {
	}

	public boolean isOk(Result r) {
		// An error of 0 is the success value that each task in this package checks before using
		// Result.data.
		return  r.error==0;
	}
	
	/**
	 * Polls the status every 50 ms and blocks the caller, so it must not run on the UI thread:
	 * AsyncTask marks the task FINISHED only after onPostExecute has run there.
	 */
	public void waitForDone(){
		// Waits for the task itself to end: mIsDone is also the stop request, so it is set
		// before the task has finished.
		while(getStatus() != Status.FINISHED){
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Convert byte[] to hex string.
	 */
	public static String toHexString(byte[] data, int offset, int length) {
		if(data == null)
			return "";
		// Clamps length to the bytes left after offset: data of 6 bytes, offset 2 and length 10
		// gives 4 bytes and 8 hex characters; an offset past the end gives a negative length and
		// an empty string.
		if(data.length-offset < length)
			length = data.length-offset;
		StringBuffer sb = new StringBuffer();
		for(int j = 0; j < length; j++) {
			// %02x prints a byte as two lowercase hex digits and a negative byte as its unsigned
			// value, so (byte)-1 becomes "ff".
			sb.append(String.format("%02x", data[offset+j]));
		}
		return sb.toString();
	
	}

	public void giveMeABreak(long milliseconds) {
		try {
			// Any exception, an interruption included, is swallowed, so the pause may end early
			// without the caller knowing.
			Thread.sleep(milliseconds);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Method called when the current thread is done on its task 
	 */
	
	public void iamDoneHere(){
		this.mIsDone = true;
	}
	
	/* ***************************************************************************** */
	/* ****************************** [To Implement] ***************************** */
	/* ***************************************************************************** */
	
	public abstract void task(RFIDProcessRequest request);
	public abstract void beforeTask();
	public abstract void afterTask();
	
	/* ***************************************************************************** */
	
	public RFIDController getRfidController() {
		return this.rfidController;
	}

	public ICCardReader getmReader() {
		return mReader;
	}

	public void setmReader(ICCardReader mReader) {
		this.mReader = mReader;
	}
	
	
}

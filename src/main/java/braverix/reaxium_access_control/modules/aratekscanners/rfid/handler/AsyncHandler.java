/*
 * Runs on the Handler's looper thread and turns each Message into one of three typed callbacks,
 * chosen by msg.what, with msg.obj as the payload. Senders set what to one of the constants below,
 * and subclasses decide what success, error and action mean for their payload type.
 */
package braverix.reaxium_access_control.modules.aratekscanners.rfid.handler;

import android.os.Handler;
import android.os.Message;

public abstract class AsyncHandler<WORKING_OBJECT> extends Handler{
	
	
	/* ***************************************************************************** */
	/* ******************************* [Estaticos] ********************************* */
	/* ***************************************************************************** */
	
	public static final int SUCCESSFUL_PROCESS			= 1;
	public static final int ERROR_PROCESS				= 2;
	public static final int ACTION_PROCESS				= 3;
	
	/* ***************************************************************************** */
	/* ***************************** [Implementados] ******************************* */
	/* ***************************************************************************** */
	
	/* (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {
		WORKING_OBJECT object;
		// A what value other than 1, 2 or 3 matches no case, so the message is dropped without any
		// callback.
		switch(msg.what){
			case SUCCESSFUL_PROCESS:
				// The cast is unchecked because of erasure, so a payload of the wrong type is not
				// caught here but fails once it reaches the subclass callback; a null obj is
				// passed on as null.
				object = (WORKING_OBJECT) msg.obj;
				handleSuccessful(object);
				break;
			case ERROR_PROCESS:
				object = (WORKING_OBJECT) msg.obj;
				handleError(object);
				break;
			case ACTION_PROCESS:
				object = (WORKING_OBJECT) msg.obj;
				handleAction(object);
				break;
		}
	}
	
	/* ***************************************************************************** */
	/* ****************************** [Por implementar] **************************** */
	/* ***************************************************************************** */
	
	public abstract void handleSuccessful(WORKING_OBJECT  responseObject);
	public abstract void handleError(WORKING_OBJECT responseObject);
	public abstract void handleAction(WORKING_OBJECT  responseObject);

}

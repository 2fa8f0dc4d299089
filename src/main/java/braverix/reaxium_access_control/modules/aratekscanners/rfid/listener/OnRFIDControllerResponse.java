/*
 * Three callbacks, for success, error and action, each receiving a code string and an AppBean
 * payload.
 */
package braverix.reaxium_access_control.modules.aratekscanners.rfid.listener;

import braverix.reaxium_access_control.modules.aratekscanners.rfid.model.AppBean;

public interface OnRFIDControllerResponse {
	
	public void onSuccess(String code, AppBean appBean);
	public void onError(String errorCode, AppBean appBean);
	public void onAction(String code, AppBean appBean);
	
}

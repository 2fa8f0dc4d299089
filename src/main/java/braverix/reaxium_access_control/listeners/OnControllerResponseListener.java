/*
 * Single-method callback that receives a request code and an AppBean result.
 */
package braverix.reaxium_access_control.listeners;

import braverix.reaxium_access_control.beans.AppBean;

public interface OnControllerResponseListener {
    void onActivityDone(int requestCode, AppBean appBean);
}

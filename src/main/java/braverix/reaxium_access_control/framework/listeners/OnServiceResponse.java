/*
 * Asks a listener to perform the action identified by an option number on an item.
 */
package braverix.reaxium_access_control.framework.listeners;

import braverix.reaxium_access_control.model.AppBean;

public interface OnServiceResponse {

    void doAction(int option, AppBean item);

}

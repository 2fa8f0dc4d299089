/*
 * Reports an API call as in progress, as succeeded with any object, or as failed with a message.
 */
package braverix.reaxium_access_control.framework.listeners;

public interface OnApiServiceRawResponse {
    void inProgress();
    void onSuccess(Object value);
    void onError(String error);
}

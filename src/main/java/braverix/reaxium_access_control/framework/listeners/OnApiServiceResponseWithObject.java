/*
 * Same three stages as the list-based API callback, but the element type of the result list is
 * fixed by T.
 */
package braverix.reaxium_access_control.framework.listeners;

import java.util.List;

public interface OnApiServiceResponseWithObject<T> {
    void inProgress();
    void onSuccess(List<T> value);
    void onError(String error);
}

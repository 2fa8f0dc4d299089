/*
 * Reports an API call's progress, its list result of any element type, or an error message.
 */
package braverix.reaxium_access_control.framework.listeners;

import java.util.List;

public interface OnApiServiceResponse {
    void inProgress();
    void onSuccess(List<?> value);
    void onError(String error);
}

/*
 * Callback contract for asynchronous route loading: delivers the loaded Routes list or the failure
 * exception.
 */
package braverix.reaxium_access_control.modules.schoolbus.fragment;

import braverix.reaxium_access_control.model.Routes;

import java.util.List;

public interface OnRoutesLoadedListener {
    void onRoutesLoaded(List<Routes> routes);
    void onFailure(Exception e);
}

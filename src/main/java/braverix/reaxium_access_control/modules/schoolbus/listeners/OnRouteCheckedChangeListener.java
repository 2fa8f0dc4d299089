/*
 * Callback taking a route and a checked flag, used to react when a route's check state changes.
 */
package braverix.reaxium_access_control.modules.schoolbus.listeners;

import braverix.reaxium_access_control.model.Routes;

public interface OnRouteCheckedChangeListener {
    void onRouteCheckedChange(Routes routes, boolean isChecked);
}

package braverix.reaxium_access_control.framework.listeners;

import braverix.reaxium_access_control.model.Routes;

/**
 * Listener interface to handle route selection events
 */
public interface OnRouteSelectedListener {
    void onRouteSelected(Routes route);
    void onRouteFavorite(Routes route);
    void onSimulateRouteSelected(Routes route);
    /**
     * Takes no route, because it asks for further routes rather than one.
     */
    void onMoreRoutesRequested();
}

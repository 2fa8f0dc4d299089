package braverix.reaxium_access_control.modules.seating_chart.callbacks;

import braverix.reaxium_access_control.model.Routes;

/**
 * The interface On route selected callback.
 */
public interface OnRouteSelectedCallback {

    /**
     * On route selected.
     *
     * @param routes the routes
     */
    void onRouteSelected(Routes routes);

    /**
     * On more routes requested.
     */
    void onMoreRoutesRequested();
}

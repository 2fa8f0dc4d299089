package braverix.reaxium_access_control.framework.listeners;

import braverix.reaxium_access_control.model.AppBean;

/**
 * An Interface to catch if an item is selected
 */
public interface OnItemSelected {

    /**
     * Receives the selected item typed as the common AppBean base.
     */
    void onItemSelected(AppBean item);

}

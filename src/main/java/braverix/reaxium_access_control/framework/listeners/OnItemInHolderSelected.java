/*
 * Adds selection toggling, with the item's new selected state, to the holder's short and long
 * click callbacks.
 */
package braverix.reaxium_access_control.framework.listeners;

import braverix.reaxium_access_control.model.AppBean;

public interface OnItemInHolderSelected extends OnItemInHolderClick {
     void onSelected(AppBean item, boolean isSelected);
}

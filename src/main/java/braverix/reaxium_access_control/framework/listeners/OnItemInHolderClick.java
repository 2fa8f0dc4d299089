/*
 * Separates short clicks from long clicks on an item shown in a holder.
 */
package braverix.reaxium_access_control.framework.listeners;

import braverix.reaxium_access_control.model.AppBean;

public interface OnItemInHolderClick {

     void onClick(AppBean item);
     void onLongClick(AppBean item);
}

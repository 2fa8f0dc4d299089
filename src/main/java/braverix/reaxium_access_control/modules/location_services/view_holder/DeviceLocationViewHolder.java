/*
 * Caches the two views of one location log row, so the RecyclerView adapter can bind text without
 * calling findViewById again on each rebind.
 */
package braverix.reaxium_access_control.modules.location_services.view_holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;

/**
 * Device location View Holder class.
 **/
public class DeviceLocationViewHolder extends RecyclerView.ViewHolder {

    /** Layout. **/
    public LinearLayout container;

    /** Form items. **/
    public TextView log;

    /**
     * Constructor.
     * @param itemView View
     */
    public DeviceLocationViewHolder(View itemView) {
        super(itemView);

        // Each lookup returns null if the inflated item layout lacks that id.
        this.container = itemView.findViewById(R.id.logContainer);
        this.log = itemView.findViewById(R.id.locationLog);
    }
}

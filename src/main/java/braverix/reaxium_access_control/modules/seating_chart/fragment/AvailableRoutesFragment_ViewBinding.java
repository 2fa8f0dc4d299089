/*
 * Binds the views of the available routes screen: the constructor looks up each required view
 * under the given root by id and stores it in the fragment's public field, and unbind clears those
 * fields so the fragment no longer holds them. unbind may run only once per binding.
 */
package braverix.reaxium_access_control.modules.seating_chart.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

public class AvailableRoutesFragment_ViewBinding implements Unbinder {
    private AvailableRoutesFragment target;

    /**
     * The quoted field text appears only in the error raised when a view is missing or of another
     * type.
     */
    public AvailableRoutesFragment_ViewBinding(AvailableRoutesFragment target, View source) {
        this.target = target;

        // Butter Knife's required lookup throws instead of returning null, so every field set here
        // is non-null after construction.
        target.routeListView = Utils.findRequiredViewAsType(source, R.id.route_list, "field 'routeListView'", RecyclerView.class);
        target.backButton = Utils.findRequiredViewAsType(source, R.id.backButton, "field 'backButton'", LinearLayout.class);
        target.syncSeatingChartButton = Utils.findRequiredViewAsType(source, R.id.syncSeatingChart, "field 'syncSeatingChartButton'", LinearLayout.class);
        target.routeFilterText = Utils.findRequiredViewAsType(source, R.id.routeFilterText, "field 'routeFilterText'", EditText.class);
        target.iconConnection = Utils.findRequiredViewAsType(source, R.id.connectionIcon, "field 'iconConnection'", ImageView.class);
    }

    @Override
    public void unbind() {
        AvailableRoutesFragment target = this.target;
        // A second unbind fails here because the reference to the fragment was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any later call hits the check above.
        this.target = null;

        target.routeListView = null;
        target.backButton = null;
        target.syncSeatingChartButton = null;
        target.routeFilterText = null;
        target.iconConnection = null;
    }
}

/*
 * Binds the views of the boarding chart screen: the constructor looks up each required view under
 * the given root by id and assigns it to the fragment's matching public field, covering the
 * passenger list, the back button, the passenger information container, both counters, the search
 * field and the sort button. unbind nulls all of these fields and may be called only once per
 * binding.
 */
package braverix.reaxium_access_control.modules.seating_chart.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

public class BoardingChartFragment_ViewBinding implements Unbinder {
    private BoardingChartFragment target;

    /**
     * Each lookup needs both the id and the type to match; the quoted field text is used only in
     * the error raised when either does not.
     */
    public BoardingChartFragment_ViewBinding(BoardingChartFragment target, View source) {
        this.target = target;

        // Butter Knife's required lookup throws instead of returning null, so after construction
        // the fragment can use these fields without null checks.
        target.passengersListRecyclerView = Utils.findRequiredViewAsType(source, R.id.passenger_list, "field 'passengersListRecyclerView'", RecyclerView.class);
        target.passengerInformationContainer = Utils.findRequiredViewAsType(source, R.id.passengerInformationContainer, "field 'passengerInformationContainer'", LinearLayout.class);
        target.backButton = Utils.findRequiredViewAsType(source, R.id.backButton, "field 'backButton'", LinearLayout.class);
        target.passengersAssignedCount = Utils.findRequiredViewAsType(source, R.id.passengersAssignedCount, "field 'passengersAssignedCount'", TextView.class);
        target.passengersAvailableCount = Utils.findRequiredViewAsType(source, R.id.passengersAvailableCount, "field 'passengersAvailableCount'", TextView.class);
        target.searchStudentField = Utils.findRequiredViewAsType(source, R.id.searchStudentField, "field 'searchStudentField'", EditText.class);
        target.filterBtn = Utils.findRequiredViewAsType(source, R.id.filterbtn, "field 'filterBtn'", TextView.class);
    }

    @Override
    public void unbind() {
        BoardingChartFragment target = this.target;
        // A repeated unbind fails here, since the reference to the fragment is cleared on the
        // first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any later call reaches the check above instead of touching
        // the fragment again.
        this.target = null;

        // Nulling every bound field drops the fragment's references to its views once the binding
        // ends.
        target.passengersListRecyclerView = null;
        target.passengerInformationContainer = null;
        target.backButton = null;
        target.passengersAssignedCount = null;
        target.passengersAvailableCount = null;
        target.searchStudentField = null;
        target.filterBtn = null;
    }
}

/*
 * ButterKnife binding for SeatingChartFragment: the constructor looks up five views by id in the
 * inflated layout and stores them in the fragment's @BindView fields, and unbind clears those
 * fields again.
 */
package braverix.reaxium_access_control.modules.seating_chart.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

public class SeatingChartFragment_ViewBinding implements Unbinder {
    private SeatingChartFragment target;

    public SeatingChartFragment_ViewBinding(SeatingChartFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type, using
        // the quoted field name in the message.
        target.seatingChartFullContainer = Utils.findRequiredViewAsType(source, R.id.seating_chart_full_container, "field 'seatingChartFullContainer'", LinearLayout.class);
        target.leftSeatsGridView = Utils.findRequiredViewAsType(source, R.id.leftSideGrid, "field 'leftSeatsGridView'", GridView.class);
        target.rightSeatsGridView = Utils.findRequiredViewAsType(source, R.id.rightSideGrid, "field 'rightSeatsGridView'", GridView.class);
        target.routeNumberView = Utils.findRequiredViewAsType(source, R.id.routeNumber, "field 'routeNumberView'", TextView.class);
        target.pinOrPad = Utils.findRequiredViewAsType(source, R.id.pin_or_keyboard_container, "field 'pinOrPad'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        SeatingChartFragment target = this.target;
        // Unbinding is allowed once; the target is nulled right after, so a second call reaches
        // this throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.seatingChartFullContainer = null;
        target.leftSeatsGridView = null;
        target.rightSeatsGridView = null;
        target.routeNumberView = null;
        target.pinOrPad = null;
    }
}

/*
 * Fills one list row from an Activities item: the activity name goes into activityTitle and a
 * label derived from the activity id goes into activityRowCounter. A click on the row container
 * paints the selector area with the dark primary color and then passes the activity to the
 * listener with a true flag. The five annotated view fields are assigned by
 * SelectTheActivityHolder_ViewBinding before they can be used here.
 */
package braverix.reaxium_access_control.modules.attendance.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.holder.T4SSHolder;
import braverix.reaxium_access_control.framework.listeners.OnItemInHolderSelected;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.modules.attendance.model.Activities;

public class SelectTheActivityHolder extends T4SSHolder<Activities> {

    @BindView(R.id.selectTheActivityContainer) protected LinearLayout container;
    @BindView(R.id.activityTitle) protected TextView activityTitle;
    @BindView(R.id.activityCode) protected TextView activityCode;
    @BindView(R.id.rowCounter) protected TextView activityRowCounter;
    @BindView(R.id.item_selector) protected RelativeLayout containerSelector;

    public SelectTheActivityHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setViewValues(final Activities activity, final OnItemInHolderSelected onItemInHolderSelected, final Context context) {
        activityTitle.setText(activity.getName());
        // The label is GGUtil.getCharForNumber applied to the activity id plus a period, so two
        // activities with the same id get the same label.
        activityRowCounter.setText(GGUtil.getCharForNumber(activity.getId()) + ".");
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight is set on the clicked row before onSelected runs, using the
                // context passed in when this row was bound.
                containerSelector.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
                onItemInHolderSelected.onSelected(activity, true);
            }
        });

    }


}

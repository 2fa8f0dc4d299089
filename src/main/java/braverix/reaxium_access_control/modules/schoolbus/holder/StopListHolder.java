/*
 * Binds one stop to a list row: the annotated view fields name the row layout's views by id, and
 * setViewValues writes the stop's order, name and address, then shows or hides the processed and
 * running markers from the stop's flags.
 */
package braverix.reaxium_access_control.modules.schoolbus.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.holder.T4SSHolder;
import braverix.reaxium_access_control.framework.listeners.OnItemInHolderSelected;
import braverix.reaxium_access_control.model.Stops;

public class StopListHolder extends T4SSHolder<Stops>{

    @BindView(R.id.stopOrder)
    public TextView stopOrder;

    @BindView(R.id.stop_name)
    public TextView stopName;

    @BindView(R.id.stop_address)
    public TextView stopAddress;

    @BindView(R.id.doneContainer)
    public LinearLayout stopProcessedContainer;

    @BindView(R.id.stopContainer)
    public RelativeLayout stopViewContainer;

    @BindView(R.id.runningStopContainer)
    public LinearLayout runningContainer;

    public StopListHolder(View itemView) {
        super(itemView);
     }

    @Override
    public void setViewValues(Stops itemValue, OnItemInHolderSelected onItemInHolderSelected, Context context) {

            // Concatenating with an empty string turns the int order into text; an int passed
            // straight to setText would be read as a string resource id.
            stopOrder.setText(""+itemValue.getStopOrder());
            stopName.setText(itemValue.getStopName());
            stopAddress.setText(itemValue.getStopAddress());
            
            // Visibility is set in both branches, so the row never keeps a marker from whatever it
            // showed before, which matters when a row view is reused for another stop.
            if(itemValue.getProcessed()){
                  stopProcessedContainer.setVisibility(View.VISIBLE);
            }else{
                stopProcessedContainer.setVisibility(View.GONE);
            }
        
            // Works independently of the processed flag, so one row can show both markers at once.
            if(itemValue.getRunningThisStop()){
                runningContainer.setVisibility(View.VISIBLE);
            }else{
                runningContainer.setVisibility(View.GONE);
            }

    }
}

/*
 * Backs a RecyclerView list of bus stops whose rows alternate between two layouts. getItemViewType
 * maps even positions to 0 and odd ones to 1, and getHolder inflates the matching stop row layout
 * and wraps it in a StopListHolder. getWorkingList hands the current list to the base adapter, and
 * refreshData swaps that list and redraws every row.
 */
package braverix.reaxium_access_control.modules.schoolbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.adapter.T4SSRecyclerViewAdapter;
import braverix.reaxium_access_control.framework.listeners.OnItemInHolderSelected;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.Stops;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenHolder;
import braverix.reaxium_access_control.modules.schoolbus.holder.StopListHolder;

import java.util.List;

public class StopListAdapter extends T4SSRecyclerViewAdapter<StopListHolder, Stops> {

    private BusScreenHolder busScreenHolder;
    private List<Stops> workingList;

    /**
     * Keeps the caller's list object itself rather than a copy, so outside changes to it show up
     * at the next redraw.
     */
    public StopListAdapter (Context context, List<Stops> workingList, BusScreenHolder busScreenHolder) {
        super(context);
        this.workingList = workingList;
        this.busScreenHolder = busScreenHolder;
    }

    @Override
    protected List<Stops> getWorkingList() {
        return this.workingList;
    }

    /**
     * Returns a new listener on each call, and every callback is empty, so clicks, long clicks and
     * selection changes on stop rows do nothing.
     */
    @Override
    protected OnItemInHolderSelected getListener() {
        return new OnItemInHolderSelected() {
            @Override
            public void onClick(AppBean object) { }

            @Override
            public void onLongClick(AppBean object) { }

            @Override
            public void onSelected(AppBean object, boolean selected) { }
        };
    }

    /**
     * Inflates the stop row layout for the given view type.
     *
     * @param parent
     * @param viewType <code>int</code>: 0 for even rows, 1 for odd rows.
     *
     * @return <code>StopListHolder</code>;
     */
    @Override
    protected StopListHolder getHolder(ViewGroup parent, int viewType) {
        View retValue = null;

        // Any view type other than 1 falls back to the even-row layout.
        switch (viewType){
            case 0:
                retValue = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.stop_list_item, parent, false);
                break;
            case 1:
                retValue = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.stop_list_item_odd, parent, false);
                break;
            default:
                retValue = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.stop_list_item, parent, false);
                break;
        }

        return new StopListHolder(retValue);
    }

    /**
     * Alternates the row layout between even and odd positions.
     *
     * @param position <code>int</code>: Position in the list of the item to detect the view type
     * @return int: 0 for even positions, 1 for odd positions
     */
        @Override
    public int getItemViewType(int position) {
        int retValue = 0;

        // Example: position 4 gives 4 % 2 = 0 and uses stop_list_item, while position 5 gives 1
        // and uses stop_list_item_odd. Adapter positions are non-negative, so the remainder is
        // only ever 0 or 1.
        if (position % 2 == 0) {
            retValue = 0;
        } else {
            retValue = 1;
        }

        return retValue;
    }

    /**
     * Replaces the list reference instead of copying it; notifyDataSetChanged rebinds every row
     * rather than animating single inserts or removals.
     */
    public void refreshData(List<Stops> newList){
        workingList = newList;
        this.notifyDataSetChanged();
    }
}

/*
 * Feeds Activities into a recycler view via the base T4SSRecyclerViewAdapter overrides, striping
 * rows with separate even and odd layouts. A list set through setWorkingList or refreshData is
 * returned by getWorkingList, and the constructor's listener is returned by getListener. getHolder
 * builds a SelectTheActivityHolder for each inflated row. refreshData is the only method here that
 * tells the view to redraw.
 */
package braverix.reaxium_access_control.modules.attendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.adapter.T4SSRecyclerViewAdapter;
import braverix.reaxium_access_control.framework.listeners.OnItemInHolderSelected;
import braverix.reaxium_access_control.modules.attendance.holder.SelectTheActivityHolder;
import braverix.reaxium_access_control.modules.attendance.model.Activities;

import java.util.List;

public class SelectTheActivityAdapter extends T4SSRecyclerViewAdapter<SelectTheActivityHolder, Activities> {

  private Context context;
  private List<Activities> workingActivities;
  private OnItemInHolderSelected onItemInHolderSelected;

  public SelectTheActivityAdapter(Context context, OnItemInHolderSelected onItemInHolderSelected) {
    super(context);
    this.context = context;
    this.onItemInHolderSelected = onItemInHolderSelected;
  }

  //func para definir la lista de trabajo
  public void setWorkingList(List<Activities> workingActivities) {
    // Stores the reference as given without a redraw; use refreshData once the list is already on
    // screen.
    this.workingActivities = workingActivities;
  }

  @Override
  protected List<Activities> getWorkingList() {
    return this.workingActivities;
  }

  @Override
  protected OnItemInHolderSelected getListener() {
    return onItemInHolderSelected;
  }

  @Override
  protected SelectTheActivityHolder getHolder(ViewGroup parent, int viewType) {
    View view = null;
    // Unknown view types default to the even layout.
    switch (viewType) {
      case 0:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_an_activity_row_even, parent, false);
        break;
      case 1:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_an_activity_row_odd, parent, false);
        break;
      default:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_an_activity_row_even, parent, false);
        break;
    }
    return new SelectTheActivityHolder(view);
  }

  @Override
  public int getItemViewType(int position) {
    // Parity picks the layout: position 4 gives 0 (even row), position 5 gives 1 (odd row).
    return position % 2 == 0 ? 0 : 1;
  }

  public void refreshData(List<Activities> activitiesList) {
    this.workingActivities = activitiesList;
    notifyDataSetChanged();
  }
}

/*
 * Binds a list of Places to a recycler view through the base T4SSRecyclerViewAdapter hooks,
 * alternating two row layouts by position parity. The caller stores a list with setWorkingList
 * before display, or swaps it later with refreshData, which also redraws. getWorkingList and
 * getListener hand that list and the selection listener back to the base class, and getHolder
 * wraps each inflated row in a SelectPlaceHolder.
 */
package braverix.reaxium_access_control.modules.attendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.adapter.T4SSRecyclerViewAdapter;
import braverix.reaxium_access_control.framework.listeners.OnItemInHolderSelected;
import braverix.reaxium_access_control.modules.attendance.holder.SelectPlaceHolder;
import braverix.reaxium_access_control.modules.attendance.model.Places;

import java.util.List;

public class SelectPlaceAdapter extends T4SSRecyclerViewAdapter<SelectPlaceHolder, Places> {

  private Context context;
  private List<Places> workingPlaces;
  private OnItemInHolderSelected onItemInHolderSelected;

  public SelectPlaceAdapter(Context context, OnItemInHolderSelected onItemInHolderSelected) {
    super(context);
    this.context = context;
    this.onItemInHolderSelected = onItemInHolderSelected;
  }

  //func para definir la lista de trabajo
  public void setWorkingList(List<Places> placesList) {
    // Keeps the caller's list reference and sends no notification, so changing the list after it
    // is shown needs refreshData instead.
    this.workingPlaces = placesList;
  }

  @Override
  protected List<Places> getWorkingList() {
    return this.workingPlaces;
  }

  @Override
  protected OnItemInHolderSelected getListener() {
    return onItemInHolderSelected;
  }

  @Override
  protected SelectPlaceHolder getHolder(ViewGroup parent, int viewType) {
    View view = null;
    // View type 1 inflates the odd-row layout; 0 and any other value fall back to the standard
    // row.
    switch (viewType) {
      case 0:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_a_place_row, parent, false);
        break;
      case 1:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_a_place_row_odd, parent, false);
        break;
      default:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_a_place_row, parent, false);
        break;
    }

    return new SelectPlaceHolder(view);
  }

  @Override
  public int getItemViewType(int position) {
    return position % 2 == 0 ? 0 : 1;
  }

  public void refreshData(List<Places> placesList) {
    this.workingPlaces = placesList;
    notifyDataSetChanged();
  }
}

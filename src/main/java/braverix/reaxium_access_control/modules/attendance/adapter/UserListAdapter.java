/*
 * Shows a mutable list of User records in a recycler view and edits it in place. The constructor
 * takes the list, which getWorkingList returns to the base adapter. addUser and removeUser change
 * that same list and send fine-grained insert or remove notices, while refreshData swaps the whole
 * list and redraws everything.
 */
package braverix.reaxium_access_control.modules.attendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.adapter.T4SSRecyclerViewAdapter;
import braverix.reaxium_access_control.framework.listeners.OnItemInHolderSelected;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.attendance.holder.UserListHolder;

import java.util.List;

public class UserListAdapter extends T4SSRecyclerViewAdapter<UserListHolder, User> {

  private Context context;
  private List<User> workingUsers;
  private OnItemInHolderSelected onItemInHolderSelected;

  public UserListAdapter(Context context, OnItemInHolderSelected onItemInHolderSelected, List<User> workingUsers) {
    super(context);
    this.context = context;
    this.onItemInHolderSelected = onItemInHolderSelected;
    this.workingUsers = workingUsers;
  }

  @Override
  protected List<User> getWorkingList() {
    return this.workingUsers;
  }

  @Override
  protected OnItemInHolderSelected getListener() {
    return onItemInHolderSelected;
  }

  @Override
  protected UserListHolder getHolder(ViewGroup parent, int viewType) {
    View view = null;
    // Every view type inflates the same card, so the even/odd split from getItemViewType changes
    // nothing visible.
    switch (viewType) {
      case 0:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_search_card, parent, false);
        break;
      case 1:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_search_card, parent, false);
        break;
      default:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_search_card, parent, false);
        break;
    }
    return new UserListHolder(view);
  }

  @Override
  public int getItemViewType(int position) {
    return position % 2 == 0 ? 0 : 1;
  }

  public void refreshData(List<User> userList) {
    this.workingUsers = userList;
    notifyDataSetChanged();
  }

  public void addUser(User user) {
    // The stored list must accept add; with three users the new one lands at index 3, which is the
    // position reported as inserted.
    this.workingUsers.add(user);
    notifyItemInserted(workingUsers.size() - 1);
  }

  public void removeUser(User user) {
    // indexOf matches by equals and finds only the first occurrence; a missing user gives -1 and
    // nothing changes.
    int pos = this.workingUsers.indexOf(user);
    if (pos != -1) {
      this.workingUsers.remove(pos);
      notifyItemRemoved(pos);
    }
  }
}

/*
 * Feeds a RecyclerView with a list of users and alternates two row layouts by position, so
 * neighbouring rows differ. The overridden getWorkingList, getListener and getHolder supply the
 * list, the tap listener and the holders to the generic base adapter. The list is held by
 * reference: refreshData swaps it and redraws everything, while addUser and removeUser change it
 * in place and send the narrower insert or remove notification.
 */
package braverix.reaxium_access_control.modules.employee_attendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.adapter.T4SSRecyclerViewAdapter;
import braverix.reaxium_access_control.framework.listeners.OnItemInHolderSelected;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.employee_attendance.holder.EmployeeListHolder;

import java.util.List;

public class EmployeeListAdapter extends T4SSRecyclerViewAdapter<EmployeeListHolder, User> {

    private Context context;

    private OnItemInHolderSelected onItemInHolderSelected;

    /**
     * Shares the caller's list, so addUser and removeUser change that list too and need it to be
     * mutable.
     */
    private List<User> workingUsers;

    public EmployeeListAdapter(
            Context context,
            OnItemInHolderSelected onItemInHolderSelected,
            List<User> workingUsers) {
        super(context);
        this.context = context;
        this.onItemInHolderSelected = onItemInHolderSelected;
        this.workingUsers = workingUsers;
    }

    @Override
    protected List<User> getWorkingList() {
        return workingUsers;
    }

    @Override
    protected OnItemInHolderSelected getListener() {
        return this.onItemInHolderSelected;
    }

    @Override
    protected EmployeeListHolder getHolder(ViewGroup parent, int viewType) {
        View view;

        // Type 1 gets the odd layout. Every other value gets the even one, and getItemViewType
        // only ever returns 0 as that other value.
        switch (viewType){
            case 1:
                view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.employee_item_odd, parent, false);
                break;

            default:
                view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.employee_item_even, parent, false);
                break;
        }

        return new EmployeeListHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 1;
        // Positions start at 0. So position 0 gets type 0 and the even layout, position 1 gets
        // type 1 and the odd layout, and so on.
        if(position % 2 == 0){
            viewType = 0;
        }

        return viewType;
    }

    public void refreshData(List<User> userList) {
        this.workingUsers = userList;
        notifyDataSetChanged();
    }

    public void addUser(User user) {
        this.workingUsers.add(user);
        notifyItemInserted(this.workingUsers.size() - 1);
    }

    /**
     * indexOf matches with User.equals and only the first match is removed. An absent user changes
     * nothing and sends no notification.
     */
    public void removeUser(User user) {
        int pos = this.workingUsers.indexOf(user);

        if (pos != -1) {
            this.workingUsers.remove(pos);
            notifyItemRemoved(pos);
        }
    }
}

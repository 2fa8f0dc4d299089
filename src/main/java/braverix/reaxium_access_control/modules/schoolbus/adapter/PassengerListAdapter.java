package braverix.reaxium_access_control.modules.schoolbus.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.holder.UserHolder;
import braverix.reaxium_access_control.modules.admin.listeners.OnUserClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the passengers of a route. Each row's layout follows what the passenger does at the stop
 * (getting in, getting down, aboard, no action), a tapped row is highlighted and reported by its
 * position, and in the search mode reaching the last row asks the listener for the next page.
 */
public class PassengerListAdapter extends RecyclerView.Adapter<UserHolder> {

    /**
     * Mode of a list loaded page by page from a search.
     */
    public static final String SEARCH = "SEARCH";

    private Context mContext;
    private OnUserClickListener onUserClickListener;
    private List<User> mListOfUsers = new ArrayList<>();

    /*Integer to control the selected User*/
    private int selectedPosition = -1;

    /*Paging state: a new page is asked for once per page shown*/
    private boolean lastRecordsLoaded = true;
    private boolean moreUsersRequested = false;
    private String mode;

    public PassengerListAdapter(Context mContext, OnUserClickListener onUserClickListener, List<User> listOfUsers) {
        this.mContext = mContext;
        this.onUserClickListener = onUserClickListener;
        // A null list keeps the empty list created at the field.
        this.mListOfUsers = listOfUsers != null ? listOfUsers : this.mListOfUsers;
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int actionOnTheStop) {
        View view;
        switch (actionOnTheStop) {
            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.passenger_item_getting_in, parent, false);
                break;
            case 2:
            case 5:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.passenger_item_getting_down, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.passenger_item_aboard, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.passenger_item_no_action, parent, false);
                break;
        }

        UserHolder holder = new UserHolder(view);
        // The layout's own background is kept, so a row that loses the highlight gets it back.
        if (holder.mUserInfoContainer != null) {
            holder.mUserInfoContainer.setTag(holder.mUserInfoContainer.getBackground());
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(UserHolder holder, final int actualPosition) {
        User passenger = mListOfUsers.get(actualPosition);

        if (passenger != null) {
            if (holder.userFullName != null) {
                holder.userFullName.setText(GGUtil.getUserFullName(passenger));
            }
            if (holder.userIdNumber != null) {
                holder.userIdNumber.setText(passenger.getDocumentId());
            }
            if (holder.grade != null) {
                holder.grade.setText(passenger.getDepartment() != null && passenger.getDepartment().getDepartmentName() != null
                        ? passenger.getDepartment().getDepartmentName() : "");
            }
            if (holder.seatName != null) {
                holder.seatName.setText(passenger.getAssignedSeatName() != null ? passenger.getAssignedSeatName() : "");
            }
            if (holder.userPhoto != null) {
                Glide.with(mContext)
                        .load(passenger.getPhoto())
                        .placeholder(R.drawable.user_avatar_thumnail)
                        .error(R.drawable.user_avatar_thumnail)
                        .into(holder.userPhoto);
            }
        }

        if (holder.mUserInfoContainer != null) {
            /*Set the color of the object selected*/
            if (selectedPosition == actualPosition) {
                holder.mUserInfoContainer.setBackgroundColor(mContext.getResources().getColor(R.color.material_blue_highlight));
            } else {
                holder.mUserInfoContainer.setBackground((Drawable) holder.mUserInfoContainer.getTag());
            }

            /*Set OnBindClickListener for the layout users list*/
            holder.mUserInfoContainer.setOnClickListener(v -> {
                // The listener is told first; the redraw then moves the highlight.
                onUserClickListener.onUserClicked(actualPosition);
                selectedPosition = actualPosition;
                notifyDataSetChanged();
            });
        }

        //Check if we are at last position...this is useful to start the pagination mechanism
        if (actualPosition == mListOfUsers.size() - 1) {
            requestMoreUsersIfAvailable();
        }
    }

    /**
     * Asks once for the next page of a search that has more records. The request is posted, so the
     * listener never changes the list while it is being laid out.
     */
    private void requestMoreUsersIfAvailable() {
        if (SEARCH.equals(mode) && !lastRecordsLoaded && !moreUsersRequested) {
            moreUsersRequested = true;
            new Handler(Looper.getMainLooper()).post(() -> onUserClickListener.onMoreUsersRequest());
        }
    }

    @Override
    public int getItemCount() {
        return mListOfUsers != null ? mListOfUsers.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        User passenger = mListOfUsers.get(position);
        return passenger != null ? passenger.getActionOnTheStop() : 0;
    }

    //**********************************************************************************************

    /* Replaces the whole list, which has no further pages, and clears the current selection*/
    public void refreshList(List<User> userList) {
        refreshList(userList, -1);
    }

    /**
     * Replaces the whole list and highlights the row at selectedIndex (-1 for none).
     */
    public void refreshList(List<User> userList, int selectedIndex) {
        this.mListOfUsers = userList != null ? userList : new ArrayList<>();
        this.selectedPosition = selectedIndex;
        this.lastRecordsLoaded = true;
        this.moreUsersRequested = false;
        this.mode = null;
        notifyDataSetChanged();
    }

    /**
     * Shows the pages loaded so far. While lastRecordsLoaded is false in the SEARCH mode, reaching
     * the last row asks for the next page.
     */
    public void refreshData(List<User> userList, boolean lastRecordsLoaded, String mode) {
        // A page appended to the same list keeps the highlight; a new list clears it.
        if (userList != this.mListOfUsers) {
            this.selectedPosition = -1;
        }
        this.mListOfUsers = userList != null ? userList : new ArrayList<>();
        this.lastRecordsLoaded = lastRecordsLoaded;
        this.moreUsersRequested = false;
        this.mode = mode;
        notifyDataSetChanged();
    }
}

/*
 * Each holder inflates one search card and looks up its views once; binding then refills those
 * views for whichever user occupies the position. The user list is kept by reference and replaced
 * as a whole through refreshList. The click listener receives only a position, so the caller maps
 * it back to a user in the list it handed in.
 */
package braverix.reaxium_access_control.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.listeners.OnUserClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The users found by a student search: photo, name, document id and user type. Tapping a row
 * gives its position to the listener.
 */
public class StudentSearchResultAdapter extends RecyclerView.Adapter<StudentSearchResultAdapter.StudentHolder> {

    private final Context context;
    private final OnUserClickListener onUserClickListener;
    private List<User> users;

    public StudentSearchResultAdapter(Context context, OnUserClickListener onUserClickListener, List<User> users) {
        this.context = context;
        this.onUserClickListener = onUserClickListener;
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never meet null.
        this.users = users != null ? users : new ArrayList<>();
    }

    //***************************************************************************************

    /**
     * Shows the users of the list instead of the current ones.
     */
    public void refreshList(List<User> users) {
        this.users = users != null ? users : new ArrayList<>();
        // The old and new lists are not compared, so every row is redrawn.
        notifyDataSetChanged();
    }

    //***************************************************************************************

    @NonNull
    @Override
    public StudentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.student_search_card, parent, false);
        return new StudentHolder(view);
    }

    //***************************************************************************************

    @Override
    public void onBindViewHolder(@NonNull StudentHolder holder, int position) {
        User user = users.get(position);
        // A null name part is shown as the text "null": a first name "Ana" without a last name
        // gives "Ana null".
        holder.userFullName.setText(user.getFirstName() + " " + user.getFirstLastName());
        holder.userDocumentId.setText(user.getDocumentId());
        // A missing user type sets empty text rather than skipping the call, so a recycled row
        // does not keep the type of the previous user.
        holder.userTypeName.setText(user.getUserType() != null ? user.getUserType().getUserTypeName() : "");
        // The same icon shows while the photo loads and when loading fails.
        Glide.with(context)
                .load(user.getPhoto())
                .placeholder(R.drawable.user_icon_large)
                .error(R.drawable.user_icon_large)
                .into(holder.userPicture);
        // The position is read at tap time, not captured at bind time, because rows can move
        // without being rebound; it is RecyclerView.NO_POSITION (-1) after a change not yet laid
        // out, and that value reaches the listener unchanged.
        holder.container.setOnClickListener(v -> onUserClickListener.onUserClicked(holder.getAdapterPosition()));
    }

    //***************************************************************************************

    @Override
    public int getItemCount() {
        return users.size();
    }

    //***************************************************************************************

    static class StudentHolder extends RecyclerView.ViewHolder {

        /**
         * Views are found once per holder, so each bind only sets their values.
         */
        final View container;
        final ImageView userPicture;
        final TextView userFullName;
        final TextView userDocumentId;
        final TextView userTypeName;

        StudentHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            userPicture = itemView.findViewById(R.id.userPicture);
            userFullName = itemView.findViewById(R.id.userFullname);
            userDocumentId = itemView.findViewById(R.id.userId);
            userTypeName = itemView.findViewById(R.id.userTypeName);
        }
    }
}

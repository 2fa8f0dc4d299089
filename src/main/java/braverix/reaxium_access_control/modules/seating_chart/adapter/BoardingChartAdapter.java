/*
 * Shows boarding passengers in a RecyclerView, with one row per passenger giving full name,
 * document id, assigned seat and photo. onBindViewHolder fills each row and tracks a single
 * highlighted position. When a BottomReachedRecyclerView is set, it is told each time the last row
 * binds. Photos load through the shared Volley ImageLoader into a bitmap cache keyed by user.
 * refreshList swaps the whole list and redraws it, and getBoardingChartList returns the list
 * currently shown.
 */
package braverix.reaxium_access_control.modules.seating_chart.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.listeners.BottomReachedRecyclerView;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.holder.UserHolder;
import braverix.reaxium_access_control.modules.admin.listeners.OnUserClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoardingChartAdapter extends RecyclerView.Adapter<UserHolder> {

    private List<User> passengerList;
    private Context mContext;

    /**
     * Bitmaps already downloaded, keyed by user id, so rebinding a row does not request the same
     * image again.
     */
    private Map<Long, Bitmap> photosInCache = new HashMap<>();
    private ImageLoader mImageLoader;

    /**
     * Position of the highlighted row; NO_POSITION means no row is highlighted.
     */
    private int selectedPos = RecyclerView.NO_POSITION;
    private OnUserClickListener onUserClickListener;
    private BottomReachedRecyclerView bottomReachedRecyclerView;

    public BoardingChartAdapter(Context mContext, OnUserClickListener onUserClickListener, List<User> passengers) {
        this.mContext = mContext;
        this.onUserClickListener = onUserClickListener;
        this.passengerList = passengers;
        this.mImageLoader = MySingletonUtil.getInstance(mContext).getImageLoader();
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.boarding_passenger, parent, false);

        return new UserHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final UserHolder holder, int position) {
        final User user = passengerList.get(position);
        if (user != null) {
            // Selection state is recomputed on every bind, so a recycled view does not keep
            // another row's highlight.
            holder.itemView.setSelected(selectedPos == position);

            if (bottomReachedRecyclerView != null) {
                // Fires each time the last row is bound; with 20 passengers that is position 19.
                if (position == (passengerList.size() - 1)) {
                    bottomReachedRecyclerView.onBottomReached(position);
                }
            }

            holder.userFullName.setText(user.getFirstName() + " " + user.getSecondName() + " " + user.getFirstLastName() + " " + user.getSecondLastName());
            holder.userIdNumber.setText(user.getDocumentId());

            // Rows without an assigned seat get an empty seat label, and seatName is null-checked
            // before each use.
            if (user.getAssignedSeat() != null) {
                if (holder.seatName != null) {
                    holder.seatName.setText(user.getAssignedSeat().getRow() + " - " + user.getAssignedSeat().getName());
                }
            } else {
                if (holder.seatName != null) {
                    holder.seatName.setText("");
                }
            }

            holder.mUserInfoContainer.setOnClickListener(view -> {
                // Both the old and the new position are notified, so the previous row loses its
                // highlight and the tapped row gains it when rebound. The listener receives the
                // position captured at bind time.
                notifyItemChanged(selectedPos);
                selectedPos = holder.getLayoutPosition();
                notifyItemChanged(selectedPos);
                onUserClickListener.onUserClicked(position);
            });

            // Reset to the layout's placeholder first so a recycled row does not show another
            // passenger's photo.
            holder.userPhoto.setImageResource(R.drawable.user_avatar_thumnail);
            if (user.getPhoto() != null && !"".equals(user.getPhoto())) {
                // A cache hit is drawn at once; a miss starts an asynchronous load whose bitmap is
                // stored under the user id.
                if (!photosInCache.containsKey(user.getUserId().longValue())) {
                    mImageLoader.get(user.getPhoto(), new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                            Bitmap bitmap = imageContainer.getBitmap();
                            if (bitmap != null) {
                                photosInCache.put(user.getUserId().longValue(), bitmap);
                                int current = holder.getAdapterPosition();
                                // The holder may have been rebound to another passenger before the
                                // image arrives, so the bitmap is drawn only if the holder's
                                // current position still holds this same User object.
                                if (current != RecyclerView.NO_POSITION && current < passengerList.size()
                                        && passengerList.get(current) == user) {
                                    holder.userPhoto.setImageBitmap(bitmap);
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A failed load leaves the placeholder avatar and caches nothing, so
                            // the next bind tries again.
                            Log.e(GGGlobalValues.TRACE_ID, "", volleyError);
                        }
                    });
                } else {
                    holder.userPhoto.setImageBitmap(photosInCache.get(user.getUserId().longValue()));
                }
            }
        }
    }

    public void refreshList(List<User> passengers) {
        this.passengerList = passengers;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return passengerList.size();
    }

    public List<User> getBoardingChartList() {
        return passengerList;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}

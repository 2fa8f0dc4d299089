/*
 * Shows route users in a RecyclerView, choosing one of three row layouts by each bean's traffic
 * type and filling in name, department, document id, access time, stop name and photo.
 * getItemViewType reads the traffic type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the holder, using placeholder texts when the user or stop is missing.
 * Photos come through a shared Volley ImageLoader, and each image view is tagged with its URL so
 * that a late response for a recycled row is dropped.
 */
package braverix.reaxium_access_control.modules.admin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.model.UserRelatedToTheRouteBean;
import braverix.reaxium_access_control.modules.admin.holder.UserRelatedWithTheRouteHolder;

import java.util.List;

public class UserRelatedWithTheRouteAdapter extends RecyclerView.Adapter<UserRelatedWithTheRouteHolder> {

    private List<UserRelatedToTheRouteBean> usersInRoute;
    private static final int IN_TYPE = 1;
    private static final int OUT_TYPE = 2;
    private static final int TO_GET_OUT_TYPE = 3;
    /**
     * Overwritten on every getItemViewType call, while onCreateViewHolder uses its own viewType
     * parameter and not this field.
     */
    private int viewType = IN_TYPE;
    private Context context;
    /**
     * Picture Loading System
     */
    private ImageLoader mImageLoader;

    /**
     * The list is kept by reference, so changes the caller makes to it show up once the adapter is
     * notified.
     */
    public UserRelatedWithTheRouteAdapter(Context context, List<UserRelatedToTheRouteBean> usersInRoute) {
        this.usersInRoute = usersInRoute;
        this.context = context;
        // Picture Loading System
        mImageLoader = MySingletonUtil.getInstance(context).getImageLoader();
    }

    @Override
    public UserRelatedWithTheRouteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        switch (viewType){
            case IN_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_in_list_item_bus, parent, false);
                break;
            case OUT_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_out_list_item_bus, parent, false);
                break;
            case TO_GET_OUT_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_to_get_out_list_item_bus, parent, false);
                break;

        }

        return new UserRelatedWithTheRouteHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // The traffic type becomes the RecyclerView view type, so a bean with traffic type 2 is
        // shown with the user_out_list_item_bus layout.
        viewType = usersInRoute.get(position).getTrafficType();

        return viewType;
    }

    @Override
    public void onBindViewHolder(final UserRelatedWithTheRouteHolder holder, int position) {
        UserRelatedToTheRouteBean bean = usersInRoute.get(position);
        // Null entries return before any of the holder's views are touched.
        if(bean == null){
            return;
        }

        if(bean.getUser() != null){
            // Joins first name and first last name with a space, and a null part appears as the
            // text "null".
            String name = bean.getUser().getFirstName()+" "+bean.getUser().getFirstLastName();
            holder.userNameText.setText(name);


            if(bean.getUser().getDepartment() !=null && bean.getUser().getDepartment().getDepartmentName() !=null){
                holder.userDepartment.setText( bean.getUser().getDepartment().getDepartmentName());
            }else{
                // Without a department name, the fallback text comes from
                // GGUtil.replaceWordWithMeaning given the Grade resource string and "Unknown
                // Grade".
                holder.userDepartment.setText(GGUtil.replaceWordWithMeaning(context.getString(R.string.Grade),"Unknown Grade",context));
            }
            holder.userDocumentText.setText("PASSENGER ID:"+bean.getUser().getDocumentId());

            holder.accessTimeText.setText(bean.getAccessTime());
            if(bean.getStops() !=null){
                holder.stopNameText.setText(bean.getStops().getStopName());
            }else{
                holder.stopNameText.setText("No stop info available");
            }
            final String photoUrl = bean.getUser().getPhoto();
            // Setting the URL tag and the default avatar before any request keeps a recycled view
            // from showing the previous row's photo while the new one loads.
            holder.userPhoto.setTag(photoUrl);
            holder.userPhoto.setImageResource(R.drawable.user_avatar_thumnail);
            // A null or empty photo URL skips the request and leaves the default avatar.
            if(bean.getUser().getPhoto() != null && !"".equals(bean.getUser().getPhoto())){
                mImageLoader.get(bean.getUser().getPhoto(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        Bitmap bitmap = response.getBitmap();
                        // Volley may first call back with a null bitmap when the image is not
                        // cached, and that call is ignored. The tag check drops a response once
                        // the view has been rebound to another URL.
                        if(bitmap !=null && photoUrl.equals(holder.userPhoto.getTag())){
                            holder.userPhoto.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }

        }else{
            holder.userNameText.setText("Not Assigned user");
            holder.userDocumentText.setText("");
            holder.accessTimeText.setText("");
            // A null tag makes any pending photo response from an earlier bind fail the URL check
            // in onResponse.
            holder.userPhoto.setTag(null);
            holder.userPhoto.setImageResource(R.drawable.user_avatar_thumnail);
            holder.userDepartment.setText(GGUtil.replaceWordWithMeaning(context.getString(R.string.Grade),"Unknown Grade",context));
            if(bean.getStops() !=null){
                holder.stopNameText.setText(bean.getStops().getStopName());
            }else{
                holder.stopNameText.setText("No stop info available");
            }

        }
    }

    @Override
    public int getItemCount() {
        return usersInRoute.size();
    }
}

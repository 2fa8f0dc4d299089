/*
 * Holds the views of one list row that shows a user tied to a route: access time, photo, name,
 * document number, department and stop name. The constructor looks up each view once, so the
 * adapter can fill a row without searching the layout again.
 */
package braverix.reaxium_access_control.modules.admin.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;

import braverix.reaxium_access_control.R;

public class UserRelatedWithTheRouteHolder extends RecyclerView.ViewHolder {

    public LinearLayout allContainer;
    public TextView accessTimeText;
    public ImageView userPhoto;
    public TextView userNameText;
    public TextView userDocumentText;
    public TextView userDepartment;
    public TextView stopNameText;
    public ImageLoader imageLoader;


    public UserRelatedWithTheRouteHolder(View itemView) {
        super(itemView);
        setViews(itemView);
    }


    /**
     * Each field is bound to its view id in the row layout.
     */
    private void setViews(View convertView) {
        allContainer = (LinearLayout) convertView.findViewById(R.id.allContainer);
        accessTimeText = (TextView) convertView.findViewById(R.id.access_time);
        userPhoto = (ImageView) convertView.findViewById(R.id.user_photo);
        userNameText = (TextView) convertView.findViewById(R.id.user_name);
        userDocumentText = (TextView) convertView.findViewById(R.id.user_id_number);
        stopNameText = (TextView) convertView.findViewById(R.id.stop_name);
        userDepartment = (TextView) convertView.findViewById(R.id.user_department_name);
    }

}

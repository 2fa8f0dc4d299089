package braverix.reaxium_access_control.modules.admin.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;

/**
 * Row views for a user (passenger, person in a crisis, boarding student): container, name,
 * document number, status, grade, seat and photo. The row layouts differ, so any view a layout
 * lacks stays null.
 */
public class UserHolder extends RecyclerView.ViewHolder {

    public View mUserInfoContainer;
    public TextView userFullName;
    public TextView userIdNumber;
    public TextView itemPersonStatus;
    public TextView grade;
    public TextView seatName;
    public ImageView userPhoto;


    public UserHolder(View itemView) {
        super(itemView);
        setViews(itemView);
    }


    private void setViews(View convertView) {
        mUserInfoContainer = convertView.findViewById(R.id.user_info_container);
        userFullName = (TextView) convertView.findViewById(R.id.user_full_name);
        userIdNumber = (TextView) convertView.findViewById(R.id.user_id_number);
        itemPersonStatus = (TextView) convertView.findViewById(R.id.itemPersonStatus);
        grade = (TextView) convertView.findViewById(R.id.grade);
        seatName = (TextView) convertView.findViewById(R.id.seatName);
        userPhoto = (ImageView) convertView.findViewById(R.id.user_photo);
    }

}

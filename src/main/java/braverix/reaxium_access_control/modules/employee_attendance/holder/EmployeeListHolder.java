/*
 * Fills one employee row of a list from a User: photo, full name, document ID, readable name of
 * the last attendance type, an ONLINE/OFFLINE status in green or red, last access time, and a
 * "Main User" label when the row shows the signed-in user. The signed-in user is read once, when
 * the holder is built. The image loader is fetched on each bind and must be set before the photo
 * is requested. Tapping the row container passes the bound User to the listener.
 */
package braverix.reaxium_access_control.modules.employee_attendance.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.enums.AttendanceType;
import braverix.reaxium_access_control.framework.holder.T4SSHolder;
import braverix.reaxium_access_control.framework.listeners.OnItemInHolderSelected;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.model.User;

import java.util.Objects;

public class EmployeeListHolder extends T4SSHolder<User> {

    LinearLayout container;
    ImageView userPicture;
    TextView userFUllName;
    TextView userDocumentId;
    TextView attendanceStatus;
    TextView attendanceTime;
    TextView mainUserFlag;
    TextView attendanceType;
    private ImageLoader mImageLoader;
    private ImageLoader.ImageContainer photoRequest;
    /**
     * Read once per holder, so rows already created do not see a later change of session user. It
     * may be null, and the main-user check allows for that.
     */
    private final User userInSession;


    public EmployeeListHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.employee_item_container);
        userPicture =  itemView.findViewById(R.id.user_photo);
        userFUllName = itemView.findViewById(R.id.user_full_name);
        userDocumentId = itemView.findViewById(R.id.user_id_number);
        attendanceStatus = itemView.findViewById(R.id.attendance_status);
        attendanceTime = itemView.findViewById(R.id.attendanceTime);
        mainUserFlag = itemView.findViewById(R.id.main_user_flag);
        attendanceType = itemView.findViewById(R.id.attendance_type);
        userInSession = GGUtil.getUserInSession(itemView.getContext());
    }

    @Override
    public void setViewValues(User employeeObject, OnItemInHolderSelected listener, Context context) {
        mImageLoader = MySingletonUtil.getInstance(context).getImageLoader();
        setUserPhoto(employeeObject);
        userFUllName.setText(employeeObject.getFirstName() + " " + employeeObject.getFirstLastName());
        userDocumentId.setText(employeeObject.getDocumentId());
        // A last attendance type that is not the name of an AttendanceType constant, including
        // null, leaves the field empty, because Enum.valueOf throws for any such value.
        String attendanceTypeName = "";
        try {
            attendanceTypeName = AttendanceType.valueOf(employeeObject.getLastAttendanceType()).getAttendanceTypeName();
        } catch (IllegalArgumentException | NullPointerException e) {
            attendanceTypeName = "";
        }
        attendanceType.setText(attendanceTypeName);
        // ONLINE/OFFLINE follows only the isOnBoard flag, not the last attendance type shown
        // above.
        if(employeeObject.isOnBoard()){
            attendanceStatus.setText("ONLINE");
            attendanceStatus.setTextColor(context.getResources().getColor(R.color.background_material_green));
        }else{
            attendanceStatus.setText("OFFLINE");
            attendanceStatus.setTextColor(context.getResources().getColor(R.color.red));
        }
        attendanceTime.setText(employeeObject.getLastAccess());
        // Objects.equals avoids a NullPointerException when either id is null, and it treats two
        // null ids as equal.
        if(userInSession != null && Objects.equals(userInSession.getUserId(), employeeObject.getUserId())){
            mainUserFlag.setText("Main User");
        }else{
            mainUserFlag.setText("");
        }
        // Each bind replaces the earlier listener, so a reused holder reports the User it
        // currently shows.
        container.setOnClickListener(v -> listener.onClick(employeeObject));
    }

    private void setUserPhoto(User employeeObject) {
        // The placeholder is set first so that a user without a photo, or with a failed download,
        // does not keep the previous user's picture.
        userPicture.setImageResource(R.drawable.user_icon_large);
        // Cancelling the request from the previous bind keeps a late response for that user from
        // overwriting this row.
        if (photoRequest != null) {
            photoRequest.cancelRequest();
            photoRequest = null;
        }
        if(employeeObject.getPhoto() != null && !"".equals(employeeObject.getPhoto())) {
            photoRequest = mImageLoader.get(employeeObject.getPhoto(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    // Volley's ImageLoader can call onResponse with a null bitmap while the image
                    // is not yet cached, so the placeholder stays until a real bitmap arrives.
                    if (bitmap != null) {
                        userPicture.setImageBitmap(bitmap);
                    }
                }
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }
}

/*
 * Binds one User to a list row. It shows the first name and first last name joined by a space, the
 * document id and the user type name, and loads the photo through the shared Volley ImageLoader. A
 * click on the row container is forwarded to the listener's onClick with this user. The photo
 * starts as a default icon and is replaced asynchronously. mPhotoUser records which user the row
 * last bound, so an image arriving late for an earlier user is dropped.
 */
package braverix.reaxium_access_control.modules.attendance.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.holder.T4SSHolder;
import braverix.reaxium_access_control.framework.listeners.OnItemInHolderSelected;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.model.User;

public class UserListHolder extends T4SSHolder<User> {

    /**
     * Refreshed from the MySingletonUtil instance on every bind, so the holder needs no context
     * when it is constructed.
     */
    private ImageLoader mImageLoader;

    /**
     * The callback compares it by reference with the user it was requested for; rebinding the row
     * to another user object makes older responses no-ops.
     */
    private User mPhotoUser;

    @BindView(R.id.container)
    LinearLayout container;

    @BindView(R.id.userPicture)
    ImageView userPicture;

    @BindView(R.id.userFullname)
    TextView userFUllName;

    @BindView(R.id.userId)
    TextView userDocumentId;

    @BindView(R.id.userTypeName)
    TextView userTypeName;

    public UserListHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setViewValues(final User user, final OnItemInHolderSelected onItemInHolderSelected, Context context) {

        // Must be assigned before setUserPhoto, which uses it to start the request.
        mImageLoader = MySingletonUtil.getInstance(context).getImageLoader();

        setUserPhoto(user);

        //set the user full Name
        userFUllName.setText(user.getFirstName() + " " + user.getFirstLastName());

        //set the document id
        userDocumentId.setText(user.getDocumentId());
        // getUserType() must not return null here, or binding the row throws NullPointerException.
        userTypeName.setText(user.getUserType().getUserTypeName());

        //setOnClickListener for row "container"
        container.setOnClickListener(click -> onItemInHolderSelected.onClick(user));

    }

    /**
     * Resets the picture to the default icon before anything else, so a reused row never shows the
     * previous user's photo while the new one loads. A null or empty photo URL keeps the icon.
     */
    private void setUserPhoto(User user){
        //set the user photo
        userPicture.setImageResource(R.drawable.user_icon_large);
        // Set before mImageLoader.get, because Volley can call onResponse synchronously from its
        // cache inside get, and the check there must already see this user.
        mPhotoUser = user;
        if (user.getPhoto() != null && !"".equals(user.getPhoto())) {
            mImageLoader.get(user.getPhoto(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    // Volley can answer first with a null bitmap when the image is not cached, so
                    // only a real bitmap replaces the placeholder, and only while this row still shows that user.
                    if (bitmap != null && mPhotoUser == user) {
                        userPicture.setImageBitmap(bitmap);
                    }
                }

                // On failure the default icon set at the start of setUserPhoto simply remains.
                @Override
                public void onErrorResponse(VolleyError error){
                    //not necessary to Implements
                }
            });
        }
    }
}

package braverix.reaxium_access_control.modules.attendance.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

/**
 * Binds the user's name, document id, department, photo and photo loader views of the dialog.
 * unbind() clears them and may run only once.
 */
public class UserDismissalDialog_ViewBinding implements Unbinder {
    private UserDismissalDialog target;

    public UserDismissalDialog_ViewBinding(UserDismissalDialog target) {
        // Binds against the window's decor view, so the dialog's content must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public UserDismissalDialog_ViewBinding(UserDismissalDialog target, View source) {
        this.target = target;

        // Throws if an id is missing or its view has another type.
        target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
        target.userDocumentId = Utils.findRequiredViewAsType(source, R.id.userDocumentId, "field 'userDocumentId'", TextView.class);
        target.userDepartmentName = Utils.findRequiredViewAsType(source, R.id.userDepartment, "field 'userDepartmentName'", TextView.class);
        target.userPhoto = Utils.findRequiredViewAsType(source, R.id.user_photo, "field 'userPhoto'", ImageView.class);
        target.userPhotoLoader = Utils.findRequiredViewAsType(source, R.id.user_image_loader, "field 'userPhotoLoader'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        UserDismissalDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.userName = null;
        target.userDocumentId = null;
        target.userDepartmentName = null;
        target.userPhoto = null;
        target.userPhotoLoader = null;
    }
}

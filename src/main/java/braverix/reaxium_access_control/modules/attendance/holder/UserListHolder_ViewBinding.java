/*
 * Connects UserListHolder's five annotated view fields to views inside a user row and later
 * releases them. The constructor finds each view by id and requires it to exist with the expected
 * type. unbind drops the target and nulls each field so the holder no longer references the row's
 * views.
 */
package braverix.reaxium_access_control.modules.attendance.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

public class UserListHolder_ViewBinding implements Unbinder {

    private UserListHolder target;

    public UserListHolder_ViewBinding(UserListHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view's class differs, and
        // names the field in the error message.
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
        target.userPicture = Utils.findRequiredViewAsType(source, R.id.userPicture, "field 'userPicture'", ImageView.class);
        target.userFUllName = Utils.findRequiredViewAsType(source, R.id.userFullname, "field 'userFUllName'", TextView.class);
        target.userDocumentId = Utils.findRequiredViewAsType(source, R.id.userId, "field 'userDocumentId'", TextView.class);
        target.userTypeName = Utils.findRequiredViewAsType(source, R.id.userTypeName, "field 'userTypeName'", TextView.class);

    }

    @Override
    public void unbind() {
        UserListHolder target = this.target;
        // Calling unbind a second time throws, since target was set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.container = null;
        target.userPicture = null;
        target.userFUllName = null;
        target.userDocumentId= null;
        target.userTypeName = null;
    }
}

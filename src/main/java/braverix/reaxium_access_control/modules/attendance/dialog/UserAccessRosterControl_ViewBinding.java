/*
 * Binds a roster dialog's two RecyclerViews and its go-back button to the dialog's fields, so that
 * a tap on the button calls dismissDialog. The constructor does all the binding, and unbind clears
 * it again; unbind can run only once per instance.
 */
package braverix.reaxium_access_control.modules.attendance.dialog;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

public class UserAccessRosterControl_ViewBinding implements Unbinder {
    private UserAccessRosterControl target;

    private View goBackAttendanceView;

    public UserAccessRosterControl_ViewBinding(UserAccessRosterControl target) {
        // The decor view is the root of the dialog's window, so the id lookups below search the
        // dialog's whole content.
        this(target, target.getWindow().getDecorView());
    }

    public UserAccessRosterControl_ViewBinding(final UserAccessRosterControl target, View source) {
        this.target = target;

        View view;
        // A missing id or a view of another type throws here, and the quoted text names the field
        // in the error.
        target.userInList = Utils.findRequiredViewAsType(source, R.id.attendanceListIn, "field 'userInList'", RecyclerView.class);
        target.userOUTList = Utils.findRequiredViewAsType(source, R.id.attendanceListOUT, "field 'userOUTList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.goBackAttendance, "method 'dismissDialog'");
        goBackAttendanceView = view;
        // The debouncing listener ignores rapid repeat taps, so dismissDialog is not called twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dismissDialog();
            }
        });
    }

    @Override
    public void unbind() {
        UserAccessRosterControl target = this.target;
        // The first unbind sets target to null, so any later call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.userInList = null;
        target.userOUTList = null;

        // Removing the listener stops the button from keeping a reference to the dialog after
        // unbinding.
        goBackAttendanceView.setOnClickListener(null);
        goBackAttendanceView = null;
    }
}

/*
 * Connects SelectTheActivityHolder's five annotated view fields to views inside a row layout and
 * later releases them. The constructor resolves each field by its layout id and requires the view
 * to exist with the declared type. unbind drops the target and nulls every field so the holder
 * stops referencing the row's views.
 */
package braverix.reaxium_access_control.modules.attendance.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

public class SelectTheActivityHolder_ViewBinding implements Unbinder {

    private SelectTheActivityHolder target;

    public SelectTheActivityHolder_ViewBinding(SelectTheActivityHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view is not of the given
        // class, naming the field in the message.
        target.container = Utils.findRequiredViewAsType(source, R.id.selectTheActivityContainer, "field 'container'", LinearLayout.class);
        target.activityTitle = Utils.findRequiredViewAsType(source, R.id.activityTitle, "field 'activityTitle'", TextView.class);
        target.activityCode = Utils.findRequiredViewAsType(source, R.id.activityCode, "field 'activityCode'", TextView.class);
        target.activityRowCounter = Utils.findRequiredViewAsType(source, R.id.rowCounter, "field 'activityRowCounter'", TextView.class);
        target.containerSelector = Utils.findRequiredViewAsType(source, R.id.item_selector, "field 'containerSelector'", RelativeLayout.class);
    }


    @Override
    public void unbind() {
        SelectTheActivityHolder target = this.target;
        // unbind is one-shot: after the first call target is null, so any later call throws
        // instead of repeating the clearing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so the binding itself holds no reference to the
        // holder once unbind has run.
        this.target = null;
        target.container = null;
        target.activityTitle = null;
        target.activityCode = null;
        target.activityRowCounter = null;
        target.containerSelector = null;
    }
}

/*
 * Connects SelectPlaceHolder's four annotated view fields to views inside a row layout and later
 * releases them. The constructor looks each view up by id and requires it to exist with the stated
 * type. unbind nulls the fields so the holder no longer references those views.
 */
package braverix.reaxium_access_control.modules.attendance.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import braverix.reaxium_access_control.R;

public class SelectPlaceHolder_ViewBinding implements Unbinder {

    private SelectPlaceHolder target;

    public SelectPlaceHolder_ViewBinding(SelectPlaceHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another class; the
        // quoted field name appears in that error message.
        target.container = Utils.findRequiredViewAsType(source, R.id.selectTheDepartmentContainer, "field 'container'", LinearLayout.class);
        target.placeName = Utils.findRequiredViewAsType(source, R.id.placeName, "field 'placeName'", TextView.class);
        target.placeRowCounter = Utils.findRequiredViewAsType(source, R.id.rowCounter, "field 'placeRowCounter'", TextView.class);
        target.containerSelector = Utils.findRequiredViewAsType(source, R.id.item_selector, "field 'containerSelector'", RelativeLayout.class);
    }


    @Override
    public void unbind() {
        SelectPlaceHolder target = this.target;
        // A binding can be cleared only once; a second unbind finds target already null and
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.container = null;
        target.placeName = null;
        target.placeRowCounter = null;
        target.containerSelector = null;
    }
}

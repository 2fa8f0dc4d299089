/*
 * Fills one list row from a Places item: the name goes into placeName and a row label derived from
 * the place id goes into placeRowCounter. A click on the row container paints the selector area
 * with the dark primary color and then reports the place to the listener with a true flag. The
 * annotated view fields are assigned by SelectPlaceHolder_ViewBinding, which looks each one up by
 * the same id.
 */
package braverix.reaxium_access_control.modules.attendance.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.holder.T4SSHolder;
import braverix.reaxium_access_control.framework.listeners.OnItemInHolderSelected;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.modules.attendance.model.Places;

public class SelectPlaceHolder extends T4SSHolder<Places> {

    @BindView(R.id.selectTheDepartmentContainer) protected LinearLayout container;
    @BindView(R.id.placeName) protected TextView placeName;
    @BindView(R.id.rowCounter) protected TextView placeRowCounter;
    @BindView(R.id.item_selector) protected RelativeLayout containerSelector;

    public SelectPlaceHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setViewValues(final Places places, final OnItemInHolderSelected onItemInHolderSelected,final Context context) {
        placeName.setText(places.getPlaceName());
        // The label is whatever GGUtil.getCharForNumber returns for the id, followed by a period,
        // so it follows the place id rather than the row's position in the list.
        placeRowCounter.setText(GGUtil.getCharForNumber(places.getId()) + ".");
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The color is read when the click happens, from the context captured at bind
                // time, and is applied before the listener runs.
                containerSelector.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
                onItemInHolderSelected.onSelected(places, true);
            }
        });
    }

}

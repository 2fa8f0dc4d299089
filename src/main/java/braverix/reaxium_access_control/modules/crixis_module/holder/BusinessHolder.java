/*
 * Caches the views of one business row in a RecyclerView list so the adapter can rebind the row
 * without repeated lookups; the constructor resolves the container, name label and checkbox once.
 */
package braverix.reaxium_access_control.modules.crixis_module.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.model.Business;

public class BusinessHolder extends RecyclerView.ViewHolder {

  public LinearLayout businessItemContainer;
  public TextView businessName;
  public CheckBox isBusinessSelected;

  public BusinessHolder(View view){
    super(view);
    setViews(view);
  }

  private void setViews(View view){
    businessItemContainer = view.findViewById(R.id.business_item_container);
    businessName = view.findViewById(R.id.business_name);
    isBusinessSelected = view.findViewById(R.id.is_business_selected);
  }

  /**
   * Writes only the name. The checkbox is left untouched, so on a recycled row it keeps whatever
   * checked state it had until the caller sets it.
   */
  public void setDetails(Business _business){
    businessName.setText(_business.getBusinessName());
  }

}

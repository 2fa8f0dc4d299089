/*
 * Binds one crisis to a RecyclerView row. The container and three text views are looked up once in
 * the constructor, and each setDetails call then copies the crisis name, description and creation
 * time into them.
 */
package braverix.reaxium_access_control.modules.crixis_module.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.crixis_module.model.Crisis;

import java.util.Locale;

public class CrisisHolder extends RecyclerView.ViewHolder{

  public LinearLayout crisisItemContainer;
  public TextView crisisName;
  public TextView crisisDescription;
  public TextView crisisCreatedAt;

  public CrisisHolder(View view){
    super(view);
    setViews(view);
  }

  private void setViews(View view){
    crisisItemContainer = view.findViewById(R.id.crisis_item_container);
    crisisName = view.findViewById(R.id.crisis_name);
    crisisDescription = view.findViewById(R.id.crisis_description);
    crisisCreatedAt = view.findViewById(R.id.crisis_created_date);
  }

  public void setDetails(Crisis crisis){
    crisisName.setText(crisis.getCrisisName());
    crisisDescription.setText(crisis.getCrisisDescription());
    // Formatting with %s turns a null creation time into the literal text null, followed by the
    // trailing space. The two setText calls above instead pass their raw values straight through.
    crisisCreatedAt.setText(String.format(Locale.US, "%s ", crisis.getCreatedAt()));
  }

}

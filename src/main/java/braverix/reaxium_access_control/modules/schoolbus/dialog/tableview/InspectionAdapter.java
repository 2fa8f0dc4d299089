/*
 * RecyclerView adapter that shows inspection items, each with an id, a description and an OK/NOK
 * radio group, alternating between two row layouts by position. The view holder's group listener
 * writes the user's choice back into the InspectionModel at the holder's position.
 * onBindViewHolder reads that stored value to re-check and tint the matching button whenever a row
 * is bound. Per-button listeners tint OK green and NOK red while checked and clear the tint when
 * unchecked. The model list is held by reference, so changes made through the radio groups land in
 * the caller's list objects.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog.tableview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;

import java.util.List;

public class InspectionAdapter extends RecyclerView.Adapter<InspectionAdapter.ViewHolder> {

    private Context context;
    private List<InspectionModel> inspectionModelList;

    /**
     * View type codes returned by getItemViewType and used to choose a row layout.
     */
    private static final int EVEN_ITEM = 0;
    private static final int ODD_ITEM = 1;

    /**
     * Tints are built once per adapter and shared by all rows.
     */
    private ColorStateList greenColorStateList = ColorStateList.valueOf(Color.GREEN);
    private ColorStateList redColorStateList = ColorStateList.valueOf(Color.RED);

    public InspectionAdapter(Context context, List<InspectionModel> inspectionModelList) {
        this.context = context;
        this.inspectionModelList = inspectionModelList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView id_tv;
        public TextView inspection_item_tv;

        public RadioGroup radioGroup;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            id_tv = itemView.findViewById(R.id.id_tv);
            inspection_item_tv = itemView.findViewById(R.id.inspection_item_tv);

            radioGroup = itemView.findViewById(R.id.radio_group);

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkRadioButtonId) {

                    // The model is looked up by the holder's current adapter position, so the
                    // choice is stored in the item this row is showing now.
                    InspectionModel inspectionModel = inspectionModelList.get(getAdapterPosition());
                    int intId = radioGroup.getCheckedRadioButtonId();

                    // Only a real checked id is handled; RadioGroup reports -1 when nothing is
                    // checked.
                    if (intId != -1 && intId != 0) {

                        RadioButton radioButton = radioGroup.findViewById(intId);
                        if (radioButton != null) {
                            String s = radioButton.getText().toString();
                            if (s != null) {
                                // The choice comes from the button's label: "OK" stores 1 and any
                                // other label stores 2. For example, tapping NOK stores 2, and the
                                // next bind checks that button and tints it red.
                                if ("OK".equals(s)) {
                                    inspectionModel.setSelectedRadioButton(1);
                                    inspectionModel.setStatus(radioGroup);
                                } else {
                                    inspectionModel.setSelectedRadioButton(2);
                                    inspectionModel.setStatus(radioGroup);
                                }
                            }
                        }
                    }
                }
            });
        }
        }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        // Position 3 gives 3 % 2 = 1, so the row inflates item_odd_layout. getItemViewType here
        // returns only 0 or 1, so the default layout serves other type codes.
        switch (viewType) {
            case EVEN_ITEM:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_even_layout, parent, false);
                break;
            case ODD_ITEM:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_odd_layout, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_layout, parent, false);
                break;
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // A null or empty list leaves the row unbound.
        if (inspectionModelList == null || inspectionModelList.size() <= 0) {
            return;
        }

        InspectionModel inspectionModel = inspectionModelList.get(position);
        holder.id_tv.setText(inspectionModel.getId());
        holder.inspection_item_tv.setText(inspectionModel.getInspectionItem());

        // Looks up the group and its two buttons by id inside the holder's row view.
        RadioGroup radioGroup = holder.radioGroup.findViewById(R.id.radio_group);
        RadioButton radioButtonOK = (RadioButton) radioGroup.findViewById(R.id.radio_ok);
        RadioButton radioButtonNok = (RadioButton) radioGroup.findViewById(R.id.radio_nok);

        // Restore the selected state of the radio button for this item

        if (inspectionModel.getSelectedRadioButton() == 1) {
            // A stored 1 checks OK and 2 checks NOK; any other value, such as 0 for an unanswered
            // item, skips both branches.
            radioButtonOK.setChecked(true);
            // The tint is set explicitly so a restored row shows its colour without relying on a
            // change event.
            radioButtonOK.setButtonTintList(greenColorStateList);
        } else if (inspectionModel.getSelectedRadioButton() == 2) {
            radioButtonNok.setChecked(true);

            radioButtonNok.setButtonTintList(redColorStateList);
        }

        if (radioButtonOK.isChecked()) {
            // Passing the already checked button's id keeps the group's checked id in line with
            // the button set above.
            holder.radioGroup.check(radioButtonOK.getId());
        } else if (radioButtonNok.isChecked()) {
            holder.radioGroup.check(radioButtonNok.getId());
        }


        // Listeners are replaced on every bind, so a recycled row always uses this adapter's
        // tints. Unchecking sets the tint to null, which returns the button to its default look.
        radioButtonOK.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    compoundButton.setButtonTintList(greenColorStateList);
                } else {
                    compoundButton.setButtonTintList(null);
                }
            }
        });

        radioButtonNok.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    compoundButton.setButtonTintList(redColorStateList);
                } else {
                    compoundButton.setButtonTintList(null);
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        // No null check here, so the list given to the constructor must not be null.
        return inspectionModelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions (0, 2, 4...) get EVEN_ITEM and odd ones get ODD_ITEM, which makes the row
        // layouts alternate.
        return (position % 2 == 0) ? EVEN_ITEM : ODD_ITEM;
    }


}

/*
 * Binds a list of InspectionModel items to RecyclerView rows, each showing the item text, a
 * three-way radio group and an edit icon, with rows alternating between two layouts by position
 * parity. Choosing a radio button writes a code of 1, 2 or 3 into the model at the row's adapter
 * position, and onBindViewHolder reads that code back to check and tint the matching button. The
 * edit icon opens a comment dialog for the row. A submitted comment is stored on the model and all
 * rows are redrawn, so the icon switches to its filled form.
 */
package braverix.reaxium_access_control.modules.inspection.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.inspection.dialog.InspectionCommentDialog;
import braverix.reaxium_access_control.modules.inspection.model.InspectionModel;

import java.util.List;

public class InspectionAdapter extends RecyclerView.Adapter<InspectionAdapter.ViewHolder> {
    /**
     * View type codes that getItemViewType picks from position parity and onCreateViewHolder maps
     * to the even and odd layouts.
     */
    private static final int EVEN_ITEM = 0;
    private static final int ODD_ITEM = 1;
    /**
     * The list reference passed in by the caller is kept, not copied; the radio listener and the
     * comment dialog write into its elements.
     */
    private List<InspectionModel> inspectionModelList;
    /**
     * Tints for a checked button: green for code 1, red for code 2, dark gray for code 3.
     */
    private ColorStateList greenColorStateList = ColorStateList.valueOf(Color.GREEN);
    private ColorStateList redColorStateList = ColorStateList.valueOf(Color.RED);
    private ColorStateList grayColorStateList = ColorStateList.valueOf(Color.DKGRAY);
    /**
     * Kept only so showCommentDialog can build the dialog.
     */
    private Context context;



    public InspectionAdapter(Context context, List<InspectionModel> inspectionModelList) {
        this.context = context;
        this.inspectionModelList = inspectionModelList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;

        switch (viewType) {
            case EVEN_ITEM:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_even_layout, parent, false);
                break;
            case ODD_ITEM:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_odd_layout, parent, false);
                break;
            // getItemViewType returns only the two codes above, so this fallback layout is reached
            // only if that method changes.
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
                break;
        }


        return new ViewHolder(itemView);
    }

    /**
     * Caches the three views of one row and installs the group and icon listeners once per holder;
     * because holders are recycled, the listeners look up their row through getAdapterPosition at
     * event time rather than capturing a position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView inspection_item_tv;
        public RadioGroup radioGroup;
        public ImageView iconEdit;

        public ViewHolder(View view) {
            super(view);
            inspection_item_tv = (TextView) view.findViewById(R.id.inspection_item_tv);
            radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
            iconEdit = (ImageView) view.findViewById(R.id.edit_icon);

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Fetched at event time because the holder may now show a different row than
                    // the one it was created for.
                    InspectionModel model = inspectionModelList.get(getAdapterPosition());
                    int selectedId = group.getCheckedRadioButtonId();

                    // A cleared group reports -1, and the model is then left unchanged.
                    if (selectedId == -1 || selectedId == 0) {
                        // Do nothing
                        return;
                    }

                    RadioButton radioButton = (RadioButton) group.findViewById(selectedId);
                    if (radioButton == null || radioButton.getText().toString() == null) {
                        return;
                    }
                    String text = radioButton.getText().toString();

                    // The choice is classified by the button's label, not its id: OK gives code 1,
                    // NOT OK gives 2, and any other label gives 3. These are the same codes
                    // onBindViewHolder reads back.
                    if ("OK".equals(text)) {
                        model.setSelectedRadioButton(1);
                        model.setStatus(group);
                    }else if ("NOT OK".equals(text)) {
                        model.setSelectedRadioButton(2);
                        model.setStatus(group);
                    }else{
                        model.setSelectedRadioButton(3);
                        model.setStatus(group);
                    }
                }
            });

            iconEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();

                    // NO_POSITION means the holder is not currently bound to a list position, for
                    // example during a removal animation; the click then opens nothing.
                    if (position != RecyclerView.NO_POSITION) {
                        showCommentDialog(position);
                    }
                }
            });
        }

        /**
         * A non-empty comment shows the filled icon; null and empty comments both show the plain
         * one.
         */
        public void updateIconEditDrawable(String comment) {
            if (comment != null && !comment.isEmpty()) {
                iconEdit.setImageResource(R.drawable.ic_edit_filled);
            } else {
                iconEdit.setImageResource(R.drawable.ic_edit);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // With a null or empty list nothing is bound; getItemCount already returns 0 in that case.
        if (inspectionModelList != null && inspectionModelList.size() > 0) {
            InspectionModel model = inspectionModelList.get(position);
            holder.inspection_item_tv.setText(model.getInspectionItem());
            holder.updateIconEditDrawable(model.getComments());

            // These lookups search inside the holder's cached views, so they reach the same group
            // and the three buttons inside it.
            RadioGroup radioGroup = holder.radioGroup.findViewById(R.id.radio_group);
            RadioButton rbOk = radioGroup.findViewById(R.id.radio_ok);
            RadioButton rbNok = radioGroup.findViewById(R.id.radio_nok);
            RadioButton rbNa = radioGroup.findViewById(R.id.radio_na);
            ImageView iconEdit = holder.iconEdit.findViewById(R.id.edit_icon);

            // Set the selected RadioButton based on the model data
            if (model.getSelectedRadioButton() == 1) {
                rbOk.setChecked(true);
                rbOk.setButtonTintList(greenColorStateList);
            } else if (model.getSelectedRadioButton() == 2) {
                rbNok.setChecked(true);
                rbNok.setButtonTintList(redColorStateList);
            }else if(model.getSelectedRadioButton() == 3){
                rbNa.setChecked(true);
                rbNa.setButtonTintList(grayColorStateList);
            }

            // restore the selected radio button state
            if (rbOk.isChecked()) {
                // Checking through the group by id keeps the group's single selection in line with
                // the button set just above. The group's own listener may fire here and write the
                // same code back to the model.
                holder.radioGroup.check(rbOk.getId());
            } else if (rbNok.isChecked()) {
                holder.radioGroup.check(rbNok.getId());
            }else if (rbNa.isChecked()) {
                holder.radioGroup.check(rbNa.getId());
            }

            // change the color of the RadioButtons based on the selected state
            rbOk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        buttonView.setButtonTintList(greenColorStateList);
                    } else {
                        buttonView.setButtonTintList(null);
                    }
                }
            });

            rbNok.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        buttonView.setButtonTintList(redColorStateList);
                    } else {
                        buttonView.setButtonTintList(null);
                    }
                }
            });

            rbNa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        buttonView.setButtonTintList(grayColorStateList);
                    } else {
                        buttonView.setButtonTintList(null);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return inspectionModelList != null ? inspectionModelList.size() : 0;
    }

    /**
     * Opens the dialog prefilled with the row's current comment. The callback stores the submitted
     * text on the item at the captured position, then redraws all rows so updateIconEditDrawable
     * shows the new icon state.
     */
    private void showCommentDialog(int position) {
        InspectionModel model = inspectionModelList.get(position);
        String existingComment = model.getComments();

        InspectionCommentDialog dialog = new InspectionCommentDialog(context, existingComment, new InspectionCommentDialog.OnCommentSubmittedListener(){

            @Override
            public void onCommentSubmitted(String comment) {
                inspectionModelList.get(position).setComments(comment);
                notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: positions 0, 2 and 4 give EVEN_ITEM, while 1 and 3 give ODD_ITEM, so row
        // layouts alternate.
        if (position % 2 == 0) {
            return EVEN_ITEM;
        } else {
            return ODD_ITEM;
        }
    }

}

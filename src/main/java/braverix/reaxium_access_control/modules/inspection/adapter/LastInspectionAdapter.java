/*
 * Shows a past inspection read-only: each entry of the Inspection's form list becomes a row with
 * its description, a radio group showing the recorded resolution, and a comment icon, with rows
 * alternating between even and odd layouts by position. Only the button matching the resolution
 * code is checked, tinted and enabled, and no listener writes a choice back. Tapping the icon
 * opens a dialog that shows the stored comment and takes no callback.
 */
package braverix.reaxium_access_control.modules.inspection.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.inspection.dialog.InspectionLastCommentDialog;
import braverix.reaxium_access_control.modules.inspection.model.Inspection;
import braverix.reaxium_access_control.modules.schoolbus.model.InspectionFormItemsResult;

public class LastInspectionAdapter extends RecyclerView.Adapter<LastInspectionAdapter.ViewHolder> {
    private static final int EVEN_ITEM = 0;
    private static final int ODD_ITEM = 1;
    /**
     * Source of all rows; getItemCount and onBindViewHolder both read its form list, and a null
     * inspection yields no rows.
     */
    private Inspection inspection;
    private ColorStateList greenColorStateList = ColorStateList.valueOf(Color.GREEN);
    private ColorStateList redColorStateList = ColorStateList.valueOf(Color.RED);
    /**
     * Tints for the recorded resolution: green for code 1, red for 2, dark gray for 3.
     */
    private ColorStateList grayColorStateList = ColorStateList.valueOf(Color.DKGRAY);
    private Context context;



    public LastInspectionAdapter(Context context, Inspection inspection) {
        this.context = context;
        this.inspection = inspection;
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
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
                break;
        }

        return new ViewHolder(itemView);
    }

    /**
     * The holder registers no radio listener, so the displayed answer never reaches any model;
     * only the icon click is wired.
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

            iconEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();

                    if (position != RecyclerView.NO_POSITION) {
                        showCommentDialog(position);
                    }
                }
            });
        }

        /**
         * Without a comment the icon is also made non-clickable, so its click listener is not
         * reached by taps.
         */
        public void updateIconEditDrawable(String comment) {
            if (comment != null && !comment.isEmpty()) {
                iconEdit.setImageResource(R.drawable.ic_edit_filled);
            } else {
                iconEdit.setImageResource(R.drawable.ic_edit);
                iconEdit.setClickable(false);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // getItemCount returns 0 when the form list is null, so binding only runs when that list
        // exists.
        if (inspection != null) {
            InspectionFormItemsResult model = inspection.getInspectionFormList().get(position);
            holder.inspection_item_tv.setText(model.getDescription());
            holder.updateIconEditDrawable(model.getComments());

            RadioGroup radioGroup = holder.radioGroup.findViewById(R.id.radio_group);
            RadioButton rbOk = radioGroup.findViewById(R.id.radio_ok);
            RadioButton rbNok = radioGroup.findViewById(R.id.radio_nok);
            RadioButton rbNa = radioGroup.findViewById(R.id.radio_na);
            ImageView iconEdit = holder.iconEdit.findViewById(R.id.edit_icon);
            // All three buttons are disabled first, and then the one matching the resolution is
            // re-enabled, so the recorded answer stands out. Example: resolution 2 checks rbNok,
            // tints it red and enables only that button.
            rbOk.setEnabled(false);
            rbNok.setEnabled(false);
            rbNa.setEnabled(false);

            // Set the selected RadioButton based on the model data
            if (model.getResolution() == 1) {
                rbOk.setChecked(true);
                rbOk.setButtonTintList(greenColorStateList);
                rbOk.setEnabled(true);
            } else if (model.getResolution() == 2) {
                rbNok.setChecked(true);
                rbNok.setButtonTintList(redColorStateList);
                rbNok.setEnabled(true);
            }else if(model.getResolution() == 3){
                rbNa.setChecked(true);
                rbNa.setButtonTintList(grayColorStateList);
                rbNa.setEnabled(true);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (inspection != null && inspection.getInspectionFormList() != null) {
            return inspection.getInspectionFormList().size();
        } else {
            return 0;
        }
    }

    /**
     * Reads the comment at the clicked position and passes it to a dialog built without a
     * listener, so nothing is written back.
     */
    private void showCommentDialog(int position) {
        InspectionFormItemsResult model = inspection.getInspectionFormList().get(position);
        String existingComment = model.getComments();

        InspectionLastCommentDialog dialog = new InspectionLastCommentDialog(context, existingComment);
        dialog.show();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: positions 0 and 2 give EVEN_ITEM, while 1 and 3 give ODD_ITEM.
        if (position % 2 == 0) {
            return EVEN_ITEM;
        } else {
            return ODD_ITEM;
        }
    }

}

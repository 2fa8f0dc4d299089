/*
 * Full-screen dialog where the inspection type is picked: pre-trip, post-trip or other. Each type
 * button opens an InspectionShiftDialog, records it in the shared dialog list and stores
 * "PRE_TRIP", "POST_TRIP" or "OTHER" under SELECTED_TYPE_BUTTON. It then highlights itself and
 * resets the other two buttons. The shift dialog later writes SELECTED_SHIFT_BUTTON, so the two
 * keys together hold the choices made across both dialogs. The back button reports BUTTON_NEGATIVE
 * to the caller's listener and then clears both keys.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;
import braverix.reaxium_access_control.framework.listeners.OnDialogButtonClickedListener;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;

import java.util.List;

public class InspectionTypeDialog extends T4SSDialog {

    private Button preTrip;
    private Button postTrip;
    private Button otherBtn;
    private OnDialogButtonClickedListener onDialogButtonClickedListener;
    private Context mContext;
    private SharedPreferenceUtil sharedPreferenceUtil;
    /**
     * Keys are public so InspectionShiftDialog writes the shift under the same key that this
     * dialog clears on back.
     */
    public static final String SELECTED_TYPE_BUTTON = "selectedTypeButton";
    public static final String SELECTED_SHIFT_BUTTON = "selectedShiftButton";
    /**
     * Caller-owned list of opened dialogs. The same instance is handed to every shift dialog, so
     * the whole chain appends to one list, and it must be mutable.
     */
    List<Dialog> dialogs;

    private LinearLayout backButton;


    public InspectionTypeDialog(@NonNull Context context,
            OnDialogButtonClickedListener onDialogButtonClickedListener, List<Dialog> dialogs) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.onDialogButtonClickedListener = onDialogButtonClickedListener;
        this.mContext = context;
        this.dialogs = dialogs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_type_dialog);
        sharedPreferenceUtil = SharedPreferenceUtil.getInstance(mContext);
        backButton = findViewById(R.id.backButton);
        preTrip = findViewById(R.id.pre_trip);
        postTrip = findViewById(R.id.post_trip);
        otherBtn = findViewById(R.id.btn_other);

        // Called after all the findViewById lookups, as the handlers use those fields.
        setDialogEvents();
    }


    private void setDialogEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View View) {
                // The listener runs before the keys are removed, so anything it reads from
                // preferences still holds the saved type and shift.
                onDialogButtonClickedListener.onClick(InspectionTypeDialog.this,
                        DialogInterface.BUTTON_NEGATIVE);

                sharedPreferenceUtil.removeValue(SELECTED_TYPE_BUTTON);
                sharedPreferenceUtil.removeValue(SELECTED_SHIFT_BUTTON);



            }
        });

        preTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap creates a new shift dialog, so tapping twice opens two and adds two
                // entries to the list. The lambda dismisses the shift dialog when its back button
                // reports BUTTON_NEGATIVE.
                T4SSDialog dialog = new InspectionShiftDialog(getContext(), (dialog1, which) -> {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        dialog1.dismiss();
                    }
                },dialogs );
                dialogs.add(dialog);
                dialog.show();



                // The type is written after the shift dialog is shown. The shift dialog's own code
                // reads neither key, so this order does not change what it does.
                sharedPreferenceUtil.saveString(SELECTED_TYPE_BUTTON, "PRE_TRIP");

                // Only the tapped button gets the selected background and the other two are reset,
                // so one type is highlighted at a time.
                preTrip.setBackground(mContext.getDrawable(R.drawable.btn_rounded_selected_primary));
                postTrip.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
                otherBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
            }
        });

        postTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                T4SSDialog dialog = new InspectionShiftDialog(getContext(), (dialog1, which) -> {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        dialog1.dismiss();
                    }
                },dialogs );
                dialogs.add(dialog);
                dialog.show();

                // Same flow as pre-trip, but stores "POST_TRIP" and highlights the post-trip
                // button.
                sharedPreferenceUtil.saveString(SELECTED_TYPE_BUTTON, "POST_TRIP");
                postTrip.setBackground(mContext.getDrawable(R.drawable.btn_rounded_selected_primary));
                preTrip.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
                otherBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));

            }
        });

        otherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                T4SSDialog dialog = new InspectionShiftDialog(getContext(), (dialog1, which) -> {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        dialog1.dismiss();
                    }
                },dialogs );
                dialogs.add(dialog);
                dialog.show();

                // Same flow again, storing "OTHER" and highlighting the other button.
                sharedPreferenceUtil.saveString(SELECTED_TYPE_BUTTON, "OTHER");
                otherBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_selected_primary));
                postTrip.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
                preTrip.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));

            }
        });
    }
}

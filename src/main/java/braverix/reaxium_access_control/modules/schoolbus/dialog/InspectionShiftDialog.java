/*
 * Full-screen dialog that asks for the AM or PM shift of an inspection. Tapping a shift button
 * does four things: it stores "AM" or "PM" in shared preferences under the key defined by
 * InspectionTypeDialog, opens an InspectionFormDialog, appends that dialog to the list received
 * from the caller, and marks the tapped button as selected. The back button only reports
 * BUTTON_NEGATIVE to the caller's listener, and that listener decides whether to dismiss. onCreate
 * inflates the layout and binds the views the click handlers use, so it runs before any click can
 * be handled.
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

public class InspectionShiftDialog extends T4SSDialog {

    private Context mContext;
    private Button amBtn;
    private Button pmBtn;
    private OnDialogButtonClickedListener onDialogButtonClickedListener;
    private LinearLayout backButton;
    private SharedPreferenceUtil sharedPreferenceUtil;
    /**
     * List shared with the dialog that opened this one and passed on to each form dialog. Every
     * opened dialog is appended to it, so the caller must supply a mutable list.
     */
    List<Dialog>dialogs;
    public InspectionShiftDialog(@NonNull Context context, OnDialogButtonClickedListener onDialogButtonClickedListener,     List<Dialog> dialogs) {
        // Uses the platform full-screen, no-title theme so the dialog covers the whole screen.
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.mContext = context;
        this.onDialogButtonClickedListener = onDialogButtonClickedListener;
        this.dialogs = dialogs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_shift_dialog);
        sharedPreferenceUtil = SharedPreferenceUtil.getInstance(mContext);
        backButton = findViewById(R.id.backButton);
        amBtn = findViewById(R.id.am_morning);
        pmBtn = findViewById(R.id.pm_afternoon);

        // Handlers are attached only after every view lookup above, because they dereference those
        // fields.
        setDialogEvents();
    }

    private void setDialogEvents(){

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View View) {
                onDialogButtonClickedListener.onClick( InspectionShiftDialog.this,
                        DialogInterface.BUTTON_NEGATIVE);
            }
        });

        amBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shift is saved before the form dialog is built. A second tap overwrites the
                // value, opens another form dialog and adds another entry to the list.
                sharedPreferenceUtil.saveString(InspectionTypeDialog.SELECTED_SHIFT_BUTTON, "AM");

                // The form dialog's listener dismisses it only on BUTTON_NEGATIVE; any other
                // button code leaves it open.
                T4SSDialog dialog = new InspectionFormDialog(getContext(), (dialog1, which) -> {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        dialog1.dismiss();
                    }
                },dialogs);

                dialogs.add(dialog);
                dialog.show();
                // Swapping the two backgrounds keeps only the last tapped shift button drawn as
                // selected.
                amBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_selected_primary));
                pmBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));

            }
        });

        pmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharedPreferenceUtil.saveString(InspectionTypeDialog.SELECTED_SHIFT_BUTTON, "PM");

                T4SSDialog dialog = new InspectionFormDialog(getContext(), (dialog1, which) -> {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        dialog1.dismiss();
                    }
                },dialogs );

                dialogs.add(dialog);
                dialog.show();
                // Mirror of the AM branch, so the PM button is now the only one drawn as selected.
                pmBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_selected_primary));
                amBtn.setBackground(mContext.getDrawable(R.drawable.btn_rounded_primary));
            }
        });


    }
}

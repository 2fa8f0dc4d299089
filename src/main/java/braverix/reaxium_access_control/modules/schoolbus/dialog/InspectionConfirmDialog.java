/*
 * Full-screen confirmation shown after an inspection is submitted. Its confirm button and the back
 * key both dismiss every dialog in the list passed in by the caller. The form dialog fills that
 * list with the open inspection dialogs and then adds this one, so the whole stack closes
 * together.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;
import braverix.reaxium_access_control.framework.listeners.OnDialogButtonClickedListener;

import java.util.List;

public class InspectionConfirmDialog extends T4SSDialog {

    private Button confirmBtn;
    private OnDialogButtonClickedListener onDialogButtonClickedListener;
    private Context mContext;

    /**
     * Same list object the caller holds. Dialogs the caller adds after construction are dismissed
     * as well, including this dialog, which the form appends before showing it.
     */
    List<Dialog> dialogs;

    public InspectionConfirmDialog(Context context, OnDialogButtonClickedListener listener, List<Dialog> dialogs) {
        super(context,android.R.style.Theme_NoTitleBar_Fullscreen);
        this.onDialogButtonClickedListener = listener;
        this.mContext = context;
        this.dialogs= dialogs;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_confirmation_dialog);

        confirmBtn = findViewById(R.id.confirmBtn);
        setDialogEvents();
    }

    private void setDialogEvents() {
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses in list order. Because this dialog is in the list, it closes itself
                // along with the others.
                for(Dialog dialog: dialogs){
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling and does not call super, so back closes the whole
        // stack rather than only this dialog.
        for(Dialog dialog:dialogs){
            dialog.dismiss();
        }
    }
}

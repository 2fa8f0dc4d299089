/*
 * Full-screen confirmation dialog whose confirm button and back key both dismiss every dialog in a
 * list given by the caller. The layout and button are set up in onCreate, so the button handler
 * exists only once the dialog has been created.
 */
package braverix.reaxium_access_control.modules.inspection.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;
import braverix.reaxium_access_control.framework.listeners.OnDialogButtonClickedListener;

import java.util.List;

public class InspectionConfirmDialog  extends T4SSDialog {
    private OnDialogButtonClickedListener onDialogButtonClickedListener;
    private Button confirmBtn;
    /**
     * Caller-supplied list that confirm and back iterate over; this dialog itself closes only if
     * it is included in the list.
     */
    List<Dialog> dialogs;
    private Context mContext;

    public InspectionConfirmDialog(Context context, OnDialogButtonClickedListener
            onDialogButtonClickedListener, List<Dialog> dialogs) {
        // Uses the platform full-screen, no-title theme instead of the default dialog style.
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.onDialogButtonClickedListener = onDialogButtonClickedListener;
        this.mContext = context;
        this.dialogs = dialogs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_confirmation_dialog);
        // Looked up after setContentView so the button is found in this layout.
        confirmBtn = (Button) findViewById(R.id.confirmBtn);
        this.setDialogEvents();

    }

    private void setDialogEvents() {

        this.confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                for (Dialog dialog : dialogs) {
                    dialog.dismiss();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {

        for (Dialog dialog : dialogs) {
            dialog.dismiss();
        }

    }
}

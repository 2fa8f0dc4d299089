/*
 * Alert dialog showing the alert_dialog layout, using the theme passed by the caller. It closes
 * either from its positive button or from a tap anywhere on the root layout. Every dismissal goes
 * through the overridden dismiss, which calls the OnDialogClose callback after the dialog has
 * closed.
 */
package braverix.reaxium_access_control.modules.synchronize.receiver.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;
import braverix.reaxium_access_control.framework.listeners.OnDialogClose;

public class AlertAirplaneDialog extends T4SSDialog implements DialogInterface.OnShowListener {
    private Context context;
    private Button cancelButton;
    private OnDialogClose onDialogClose;

    public AlertAirplaneDialog(Context context, int themeResId, OnDialogClose onDialogClose) {
        super(context, themeResId);
        this.context = context;
        this.onDialogClose = onDialogClose;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alert_dialog);
        setViews();
        setViewEvents();
    }

    private void setViews() {
        cancelButton = (Button) findViewById(R.id.dialog_positive_button);
    }

    /**
     * setViews must run first, because cancelButton stays null until it does.
     */
    private void setViewEvents() {
        cancelButton.setOnClickListener(view -> { dismiss(); });
        findViewById(R.id.alertLayoutDialog).setOnClickListener(view -> { dismiss(); });
    }

    @Override
    public void dismiss() {
        // The dialog is closed before the callback runs. The callback is called without a null
        // check, so onDialogClose must be non-null or dismiss throws after closing.
        super.dismiss();
        onDialogClose.onClose();
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
    }
}

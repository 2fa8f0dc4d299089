/*
 * A two-button dialog that forwards yes and cancel clicks to a listener as BUTTON_POSITIVE and
 * BUTTON_NEGATIVE, passing the dialog itself. Neither button dismisses the dialog, so closing it
 * is up to the listener. The title and message are stored at construction.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.SiblingDialog;
import braverix.reaxium_access_control.framework.listeners.OnDialogButtonClickedListener;

public class ContinueInRouteConfirmationDialog extends SiblingDialog {

    private RelativeLayout yes;
    private RelativeLayout cancel;
    private TextView principalMessage;
    private String dialogTitle;
    private String message;
    private OnDialogButtonClickedListener onDialogButtonClickedListener;

    public ContinueInRouteConfirmationDialog(Context context, int themeResId, OnDialogButtonClickedListener onDialogButtonClickedListener, String title, String message) {
        super(context, themeResId);
        this.onDialogButtonClickedListener = onDialogButtonClickedListener;
        this.dialogTitle = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.continue_with_or_go_to_routes_dialog);
        principalMessage = (TextView) findViewById(R.id.message);
        yes = (RelativeLayout) findViewById(R.id.yes);
        yes.setOnClickListener( v -> {
            // Inside a lambda, this means the enclosing dialog, not the clicked view. The listener
            // therefore gets the dialog and can dismiss it.
            onDialogButtonClickedListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        });

        cancel = (RelativeLayout) findViewById(R.id.cancel);
        cancel.setOnClickListener( v -> {
            // The cancel view is wired the same way. The layout must provide both the yes and
            // cancel views, or the setOnClickListener calls throw.
            onDialogButtonClickedListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        });

        fillDialogContent();
    }

    private void fillDialogContent(){
    }
}

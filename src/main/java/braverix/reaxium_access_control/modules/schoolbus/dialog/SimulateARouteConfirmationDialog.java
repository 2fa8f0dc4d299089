/*
 * Asks the user to confirm starting a simulated route. It keeps the listener, title and message
 * passed in, and its yes and cancel buttons report BUTTON_POSITIVE or BUTTON_NEGATIVE, along with
 * this dialog, to that listener. Neither button closes the dialog, so the caller must dismiss it.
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

public class SimulateARouteConfirmationDialog extends SiblingDialog {

    private RelativeLayout yes;
    private RelativeLayout cancel;
    private TextView principalMessage;
    private OnDialogButtonClickedListener onDialogButtonClickedListener;
    private String dialogTitle;


    private String message;

    /**
     * The title and message are only stored here; the views are not touched until onCreate
     * inflates the layout.
     */
    public SimulateARouteConfirmationDialog(Context context, int themeResId, OnDialogButtonClickedListener onDialogButtonClickedListener, String dialogTitle, String message) {
        super(context, themeResId);

        this.onDialogButtonClickedListener = onDialogButtonClickedListener;
        this.dialogTitle = dialogTitle;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_a_simulated_route_confirmation);

        principalMessage = (TextView) findViewById(R.id.message);

        yes = (RelativeLayout) findViewById(R.id.yes);
        // Passing this dialog lets the listener dismiss it or read from it after confirmation.
        yes.setOnClickListener(v -> {
            onDialogButtonClickedListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        });

        cancel = (RelativeLayout) findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> {
            // Cancel follows the same path as yes, so closing on cancel is also up to the
            // listener.
            onDialogButtonClickedListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        });

        fillDialogContent();
    }

    private void fillDialogContent() {
    }
}

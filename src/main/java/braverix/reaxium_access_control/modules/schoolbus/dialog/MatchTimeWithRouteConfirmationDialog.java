/*
 * Shows a confirmation dialog with a message from the caller and reports a yes or cancel tap to
 * the caller's listener as AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE. The dialog never
 * dismisses itself, so closing it is left to that listener.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.SiblingDialog;
import braverix.reaxium_access_control.framework.listeners.OnDialogButtonClickedListener;

public class MatchTimeWithRouteConfirmationDialog extends SiblingDialog {

    private OnDialogButtonClickedListener onDialogButtonClickedListener;
    private RelativeLayout yes;
    private RelativeLayout cancel;
    private TextView principalMessage;
    private String dialogTitle;
    private CharSequence message;


    /**
     * Only stores the arguments. The views do not exist until onCreate, so the message is written
     * into them there and not here.
     */
    public MatchTimeWithRouteConfirmationDialog(Context context, int themeResId, OnDialogButtonClickedListener onDialogButtonClickedListener,
                                                            String dialogTitle, CharSequence message) {
        super(context, themeResId);

        this.onDialogButtonClickedListener =  onDialogButtonClickedListener;
        this.dialogTitle = dialogTitle;
        this.message = message;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.match_time_with_routes_dialog);

        principalMessage =  (TextView)findViewById(R.id.message);
        yes =  (RelativeLayout) findViewById(R.id.yes);
        // Yes and cancel are plain layouts rather than buttons, so each gets its own click
        // listener that passes this dialog and a fixed button code.
        yes.setOnClickListener(v -> onDialogButtonClickedListener
                .onClick(MatchTimeWithRouteConfirmationDialog.this,
                        AlertDialog.BUTTON_POSITIVE));

        cancel =  (RelativeLayout)findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> onDialogButtonClickedListener
                .onClick(MatchTimeWithRouteConfirmationDialog.this,
                        AlertDialog.BUTTON_NEGATIVE));


        // Must run after the view lookups above, because it writes into principalMessage.
        fillDialogContent();

    }

    private void fillDialogContent(){

        principalMessage.setText(message);
    }

}

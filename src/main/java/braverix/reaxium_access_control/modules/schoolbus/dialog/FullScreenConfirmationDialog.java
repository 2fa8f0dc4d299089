/*
 * Shows a confirmation dialog whose layout, question and message come from the constructor, and
 * passes each button tap to the caller's listener. The constructor only stores the values.
 * onCreate inflates the layout, writes the two texts and wires yes and cancel, so the texts shown
 * are the ones given when the dialog was built. A tap does not close the dialog: the listener
 * receives the dialog and decides whether to dismiss it.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.SiblingDialog;

/**
 * Full-screen yes/cancel confirmation whose layout is supplied by the caller (ending or
 * interrupting a route). The layout must contain dialogTitle, subTitle, yes and cancel. The
 * question goes to dialogTitle and the explanation below it to subTitle.
 */
public class FullScreenConfirmationDialog extends SiblingDialog {

    private TextView title;
    private TextView subTitle;
    private View yes;
    private View cancel;

    /**
     * Called with this dialog and BUTTON_POSITIVE for yes or BUTTON_NEGATIVE for cancel, so one
     * listener tells the two buttons apart by its which argument.
     */
    private DialogInterface.OnClickListener onClickListener;
    private String question;
    private String message;
    private int dialogLayout;

    public FullScreenConfirmationDialog(Context context,
                                        int themeResId,
                                        DialogInterface.OnClickListener onClickListener,
                                        String question,
                                        String message,
                                        int layout) {
        super(context, themeResId);
        this.onClickListener = onClickListener;
        this.question = question;
        this.message = message;
        this.dialogLayout = layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, because every lookup below searches this layout.
        setContentView(this.dialogLayout);

        title = (TextView) findViewById(R.id.dialogTitle);
        subTitle = (TextView) findViewById(R.id.subTitle);
        title.setText(this.question);
        subTitle.setText(this.message);

        this.yes = findViewById(R.id.yes);
        this.yes.setOnClickListener(v -> onClickListener.onClick(FullScreenConfirmationDialog.this, DialogInterface.BUTTON_POSITIVE));

        this.cancel = findViewById(R.id.cancel);
        this.cancel.setOnClickListener(v -> onClickListener.onClick(FullScreenConfirmationDialog.this, DialogInterface.BUTTON_NEGATIVE));
    }
}

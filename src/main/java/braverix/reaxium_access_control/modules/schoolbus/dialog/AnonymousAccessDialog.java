package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;
import braverix.reaxium_access_control.framework.listeners.OnDialogButtonClickedListener;

/**
 * Asks the driver to confirm that a passenger without credentials is boarding. Yes and cancel are
 * reported to the listener, which records the access or closes this dialog.
 */
public class AnonymousAccessDialog extends T4SSDialog {

    private View yes;
    private View cancel;
    private OnDialogButtonClickedListener onDialogButtonClickedListener;

    public AnonymousAccessDialog(Context context, int themeResId, OnDialogButtonClickedListener onDialogButtonClickedListener) {
        super(context, themeResId);
        this.onDialogButtonClickedListener = onDialogButtonClickedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anonymous_access_dialog);

        yes = findViewById(R.id.yes);
        yes.setOnClickListener(v -> onDialogButtonClickedListener.onClick(AnonymousAccessDialog.this, DialogInterface.BUTTON_POSITIVE));

        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> onDialogButtonClickedListener.onClick(AnonymousAccessDialog.this, DialogInterface.BUTTON_NEGATIVE));
    }
}

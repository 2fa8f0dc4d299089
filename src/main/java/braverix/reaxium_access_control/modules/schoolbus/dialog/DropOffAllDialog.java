/*
 * Confirmation dialog with an update button and two ways to back out, all reported to the listener
 * given at construction. onCreate inflates the layout, binds the three views and then attaches the
 * click handlers. That order is required because setViewEvents reads the fields that setViews
 * fills. The dialog never dismisses itself; the listener decides.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.SiblingDialog;
import braverix.reaxium_access_control.framework.listeners.OnDialogButtonClickedListener;

public class DropOffAllDialog extends SiblingDialog {

    private Button updateButton;
    private Button dismissButton;
    private ImageView cancelButton;

    private Context context;
    private OnDialogButtonClickedListener onDialogButtonClickedListener;

    public DropOffAllDialog(Context context, int themeResId, OnDialogButtonClickedListener onDialogButtonClickedListener) {
        super(context, themeResId);
        this.context = context;
        this.onDialogButtonClickedListener = onDialogButtonClickedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dropoff_all_dialog);

        setViews();
        setViewEvents();
    }

    /**
     * The close image and the dismiss button both send BUTTON_NEGATIVE, so the listener cannot
     * tell them apart; only the update button sends BUTTON_POSITIVE.
     */
    private void setViewEvents() {

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DropOffAllDialog.this.onDialogButtonClickedListener.onClick(DropOffAllDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });

        this.dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DropOffAllDialog.this.onDialogButtonClickedListener.onClick(DropOffAllDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });

        this.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DropOffAllDialog.this.onDialogButtonClickedListener.onClick(DropOffAllDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    /**
     * Binds by id from dropoff_all_dialog. It must run after setContentView, or findViewById finds
     * nothing and the listeners cannot be attached.
     */
    private void setViews() {
        this.updateButton = (Button) findViewById(R.id.updateBtn);
        this.dismissButton = (Button) findViewById(R.id.dismissBtn);
        this.cancelButton = (ImageView) findViewById(R.id.closeImage);
    }
}

/*
 * Presents an update prompt as a dialog and hands every button press to a caller-supplied listener
 * instead of acting on it. onCreate inflates the layout, looks up the three controls, then
 * attaches their click handlers; that order matters because the handlers are set on the looked-up
 * views. The close image and the dismiss button both report Dialog.BUTTON_NEGATIVE, and the update
 * button reports Dialog.BUTTON_POSITIVE. No handler dismisses the dialog, so closing it is left to
 * the listener.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.SiblingDialog;
import braverix.reaxium_access_control.framework.listeners.OnDialogButtonClickedListener;

public class UpdateInfoFragment extends SiblingDialog{

    private Context context;
    private OnDialogButtonClickedListener onDialogButtonClickedListener;
    private Button updateButton;
    private Button dismissButton;
    private ImageView cancelButton;

    /**
     * The listener is stored without a check and is called on every click, so it must be non-null.
     */
    public UpdateInfoFragment(Context context, int themeResId, OnDialogButtonClickedListener onDialogButtonClickedListener) {
        super(context, themeResId);
        this.context = context;
        this.onDialogButtonClickedListener = onDialogButtonClickedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_update_info);
        setViews();
        setViewEvents();

    }

    private void setViewEvents() {

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through the image is reported exactly like the dismiss button, so the
                // listener cannot tell the two apart.
                onDialogButtonClickedListener.onClick(UpdateInfoFragment.this, Dialog.BUTTON_NEGATIVE);
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDialogButtonClickedListener.onClick(UpdateInfoFragment.this, Dialog.BUTTON_NEGATIVE);
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDialogButtonClickedListener.onClick(UpdateInfoFragment.this, Dialog.BUTTON_POSITIVE);
            }
        });
    }

    private void setViews() {
        updateButton = (Button)findViewById(R.id.updateBtn);
        dismissButton = (Button)findViewById(R.id.dismissBtn);

        cancelButton = (ImageView) findViewById(R.id.closeImage);
    }
}

package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.SiblingDialog;
import braverix.reaxium_access_control.framework.listeners.OnDialogButtonForOptionClickedListener;

/**
 * Confirmation of an in-route alarm, with a layout supplied by the caller. The layout must contain
 * dialogTitle, yes and cancel. For notification types 9, 17 and 22 it must also contain
 * delay_radio_group, whose checked button's String tag is the delay estimate passed on Yes.
 */
public class FullScreenAlertConfirmationDialog extends SiblingDialog {

    private TextView title;
    private RelativeLayout yes;
    private Button cancel;
    private RadioGroup delayRadioGroup;

    private OnDialogButtonForOptionClickedListener onDialogButtonClickedListener;
    private String dialogTitle;
    private String selectedRadioButtonValue;
    private int dialogLayout;
    private int notificationType;

    public FullScreenAlertConfirmationDialog(Context context,
                                             int themeResId,
                                             int layout,
                                             OnDialogButtonForOptionClickedListener onDialogButtonClickedListener,
                                             String title, int notificationType) {
        super(context, themeResId);

        this.onDialogButtonClickedListener = onDialogButtonClickedListener;
        this.dialogTitle = title;
        this.dialogLayout = layout;
        this.notificationType = notificationType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this.dialogLayout);

        title = (TextView) findViewById(R.id.dialogTitle);
        title.setText(this.dialogTitle);

        this.yes = (RelativeLayout) findViewById(R.id.yes);

        // These notification types require a delay estimate to be chosen
        if (isADelayNotification()) {

            this.delayRadioGroup = (RadioGroup) findViewById(R.id.delay_radio_group);

            this.delayRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                // -1 means the selection was cleared, which resets the value to null.
                if (checkedId != -1) {
                    RadioButton rb = (RadioButton) findViewById(checkedId);
                    // The option value is the button's String tag; a button without one leaves
                    // the value null, so Yes keeps refusing.
                    selectedRadioButtonValue = (String) rb.getTag();
                } else {
                    selectedRadioButtonValue = null;
                }
            });
        }

        this.yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the delay types, Yes stays open until an option is chosen. Other types pass
                // null.
                if (isADelayNotification() && selectedRadioButtonValue == null) {
                    Toast.makeText(getContext(), "Please select a delay estimate option", Toast.LENGTH_SHORT).show();
                } else {
                    onDialogButtonClickedListener.onClick(FullScreenAlertConfirmationDialog.this, DialogInterface.BUTTON_POSITIVE,
                            selectedRadioButtonValue);
                }
            }
        });

        this.cancel = (Button) findViewById(R.id.cancel);

        this.cancel.setOnClickListener(v -> onDialogButtonClickedListener.onClick(FullScreenAlertConfirmationDialog.this, DialogInterface.BUTTON_NEGATIVE, null));
    }

    /**
     * Traffic (9), stop delay (17) and late attendant (22) carry a delay estimate.
     */
    private boolean isADelayNotification() {
        return notificationType == 9 || notificationType == 17 || notificationType == 22;
    }
}

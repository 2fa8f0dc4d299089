/*
 * Confirmation dialog with a layout, title and subtitle supplied by the caller. Its yes and cancel
 * controls are reported, together with an optional string, to an
 * OnDialogButtonForOptionClickedListener. For three specific notification types it also binds a
 * radio group and records the tag of the checked button as the chosen delay estimate. For those
 * types, yes is blocked with a toast until a choice exists. For every other type, yes passes the
 * value as it stands, which stays null.
 */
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

public class FullScreenSkipConfirmationDialog extends SiblingDialog {

    private TextView title;
    private TextView subTitleTxt;
    private RelativeLayout yes;
    private Button cancel;
    private RadioGroup delayRadioGroup;

    private OnDialogButtonForOptionClickedListener onDialogButtonClickedListener;
    private String dialogTitle;
    private String subTitle;
    /**
     * Tag string of the checked radio button, or null when none is checked or the type needs no
     * delay.
     */
    private String selectedRadioButtonValue;
    /**
     * Layout resource inflated in onCreate. It must contain the dialogTitle, subTitle, yes and
     * cancel ids, plus delay_radio_group for the delay types.
     */
    private int dialogLayout;
    private int notificationType;

    public FullScreenSkipConfirmationDialog(Context context,
                                            int themeResId,
                                            int layout,
                                            OnDialogButtonForOptionClickedListener onDialogButtonClickedListener,
                                            String title, int notificationType, String subTitle) {
        super(context, themeResId);

        this.onDialogButtonClickedListener = onDialogButtonClickedListener;
        this.dialogTitle = title;
        this.dialogLayout = layout;
        this.notificationType = notificationType;
        this.subTitle = subTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this.dialogLayout);

        title = (TextView) findViewById(R.id.dialogTitle);
        subTitleTxt = (TextView) findViewById(R.id.subTitle);
        title.setText(this.dialogTitle);
        subTitleTxt.setText(this.subTitle);

        this.yes = (RelativeLayout) findViewById(R.id.yes);

        // These notification types require a delay estimate to be chosen
        if (notificationType == 9 ||
                notificationType == 17 ||
                notificationType == 22) {

            // The radio group is looked up only for these types, so layouts used with other types
            // need not contain it.
            this.delayRadioGroup = (RadioGroup) findViewById(R.id.delay_radio_group);

            this.delayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // Reads the checked id from the group rather than using checkedId; -1 means
                    // the check was cleared, which resets the value to null.
                    int selectedId = FullScreenSkipConfirmationDialog.this.delayRadioGroup.getCheckedRadioButtonId();

                    if (selectedId != -1) {
                        RadioButton rb = (RadioButton) findViewById(selectedId);
                        // The delay value is the button's tag, not its label, so each radio button
                        // needs a String tag in the layout.
                        selectedRadioButtonValue = (String) rb.getTag();
                    } else {
                        selectedRadioButtonValue = null;
                    }
                }
            });
        }

        this.yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For the delay types with nothing checked, the tap only shows a toast and the
                // listener is not called.
                if (shouldSelectDelayEstimate()) {
                    Toast.makeText(getContext(), "Please select a delay estimate option", Toast.LENGTH_SHORT).show();
                } else {
                    FullScreenSkipConfirmationDialog.this.onDialogButtonClickedListener.onClick(FullScreenSkipConfirmationDialog.this, DialogInterface.BUTTON_POSITIVE,
                            selectedRadioButtonValue);
                }
            }
        });

        this.cancel = (Button) findViewById(R.id.cancel);

        this.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel always sends null as the option, even when a delay was chosen.
                FullScreenSkipConfirmationDialog.this.onDialogButtonClickedListener.onClick(FullScreenSkipConfirmationDialog.this, DialogInterface.BUTTON_NEGATIVE, null);
            }
        });
    }

    public String getSelectedRadioButtonValue() {
        return selectedRadioButtonValue;
    }

    /**
     * True only when the type is one of the three delay types and no value has been picked. E.g.
     * type 17 with nothing checked blocks; type 17 with a tag picked, or any other type, passes.
     */
    private boolean shouldSelectDelayEstimate() {

        return (notificationType == 9 ||
                notificationType == 17 ||
                        notificationType == 22) &&
                selectedRadioButtonValue == null;
    }
}

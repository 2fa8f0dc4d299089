/*
 * Shows a confirmation dialog for ending attendance and reports the user's choice to the listener
 * given at construction. The layout is inflated in onCreate, where the two buttons are found and
 * wired. The confirm button reports BUTTON_POSITIVE and the back button reports BUTTON_NEGATIVE,
 * each passing this dialog as the interface.
 */
package braverix.reaxium_access_control.modules.attendance.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;
import braverix.reaxium_access_control.framework.listeners.OnDialogButtonClickedListener;

public class FinishAttendanceDialog extends T4SSDialog
{

    private Button yes;
    private Button cancel;
    private ImageView icon;
    private TextView title;
    private TextView principalMessage;
    private OnDialogButtonClickedListener onDialogButtonClickedListener;

    public FinishAttendanceDialog(android.content.Context context,int themeResId, final OnDialogButtonClickedListener onDialogButtonClickedListener)
    {
        super(context,themeResId);
        // Kept for the click handlers, which call it without a null check, so a listener must be
        // supplied.
        this.onDialogButtonClickedListener = onDialogButtonClickedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.end_attendance_dialog);

        this.yes = (Button) findViewById(R.id.closeAttendance);
        this.yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Only the listener is called, and neither handler calls dismiss, so closing the
                // dialog is left to the listener.
                onDialogButtonClickedListener.onClick(FinishAttendanceDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });

        this.cancel = (Button) findViewById(R.id.backButton);
        this.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onDialogButtonClickedListener.onClick(FinishAttendanceDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });
    }

}

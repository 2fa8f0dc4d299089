/*
 * A yes-only dialog shown on top of a parent dialog, which is passed in at construction. Clicking
 * yes closes the parent and then this dialog. The three constructors follow the superclass
 * constructors, and each one stores the context and the parent.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;

public class AnonymousAboardDialog extends T4SSDialog {
    private Context mContext;
    private RelativeLayout yes;
    private Dialog dialogFather;

    public AnonymousAboardDialog(Context context, Dialog dialogFather) {
        super(context);
        this.mContext = context;
        this.dialogFather = dialogFather;
    }

    public AnonymousAboardDialog(Context context, int themeResId, Dialog dialogFather) {
        super(context, themeResId);
        this.mContext = context;
        this.dialogFather = dialogFather;
    }

    protected AnonymousAboardDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, Dialog dialogFather) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
        this.dialogFather = dialogFather;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anonymous_aboard_dialog);
        // The layout must contain a RelativeLayout with id yes; otherwise the cast fails or the
        // listener call below throws.
        yes = (RelativeLayout) findViewById(R.id.yes);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent is dismissed before this dialog. A null parent throws
                // NullPointerException here, and this dialog then stays open.
                dialogFather.dismiss();
                dismiss();
            }
        });
    }
}

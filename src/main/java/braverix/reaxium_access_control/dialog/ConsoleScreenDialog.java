/*
 * Shows a fixed text string in a dialog with a close control. The text is kept from whichever
 * constructor is used and is placed in the screenOutput view once onCreate has set the
 * console_screen layout. Tapping the close layout dismisses the dialog. Each constructor passes
 * its dialog options on to T4SSDialog.
 */
package braverix.reaxium_access_control.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import braverix.reaxium_access_control.R;

public class ConsoleScreenDialog extends T4SSDialog {

    private LinearLayout close;
    private TextView screenOutput;

    private String data;

    public ConsoleScreenDialog(Context context, String data) {
        super(context);
        this.data = data;
    }

    public ConsoleScreenDialog(Context context, int themeResId, String data) {
        super(context, themeResId);
        this.data = data;
    }

    protected ConsoleScreenDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, String data) {
        super(context, cancelable, cancelListener);
        this.data = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView has to run before setViews, because findViewById only finds views in the
        // layout that has been set. setViews has to run before the other two steps, which use the
        // fields it fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.console_screen);
        setViews();
        setViewEvents();
        fillFields();
    }

    private void setViews() {
        close = (LinearLayout) findViewById(R.id.close);
        screenOutput = (TextView) findViewById(R.id.screenOutput);
    }

    private void setViewEvents() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void fillFields() {
        screenOutput.setText(data);
    }
}

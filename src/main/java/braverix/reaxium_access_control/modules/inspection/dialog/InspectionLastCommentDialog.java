/*
 * Shows a previously entered comment in a small dialog whose OK button just dismisses it. The
 * constructor sets the layout, looks up the views, fills in the text and wires the events, so the
 * dialog is ready as soon as it is built. A null or empty comment leaves the layout's own text in
 * place.
 */
package braverix.reaxium_access_control.modules.inspection.dialog;

import android.content.Context;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;
import braverix.reaxium_access_control.modules.pinpad.adapter.SimpleKeyboardAdapter;
import braverix.reaxium_access_control.modules.pinpad.adapter.SimplePinPadAdapter;

public class InspectionLastCommentDialog extends T4SSDialog {
  private Button ok;
  private TextView textView;
  private LinearLayout pinOrKeyboardContainer;
  private LinearLayout pinPadContainer;
  private LinearLayout keyboardContainer;
  private Context mContext;
  private SimplePinPadAdapter pinPadAdapter;
  private SimpleKeyboardAdapter keyboardAdapter;
  private boolean onTouchAction = false;

  public InspectionLastCommentDialog(Context context, String previousComment) {
    super(context);
    this.mContext = context;
    setContentView(R.layout.last_comment_dialog_layout);
    initializeViews();
    init(previousComment);
    setDialogEvents();
  }

  private void initializeViews() {
    this.textView = this.findViewById(R.id.last_comment_text);
    this.ok = this.findViewById(R.id.ok_comment_button);
  }

  private void init(String previousComment) {
    // Both null and empty comments skip setText, keeping whatever text the layout defines.
    if (previousComment != null) {
      if (!previousComment.isEmpty()) {
        this.textView.setText(previousComment);
      }
    }
  }

  private void setDialogEvents() {

    this.ok.setOnClickListener(view -> {
      this.dismiss();
    });

    // Keeps the soft keyboard hidden when the dialog opens. FLAG_ALT_FOCUSABLE_IM stops this
    // focusable window from interacting with the input method.
    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

  }


}

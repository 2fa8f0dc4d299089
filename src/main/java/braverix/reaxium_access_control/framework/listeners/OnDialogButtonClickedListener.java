/*
 * Reports a dialog button press, passing the dialog and a numeric option.
 */
package braverix.reaxium_access_control.framework.listeners;

import android.app.Dialog;

public interface OnDialogButtonClickedListener {
    void onClick(Dialog dialog, int option);
}

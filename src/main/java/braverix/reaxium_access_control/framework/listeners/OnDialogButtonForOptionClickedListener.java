/*
 * Reports a dialog button press, passing both the option number and its name.
 */
package braverix.reaxium_access_control.framework.listeners;

import android.app.Dialog;

public interface OnDialogButtonForOptionClickedListener {
    void onClick(Dialog dialog, int option, String optioName);
}

/*
 * Notifies that a dialog has closed; it carries no data.
 */
package braverix.reaxium_access_control.framework.listeners;

public interface OnDialogClose {
    void onClose();
}

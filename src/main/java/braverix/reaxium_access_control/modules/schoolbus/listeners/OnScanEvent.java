/*
 * Callback taking an integer code and a message text for a scan event.
 */
package braverix.reaxium_access_control.modules.schoolbus.listeners;

public interface OnScanEvent {
    void onEvent(int code,String message);
}

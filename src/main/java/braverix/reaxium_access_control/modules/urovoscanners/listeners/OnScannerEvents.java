/*
 * Callback through which scanners report an event code and optional text.
 */
package braverix.reaxium_access_control.modules.urovoscanners.listeners;

public interface OnScannerEvents {
    void onEvent(int eventCode, String data);
}

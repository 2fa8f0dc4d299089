/*
 * Callback pair: search receives the entered text, and ready signals a tap on the input area.
 */
package braverix.reaxium_access_control.modules.pinpad.listener;

public interface OnSearch {
  void search(String searchTerm);
  void ready();
}

/*
 * Single-method callback taking one Key, so it can be written as a lambda.
 */
package braverix.reaxium_access_control.modules.pinpad.listener;

import braverix.reaxium_access_control.modules.pinpad.model.Key;

public interface OnKeyboardButtonClicked {

  void onKeyboardButtonClicked(Key key);
}

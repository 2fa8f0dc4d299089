/*
 * Single-method callback taking one Pin, so it can be written as a lambda.
 */
package braverix.reaxium_access_control.modules.pinpad.listener;

import braverix.reaxium_access_control.modules.pinpad.model.Pin;

public interface OnPinPadButtonClicked {

  void onPinPadButtonClicked(Pin pin);
}

/*
 * Drives an on-screen numeric pad and a letter keyboard that share one output field: it switches
 * which of the two is visible and edits the field's text as keys arrive. init must run first,
 * because it looks up the views, builds both adapters on the shared parent container, and
 * registers callbacks that append, delete, clear or pass the current text to OnSearch.search.
 * Tapping the field or its wrapper calls OnSearch.ready. The remaining methods reset or toggle
 * visibility using the views stored by init, so calling them earlier throws NullPointerException.
 */
package braverix.reaxium_access_control.modules.pinpad.controller;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.pinpad.adapter.KeyboardAdapter;
import braverix.reaxium_access_control.modules.pinpad.adapter.PinPadAdapter;
import braverix.reaxium_access_control.modules.pinpad.listener.OnSearch;

public class PinPadController {

  public static final String PINPAD = "PINPAD";
  public static final String KEYBOARD = "KEYBOARD";

  /**
   * Set to PINPAD or KEYBOARD by whichever listener handled the latest press; it starts as PINPAD.
   */
  private String passengerFilterEditedBy = PINPAD;

  private LinearLayout pinOrKeyboardContainer;
  private LinearLayout keyboardContainer;
  private LinearLayout pinPadContainer;
  private EditText pinPanOutputValue;
  private RelativeLayout show_pin_pad_container;
  private PinPadAdapter pinPadAdapter;
  private KeyboardAdapter keyboardAdapter;

  private OnSearch onSearch;

  public PinPadController(OnSearch onSearch) {
    this.onSearch = onSearch;
  }


  /**
   * activeKeyBoardType picks the input shown first; any other value leaves both containers at
   * their layout-defined visibility.
   */
  public void init(View view, String activeKeyBoardType) {
    this.show_pin_pad_container = view.findViewById(R.id.show_pin_pad_container);
    this.pinPanOutputValue = view.findViewById(R.id.pin_pad_output_value);
    this.pinOrKeyboardContainer = view.findViewById(R.id.pin_or_keyboard_container);
    this.keyboardContainer = view.findViewById(R.id.keyBoardContainer);
    this.pinPadContainer = view.findViewById(R.id.pinPadContainer);

    this.pinPadAdapter = new PinPadAdapter(pinOrKeyboardContainer);
    this.pinPadAdapter.loadPinPadListener(
        pin -> {
          passengerFilterEditedBy = PINPAD;
          // The text is read once per press, so search receives exactly the text as it stood
          // before this key.
          String currentText = pinPanOutputValue.getText().toString();
          if (pin.isDelete()) {
            // Removes only the last character, so "1234" becomes "123"; an empty field stays empty
            // instead of reaching substring(0, -1), which would throw.
            String updatedText =
                currentText.length() > 0 ? currentText.substring(0, currentText.length() - 1) : "";
            pinPanOutputValue.setText(updatedText);
          } else if (pin.isGoToAlphabet()) {
            // Switch to KB
            pinPadContainer.setVisibility(View.GONE);
            // Only the two inner containers are toggled; the shared parent stays visible, so the
            // switch does not hide the whole input area.
            keyboardContainer.setVisibility(View.VISIBLE);
          } else if (pin.isGoToSearch()) {
            // Send Query
            onSearch.search(currentText);
          } else if (pin.isToGoCommit()) {
            // comit
            pinPanOutputValue.setText("");
          } else {
            // Any other pin is an ordinary key whose value is appended, so "12" followed by 3
            // gives "123".
            this.pinPanOutputValue.setText(currentText + pin.getValue());
          }
        });

    // Mirrors the pin pad handler: the numeric key switches back to the pin pad, and commit
    // empties the field just as it does there.
    this.keyboardAdapter = new KeyboardAdapter(pinOrKeyboardContainer);
    this.keyboardAdapter.loadKeyboardListener(
        key -> {
          passengerFilterEditedBy = KEYBOARD;
          String currentText = pinPanOutputValue.getText().toString();
          if (key.isDelete()) {
            String updatedText =
                currentText.length() > 0 ? currentText.substring(0, currentText.length() - 1) : "";
            pinPanOutputValue.setText(updatedText);
          } else if (key.isGoToNumeric()) {
            keyboardContainer.setVisibility(View.GONE);
            pinPadContainer.setVisibility(View.VISIBLE);
          } else if (key.isGoToSearch()) {
            onSearch.search(currentText);
          } else if (key.isGoToCommit()) {
            pinPanOutputValue.setText("");
          } else {
            this.pinPanOutputValue.setText(currentText + key.getValue());
          }
        });

    // The field and its wrapper both call ready, so a tap anywhere on the display area reaches the
    // OnSearch callback.
    this.pinPanOutputValue.setOnClickListener(v -> onSearch.ready());

    this.show_pin_pad_container.setOnClickListener(v -> onSearch.ready());
    // Stops the system soft keyboard from opening on focus, so text arrives only through the
    // on-screen pad and keyboard.
    this.pinPanOutputValue.setShowSoftInputOnFocus(false);

    this.setPinPadInitialLayout(activeKeyBoardType);

  }

  /**
   * Called by init and may be called again later; an unrecognised string matches no case and
   * changes nothing.
   */
  public void setPinPadInitialLayout(String activeKeyBoardType) {
    switch (activeKeyBoardType) {
      case PINPAD:
        this.pinPadContainer.setVisibility(View.VISIBLE);
        this.keyboardContainer.setVisibility(View.GONE);
        break;
      case KEYBOARD:
        this.pinPadContainer.setVisibility(View.GONE);
        this.keyboardContainer.setVisibility(View.VISIBLE);
        break;
    }
  }

  /**
   * Empties the field and returns to the pin pad regardless of the type first passed to init.
   */
  public void cleanKeyboardStatus(){
    this.pinPanOutputValue.setText("");
    this.keyboardContainer.setVisibility(View.GONE);
    this.pinPadContainer.setVisibility(View.VISIBLE);
  }

  public void showPinPad() {
    this.pinOrKeyboardContainer.setVisibility(View.VISIBLE);
  }

  public void hidePinPad() {
    // INVISIBLE rather than GONE keeps the container's space in the layout, so the surrounding
    // views do not shift when it is hidden.
    this.pinOrKeyboardContainer.setVisibility(View.INVISIBLE);
  }

}

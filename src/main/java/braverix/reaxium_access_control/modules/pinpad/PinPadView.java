/*
 * Drives an on-screen input panel that switches between a numeric pin pad and a letter keyboard
 * and types into whichever EditText was last set as the selected input. init must run first,
 * because it finds the containers and wires both adapters. Both key listeners send their events to
 * the same addText and delete helpers. Each helper reads the field's current text, changes it and
 * writes it back.
 */
package braverix.reaxium_access_control.modules.pinpad;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.pinpad.adapter.KeyboardAdapter;
import braverix.reaxium_access_control.modules.pinpad.adapter.PinPadAdapter;

public class PinPadView {

    private PinPadAdapter pinPadAdapter;
    private LinearLayout pinOrKeyboardContainer;
    private LinearLayout keyboardContainer;
    private LinearLayout pinPadContainer;
    private KeyboardAdapter keyboardAdapter;
    /**
     * Must be set through setSelectedInput before any key is pressed, since addText and delete
     * read it without a null check.
     */
    private EditText selectedInput;

    public void init(View view){
        pinOrKeyboardContainer = view.findViewById(R.id.pin_or_keyboard_container);
        keyboardContainer = view.findViewById(R.id.keyBoardContainer);
        pinPadContainer = view.findViewById(R.id.pinPadContainer);
        setUpPinPad();
        setUpKeyboard();
    }

    /**
     * Always opens on the numeric pad, whichever pad was showing before it was hidden.
     */
    public void showPinPad(){
        pinOrKeyboardContainer.setVisibility(View.VISIBLE);
        pinPadContainer.setVisibility(View.VISIBLE);
        keyboardContainer.setVisibility(View.GONE);
    }

    public void hidePinPad(){
        pinOrKeyboardContainer.setVisibility(View.GONE);
        pinPadContainer.setVisibility(View.GONE);
        keyboardContainer.setVisibility(View.GONE);
    }

    public void setSelectedInput(EditText view){
        selectedInput = view;
    }

    private void setUpPinPad(){
        pinPadAdapter = new PinPadAdapter(pinPadContainer);
        pinPadAdapter.simple();
        // A pin key either deletes a character, switches to the letter keyboard or appends its
        // value to the selected input.
        pinPadAdapter.loadPinPadListener(pin -> {
            if(pin.isDelete()){
                delete();
            } else if (pin.isGoToAlphabet()){
                pinPadContainer.setVisibility(View.GONE);
                keyboardContainer.setVisibility(View.VISIBLE);
            }else {
                addText(pin.getValue());
            }
        });
    }

    private void setUpKeyboard(){
        keyboardAdapter = new KeyboardAdapter(keyboardContainer);
        keyboardAdapter.simple();
        // Mirrors the pin pad: a key deletes, switches back to the numeric pad or appends its
        // value.
        keyboardAdapter.loadKeyboardListener(key -> {
            if(key.isDelete()){
                delete();
            } else if (key.isGoToNumeric()){
                keyboardContainer.setVisibility(View.GONE);
                pinPadContainer.setVisibility(View.VISIBLE);
            }else {
                addText(key.getValue());
            }
        });
    }

    /**
     * Always appends at the end of the text; typing "7" into a field holding "12" gives "127".
     */
    private void addText(String value){
        String text = selectedInput.getText().toString() + value;
        selectedInput.setText(text);
    }

    /**
     * Removes only the last character, so "abc" becomes "ab"; an empty field stays empty rather
     * than failing on substring.
     */
    private void delete(){
        String text = selectedInput.getText().toString();
        if(text.length() > 0){
            text = text.substring(0, text.length() -1);
        }else {
            text = "";
        }
        selectedInput.setText(text);
    }
}

/*
 * Links a simple pin pad and a simple keyboard to one EditText. Each press edits the field's text,
 * and the switch key swaps which container is visible. Both callbacks read the selectedInput field
 * when a click happens, so setSelectedInput sends later presses from both pads to a different
 * field without reloading. loadAdapters must be called before any press is handled.
 */
package braverix.reaxium_access_control.modules.pinpad.adapter;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PinPadAndKeyboardViewAdapter {

    private LinearLayout keyboardContainer;
    private LinearLayout pinPadContainer;
    private LinearLayout pinOrKeyboardContainer;

    private SimpleKeyboardAdapter simpleKeyboardAdapter;
    private SimplePinPadAdapter simplePinPadAdapter;
    private EditText selectedInput;

    public PinPadAndKeyboardViewAdapter(LinearLayout keyboardContainer, LinearLayout pinPadContainer,  LinearLayout pinOrKeyboardContainer, EditText selectedInput){
        this.keyboardContainer = keyboardContainer;
        this.pinPadContainer = pinPadContainer;
        this.pinOrKeyboardContainer = pinOrKeyboardContainer;
        this.selectedInput = selectedInput;
    }

    /**
     * The change takes effect on the next press, because both listeners read this field at click
     * time.
     */
    public void setSelectedInput(EditText selectedInput) {
        this.selectedInput = selectedInput;
    }

    public void loadAdapters(){

        simplePinPadAdapter = new SimplePinPadAdapter(pinPadContainer);
        simplePinPadAdapter.loadPinPadListener(pin -> {
            // The current text is read on every press, so text changed by other means is kept and
            // extended.
            String selectedInputValue = this.selectedInput.getText().toString();

            // Delete drops the last character. For example, "123" becomes "12", and empty text is
            // written back as "".
            if(pin.isDelete()){
                if(!selectedInputValue.isEmpty()) {
                    selectedInputValue = selectedInputValue.substring(0, selectedInputValue.length() - 1);
                }else{
                    selectedInputValue = "";
                }

                this.selectedInput.setText(selectedInputValue);
            }else if(pin.isGoToAlphabet()){
                // Switching only swaps container visibility and leaves the text unchanged.
                this.pinPadContainer.setVisibility(View.GONE);
                this.keyboardContainer.setVisibility(View.VISIBLE);
            }else{
                // Any other press appends the value. For example, "12" plus the button "3" gives
                // "123".
                selectedInputValue += pin.getValue();
                this.selectedInput.setText(selectedInputValue);
            }
        });

        simpleKeyboardAdapter = new SimpleKeyboardAdapter(keyboardContainer);
        simpleKeyboardAdapter.loadKeyboardListener(key -> {
            String selectedInputValue = this.selectedInput.getText().toString();

            // Same delete rule as the pin pad: drop one character, or write back "" when the text
            // is empty.
            if(key.isDelete()){
                if(!selectedInputValue.isEmpty()) {
                    selectedInputValue = selectedInputValue.substring(0, selectedInputValue.length() - 1);
                }else{
                    selectedInputValue = "";
                }

                this.selectedInput.setText(selectedInputValue);
            }else if(key.isGoToNumeric()){
                // The reverse swap hides the keyboard and shows the pin pad again.
                this.keyboardContainer.setVisibility(View.GONE);
                this.pinPadContainer.setVisibility(View.VISIBLE);
            }else{
                // The space key ends up here and appends " ", because its Key carries that value.
                selectedInputValue += key.getValue();
                this.selectedInput.setText(selectedInputValue);
            }
        });

    }

}

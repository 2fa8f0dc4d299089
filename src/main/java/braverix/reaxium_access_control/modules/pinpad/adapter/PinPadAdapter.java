/*
 * Turns clicks on a pin pad's digit, delete, switch and action buttons into Pin objects and passes
 * each one to a callback. A tagged button sets one action flag; an untagged button sends its text,
 * such as "7", as the value. Unlike SimplePinPadAdapter, it also listens to the search, commit,
 * clear-all and close pin buttons whose visibility the PadAdapter presets control.
 */
package braverix.reaxium_access_control.modules.pinpad.adapter;

import android.view.ViewGroup;
import android.widget.Button;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.pinpad.listener.OnPinPadButtonClicked;
import braverix.reaxium_access_control.modules.pinpad.model.Pin;

public class PinPadAdapter extends PadAdapter {

    public static String PINPAD = "PINPAD";

    public PinPadAdapter(ViewGroup pinPadContainer) {
        super(pinPadContainer);
    }

    public void loadPinPadListener(OnPinPadButtonClicked onPinPadButtonClicked) {

        // Sixteen ids, each of which must be present in the container, or setOnClickListener is
        // called on null.
        Integer[] buttons = {
                R.id.button0,
                R.id.button1,
                R.id.button2,
                R.id.button3,
                R.id.button4,
                R.id.button5,
                R.id.button6,
                R.id.button7,
                R.id.button8,
                R.id.button9,
                R.id.buttonDeleteBack,
                R.id.buttonSwitchTo,
                R.id.buttonToSearchPin,
                R.id.buttonToCommitPin,
                R.id.buttonToClearAllPin,
                R.id.buttonToClosePin
        };

        for(Integer buttonId: buttons){
            padContainer.findViewById(buttonId).setOnClickListener(v -> {
                // A new Pin is built per click, so no flag is left over from an earlier press.
                Pin pin = new Pin();

                if(v.getTag() != null){
                    // Six tags are recognised, and there is no SPACE case. Any other tag yields a
                    // Pin with no flag and no value.
                    switch (v.getTag().toString()){
                        case "DELETE":
                            pin.setDelete(true);
                            break;
                        case "SWITCH":
                            pin.setGoToAlphabet(true);
                            break;
                        case "COMMIT":
                            pin.setToGoCommit(true);
                            break;
                        case "CLEAR_ALL":
                            pin.setClearAll(true);
                            break;
                        case "SEARCH":
                            pin.setGoToSearch(true);
                            break;
                        case "CLOSE":
                            pin.setClose(true);
                            break;
                    }
                }else{
                    // Untagged views are cast to Button, and their label becomes the value.
                    pin.setValue(((Button)v).getText().toString());
                }
                // The callback fires on every click, even when no case matched.
                onPinPadButtonClicked.onPinPadButtonClicked(pin);
            });
        }

    }
}

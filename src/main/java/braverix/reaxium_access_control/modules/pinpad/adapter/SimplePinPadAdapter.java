/*
 * Turns clicks on ten digit buttons plus delete and switch into Pin objects for a callback. A
 * tagged button sets a flag, and an untagged digit sends its label as the value.
 */
package braverix.reaxium_access_control.modules.pinpad.adapter;

import android.view.ViewGroup;
import android.widget.Button;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.pinpad.listener.OnPinPadButtonClicked;
import braverix.reaxium_access_control.modules.pinpad.model.Pin;

public class SimplePinPadAdapter extends PadAdapter {

    public static String PINPAD = "PINPAD";

    public SimplePinPadAdapter(ViewGroup pinPadContainer) {
        super(pinPadContainer);
    }

    public void loadPinPadListener(OnPinPadButtonClicked onPinPadButtonClicked) {

        // Twelve ids, each of which must exist in the container or setOnClickListener is called on
        // null.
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
                R.id.buttonSwitchTo
        };

        for(Integer buttonId: buttons){
            padContainer.findViewById(buttonId).setOnClickListener(v -> {
                Pin pin = new Pin();

                if(v.getTag() != null){
                    // Only DELETE and SWITCH are recognised. Any other tag sends a Pin with no
                    // flag and no value.
                    switch (v.getTag().toString()){
                        case "DELETE":
                            pin.setDelete(true);
                            break;
                        case "SWITCH":
                            pin.setGoToAlphabet(true);
                            break;
                    }
                }else{
                    // Untagged views are cast to Button. For example, the "5" button sends "5".
                    pin.setValue(((Button)v).getText().toString());
                }
                // The callback fires for every click.
                onPinPadButtonClicked.onPinPadButtonClicked(pin);
            });
        }

    }
}

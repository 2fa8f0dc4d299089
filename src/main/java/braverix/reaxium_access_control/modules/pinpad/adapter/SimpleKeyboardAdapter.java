/*
 * Turns clicks on a keyboard's letters, dot, comma, delete, switch and space buttons into Key
 * objects for a callback. It has no action buttons. Tagged buttons set a flag, and untagged
 * buttons send their label as the value.
 */
package braverix.reaxium_access_control.modules.pinpad.adapter;

import android.view.ViewGroup;
import android.widget.Button;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.pinpad.listener.OnKeyboardButtonClicked;
import braverix.reaxium_access_control.modules.pinpad.model.Key;

public class SimpleKeyboardAdapter extends PadAdapter {

    public static String KEYBOARD = "KEYBOARD";

    public SimpleKeyboardAdapter(ViewGroup keyBoardContainer) {
        super(keyBoardContainer);
    }

    public void loadKeyboardListener(OnKeyboardButtonClicked onKeyboardButtonClicked) {

        // Thirty-two ids with no search, commit, clear-all or close entries. Those buttons get no
        // listener from this class, even if a PadAdapter preset makes them visible.
        Integer[] buttons = {
                R.id.buttonQ,
                R.id.buttonW,
                R.id.buttonE,
                R.id.buttonR,
                R.id.buttonT,
                R.id.buttonY,
                R.id.buttonU,
                R.id.buttonI,
                R.id.buttonO,
                R.id.buttonP,
                R.id.buttonA,
                R.id.buttonS,
                R.id.buttonD,
                R.id.buttonF,
                R.id.buttonG,
                R.id.buttonH,
                R.id.buttonJ,
                R.id.buttonK,
                R.id.buttonL,
                R.id.buttonNN,
                R.id.buttonZ,
                R.id.buttonX,
                R.id.buttonC,
                R.id.buttonV,
                R.id.buttonB,
                R.id.buttonN,
                R.id.buttonM,
                R.id.buttonDot,
                R.id.buttonComma,
                R.id.buttonDeleteBackKey,
                R.id.buttonSwitch,
                R.id.buttonSpace
        };

        for(Integer buttonId: buttons){
            padContainer.findViewById(buttonId).setOnClickListener(v -> {

                // A new Key per click keeps every press independent.
                Key key = new Key();

                if(v.getTag() != null){
                    // Only DELETE, SWITCH and SPACE are recognised. A button tagged, for example,
                    // COMMIT sends a Key with no flag and no value.
                    switch (v.getTag().toString()){
                        case "DELETE":
                            key.setDelete(true);
                            break;
                        case "SWITCH":
                            key.setGoToNumeric(true);
                            break;
                        case "SPACE":
                            key.setSpace(true);
                            // Space carries " " as its value, so a consumer that only appends
                            // still adds a space.
                            key.setValue(" ");
                            break;
                    }
                }else{
                    // Untagged views are cast to Button. For example, the "A" button sends "A".
                    key.setValue(((Button)v).getText().toString());
                }

                // Invoked on every click, including unrecognised tags.
                onKeyboardButtonClicked.onKeyboardButtonClicked(key);
            });
        }
    }

}

/*
 * Turns clicks on a fixed set of keyboard buttons inside the container into Key objects and hands
 * each one to a caller-supplied callback. A button with a tag is treated as an action and sets one
 * flag on the Key; a button without a tag sends its visible text as the value. The container and
 * the visibility presets for the search, commit, clear-all and close buttons come from PadAdapter.
 * loadKeyboardListener needs a container whose layout already holds every listed id.
 */
package braverix.reaxium_access_control.modules.pinpad.adapter;

import android.view.ViewGroup;
import android.widget.Button;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.pinpad.listener.OnKeyboardButtonClicked;
import braverix.reaxium_access_control.modules.pinpad.model.Key;

public class KeyboardAdapter extends PadAdapter {

    public static String KEYBOARD = "KEYBOARD";

    public KeyboardAdapter(ViewGroup keyBoardContainer) {
        super(keyBoardContainer);
    }

    public void loadKeyboardListener(OnKeyboardButtonClicked onKeyboardButtonClicked) {

        // Unlike SimpleKeyboardAdapter, this list also covers the search, commit, clear-all and
        // close key buttons. Every id must be found in padContainer, or setOnClickListener is
        // called on null.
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
                R.id.buttonSpace,
                R.id.buttonToSearch,
                R.id.buttonToCommitKey,
                R.id.buttonToClearAllKeys,
                R.id.buttonToCloseKeys
        };

        for(Integer buttonId: buttons){
            padContainer.findViewById(buttonId).setOnClickListener(v -> {

                // A new Key is built for each click, so flags never carry over from an earlier
                // press.
                Key key = new Key();

                if(v.getTag() != null){
                    // A tag that matches none of these seven strings leaves the Key with no flag
                    // and no value.
                    switch (v.getTag().toString()) {
                        case "DELETE":
                            key.setDelete(true);
                            break;
                        case "SWITCH":
                            key.setGoToNumeric(true);
                            break;
                        case "COMMIT":
                            key.setGoToCommit(true);
                            break;
                        // Space both sets its flag and gets " " as its value, so a consumer that
                        // only appends values still inserts a space.
                        case "SPACE":
                            key.setSpace(true);
                            key.setValue(" ");
                            break;
                        case "SEARCH":
                            key.setGoToSearch(true);
                            break;
                        case "CLOSE":
                            key.setClose(true);
                            break;
                        case "CLEAR_ALL":
                            key.setClearAll(true);
                            break;
                    }
                }else{
                    // Untagged views are cast to Button. For example, the button showing "Q" sends
                    // the value "Q".
                    key.setValue(((Button)v).getText().toString());
                }

                // The callback runs on every click, including clicks on buttons with unrecognised
                // tags.
                onKeyboardButtonClicked.onKeyboardButtonClicked(key);
            });
        }
    }

}

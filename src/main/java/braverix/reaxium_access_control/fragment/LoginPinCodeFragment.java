/*
 * PIN keypad screen that builds a code from key taps and sends it to the login controller of the
 * hosting LoginActivity. setViews collects every button in the keypad grid and starts an empty
 * StringBuilder. setViewsEvents gives each key except loginPincodeEmpty a listener that appends or
 * deletes a character and then copies the builder into the input field. The login button sends the
 * field's text, which mirrors the builder after every tap.
 */
package braverix.reaxium_access_control.fragment;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;

import braverix.reaxium_access_control.GGMainFragment;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.activity.LoginActivity;
import braverix.reaxium_access_control.util.GGUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginPinCodeFragment extends GGMainFragment {

    private GridLayout pincodeGridLayout;
    private EditText pincodeEditText;
    private List<Button> pincodeButtons;
    /**
     * Holds the typed PIN. The input field is rewritten from it after each key tap.
     */
    private StringBuilder pincodeBuilder;
    private Button loginButton;

    @Override
    public String getMyTag() {
        return LoginPinCodeFragment.class.getName();
    }

    @Override
    public Boolean onBackPressed() {
        return null;
    }

    @Override
    public void clearAllViewComponents() {

    }

    @Override
    public Integer getToolbarTitle() {
        return R.string.login_text_button;
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.login_pincode_fragment;
    }

    @Override
    protected void setViews(View view) {
        pincodeGridLayout = (GridLayout) view.findViewById(R.id.pincodeKeysLayout);
        pincodeEditText = (EditText) view.findViewById(R.id.pincodeInput);
        pincodeButtons = new ArrayList<>();
        // Keys are gathered with GGUtil.getAllButtons on the grid, so a button outside
        // pincodeKeysLayout gets no key listener.
        pincodeButtons.addAll(GGUtil.getAllButtons(pincodeGridLayout));
        pincodeBuilder = new StringBuilder();
        loginButton = (Button) view.findViewById(R.id.button_login);
    }

    @Override
    protected void setViewsEvents() {
        for (final Button pincode : pincodeButtons) {
            // The loginPincodeEmpty cell is skipped and gets no listener, so tapping it changes
            // nothing.
            if (pincode.getId() != R.id.loginPincodeEmpty) {
                pincode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A key's meaning comes from its tag with the word pincode removed. A tag
                        // pincode7 appends 7, and pincodeBackspace removes the last character,
                        // doing nothing when the builder is empty. For example, tapping 1, 2 and
                        // then Backspace leaves 1.
                        String keyValue = pincode.getTag().toString().replace("pincode", "");
                        if (keyValue.equals("Backspace")) {
                            if (pincodeBuilder.length() > 0) {
                                pincodeBuilder.deleteCharAt(pincodeBuilder.length() - 1);
                            }
                        } else {
                            pincodeBuilder.append(keyValue);
                        }
                        pincodeEditText.setText(pincodeBuilder);
                        // Logs that a key was pressed, without the PIN itself.
                        Log.d(TAG, "Pincode key pressed");
                    }
                });
            }
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginActivity)getActivity()).getLoginController().loginWithPinCode(pincodeEditText.getText().toString());
            }
        });
    }
}

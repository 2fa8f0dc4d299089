/*
 * Login form screen that sends a username and password to the login controller of the hosting
 * LoginActivity. The layout and toolbar title are returned as resource ids. setViews binds the two
 * inputs, the submit button, the forgot-password link and the outer container. setViewsEvents
 * wires the login and forgot-password actions to the controller and makes a tap on the container
 * hide the keyboard. The fragment holds no state beyond these view references.
 */
package braverix.reaxium_access_control.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import braverix.reaxium_access_control.GGMainFragment;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.activity.LoginActivity;
import braverix.reaxium_access_control.util.GGUtil;

public class LoginCredentialsFragment extends GGMainFragment {

    @Override
    public String getMyTag() {
        return LoginCredentialsFragment.class.getName();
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
        return R.layout.login_credentials_fragment;
    }

    private EditText mUserNameInput;
    private EditText mPasswordInput;
    private Button mLoginFormSubmit;
    private TextView forgotPassword;
    private RelativeLayout allContainer;

    @Override
    protected void setViews(View view) {
        mUserNameInput = (EditText) view.findViewById(R.id.username_input);
        mPasswordInput = (EditText) view.findViewById(R.id.password_input);
        mLoginFormSubmit = (Button) view.findViewById(R.id.button_login);
        forgotPassword = (TextView) view.findViewById(R.id.link_forgot_pass);
        allContainer = (RelativeLayout) view.findViewById(R.id.allContainer);
        // Hides the keyboard as soon as the views are bound, so the form opens without it.
        GGUtil.hideKeyboard(getContext());
    }

    @Override
    protected void setViewsEvents() {
        //Login Button Function
        mLoginFormSubmit.setOnClickListener(new View.OnClickListener() {
            // getActivity is cast to LoginActivity, so this fragment only works inside that
            // activity. The controller performs the actual login.
            @Override
            public void onClick(View view) {
                // Both values are trimmed, so spaces at either end of the password are dropped.
                // Empty fields go on as empty strings, since nothing is checked here.
                String userName = mUserNameInput.getText().toString().trim();
                String userPassword = mPasswordInput.getText().toString().trim();
                ((LoginActivity)getActivity()).getLoginController().loginWithCredentials(userName, userPassword);
            }
        });
        //Forgot Password Button Function
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginActivity) getActivity()).getLoginController().forgotPassword();
            }
        });

        // Touching anywhere outside the inputs, on the outer container, closes the keyboard.
        allContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GGUtil.hideKeyboard(getContext());
            }
        });
    }
}

/*
 * Dialog for entering or editing a free-text comment using the app's own pin pad and letter
 * keyboard instead of the system soft keyboard. The constructor sets the layout, finds the views,
 * prefills any earlier comment, then attaches the handlers. Both pad handlers rebuild the whole
 * text and write it back, and their switch keys flip which pad container is visible. Each text
 * change moves the cursor to the end. Submitting dismisses the dialog and hands the trimmed
 * comment, or null if it is blank, to the listener.
 */
package braverix.reaxium_access_control.modules.inspection.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;
import braverix.reaxium_access_control.modules.pinpad.adapter.SimpleKeyboardAdapter;
import braverix.reaxium_access_control.modules.pinpad.adapter.SimplePinPadAdapter;
import braverix.reaxium_access_control.modules.pinpad.model.Key;
import braverix.reaxium_access_control.modules.pinpad.model.Pin;

public class InspectionCommentDialog extends T4SSDialog implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {

    /**
     * May be null, in which case submitting only dismisses the dialog.
     */
    private OnCommentSubmittedListener listener;
    private EditText commentEditText;
    private Button submitButton;
    private LinearLayout keyboardContainer;
    private LinearLayout pinPadContainer;
    private LinearLayout pinOrKeyboardContainer;
    private SimpleKeyboardAdapter keyboardAdapter;
    private SimplePinPadAdapter pinPadAdapter;
    private Context mContext;
    /**
     * Set on the first touch of the text field and never cleared, so after any touch, losing focus
     * no longer hides the keyboard container.
     */
    private boolean onTouchAction = false;

    /**
     * setContentView must run before initializeViews, because findViewById only finds views in the
     * layout that has been set; init and setDialogEvents then rely on those views.
     */
    public InspectionCommentDialog(Context context, String previousComment, OnCommentSubmittedListener commentSubmittedListener) {
        super(context);
        this.listener = commentSubmittedListener;
        mContext = context;
        setContentView(R.layout.comment_dialog_layout);
        initializeViews();
        init(previousComment);
        setDialogEvents();
    }

    private void initializeViews(){
        commentEditText = findViewById(R.id.comment_edit_text);
        submitButton = findViewById(R.id.submit_comment_button);
        pinOrKeyboardContainer = findViewById(R.id.pin_or_keyboard_container);
        keyboardContainer = (LinearLayout) findViewById(R.id.keyboard_layout);
        pinPadContainer = (LinearLayout) findViewById(R.id.pin_layout);
    }

    /**
     * A null or empty previous comment leaves the field as the layout defines it.
     */
    private void init(String previousComment){
        if(previousComment!=null && !previousComment.isEmpty())
            commentEditText.setText(previousComment);

    }

    private void setDialogEvents(){

        // Blank input such as "   " trims to "" and is sent as null, so the listener never gets an
        // empty string; the dialog is dismissed before the callback runs.
        submitButton.setOnClickListener(view -> {

            String comment = commentEditText.getText().toString().trim();

            if(comment.isEmpty())
                comment = null;

            dismiss();

            if(listener!=null)
                listener.onCommentSubmitted(comment);
        });

        commentEditText.setOnTouchListener(this);
        commentEditText.setOnFocusChangeListener(this);
        commentEditText.addTextChangedListener(this);

        // Both adapters are given the same container view, and their listeners route key presses
        // to the two handlers below.
        pinPadAdapter = new SimplePinPadAdapter(pinOrKeyboardContainer);
        pinPadAdapter.loadPinPadListener(pin->  handlePinPadAction(pin) );

        keyboardAdapter = new SimpleKeyboardAdapter(pinOrKeyboardContainer);
        keyboardAdapter.loadKeyboardListener(key -> handleKeyboardAction(key));

        // keep the system soft keyboard hidden; input comes from the on-screen pads
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // FLAG_ALT_FOCUSABLE_IM on a focusable window makes it act as if it does not need the
        // input method, so focusing the EditText does not bring up the system keyboard.
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * The text is edited as a string and set back whole; for example "ab" plus delete gives "a",
     * and delete on empty text leaves "". Each setText triggers onTextChanged, which puts the
     * cursor back at the end.
     */
    private void handlePinPadAction(Pin pin){
        String pinValue = commentEditText.getText().toString();

        if(pin.isDelete()) {
            pinValue = pinValue.length()>0?pinValue.substring(0, pinValue.length() - 1):"";
            commentEditText.setText(pinValue);
        }else if (pin.isGoToAlphabet()){
            // Switching to the alphabet only swaps which container is visible; the text is
            // unchanged.
            pinPadContainer.setVisibility(View.GONE);
            keyboardContainer.setVisibility(View.VISIBLE);
        }else {
            pinValue += pin.getValue();
            commentEditText.setText(pinValue);
        }
    }

    /**
     * Works like the pin pad handler, so "ok" followed by the key "s" gives "oks", and the numeric
     * key swaps back to the pin pad.
     */
    private void handleKeyboardAction(Key key){
        String keyBoardValue = commentEditText.getText().toString();

        if(key.isDelete()) {
            keyBoardValue = keyBoardValue.length()>0?keyBoardValue.substring(0, keyBoardValue.length() - 1):"";
            commentEditText.setText(keyBoardValue);
        }else if (key.isGoToNumeric()){
            keyboardContainer.setVisibility(View.GONE);
            pinPadContainer.setVisibility(View.VISIBLE);
        }else {
            keyBoardValue += key.getValue();
            commentEditText.setText(keyBoardValue);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false below lets the EditText still handle the touch itself, for example
        // taking focus.
        onTouchAction = true;
        keyboardContainer.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Hides the keyboard when the field loses focus, but only if the field has never been
        // touched.
        if(!hasFocus && !onTouchAction)
            keyboardContainer.setVisibility(View.GONE);
    }

    /**
     * Also runs after every setText from the pad handlers; empty text is skipped.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // keep the cursor at the end of the text
        if(commentEditText.getText().length()>0)
            commentEditText.setSelection(commentEditText.getText().length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Receives the trimmed comment, or null when nothing but whitespace was entered.
     */
    public interface OnCommentSubmittedListener {
        void onCommentSubmitted(String comment);
    }

}

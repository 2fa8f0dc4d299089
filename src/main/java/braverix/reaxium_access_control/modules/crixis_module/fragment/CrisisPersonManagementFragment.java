/*
 * Base for crisis person screens that pick a person through a search bar and, where the layout has
 * one, a destination drop-down, with key presses from an on-screen keyboard and pin pad written
 * into them. editTextSelected is the shared state deciding which field receives keys: the
 * destination touch handler sets it to the destination key, while search-bar clicks and
 * goToCleanSearchMode set it back to the search key. Destinations are read from
 * CrisisDestinationDAO by CrisisDestinationAvailableCalculator and delivered through
 * CrisisDestinationCalculatorHandler to loadAvailableDestinations. Subclasses supply the person
 * search and the barcode and NFC identification steps.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.CrisisDestinationDAO;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.framework.util.StringUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.crixis_module.adapter.CrisisDestinationListAdapter;
import braverix.reaxium_access_control.modules.crixis_module.dialog.CrisisOptionsDialog;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisDestination;
import braverix.reaxium_access_control.modules.crixis_module.model.Person;
import braverix.reaxium_access_control.modules.pinpad.adapter.KeyboardAdapter;
import braverix.reaxium_access_control.modules.pinpad.adapter.PinPadAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CrisisPersonManagementFragment extends CrisisForTeachersBaseFragment {

    @BindView(R.id.passenger_name_or_id)
    public EditText searchBar;
    @BindView(R.id.destination)
    public AutoCompleteTextView destination;
    @BindView(R.id.pin_or_keyboard_container)
    public LinearLayout pinOrKeyboardContainer;
    @BindView(R.id.keyBoardContainer)
    public LinearLayout keyboardContainer;
    @BindView(R.id.pinPadContainer)
    public LinearLayout pinPadContainer;
    @BindView(R.id.passengerInformationContainer)
    public LinearLayout passengerInformationContainer;
    @BindView(R.id.person_grade)
    public TextView personGrade;
    protected static final String CRISIS_DESCRIPTION_EDIT_TEXT = "CRISIS_DESCRIPTION_EDIT_TEXT";
    protected static final String CRISIS_NAME_EDIT_TEXT = "CRISIS_NAME_EDIT_TEXT";
    protected static final String CRISIS_BUSINESS_EDIT_TEXT = "CRISIS_BUSINESS_EDIT_TEXT";
    /**
     * editTextSelected takes one of these keys; only DESTINATION_EDIT_TEXT is compared in this
     * class, and any other value, including the initial null, routes key presses to searchBar.
     */
    protected static final String PERSON_SEARCH_EDIT_TEXT = "PERSON_SEARCH_EDIT_TEXT";
    protected static final String DESTINATION_EDIT_TEXT = "DESTINATION_EDIT_TEXT";
    protected Person personSelected;
    protected String editTextSelected;
    protected KeyboardAdapter keyboardAdapter;
    protected PinPadAdapter pinPadAdapter;
    private ReaxiumUsersDAO reaxiumUsersDAO;
    protected CrisisDestinationDAO crisisDestinationDAO;
    protected List<CrisisDestination> crisisDestinationsAvailable = new ArrayList<>();
    protected CrisisDestinationListAdapter crisisDestinationListAdapter;
    protected CrisisDestinationCalculatorHandler crisisDestinationCalculatorHandler;
    /**
     * Last destination picked from the drop-down; getCrisisDestinationSelected returns it only
     * while the field text still matches its name.
     */
    protected CrisisDestination currentDestinationSelected;

    @Override
    protected void initValues() {
        super.initValues();
        this.crisisDestinationDAO = CrisisDestinationDAO.getInstance(getActivity());
        this.reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(this.getActivity());
        this.crisisDestinationCalculatorHandler = new CrisisDestinationCalculatorHandler();
        // The listener reads keyboardAdapter and pinPadAdapter only when clicked, so it works even
        // though those adapters are created at the end of this method.
        this.searchBar.setOnClickListener(view -> {
            this.editTextSelected = PERSON_SEARCH_EDIT_TEXT;
            this.keyboardAdapter.searchAndCommitStyle();
            this.pinPadAdapter.searchAndCommitStyle();
            this.showCustomizedKeyboard(PinPadAdapter.PINPAD);
        });

        this.crisisDestinationListAdapter = new CrisisDestinationListAdapter(this.requireActivity(), R.layout.crisis_destination_item, this.crisisDestinationsAvailable);

        // destination comes from an optional binding and is null on layouts without that view, so
        // all destination wiring is skipped there.
        if(this.destination!=null){

            this.destination.setAdapter(this.crisisDestinationListAdapter);

            this.destination.setOnItemClickListener((parent, view, position, id) -> {
                final CrisisDestination selected = (CrisisDestination) parent.getItemAtPosition(position);
                this.currentDestinationSelected = selected;
                this.destination.setText(selected.getDestinationName());
                // Setting the text above fires the text watcher, which shows the drop-down again;
                // the list is then reloaded and input returns to the pin pad on the search bar,
                // keeping its text.
                this.runDestinationCalculation();
                this.goToCleanSearchMode(false);
                Log.i(TAG, this.currentDestinationSelected.getDestinationName());
            });

            // No system keyboard; the custom keyboard is used instead
            this.destination.setInputType(InputType.TYPE_NULL);
            // The drop-down is also opened explicitly by showDropDown on touch, focus and every
            // text change, so its appearance does not rest on this threshold alone.
            this.destination.setThreshold(0);

            // Returning true consumes the touch, so the view's own touch handling does not run;
            // each touch instead opens the list and moves input to this field.
            this.destination.setOnTouchListener((View v, MotionEvent event) -> {
                this.setReadyToSetDestination();
                return true;
            });

            this.destination.setOnFocusChangeListener((View v, boolean hasFocus) -> {
                if (hasFocus) {
                    this.destination.showDropDown();
                }
            });

            // Set up a listener for when the user changes the text
            this.destination.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reload the destinations when the text is cleared
                    if (s.toString().length() == 0) {
                        CrisisPersonManagementFragment.this.runDestinationCalculation();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    Log.i(TAG, "Performing completion");
                    // Runs after every change, including setText calls made by the on-screen keys
                    // and by item selection.
                    destination.showDropDown();
                }
            });

        }

        // Both adapters attach to pinOrKeyboardContainer; methods calling searchAndCommitStyle or
        // clearStyle need them created first.
        this.loadKeyPadAdapter();
        this.loadPinPadAdapter();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // do nothing
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected void showCustomizedKeyboard(String pinPadOrKeyboard) {
        // Acts only when the key container is hidden: if it is already showing, the requested
        // switch is skipped, so asking for KEYBOARD while the pin pad is up changes nothing.
        if (this.pinOrKeyboardContainer.getVisibility() != View.VISIBLE) {

            this.passengerInformationContainer.setVisibility(View.GONE);

            this.pinOrKeyboardContainer.setVisibility(View.VISIBLE);


            if (KeyboardAdapter.KEYBOARD.equals(pinPadOrKeyboard)) {
                if (this.keyboardContainer.getVisibility() != View.VISIBLE) {
                    this.pinPadContainer.setVisibility(View.GONE);
                    this.keyboardContainer.setVisibility(View.VISIBLE);
                }
            }

            if (PinPadAdapter.PINPAD.equals(pinPadOrKeyboard)) {
                if (this.pinPadContainer.getVisibility() != View.VISIBLE) {
                    this.keyboardContainer.setVisibility(View.GONE);
                    this.pinPadContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    protected void loadKeyPadAdapter(){
        this.keyboardAdapter = new KeyboardAdapter(this.pinOrKeyboardContainer);
        this.keyboardAdapter.loadKeyboardListener(key -> {
            // Keys go to whichever field editTextSelected picks; the pin pad handler below applies
            // the same rules.
            EditText currentEditText = this.getCurrentTextFocused();
            String value = currentEditText.getText().toString();
            if (key.isDelete()) {
                // Delete drops the last character, so "AB" becomes "A" and an empty field stays
                // empty.
                currentEditText.setText(value.length() > 0 ? value.substring(0, value.length() - 1) : "");
            } else if (key.isGoToNumeric()) {
                this.keyboardContainer.setVisibility(View.GONE);
                this.pinPadContainer.setVisibility(View.VISIBLE);
            } else if (key.isGoToSearch() && currentEditText.getTag().toString().equals("SEARCH")) {
                this.runPersonListCalculation();
            } else if (key.isGoToCommit()) {
                // Commit hides both the key container and the passenger information, leaving the
                // field text as it is.
                this.pinOrKeyboardContainer.setVisibility(View.GONE);
                this.passengerInformationContainer.setVisibility(View.GONE);
            } else if (key.isClearAll()) {
                currentEditText.setText("");
            } else if (key.isClose()) {
                // Close does not hide the keys; it returns to the pin pad on the search bar
                // without clearing its text.
                this.goToCleanSearchMode(false);
            } else {
                if (key.getValue() != null) {
                    // Other keys append their value; a key whose value is null leaves the text
                    // unchanged.
                    currentEditText.setText(value + key.getValue());
                }
            }
        });
    }

    protected void loadPinPadAdapter(){
        this.pinPadAdapter = new PinPadAdapter(this.pinOrKeyboardContainer);
        // Mirrors the keyboard handler, with the alphabet key switching to the full keyboard in
        // place of the numeric one.
        this.pinPadAdapter.loadPinPadListener(pin -> {
            EditText currentEditText = this.getCurrentTextFocused();
            String value = currentEditText.getText().toString();
            if (pin.isDelete()) {
                currentEditText.setText(value.length() > 0 ? value.substring(0, value.length() - 1) : "");
            } else if (pin.isGoToAlphabet()) {
                this.pinPadContainer.setVisibility(View.GONE);
                this.keyboardContainer.setVisibility(View.VISIBLE);
            } else if (pin.isGoToSearch() && currentEditText.getTag().toString().equals("SEARCH")) {
                this.runPersonListCalculation();
            } else if (pin.isToGoCommit()) {
                this.pinOrKeyboardContainer.setVisibility(View.GONE);
                this.passengerInformationContainer.setVisibility(View.GONE);
            } else if (pin.isClearAll()) {
                currentEditText.setText("");
            } else if (pin.isClose()) {
                this.goToCleanSearchMode(false);
            } else {
                if (pin.getValue() != null) {
                    currentEditText.setText(value + pin.getValue());
                }
            }
        });
    }

    protected abstract void runPersonListCalculation();

    protected EditText getCurrentTextFocused(){
        return DESTINATION_EDIT_TEXT.equals(this.editTextSelected) ? this.destination : this.searchBar;
    }

    protected void loadAvailableDestinations(List<CrisisDestination> crisisDestinations){
        // Replaces the field with the delivered list and hands the same list to the adapter, so
        // the drop-down shows the latest DAO read.
        this.crisisDestinationsAvailable = crisisDestinations;
        this.crisisDestinationListAdapter.refreshDataSet(crisisDestinations);
    }

    protected void goToCleanSearchMode(boolean clean){
        // Always ends with the pin pad visible on the search bar: the explicit visibility calls
        // below apply even when showCustomizedKeyboard skipped its switch because the container
        // was already showing.
        this.editTextSelected = PERSON_SEARCH_EDIT_TEXT;
        this.keyboardAdapter.searchAndCommitStyle();
        this.pinPadAdapter.searchAndCommitStyle();
        this.showCustomizedKeyboard(PinPadAdapter.PINPAD);
        this.passengerInformationContainer.setVisibility(View.GONE);
        this.pinOrKeyboardContainer.setVisibility(View.VISIBLE);
        this.keyboardContainer.setVisibility(View.GONE);
        this.pinPadContainer.setVisibility(View.VISIBLE);
        // Only a true argument empties the search bar; every caller in this class passes false.
        if(clean){
            this.searchBar.setText("");
        }
    }

    protected void setReadyToSetDestination() {
        // Moves input to the destination field and drops the search-and-commit key style; the
        // keyboard appears only if the key container was hidden, as showCustomizedKeyboard
        // requires.
        this.destination.showDropDown();
        this.editTextSelected = DESTINATION_EDIT_TEXT;
        this.keyboardAdapter.clearStyle();
        this.pinPadAdapter.clearStyle();
        this.showCustomizedKeyboard(KeyboardAdapter.KEYBOARD);
    }

    protected CrisisDestination getCrisisDestinationSelected() {
        // Requires destination to be bound. Returns null for empty text, the stored selection when
        // the trimmed text matches its name ignoring case, and otherwise a new destination named
        // by the text: with "Gym" selected, " gym " returns the stored one while "Gym 2" builds a
        // new one.
        if (destination.getText() != null && !StringUtil.isEmpty(destination.getText().toString())) {
            String destinationName = destination.getText().toString().trim();

            if (this.currentDestinationSelected != null && destinationName.equalsIgnoreCase(this.currentDestinationSelected.getDestinationName())) {
                return this.currentDestinationSelected;
            } else {
                return new CrisisDestination(destinationName);
            }
        }

        return null;
    }

    public void openOptionsDialog() {
        // Only the negative button is handled here, by dismissing the dialog.
        Dialog dialog = new CrisisOptionsDialog(this.getActivity(), (dialog1, which) -> {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog1.dismiss();
            }
        });

        dialog.show();
    }

    protected void runDestinationCalculation() {
        // run is called directly rather than on another thread, so the DAO read happens on the
        // calling thread; the result reaches loadAvailableDestinations through a handler message
        // rather than a direct call.
        CrisisDestinationAvailableCalculator calculator = new CrisisDestinationAvailableCalculator(this.crisisDestinationCalculatorHandler);
        calculator.run();
    }

    class CrisisDestinationCalculatorHandler extends SimpleHandler {

        @SuppressWarnings("unchecked")
        @Override
        public void operationResult(Object data) {
            loadAvailableDestinations((List<CrisisDestination>) data);
        }

        @Override
        public void errors(Object data) {
        }
    }

    class CrisisDestinationAvailableCalculator implements Runnable {

        private Handler handler;

        public CrisisDestinationAvailableCalculator(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            try{
                // Destinations are read via getAll with "location_name"; any exception is logged
                // and sent as THE_PROCESS_CRASH instead.
                List<CrisisDestination> crisisDestinations  = crisisDestinationDAO.getAll("location_name");
                this.handler.sendMessage(this.handler.obtainMessage(SimpleHandler.THE_PROCESS_END, crisisDestinations));
            }catch(Exception e){
                Log.e(TAG, "Error calculating destinations", e);
                this.handler.sendMessage(this.handler.obtainMessage(SimpleHandler.THE_PROCESS_CRASH, e));
            }
        }
    }

    protected String resolveAPIOnResponseErrorToDisplay(String message) {
        // message must be non-null. Only an exact match with the no-network text is shown as is;
        // every other message becomes the generic crisis response error.
        return message.equals(this.getString(R.string.no_network_available)) ? this.getString(R.string.no_network_available) : this.getString(R.string.crisis_response_error);
    }

    public abstract void processPersonIdentifiedByBarcode(final String barcode);

    public abstract void processPersonIdentifiedByNFCCard(final Person person);

    public Person toPersonAvailable(User user){
        Person p = new Person();
        p.setUserId(user.getUserId());
        // personId is the numeric user id as a string, so user 42 gives "42".
        p.setPersonId(""+user.getUserId());
        p.setFirstName(user.getFirstName());
        p.setFirstLastName(user.getFirstLastName());
        p.setDocumentId(user.getDocumentId());
        p.setPhoto(user.getPhoto());
        p.setUserType(user.getUserType());
        p.setDepartment(user.getDepartment());
        p.setBusiness(user.getBusiness());
        return p;
    }
}

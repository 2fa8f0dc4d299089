/*
 * Lets a user create a crisis event by naming it, picking one or more schools and sending the
 * result to the server. On start it fetches the session business's list into a selectable
 * RecyclerView and attaches a custom pin pad and keyboard in place of the system keyboard.
 * Touching one of the three text fields stores a tag for it in editTextSelected, highlights that
 * field and opens the pad. Keys from either pad then edit the field that getCurrentTextFocused
 * returns, and typing into the school field re-filters the list by name. Saving on success, or
 * cancelling, asks the host activity to show CrisisEventsFragment with the session user.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.common.reflect.TypeToken;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.http.APICaller;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.NetworkUtil;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.model.Business;
import braverix.reaxium_access_control.modules.crixis_module.activity.CrisisTeachersModuleSelectionActivity;
import braverix.reaxium_access_control.modules.crixis_module.adapter.CrisisBusinessAdapter;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisToSave;
import braverix.reaxium_access_control.modules.pinpad.adapter.KeyboardAdapter;
import braverix.reaxium_access_control.modules.pinpad.adapter.PinPadAdapter;
import braverix.reaxium_access_control.modules.synchronize.model.ConnectionModel;
import braverix.reaxium_access_control.modules.synchronize.receiver.ConnectionLiveData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CrisisCreateEventFragment extends CrisisForTeachersBaseFragment {

    /**
     * Shows the businesses returned by the server; its adapter keeps track of which rows are
     * selected, and saveNewCrisis reads that selection.
     */
    @BindView(R.id.business_list)
    public RecyclerView businessList;

    /**
     * Updated by the connection observer set up in onCreateView; it holds the online state text,
     * shown in red when offline.
     */
    @BindView(R.id.connectionStatus)
    public TextView connectionStatus;
    @BindView(R.id.connectionIcon)
    public ImageView connectionIcon;

    @BindView(R.id.crisis_name)
    public EditText crisisName;

    @BindView(R.id.crisis_description)
    public EditText crisisDescription;

    /**
     * Serves only as a search box for the business list; its text is never put into the crisis
     * that gets saved.
     */
    @BindView(R.id.crisis_school)
    public EditText crisisSchool;

    @BindView(R.id.crisis_name_container)
    public LinearLayout crisisNameContainer;

    @BindView(R.id.crisis_description_container)
    public LinearLayout crisisDescriptionContainer;

    @BindView(R.id.crisis_school_container)
    public RelativeLayout crisisSchoolContainer;



    /**
     * Parent of both the pin pad and the keyboard panels; it stays hidden until a text field is
     * touched, and the code shows one child while hiding the other.
     */
    @BindView(R.id.pin_or_keyboard_container)
    public LinearLayout pinOrKeyboardContainer;

    @BindView(R.id.keyBoardContainer)
    public LinearLayout keyboardContainer;

    @BindView(R.id.pinPadContainer)
    public LinearLayout pinPadContainer;


    private LinearLayoutManager linearLayoutManager;
    /**
     * Full, unfiltered list from the last successful fetch; filtering always reads from here, so
     * filtered views never shrink it. It starts empty, so a filter run before the response arrives
     * shows nothing.
     */
    private  List<Business> listOfBusinesses = new ArrayList<>();
    private  CrisisBusinessAdapter crisisBusinessAdapter;

    protected   PinPadAdapter pinPadAdapter;
    protected   KeyboardAdapter keyboardAdapter;
    /**
     * Tag of the field that pad input goes to, set by the three touch listeners; while it is still
     * null, getCurrentTextFocused falls back to the crisis name.
     */
    protected String editTextSelected;

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.crisis_craete_event_fragment;
    }

    @Override
    protected void setViews(View view) {

    }

    @Override
    protected void setViewsEvents() {

    }

    @Override
    protected void initValues() {
        super.initValues();

        linearLayoutManager = new LinearLayoutManager(getActivity());
        businessList.setLayoutManager(linearLayoutManager);
        businessList.setHasFixedSize(true);
        crisisBusinessAdapter = new CrisisBusinessAdapter(getActivity(),listOfBusinesses);
        businessList.setAdapter(crisisBusinessAdapter);

        // Starts the asynchronous fetch only after the adapter is attached, so the success
        // callback has an adapter to refresh.
        loadBusinessListViewAdapters();

        // The system keyboard is suppressed; input comes from the custom pin pad / keyboard
        this.crisisName.setInputType(InputType.TYPE_NULL);

        // Returning true consumes the event, so the EditText skips its own touch handling; the
        // listener runs for every event of a gesture, not just the first, and each time it marks
        // this field active, gives its container the sand background and resets the other two to
        // white.
        this.crisisName.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editTextSelected ="CRISIS_NAME_EDIT_TEXT";
                crisisNameContainer.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_corners_sand));
                crisisDescriptionContainer.setBackground(getActivity().getResources().getDrawable(R.drawable.square_rounded_white));
                crisisSchoolContainer.setBackground(getActivity().getResources().getDrawable(R.drawable.square_rounded_white));
                // Always asks for the numeric pad, but if the panel is already open
                // showCustomizedKeyboard leaves the current pad showing.
                showCustomizedKeyboard(PinPadAdapter.PINPAD);
                return true;
            }
        });

        this.crisisDescription.setInputType(InputType.TYPE_NULL);

        this.crisisDescription.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editTextSelected ="CRISIS_DESCRIPTION_EDIT_TEXT";
                crisisDescriptionContainer.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_corners_sand));
                crisisNameContainer.setBackground(getActivity().getResources().getDrawable(R.drawable.square_rounded_white));
                crisisSchoolContainer.setBackground(getActivity().getResources().getDrawable(R.drawable.square_rounded_white));
                showCustomizedKeyboard(PinPadAdapter.PINPAD);
                return true;
            }
        });

        this.crisisSchool.setInputType(InputType.TYPE_NULL);

        this.crisisSchool.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editTextSelected ="CRISIS_BUSINESS_EDIT_TEXT";
                crisisDescriptionContainer.setBackground(getActivity().getResources().getDrawable(R.drawable.square_rounded_white));
                crisisNameContainer.setBackground(getActivity().getResources().getDrawable(R.drawable.square_rounded_white));
                crisisSchoolContainer.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_corners_sand));
                showCustomizedKeyboard(PinPadAdapter.PINPAD);
                return true;
            }
        });


        // Both adapters are built on the same container, and each sends its keys to a listener
        // that edits the active field.
        loadPinPadAdapter();
        loadKeyPadAdapter();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Boolean onBackPressed() {
        // Returns true on every call and does not navigate away.
        Bundle dataBundle = new Bundle();

        return true;
    }

    public  void loadBusinessListViewAdapters(){
        this.showProgressDialog("Loading Schools .. ");
        // The anonymous TypeToken subclass keeps the full generic type ApiResponse<Business> at
        // runtime, which a plain class literal would lose.
        Type modelType = new TypeToken<ApiResponse<Business>>(){}.getType();
        APICaller apiCaller = new APICaller(getActivity(), modelType);

        // The request body is a Business that carries only the session user's business id.
        Business business = new Business();
        business.setBusinessId(this.getUserInSession().getBusiness().getBusinessId());
        apiCaller.callAPI("school_bus_cloud/Business/allBusinessWorkers", business, new OnApiServiceResponse() {
            @Override
            public void onSuccess(List<?> responseObject) {
                // Replaces the master list rather than adding to it, so a later filter works on
                // fresh data; the unchecked cast depends on the modelType given to APICaller.
                listOfBusinesses =(List<Business>)responseObject;
                crisisBusinessAdapter.refreshList(listOfBusinesses);
                hideProgressDialog();
            }

            @Override
            public void onError(String message) {
                hideProgressDialog();
                GGUtil.showAShortToast(getActivity(), message);
            }

            @Override
            public void inProgress() {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Observing with the view lifecycle owner stops the updates when the view is destroyed.
        ConnectionLiveData connectionLiveData = new ConnectionLiveData(getContext());
        connectionLiveData.observe(getViewLifecycleOwner(), new Observer<ConnectionModel>() {
            @Override
            public void onChanged(ConnectionModel connection) {
                if (connection.isConnected()) {
                    // A connected type other than wifi or mobile matches no case and leaves the
                    // icon and text as they were.
                    switch (connection.getType()) {
                        case NetworkUtil.TYPE_WIFI:
                            GGUtil.updateIcon(connection.getSignalStrength(), NetworkUtil.TYPE_WIFI, getContext(), connectionIcon, connectionStatus);
                            break;
                        case NetworkUtil.TYPE_MOBILE:
                            GGUtil.updateIcon(connection.getSignalStrength(), NetworkUtil.TYPE_MOBILE, getContext(), connectionIcon, connectionStatus);
                            break;
                    }
                } else {
                    connectionIcon.setImageDrawable(getContext().getDrawable(R.drawable.icons8_wi_fi_off));
                    connectionStatus.setText(getContext().getString(R.string.offline));
                    connectionStatus.setTextColor(getContext().getResources().getColor(R.color.red));
                }
            }
        });

        // The returned view comes from the base implementation; this override only adds the
        // connection observer.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @OnClick(R.id.save_new_crisis)
    public void saveNewCrisis(){


        // Only the name and at least one selected school are required; the description may be
        // empty.
        if( this.crisisName.getText().toString().isEmpty()){
            GGUtil.showAShortToast(getActivity(),"Crisis Name is required!");
            return;
        }

        List<Business> businessSelected = this.crisisBusinessAdapter.getbusinessSelectedList();

        if( businessSelected.isEmpty()) {
            GGUtil.showAShortToast(getActivity(),"Please select a school!");
            return;
        }

        this.showProgressDialog("Checking ");

        CrisisToSave toSave = new CrisisToSave();
        toSave.setCrisisName(this.crisisName.getText().toString());
        toSave.setCrisisDescription(this.crisisDescription.getText().toString());
        // The selected Business objects are passed whole, not as bare ids.
        toSave.setBusinessIds(businessSelected);

        APICaller apiCaller = new APICaller(getActivity());
        apiCaller.callAPI("crisis/Crisis/saveCrisis", toSave, new OnApiServiceResponse() {
            @Override
            public void onSuccess(List<?> responseObject) {
                // The session user is passed on so the events list can keep working with it.
                Bundle dataBundle = new Bundle();
                dataBundle.putSerializable("USER_IN_SESSION", getUserInSession());
                ((CrisisTeachersModuleSelectionActivity) getActivity()).runMyFragment(new CrisisEventsFragment(), dataBundle);

                hideProgressDialog();
                GGUtil.showAShortToast(getActivity(),"Crisis EVent created successfully!");
            }

            @Override
            public void onError(String message) {
                // The error message is shown as received.
                hideProgressDialog();
                GGUtil.showAShortToast(getActivity(), message);
            }

            @Override
            public void inProgress() {

            }
        });

    }

    @OnClick(R.id.cancel_new_crisis)
    public void cancelNewCrisis(){
        Bundle dataBundle = new Bundle();
        dataBundle.putSerializable("USER_IN_SESSION", this.getUserInSession());
        ((CrisisTeachersModuleSelectionActivity) getActivity()).runMyFragment(new CrisisEventsFragment(), dataBundle);
    }

    /**
     * Does nothing if the panel is already visible, so touching another field does not switch
     * pads. From hidden, it shows the panel, shows the requested pad and hides the other; a string
     * that matches neither constant only reveals the container.
     */
    protected  void showCustomizedKeyboard(String pinPadOrKeyboard) {
        if (pinOrKeyboardContainer.getVisibility() != View.VISIBLE) {
            pinOrKeyboardContainer.setVisibility(View.VISIBLE);

            if (KeyboardAdapter.KEYBOARD.equals(pinPadOrKeyboard)) {
                if (keyboardContainer.getVisibility() != View.VISIBLE) {
                    pinPadContainer.setVisibility(View.GONE);
                    keyboardContainer.setVisibility(View.VISIBLE);
                }
            }

            if (PinPadAdapter.PINPAD.equals(pinPadOrKeyboard)) {
                if (pinPadContainer.getVisibility() != View.VISIBLE) {
                    keyboardContainer.setVisibility(View.GONE);
                    pinPadContainer.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    protected  void loadKeyPadAdapter() {

        keyboardAdapter = new KeyboardAdapter(pinOrKeyboardContainer);
        // Each key press first edits, switches or searches; then, if the school field is active,
        // the list is re-filtered, so typing there works as a live search.
        keyboardAdapter.loadKeyboardListener(key -> {
            EditText currentTextFocused = getCurrentTextFocused();
            String currentValue = currentTextFocused.getText().toString();

            if (key.isDelete()) {
                // Delete drops the last character, for example "Fire" becomes "Fir", and empty
                // text stays empty.
                currentTextFocused.setText(!currentValue.isEmpty() ? currentValue.substring(0, (currentValue.length() - 1)) : "");
            } else if (key.isGoToNumeric()) {
                // Switches back to the pin pad while the panel stays open.
                keyboardContainer.setVisibility(View.GONE);
                pinPadContainer.setVisibility(View.VISIBLE);
            } else if (key.isGoToSearch()) {
                // The search key filters using the school field's text, whichever field is active.
                this.filterListOfBusinesses();
            } else {
                currentTextFocused.setText(new StringBuilder(currentValue).append(key.getValue()).toString());
            }

            if ("CRISIS_BUSINESS_EDIT_TEXT".equals(editTextSelected)) {
                this.filterListOfBusinesses();
            }
        });

    }

    protected  void  loadPinPadAdapter() {

        pinPadAdapter = new PinPadAdapter(pinOrKeyboardContainer);
        pinPadAdapter.loadPinPadListener(pin -> {
            EditText currentTextFocused = getCurrentTextFocused();
            String currentValue = currentTextFocused.getText().toString();

            if (pin.isDelete()) {
                // Same delete rule as the keyboard: drop the last character, keep empty text
                // empty.
                currentTextFocused.setText(!currentValue.isEmpty() ? currentValue.substring(0, (currentValue.length() - 1)) : "");
            } else if (pin.isGoToAlphabet()) {
                // Switches to the letter keyboard; this is the only way to type letters, because
                // fields always open on the pin pad.
                pinPadContainer.setVisibility(View.GONE);
                keyboardContainer.setVisibility(View.VISIBLE);
            } else if (pin.isGoToSearch()) {
                this.filterListOfBusinesses();
            } else   {
                currentTextFocused.setText(new StringBuilder(currentValue).append(pin.getValue()).toString());
            }

            if ("CRISIS_BUSINESS_EDIT_TEXT".equals(editTextSelected)) {
                this.filterListOfBusinesses();
            }

        });

    }

    /**
     * Maps the stored tag to its EditText; an unknown or null tag falls back to the crisis name,
     * so input always has a target.
     */
    protected   EditText getCurrentTextFocused() {

        if ("CRISIS_NAME_EDIT_TEXT".equals(editTextSelected)) {
            return this.crisisName;
        }

        if ("CRISIS_DESCRIPTION_EDIT_TEXT".equals(editTextSelected)) {
            return this.crisisDescription;
        }

        if ("CRISIS_BUSINESS_EDIT_TEXT".equals(editTextSelected)) {
            return this.crisisSchool;
        }

        return this.crisisName;
    }

    /**
     * Does a case-insensitive substring match of each name against the school field's text, for
     * example "lin" matches "Lincoln High", and empty text matches every business. Only the
     * adapter gets the filtered list; listOfBusinesses is left unchanged.
     */
    private void filterListOfBusinesses(){
        List<Business> filtered = new ArrayList<>();
        for (Business business: listOfBusinesses
        ) {
            if((business.getBusinessName().toLowerCase())
                    .contains((this.crisisSchool.getText().toString().toLowerCase()))){
                 filtered.add(business);
            }
        }

        this.crisisBusinessAdapter.refreshList(filtered);
    }


    @Override
    public void clearAllViewComponents() {

    }

    @Override
    public String getMyTag() {
        return CrisisCreateEventFragment.class.getName();
    }

    @Override
    public Integer getToolbarTitle() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, so no key event is handled here.
        return false;
    }
}

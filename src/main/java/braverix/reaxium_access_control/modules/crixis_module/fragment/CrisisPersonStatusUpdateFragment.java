/*
 * Shows the identifications fetched from the server for the current crisis, lets the operator
 * search them by text, NFC card or barcode, and opens a dialog to change the selected person's
 * status. calculatePassengerList gets the server list and adds locally stored identifications. It
 * then converts them to Person objects on a worker thread. PersonAvailableListResolverHandler
 * brings the result back, keeps it in personsAvailable and shows it through loadAvailablePersons.
 * Each search filters personsAvailable into currentAvailablePersonBeingDisplayed, the list behind
 * the adapter and its click positions. Crisis statuses for the dropdown come from the local
 * database through CrisisStatusAvailableCalculator and CrisisStatusCalculatorHandler, and a
 * connection observer keeps the network icon and label current.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.common.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.CrisisStatusDAO;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.framework.http.APICaller;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.NetworkUtil;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.listeners.OnUserClickListener;
import braverix.reaxium_access_control.modules.crixis_module.activity.CrisisTeachersModuleSelectionActivity;
import braverix.reaxium_access_control.modules.crixis_module.adapter.CrisisPersonsListAdapter;
import braverix.reaxium_access_control.modules.crixis_module.adapter.CrisisStatusListAdapter;
import braverix.reaxium_access_control.modules.crixis_module.constant.CrisisConstants;
import braverix.reaxium_access_control.modules.crixis_module.controller.CrisisPersonIdentificationController;
import braverix.reaxium_access_control.modules.crixis_module.dialog.UpdateStatusDialog;
import braverix.reaxium_access_control.modules.crixis_module.model.Crisis;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisStatus;
import braverix.reaxium_access_control.modules.crixis_module.model.Person;
import braverix.reaxium_access_control.modules.crixis_module.model.PersonToReunification;
import braverix.reaxium_access_control.modules.crixis_module.model.PersonsAvailable;
import braverix.reaxium_access_control.modules.pinpad.adapter.PinPadAdapter;
import braverix.reaxium_access_control.modules.synchronize.model.ConnectionModel;
import braverix.reaxium_access_control.modules.synchronize.receiver.ConnectionLiveData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Relies on initValues running before any search, click or status action, since it creates the
 * controller, DAO, handlers and adapters those paths use.
 */
public class CrisisPersonStatusUpdateFragment extends CrisisPersonManagementFragment {

    @BindView(R.id.passengerFullName)
    public TextView passengerFullName;
    @BindView(R.id.passengerID)
    public TextView passengerID;
    @BindView(R.id.person_status)
    public TextView personStatus;

    @BindView(R.id.person_evacuation)
    public TextView personEvacuation;
    @BindView(R.id.passenger_list)
    public RecyclerView availablePersons;

    @BindView(R.id.loaderAnimation)
    public AVLoadingIndicatorView loaderAnimation;

    @BindView(R.id.passengerImage)
    public ImageView passengerPhoto;
    @BindView(R.id.updateStatusButton)
    public RelativeLayout updateStatusButton;

    @BindView(R.id.emptyList)
    public TextView emptyFieldForSearchList;


    /**
     * Created with the fragment so it exists before the first fetch; its callbacks fill the person
     * list and hide the loader.
     */
    private PersonAvailableListResolverHandler personAvailableListResolverHandler = new PersonAvailableListResolverHandler();

    /**
     * Receives the status lists read by CrisisStatusAvailableCalculator; set in initValues before
     * the first runStatusCalculation.
     */
    protected CrisisStatusCalculatorHandler crisisStatusCalculatorHandler;

    private CrisisPersonIdentificationController crisisPersonIdentificationController;

    private Crisis crisisInSession;

    private CrisisPersonsListAdapter passengerListAdapter;

    protected CrisisStatusListAdapter crisisStatusListAdapter;

    protected CrisisStatusDAO crisisStatusDAO;

    private LinearLayoutManager linearLayoutManager;

    /**
     * Starts empty and is handed to the status adapter when it is built; loadAvailableCrisisStatus
     * later replaces it with each fresh query result.
     */
    protected List<CrisisStatus> crisisStatusAvailable = new ArrayList<>();

    /**
     * Last status picked in the dropdown; null until the user picks one.
     */
    protected CrisisStatus currentCrisisStatusSelected;

    /**
     * Identifications from the last fetch; stays null until a calculatePassengerList callback
     * assigns it, and updatePersonStatus looks people up in it.
     */
    private List<PersonToReunification> personToReunificationList;
    private List<PersonToReunification > personsReunified = new LinkedList<>();
    /**
     * Full result of the last conversion, the set every search filters.
     */
    private List<Person> personsAvailable = new LinkedList<>();
    /**
     * Subset shown right now; it backs the adapter, so a clicked position indexes this list.
     */
    private List<Person> currentAvailablePersonBeingDisplayed = new LinkedList<>();

    @BindView(R.id.identification_status)
    public AutoCompleteTextView identificationStatus;



    @BindView(R.id.loadingContainer)
    public LinearLayout loaderContainer;

    @BindView(R.id.passengerInformationContainer)
    public LinearLayout passengerInformationContainer;

    @BindView(R.id.connectionIcon)
    public ImageView connectionIcon;
    @BindView(R.id.connectionStatus)
    public TextView connectionStatus;

    @BindView(R.id.passengerBusinessName)
    public TextView passengerBusinessName;

    @Override
    protected Integer getFragmentLayout(){
        return R.layout.crisis_persons_status_update_fragment;
    }

    @Override
    public void clearAllViewComponents() {

    }

    /**
     * Returns to the teacher home screen, passing the user in session along so that screen keeps
     * it; returning true marks the press as handled.
     */
    @Override
    public Boolean onBackPressed() {

        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_IN_SESSION", getUserInSession());
        ((CrisisTeachersModuleSelectionActivity)getActivity()).runMyFragment(new CrisisTeacherHomeFragment(), bundle );
        return true;
    }

    @Override
    protected void setViews(View view) {

    }

    @Override
    protected void setViewsEvents() {

    }

    @Override
    public String getMyTag() {
        return CrisisPersonStatusUpdateFragment.class.getName();
    }

    @Override
    public Integer getToolbarTitle() {
        return null;
    }

    /**
     * Returning false leaves every key event unconsumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    protected void initValues() {
        super.initValues();

        crisisInSession = this.getCrisisInSession();
        // The selected person is kept in the arguments, so the status dialog still finds it after
        // the screen is recreated.
        personSelected = (Person) getArguments().getSerializable("PERSON_SELECTED");
        crisisPersonIdentificationController = new CrisisPersonIdentificationController(getActivity());

        linearLayoutManager = new LinearLayoutManager(getActivity());
        availablePersons.setLayoutManager(linearLayoutManager);


        crisisStatusDAO = new CrisisStatusDAO(getContext());
        crisisStatusCalculatorHandler = new CrisisStatusCalculatorHandler();


        // The person adapter has to exist before calculatePassengerList or any search, since
        // loadAvailablePersons refreshes it.
        loadPassengerListViewAdapters();


        // TYPE_NULL keeps the system keyboard away; a touch instead marks the search bar as the
        // target field, styles both key layouts and shows the pin pad, and returning true consumes
        // the touch.
        searchBar.setInputType(InputType.TYPE_NULL);
        searchBar.setOnTouchListener((v, event) -> {
            editTextSelected = "PERSON_SEARCH_EDIT_TEXT";
            keyboardAdapter.searchAndCommitStyle();
            pinPadAdapter.searchAndCommitStyle();
            showCustomizedKeyboard(PinPadAdapter.PINPAD);
            return true;
        });


        // Built over the still empty crisisStatusAvailable; runStatusCalculation right after fills
        // it through the handler.
        crisisStatusListAdapter = new CrisisStatusListAdapter(
                requireActivity(),
                R.layout.crisis_destination_item,
                crisisStatusAvailable
        );


        runStatusCalculation();
        // All dropdown wiring is skipped when identificationStatus is null.
        if(identificationStatus != null){

            identificationStatus.setAdapter(crisisStatusListAdapter);
            identificationStatus.setOnItemClickListener((parent, view, position, id) -> {

                // Picking a status stores it, shows its name, reapplies the current search text to
                // the person list and reloads the statuses.
                currentCrisisStatusSelected = (CrisisStatus) parent.getItemAtPosition(position);
                identificationStatus.setText(currentCrisisStatusSelected.getCrisisStatusName());
                loadAvailablePersons(
                        findPersonOnAvailableListWithFilter(getCurrentTextFocused().getText().toString())
                );
                runStatusCalculation();
                Log.i(TAG, currentCrisisStatusSelected.getCrisisStatusName());
            });



            // TYPE_NULL stops the system keyboard, so the field works only as a picker.
            identificationStatus.setInputType(InputType.TYPE_NULL);
            identificationStatus.setThreshold(0);
            // A touch opens the dropdown and reloads the statuses from the database; returning
            // true consumes the touch so the view's default touch handling does not run.
            identificationStatus.setOnTouchListener((v, event) -> {
                identificationStatus.showDropDown();

                runStatusCalculation();
                return true;
            });

            identificationStatus.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    identificationStatus.showDropDown();
                }
            });

            identificationStatus.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // Clearing the text reloads the statuses; every change then reopens the dropdown
                // in afterTextChanged.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // check Fields For Empty Values
                    if (s.toString().length() == 0) {
                        runStatusCalculation();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    Log.i(TAG, "Performing completion");
                    identificationStatus.showDropDown();
                }
            });
        }
        // The person fetch starts last, once the adapters and handlers are ready.
        calculatePassengerList();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Filters only when the search bar holds 3 or more characters: with "ana" the list is
     * filtered, with "an" a toast appears and the list stays as it is. The filter text itself is
     * read from the currently focused field.
     */
    @Override
    protected void runPersonListCalculation() {

        if (searchBar.getText().length() >= 3) {
            loadAvailablePersons(
                    findPersonOnAvailableListWithFilter(getCurrentTextFocused().getText().toString())
            );
        } else {
            GGUtil.showAShortToast(getActivity(), "The search text must be longer than 3 characters");
        }
    }

    /**
     * The card's document ID goes into the search bar and is used as the filter; the match is a
     * substring test, so ID "12" also lists a person whose ID is "123".
     */
    @Override
    public void processPersonIdentifiedByNFCCard(Person personIdentified) {
        Log.i(GGGlobalValues.TRACE_ID, "Person found with NFC card: " + personIdentified.getFullName());
        searchBar.setText(personIdentified.getDocumentId());
        loadAvailablePersons(
                findPersonOnAvailableListWithFilter(personIdentified.getDocumentId())
        );
    }

    /**
     * Same flow as the NFC case, with the scanned text used directly as the filter.
     */
    @Override
    public void processPersonIdentifiedByBarcode(String personIdentified) {
        Log.i(GGGlobalValues.TRACE_ID, "Person found with Document ID: " + personIdentified);
        searchBar.setText(personIdentified);
        loadAvailablePersons(
                findPersonOnAvailableListWithFilter(personIdentified)
        );
    }

    /**
     * The refresh button repeats the full fetch, and personsAvailable is replaced when the new
     * result arrives.
     */
    @OnClick(R.id.refreashList)
    public void fetchPersonsForReunification() {
        calculatePassengerList();
    }


    /**
     * A click resolves the position against currentAvailablePersonBeingDisplayed and stores the
     * person in the arguments so the choice survives recreation; the other two callbacks do
     * nothing.
     */
    private void loadPassengerListViewAdapters() {
        passengerListAdapter = new CrisisPersonsListAdapter(
                getActivity(),
                new OnUserClickListener() {
                    @Override
                    public void onMoreUsersRequest() {
                    }

                    @Override
                    public void onUserClicked(int position) {
                        personSelected = currentAvailablePersonBeingDisplayed.get(position);
                        getArguments().putSerializable("PERSON_SELECTED", personSelected);
                        loadPassengerSelected();
                    }

                    @Override
                    public void onUserClicked(int position, String listName) {
                    }
                },
                currentAvailablePersonBeingDisplayed);

        availablePersons.setAdapter(passengerListAdapter);

    }


    /**
     * Swaps the keyboard area for the detail panel and fills it from personSelected, which must be
     * set; its business and user type are read without null checks, so both must be present.
     */
    void loadPassengerSelected() {
        pinOrKeyboardContainer.setVisibility(View.GONE);
        passengerInformationContainer.setVisibility(View.VISIBLE);
        passengerFullName.setText(personSelected.getFullName());
        passengerID.setText(personSelected.getDocumentId());
        passengerBusinessName.setText(personSelected.getBusiness().getBusinessName());
        // The label depends on user type: students show their department as a grade, contacts show
        // "Contact", every other type shows "Employee".
        if(personSelected.getUserType().getUserTypeId() == CrisisConstants.STUDENT_TO_REUNIFICATION ){
            //set person Grade
            if(personSelected.getDepartment()==null){
                personGrade.setText("Grade");
            }
            else{
                String dpto;

                // A department name already containing "grade" in any case is shown as is;
                // otherwise it is prefixed, so "5" becomes "Grade 5" while "3rd Grade" stays
                // unchanged.
                if(personSelected.getDepartment().getDepartmentName().toLowerCase().contains("grade")){
                    dpto = personSelected.getDepartment().getDepartmentName();
                }
                else{
                    dpto = "Grade "+personSelected.getDepartment().getDepartmentName() ;
                }
                personGrade.setText(dpto);
            }
        }
        else if(personSelected.getUserType().getUserTypeId() == CrisisConstants.CONTACT_TO_REUNIFICATION ){
            personGrade.setText("Contact");
        }
        else{
            //all other Users
            personGrade.setText("Employee");
        }

        personStatus.setText(personSelected.getPersonStatusName());
        //validate Person Status
      if(personSelected.getPersonStatusId() == CrisisConstants.CRISIS_STATUS_REUNIFIED){
          updateStatusButton.setVisibility(View.INVISIBLE);
      }else{
            updateStatusButton.setVisibility(View.VISIBLE);

        }

        //set evacuation destination
        personEvacuation.setText("");
        // The destination is shown only when it exists and its name is neither null nor empty;
        // otherwise the label stays cleared, so a previous person's destination never lingers.
        if (personSelected.getDestination() != null) {
            if (!"".equals(personSelected.getDestination().getDestinationName()) && personSelected.getDestination().getDestinationName() != null) {
                personEvacuation.setText(personSelected.getDestination().getDestinationName());
            }
        }

        //set person photo
        if (personSelected.getPhoto() != null && !"".equals(personSelected.getPhoto())) {
            // Glide shows the avatar while loading and on error; with no photo at all the avatar
            // is set directly.
            Glide.with(getActivity()).load(personSelected.getPhoto())
                    .placeholder(R.drawable.user_avatar_thumnail)
                    .error(R.drawable.user_avatar_thumnail)
                    .into(passengerPhoto);
        } else {
            passengerPhoto.setImageResource(R.drawable.user_avatar_thumnail);
        }
    }
    @OnClick(R.id.updateStatusButton)
    void updatePersonStatus(){
        // Without an identification record for the selected person nothing happens; otherwise the
        // session user's ID is stored as administrator and the dialog gets the record, the person
        // and this fragment.
        PersonToReunification personToReunificationData =
                getPersonToReunificationData(personSelected);
        if (personToReunificationData == null) {
            return;
        }
        personToReunificationData.setAdministrator_id(String.valueOf(getUserInSession().getUserId()));
        UpdateStatusDialog updateStatusDialog = new UpdateStatusDialog(personToReunificationData,personSelected,CrisisPersonStatusUpdateFragment.this);
        updateStatusDialog.show(getParentFragmentManager(),"updateStatusDialog");
    }
    /**
     * Matches by comparing person_user_id with the user's ID as a string, so user ID 42 matches
     * "42"; the first match wins, and null comes back when none matches or the list is empty.
     */
    private PersonToReunification getPersonToReunificationData(User personSelected){
        if(!personToReunificationList.isEmpty()){
            for( PersonToReunification p: this.personToReunificationList){
                if(p.getPerson_user_id().equals(String.valueOf(personSelected.getUserId()))){
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Builds "firstname lastname documentid" in lower case for each person and keeps those
     * containing the lower-cased input anywhere, so a match can span fields: Ana Lopez with ID A12
     * gives "ana lopez a12", which "LOPEZ A1" matches.
     */
    private List<Person> findPersonOnAvailableListWithFilter(String inputText) {

        List<Person> filteredData = new ArrayList<>();
        for (Person u : personsAvailable) {
            // A person whose fields throw, such as a null first name, is logged and left out
            // instead of aborting the whole search.
            try {


                String fullName = u.getFirstName().toLowerCase() + " " + u.getFirstLastName().toLowerCase();


                if (u.getDocumentId() != null) {
                    fullName = fullName + " " + u.getDocumentId().toLowerCase();
                }

                if (fullName.indexOf(inputText.toLowerCase()) != -1) {
                    filteredData.add(u);
                }
            } catch (Exception e) {
                Log.i(GGGlobalValues.TRACE_ID, e.toString());
            }
        }

        // Hides the detail panel and keyboard area; the loadAvailablePersons call that receives
        // this result shows the keyboard area again.
        passengerInformationContainer.setVisibility(View.GONE);
        pinOrKeyboardContainer.setVisibility(View.GONE);

        return filteredData;
    }

    private void calculatePassengerList() {
        // Shows the progress dialog and posts crisisInSession to the server; the TypeToken gives
        // the caller the generic type ApiResponse<PersonToReunification> to parse the reply.
        showProgressDialog("");
        Type apiResponseType = new TypeToken<ApiResponse<PersonToReunification>>() {
        }.getType();
        APICaller caller = new APICaller(getActivity(), apiResponseType);

        caller.callAPI(
                "crisis/traffic/Identification/getIdentificationsNotReunified",
                crisisInSession,
                new OnApiServiceResponse() {
                    @Override
                    public void onSuccess(List<?> responseObject) {
                        // Remote results are merged with local ones and converted on a new thread;
                        // the progress dialog closes right away, while the loader is hidden later
                        // by the result handler.
                        personToReunificationList = mergeRemoteAndLocalPersonsToReunification((List<PersonToReunification>) responseObject, crisisInSession);
                        PersonsAvailableCalculator personsAvailableCalculator = new PersonsAvailableCalculator(personAvailableListResolverHandler, personToReunificationList);
                        Thread thread = new Thread(personsAvailableCalculator);
                        thread.start();
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(String message) {
                        // With no server answer, the locally stored identifications are used
                        // instead. When that list is empty no calculation starts, so the person
                        // list keeps its current state and the loader is hidden.
                        personToReunificationList = crisisPersonIdentificationController.getLocalPersonToReunification(crisisInSession, false);
                        if (!personToReunificationList.isEmpty()) {
                            PersonsAvailableCalculator personsAvailableCalculator = new PersonsAvailableCalculator(personAvailableListResolverHandler, personToReunificationList);
                            Thread thread = new Thread(personsAvailableCalculator);
                            thread.start();
                        } else {
                            loaderAnimation.hide();
                            loaderContainer.setVisibility(View.GONE);
                        }
                        hideProgressDialog();
                    }

                    @Override
                    public void inProgress() {

                    }
                });
    }


    /**
     * Receives the PersonsAvailable built by PersonsAvailableCalculator. After a failure errors()
     * hides the loader and tells the user.
     */
    class PersonAvailableListResolverHandler extends SimpleHandler {
        @Override
        public void operationResult(Object o) {
            // The converted list is displayed and then kept as personsAvailable, the base for
            // later searches; loadAvailablePersons shows a copy of it.
            PersonsAvailable availables = (PersonsAvailable) o;
            loadAvailablePersons(availables.getPersons());

            personsAvailable = availables.getPersons();
            loaderAnimation.hide();
            loaderContainer.setVisibility(View.GONE);
        }

        @Override
        public void errors(Object o) {
            loaderAnimation.hide();
            loaderContainer.setVisibility(View.GONE);
            GGUtil.showAShortToast(getActivity(), "Something went wrong!");
        }
    }

    /**
     * Pushes a status list into the dropdown; errors are ignored, so the dropdown keeps its
     * previous statuses.
     */
    class CrisisStatusCalculatorHandler extends SimpleHandler {
        @Override
        public void operationResult(Object o) {
            loadAvailableCrisisStatus((List<CrisisStatus>) o);
        }

        @Override
        public void errors(Object o) {
        }
    }


    /**
     * Reads the crisis statuses for the session user's business from the local database and posts
     * them as THE_PROCESS_END, or the exception as THE_PROCESS_CRASH.
     */
    class CrisisStatusAvailableCalculator implements Runnable {
        private Handler handler;

        public CrisisStatusAvailableCalculator(Handler in) {
            handler = in;
        }

        @Override
        public void run() {
            try {

                User admin = getUserInSession();
                List<CrisisStatus> data =
                        crisisStatusDAO.getCrisisStatusListByBusinessId(admin.getBusiness().getBusinessId());
                handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_END, data));
            } catch (Exception e) {
                Log.e(TAG, "Error calculating destinations", e);
                handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_CRASH, e));
            }
        }
    }
    /**
     * Converts identifications into Person objects through the controller and reports back only
     * through the handler, so it can run off the main thread.
     */
    class PersonsAvailableCalculator implements Runnable {
        private Handler handler;
        /**
         * Holds its own reference to the list passed in, so a later fetch reassigning the
         * fragment's field does not change this run's input.
         */
        List<PersonToReunification> personToReunificationList;

        public PersonsAvailableCalculator(Handler handler, List<PersonToReunification> personToReunificationList ) {
            this.handler = handler;
            this.personToReunificationList = personToReunificationList;
        }

        @Override
        public void run() {
            PersonsAvailable persons = new PersonsAvailable();
            try {
                //Conversion to Available Persons

                persons.setPersons(crisisPersonIdentificationController.toPersonAvailable(personToReunificationList));
                handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_END, persons));
            } catch (Exception e) {
                // On failure the exception travels inside the PersonsAvailable object as the crash
                // payload.
                persons.setException(e);
                handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_CRASH, persons));
            }
        }

    }

    /**
     * Adds the local identifications, fetched with flag true, whose person_id is missing from the
     * remote list; on duplicates the remote entry wins. Remote ids 7 and 9 with local 9 and 12
     * give 7, 9, 12. The remote list itself is extended and returned.
     */
    private List<PersonToReunification> mergeRemoteAndLocalPersonsToReunification(List<PersonToReunification> remote, Crisis crisis) {
        List<PersonToReunification> localPersonToReunification = crisisPersonIdentificationController.getLocalPersonToReunification(crisis, true);
        if (!localPersonToReunification.isEmpty()) {
            for (PersonToReunification item : localPersonToReunification) {
                if (!containsElementWithSameCode(remote, item)) {
                    remote.add(item);
                }
            }
        }
        return remote;
    }

    /**
     * Returns false for a null list or item; otherwise true as soon as an element has an equal
     * person_id.
     */
    private boolean containsElementWithSameCode(List<PersonToReunification> list, PersonToReunification item) {
        if (list == null || item == null) {
            return false;
        }

        for (PersonToReunification i : list) {
            if (i.getPerson_id().equals(item.getPerson_id())) {
                return true;
            }
        }
        return false;
    }
    /**
     * A null list shows as empty. The copy becomes both the displayed list and the adapter data,
     * keeping click positions aligned with rows; an empty result shows the empty label, and
     * INVISIBLE keeps the list's layout space.
     */
    private void loadAvailablePersons(List<Person> passengersList) {

        if (passengersList == null) {
            passengersList = new ArrayList<>();
        }

        List<Person> filteredAndOrdered = new ArrayList<>(passengersList);
        if (!filteredAndOrdered.isEmpty()) {
            emptyFieldForSearchList.setVisibility(View.GONE);
            availablePersons.setVisibility(View.VISIBLE);
        } else {
            emptyFieldForSearchList.setVisibility(View.VISIBLE);
            availablePersons.setVisibility(View.INVISIBLE);
        }
        pinOrKeyboardContainer.setVisibility(View.VISIBLE);
        currentAvailablePersonBeingDisplayed = filteredAndOrdered;
        passengerListAdapter.refreshList(currentAvailablePersonBeingDisplayed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConnectionLiveData connectionLiveData = new ConnectionLiveData(this.getContext());
        // Observed for the view's lifetime: Wi-Fi and mobile update the icon and label with signal
        // strength through GGUtil, other connected types leave them unchanged, and no connection
        // shows the offline icon with a red label.
        connectionLiveData.observe(getViewLifecycleOwner(), new Observer<ConnectionModel>() {
            @Override
            public void onChanged(ConnectionModel connection) {
                if(connection.isConnected()){
                    switch (connection.getType()){
                        case NetworkUtil.TYPE_WIFI:
                            GGUtil.updateIcon(connection.getSignalStrength(), NetworkUtil.TYPE_WIFI, getContext(),connectionIcon, connectionStatus);
                            break;
                        case NetworkUtil.TYPE_MOBILE:
                            GGUtil.updateIcon(connection.getSignalStrength(), NetworkUtil.TYPE_MOBILE, getContext(),connectionIcon, connectionStatus);
                            break;
                    }
                }else{
                    connectionIcon.setImageDrawable(getContext().getDrawable(R.drawable.icons8_wi_fi_off));
                    connectionStatus.setText(getString(R.string.offline));
                    connectionStatus.setTextColor(getResources().getColor(R.color.red));
                }
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Refresh the view with the new Status of the person
     */
    public void refreashAfterUpdatingStatus(int personStatusId, String personStatusName){
        // The new status goes onto personSelected and its label first; the entry in the displayed
        // list found by getPersonById gets it too, so its row shows it after refreshList, and the
        // adapter's selection is then reset.
        this.personSelected.setPersonStatusId(personStatusId);
        this.personSelected.setPersonStatusName(personStatusName);
        this.personStatus.setText(personStatusName);
        if(this.personsAvailable != null){
            Person personFound = getPersonById(this.currentAvailablePersonBeingDisplayed, this.personSelected.getPersonId());
            if(personFound != null){
                personFound.setPersonStatusId(personStatusId);
                personFound.setPersonStatusName(personStatusName);
            }
        }
        passengerListAdapter.refreshList(this.currentAvailablePersonBeingDisplayed);
        passengerListAdapter.restartSelectedPosition();
    }



    /**
     * Linear search returning the first person whose getUserId() equals personId, or null for an
     * empty list or no match.
     */
    public static Person getPersonById(List<Person> peopleList, String personId) {
        // Iterate through the list of people
        for (Person person : peopleList) {
            // Check if the user id matches
            if (person.getUserId().equals(personId) ) {
                return person; // Return the found person
            }
        }
        return null; // Return null if no person is found
    }


    /**
     * Replaces the field and hands the same list to the adapter, which was built around the
     * earlier list object.
     */
    protected void loadAvailableCrisisStatus(List<CrisisStatus> data) {
        crisisStatusAvailable = data;
        crisisStatusListAdapter.refreshDataSet(data);
    }

    /**
     * Calls run() directly instead of starting a thread, so the database query runs on the
     * caller's thread; the result still arrives as a message to crisisStatusCalculatorHandler.
     */
    protected void runStatusCalculation() {
        CrisisStatusAvailableCalculator crisisStatusAvailableCalculator = new CrisisStatusAvailableCalculator(this.crisisStatusCalculatorHandler);
        crisisStatusAvailableCalculator.run();
    }
}

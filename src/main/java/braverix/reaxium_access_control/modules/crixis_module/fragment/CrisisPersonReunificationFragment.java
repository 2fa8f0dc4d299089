/*
 * Lists the persons of the crisis in session who are waiting to be reunified, lets an operator
 * find one by typed text, NFC card or barcode, and records their release to a contact. On start,
 * calculatePassengerList asks the API for matched identifications and merges in local ones, or
 * falls back to local ones alone on error. A PersonsAvailableCalculator thread turns those records
 * into Person objects, which reach the screen through PersonAvailableListResolverHandler and fill
 * personsAvailable. Searches filter personsAvailable into currentAvailablePersonBeingDisplayed,
 * which backs the list adapter, and a click sets personSelected and loads its consolidated
 * contacts. releasePersons looks up the matching record, sends one or two reunification records
 * through the controller, updates statuses and drops the released person from the list.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.framework.http.APICaller;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.util.DateUtil;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.NetworkUtil;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.model.Business;
import braverix.reaxium_access_control.model.Department;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.model.UserType;
import braverix.reaxium_access_control.modules.admin.listeners.OnUserClickListener;
import braverix.reaxium_access_control.modules.crixis_module.activity.CrisisTeachersModuleSelectionActivity;
import braverix.reaxium_access_control.modules.crixis_module.adapter.CrisisPersonsListAdapter;
import braverix.reaxium_access_control.modules.crixis_module.adapter.CrisisReleaseListAdapter;
import braverix.reaxium_access_control.modules.crixis_module.constant.CrisisConstants;
import braverix.reaxium_access_control.modules.crixis_module.controller.CrisisPersonIdentificationController;
import braverix.reaxium_access_control.modules.crixis_module.model.Contact;
import braverix.reaxium_access_control.modules.crixis_module.model.Crisis;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisDestination;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisReunification;
import braverix.reaxium_access_control.modules.crixis_module.model.Person;
import braverix.reaxium_access_control.modules.crixis_module.model.PersonToReunification;
import braverix.reaxium_access_control.modules.crixis_module.model.PersonsAvailable;
import braverix.reaxium_access_control.modules.pinpad.adapter.PinPadAdapter;
import braverix.reaxium_access_control.modules.synchronize.model.ConnectionModel;
import braverix.reaxium_access_control.modules.synchronize.receiver.ConnectionLiveData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The search bar, keypad adapters, pinOrKeyboardContainer, personSelected, editTextSelected and
 * the progress dialog used here are inherited from CrisisPersonManagementFragment rather than
 * declared in this class.
 */
public class CrisisPersonReunificationFragment extends CrisisPersonManagementFragment {
    /**
     * Shows the persons list, backed by passengerListAdapter, which is fed
     * currentAvailablePersonBeingDisplayed.
     */
    @BindView(R.id.passenger_list)
    public RecyclerView availablePersons;
    @BindView(R.id.contacts_list)
    public RecyclerView contactsList;
    private LinearLayoutManager linearLayoutManager;
    private CrisisReleaseListAdapter crisisReleaseListAdapter;
    @BindView(R.id.passengerInformationContainer)
    public LinearLayout passengerInformationContainer;
    @BindView(R.id.emptyList)
    public TextView emptyFieldForSearchList;
    @BindView(R.id.connectionIcon)
    public ImageView connectionIcon;
    @BindView(R.id.connectionStatus)
    public TextView connectionStatus;
    @BindView(R.id.release_button)
    public RelativeLayout releaseButton;
    @BindView(R.id.release_button_message)
    public TextView releaseButtonMessage;
    /**
     * Receives the converted person list from the background calculator as a message and hands it
     * to the UI code.
     */
    private PersonAvailableListResolverHandler personAvailableListResolverHandler = new PersonAvailableListResolverHandler();
    /**
     * Full converted list from the last calculation; every search filters this list, and a release
     * removes entries from it. The handler replaces the whole list when a new calculation arrives.
     */
    private List<Person> personsAvailable = new LinkedList<>();
    /**
     * Holds the latest search text; the code here only tests it for being empty.
     */
    private String currentFilter;
    private Crisis crisisInSession;
    private CrisisPersonsListAdapter passengerListAdapter;
    /**
     * The subset now shown in the list; click positions index into it, so it must always be the
     * same list that was last passed to the adapter.
     */
    private List<Person> currentAvailablePersonBeingDisplayed = new LinkedList<>();
    /**
     * Contacts of personSelected after consolidation; refreshContactList flips the selection flags
     * on these objects, and checkContactsStatus reads their statuses.
     */
    private List<Contact> contactsAvailable = new LinkedList<>();
    private CrisisPersonIdentificationController crisisPersonIdentificationController;

    /**
     * Raw reunification records; releasePersons finds the selected person here by comparing user
     * id strings.
     */
    private List<PersonToReunification> personToReunificationList;

    /**
     * The persons to reunify from the last load, or null before the first response.
     */
    public List<PersonToReunification> getPersonToReunificationList() {
        return personToReunificationList;
    }

    @Override
    public String getMyTag() {
        return CrisisPersonReunificationFragment.class.getName();
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.crisis_persons_reunification_fragment;
    }

    @Override
    protected void setViewsEvents() {

    }

    @Override
    protected void setViews(View view) {

    }

    /**
     * Goes back to the teacher home fragment and passes the user in session under
     * "USER_IN_SESSION". Returning true tells the caller the back press was handled. The cast
     * requires the host activity to be CrisisTeachersModuleSelectionActivity.
     */
    @Override
    public Boolean onBackPressed() {
        Bundle args = new Bundle();
        args.putSerializable("USER_IN_SESSION", getUserInSession());
        ((CrisisTeachersModuleSelectionActivity) getActivity()).runMyFragment(new CrisisTeacherHomeFragment(), args);
        return true;
    }

    @Override
    public Integer getToolbarTitle() {
        return null;
    }

    /**
     * The parent's setup runs first. The persons adapter is created before the text listener is
     * attached, because that listener calls loadAvailablePersons, which refreshes
     * passengerListAdapter. Loading the data is the last step.
     */
    @Override
    protected void initValues() {
        super.initValues();
        crisisInSession = getCrisisInSession();
        crisisPersonIdentificationController = new CrisisPersonIdentificationController(getActivity());
        linearLayoutManager = new LinearLayoutManager(getActivity());
        availablePersons.setLayoutManager(linearLayoutManager);
        availablePersons.setHasFixedSize(Boolean.TRUE);

        loadPassengerListViewAdapters();

        // TYPE_NULL keeps the system soft keyboard from opening; the touch listener below shows
        // the app's own pin pad instead.
        searchBar.setInputType(InputType.TYPE_NULL);

        searchBar.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent rawEvent) {
                // Tells the custom keyboard which field to write into.
                editTextSelected = "PERSON_SEARCH_EDIT_TEXT";

                keyboardAdapter.searchAndCommitStyle();
                pinPadAdapter.searchAndCommitStyle();

                showCustomizedKeyboard(PinPadAdapter.PINPAD);
                // Returning true consumes the touch, so the EditText does not handle the event
                // itself.
                return true;
            }
        });

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentFilter = s.toString();
                // Clearing the search shows the full list again. Non-empty text does not filter
                // here; filtering waits for runPersonListCalculation.
                if ("".equals(currentFilter) ) {
                    loadAvailablePersons(personsAvailable);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        calculatePassengerList();
    }

    @Override
    public void onResume() {
        super.onResume();
        runDestinationCalculation();
    }

    /**
     * Filters only when the search bar holds three or more characters: "ann" is searched, while
     * "an" only shows the toast. The filter text is read from the field that currently has focus.
     */
    @Override
    protected void runPersonListCalculation() {
        if(searchBar.getText().length() >= 3) {
            loadAvailablePersons(findPersonOnAvailableListWithFilter(getCurrentTextFocused().getText().toString()));
        } else {
            GGUtil.showAShortToast(getActivity(), "The search text must be longer than 3 characters");
        }
    }

    /**
     * Writing the document id into the search bar fires the TextWatcher, but the text is not
     * empty, so only currentFilter changes there. The filtering itself happens in the next line.
     */
    @Override
    public void processPersonIdentifiedByNFCCard(Person personIdentified) {
        Log.i(GGGlobalValues.TRACE_ID, "Person found with NFC card: " + personIdentified.getFullName());
        searchBar.setText(personIdentified.getDocumentId());
        loadAvailablePersons(this.findPersonOnAvailableListWithFilter(personIdentified.getDocumentId()));
    }

    /**
     * The scanned string is treated as a document id and used both as the shown search text and as
     * the filter.
     */
    @Override
    public void processPersonIdentifiedByBarcode(String personIdentified) {
        Log.i(GGGlobalValues.TRACE_ID, "Person found with Document ID: " + personIdentified);
        searchBar.setText(personIdentified);
        loadAvailablePersons(this.findPersonOnAvailableListWithFilter(personIdentified));
    }

    /**
     * The adapter starts with the initial empty displayed list; later lists reach it through
     * refreshList in loadAvailablePersons.
     */
    private void loadPassengerListViewAdapters() {
        passengerListAdapter = new CrisisPersonsListAdapter(getActivity(), new OnUserClickListener() {
            @Override
            public void onUserClicked(int position) {
                // The position is only valid because loadAvailablePersons assigns the same list it
                // gives to the adapter.
                personSelected = currentAvailablePersonBeingDisplayed.get(position);
                loadPassengerSelected();
            }

            @Override
            public void onUserClicked(int position, String personToSchool) {

            }

            @Override
            public void onMoreUsersRequest() {

            }
        }, currentAvailablePersonBeingDisplayed);

        availablePersons.setAdapter(passengerListAdapter);
    }

    /**
     * Contacts must be consolidated before isAvailableToRelease runs, because checkContactsStatus
     * reads contactsAvailable. For a student, the release button is enabled only when one of those
     * contacts has a qualifying status.
     */
    private void loadContactsListViewAdapters() {
        contactsAvailable = consolidateContacts(personSelected.getContacts());

        // An enabled button uses the primary drawable and hides the explanatory message; a
        // disabled one turns gray and shows it.
        if(isAvailableToRelease()) {
            releaseButton.setEnabled(true);
            releaseButton.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_rounded_primary));
            releaseButtonMessage.setVisibility(View.GONE);
        } else {
            releaseButton.setEnabled(false);
            releaseButton.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_rounded_gray));
            releaseButtonMessage.setVisibility(View.VISIBLE);
        }

        contactsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives this fragment as well as the contact list.
        crisisReleaseListAdapter = new CrisisReleaseListAdapter(this, contactsAvailable);
        contactsList.setAdapter(crisisReleaseListAdapter);
    }

    /**
     * Requires personSelected to be set. Hides the keypad, shows the information panel, gives the
     * persons list a fresh layout manager and then builds the contact list for the selected
     * person.
     */
    void loadPassengerSelected() {
        pinOrKeyboardContainer.setVisibility(View.GONE);
        passengerInformationContainer.setVisibility(View.VISIBLE);
        availablePersons.setLayoutManager(new LinearLayoutManager(getActivity()));
        availablePersons.setHasFixedSize(Boolean.TRUE);
        this.loadContactsListViewAdapters();
    }

    @OnClick(R.id.release_button)
    void releasePersons() {
        // Also fills in a default destination on the record when it has none (see
        // setCrisisDestination).
        PersonToReunification personToReunificationData = this.getPersonToReunificationData(this.personSelected);

        if(personToReunificationData != null) {
            // The default destination from getPersonToReunificationData is never null, so the
            // check below stops the release only when the destination name is empty. That happens
            // when the crisis description used as the default name is empty.
            if(personToReunificationData.getUser_type_id() == CrisisConstants.STUDENT_TO_REUNIFICATION) {
                /*
                 When the selected person is a student, once releasing we will do two actions.
                 1: Save the data quitting from the student's contact list
                 2: Enter as a employee allocating the person on the final destination card.
                 */
                 if(null == personToReunificationData.getDestination() || "".equals(personToReunificationData.getDestination().getDestinationName())) {
                     GGUtil.showAShortToast(getActivity(), "Please select the reunification destination!");
                     return;
                 }

                 // After the student record succeeds, the ready contact is recorded as a second
                 // release at the same destination. toPersonToReunification copies the contact id,
                 // trace id, names, the destination and the crisis in session.
                 Contact contactReady = crisisReleaseListAdapter.getReadyContactInformation();
                 // Returns 1 when the controller reported a positive result and 0 otherwise.
                 int processResult = this.processStudentReunification(personToReunificationData, contactReady);
                 if(0 < processResult) {
                     PersonToReunification personToReunificationWithContact = this.toPersonToReunification(contactReady, personToReunificationData.getDestination());

                     if(null != personToReunificationWithContact) {
                         this.processEmployeeContactReunification(personToReunificationWithContact);
                     }

                    // Runs only when the student processing above succeeded.
                    releaseWithContactActionPerformed(personToReunificationData);
                 }
            } else {
                /*
                 When the selected person is an employee, once releasing we will do just one action.
                 1: Save the contact information allocating the person on the final destination card.
                 */
                int processResult = this.processEmployeeContactReunification(personToReunificationData);
                if(0 <= processResult) {
                    releaseWithContactActionPerformed(personToReunificationData);
                }
            }
        } else {
            GGUtil.showAShortToast(getActivity(), "Something wrong!");
        }
    }

    /**
     * Builds a CrisisReunification with the chosen contact and sends it through the controller;
     * only a positive result counts as success. On success the record is marked reunified and
     * "Released" and saved through updateStatusOfPersonToReunify. That record is the same object
     * held in personToReunificationList, so the list sees the new status too. The progress dialog
     * is hidden on both paths, and the method returns 1 or 0.
     */
    private int processStudentReunification(PersonToReunification personToReunificationStudent,Contact contactReady) {
        int result = 0;
        this.showProgressDialog("Processing Reunification...");
        Integer reunificationResult = this.crisisPersonIdentificationController.processReunification(this.constructReunificationObject(personToReunificationStudent, contactReady));

        if(0 < reunificationResult) {
            //When the process was successful will release the student who corresponds to the current person leaving.
            personToReunificationStudent.setPerson_status_id(CrisisConstants.CRISIS_STATUS_REUNIFIED);
            personToReunificationStudent.setPerson_status_name("Released");

            this.crisisPersonIdentificationController.updateStatusOfPersonToReunify(personToReunificationStudent);

            this.hideProgressDialog();

            result = 1;

            GGUtil.showAShortToast(getActivity(), "Person reunified successfully");
       } else {
            this.hideProgressDialog();
            GGUtil.showAShortToast(getActivity(), "Something went wrong, try again.");
       }

       return result;
    }

    /**
     * Builds a contact from the person's own id, names and phone, then sends the reunification.
     * Any result of zero or more counts as success here, and then the status is updated as on the
     * student path. Returns 1 on success and 0 otherwise.
     */
    private int processEmployeeContactReunification(PersonToReunification personToReunificationEmployee) {
        int result = 0;
        this.showProgressDialog("Processing Reunification...");

        Contact contactReady = new Contact();
        contactReady.setContact_id(personToReunificationEmployee.getPerson_user_id());
        contactReady.setContact_first_name(personToReunificationEmployee.getPerson_first_name());
        contactReady.setContact_last_name(personToReunificationEmployee.getPerson_last_name());
        contactReady.setContact_phone_number(personToReunificationEmployee.getUser_phone_number());

        Integer reunificationResult = this.crisisPersonIdentificationController.processReunification(this.constructReunificationObject(personToReunificationEmployee, contactReady));

        if(0 <= reunificationResult) {
            personToReunificationEmployee.setPerson_status_id(CrisisConstants.CRISIS_STATUS_REUNIFIED);
            personToReunificationEmployee.setPerson_status_name("Released");

            this.crisisPersonIdentificationController.updateStatusOfPersonToReunify(personToReunificationEmployee);

            result = 1;

            GGUtil.showAShortToast(getActivity(), "Person reunified successfully");
            this.hideProgressDialog();
        } else {
            this.hideProgressDialog();
            GGUtil.showAShortToast(getActivity(), "Something went wrong, try again.");
        }

        return result;
    }

    /**
     * Matches the filter as a case-insensitive substring of "first last document". For example,
     * Ana Ruiz with document A123 gives "ana ruiz a123", so both "ruiz" and "z a1" match. A person
     * whose first or last name is null throws inside the try and is logged and skipped. A null
     * filter makes every person throw, so the result is empty. As a side effect, the information
     * panel and the keypad are hidden.
     */
    protected List<Person> findPersonOnAvailableListWithFilter(String filter) {
        List<Person> result = new ArrayList<>();
        for(Person personTemp : this.personsAvailable) {
            try {
                String nameBackup = personTemp.getFirstName().toLowerCase() + " " + personTemp.getFirstLastName().toLowerCase();

                if(null != personTemp.getDocumentId()) {
                    nameBackup = nameBackup + " " + personTemp.getDocumentId().toLowerCase();
                }

                if (nameBackup.indexOf(filter.toLowerCase()) != -1) {
                    result.add(personTemp);
                }
            } catch (Exception ex) {
                Log.i(GGGlobalValues.TRACE_ID, ex.toString());
            }
        }

        passengerInformationContainer.setVisibility(View.GONE);
        pinOrKeyboardContainer.setVisibility(View.GONE);

        return result;
    }

    /**
     * Returning false leaves every key event unconsumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void clearAllViewComponents() {

    }

    /**
     * Shows a progress dialog with no text and sends the crisis in session with the request. On
     * success or error the dialog is hidden once the conversion thread has started, before the
     * thread's result arrives.
     */
    private void calculatePassengerList() {
        this.showProgressDialog("");

        // The anonymous TypeToken subclass keeps the generic type at runtime, so APICaller can
        // parse the JSON into PersonToReunification items.
        Type responseType = new TypeToken<ApiResponse<PersonToReunification>>() {}.getType();

        /* load the identifications matched for the crisis in session, falling back to the local ones on error */
        APICaller apiCaller = new APICaller(getActivity(), responseType);

        apiCaller.callAPI("crisis/traffic/Identification/getIdentificationsMatched", this.crisisInSession, new OnApiServiceResponse() {
            @Override
            public void onSuccess(List<?> jsonList) {
                // The unchecked cast relies on APICaller having parsed the response with
                // responseType.
                personToReunificationList = mergeRemoteAndLocalPersonsToReunification((List<PersonToReunification>) jsonList, crisisInSession);

                // The conversion runs on a new thread; the handler receives the result through a
                // message.
                PersonsAvailableCalculator personsAvailableCalculator = new PersonsAvailableCalculator(personAvailableListResolverHandler, personToReunificationList);
                new Thread(personsAvailableCalculator).start();

                CrisisPersonReunificationFragment.this.hideProgressDialog();
            }

            @Override
            public void onError(String message) {
                personToReunificationList = crisisPersonIdentificationController.getCrisisIdentificationsMatched(crisisInSession, Boolean.FALSE);

                // When the local fallback is also empty, no calculator runs, and personsAvailable
                // keeps whatever it held before.
                if(!personToReunificationList.isEmpty()) {
                    PersonsAvailableCalculator personsAvailableCalculator = new PersonsAvailableCalculator(personAvailableListResolverHandler, personToReunificationList);
                    new Thread(personsAvailableCalculator).start();
                }
                CrisisPersonReunificationFragment.this.hideProgressDialog();
            }

            @Override
            public void inProgress() {

            }
        });
    }

    /**
     * Merge the persons identified finding into remote and local resources
     */
    private List<PersonToReunification> mergeRemoteAndLocalPersonsToReunification(List<PersonToReunification> remote, Crisis crisisReference) {
        List<PersonToReunification> local = this.crisisPersonIdentificationController.getCrisisIdentificationsMatched(crisisReference, Boolean.TRUE);

        if(!local.isEmpty()) {
            for(PersonToReunification crisisIdentificationLocal : local) {
                if(!this.containsElementWithSameCode(remote, crisisIdentificationLocal)) {
                    remote.add(crisisIdentificationLocal);
                }
            }
        }

        return remote;
    }

    /**
     * In this case the identification code is the identification document
     */
    private boolean containsElementWithSameCode(List<PersonToReunification> listRemote, PersonToReunification personToReunification) {
        // A null list or a null record counts as "not contained", so the caller adds the record.
        if(null == listRemote || null == personToReunification) {
            return false;
        }

        for(PersonToReunification crisisIdentificationRemoteTemp : listRemote) {
            if(crisisIdentificationRemoteTemp.getPerson_id().equals(personToReunification.getPerson_id())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Null is treated as an empty list. The copy keeps later removals from personsAvailable from
     * changing the shown list until it is reloaded. When the list is empty, the RecyclerView is
     * made INVISIBLE rather than GONE, so it keeps its layout space while the empty message shows.
     */
    private void loadAvailablePersons(List<Person> personsAvailableToSchool) {
        if(personsAvailableToSchool == null) {
            personsAvailableToSchool = new ArrayList<>();
        }

        List<Person> currentListBeingDisplayed = new ArrayList<>(personsAvailableToSchool);

        if(!currentListBeingDisplayed.isEmpty()) {
            emptyFieldForSearchList.setVisibility(View.GONE);
            availablePersons.setVisibility(View.VISIBLE);
        } else {
            emptyFieldForSearchList.setVisibility(View.VISIBLE);
            availablePersons.setVisibility(View.INVISIBLE);
        }

        // The displayed list and the adapter's list are set together so that click positions keep
        // pointing at the right person.
        currentAvailablePersonBeingDisplayed = currentListBeingDisplayed;
        passengerListAdapter.refreshList(currentListBeingDisplayed);
    }

    /**
     * Returns the calculator's result to the fragment; errors does nothing with what it receives.
     */
    class PersonAvailableListResolverHandler extends SimpleHandler {
        @Override
        public void operationResult(Object result) {
            PersonsAvailable personsAvailable = (PersonsAvailable) result;
            loadAvailablePersons(personsAvailable.getPersons());
            // Stores the list the calculator built. The screen shows a copy of it, made in
            // loadAvailablePersons.
            CrisisPersonReunificationFragment.this.personsAvailable = personsAvailable.getPersons();
        }

        @Override
        public void errors(Object result) {
        }
    }

    /**
     * Converts records into Person objects off the main thread. It sends THE_PROCESS_END with the
     * result, or THE_PROCESS_CRASH with the exception stored in the same PersonsAvailable object.
     */
    class PersonsAvailableCalculator implements Runnable {
        private Handler handler;
        List<PersonToReunification> personToReunificationList;

        public PersonsAvailableCalculator(Handler handler, List<PersonToReunification> personToReunificationList) {
            this.handler = handler;
            this.personToReunificationList = personToReunificationList;
        }

        @Override
        public void run() {
            // Created before the try, so that both outcomes send a PersonsAvailable object.
            PersonsAvailable personsAvailable = new PersonsAvailable();

            try {
                List<Person> personListConverted = CrisisPersonReunificationFragment.this.toPersonAvailable(this.personToReunificationList);

                personsAvailable.setPersons(personListConverted);
                Message msg = handler.obtainMessage(SimpleHandler.THE_PROCESS_END, personsAvailable);
                handler.sendMessage(msg);
            } catch (Exception ex) {
                personsAvailable.setException(ex);
                Message msg = handler.obtainMessage(SimpleHandler.THE_PROCESS_CRASH, personsAvailable);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Maps each record to a Person: person_id becomes the document id that search and merge
     * compare, and school_id becomes the business id. A person_user_id or school_id that is not a
     * number throws NumberFormatException and stops the whole conversion, which the calculator
     * then reports as a crash.
     */
    public List<Person> toPersonAvailable(List<PersonToReunification> personToReunificationList) {
        List<Person> result = new LinkedList<>();

        for(PersonToReunification personToReunificationTemp : personToReunificationList) {
            Person personTemp = new Person();
            // Parsing drops leading zeros: "01042" becomes 1042. The string comparisons that later
            // use ""+userId therefore see "1042".
            personTemp.setUserId(Long.parseLong(personToReunificationTemp.getPerson_user_id()));
            personTemp.setFirstName(personToReunificationTemp.getPerson_first_name());
            personTemp.setFirstLastName(personToReunificationTemp.getPerson_last_name());
            personTemp.setDocumentId(personToReunificationTemp.getPerson_id());
            personTemp.setPhoto(personToReunificationTemp.getPerson_photo());

            UserType userType = new UserType();
            userType.setUserTypeId(personToReunificationTemp.getUser_type_id());

            Department department = new Department();
            department.setDepartmentId(Long.valueOf(personToReunificationTemp.getDepartment_id()));
            department.setDepartmentName(personToReunificationTemp.getDepartment_name());

            personTemp.setUserType(userType);
            personTemp.setDepartment(department);

            personTemp.setPersonStatusId(personToReunificationTemp.getPerson_status_id());
            personTemp.setPersonStatusName(personToReunificationTemp.getPerson_status_name());

            Business businessTemp = new Business();
            personTemp.setBusiness(businessTemp);

            personTemp.getBusiness().setBusinessId(Integer.parseInt(personToReunificationTemp.getSchool_id()));

            personTemp.getBusiness().setBusinessName(personToReunificationTemp.getSchool_name());

            personTemp.setDestination(personToReunificationTemp.getDestination());

            personTemp.setContacts(personToReunificationTemp.getContacts());

            result.add(personTemp);

        }

        return result;
    }

    /**
     * Watches connectivity for the lifetime of the view. Wi-Fi and mobile connections update the
     * icon and status through GGUtil, using the signal strength. A connected state of any other
     * type leaves the icon as it was. Disconnection shows the off icon and the offline text in
     * red.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConnectionLiveData connectionLiveData = new ConnectionLiveData(getContext());
        connectionLiveData.observe(getViewLifecycleOwner(), new Observer<ConnectionModel>() {
            @Override
            public void onChanged(ConnectionModel connection) {
                if (connection.isConnected()) {
                    // 1 is wifi, 2 is mobile
                    switch (connection.getType()){
                        case NetworkUtil.TYPE_WIFI:
                            GGUtil.updateIcon(connection.getSignalStrength(),NetworkUtil.TYPE_WIFI,getContext(),connectionIcon,connectionStatus);
                            break;
                        case NetworkUtil.TYPE_MOBILE:
                            GGUtil.updateIcon(connection.getSignalStrength(),NetworkUtil.TYPE_MOBILE,getContext(),connectionIcon,connectionStatus);
                            break;
                    }
                } else {
                    connectionIcon.setImageDrawable(getContext().getDrawable(R.drawable.icons8_wi_fi_off));
                    connectionStatus.setText(getString(R.string.offline));
                    connectionStatus.setTextColor(getResources().getColor(R.color.red));
                }
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Resets the search through the parent's clean-search mode. It removes every entry whose user
     * id matches the released person, so duplicates are removed too, then shows the full remaining
     * list and hides both panels. After a student release, only the student is removed, not the
     * contact that was recorded as a second release.
     */
    public void releaseWithContactActionPerformed(PersonToReunification personReleased) {
        goToCleanSearchMode(Boolean.TRUE);

        Iterator<Person> iterator = personsAvailable.iterator();

        while(iterator.hasNext()) {
            Person currentPersonInList = iterator.next();

            // ""+ turns the numeric user id into a string so it can be compared with the string
            // person_user_id.
            if( (""+currentPersonInList.getUserId()).equals(personReleased.getPerson_user_id()) ) {
                iterator.remove();
            }
        }

        this.loadAvailablePersons(this.personsAvailable);
        pinOrKeyboardContainer.setVisibility(View.GONE);
        passengerInformationContainer.setVisibility(View.GONE);
        GGUtil.showAShortToast(getActivity(), "Reunification Notified Successfully.");
    }

    /**
     * Keeps a single selection: the contact whose id matches is marked selected and every other
     * one is cleared. The index counter addresses the same element the loop is visiting.
     */
    public void refreshContactList(Contact contactSelected) {
        int index = 0;

        for(Contact contactTemp : contactsAvailable) {
            if(contactSelected.getContact_id().equals(contactTemp.getContact_id())) {
                contactsAvailable.get(index).setSelected(Boolean.TRUE);
            } else {
                contactsAvailable.get(index).setSelected(Boolean.FALSE);
            }

            index++;
        }

        // Setting the same adapter again makes the RecyclerView rebind from scratch.
        this.contactsList.setAdapter(crisisReleaseListAdapter);

        // RecyclerView throws IllegalStateException if the adapter is notified during a layout
        // pass, so in that case the notification is posted to run after the pass.
        if (contactsList.isComputingLayout()) {
            contactsList.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            crisisReleaseListAdapter.notifyDataSetChanged();
                        }
                    });
        } else {
            crisisReleaseListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Merges entries with the same contact id into the first one found, joining phones with ", ".
     * For example, two entries with id 7 and phones 111 and 222 become one entry with "111, 222".
     * The merged entry is the first contact object from the input list, changed in place. HashMap
     * values come back in no fixed order. The first contact in that order whose status is
     * at-reunification or reunified is then preselected; the break stops after one, so at most one
     * contact is selected.
     */
    public static List<Contact> consolidateContacts(List<Contact> contactList) {
        // Map to hold consolidated Contacts
        Map<String, Contact> consolidatedMap = new HashMap<>();

        for (Contact contact : contactList) {
            if (consolidatedMap.containsKey(contact.getContact_id())) {
                // Consolidate phone numbers if Contact ID already exists
                Contact existingContact = consolidatedMap.get(contact.getContact_id());
                existingContact.setContact_phone_number(existingContact.getContact_phone_number() + ", " + contact.getContact_phone_number());
            } else {
                // Add Contact to map if Contact ID doesn't exist
                consolidatedMap.put(contact.getContact_id(), contact);
            }
        }

        // Convert map values to a list for the consolidated contact list
        List<Contact> resultList = new ArrayList<>(consolidatedMap.values());

        int index = 0;
        for (Contact contact : resultList) {
            if(contact.getContact_status_id() == CrisisConstants.CRISIS_STATUS_AT_REUNIFICATION || contact.getContact_status_id() == CrisisConstants.CRISIS_STATUS_REUNIFIED) {
                resultList.get(index).setSelected(Boolean.TRUE);
                break;
            }

            index++;
        }

        return resultList;
    }

    /**
     * A student can be released only while their own status is at-reunification and at least one
     * contact is at-reunification, reunified or matched. Any other user type needs a status of
     * ready or at-reunification.
     */
    private boolean isAvailableToRelease() {
        if(personSelected.getUserType().getUserTypeId()  == CrisisConstants.STUDENT_TO_REUNIFICATION) {
            return checkContactsStatus() && personSelected.getPersonStatusId() == CrisisConstants.CRISIS_STATUS_AT_REUNIFICATION;
        } else {
            return personSelected.getPersonStatusId() == CrisisConstants.CRISIS_STATUS_READY || personSelected.getPersonStatusId() == CrisisConstants.CRISIS_STATUS_AT_REUNIFICATION;
        }
    }

    private boolean checkContactsStatus() {
        for (Contact contact: contactsAvailable) {
            if(contact.getContact_status_id() == CrisisConstants.CRISIS_STATUS_AT_REUNIFICATION || contact.getContact_status_id() == CrisisConstants.CRISIS_STATUS_REUNIFIED || contact.getContact_status_id() == CrisisConstants.CRISIS_STATUS_MATCHED) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first record whose user id string equals the selected user's id, and gives it a
     * default destination as a side effect. Returns null when nothing matches or the list is
     * empty.
     */
    private PersonToReunification getPersonToReunificationData(User personSelected) {
        if(!personToReunificationList.isEmpty()) {
            for(PersonToReunification personToReunificationTemp : this.personToReunificationList) {
                if(personToReunificationTemp.getPerson_user_id().equals("" + personSelected.getUserId())) {
                    this.setCrisisDestination(personToReunificationTemp);
                    return personToReunificationTemp;
                }
            }
        }

        return null;
    }

    /**
     * Replaces a missing or unnamed destination with one named after the crisis description. Four
     * known descriptions map to reunification site id constants; any other description gets id 1.
     */
    private void setCrisisDestination(PersonToReunification personToReunification) {
        if(null == personToReunification.getDestination() || null == personToReunification.getDestination().getDestinationName() || "".equals(personToReunification.getDestination().getDestinationName())) {
            CrisisDestination destination = new CrisisDestination();
            destination.setDestinationName(crisisInSession.getCrisisDescription());

            switch (crisisInSession.getCrisisDescription()) {
                case "EFSC Melbourne Campus":
                    destination.setId(CrisisConstants.CRISIS_REUNIFICATION_SITE_ID_8);
                    break;
                case "Calvary Chapel":
                    destination.setId(CrisisConstants.CRISIS_REUNIFICATION_SITE_ID_10);
                    break;
                case "EFSC Cocoa Campus":
                    destination.setId(CrisisConstants.CRISIS_REUNIFICATION_SITE_ID_30);
                    break;
                case "Holy Name of Jesus":
                    destination.setId(CrisisConstants.CRISIS_REUNIFICATION_SITE_ID_9);
                    break;
                default:
                    destination.setId(1);
            }

            personToReunification.setDestination(destination);
        }
    }

    /**
     * The administrator id and name come from the user in session, latitude and longitude are sent
     * empty, and the traffic date is now, formatted by DateUtil.formatToSync. The record must
     * already have a destination, because its id and name are read here without a null check. The
     * contact id string is parsed with Long.valueOf, so it must be numeric.
     */
    private CrisisReunification constructReunificationObject(PersonToReunification personToReunification, Contact contactReady) {
        Long administratorId = this.getUserInSession().getUserId().longValue();
        String administratorName = this.getUserInSession().getFullName();
        String personPhoneNumber = contactReady.getContact_phone_number();

        CrisisReunification crisisReunification = new CrisisReunification();
        crisisReunification.setTraceId(personToReunification.getTrace_id())
                .setAdministratorId(administratorId)
                .setAdministratorName(administratorName)
                .setPersonId(Long.parseLong(personToReunification.getPerson_user_id()))
                .setLatitude("")
                .setLongitude("")
                .setTrafficDate(DateUtil.formatToSync(new Date()))
                .setCrisisDestinationId(personToReunification.getDestination().getId())
                .setCrisisDestinationName(personToReunification.getDestination().getDestinationName())
                .setExportedAt("0000-00-00 00:00:00")
                .setContactId(Long.valueOf(contactReady.getContact_id()))
                .setContactFirstName(contactReady.getContact_first_name())
                .setContactLastName(contactReady.getContact_last_name())
                .setContactPhoneNumber(personPhoneNumber);

        // The crisis id is set outside the chained setters, from the record passed in.
        crisisReunification.setCrisisId(personToReunification.getCrisis_id());

        return crisisReunification;
    }

    /**
     * Only the id, trace id, names, destination and crisis id are set on the new object.
     */
    private PersonToReunification toPersonToReunification(Contact contactReady, CrisisDestination destination) {
        PersonToReunification personToReunification = new PersonToReunification();
        personToReunification.setPerson_user_id(contactReady.getContact_id());
        personToReunification.setTrace_id(contactReady.getContact_identification_trace_id());
        personToReunification.setDestination(destination);
        // The crisis id comes from the crisis in session, not from the student's record.
        personToReunification.setCrisis_id(crisisInSession.getCrisisId());
        personToReunification.setPerson_first_name(contactReady.getContact_first_name());
        personToReunification.setPerson_last_name(contactReady.getContact_last_name());

        return personToReunification;
    }
}

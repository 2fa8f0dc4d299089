/*
 * Lets a teacher search crisis persons by typed text, NFC card or barcode, pick one, and see that
 * person's contacts, with a button that opens a ContactsDialog for a new contact. A search of at
 * least 3 characters runs on a background thread in PersonsAvailableCalculator, which posts its
 * result to PersonAvailableListResolverHandler. The handler drops any result that is not from the
 * latest search, and loadAvailablePersons filters the rest and refreshes the adapter. Picking a
 * row stores the person in the fragment arguments and loads that person's contacts through the
 * controller. A ConnectionLiveData observer keeps the connection icon and label current.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.wang.avi.AVLoadingIndicatorView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.NetworkUtil;
import braverix.reaxium_access_control.modules.admin.listeners.OnUserClickListener;
import braverix.reaxium_access_control.modules.crixis_module.activity.CrisisTeachersModuleSelectionActivity;
import braverix.reaxium_access_control.modules.crixis_module.adapter.CrisisContactsListAdapter;
import braverix.reaxium_access_control.modules.crixis_module.adapter.CrisisPersonsListAdapter;
import braverix.reaxium_access_control.modules.crixis_module.controller.CrisisPersonIdentificationController;
import braverix.reaxium_access_control.modules.crixis_module.dialog.ContactsDialog;
import braverix.reaxium_access_control.modules.crixis_module.model.Contact;
import braverix.reaxium_access_control.modules.crixis_module.model.ContactInformation;
import braverix.reaxium_access_control.modules.crixis_module.model.Crisis;
import braverix.reaxium_access_control.modules.crixis_module.model.Person;
import braverix.reaxium_access_control.modules.crixis_module.model.PersonsAvailable;
import braverix.reaxium_access_control.modules.synchronize.model.ConnectionModel;
import braverix.reaxium_access_control.modules.synchronize.receiver.ConnectionLiveData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CrisisContactIdentificationFragment extends CrisisPersonManagementFragment {

    @BindView(R.id.passenger_list)
    public RecyclerView availablePersons;

    @BindView(R.id.contacts_list)
    public RecyclerView contactsList;

    @BindView(R.id.emptyList)
    public TextView emptyFieldForSearchList;

    @BindView(R.id.loaderAnimation)
    public AVLoadingIndicatorView loaderAnimation;

    @BindView(R.id.loadingContainer)
    public LinearLayout loaderContainer;

    @BindView(R.id.create_contact_button)
    public RelativeLayout createContactButton;

    @BindView(R.id.connectionIcon)
    public ImageView connectionIcon;

    @BindView(R.id.connectionStatus)
    public TextView connectionStatus;

    private LinearLayoutManager linearLayoutManager;

    private CrisisPersonsListAdapter passengerListAdapter;

    private CrisisContactsListAdapter contactsListAdapter;

    /**
     * The accepted search text, or "" when the text is too short or cleared; each calculator
     * copies it when it is built.
     */
    private String currentFilter;

    /**
     * Result object of the most recent search; the handler compares against it by identity.
     */
    private PersonsAvailable latestSearch;

    private PersonAvailableListResolverHandler personAvailableListResolverHandler = new PersonAvailableListResolverHandler();

    /**
     * Replaced with an empty list in initValues and not filled in this fragment; it is passed to
     * the controller as the persons to leave out of the displayed list.
     */
    private List<Person> personsIdentified = new LinkedList<>();

    /**
     * The list the adapter currently shows; row click positions index into it, so it must match
     * what the adapter displays.
     */
    private List<Person> personsAvailable = new LinkedList<>();

    private List<Contact> contactsAvailable = new LinkedList<>();

    Crisis crisisInSession;

    private CrisisPersonIdentificationController crisisPersonIdentificationController;

    @Override
    public String getMyTag() {
        return CrisisContactIdentificationFragment.class.getName();
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.crisis_contacts_identification_fragment;
    }

    @Override
    protected void initValues() {
        super.initValues();
        crisisInSession = getCrisisInSession();
        // The selected person is kept in the arguments, so a contacts dialog still finds it after
        // the screen is recreated.
        personSelected = (Person) getArguments().getSerializable("PERSON_SELECTED");
        crisisPersonIdentificationController = new CrisisPersonIdentificationController(getActivity());
        // Starts empty on every initValues, so no person is excluded from the displayed list.
        personsIdentified = new ArrayList<>();

        linearLayoutManager = new LinearLayoutManager(getActivity());

        availablePersons.setLayoutManager(linearLayoutManager);
        availablePersons.setHasFixedSize(true);
        loadPassengerListViewAdapters();

        // TYPE_NULL keeps the soft keyboard from opening. A touch switches to search mode through
        // goToCleanSearchMode(false) and is consumed by returning true.
        searchBar.setInputType(InputType.TYPE_NULL);
        searchBar.setOnTouchListener((v, event) -> {
            goToCleanSearchMode(false);
            return true;
        });

        searchBar.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Fires only when the text becomes empty, and reloads the list for an empty
                // search.
                if("".equals(s.toString())) {
                    currentFilter = "";
                    loadAvailablePersons(new ArrayList<Person>());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redisplays the last list when the screen returns, then runs the inherited destination
        // calculation.
        loadAvailablePersons(personsAvailable);
        runDestinationCalculation();
    }

    @Override
    public void clearAllViewComponents() {

    }

    @Override
    public Integer getToolbarTitle() {
        return null;
    }

    @Override
    public Boolean onBackPressed() {
        // Back goes to CrisisTeacherHomeFragment, passing the user in session, and returns true to
        // mark the key as handled.
        Bundle b = new Bundle();
        b.putSerializable("USER_IN_SESSION", getUserInSession());
        ((CrisisTeachersModuleSelectionActivity) getActivity()).runMyFragment(new CrisisTeacherHomeFragment(), b);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    protected void setViews(View view) {

    }

    @Override
    public void processPersonIdentifiedByNFCCard(Person personIdentified) {
        Log.i(GGGlobalValues.TRACE_ID, "Person found with NFC card: " + personIdentified.getFullName());
        // Setting the document id as the search text feeds the normal search path, so an id
        // shorter than 3 characters only produces the length toast.
        searchBar.setText(personIdentified.getDocumentId());
        runPassengerListCalculation();
    }

    @Override
    protected void runPersonListCalculation() {
        runPassengerListCalculation();
    }

    @Override
    public void processPersonIdentifiedByBarcode(String personIdentified) {
        Log.i(GGGlobalValues.TRACE_ID, "Person found with Document ID: " + personIdentified);
        searchBar.setText(personIdentified);
        runPassengerListCalculation();
    }

    @Override
    protected void setViewsEvents() {

    }

    private void loadPassengerListViewAdapters() {
        passengerListAdapter = new CrisisPersonsListAdapter(getActivity(), new OnUserClickListener() {
            @Override
            public void onUserClicked(int position) {
                // Reads this.personsAvailable, which loadAvailablePersons replaces, so the clicked
                // position maps into the currently shown list.
                personSelected = personsAvailable.get(position);
                // Stores the selection in the same argument key that initValues reads back.
                getArguments().putSerializable("PERSON_SELECTED", personSelected);
                loadPassengerSelected();
            }

            @Override
            public void onUserClicked(int position, String listName) {

            }

            @Override
            public void onMoreUsersRequest() {

            }
        }, personsAvailable);
        availablePersons.setAdapter(passengerListAdapter);
    }

    private void loadContactsListViewAdapters() {
        // Fetched on the calling thread for the selected person and crisis; personSelected must be
        // set before this runs.
        contactsAvailable = crisisPersonIdentificationController
                .getStudentsContacts(personSelected.getUserId(), crisisInSession.getCrisisId());
        contactsList.setLayoutManager(new LinearLayoutManager(getContext()));
        contactsListAdapter = new CrisisContactsListAdapter(this, new OnUserClickListener() {
            @Override
            public void onUserClicked(int position) {

            }

            @Override
            public void onUserClicked(int position, String listName) {

            }

            @Override
            public void onMoreUsersRequest() {

            }
        }, contactsAvailable, personSelected);
        contactsList.setAdapter(contactsListAdapter);
    }

    public void loadPassengerSelected() {
        pinOrKeyboardContainer.setVisibility(View.GONE);
        passengerInformationContainer.setVisibility(View.VISIBLE);
        availablePersons.setLayoutManager(linearLayoutManager);
        availablePersons.setHasFixedSize(true);
        loadContactsListViewAdapters();

    }

    protected void runPassengerListCalculation() {
        // Text of 3 or more characters is accepted, e.g. "Ann" searches while "An" gives an empty
        // filter and the toast.
        currentFilter = ((searchBar.getText() != null && searchBar.getText().length() >= 3) ?
                searchBar.getText().toString() : "");

        if (!"".equals(currentFilter)) {
            loaderAnimation.show();
            loaderContainer.setVisibility(View.VISIBLE);
            // Scrolls to the top so new results start at the first row.
            linearLayoutManager.scrollToPositionWithOffset(0, 0);
            calculatePassengerList();
        } else
            GGUtil.showAShortToast(getActivity(), "The search text must be longer than 3 characters");
    }

    private void calculatePassengerList() {
        CrisisContactIdentificationFragment.PersonsAvailableCalculator personsAvailableCalculator = new CrisisContactIdentificationFragment.PersonsAvailableCalculator(personAvailableListResolverHandler);
        // The lookup runs off the UI thread. Results come back through the handler, so the views
        // are updated on the handler's thread. Only the latest search's result is shown.
        latestSearch = personsAvailableCalculator.result;
        new Thread(personsAvailableCalculator).start();
    }

    class PersonsAvailableCalculator implements Runnable {
        private Handler handler;
        /**
         * Copied when the calculator is built on the UI thread, so later typing does not change a
         * search already running.
         */
        private final String filter = currentFilter;
        /**
         * A fresh object per search; its identity is what marks a result as belonging to that
         * search.
         */
        private final PersonsAvailable result = new PersonsAvailable();

        public PersonsAvailableCalculator(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                // The filter is captured when the calculator is built; crisisInSession is read
                // when run executes.
                result.setPersons(crisisPersonIdentificationController.findPersonsAvailable(
                        filter, crisisInSession.getCrisisId()));
                // Success and failure are posted with different message codes, and both carry this
                // same result object.
                this.handler.sendMessage(this.handler.obtainMessage(SimpleHandler.THE_PROCESS_END, result));
            } catch (Exception e) {
                result.setException(e);
                this.handler.sendMessage(this.handler.obtainMessage(SimpleHandler.THE_PROCESS_CRASH, result));
            }
        }
    }

    private void loadAvailablePersons(List<Person> availablePersonsList) {
        // A null list is treated as empty, so the controller and adapter always receive a list.
        if (availablePersonsList == null)
            availablePersonsList = new ArrayList<Person>();
        this.personsAvailable = availablePersonsList;

        // The last argument tells the controller whether the search bar has text; the filtered
        // list replaces personsAvailable so click positions match the rows.
        List<Person> persons = crisisPersonIdentificationController.calculateAvailablePersonToBeDisplayed(
                personsIdentified, availablePersonsList, (!"".equals(searchBar.getText().toString())));
        this.personsAvailable = persons;

        if (!persons.isEmpty()) {
            emptyFieldForSearchList.setVisibility(View.GONE);
            availablePersons.setVisibility(View.VISIBLE);
        } else {
            emptyFieldForSearchList.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE, so the list keeps its space while the empty label shows.
            availablePersons.setVisibility(View.INVISIBLE);
        }

        passengerListAdapter.refreshList(persons);
    }

    class PersonAvailableListResolverHandler extends SimpleHandler {
        @Override
        public void operationResult(Object result) {
            PersonsAvailable personsAvailable = (PersonsAvailable) result;
            // Drops stale results, e.g. after searching "Ann" then "Anna", a late "Ann" result no
            // longer matches latestSearch and is ignored, and the loader stays until "Anna"
            // returns.
            if (personsAvailable != latestSearch) {
                return;
            }
            loadAvailablePersons(personsAvailable.getPersons());
            loaderAnimation.hide();
            loaderContainer.setVisibility(View.GONE);
        }

        /**
         * Hides the loader and tells the user the search failed. The list stays as it was.
         */
        @Override
        public void errors(Object result) {
            loaderAnimation.hide();
            loaderContainer.setVisibility(View.GONE);
            GGUtil.showAShortToast(getActivity(), "The search could not be completed");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ConnectionLiveData connectionLiveData = new ConnectionLiveData(getContext());

        // The observation is tied to the view's lifecycle, so updates stop when the view is
        // destroyed.
        connectionLiveData.observe(getViewLifecycleOwner(), new Observer<ConnectionModel>() {
            @Override
            public void onChanged(ConnectionModel connection) {
                if (connection.isConnected()) {
                    // Connection types other than Wi-Fi and mobile leave the icon and label
                    // unchanged.
                    switch (connection.getType()) {
                        case NetworkUtil.TYPE_WIFI:
                            GGUtil.updateIcon(connection.getSignalStrength(), NetworkUtil.TYPE_WIFI, getContext(),
                                    connectionIcon, connectionStatus);
                            break;
                        case NetworkUtil.TYPE_MOBILE:
                            GGUtil.updateIcon(connection.getSignalStrength(), NetworkUtil.TYPE_MOBILE, getContext(),
                                    connectionIcon, connectionStatus);
                            break;
                    }
                } else {
                    // Offline shows the Wi-Fi-off icon and the offline label in red.
                    connectionIcon.setImageDrawable(getContext().getDrawable(R.drawable.icons8_wi_fi_off));
                    connectionStatus.setText(getContext().getString(R.string.offline));
                    connectionStatus.setTextColor(getContext().getResources().getColor(R.color.red));
                }
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @OnClick(R.id.create_contact_button)
    void createNewContact() {
        ArrayList<ContactInformation> contacts = new ArrayList<>();
        // Opens the dialog with an empty contact list, the currently selected person, this
        // fragment and a true flag; personSelected is whatever was picked last.
        ContactsDialog contactsDialog = new ContactsDialog(contacts, personSelected, this, true);
        contactsDialog.show(getParentFragmentManager(), "contactsDialog");
    }
}

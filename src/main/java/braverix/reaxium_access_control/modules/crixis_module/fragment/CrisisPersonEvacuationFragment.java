/*
 * Lets staff in an open crisis find persons by search text, NFC card or barcode, mark them as on
 * board, and report them as evacuated to a chosen destination. Card and barcode reads are turned
 * into search text. Each search starts a PersonsAvailableCalculator on a new thread, and its
 * result returns through PersonAvailableListResolverHandler, which drops any result not from the
 * latest search. Tapping a row shows that person's details. The pick-up and drop-off buttons move
 * the person into or out of personsIdentified. The upload button passes that list to
 * CrisisPersonIdentificationController and, on success, resets the screen.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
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

import com.bumptech.glide.Glide;
import com.wang.avi.AVLoadingIndicatorView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.enums.AccessType;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.NetworkUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.listeners.OnUserClickListener;
import braverix.reaxium_access_control.modules.crixis_module.activity.CrisisTeachersModuleSelectionActivity;
import braverix.reaxium_access_control.modules.crixis_module.adapter.CrisisPersonsListAdapter;
import braverix.reaxium_access_control.modules.crixis_module.constant.CrisisConstants;
import braverix.reaxium_access_control.modules.crixis_module.controller.CrisisPersonIdentificationController;
import braverix.reaxium_access_control.modules.crixis_module.model.Crisis;
import braverix.reaxium_access_control.modules.crixis_module.model.Person;
import braverix.reaxium_access_control.modules.crixis_module.model.PersonsAvailable;
import braverix.reaxium_access_control.modules.synchronize.model.ConnectionModel;
import braverix.reaxium_access_control.modules.synchronize.receiver.ConnectionLiveData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CrisisPersonEvacuationFragment extends CrisisPersonManagementFragment {
    /**
     * Search text of the running search. It is set before each calculator is built, because the
     * calculator copies it when it is constructed.
     */
    private String currentFilter;
    /**
     * Result object of the most recent search, used as an identity token: the handler ignores any
     * result that is not this exact instance.
     */
    private PersonsAvailable latestSearch;
    private LinearLayoutManager linearLayoutManager;

    @BindView(R.id.passenger_list)
    public RecyclerView availablePersons;

    @BindView(R.id.passengerFullName)
    public TextView passengerFullName;

    @BindView(R.id.passengerID)
    public TextView passengerID;

    @BindView(R.id.passengerBusinessName)
    public TextView passengerBusinessName;

    @BindView(R.id.passengerImage)
    public ImageView passengerPhoto;

    @BindView(R.id.pickUpContainer)
    public RelativeLayout pickUpContainer;

    @BindView(R.id.dropOffCOntainer)
    public RelativeLayout dropOffContainer;

    @BindView(R.id.loaderAnimation)
    public AVLoadingIndicatorView loaderAnimation;

    @BindView(R.id.loadingContainer)
    public LinearLayout loaderContainer;

    @BindView(R.id.emptyList)
    public TextView emptyFieldForSearchList;

    @BindView(R.id.connectionStatus)
    public TextView connectionStatus;

    @BindView(R.id.connectionIcon)
    public ImageView connectionIcon;

    @BindView(R.id.uploadCrisisIdentification)
    public RelativeLayout uploadCrisisIdentification;

    Crisis crisisInSession;

    /**
     * Persons marked as on board in this session. It is replaced by a new list in initValues and
     * after a successful upload.
     */
    private List<Person> personsIdentified = new LinkedList<>();
    /**
     * Rows the adapter shows. Click positions index into this list, so each reassignment must be
     * followed by refreshList with the new list to keep the field and the adapter aligned.
     */
    private List<Person> personsAvailable =new LinkedList<>();

    /**
     * Receives the outcome of every search. One instance is shared by all calculators, which is
     * why results are matched against latestSearch.
     */
    private PersonAvailableListResolverHandler personAvailableListResolverHandler =
            new PersonAvailableListResolverHandler();

    private CrisisPersonsListAdapter passengerListAdapter;

    private CrisisPersonIdentificationController crisisPersonIdentificationController;

    /**
     * Returns a Tag to identify the fragment
     */
    @Override
    public String getMyTag() {
        return CrisisPersonEvacuationFragment.class.getName();
    }

    /**
     * Returns the fragment layout.
     */
    @Override
    protected Integer getFragmentLayout() {
        return R.layout.crisis_persons_evacuation_fragment;
    }

    /**
     * Returns the toolbar title
     */
    @Override
    public Integer getToolbarTitle() {
        return null;
    }

    @Override
    protected void setViews(View view) {

    }

    @Override
    protected void setViewsEvents() {

    }

    /**
     * Initializes all values
     */
    @Override
    protected void initValues() {
        super.initValues();
        this.crisisInSession = getCrisisInSession();
        this.crisisPersonIdentificationController =
                new CrisisPersonIdentificationController(getActivity());
        // Replaces the LinkedList from the field initializer. The code here only adds, removes and
        // iterates, so either list type works.
        this.personsIdentified = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(getActivity());
        availablePersons.setLayoutManager(linearLayoutManager);
        availablePersons.setHasFixedSize(true);
        loadPassengerListViewAdapters();

        // With no input type, the soft keyboard is not offered for the search bar. A touch opens
        // clean search mode instead, and returning true consumes the touch.
        this.searchBar.setInputType(InputType.TYPE_NULL);
        this.searchBar.setOnTouchListener((v, event) -> {
            goToCleanSearchMode(false);
            return true;
        });
    }

    @OnClick(R.id.uploadCrisisIdentification)
    public void uploadCrisisIdentification() {
        // A destination is required first; this check runs even when nobody has been identified.
        if (getCrisisDestinationSelected() == null) {
            GGUtil.showAShortToast(getActivity(),
                    "Type or Select a destination for the person to be evacuated");
            return;
        }


        if (!personsIdentified.isEmpty()) {
            // Only persons still on board are set to in transit, but the whole identified list is
            // passed to the controller.
            for (Person person : personsIdentified) {
                if (person.isOnBoard()) {
                    person.setPersonStatusId(CrisisConstants.CRISIS_STATUS_IN_TRANSIT);
                }
            }

            if (crisisInSession != null) {
                // The controller call runs on the calling thread, and its boolean decides the
                // outcome. True clears everything through restoreFromScratch. False keeps the
                // identified list, so the upload can be tried again.
                if (crisisPersonIdentificationController.handleIdentificationAndEvacuationProcess(
                        getCrisisDestinationSelected(),
                        personsIdentified,
                        getUserInSession(),
                        crisisInSession.getCrisisId())) {
                    hideProgressDialog();
                    restoreFromScratch();
                    GGUtil.showAShortToast(getActivity(), "Persons Evacuation Notified Successfully.");
                } else {
                    hideProgressDialog();
                    GGUtil.showAShortToast(getActivity(), "Something went wrong!");
                }
            } else {
                hideProgressDialog();
                GGUtil.showAShortToast(getActivity(), "No open crisis found!");
            }
        } else {
            GGUtil.showAShortToast(getActivity(), "Search or Read a Tag to Identify Students.");
        }

    }

    /**
     * When we press the device return button. Return to the crisis teacher home fragment
     */
    @Override
    public Boolean onBackPressed() {
        // Passes the session user back to the home fragment. The cast requires the host activity
        // to be CrisisTeachersModuleSelectionActivity, and returning true marks the back press as
        // handled.
        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_IN_SESSION", getUserInSession());
        ((CrisisTeachersModuleSelectionActivity) getActivity()).runMyFragment(
                new CrisisTeacherHomeFragment(), bundle);
        return true;
    }

    public void onBackPressedOnClick() {
        onBackPressed();
    }

    @Override
    public void processPersonIdentifiedByNFCCard(Person personIdentified) {
        // The card result becomes a text search on the person's document id. It therefore goes
        // through the same three-character rule and background lookup as a typed search.
        Log.i(GGGlobalValues.TRACE_ID, "Person found with NFC card: " + personIdentified.getFullName());
        this.searchBar.setText(personIdentified.getDocumentId());
        runPassengerListCalculation();
    }

    @Override
    public void processPersonIdentifiedByBarcode(String personIdentified) {
        Log.i(GGGlobalValues.TRACE_ID, "Person found with Document ID: " + personIdentified);
        // A scanned code is searched as document id text in the same way.
        this.searchBar.setText(personIdentified);
        runPassengerListCalculation();
    }

    @Override
    protected void runPersonListCalculation() {
        runPassengerListCalculation();
    }

    @Override
    public void clearAllViewComponents() {

    }

    private void restoreFromScratch() {
        // Both lists get new instances rather than being cleared. The adapter is refreshed with
        // the new empty list, so later clicks cannot index a stale one.
        this.passengerInformationContainer.setVisibility(View.GONE);
        this.pinOrKeyboardContainer.setVisibility(View.GONE);
        this.searchBar.setText("");
        personsIdentified = new LinkedList<>();
        personsAvailable = new LinkedList<>();
        passengerListAdapter.refreshList(personsAvailable);
        destination.setText("");
    }

    /**
     * Sets up the adapter of the available persons list
     */
    private void loadPassengerListViewAdapters() {
        // The click handler reads personsAvailable by position, so it depends on the field and the
        // adapter holding the same list. Only the single-argument click is handled.
        passengerListAdapter = new CrisisPersonsListAdapter(getActivity(),
                new OnUserClickListener() {
                    @Override
                    public void onUserClicked(int position) {
                        personSelected = personsAvailable.get(position);
                        loadPassengerSelected();
                    }

                    @Override
                    public void onUserClicked(int position, String listName) {
                    }

                    @Override
                    public void onMoreUsersRequest() {
                    }
                }, this.personsAvailable);

        availablePersons.setAdapter(passengerListAdapter);
    }

    /**
     * Needs personSelected set, with non-null business and user type, since both are dereferenced
     * without checks. For a student, a department named "Grade 5" is shown as is (matched
     * case-insensitively), "5" becomes "Grade 5", and no department gives an empty label. Contacts
     * show "Contact" and every other type "Employee".
     */
    void loadPassengerSelected() {
        this.pinOrKeyboardContainer.setVisibility(View.GONE);
        this.passengerInformationContainer.setVisibility(View.VISIBLE);
        this.passengerFullName.setText(this.personSelected.getFullName());
        this.passengerID.setText(this.personSelected.getDocumentId());
        this.passengerBusinessName.setText(this.personSelected.getBusiness().getBusinessName());

        if (this.personSelected.getUserType().getUserTypeId().longValue() == CrisisConstants.STUDENT_TO_REUNIFICATION) {
            if (this.personSelected.getDepartment() != null
                    && this.personSelected.getDepartment().getDepartmentName() != null
                    && this.personSelected.getDepartment().getDepartmentName().toLowerCase().contains("grade")) {
                this.personGrade.setText(this.personSelected.getDepartment().getDepartmentName());
            } else {
                this.personGrade.setText(this.personSelected.getDepartment() != null
                        ? "Grade " + this.personSelected.getDepartment().getDepartmentName() : "");
            }
        } else if (this.personSelected.getUserType().getUserTypeId().longValue() == CrisisConstants.CONTACT_TO_REUNIFICATION) {
            this.personGrade.setText("Contact");
        } else {
            this.personGrade.setText("Employee");
        }

        // A null or empty photo skips Glide and shows the default avatar; a failed load falls back
        // to the same avatar.
        if (this.personSelected.getPhoto() != null && !"".equals(this.personSelected.getPhoto())) {
            Glide.with(getActivity()).load(this.personSelected.getPhoto())
                    .placeholder(R.drawable.user_avatar_thumnail)
                    .error(R.drawable.user_avatar_thumnail)
                    .into(this.passengerPhoto);
        } else {
            this.passengerPhoto.setImageResource(R.drawable.user_avatar_thumnail);
        }

        refreshPersonIdentificationStatus();

    }

    void refreshPersonIdentificationStatus() {
        // Only one of the two buttons is clickable at a time: an on-board person can only be
        // dropped off, anyone else only picked up. The clickable one gets the lighter background.
        if (this.personSelected.isOnBoard()) {
            this.dropOffContainer
                    .setBackground(getActivity().getResources().getDrawable(R.drawable.btn_rounded_dirt_white));
            this.dropOffContainer.setClickable(true);
            this.pickUpContainer.setClickable(false);
            this.pickUpContainer
                    .setBackground(getActivity().getResources().getDrawable(R.drawable.btn_rounded_gray));
        } else {
            this.dropOffContainer
                    .setBackground(getActivity().getResources().getDrawable(R.drawable.btn_rounded_gray));
            this.dropOffContainer.setClickable(false);
            this.pickUpContainer.setClickable(true);
            this.pickUpContainer
                    .setBackground(getActivity().getResources().getDrawable(R.drawable.btn_rounded_dirt_white));
        }

    }

    @OnClick(R.id.pickUpContainer)
    void addPersonAsIdentified() {
        // Compares by userId rather than object identity, so a different Person object with the
        // same id still counts as already identified.
        if ((personSelected != null) && !isAlreadyIdentified(this.personSelected.getUserId())) {
            // A manual pick-up is recorded with the document-id access type.
            this.personSelected.setAccessTypeId(AccessType.DOCUMENT_ID.getAccessTypeId());
            this.personSelected.setAccessTypeName(AccessType.DOCUMENT_ID.getAccessTypeName());
            addPersonAsIdentified(this.personSelected);
            refreshPersonIdentificationStatus();
            this.passengerListAdapter.refreshList(personsAvailable);
            this.uploadCrisisIdentification.setVisibility(View.VISIBLE);
        }

    }

    @OnClick(R.id.dropOffCOntainer)
    void removePersonAsIdentified() {

        // Unlike pick-up, there is no identified check, so dropping off a person who was never
        // added only clears the on-board flag.
        if (personSelected != null) {
            removeUserFromIdentifiedPersons(this.personSelected);
            refreshPersonIdentificationStatus();
            this.passengerListAdapter.refreshList(personsAvailable);

        }
    }

    private boolean isAlreadyIdentified(long userId) {
        // A linear scan by userId; an empty list gives false.
        if (personsIdentified.isEmpty()) {
            return false;
        }
        boolean found = false;
        for (User u : personsIdentified) {
            if (u.getUserId().longValue() == userId) {
                return true;
            }
        }
        return found;
    }

    private void removeUserFromIdentifiedPersons(User personSelected) {
        // The removal and the lookup in personsAvailable both rely on equals, so a match depends
        // on how Person defines equality. The copy in the available list is also set off board, so
        // its row updates.
        personSelected.setOnBoard(false);
        personsIdentified.remove(personSelected);

        if (this.personsAvailable.contains(personSelected)) {
            this.personsAvailable.get(personsAvailable.indexOf(personSelected)).setOnBoard(false);
        }

        goToCleanSearchMode(true);
    }

    private void addPersonAsIdentified(Person personSelected) {
        // Moves the person to the top of the available list, so after refreshList the newly
        // identified row is shown first.
        personSelected.setOnBoard(true);
        personsIdentified.add(personSelected);
        this.personsAvailable.remove(personSelected);
        this.personsAvailable.add(0, personSelected);
        goToCleanSearchMode(true);
    }

    protected void runPassengerListCalculation() {
        // Text shorter than three characters becomes an empty filter: "ab" shows the toast and
        // starts no search, while "abc" starts one.
        this.currentFilter =
                this.searchBar.getText() != null && this.searchBar.getText().length() >= 3 ?
                        this.searchBar.getText().toString() : "";
        if (!"".equals(this.currentFilter)) {
            loaderAnimation.show();
            loaderContainer.setVisibility(View.VISIBLE);
            // Scrolls back to the top so the new results begin at the first row.
            linearLayoutManager.scrollToPositionWithOffset(0, 0);
            calculatePassengerList();
        } else {
            GGUtil.showAShortToast(getActivity(),
                    "The search text must be longer than 3 characters");
        }
    }

    private void calculatePassengerList() {
        // Each search gets a fresh calculator. Recording its result as latestSearch before the
        // thread starts means any earlier search still running finishes unseen.
        PersonsAvailableCalculator personsAvailableCalculator =
                new PersonsAvailableCalculator(personAvailableListResolverHandler);
        latestSearch = personsAvailableCalculator.result;
        new Thread(personsAvailableCalculator).start();
    }

    private void loadAvailablePersons(List<Person> availablePersonsList) {
        // A null list becomes empty. The controller then combines the fetched persons with
        // personsIdentified and is told whether the search bar holds text. Its returned list is
        // what gets shown.
        if (availablePersonsList == null) {
            availablePersonsList = new ArrayList<>();
        }

        this.personsAvailable = availablePersonsList;

        this.personsAvailable =
                crisisPersonIdentificationController
                        .calculateAvailablePersonToBeDisplayed(
                                this.personsIdentified, availablePersonsList,
                                !"".equals(this.searchBar.getText().toString()));

        // An empty result shows the empty-list label and makes the list INVISIBLE, so it keeps its
        // space in the layout.
        if (!this.personsAvailable.isEmpty()) {
            this.emptyFieldForSearchList.setVisibility(View.GONE);
            this.availablePersons.setVisibility(View.VISIBLE);
        } else {
            this.emptyFieldForSearchList.setVisibility(View.VISIBLE);
            this.availablePersons.setVisibility(View.INVISIBLE);
        }
        this.passengerListAdapter.refreshList(personsAvailable);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        //connection icon
        ConnectionLiveData connectionLiveData = new ConnectionLiveData(getContext());
        // Observed with the view lifecycle owner, so updates stop with the view. Wi-Fi and mobile
        // update the icon from signal strength, and other connected types leave the indicator as
        // it was. No connection shows the offline icon with red text.
        connectionLiveData.observe(
                getViewLifecycleOwner(), new Observer<ConnectionModel>() {
                    @Override
                    public void onChanged(ConnectionModel connection) {
                        if (connection.isConnected()) {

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
                            connectionIcon.setImageDrawable(
                                    getContext().getDrawable(R.drawable.icons8_wi_fi_off));
                            connectionStatus.setText(getContext().getString(R.string.offline));
                            connectionStatus.setTextColor(
                                    getContext().getResources().getColor(R.color.red));
                        }
                    }
                });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves every key event unhandled by this fragment.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs the controller's display calculation on the current list, then refreshes the
        // destinations.
        loadAvailablePersons(this.personsAvailable);
        runDestinationCalculation();
    }

    /**
     * Background lookup for one search. Its result object is also that search's identity and
     * travels with every outcome, success or failure, so the handler can tell current results from
     * stale ones.
     */
    class PersonsAvailableCalculator implements Runnable {
        private Handler handler;
        private final String filter = currentFilter;
        private final PersonsAvailable result = new PersonsAvailable();

        public PersonsAvailableCalculator(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                // Without a crisis whose business is non-empty, no lookup is made and a crash
                // message is sent with the empty result.
                if (crisisInSession != null
                        && crisisInSession.getBusiness() != null
                        && !crisisInSession.getBusiness().isEmpty()) {
                    // The filter is captured when the calculator is built, so a newer search
                    // cannot change it before this lookup starts.
                    result.setPersons(
                            crisisPersonIdentificationController
                                    .findPersonsAvailable(
                                            filter, crisisInSession.getCrisisId()));

                    // 1: success, 2: errors
                    handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_END,
                            result));
                } else {
                    handler.sendMessage(handler.obtainMessage(
                            SimpleHandler.THE_PROCESS_CRASH, result));
                }
            } catch (Exception e) {
                // The exception is stored on the same result object, so the handler can still tell
                // which search failed.
                result.setException(e);
                handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_CRASH,
                        result));
            }
        }
    }

    /**
     * Handles the outcome of each search. Both paths hide the loader only for the latest search,
     * so an older search that finishes late neither replaces the list nor hides the spinner of a
     * newer one.
     */
    class PersonAvailableListResolverHandler extends SimpleHandler {

        @Override
        public void errors(Object o) {
            // An error carrying any other object type is still reported; only PersonsAvailable
            // results from older searches are skipped.
            if (o instanceof PersonsAvailable && o != latestSearch) {
                return;
            }
            loaderAnimation.hide();
            loaderContainer.setVisibility(View.GONE);
            GGUtil.showAShortToast(getActivity(), "Something went wrong!");
        }

        @Override
        public void operationResult(Object o) {
            PersonsAvailable personsAvailable = (PersonsAvailable) o;
            if (personsAvailable != latestSearch) {
                return;
            }
            loadAvailablePersons(personsAvailable.getPersons());
            loaderAnimation.hide();
            loaderContainer.setVisibility(View.GONE);
        }
    }
}

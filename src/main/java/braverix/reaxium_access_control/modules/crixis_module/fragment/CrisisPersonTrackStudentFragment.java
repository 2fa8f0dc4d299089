/*
 * Lets a user search the persons available in the crisis in session, pick one, and see that
 * person's crisis events since a fixed date, alongside a live connection indicator. A search reads
 * the search bar and runs CrisisPersonIdentificationController on a new thread. The result comes
 * back through a handler to loadAvailablePersons, which filters it and refreshes the list adapter.
 * Picking a person swaps the keyboard area for the selected-person container and runs a second
 * background lookup of local events, which feeds loadCrisisEventHistory. initValues must run
 * before any search or selection, since it creates the controller, layout managers and adapters
 * those paths use.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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

import com.android.volley.toolbox.ImageLoader;
import com.google.common.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.framework.http.APICaller;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.util.DateUtil;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.framework.util.NetworkUtil;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.modules.admin.listeners.OnUserClickListener;
import braverix.reaxium_access_control.modules.crixis_module.activity.CrisisTeachersModuleSelectionActivity;
import braverix.reaxium_access_control.modules.crixis_module.adapter.CrisisEventsHistoryAdapter;
import braverix.reaxium_access_control.modules.crixis_module.adapter.CrisisPersonsListAdapter;
import braverix.reaxium_access_control.modules.crixis_module.controller.CrisisPersonIdentificationController;
import braverix.reaxium_access_control.modules.crixis_module.model.Crisis;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisDestination;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisEvent;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisEventHistory;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisTrafficHistoryRequest;
import braverix.reaxium_access_control.modules.crixis_module.model.IdentificationProcess;
import braverix.reaxium_access_control.modules.crixis_module.model.Person;
import braverix.reaxium_access_control.modules.crixis_module.model.PersonsAvailable;
import braverix.reaxium_access_control.modules.pinpad.adapter.KeyboardAdapter;
import braverix.reaxium_access_control.modules.synchronize.model.ConnectionModel;
import braverix.reaxium_access_control.modules.synchronize.receiver.ConnectionLiveData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CrisisPersonTrackStudentFragment extends CrisisPersonManagementFragment {

    /**
     * Set in initValues from getCrisisInSession; its crisis id scopes every person search.
     */
    Crisis crisisInSession;
    private CrisisDestination currentDestinationSelected;
    private LinearLayoutManager eventsLinearLayoutManager;
    private ImageLoader mImageLoader;
    private IdentificationProcess identificationProcess;
    private CrisisPersonIdentificationController crisisPersonIdentificationController;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Receives the result or failure of each person search and updates the list and loader on the
     * handler's thread.
     */
    private PersonAvailableListResolverHandler personAvailableListResolverHandler = new PersonAvailableListResolverHandler();

    private CrisisPersonsListAdapter passengerListAdapter;
    /**
     * Passed to the controller as the already-identified persons when the displayed list is
     * computed; initValues replaces it with an empty ArrayList.
     */
    private List<Person> personsIdentified = new LinkedList<>();
    /**
     * Holds the list the adapter shows after filtering, so a clicked position indexes the same
     * rows the user sees.
     */
    private List<Person> personsAvailable = new LinkedList<>();
    /**
     * Search text captured by runPassengerListCalculation and read by the next
     * PersonsAvailableCalculator at construction.
     */
    private String currentFilter;
    /**
     * Increases by one per started search, so a finished search can tell whether a newer one has
     * begun since.
     */
    private int searchGeneration;

    private Map<Long, Bitmap> passengerPhotosAlReadyLoaded = new HashMap<>();
    protected CrisisEventsHistoryAdapter historyAdapter;
    private CrisisEventHistoryHandler crisisEventHistoryHandler = new CrisisEventHistoryHandler();
    /**
     * Computed once when the fragment is created, so the history window stays fixed for the life
     * of this instance and is shared by the remote download and the local lookup.
     */
    private final String sinceDate = DateUtil.getCalculatedDateBackFromNow(7);
    /**
     * Never null after initValues, because loadCrisisEventHistory replaces a null result with an
     * empty list.
     */
    private List<CrisisEvent> allCrisisHistoryForSelectedPassenger;

    @BindView(R.id.crisis_events_list)
    public RecyclerView availableCrisisEvents;

    @BindView(R.id.passenger_list)
    public RecyclerView availablePersons;

    @BindView(R.id.connectionIcon)
    public ImageView connectionIcon;

    @BindView(R.id.connectionStatus)
    public TextView connectionStatus;

    @BindView(R.id.crisisHistoryEmptyList)
    public TextView crisisHistoryEmptyList;

    @BindView(R.id.emptyList)
    public TextView emptyFieldForSearchList;

    @BindView(R.id.keyBoardContainer)
    public LinearLayout keyboardContainer;

    @BindView(R.id.loaderAnimation)
    public AVLoadingIndicatorView loaderAnimation;

    @BindView(R.id.loadingContainer)
    public LinearLayout loaderContainer;

    @BindView(R.id.pin_or_keyboard_container)
    public LinearLayout pinOrKeyboardContainer;

    @BindView(R.id.pinPadContainer)
    public LinearLayout pinPadContainer;

    @BindView(R.id.refresh_crisis_student_release_data)
    public LinearLayout refreshCrisisStudentReleaseData;

    @BindView(R.id.refresh_data_button)
    public RelativeLayout refreshDataButton;

    @Override
    public void onResume() {
        // Re-renders the last displayed list through the same filtering, then runs the destination
        // calculation.
        super.onResume();
        loadAvailablePersons(personsAvailable);
        runDestinationCalculation();
    }

    @Override
    public Boolean onBackPressed() {
        Bundle bundle = new Bundle();
        // Passes the session user under "USER_IN_SESSION" so the home fragment keeps the same
        // user. The cast below requires the host activity to be
        // CrisisTeachersModuleSelectionActivity.
        bundle.putSerializable("USER_IN_SESSION", getUserInSession());
        ((CrisisTeachersModuleSelectionActivity) this.getActivity()).runMyFragment(new CrisisTeacherHomeFragment(), bundle);
        return true;
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.crisis_person_track_student_a_fragment;
    }

    class PersonAvailableListResolverHandler extends SimpleHandler {

        @Override
        public void operationResult(Object result) {
            // The result must be a PersonsAvailable, which is what PersonsAvailableCalculator
            // sends on success.
            PersonsAvailable personsAvailable= (PersonsAvailable)result;
            loadAvailablePersons(personsAvailable.getPersons());
            loaderAnimation.hide();
            loaderContainer.setVisibility(View.GONE);
        }

        @Override
        public void errors(Object object) {
            loaderAnimation.hide();
            loaderContainer.setVisibility(View.GONE);
            // Any failure gives the same generic toast; the exception carried in the object is not
            // shown.
            GGUtil.showAShortToast(getActivity(), "Something went wrong!");
        }

    }

    class CrisisEventHistoryHandler extends SimpleHandler {

        @Override
        public void operationResult(Object result) {
            CrisisEventHistory eventHistory= (CrisisEventHistory)result;
            loadCrisisEventHistory(eventHistory.getHistory());
            loaderAnimation.hide();
            loaderContainer.setVisibility(View.GONE);
        }

        @Override
        public void errors(Object object) {
            loaderAnimation.hide();
            loaderContainer.setVisibility(View.GONE);
            GGUtil.showAShortToast(getActivity(), "Something went wrong!");
        }

    }

    @Override
    protected void setViews(View view) {

    }

    @Override
    protected void setViewsEvents() {

    }


    private void setCrisisHistoryEmptyListValue(String value){
        // Upper-cases the text, so callers can pass resource strings in any case.
        this.crisisHistoryEmptyList.setText(value.toUpperCase());
    }


    @OnClick(R.id.refresh_crisis_student_release_data)
    public void downloadStudentCrisisEventsHistory(){
        // Needs a person selected first, because personSelected is read for the student id with no
        // null check.
        showProgressDialog(getString(R.string.progress_dialog_message));

        CrisisTrafficHistoryRequest request=new CrisisTrafficHistoryRequest();

        request.setStudentId(personSelected.getUserId());
        request.setSinceDate(sinceDate);
        // Guava's TypeToken keeps the generic type ApiResponse<CrisisEvent>, which erasure would
        // otherwise lose, for APICaller.
        Type typeOfObjectsListReceived = new TypeToken<ApiResponse<CrisisEvent>>(){}.getType();

        APICaller apiCaller= new APICaller(this.getActivity(), typeOfObjectsListReceived);

        apiCaller.callAPI("/crisis/traffic/TrafficHistory/getByStudentId", request, new OnApiServiceResponse() {
            @Override
            public void onSuccess(List<?> object) {
                List<CrisisEvent> crisisEvents= (List<CrisisEvent>)object;
                // Stores the downloaded events through the controller first; the list is then
                // rebuilt from the local lookup rather than from this response.
                crisisPersonIdentificationController.saveRemoteCrisisEventHistory(personSelected.getUserId(),
                        crisisEvents);

                // The empty-list text changes to "not available" only now, so an empty list after
                // a download reads as no data rather than as a pending sync.
                setCrisisHistoryEmptyListValue(getString(R.string.crisis_data_not_available));
                calculateLocalCrisisEventHistory();
                // Hides the dialog once the local lookup thread has started; the history list
                // updates later through crisisEventHistoryHandler.
                hideProgressDialog();
            }

            @Override
            public void inProgress() {
            }

            @Override
            public void onError(String errors) {
                hideProgressDialog();
                GGUtil.showAShortToast(getContext(), resolveAPIOnResponseErrorToDisplay(errors));
            }
        });
    }


    private void checkCrisisDataWasFound() {
        // Only sets the message; it does not change which view is visible.
        if(allCrisisHistoryForSelectedPassenger.isEmpty()){
            setCrisisHistoryEmptyListValue(getString(R.string.crisis_data_not_available));
        }
    }


    protected void runPassengerListCalculation() {
        // Treats a null editor text as an empty filter.
        currentFilter = searchBar.getText() != null ? searchBar.getText().toString() : "";
        searchGeneration++;
        this.loaderAnimation.show();
        this.loaderContainer.setVisibility(View.VISIBLE);
        // Jumps back to the first row so new results are not shown mid-scroll.
        this.linearLayoutManager.scrollToPositionWithOffset(0, 0);
        calculatePassengerList();
    }


    /**
     * Called only through runPassengerListCalculation, which has already captured the filter and
     * bumped the generation this calculator reads.
     */
    private void calculatePassengerList() {
        PersonsAvailableCalculator calculator = new PersonsAvailableCalculator(personAvailableListResolverHandler);
        // Each call starts its own thread and nothing cancels an earlier one; a result is applied
        // only if no newer search has started since.
        new Thread(calculator).start();
    }


    class PersonsAvailableCalculator implements Runnable{

        private Handler handler;
        /**
         * Field initializers run when the calculator is constructed, so filter and generation are
         * snapshots taken before the thread starts. Later typing does not change the search
         * already running.
         */
        private final String filter = currentFilter;
        private final int generation = searchGeneration;

        public PersonsAvailableCalculator(Handler handler){
            super();
            this.handler=handler;
        }

        @Override
        public void run() {
            PersonsAvailable res= new PersonsAvailable();

            try {
                // Runs off the main thread. A failure here, including a missing crisis in session,
                // goes to the crash message.
                res.setPersons(crisisPersonIdentificationController.findPersonsAvailable(filter,crisisInSession.getCrisisId()));
                handler.post(() -> {
                    // Compared on the handler's thread at delivery time. Example: search "abc"
                    // gets generation 1 and "abcd" gets 2; if the first finishes after the second
                    // starts, 1 != 2 and its result is dropped, leaving the loader for search 2 to
                    // hide.
                    if (generation == searchGeneration) {
                        handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_END, res));
                    }
                });
            } catch (Exception ex) {
                res.setException(ex);
                // The failure message is sent without the generation comparison.
                handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_CRASH, res));
            }

        }

    }


    private void loadAvailablePersons(List<Person> persons) {
        if (persons == null)
            persons = new ArrayList<>();

        // Replaced on the next line; the controller decides which of the found persons are shown,
        // given whether the search bar holds text.
        this.personsAvailable = persons;

        this.personsAvailable= crisisPersonIdentificationController.calculateAvailablePersonToBeDisplayed(this.personsIdentified,persons, !"".equals(searchBar.getText().toString()));


        if (!this.personsAvailable.isEmpty()) {
            this.emptyFieldForSearchList.setVisibility(View.GONE);
            this.availablePersons.setVisibility(View.VISIBLE);
        } else {
            this.emptyFieldForSearchList.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the list's layout space while the empty-list text is shown.
            this.availablePersons.setVisibility(View.INVISIBLE);
        }
        // The adapter gets the same list object the click listener indexes, keeping positions in
        // step.
        this.passengerListAdapter.refreshList(this.personsAvailable);

    }


    private void loadCrisisEventHistory(List<CrisisEvent> eventsHistory) {
        if (eventsHistory == null)
            eventsHistory = new ArrayList<>();

        this.allCrisisHistoryForSelectedPassenger = eventsHistory;

        if (!this.allCrisisHistoryForSelectedPassenger.isEmpty()) {
            this.crisisHistoryEmptyList.setVisibility(View.GONE);
            this.availableCrisisEvents.setVisibility(View.VISIBLE);
        } else {
            this.crisisHistoryEmptyList.setVisibility(View.VISIBLE);
            this.availableCrisisEvents.setVisibility(View.INVISIBLE);
        }
        this.historyAdapter.refreshList(this.allCrisisHistoryForSelectedPassenger);
    }

    @Override
    protected void initValues() {
        super.initValues();
        this.crisisInSession = getCrisisInSession();
        // The controller is created here, so any search or history lookup before initValues would
        // fail.
        this.crisisPersonIdentificationController=new CrisisPersonIdentificationController(this.getActivity());
        this.personsIdentified = new ArrayList<>();
        this.mImageLoader = MySingletonUtil.getInstance(this.getActivity()).getImageLoader();

        this.linearLayoutManager = new LinearLayoutManager(this.getActivity());
        this.availablePersons.setLayoutManager(linearLayoutManager);
        this.availablePersons.setHasFixedSize(true);

        this.eventsLinearLayoutManager=new LinearLayoutManager(this.getActivity());
        this.availableCrisisEvents.setLayoutManager(eventsLinearLayoutManager);
        this.availableCrisisEvents.setHasFixedSize(true);
        // Created before loadPassengerListViewAdapters, which hands this list to the history
        // adapter.
        this.allCrisisHistoryForSelectedPassenger=new ArrayList<>();

        loadPassengerListViewAdapters();


        // TYPE_NULL keeps the system keyboard from opening; the touch listener below shows the
        // in-app keyboard instead.
        this.searchBar.setInputType(InputType.TYPE_NULL);
        this.searchBar.setOnTouchListener((v, event) -> {
            // Marks the search bar as the target for keys typed on the in-app keyboard and pin
            // pad.
            this.editTextSelected = "PERSON_SEARCH_EDIT_TEXT";
            this.keyboardAdapter.searchAndCommitStyle();
            this.pinPadAdapter.searchAndCommitStyle();
            this.showCustomizedKeyboard(KeyboardAdapter.KEYBOARD);
            // Consumes the touch, so the view's default touch handling does not run.
            return true;
        });

        this.searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the search bar reloads the full list at once, without the
                // three-character minimum that runPersonListCalculation applies.
                if ("".equals(s.toString())) {
                    runPassengerListCalculation();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void loadPassengerListViewAdapters() {
        this.passengerListAdapter = new CrisisPersonsListAdapter(this.getActivity(),
                new OnUserClickListener() {
                    @Override
                    public void onUserClicked(int position) {
                        // Reads from personsAvailable, which matches the adapter's rows after each
                        // refreshList.
                        personSelected = personsAvailable.get(position);
                        loadPassengerSelected();
                    }

                    @Override
                    public void onMoreUsersRequest() {
                    }

                    @Override
                    public void onUserClicked(int position, String type) {
                    }
                }, this.personsAvailable);
        this.availablePersons.setAdapter(this.passengerListAdapter);
        loadCrisisHistoryAdapter();
    }


    private void loadPassengerSelected() {
        // Swaps the keyboard area for the selected-person container before the history loads.
        this.pinOrKeyboardContainer.setVisibility(View.GONE);
        this.passengerInformationContainer.setVisibility(View.VISIBLE);
        runLocalHistoryForPassengerSelectedCalculation();
    }


    public void loadCrisisHistoryAdapter() {
        this.historyAdapter = new CrisisEventsHistoryAdapter(getActivity(), allCrisisHistoryForSelectedPassenger);
        this.availableCrisisEvents.setAdapter(historyAdapter);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public String getMyTag() {
        return CrisisPersonTrackStudentFragment.class.getName();
    }

    @Override
    public void clearAllViewComponents() {

    }

    @Override
    public Integer getToolbarTitle() {
        return null;
    }

    @Override
    protected void runPersonListCalculation() {
        // Accepts three or more characters; for example "ab" shows the toast and "abc" starts a
        // search.
        if(this.searchBar.getText().length()>=3){
            runPassengerListCalculation();
        }else{
            GGUtil.showAShortToast(getActivity(), "The search text must be longer than 3 characters");
        }
    }

    /**
     * A scanned card searches the persons by the card owner's document id.
     */
    @Override
    public void processPersonIdentifiedByNFCCard(Person personIdentified) {
        // Reuses the barcode path, so a card search behaves exactly like a scanned document id.
        processPersonIdentifiedByBarcode(personIdentified.getDocumentId());
    }

    /**
     * A scanned document id goes into the search bar and searches the persons with it.
     */
    @Override
    public void processPersonIdentifiedByBarcode(String personIdentified) {
        // Setting the text fires the TextWatcher; an empty id therefore starts one search there
        // and another below, and the generation check keeps only the second result.
        searchBar.setText(personIdentified);
        // Bypasses the three-character minimum, so any scanned id is searched.
        runPassengerListCalculation();
    }

    public void runLocalHistoryForPassengerSelectedCalculation() {
        this.loaderAnimation.show();
        this.loaderContainer.setVisibility(View.VISIBLE);
        // Shows a sync message as the empty-list text while the lookup runs. An empty result keeps
        // this text until a download sets the "not available" message.
        setCrisisHistoryEmptyListValue(getString(R.string.crisis_sync_student_history_data_dialog));
        calculateLocalCrisisEventHistory();
    }

    private void calculateLocalCrisisEventHistory() {
        // Each call starts an unsynchronized thread whose result is applied when it arrives.
        LocalCrisisEventHistoryCalculator calculator=new LocalCrisisEventHistoryCalculator(crisisEventHistoryHandler);
        new Thread(calculator).start();
    }


    class LocalCrisisEventHistoryCalculator  implements Runnable{

        private Handler handler;

        public LocalCrisisEventHistoryCalculator(Handler handler){
            super();
            this.handler=handler;
        }

        @Override
        public void run() {
            CrisisEventHistory res= new CrisisEventHistory();

            try {
                // Reads personSelected when the thread runs, not when it was created.
                List<CrisisEvent> crisisEvents=crisisPersonIdentificationController.findIdentificationAndReunificationAvailable(personSelected.getUserId(),sinceDate);

                // Most recent events first
                Collections.sort(crisisEvents, (o1, o2) -> o2.getDateTime().compareTo(o1.getDateTime()));

                res.setHistory(crisisEvents);
                handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_END, res));
            } catch (Exception ex) {
                res.setException(ex);
                handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_CRASH, res));
            }

        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Observes connectivity for as long as the view lifecycle lasts, so the observer is
        // removed when the view is destroyed.
        ConnectionLiveData connectionLiveData = new ConnectionLiveData(getContext());
        connectionLiveData.observe(getViewLifecycleOwner(), new Observer<ConnectionModel>() {
            @Override
            public void onChanged(ConnectionModel connection) {
                if (connection.isConnected()) {
                    // Only Wi-Fi and mobile types update the icon; any other connected type leaves
                    // the icon and status as they were.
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
                    connectionStatus.setText(getString(R.string.offline));
                    // The offline state always uses the Wi-Fi-off icon and red "offline" text,
                    // whatever the last connection type was.
                    connectionStatus.setTextColor(getResources().getColor(R.color.red));
                }
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);

    }

}

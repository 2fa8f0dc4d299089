/*
 * Runs the crisis check-in screen, where people are found by typed search, NFC card or barcode,
 * marked as identified, and then uploaded for the crisis in session. Each search builds a
 * PersonsAvailableCalculator that queries the controller on a new thread and posts a
 * PersonsAvailable to PersonAvailableListResolverHandler, which shows only the result of the
 * newest search through loadAvailablePersons. Tapping a list row fills the detail panel, and the
 * pick-up and drop-off buttons move that person into or out of personsIdentified. Uploading hands
 * that list to the controller and then resets the screen, while a connectivity LiveData keeps the
 * network icon current.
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
import braverix.reaxium_access_control.modules.crixis_module.model.PersonToReunification;
import braverix.reaxium_access_control.modules.crixis_module.model.PersonsAvailable;
import braverix.reaxium_access_control.modules.synchronize.model.ConnectionModel;
import braverix.reaxium_access_control.modules.synchronize.receiver.ConnectionLiveData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Search bar, detail panel and keyboard containers come from CrisisPersonManagementFragment; this
 * class adds the list, the check-in flow and the upload.
 */
public class CrisisPersonIdentificationFragment extends CrisisPersonManagementFragment{

    @BindView(R.id.passenger_list)
    public RecyclerView availablePersons;

    @BindView(R.id.identified_persons_count)
    public TextView identifiedPersonsCount;

    @BindView(R.id.emptyList)
    public TextView emptyFieldForSearchList;

    @BindView(R.id.loadingContainer)
    public LinearLayout loaderContainer;

    @BindView(R.id.loaderAnimation)
    public AVLoadingIndicatorView loaderAnimation;

    private LinearLayoutManager linearLayoutManager;

    private CrisisPersonsListAdapter passengerListAdapter;

    /**
     * Receives the messages that every PersonsAvailableCalculator posts, whether the search
     * succeeded or failed.
     */
    private PersonAvailableListResolverHandler personAvailableListResolverHandler = new PersonAvailableListResolverHandler();

    /**
     * People checked in on this screen and not yet uploaded; initValues replaces it with an
     * ArrayList and restoreFromScratch with a new LinkedList.
     */
    private List<Person> personsIdentified  = new LinkedList<>();

    /**
     * The list the adapter currently shows and that row clicks index into; loadAvailablePersons
     * replaces it with the controller's merged result on each load.
     */
    private List<Person> personsAvailable   = new LinkedList<>();

    @BindView(R.id.pickUpContainer)
    public RelativeLayout pickUpContainer;

    @BindView(R.id.dropOffCOntainer)
    public RelativeLayout dropOffContainer;

    @BindView(R.id.passengerBusinessName)
    public TextView passengerBusinessName;

    @BindView(R.id.passengerFullName)
    public TextView passengerFullName;

    @BindView(R.id.passengerImage)
    public ImageView passengerPhoto;

    @BindView(R.id.passengerID)
    public TextView passengerID;

    @BindView(R.id.connectionStatus)
    public TextView connectionStatus;

    @BindView(R.id.connectionIcon)
    public ImageView connectionIcon;

    @BindView(R.id.uploadCrisisIdentificationLayer)
    public RelativeLayout uploadCrisisIdentificationLayer;

    @BindView(R.id.uploadCrisisIdentification)
    public RelativeLayout uploadCrisisIdentification;

    private CrisisPersonIdentificationController crisisPersonIdentificationController;

    private Crisis crisisInSession;

    /**
     * Filter of the last accepted search, or "" when the search bar was cleared; each calculator
     * copies it when it is constructed.
     */
    private String currentFilter;

    /**
     * Token of the newest search; results are compared to it by reference, not by content.
     */
    private PersonsAvailable latestSearch;

    @Override
    public String getMyTag() {
        return CrisisPersonIdentificationFragment.class.getName();
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.crisis_persons_identification_fragment;
    }

    @Override
    protected void setViews(View view) {

    }

    @Override
    protected void setViewsEvents() {

    }

    /**
     * The layout manager is set before loadPassengerListViewAdapters attaches the adapter, and the
     * check-in total is read from stored records once the controller exists.
     */
    @Override
    protected void initValues() {
        super.initValues();
        this.crisisInSession                    = this.getCrisisInSession();
        this.crisisPersonIdentificationController = new CrisisPersonIdentificationController(this.getActivity());
        this.personsIdentified                  = new ArrayList<>();
        this.linearLayoutManager          = new LinearLayoutManager(this.getActivity());
        this.availablePersons.setLayoutManager(linearLayoutManager);
        this.availablePersons.setHasFixedSize(Boolean.TRUE);
        this.loadPassengerListViewAdapters();
        // With TYPE_NULL the bar takes no typed input of its own, so it changes only through
        // setText calls from card, barcode or search mode code.
        this.searchBar.setInputType(InputType.TYPE_NULL);
        // Returning true consumes the touch, so the bar itself never gets focus; the touch only
        // switches the screen into search mode.
        this.searchBar.setOnTouchListener((v, event) -> {
            CrisisPersonIdentificationFragment.this.goToCleanSearchMode(Boolean.FALSE);
            return true;
        });
        this.searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs whenever the text becomes empty, including restoreFromScratch's
                // setText(""), and then reloads from an empty fetch so the controller decides what
                // remains visible.
                if("".equals(s.toString())){
                    CrisisPersonIdentificationFragment.this.currentFilter = "";
                    CrisisPersonIdentificationFragment.this.loadAvailablePersons(new ArrayList<>());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Counted from locally stored reunification records for the crisis, not from
        // personsIdentified, so it stays unchanged when people are picked or dropped here.
        this.identifiedPersonsCount.setText("TOTAL CHECK-IN: "+this.getIdentificationTotal());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the current list so the controller merges it again with personsIdentified after
        // the screen comes back.
        this.loadAvailablePersons(this.personsAvailable);
        this.runDestinationCalculation();
    }

    public void onBackPressedOnClick() {
        this.onBackPressed();
    }

    @Override
    public Boolean onBackPressed() {
        // Returns to the teacher home screen carrying the user in session; the cast requires the
        // host to be CrisisTeachersModuleSelectionActivity.
        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_IN_SESSION", this.getUserInSession());
        ((CrisisTeachersModuleSelectionActivity) this.getActivity()).runMyFragment(new CrisisTeacherHomeFragment(), bundle);
        return Boolean.TRUE;
    }

    @OnClick(R.id.uploadCrisisIdentification)
    public void uploadCrisisIdentification() {
        // An empty list never reaches the controller and only prompts the user to search or read a
        // tag.
        if(!this.personsIdentified.isEmpty()){
            for (Person personIdentified : this.personsIdentified) {
                if(personIdentified.isOnBoard()){
                    personIdentified.setPersonStatusId(CrisisConstants.CRISIS_STATUS_READY);
                }
            }

            if(this.crisisInSession != null){
                // The first argument is passed as null; the boolean result alone picks between the
                // reset and the error toast.
                if (this.crisisPersonIdentificationController.handleIdentificationAndEvacuationProcess(null, this.personsIdentified, this.getUserInSession(), this.crisisInSession.getCrisisId())) {
                    this.hideProgressDialog();
                    this.restoreFromScratch();
                    GGUtil.showAShortToast(this.getActivity(), "Identification Notified Successfully.");
                } else {
                    this.hideProgressDialog();
                    GGUtil.showAShortToast(this.getActivity(), "Something went wrong!");
                }
            }else{
                this.hideProgressDialog();
                GGUtil.showAShortToast(this.getActivity(), "No open crisis found!");
            }

        }else{
            GGUtil.showAShortToast(this.getActivity(), "Search or Read a Tag to Identify Students.");
        }
    }

    @Override
    public void processPersonIdentifiedByNFCCard(Person personIdentified) {
        Log.i(GGGlobalValues.TRACE_ID, "Person found with NFC card: "+personIdentified.getFullName());
        // The card only supplies a document id for the search bar; the person is looked up again
        // through the normal search, so an id shorter than three characters is rejected like typed
        // text.
        this.searchBar.setText(personIdentified.getDocumentId());
        runPassengerListCalculation();
    }

    @Override
    public void processPersonIdentifiedByBarcode(String personIdentifiedId) {
        Log.i(GGGlobalValues.TRACE_ID, "Person found with Document ID: "+personIdentifiedId);
        // Same path as the NFC case: the scanned id becomes the search text and goes through the
        // normal search.
        this.searchBar.setText(personIdentifiedId);
        runPassengerListCalculation();
    }

    @Override
    protected void runPersonListCalculation() {
        runPassengerListCalculation();
    }

    private boolean isPersonsNeedToEvacuate(){
        for (Person personToReunificate : this.personsIdentified) {
            if(personToReunificate.getPersonStatusId() == CrisisConstants.CRISIS_STATUS_IN_TRANSIT){
                return true;
            }
        }
        return false;
    }

    private void restoreFromScratch() {
        // Clearing the text on the next step fires the text watcher, which loads an empty fetch;
        // the lines after it then replace both lists and refresh the adapter, so the screen ends
        // up empty whatever the watcher loaded.
        passengerInformationContainer.setVisibility(View.GONE);
        pinOrKeyboardContainer.setVisibility(View.VISIBLE);
        this.searchBar.setText("");
        this.personsIdentified  = new LinkedList<>();
        this.personsAvailable   = new LinkedList<>();
        this.passengerListAdapter.refreshList(this.personsAvailable);
        this.uploadCrisisIdentification.setVisibility(View.GONE);
        this.uploadCrisisIdentificationLayer.setVisibility(View.GONE);
        // Reread after an upload so the label reflects the records stored at that moment.
        this.identifiedPersonsCount.setText("TOTAL CHECK-IN: "+this.getIdentificationTotal());
    }

    private void loadPassengerListViewAdapters() {
        // The click handler reads the personsAvailable field at click time, so a position always
        // refers to the list the adapter was last refreshed with.
        this.passengerListAdapter = new CrisisPersonsListAdapter(this.getActivity(), new OnUserClickListener() {
            @Override
            public void onUserClicked(int position) {
                CrisisPersonIdentificationFragment.this.personSelected = personsAvailable.get(position);
                CrisisPersonIdentificationFragment.this.loadPassengerSelected();
            }

            @Override
            public void onMoreUsersRequest() {
            }

            @Override
            public void onUserClicked(int position, String listName) {

            }
        }, this.personsAvailable);
        this.availablePersons.setAdapter(this.passengerListAdapter);
    }

    /**
     * Fills the detail panel for personSelected and sets the buttons to match whether that person
     * is already on board.
     */
    void loadPassengerSelected(){
        this.pinOrKeyboardContainer.setVisibility(View.GONE);
        this.passengerInformationContainer.setVisibility(View.VISIBLE);
        this.passengerFullName.setText(this.personSelected.getFullName());
        this.passengerID.setText(this.personSelected.getDocumentId());
        this.passengerBusinessName.setText(this.personSelected.getBusiness().getBusinessName());
        // For students, a department name already containing "grade" in any case is shown as is,
        // otherwise it is prefixed, e.g. "5" becomes "Grade 5" and "Grade 5" stays; a missing
        // department shows just "Grade".
        if(this.personSelected.getUserType().getUserTypeId() == CrisisConstants.STUDENT_TO_REUNIFICATION){ // Estudiantes
            if(this.personSelected.getDepartment() != null){
                if(this.personSelected.getDepartment().getDepartmentName() != null && this.personSelected.getDepartment().getDepartmentName().toLowerCase().contains("grade")){
                    this.personGrade.setText(this.personSelected.getDepartment().getDepartmentName());
                }else{
                    this.personGrade.setText("Grade "+this.personSelected.getDepartment().getDepartmentName());
                }
            }else{
                this.personGrade.setText("Grade");
            }
        } else if(this.personSelected.getUserType().getUserTypeId() == CrisisConstants.CONTACT_TO_REUNIFICATION){
            this.personGrade.setText("Contact");
        }else{
            this.personGrade.setText("Employee");
        }

        // A null or empty photo shows the default avatar, and Glide falls back to the same avatar
        // while loading or when the load fails.
        if(this.personSelected.getPhoto() != null && !"".equals(this.personSelected.getPhoto())){
            Glide.with(this.getActivity()).load(this.personSelected.getPhoto()).placeholder(R.drawable.user_avatar_thumnail).error(R.drawable.user_avatar_thumnail).into(this.passengerPhoto);
        }else{
            this.passengerPhoto.setImageResource(R.drawable.user_avatar_thumnail);
        }

        this.refreshPersonIdentificationStatus();
    }

    /**
     * Exactly one of the two buttons is clickable and highlighted: drop-off for someone on board,
     * pick-up otherwise.
     */
    void refreshPersonIdentificationStatus(){
        if(this.personSelected.isOnBoard()){
            this.dropOffContainer.setBackground(this.getActivity().getResources().getDrawable(R.drawable.btn_rounded_dirt_white));
            this.dropOffContainer.setClickable(Boolean.TRUE);
            this.pickUpContainer.setClickable(Boolean.FALSE);
            this.pickUpContainer.setBackground(this.getActivity().getResources().getDrawable(R.drawable.btn_rounded_gray));
        }else{
            this.dropOffContainer.setBackground(this.getActivity().getResources().getDrawable(R.drawable.btn_rounded_gray));
            this.dropOffContainer.setClickable(Boolean.FALSE);
            this.pickUpContainer.setClickable(Boolean.TRUE);
            this.pickUpContainer.setBackground(this.getActivity().getResources().getDrawable(R.drawable.btn_rounded_dirt_white));
        }
    }

    @OnClick(R.id.pickUpContainer)
    void addPersonAsIdentified(){
        if(this.personSelected != null){
            // The duplicate check matches on userId, so a different object for the same person is
            // still rejected.
            if(!isAlreadyIdentified(this.personSelected.getUserId())){
                this.personSelected.setAccessTypeId(AccessType.DOCUMENT_ID.getAccessTypeId());
                this.personSelected.setAccessTypeName(AccessType.DOCUMENT_ID.getAccessTypeName());
                this.addPersonAsIdentified(this.personSelected);
                this.refreshPersonIdentificationStatus();
                this.passengerListAdapter.refreshList(this.personsAvailable);
                this.uploadCrisisIdentification.setVisibility(View.VISIBLE);
                this.uploadCrisisIdentificationLayer.setVisibility(View.VISIBLE);
            }
        }
    }

    @OnClick(R.id.dropOffCOntainer)
    void removePersonAsIdentified(){
        if(this.personSelected != null){
            this.removeUserFromIdentifiedPersons(this.personSelected);
            this.refreshPersonIdentificationStatus();
            this.passengerListAdapter.refreshList(this.personsAvailable);
        }
    }

    /**
     * Scans the whole list with no early exit; an empty list gives false straight away.
     */
    private boolean isAlreadyIdentified(long personSelectedID){
        if(this.personsIdentified.isEmpty()){
            return Boolean.FALSE;
        }else{
            boolean test = Boolean.FALSE;
            for (User user : this.personsIdentified) {
                if(user.getUserId() == personSelectedID){
                    test = Boolean.TRUE;
                }
            }
            return test;
        }
    }

    private void removeUserFromIdentifiedPersons(User personSelected) {
        personSelected.setOnBoard(Boolean.FALSE);
        // Both remove and indexOf rely on the User equality check, so an equal copy shown in the
        // list also gets its on-board flag cleared.
        this.personsIdentified.remove(personSelected);
        if(this.personsAvailable.contains(personSelected)){
            this.personsAvailable.get(this.personsAvailable.indexOf(personSelected)).setOnBoard(Boolean.FALSE);
        }
        this.goToCleanSearchMode(Boolean.TRUE);
    }

    private void addPersonAsIdentified(Person personSelected) {
        // Moves the person to the top of the shown list, e.g. [A, B, C] with C picked becomes [C,
        // A, B]; someone not in the list is still inserted at the top.
        personSelected.setOnBoard(Boolean.TRUE);
        this.personsIdentified.add(personSelected);
        this.personsAvailable.remove(personSelected);
        this.personsAvailable.add(0, personSelected);
        this.goToCleanSearchMode(Boolean.TRUE);
    }

    protected void runPassengerListCalculation(){
        // Text of three characters or more is accepted, e.g. "ab" shows a toast while "abc" starts
        // a search; currentFilter is set to "" even when the search is rejected.
        String textSearched = "";
        if(      searchBar.getText() != null
                && searchBar.getText().length() >= 3){
            textSearched = searchBar.getText().toString();
        }
        this.currentFilter = textSearched;
        if(!"".equals(textSearched)){
            this.loaderAnimation.show();
            this.loaderContainer.setVisibility(View.VISIBLE);
            // Scrolls to the top before the search starts, so the new results are shown from their
            // first row.
            this.linearLayoutManager.scrollToPositionWithOffset(0, 0);
            this.calculatePassengerList();
        }else{
            GGUtil.showAShortToast(this.getActivity(), "The search text must be longer than 3 characters");
        }
    }

    private void calculatePassengerList() {
        // Each search starts a new thread. The thread uses currentFilter as it was when the
        // calculator was created, and only the latest search's result is shown.
        PersonsAvailableCalculator personsAvailableCalculator = new PersonsAvailableCalculator(this.personAvailableListResolverHandler);
        // The token is recorded before the thread starts, so a result can never arrive before its
        // own search is marked as the latest.
        this.latestSearch = personsAvailableCalculator.available;
        new Thread(personsAvailableCalculator).start();
    }

    /**
     * A null list is treated as empty. The controller merges the fetched people with
     * personsIdentified and is told whether the search bar holds text, and its result becomes the
     * shown list.
     */
    private void loadAvailablePersons(List<Person> personsAvailable) {
        if(personsAvailable == null){
            personsAvailable = new ArrayList<>();
        }
        this.personsAvailable = personsAvailable;
        this.personsAvailable = this.crisisPersonIdentificationController.calculateAvailablePersonToBeDisplayed(this.personsIdentified, personsAvailable, !"".equals(searchBar.getText().toString()));
        // An empty result shows the empty label and hides the upload button and its layer, so
        // nothing can be uploaded from an empty screen.
        if(!this.personsAvailable.isEmpty()){
            this.emptyFieldForSearchList.setVisibility(View.GONE);
            this.availablePersons.setVisibility(View.VISIBLE);
            this.uploadCrisisIdentification.setVisibility(View.VISIBLE);
            this.uploadCrisisIdentificationLayer.setVisibility(View.VISIBLE);
        }else{
            this.emptyFieldForSearchList.setVisibility(View.VISIBLE);
            this.availablePersons.setVisibility(View.INVISIBLE);
            this.uploadCrisisIdentification.setVisibility(View.GONE);
            this.uploadCrisisIdentificationLayer.setVisibility(View.GONE);
        }
        this.passengerListAdapter.refreshList(this.personsAvailable);
    }

    @Override
    public void clearAllViewComponents() {}

    @Override
    public Integer getToolbarTitle() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Applies calculator results to the screen; results that no longer match latestSearch are
     * ignored.
     */
    class PersonAvailableListResolverHandler extends SimpleHandler {

        @Override
        public void operationResult(Object result) {
            PersonsAvailable available = (PersonsAvailable) result;
            // Drops stale results, e.g. a search for "abc" followed by "abcd": if the "abc" answer
            // arrives last, its token no longer matches latestSearch and it is discarded.
            if (available != CrisisPersonIdentificationFragment.this.latestSearch) {
                return;
            }
            CrisisPersonIdentificationFragment.this.loadAvailablePersons(available.getPersons());
            CrisisPersonIdentificationFragment.this.loaderAnimation.hide();
            CrisisPersonIdentificationFragment.this.loaderContainer.setVisibility(View.GONE);
        }

        @Override
        public void errors(Object result) {
            CrisisPersonIdentificationFragment.this.loaderAnimation.hide();
            CrisisPersonIdentificationFragment.this.loaderContainer.setVisibility(View.GONE);
            Log.e(GGGlobalValues.TRACE_ID, "Error loading the available persons");
            GGUtil.showAShortToast(CrisisPersonIdentificationFragment.this.getActivity(), "Something went wrong!");
        }
    }

    /**
     * Fetches the people matching one search on a background thread and posts the outcome to the
     * handler wrapped in its own PersonsAvailable token.
     */
    class PersonsAvailableCalculator implements Runnable {

        private Handler handler;
        /**
         * Field initializers run inside the constructor on the calling thread, so filter and token
         * are fixed before the thread starts, even if currentFilter changes later.
         */
        private final String filter = CrisisPersonIdentificationFragment.this.currentFilter;
        private final PersonsAvailable available = new PersonsAvailable();

        public PersonsAvailableCalculator(final Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                // Only a crisis with a non-empty business is searched; otherwise the search is
                // reported as failed with no people.
                if(CrisisPersonIdentificationFragment.this.crisisInSession != null && CrisisPersonIdentificationFragment.this.crisisInSession.getBusiness() != null && !CrisisPersonIdentificationFragment.this.crisisInSession.getBusiness().isEmpty()){
                    available.setPersons(CrisisPersonIdentificationFragment.this.crisisPersonIdentificationController.findPersonsAvailable(this.filter, CrisisPersonIdentificationFragment.this.crisisInSession.getCrisisId()));
                    // 1: success, 2: error
                    handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_END, available));
                }else{
                    handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_CRASH, available));
                }
            }catch (Exception e){
                // The exception is stored on the same token object before it is posted, so the
                // error path receives it along with the result.
                available.setException(e);
                handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_CRASH, available));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The observer is tied to the view lifecycle, so it stops when the view is destroyed.
        ConnectionLiveData connection = new ConnectionLiveData(getContext());
        connection.observe(getViewLifecycleOwner(), new Observer<ConnectionModel>() {
            @Override
            public void onChanged(ConnectionModel connectionModel) {
                if(connectionModel.isConnected()){
                    // Wi-Fi and mobile connections update the icon and label from the signal
                    // strength; any other connected type leaves them unchanged.
                    switch (connectionModel.getType()){
                        case NetworkUtil.TYPE_WIFI:
                            GGUtil.updateIcon(connectionModel.getSignalStrength(),NetworkUtil.TYPE_WIFI,getContext(),connectionIcon,connectionStatus);
                            break;
                        case NetworkUtil.TYPE_MOBILE:
                            GGUtil.updateIcon(connectionModel.getSignalStrength(),NetworkUtil.TYPE_MOBILE,getContext(),connectionIcon,connectionStatus);
                            break;
                    }
                }else{
                    // Offline shows the Wi-Fi-off icon and a red offline label.
                    connectionIcon.setImageDrawable(getContext().getDrawable(R.drawable.icons8_wi_fi_off));
                    connectionStatus.setText(getContext().getString(R.string.offline));
                    connectionStatus.setTextColor(getContext().getResources().getColor(R.color.red));
                }
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Counts the reunification records the controller returns for the crisis in session, with true
     * as the second argument; no crisis or a null list gives 0.
     */
    private int getIdentificationTotal(){
        if(this.crisisInSession != null){
            List<PersonToReunification> personToReunificationList = this.crisisPersonIdentificationController.getLocalPersonToReunification(this.crisisInSession, true);
            if(personToReunificationList != null){
                return personToReunificationList.size();
            }
        }
        return 0;
    }
}

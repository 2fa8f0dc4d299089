/*
 * Shows the passengers for the current seating chart state, with counts of passengers available
 * and of those already given a seat, a name search and a toggle between first-name and last-name
 * order. Every fetch reads its criteria from the shared seating chart state of the chart activity
 * controller, and the controller's callback replaces the list and recounts both totals. Tapping a
 * passenger stores it in that state and fires a PASSENGER_SELECTION event.
 * updatePassengerListWithNewSeatingChartState and unassignPassengerFromTheSeat patch single
 * entries of the adapter's list in place and step the assigned count up or down instead of
 * refetching.
 */
package braverix.reaxium_access_control.modules.seating_chart.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.listeners.OnUserClickListener;
import braverix.reaxium_access_control.modules.seating_chart.activity.RouteSeatingChartFragmentActivity;
import braverix.reaxium_access_control.modules.seating_chart.activity.SeatingChartMainActivity;
import braverix.reaxium_access_control.modules.seating_chart.adapter.BoardingChartAdapter;
import braverix.reaxium_access_control.modules.seating_chart.controller.BoardingChartController;
import braverix.reaxium_access_control.modules.seating_chart.controller.ChartActivityController;
import braverix.reaxium_access_control.modules.seating_chart.model.PassengersDTO;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartEventDTO;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BoardingChartFragment extends SeatingChartMainFragment {

    @BindView(R.id.passenger_list)
    public RecyclerView passengersListRecyclerView;

    @BindView(R.id.backButton)
    public LinearLayout backButton;

    @BindView(R.id.passengerInformationContainer)
    public LinearLayout passengerInformationContainer;

    @BindView(R.id.passengersAssignedCount)
    public TextView passengersAssignedCount;

    @BindView(R.id.passengersAvailableCount)
    public TextView passengersAvailableCount;

    @BindView(R.id.searchStudentField)
    public EditText searchStudentField;

    @BindView(R.id.filterbtn)
    public TextView filterBtn;

    private int passengersAssignedValue;
    private int passengersAvailableValue;
    private LinearLayoutManager linearLayoutManager;
    private BoardingChartAdapter boardingChartAdapter;
    private BoardingChartController boardingChartController;
    private ChartActivityController mainActivityController;

    public BoardingChartFragment() {
    }

    public BoardingChartFragment(ChartActivityController mainActivityController){
        this.mainActivityController = mainActivityController;
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.boarding_chart;
    }

    @Override
    protected void initViewControllers() {
        // Recreated by the framework: take the controller the host has just built.
        if (mainActivityController == null)
            mainActivityController = ((SeatingChartMainActivity) getActivity()).getChartActivityController();


        // Each result recomputes both counters from the whole list before the adapter gets it, so
        // the counts always match the rows shown.
        boardingChartController = new BoardingChartController(getContext(), bean -> {

            hideProgressDialog();
            PassengersDTO passengers = (PassengersDTO) bean;
            refreshBoardingChartCountersStatus(passengers.getPassengers());
            boardingChartAdapter.refreshList(passengers.getPassengers());
        });

        linearLayoutManager = new LinearLayoutManager(getContext());
        // Only the single-argument click is acted on; the position indexes the adapter's current
        // list, which sorting reorders.
        boardingChartAdapter = new BoardingChartAdapter(getContext(), new OnUserClickListener() {
            @Override
            public void onUserClicked(int position, String action) {}

            @Override
            public void onUserClicked(int position) {
                notifyUserSelection(boardingChartAdapter.getBoardingChartList().get(position));
            }

            @Override
            public void onMoreUsersRequest() {}
        }, new ArrayList<>());

        passengersListRecyclerView.setLayoutManager(linearLayoutManager);
        passengersListRecyclerView.setAdapter(boardingChartAdapter);

        backButton.setOnClickListener(view -> {
            Bundle data = new Bundle();
            // Editing is switched off in the shared state before leaving for the route seating
            // chart screen.
            mainActivityController.getSeatingChartState().setSeatingChartEditable(false);
            GGUtil.navigateTo(getContext(), data, RouteSeatingChartFragmentActivity.class);
        });

        // Runs before the text watcher is attached, so this is the only fetch not triggered by
        // typing.
        fetchAvailablePassengersFromDataBase();

        searchStudentField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke stores the text in the shared state and starts a new fetch with
                // its own progress dialog, so typing five letters sends five queries.
                mainActivityController.getSeatingChartState().setPassengerNameBeingSearch(s.toString());
                fetchAvailablePassengersFromDataBase();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<User> mUserList = boardingChartAdapter.getBoardingChartList();
                // the button label names the sort order the next click will switch to
                int mType = 0;
                // A label containing LAST NAME sorts by last name (type 1) and flips the label;
                // otherwise it sorts by first name. From SORT BY:LAST NAME one click sorts by last
                // name and shows SORT BY:FIRST NAME, and the next sorts by first name.
                if(filterBtn.getText().toString().contains("LAST NAME")){
                    filterBtn.setText("SORT BY:FIRST NAME");
                    mType = 1;
                }else{
                    filterBtn.setText("SORT BY:LAST NAME");
                }
                // The adapter's own list is sorted in place and handed back to refreshList.
                sortBoardingList(mUserList, mType);
                boardingChartAdapter.refreshList(mUserList);
            }
        });

    }

    public void fetchAvailablePassengersFromDataBase(){
        showProgressDialog("");
        boardingChartController.fetchAvailablePassengers(mainActivityController.getSeatingChartState());
    }

    public void updatePassengerListWithNewSeatingChartState(SeatingChartState newSeatingChartState){

        // Nothing changes unless the state marks the passenger as assigned.
        if(newSeatingChartState.isPassengerAssigned()){
            for(User passenger : boardingChartAdapter.getBoardingChartList()){
                // Ids are compared as long values, since comparing two Long objects with == can
                // fail for equal ids.
                if(passenger.getUserId().longValue() == newSeatingChartState.getSelectedPassenger().getUserId().longValue()){
                    passenger.setAssignedSeat(newSeatingChartState.getSelectedSeat());
                    passengersAssignedValue ++;
                    refreshPassengersAssignedOnBoardingChartStatus();
                    break;
                }
            }
            // The list is redrawn even when no passenger matched.
            boardingChartAdapter.notifyDataSetChanged();
        }
    }

    public void unassignPassengerFromTheSeat(SeatingChartState newSeatingChartState){

        // The passenger to clear comes from the seat's occupant, not from the selected passenger;
        // an empty seat changes nothing.
        if(newSeatingChartState.getSelectedSeat().getAssignedTo() != null){
            for(User passenger : boardingChartAdapter.getBoardingChartList()){
                if(passenger.getUserId().longValue() == newSeatingChartState.getSelectedSeat().getAssignedTo().getUserId().longValue()){
                    passenger.setAssignedSeat(null);
                    passengersAssignedValue --;
                    refreshPassengersAssignedOnBoardingChartStatus();
                    break;
                }
            }
            boardingChartAdapter.notifyDataSetChanged();
        }
    }

    public void refreshPassengersAssignedOnBoardingChartStatus(){
        // The count is concatenated into a String because setText with an int would treat it as a
        // resource id.
        passengersAssignedCount.setText(""+passengersAssignedValue);
    }

    /**
     * Available is the total number of passengers and assigned counts those with a seat: twelve
     * passengers with four seated show 12 and 4.
     */
    public void refreshBoardingChartCountersStatus(List<User> passengers){

        this.passengersAvailableValue = passengers.size();
        passengersAvailableCount.setText(""+ this.passengersAvailableValue);

        this.passengersAssignedValue = 0;

        for(User passenger :passengers){

            if(passenger.getAssignedSeat() != null){
                this.passengersAssignedValue ++;
            }

        }

        refreshPassengersAssignedOnBoardingChartStatus();
    }



    public void notifyUserSelection(User passenger){

        // The state is set first so the listener reads the new passenger from the state it
        // receives.
        mainActivityController.getSeatingChartState().setSelectedPassenger(passenger);

        mainActivityController.getOnResponseListener().onResponse(createSeatingChartDTO(SeatingChartEventDTO.PASSENGER_SELECTION, mainActivityController.getSeatingChartState()));
    }

    /**
     * Type 0 orders by first name and any other value by first last name; the list is sorted in
     * place and the same list is returned. String.compareTo is case-sensitive, so capitalised
     * names come before lowercase ones.
     */
    private List<User> sortBoardingList(List<User> usersList, int type) {

        if (type == 0) {
            Collections.sort(usersList, new Comparator<User>() {
                @Override
                public int compare(User first, User second) {
                    return first.getFirstName().compareTo(second.getFirstName());
                }
            });
        } else {
            Collections.sort(usersList, new Comparator<User>() {
                @Override
                public int compare(User first, User second) {
                    return first.getFirstLastName().compareTo(second.getFirstLastName());
                }
            });
        }
        return usersList;
    }
}

package braverix.reaxium_access_control.modules.crixis_module.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.reflect.TypeToken;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.environment.APIServices;
import braverix.reaxium_access_control.framework.database.CrisisMainDAO;
import braverix.reaxium_access_control.framework.http.APICaller;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.listeners.OnUserClickListener;
import braverix.reaxium_access_control.modules.crixis_module.activity.CrisisTeachersModuleSelectionActivity;
import braverix.reaxium_access_control.modules.crixis_module.adapter.CrisisEventsAdapter;
import braverix.reaxium_access_control.modules.crixis_module.model.Crisis;
import braverix.reaxium_access_control.modules.teachers_module.controller.TeachersModuleRunnerController;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * First screen of the crisis module. It lists the open crises of the session user's school; choosing
 * one hands it to the hosting activity and opens its counters. A new crisis is created from here.
 */
public class CrisisEventsFragment extends CrisisForTeachersBaseFragment {

    /**
     * Implemented by the activity hosting this screen, which keeps the user and the crisis chosen
     * for the following screens.
     */
    public interface CrisisDataPass {
        void setUseInSession(User user);

        void setCrisisInSession(Crisis crisis);
    }

    private RecyclerView crisisEventsList;
    private TextView emptyList;
    private View createCrisisButton;

    private CrisisEventsAdapter crisisEventsAdapter;
    private List<Crisis> openCrisisList = new ArrayList<>();
    private CrisisDataPass crisisDataPass;

    @Override
    public String getMyTag() {
        return CrisisEventsFragment.class.getName();
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.crisis_events_fragment;
    }

    @Override
    public Integer getToolbarTitle() {
        return null;
    }

    /**
     * The session user is handed to the host at once, so the host's buttons can pass it on.
     */
    @Override
    protected void initValues() {
        super.initValues();

        crisisDataPass = (CrisisDataPass) getActivity();
        crisisDataPass.setUseInSession(getUserInSession());
    }

    @Override
    protected void setViews(View view) {
        crisisEventsList = view.findViewById(R.id.crisis_events_list);
        emptyList = view.findViewById(R.id.emptyList);
        createCrisisButton = view.findViewById(R.id.create_crisis_button);

        crisisEventsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        crisisEventsAdapter = new CrisisEventsAdapter(getActivity(), new OnUserClickListener() {
            @Override
            public void onUserClicked(int position) {
                // The position indexes the list the adapter was last refreshed with.
                selectCrisis(openCrisisList.get(position));
            }

            @Override
            public void onUserClicked(int position, String userName) {

            }

            @Override
            public void onMoreUsersRequest() {

            }
        }, openCrisisList);
        crisisEventsList.setAdapter(crisisEventsAdapter);

        loadOpenCrisis();
    }

    @Override
    protected void setViewsEvents() {
        createCrisisButton.setOnClickListener(v -> goToCreateCrisis());
    }

    //**********************************************************************************************

    /**
     * Asks the crisis service for the open crises of the user's school. When the service cannot be
     * reached, the open crisis stored by the last synchronization of that school is shown instead.
     */
    private void loadOpenCrisis() {
        Crisis request = new Crisis();
        User user = getUserInSession();
        if (user != null && user.getBusiness() != null) {
            request.setBusinessId(user.getBusiness().getBusinessId());
        }

        showProgressDialog("Loading crisis events...");
        Type type = new TypeToken<ApiResponse<Crisis>>() {}.getType();
        new APICaller(getActivity(), type).callAPI(APIServices.GET_ALL_OPEN_CRISIS, request, new OnApiServiceResponse() {
            @Override
            public void onSuccess(List<?> responseObject) {
                hideProgressDialog();
                List<Crisis> crisisList = new ArrayList<>();
                if (responseObject != null) {
                    crisisList.addAll((List<Crisis>) responseObject);
                }
                refreshCrisisList(crisisList);
            }

            @Override
            public void onError(String message) {
                hideProgressDialog();
                if (message != null) {
                    GGUtil.showAShortToast(getActivity(), message);
                }

                List<Crisis> crisisList = new ArrayList<>();
                Crisis localCrisis = CrisisMainDAO.getInstance(getActivity()).getCrisisByBusinessId(request.getBusinessId());
                if (localCrisis != null) {
                    crisisList.add(localCrisis);
                }
                refreshCrisisList(crisisList);
            }

            @Override
            public void inProgress() {

            }
        });
    }

    //**********************************************************************************************

    /**
     * The adapter and the click handler share openCrisisList, so positions stay aligned.
     */
    private void refreshCrisisList(List<Crisis> crisisList) {
        openCrisisList = crisisList;
        crisisEventsAdapter.refreshList(openCrisisList);
        emptyList.setVisibility(openCrisisList.isEmpty() ? View.VISIBLE : View.GONE);
        crisisEventsList.setVisibility(openCrisisList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    //**********************************************************************************************

    /**
     * Stores the crisis in the host and opens its counters with the user and the crisis.
     */
    private void selectCrisis(Crisis crisis) {
        crisisDataPass.setCrisisInSession(crisis);

        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_IN_SESSION", getUserInSession());
        bundle.putSerializable("CRISIS_IN_SESSION", crisis);
        ((CrisisTeachersModuleSelectionActivity) getActivity()).runMyFragment(new CrisisCountersFragment(), bundle);
    }

    //**********************************************************************************************

    private void goToCreateCrisis() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_IN_SESSION", getUserInSession());
        ((CrisisTeachersModuleSelectionActivity) getActivity()).runMyFragment(new CrisisCreateEventFragment(), bundle);
    }

    //**********************************************************************************************

    /**
     * Back leaves the crisis module for the teachers module, with the same user.
     */
    @Override
    public Boolean onBackPressed() {
        new TeachersModuleRunnerController(getActivity()).startTeachersModule(getUserInSession());
        return true;
    }

    @Override
    public void clearAllViewComponents() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}

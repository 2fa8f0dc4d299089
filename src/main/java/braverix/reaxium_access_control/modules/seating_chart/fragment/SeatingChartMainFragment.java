/*
 * Base class for seating chart fragments that fixes the creation order: onCreateView inflates the
 * layout the subclass names, binds views with ButterKnife, calls initViewControllers, and then
 * records the current screen with a NavigationEventsController. Progress dialog helpers forward to
 * the host activity, and createSeatingChartDTO wraps an event type and state.
 */
package braverix.reaxium_access_control.modules.seating_chart.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import braverix.reaxium_access_control.framework.controller.NavigationEventsController;
import braverix.reaxium_access_control.modules.seating_chart.activity.SeatingChartMainActivity;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartEventDTO;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartState;

public abstract class SeatingChartMainFragment extends Fragment {

    private NavigationEventsController navigationEventsController;


    protected abstract Integer getFragmentLayout();

    protected abstract void initViewControllers();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(getFragmentLayout(), parent, false);
        // Binding must come before initViewControllers, because subclasses use the bound views
        // there.
        ButterKnife.bind(this, view);

        initViewControllers();

        persistTheFragmentInitializationInMemory();
        return view;
    }

    /**
     * A host that is not a SeatingChartMainActivity, or a null activity, throws inside the try and
     * is ignored, so no dialog is shown; hideProgressDialog behaves the same way.
     */
    public void showProgressDialog(String message) {
        try {
            ((SeatingChartMainActivity) getActivity()).showProgressDialog(message);
        } catch (Exception e) {
        }
    }

    private void persistTheFragmentInitializationInMemory() {
        navigationEventsController = new NavigationEventsController(getActivity());
        // The base class name is recorded, so every subclass reports the same screen name.
        navigationEventsController.updateCurrentScreenFragment(SeatingChartMainFragment.class.getName());
    }

    public void hideProgressDialog() {
        try {
            ((SeatingChartMainActivity) getActivity()).dismissProgressDialog();
        } catch (Exception e) {
        }
    }


    protected SeatingChartEventDTO createSeatingChartDTO(int typeEvent, SeatingChartState status) {
        return new SeatingChartEventDTO(typeEvent, status);
    }
}

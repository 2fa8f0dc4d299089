/*
 * Loads the passengers for a seating chart on a worker thread and hands the outcome to the
 * response listener. The BoardingChartLoader gets the chart state and the users DAO. Results and
 * errors both come back through the anonymous SimpleHandler and go to the same onResponse call, so
 * the listener must tell them apart by the AppBean it receives.
 */
package braverix.reaxium_access_control.modules.seating_chart.controller;

import android.content.Context;

import braverix.reaxium_access_control.framework.controller.RedController;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.modules.seating_chart.loader.BoardingChartLoader;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartState;

public class BoardingChartController extends RedController {

    private ReaxiumUsersDAO passengersDAO;

    public BoardingChartController(Context context, OnControllerResponseListener onControllerResponseListener) {
        super(context, onControllerResponseListener);
        passengersDAO = ReaxiumUsersDAO.getInstance(context);
    }

    public void fetchAvailablePassengers(SeatingChartState seatingChartState) {
        new Thread(new BoardingChartLoader(new SimpleHandler() {
            @Override
            public void operationResult(Object resultObject) {
                getOnResponseListener().onResponse((AppBean) resultObject);
            }

            @Override
            public void errors(Object errorResult) {
                // Error objects must also be AppBean instances, or this cast throws
                // ClassCastException.
                getOnResponseListener().onResponse((AppBean) errorResult);
            }
        }, seatingChartState, passengersDAO)).start();
    }



}

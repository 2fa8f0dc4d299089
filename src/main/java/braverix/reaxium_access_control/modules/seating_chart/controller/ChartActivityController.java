/*
 * Holds the SeatingChartState of a chart screen and, optionally, the Activity that hosts it, for
 * other code to read or replace.
 */
package braverix.reaxium_access_control.modules.seating_chart.controller;

import android.app.Activity;
import android.content.Context;

import braverix.reaxium_access_control.framework.controller.RedController;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartState;

public class ChartActivityController extends RedController {

    private SeatingChartState seatingChartState;
    private Activity activity;

    /**
     * This constructor leaves the activity null, so getMyCurrentActivity returns null for
     * controllers built through it.
     */
    public ChartActivityController(Context context, OnControllerResponseListener onControllerResponseListener, SeatingChartState seatingChartState) {
        super(context, onControllerResponseListener);
        this.seatingChartState = seatingChartState;
    }

    public ChartActivityController(Context context, Activity activity,  OnControllerResponseListener onControllerResponseListener, SeatingChartState seatingChartState) {
        super(context, onControllerResponseListener);
        this.seatingChartState = seatingChartState;
        this.activity = activity;
    }


    public SeatingChartState getSeatingChartState() {
        return seatingChartState;
    }

    /**
     * Replaces the state object itself. Code holding the previous state keeps that old reference.
     */
    public void setSeatingChartState(SeatingChartState seatingChartState) {
        this.seatingChartState = seatingChartState;
    }

    public Activity getMyCurrentActivity() {
        return activity;
    }
}

/*
 * Holds the turn-by-turn navigation state between location updates: the current and previous step,
 * the current leg, the last known location, the steps already executed and the steps still to
 * navigate. The two collections are created lazily by their getters, so callers can add to them
 * without null checks.
 */
package braverix.reaxium_access_control.modules.turnbyturn.bean;

import com.google.android.gms.maps.model.LatLng;

import braverix.reaxium_access_control.model.AppBean;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Memory extends AppBean {

    private Step currentStep;
    private Step lastStep;
    private Leg currentLeg;
    private LatLng currentLocation;
    /**
     * Has no setter; it is only reached through getExecutedSteps, which creates it on first use.
     */
    private Map<String, Step> executedSteps;
    private boolean stepsSortedByDistance;
    private List<Step> stepsToNavigate;

    public Step getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(Step currentStep) {
        this.currentStep = currentStep;
    }

    public Step getLastStep() {
        return lastStep;
    }

    public void setLastStep(Step lastStep) {
        this.lastStep = lastStep;
    }

    public Leg getCurrentLeg() {
        return currentLeg;
    }

    public void setCurrentLeg(Leg currentLeg) {
        this.currentLeg = currentLeg;
    }

    public LatLng getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(LatLng currentLocation) {
        this.currentLocation = currentLocation;
    }

    public Map<String, Step> getExecutedSteps() {

        if( executedSteps == null ){
            // LinkedHashMap keeps steps in the order they were recorded; a repeated key replaces
            // the value but keeps its original position.
            executedSteps = new LinkedHashMap<>();
        }

        return executedSteps;

    }

    public boolean isStepsSortedByDistance() {
        return stepsSortedByDistance;
    }

    public void setStepsSortedByDistance(boolean stepsSortedByDistance) {
        this.stepsSortedByDistance = stepsSortedByDistance;
    }

    public List<Step> getStepsToNavigate() {

        // A null set through setStepsToNavigate is replaced here by an empty LinkedList on the
        // next read.
        if( stepsToNavigate == null ){
            stepsToNavigate = new LinkedList<>();
        }

        return stepsToNavigate;
    }

    public void setStepsToNavigate(List<Step> stepsToNavigate) {
        this.stepsToNavigate = stepsToNavigate;
    }
}

/*
 * Carries the result of one navigation check: the step being driven, the one after it, a flag for
 * whether the current step has just changed, and the text prepared for it. The distance and the
 * four instruction strings start as null and are filled through setters; this class derives none
 * of them.
 */
package braverix.reaxium_access_control.modules.turnbyturn.bean;

import braverix.reaxium_access_control.model.AppBean;

public class NextStep extends AppBean {

    private Step     currentStep;
    private Step     nextStep;
    private boolean  newStep;
    /**
     * Stored as ready-made text, not a number, so no arithmetic is done on it here.
     */
    private String   distanceFromCurrentLocationAndNextStep;
    private String   futureNavigationForVoice;
    /**
     * The future and current instructions each keep a voice and a screen version, so what is
     * spoken can differ from what is displayed.
     */
    private String   futureNavigationForScreen;
    private String   currentNavigationForVoice;
    private String   currentNavigationForScreen;


    /**
     * Only the two steps and the flag are required; each text field stays null until its setter is
     * called.
     */
    public NextStep( Step currentStep, Step nextStep, boolean newStep){

        this.newStep     = false;
        this.currentStep = currentStep;
        this.nextStep    = nextStep;
        this.newStep     = newStep;

    }

    public Step getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(Step currentStep) {
        this.currentStep = currentStep;
    }

    public Step getNextStep() {
        return nextStep;
    }

    public void setNextStep(Step nextStep) {
        this.nextStep = nextStep;
    }

    public boolean isNewStep() {
        return newStep;
    }

    public void setNewStep(boolean newStep) {
        this.newStep = newStep;
    }

    public String getDistanceFromCurrentLocationAndNextStep() {
        return distanceFromCurrentLocationAndNextStep;
    }

    public void setDistanceFromCurrentLocationAndNextStep(String distanceFromCurrentLocationAndNextStep) {
        this.distanceFromCurrentLocationAndNextStep = distanceFromCurrentLocationAndNextStep;
    }

    public String getFutureNavigationForVoice() {
        return futureNavigationForVoice;
    }

    public void setFutureNavigationForVoice(String futureNavigationForVoice) {
        this.futureNavigationForVoice = futureNavigationForVoice;
    }

    public String getFutureNavigationForScreen() {
        return futureNavigationForScreen;
    }

    public void setFutureNavigationForScreen(String futureNavigationForScreen) {
        this.futureNavigationForScreen = futureNavigationForScreen;
    }

    public String getCurrentNavigationForVoice() {
        return currentNavigationForVoice;
    }

    public void setCurrentNavigationForVoice(String currentNavigationForVoice) {
        this.currentNavigationForVoice = currentNavigationForVoice;
    }

    public String getCurrentNavigationForScreen() {
        return currentNavigationForScreen;
    }

    public void setCurrentNavigationForScreen(String currentNavigationForScreen) {
        this.currentNavigationForScreen = currentNavigationForScreen;
    }
}

/*
 * Plain holder of four int values read and written through getters and setters. Nothing here keeps
 * radioMeters within maxRadioMeters or checks any range, and the fields are package-private, so
 * classes in the model package can change them without going through the setters.
 */
package braverix.reaxium_access_control.model;

public class StopRatio {
    int radioMeters;
    int radioMetersToSum;

    /*Max meters to travel*/
    int maxRadioMeters;
    int angleIteration;

    public int getRadioMeters() {
        return radioMeters;
    }

    public void setRadioMeters(int radioMeters) {
        this.radioMeters = radioMeters;
    }

    public int getRadioMetersToSum() {
        return radioMetersToSum;
    }

    public void setRadioMetersToSum(int radioMetersToSum) {
        this.radioMetersToSum = radioMetersToSum;
    }

    public int getMaxRadioMeters() {
        return maxRadioMeters;
    }

    public void setMaxRadioMeters(int maxRadioMeters) {
        this.maxRadioMeters = maxRadioMeters;
    }

    public int getAngleIteration() {
        return angleIteration;
    }

    public void setAngleIteration(int angleIteration) {
        this.angleIteration = angleIteration;
    }
}

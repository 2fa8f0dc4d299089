/*
 * Plain holder for a battery reading: level, temperature and charging state.
 */
package braverix.reaxium_access_control.model;

public class DeviceBattery extends AppBean {

    /**
     * Percent, 0 to 100.
     */
    private int batteryLevel;
    /**
     * Degrees Celsius.
     */
    private double temperature;
    /**
     * Defaults to false, so an object whose charging state was never set reads as not charging.
     */
    private boolean charging;

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }
}

package braverix.reaxium_access_control.model;

import java.util.HashMap;
import java.util.Map;

/**
 * This data structure saves the stop per type of perimeter
 */
public class StopHistory extends AppBean{

    /*this map saves the notification status*/
    private Map<Integer, NotificationChecker> notificationHistoryMap;

    /*here is where the last stop gets saved. */
    private Map<Integer, Stops> stopHistoryMap;

    /*
    * this structure maps the perimeter point selected per perimeter.
    * */
    private Map<Integer, ReaxiumLatLng> perimeterPointSelected;

    /*this map saves the voice notification status (was the voice notification played or not)*/
    private Map<Integer, NotificationChecker> voiceNotificationHistoryMap;

    /**
     * None of the getters here returns null. Each creates and keeps an empty HashMap on first
     * call, so callers fill the maps by changing what is returned.
     */
    public Map<Integer, NotificationChecker> getNotificationHistoryMap() {
        if(notificationHistoryMap == null)
            notificationHistoryMap = new HashMap<>();
        return notificationHistoryMap;
    }

    /**
     * This map and the notification map have no setter. They change only through the returned map.
     */
    public Map<Integer, Stops> getStopHistoryMap() {
        if(stopHistoryMap == null)
            stopHistoryMap = new HashMap<>();
        return stopHistoryMap;
    }

    public Map<Integer, ReaxiumLatLng> getPerimeterPointSelected() {
        if(perimeterPointSelected == null)
            perimeterPointSelected = new HashMap<>();
        return perimeterPointSelected;
    }

    /**
     * Null is accepted here. The getter then starts a new empty map.
     */
    public void setPerimeterPointSelected(Map<Integer, ReaxiumLatLng> perimeterPointSelected) {
        this.perimeterPointSelected = perimeterPointSelected;
    }

    public Map<Integer, NotificationChecker> getVoiceNotificationHistoryMap() {
        if(voiceNotificationHistoryMap == null)
            voiceNotificationHistoryMap = new HashMap<>();
        return voiceNotificationHistoryMap;
    }

    public void setVoiceNotificationHistoryMap(Map<Integer, NotificationChecker> voiceNotificationHistoryMap) {
        this.voiceNotificationHistoryMap = voiceNotificationHistoryMap;
    }
}

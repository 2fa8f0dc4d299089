/*
 * Unchanging snapshot of the connection: set once through the constructor and read through its
 * three getters.
 */
package braverix.reaxium_access_control.modules.synchronize.model;

import braverix.reaxium_access_control.model.AppBean;

/**
 * State of the network connection.
 */
public class ConnectionModel extends AppBean {

    /**
     * 1 Wi-Fi, 2 mobile data, 0 none.
     */
    private int type;
    /**
     * When false, ConnectionLiveData posts a signal level of 0.
     */
    private boolean connected;
    /**
     * Signal level in bars, 0 to 4.
     */
    private int signalStrength;

    public ConnectionModel(int type, boolean connected, int signalStrength) {
        this.type = type;
        this.connected = connected;
        this.signalStrength = signalStrength;
    }

    public int getType() {
        return type;
    }

    public boolean isConnected() {
        return connected;
    }

    public int getSignalStrength() {
        return signalStrength;
    }
}

/*
 * Bundles the bus number with the seats changed since the last sync, for upload. The bus number
 * can only be written here, while the seat list can also be read back.
 */
package braverix.reaxium_access_control.modules.seating_chart.model;

import braverix.reaxium_access_control.model.AppBean;

import java.util.List;

/**
 * The seats changed since the last sync, sent to the server.
 */
public class SeatingChartSyncDTO extends AppBean {

    private String busNumber;
    private List<Seat> seatsOutOfSync;

    public void setBusNumber(String busNumber) {
        this.busNumber = busNumber;
    }

    public List<Seat> getSeatsOutOfSync() {
        return seatsOutOfSync;
    }

    public void setSeatsOutOfSync(List<Seat> seatsOutOfSync) {
        this.seatsOutOfSync = seatsOutOfSync;
    }
}

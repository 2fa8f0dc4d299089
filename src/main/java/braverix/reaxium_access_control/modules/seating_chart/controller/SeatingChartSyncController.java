/*
 * Uploads the seats changed since the last successful upload to the "SeatingChart/sync" endpoint
 * and reports each outcome to the response listener as a SeatingChartSyncResponse. needToSYNC
 * compares the cached last-sync date with the latest modification date in SeatingChartDAO. When an
 * upload is due, the seats modified since the cached date are sent with the bus number. The cached
 * date moves forward only in the success callback. Paths that skip the upload respond at once, and
 * the upload path responds from the API callbacks.
 */
package braverix.reaxium_access_control.modules.seating_chart.controller;

import android.content.Context;
import android.util.Log;

import braverix.reaxium_access_control.framework.controller.RedController;
import braverix.reaxium_access_control.framework.database.DeviceDAO;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.http.APICaller;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.util.DateUtil;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.modules.seating_chart.db.SeatingChartDAO;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartSyncDTO;
import braverix.reaxium_access_control.modules.seating_chart.model.SeatingChartSyncResponse;

import java.util.Date;
import java.util.List;

public class SeatingChartSyncController extends RedController {

    public static final String LAST_SEATING_CHART_SYNC_DATE = "LAST_SEATING_CHART_SYNC_DATE";
    private SeatingChartDAO seatingChartDAO;
    private DeviceDAO deviceDAO;

    public SeatingChartSyncController(Context context, OnControllerResponseListener onControllerResponseListener) {
        super(context, onControllerResponseListener);
        this.seatingChartDAO = SeatingChartDAO.getInstance(context);
        this.deviceDAO = DeviceDAO.getInstance(context);
    }

    public void syncSeatingChart() {
        SeatingChartSyncResponse seatingChartSyncResponse = new SeatingChartSyncResponse();
        // A false successfulSync means either nothing to upload or a failure. Only the message
        // tells them apart, and both skip branches use the same text.
        if (needToSYNC()) {
            Log.v(GGGlobalValues.TRACE_ID, "firing sync of the seating chart on server");
            SeatingChartSyncDTO seatingChartSyncDTO = new SeatingChartSyncDTO();
            seatingChartSyncDTO.setBusNumber(deviceDAO.getBusNumber());
            // The mark is taken before the seats are queried, so later edits stay out of sync.
            final String syncStartDate = DateUtil.todayAsString();
            // When no sync date is cached, the null date is passed on to this query.
            seatingChartSyncDTO.setSeatsOutOfSync(seatingChartDAO.getSeatingChartOutOfDate(getLastSeatingChartSyncDateOnCache()));

            if (!seatingChartSyncDTO.getSeatsOutOfSync().isEmpty()) {
                APICaller apiCaller = new APICaller(getContext());
                apiCaller.callAPI("SeatingChart/sync", seatingChartSyncDTO, new OnApiServiceResponse() {

                    @Override
                    public void onSuccess(List<?> list) {
                        String responseMsg = "Seating chart synced successfully";
                        Log.v(GGGlobalValues.TRACE_ID, responseMsg);
                        // Only a successful upload moves the cached date forward, so after an
                        // error the same seats are selected again on the next call.
                        GGUtil.registerLastSeatingChartSynchronization(getContext(), syncStartDate);
                        SeatingChartSyncResponse seatingChartSyncResponse = new SeatingChartSyncResponse();
                        seatingChartSyncResponse.setSuccessfulSync(true);
                        getOnResponseListener().onResponse(seatingChartSyncResponse);
                    }

                    @Override
                    public void inProgress() {
                        Log.v(GGGlobalValues.TRACE_ID, "Seating chart sync in progress");
                    }

                    @Override
                    public void onError(String errorMsg) {
                        String messageError = "Seating chart sync error: " + errorMsg;
                        SeatingChartSyncResponse seatingChartSyncResponse = new SeatingChartSyncResponse();
                        seatingChartSyncResponse.setSuccessfulSync(false);
                        seatingChartSyncResponse.setMessage(messageError);
                        Log.e(GGGlobalValues.TRACE_ID, seatingChartSyncResponse.getMessage());
                        getOnResponseListener().onResponse(seatingChartSyncResponse);
                    }
                });
            } else {
                // Reached when a sync looked due but the query found no seats. The cached date is
                // not advanced, so needToSYNC keeps answering the same until the data changes.
                String responseMsg = "No need to sync the seating chart on server";
                Log.v(GGGlobalValues.TRACE_ID, responseMsg);
                seatingChartSyncResponse.setSuccessfulSync(false);
                seatingChartSyncResponse.setMessage("No new seating chart changes to upload");
                getOnResponseListener().onResponse(seatingChartSyncResponse);
            }
        } else {
            String responseMsg = "No need to sync the seating chart on server";
            Log.v(GGGlobalValues.TRACE_ID, responseMsg);
            seatingChartSyncResponse.setSuccessfulSync(false);
            seatingChartSyncResponse.setMessage("No new seating chart changes to upload");
            getOnResponseListener().onResponse(seatingChartSyncResponse);
        }
    }

    public boolean needToSYNC() {
        // With no cached date, no sync has been recorded yet, so one is always due.
        String lastDateSyncDate = getLastSeatingChartSyncDateOnCache();

        if (lastDateSyncDate == null) {
            return true;
        }

        try {
            Date lastSyncDateOnCache =  DateUtil.parseSyncDate(lastDateSyncDate);
            Date lastModificationDateOnDatabase = DateUtil.parseSyncDate(seatingChartDAO.getLastModificationsMadeOnSeatingChart());
            // An upload is due only when the last modification is strictly later than the cached
            // date. With a cached time of 10:00, a last change at 10:05 gives true and a last
            // change at 10:00 gives false.
            return lastModificationDateOnDatabase.after(lastSyncDateOnCache);
        } catch (Exception e) {
            return false;
        }
    }

    public String getLastSeatingChartSyncDateOnCache() {
        return GGUtil.getLastSeatingChartSyncDateOnCache(getContext());
    }

    public void saveLastSyncDateInCache() {
        // This stamps the current time, unlike the success callback, which stores the time the
        // sync started.
        GGUtil.registerLastSeatingChartSynchronization(getContext(), DateUtil.todayAsString());
    }

}

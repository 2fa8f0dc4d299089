/*
 * Synchronizes the routes, with their stops and users, through the paged request cycle of
 * SyncController under the ROUTING process id. Before a successful response is stored, every
 * route, stop and user table is emptied; in a full sync this happens only before the first page.
 * Each page's routes are then saved through the same DAO.
 */
package braverix.reaxium_access_control.modules.synchronize.controller;

import android.content.Context;

import braverix.reaxium_access_control.framework.controller.RedController;
import braverix.reaxium_access_control.framework.database.RouteStopUsersDAO;
import braverix.reaxium_access_control.model.DeviceData;
import braverix.reaxium_access_control.modules.device_settings.model.DeviceSettings;
import braverix.reaxium_access_control.modules.synchronize.enums.SyncProcess;

public class SynchronizeRoutingController extends SyncController{

    private RouteStopUsersDAO routeStopUsersDAO = null;

    public SynchronizeRoutingController(Context context, RedController.OnControllerResponseListener onResponseListener) {
        super(context, onResponseListener);
        this.routeStopUsersDAO = RouteStopUsersDAO.getInstance(context);
    }

    @Override
    protected int syncProcessId(){
        return SyncProcess.ROUTING.id();
    }

    @Override
    protected int syncRequestRowLimit(){
        // The rows per page come from the routing row-limit device setting. A missing or
        // non-numeric value throws, and sync reports it as SYNC_FAILURE.
        DeviceSettings deviceSettings = this.getDeviceSettingsDAO().getSettingByName(
                SyncProcess.ROUTING.
                        getSyncProcessRowLimitSettingName());

        return Integer.parseInt(deviceSettings.getSettingValue());
    }

    @Override
    protected String syncServiceURL(){
        return "Sync/synchronizeRoutingData";
    }

    @Override
    protected void prepareSyncLifeCycle()throws Exception{
        // The clearing is needed so routes removed on the server do not linger locally.
        this.routeStopUsersDAO.deleteAllValuesFromTheTables();
    }

    /**
     * <h1>Store the routes, stops and users received from the server.</h1>
     * <p>
     *
     * @param deviceData
     */
    @Override
    protected void processSyncResponse(DeviceData deviceData) throws Exception{
        // When deviceData or its routes info is null, or the route list is empty, nothing is
        // saved, and the tables stay as prepareSyncLifeCycle left them.
        if (deviceData != null && deviceData.getDeviceRoutesInfo() != null) {
            if(!deviceData.getDeviceRoutesInfo().getRoutes().isEmpty()){
                this.routeStopUsersDAO.saveRoutesStopsAndUsers(deviceData.getDeviceRoutesInfo().getRoutes());
            }
        }
    }
}

/*
 * Synchronizes users and their access data through the paged request cycle of SyncController under
 * the USER_ACCESS_DATA process id. Unlike the other controllers, its prepareSyncLifeCycle removes
 * nothing, so local users are kept and each page's access data is handed to
 * installUsersAndAccessOnTheDevice as it arrives.
 */
package braverix.reaxium_access_control.modules.synchronize.controller;

import android.content.Context;

import braverix.reaxium_access_control.framework.controller.RedController;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.model.DeviceData;
import braverix.reaxium_access_control.modules.device_settings.model.DeviceSettings;
import braverix.reaxium_access_control.modules.synchronize.enums.SyncProcess;

public class SynchronizeUserAccessController extends SyncController{

    private ReaxiumUsersDAO reaxiumUsersDAO = null;

    public SynchronizeUserAccessController(Context context, RedController.OnControllerResponseListener onResponseListener) {
        super(context, onResponseListener);
        this.reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(context);
    }

    @Override
    protected int syncProcessId(){
        return SyncProcess.USER_ACCESS_DATA.id();
    }

    @Override
    protected int syncRequestRowLimit(){
        // The page size is read from the user-access row-limit setting. A missing or non-numeric
        // value makes sync report SYNC_FAILURE.
        DeviceSettings deviceSettings = this.getDeviceSettingsDAO().getSettingByName(
                SyncProcess.USER_ACCESS_DATA.
                        getSyncProcessRowLimitSettingName());

        return Integer.parseInt(deviceSettings.getSettingValue());
    }

    @Override
    protected String syncServiceURL(){
        return "Sync/synchronizeUsersAccessData";
    }

    /**
     * This hook is left empty, so neither a full sync nor a partial sync deletes existing users
     * before the response is installed.
     */
    @Override
    protected void prepareSyncLifeCycle()throws Exception{

    }

    /**
     * <h1>Install the users and their access received from the server.</h1>
     * <p>
     *
     * @param deviceData
     */
    @Override
    protected void processSyncResponse(DeviceData deviceData) throws Exception{
        // Nothing is installed when deviceData or its access list is null or empty.
        if (deviceData != null && deviceData.getDeviceAccessData() != null) {
            if(!deviceData.getDeviceAccessData().isEmpty()){
                this.reaxiumUsersDAO.installUsersAndAccessOnTheDevice(deviceData.getDeviceAccessData());
            }
        }
    }
}

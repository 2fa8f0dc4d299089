/*
 * Synchronizes the device's base configuration with the server: the business owner relation, the
 * bus number relation, the business dictionary, places and activities. It plugs into the paged
 * request cycle of SyncController. The DEVICE_CONFIGURATION process id picks the stored sync
 * status and the row-limit setting. Before a successful response is stored, prepareSyncLifeCycle
 * wipes the two preference entries and the three tables; in a full sync this happens only before
 * the first page. processSyncResponse then writes the new data. The DAOs are obtained once in the
 * constructor and shared by both hooks.
 */
package braverix.reaxium_access_control.modules.synchronize.controller;

import android.content.Context;

import braverix.reaxium_access_control.framework.controller.RedController;
import braverix.reaxium_access_control.framework.database.BusinessDictionaryDAO;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.model.DeviceData;
import braverix.reaxium_access_control.modules.attendance.database.activities.dao.ActivitiesDAO;
import braverix.reaxium_access_control.modules.attendance.database.places.dao.PlacesDAO;
import braverix.reaxium_access_control.modules.device_settings.model.DeviceSettings;
import braverix.reaxium_access_control.modules.synchronize.enums.SyncProcess;

/**
 * <h1>SynchronizeBaseInformation</h1>
 * <p/>
 * Class for synchronize with the server the base information of the device
 * <p/>
 */
public class SynchronizeBaseInformationController extends SyncController {

	/**
	 * These DAOs are emptied by prepareSyncLifeCycle and refilled by processSyncResponse, so both
	 * hooks must act on the same set of stores.
	 */
	private BusinessDictionaryDAO businessDictionaryDAO = null;
	private PlacesDAO placesDAO = null;
	private ActivitiesDAO activitiesDAO = null;

	/**
	 * <h1>Constructor.</h1>
	 * <p>
	 *
	 * @param context
	 * @param onResponseListener
	 */
	public SynchronizeBaseInformationController(Context context,
												RedController.OnControllerResponseListener onResponseListener) {
		// The super call must run first because it creates the sync status and device settings
		// DAOs that syncProcessId and syncRequestRowLimit depend on.
		super(context, onResponseListener);
		businessDictionaryDAO = BusinessDictionaryDAO.getInstance(context);
		placesDAO = PlacesDAO.getInstance(context);
		activitiesDAO = ActivitiesDAO.getInstance(context);

	}

	@Override
	protected int syncProcessId(){
		// This id selects the stored SyncStatus whose page and last sync date go into the next
		// request, and it is saved with the new status.
		return SyncProcess.DEVICE_CONFIGURATION.id();
	}

	@Override
	protected int syncRequestRowLimit(){
		// The page size comes from a device setting. For example, a value of "50" requests 50 rows
		// per page. A missing setting or a non-numeric value throws inside sync's try block and is
		// reported as SYNC_FAILURE.
		DeviceSettings deviceSettings = this.getDeviceSettingsDAO().getSettingByName(
				SyncProcess.DEVICE_CONFIGURATION.getSyncProcessRowLimitSettingName());

		return Integer.parseInt(deviceSettings.getSettingValue());
	}


	@Override
	protected String syncServiceURL(){
		return "Sync/synchronizeDeviceConfigurationData";
	}

	@Override
	protected void prepareSyncLifeCycle()throws Exception{
		// Stored data is cleared first so nothing from the previous sync survives. Because a full
		// sync calls this only for page 1, later pages add to the data of the first.
		getSharedPreferenceUtil().removeObject("BUSINESS_RELATION");
		getSharedPreferenceUtil().removeObject(GGGlobalValues.BUS_INFORMATION_BEAN);

		businessDictionaryDAO.deleteAllValues();
		placesDAO.deleteAllValues();
		activitiesDAO.deleteAllValues();
	}
	/**
	 * <h1>Store the base information received from the server.</h1>
	 * <p>
	 *
	 * @param deviceData
	 */
	@Override
	protected void processSyncResponse(DeviceData deviceData) throws Exception {
		// A null deviceData stores nothing here.
		if(deviceData != null){
			//save the device account's relation info
			getSharedPreferenceUtil().writeObject(getContext(),
					"BUSINESS_RELATION",
					deviceData.getDeviceBusinessOwner());

			//Save business number relation into sharePreference
			getSharedPreferenceUtil().writeObject(getContext(),
					GGGlobalValues.BUS_INFORMATION_BEAN, deviceData.getBusNumberRelation());

			businessDictionaryDAO.fillDictionary(deviceData.getDictionaryList());
			placesDAO.insertPlaces(deviceData.getPlaces());
			activitiesDAO.insertActivities(deviceData.getActivities());
		}
	}

}

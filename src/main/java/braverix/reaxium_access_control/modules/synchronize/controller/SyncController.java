package braverix.reaxium_access_control.modules.synchronize.controller;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import braverix.reaxium_access_control.environment.APPEnvironment;
import braverix.reaxium_access_control.framework.controller.RedController;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.JsonObjectRequestUtil;
import braverix.reaxium_access_control.framework.util.JsonUtil;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.model.DeviceData;
import braverix.reaxium_access_control.model.ReaxiumDevice;
import braverix.reaxium_access_control.model.SynchronizationObject;
import braverix.reaxium_access_control.modules.device_settings.database.DeviceSettingsDAO;
import braverix.reaxium_access_control.modules.synchronize.database.SyncStatusDAO;
import braverix.reaxium_access_control.modules.synchronize.enums.SyncType;
import braverix.reaxium_access_control.modules.synchronize.model.SyncResult;
import braverix.reaxium_access_control.modules.synchronize.model.SyncStatus;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>SyncController</h1>
 * <p>
 * Abstract class for represent the lifecycle to any scenario for synchronization with the server
 * <p>
 */
public abstract class SyncController extends RedController {
	public static final String TAG = GGGlobalValues.TRACE_ID;

	public static final String SYNC_SERVICE_NAME_SPACE = "Sync";

	public static final int SYNC_SUCCESS = 1;
	public static final int SYNC_FAILURE = 2;

	public static final int FULL_SYNC_TYPE_ID = 1;
	public static final int PARTIAL_SYNC_TYPE_ID = 2;

	private SyncStatusDAO syncStatusDAO = null;
	private DeviceSettingsDAO deviceSettingsDAO = null;
	
	public SyncStatusDAO getSyncStatusDAO(){
		return this.syncStatusDAO;
	}

	public DeviceSettingsDAO getDeviceSettingsDAO(){
		return this.deviceSettingsDAO;
	}
	
	/**
	 * <h1>Constructor.</h1>
	 * <p>
	 *
	 * @param context
	 * @param onResponseListener
	 */
	public SyncController(Context context,
			RedController.OnControllerResponseListener onResponseListener) {
		super(context, onResponseListener);
		syncStatusDAO = SyncStatusDAO.getInstance(context);
		deviceSettingsDAO = DeviceSettingsDAO.getInstance(context);
	}
	
	/**
	 * <h1>Syncronize method</h1>
	 * <p>
	 *
	 * @param syncType
	 */
	public void sync(int syncType){
		// Each step must succeed before the next one runs, and any exception, including an
		// unstable network, is reported once to the listener as a SYNC_FAILURE result with the
		// exception message.
		try {
			// Network should be available
			checkNetworkForSync();
			// get current sync status for the sync process associated to this controller object
			SyncStatus currentSyncStatus = retrieveCurrentSyncStatus();
			// generate general information for the sync request
			JSONObject syncRequest = generateSyncRequest(currentSyncStatus);
			// update sync request according the sync type, etc.
			prepareSyncRequestByType(syncType, syncRequest, currentSyncStatus);
			// generate the whole sync request object for send to the server
			syncRequest = applySyncRequestSignature(syncRequest);
			// CALL SYNC SERVICE
			callSyncService(syncType, syncRequest);
		}catch(Exception ex){
			// Failures raised before the request is queued end here, so no network callback
			// follows for this attempt.
			getOnResponseListener().onResponse(
					new SyncResult(SYNC_FAILURE, ex.getMessage())
			);
		}
	}

	/**
	 * <h1>Retrieve the stored sync status of the sync process associated to this
	 * controller.</h1>
	 * <p>
	 */
	private SyncStatus retrieveCurrentSyncStatus() {
		return getSyncStatusDAO().getSyncStatusByProcessId(this.syncProcessId());
	}

	protected abstract int syncProcessId();

	protected abstract void prepareSyncLifeCycle() throws Exception;

	protected abstract void processSyncResponse(DeviceData deviceData) throws Exception;

	protected abstract String syncServiceURL();

	protected abstract int syncRequestRowLimit();

	/**
	 * <h1>Generate a SyncRequest object with the general information for a
	 * synchronization process.</h1>
	 * <p>
	 *
	 * @param currentSyncStatus
	 */
	private JSONObject generateSyncRequest(SyncStatus currentSyncStatus) throws JSONException {
		ReaxiumDevice readxiumDevice = retrieveDeviceInformation();
		JSONObject syncRequest = new JSONObject();
		syncRequest.put("device_id", readxiumDevice.getDeviceId());
		syncRequest.put("device_imei", readxiumDevice.getImei());
		// The stored page is the last page already received, so the request asks for the next one:
		// stored page 2 gives "page" 3.
		syncRequest.put("page", currentSyncStatus.getPage() + 1);
		syncRequest.put("limit", syncRequestRowLimit());
		return syncRequest;
	}

	public boolean checkNetworkForSync() throws Exception{
		boolean isNetWorkAvailable = GGUtil.isANetWorkStableAndAvailable(
				getContext());
		// No request is queued when the network check fails; this message becomes the failure
		// text.
		if(!isNetWorkAvailable)
			throw new Exception("Network not stable for sync");
		return isNetWorkAvailable;
	}

	/**
	 * <h1>Generate a ReaxiumDevice object with the information related to the information
	 * stored on the device </h1>
	 * <p>
	 */
	private ReaxiumDevice retrieveDeviceInformation() {
		ReaxiumDevice readxiumDevice = new ReaxiumDevice();

		readxiumDevice.setDeviceId(getSharedPreferenceUtil().getLong(
						"DEVICE_ID"));

		readxiumDevice.setImei(getSharedPreferenceUtil().getString(
				"DEVICE_IMEI"));

		return readxiumDevice;
	}

	/**
	 * <h1>Update sync request object according the sync type</h1>
	 * <p>
	 *
	 * @param syncType
	 * @param syncRequest
	 * @param currentStatus
	 */
	private void prepareSyncRequestByType(int syncType, JSONObject syncRequest, SyncStatus currentStatus) throws JSONException {
		// Only the two known type ids change the request; any other value leaves it without
		// "last_sync_date" and "execution_type".
		switch(syncType){
			case FULL_SYNC_TYPE_ID:
				// org.json removes a key when it is put with a null value, so a full sync sends no
				// last sync date at all.
				syncRequest.put("last_sync_date", null);
				syncRequest.put("execution_type", SyncType.FULL.getSyncTypeName());
				break;
			case PARTIAL_SYNC_TYPE_ID:
				// A partial sync asks only for changes since the date saved from the previous
				// successful response.
				syncRequest.put("last_sync_date", currentStatus.getLastSyncDate());
				syncRequest.put("execution_type", SyncType.PARTIAL.getSyncTypeName());
				break;
		}
	}

	/**
	 * <h1>Wrap the sync request into the service name space and the API request signature.</h1>
	 * <p>
	 *
	 * @param syncRequest
	 */
	private JSONObject applySyncRequestSignature(JSONObject syncRequest)  throws JSONException{
		JSONObject request = new JSONObject();
		JSONObject syncServiceNameSpace = new JSONObject();
		// The body is nested as { signature: { "Sync": syncRequest } }.
		syncServiceNameSpace.put(SYNC_SERVICE_NAME_SPACE, syncRequest);
		request.put(GGGlobalValues.REAXIUM_API_REQUEST_SIGNATURE, syncServiceNameSpace);
		return request;
	}

	/**
	 * <h1>callSyncService</h1>
	 * <p>
	 */
	private void callSyncService(final int syncType, JSONObject syncRequest)
			throws RuntimeException {
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try{
					Type responseType= new TypeToken<ApiResponse<SynchronizationObject>>(){}.getType();
					ApiResponse<SynchronizationObject> apiResponse = JsonUtil.getEntityFromJSON(response, responseType);

					// Any code other than the success code is reported with the server's own
					// message, and nothing local is cleared or stored.
					if(apiResponse.getReaxiumResponse().getCode() == GGGlobalValues.SUCCESSFUL_API_RESPONSE_CODE){
						// Local data is cleared before a successful response is stored, but in a
						// full sync only before its first page, so later pages add to it.
						if(syncType != FULL_SYNC_TYPE_ID || apiResponse.getReaxiumResponse().getObject().get(0).getDeviceData().getCurrentPage() <= 1){
							prepareSyncLifeCycle();
						}
						// Only the first element of the returned list is read; an empty list
						// throws here and is reported as a failure.
						processSyncResponse(apiResponse.getReaxiumResponse().getObject().get(0).getDeviceData());
						// The status is saved only after the data is stored, so a failure while
						// storing keeps the old page and date, and the next run asks for the same
						// page again.
						SyncStatus syncStatus = saveNewSyncStatus(syncType,
								apiResponse.getReaxiumResponse().getObject().get(0).getDeviceData());
						syncLifeCycle(syncStatus);
					}else{
						getOnResponseListener().onResponse(
								new SyncResult(SYNC_FAILURE, apiResponse.getReaxiumResponse().getMessage())
						);
					}
				}catch(Exception ex){
					getOnResponseListener().onResponse(
							new SyncResult(SYNC_FAILURE, ex.getMessage())
					);
				}
			}

		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				getOnResponseListener().onResponse(
						new SyncResult(SYNC_FAILURE, error.getMessage())
				);
			}
		};

		JsonObjectRequestUtil jsonObjectRequest = new JsonObjectRequestUtil(Request.Method.POST,
				APPEnvironment.createURL(this.syncServiceURL()), syncRequest, responseListener, errorListener);
		// Each page request must reach the server, since a cached response would repeat an earlier
		// page.
		jsonObjectRequest.setShouldCache(false);
		MySingletonUtil.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * <h1>Create new sync status according the sync type</h1>
	 * <p>
	 *
	 * @param syncType
	 * @param deviceData
	 */
	private SyncStatus saveNewSyncStatus(int syncType, DeviceData deviceData){
		SyncStatus syncStatus = new SyncStatus();
		syncStatus.setSyncProcessId(this.syncProcessId());
		syncStatus.setLastSyncDate(deviceData.getSyncDate());
		// The saved page is the page the server says it returned, not the page that was requested.
		syncStatus.setPage(deviceData.getCurrentPage());
		syncStatus.setLastPage(deviceData.getTotalPages());

		switch(syncType){
			case FULL_SYNC_TYPE_ID:
				syncStatus.setExecutionType(SyncType.FULL.getSyncTypeName());
				break;
			case PARTIAL_SYNC_TYPE_ID:
				syncStatus.setExecutionType(SyncType.PARTIAL.getSyncTypeName());
				break;
		}

		syncStatusDAO.saveSyncStatus(syncStatus);
		return syncStatus;
	}

	/**
	 * <h1>Evaluate the sync lifecycle scenario.</h1>
	 * <p>
	 *
	 * @param syncStatus
	 */
	private void syncLifeCycle(SyncStatus syncStatus){
		// Only a full sync pages onward by calling sync again; a partial sync reports success
		// after a single response.
		if(SyncType.FULL.getSyncTypeName().equals(syncStatus.getExecutionType())) {
			// With page 1 of 3 saved, sync runs again and asks for page 2, and so on until the
			// saved page reaches the last page.
			if(syncStatus.getPage() < syncStatus.getLastPage()){
				sync(SyncType.FULL.id());
			}else{
				getOnResponseListener().onResponse(
						new SyncResult(SYNC_SUCCESS, "Sync made successfully")
				);
			}
		}else{
			getOnResponseListener().onResponse(
					new SyncResult(SYNC_SUCCESS, "Sync made successfully")
			);
		}
	}
	
	
	
}

/*
 * Sends one locally stored inspection and its answered form items to the server, and marks the
 * local row as synced once the call succeeds. The caller builds the controller with the Inspection
 * and its item results, then calls saveInspection. That method checks connectivity and input,
 * builds the nested JSON body with createRequestForInspectionRecord, and hands it to APICaller
 * together with a callback. Every path, whether skipped, failed or successful, ends by calling the
 * response listener with null, so the listener learns only that the attempt has finished.
 */
package braverix.reaxium_access_control.modules.inspection.controller;

import android.content.Context;
import android.util.Log;

import com.google.common.reflect.TypeToken;

import braverix.reaxium_access_control.environment.APIServices;
import braverix.reaxium_access_control.framework.controller.RedController;
import braverix.reaxium_access_control.framework.http.APICaller;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.model.EventRequest;
import braverix.reaxium_access_control.modules.inspection.database.InspectionDAO;
import braverix.reaxium_access_control.modules.inspection.model.Inspection;
import braverix.reaxium_access_control.modules.schoolbus.model.InspectionFormItemsResult;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionController extends RedController {

    /**
     * Context kept for the network check, the device id lookup and the API caller.
     */
    private Context mContext;
    private Inspection inspection;
    private LinkedList<InspectionFormItemsResult> inspectionFormList;
    private InspectionDAO inspectionDAO;

    public InspectionController(Context context, OnControllerResponseListener onControllerResponseListener, Inspection inspection, LinkedList<InspectionFormItemsResult> inspectionFormList) {
        super(context, onControllerResponseListener);
        mContext = context;
        this.inspection = inspection;
        this.inspectionFormList = inspectionFormList;
        // getInstance hands back the process-wide DAO singleton, so this controller shares the
        // instance used by other callers.
        inspectionDAO = inspectionDAO.getInstance(context);
    }

    /**
     * Returns right after starting the request; the outcome arrives later through the callback.
     */
    public void saveInspection() throws JSONException {
        if (GGUtil.isNetworkAvailable(mContext)) {
            // inspectionFormList must not be null, because isEmpty is called on it before
            // inspection is checked.
            if(!inspectionFormList.isEmpty() && inspection != null) {
                JSONObject inspectionRequest = this.createRequestForInspectionRecord(this.inspection, this.inspectionFormList);
                OnApiServiceResponse onApiServiceResponse = new OnApiServiceResponse() {
                    @Override
                    public void inProgress() {
                        //No Implementation
                    }

                    @Override
                    public void onError(String errorListener) {
                        // A failed call leaves the sync flag unchanged, so the inspection stays in
                        // the set that getInspectionToSync returns.
                        getOnResponseListener().onResponse(null);
                    }

                    @Override
                    public void onSuccess(List<?> resultList) {
                        long inspectionId = inspection.getInspectionId();
                        // Uses the inspection's local id, so the inspection must already have been
                        // inserted through the DAO, which sets that id. After this the row no
                        // longer comes back from the pending-sync query.
                        inspectionDAO.markAsRegisteredInCloud(inspectionId);
                        getOnResponseListener().onResponse(null);
                    }
                };

                // The anonymous TypeToken subclass keeps the generic type
                // ApiResponse<EventRequest>, which erasure would otherwise drop, so APICaller can
                // parse the reply into it.
                Type t = new TypeToken<ApiResponse<EventRequest>>() {
                }.getType();
                APICaller apiCaller = new APICaller(mContext, t);
                apiCaller.callAPI(APIServices.getURL("Inspection/register"), inspectionRequest, onApiServiceResponse);
            } else {
                getOnResponseListener().onResponse(null);
                Log.i(TAG, "There is no inspection to save into the server");
            }
        } else {
            getOnResponseListener().onResponse(null);
            Log.i(TAG, "There is no network connection to save the inspection into the server");
        }
    }

    /**
     * Builds {"ReaxiumParameters":{"Inspection":{"device_id":…,"inspections":[{header
     * fields…,"inspection_form":[{"inspection_item_id","resolution","comments"},…]}]}}}. The
     * inspections array always holds exactly one element, and the form array holds one object per
     * list entry in list order. An empty list would yield an empty array, though saveInspection
     * never passes one.
     */
    private JSONObject createRequestForInspectionRecord(
            Inspection inspectionRecord, LinkedList<InspectionFormItemsResult> inspectionFormItemsResultsList) throws JSONException{

        JSONObject requestParameter = new JSONObject();
        JSONObject jsonObjectReaxiumParameters = new JSONObject();
        JSONObject jsonObjectInspection = new JSONObject();

        jsonObjectInspection.put("device_id", GGUtil.getDeviceId(mContext));

        JSONArray jsonArrayInspections = new JSONArray();
        JSONObject jsonObjectInspections = new JSONObject();
        jsonObjectInspections.put("bus_number", inspectionRecord.getBusId());
        jsonObjectInspections.put("user_id", inspectionRecord.getUserId());
        jsonObjectInspections.put("route_group_number", inspectionRecord.getIdRouteGroup());
        jsonObjectInspections.put("odometer", inspectionRecord.getOdometer());
        jsonObjectInspections.put("inspection_type", inspectionRecord.getInspectionType());
        jsonObjectInspections.put("shift", inspectionRecord.getShift());
        jsonObjectInspections.put("inspection_date", inspectionRecord.getInspectionDate());

        JSONArray jsonArrayInspectionForm = new JSONArray();
        for(InspectionFormItemsResult inspectionFormItemsResult: inspectionFormItemsResultsList) {
            JSONObject jsonObjectInspectionForm = new JSONObject();
            jsonObjectInspectionForm.put("inspection_item_id", inspectionFormItemsResult.getInspectionItemId());
            jsonObjectInspectionForm.put("resolution", inspectionFormItemsResult.getResolution());
            jsonObjectInspectionForm.put("comments", inspectionFormItemsResult.getComments());
            jsonArrayInspectionForm.put(jsonObjectInspectionForm);
        }
        jsonObjectInspections.put("inspection_form", jsonArrayInspectionForm);
        jsonArrayInspections.put(jsonObjectInspections);

        jsonObjectInspection.put("inspections", jsonArrayInspections);
        jsonObjectReaxiumParameters.put("Inspection", jsonObjectInspection);
        requestParameter.put("ReaxiumParameters", jsonObjectReaxiumParameters);
        return requestParameter;
    }
}

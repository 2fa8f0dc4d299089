/*
 * Uploads one locally stored inspection and its item results to the server's Inspection/register
 * service. saveInspection first checks for a network connection and for non-empty input. It then
 * builds the JSON body with createRequestForInspectionRecord and hands it to APICaller together
 * with a listener. On success, the local row whose id the inspection carries is marked as
 * registered in the cloud. Each path (success, error, no network or nothing to send) reports to
 * the response listener with null, so callers get a completion signal but no result object.
 */
package braverix.reaxium_access_control.modules.schoolbus.controller;

import android.content.Context;
import android.util.Log;

import com.google.common.reflect.TypeToken;

import braverix.reaxium_access_control.environment.APIServices;
import braverix.reaxium_access_control.framework.controller.RedController;
import braverix.reaxium_access_control.framework.database.InspectionDAO;
import braverix.reaxium_access_control.framework.http.APICaller;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.model.EventRequest;
import braverix.reaxium_access_control.model.Inspection;
import braverix.reaxium_access_control.modules.schoolbus.model.InspectionFormItemsResult;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionController extends RedController {
    private Inspection inspection;

    private InspectionDAO inspectionDAO;

    private LinkedList<InspectionFormItemsResult> inspectionFormList;

    private Context mContext;

    /**
     * The inspection must already carry the id returned by the local insert, because the success
     * callback marks the stored row by that id.
     */
    public InspectionController(Context context, OnControllerResponseListener onResponseListener, Inspection inspection, LinkedList<InspectionFormItemsResult> inspectionFormList) {
        super(context, onResponseListener);
        this.mContext = context;
        this.inspection = inspection;
        this.inspectionFormList= inspectionFormList;
        // The same DAO instance the form dialog uses to insert the inspection, so marking and
        // inserting touch the same store.
        this.inspectionDAO = InspectionDAO.getInstance(context);
    }


    public void saveInspection() throws JSONException {
        if (GGUtil.isNetworkAvailable(mContext)) {
            // The list must be non-null, because isEmpty is called before the inspection is
            // checked. An empty list or a null inspection skips the upload and only reports
            // completion.
            if (!this.inspectionFormList.isEmpty() && this.inspection != null) {

                JSONObject requester = this.createRequestForInspectionRecord(this.inspection, this.inspectionFormList);

                OnApiServiceResponse responseListener = new OnApiServiceResponse() {

                    @Override
                    public void onSuccess(List<?> list) {
                        // The id is read when the callback runs, not when the request is built.
                        long lastRegisterId = inspection.getInspectionId();
                        inspectionDAO.markAsRegisteredInCloud(lastRegisterId);
                        getOnResponseListener().onResponse(null);
                    }

                    @Override
                    public void onError(String s) {
                        // Errors leave the row unmarked, so it keeps its not-registered state in
                        // the local store.
                        getOnResponseListener().onResponse(null);
                    }

                    @Override
                    public void inProgress() {

                    }
                };
                // The anonymous subclass keeps the generic argument ApiResponse<EventRequest> past
                // erasure, so APICaller receives the full response type to parse into.
                Type returnType = new TypeToken<ApiResponse<EventRequest>>() {
                }.getType();
                APICaller apiCaller = new APICaller(mContext, returnType);
                apiCaller.callAPI(APIServices.getURL("Inspection/register"), requester, responseListener);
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
     * Builds {"ReaxiumParameters":{"Inspection":{"device_id":…,"inspections":[{bus_number,
     * user_id, route_group_number, odometer, inspection_type, shift, inspection_date,
     * "inspection_form":[{inspection_item_id, resolution, comments}, …]}]}}}. The body is built
     * only from the arguments and the device id read here.
     */
    private JSONObject createRequestForInspectionRecord(Inspection inspection, LinkedList<InspectionFormItemsResult> inspectionFormList) throws JSONException {
        JSONObject requester = new JSONObject();
        JSONObject rpObj = new JSONObject();// RP --> ReaxiumParameters

        JSONObject inspections = new JSONObject();

        // The device id is read fresh from the device here, not taken from
        // inspection.getDeviceId().
        inspections.put("device_id", GGUtil.getDeviceId(mContext));

        JSONArray inspectionArr = new JSONArray();

        JSONObject rpArr = new JSONObject();
        rpArr.put("bus_number", inspection.getBusId());
        rpArr.put("user_id", inspection.getUserId());
        rpArr.put("route_group_number", inspection.getIdRouteGroup());
        rpArr.put("odometer", inspection.getOdometer());
        rpArr.put("inspection_type",inspection.getInspectionType());
        rpArr.put("shift",inspection.getShift());
        rpArr.put("inspection_date",inspection.getInspectionDate());


        JSONArray inspectionFormArr = new JSONArray();

        // Items keep the list's order. For example, two results produce an inspection_form array
        // of two objects in the same sequence.
        for (InspectionFormItemsResult inspectionItem : inspectionFormList) {
            JSONObject rpObjItemsForm = new JSONObject();
            rpObjItemsForm.put("inspection_item_id", inspectionItem.getInspectionId());
            rpObjItemsForm.put("resolution", inspectionItem.getResolution());
            rpObjItemsForm.put("comments", inspectionItem.getComments());
            inspectionFormArr.put(rpObjItemsForm);

        }
        rpArr.put("inspection_form", inspectionFormArr);

        // The inspections array always holds exactly one element, this inspection.
        inspectionArr.put(rpArr);
        inspections.put("inspections", inspectionArr);
        rpObj.put("Inspection", inspections);
        requester.put("ReaxiumParameters", rpObj);
        return requester;
    }



}

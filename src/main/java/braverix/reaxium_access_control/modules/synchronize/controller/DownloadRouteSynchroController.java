/*
 * Downloads the routes assigned to a device and stores them locally. getRoutesFromServer sends the
 * business id, a route filter and the device id to the download endpoint, and the response is
 * decoded as ApiResponse<Routes>. A non-empty result goes to fillRouteStopAndUserTable. That
 * method saves routes, stops and users first, and writes turn by turn entries only when that save
 * reports success. A toast reports the outcome in every case. When the controller was built with a
 * RoutesScreenFragment, that fragment reloads its screen after a successful save.
 */
package braverix.reaxium_access_control.modules.synchronize.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.google.common.reflect.TypeToken;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.activity.BaseMainActivity;
import braverix.reaxium_access_control.framework.controller.T4SSController;
import braverix.reaxium_access_control.framework.database.RouteStopUsersDAO;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.http.APICaller;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.ReaxiumErrorReporter;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.modules.device_settings.model.DeviceRoutesRequest;
import braverix.reaxium_access_control.modules.schoolbus.fragment.RoutesScreenFragment;
import braverix.reaxium_access_control.modules.turnbyturn.bean.TurnByTurn;
import braverix.reaxium_access_control.modules.turnbyturn.database.TurnByTurnDAO;

import java.lang.reflect.Type;
import java.util.List;

public class DownloadRouteSynchroController extends T4SSController {

    private RouteStopUsersDAO routeStopUsersDAO;
    private Context mContext;
    private ProgressDialog progress;
    /**
     * Set only by the fragment constructor; for the other two constructors it stays null, so
     * getMyFragment returns null and onSuccess skips the screen reload.
     */
    private RoutesScreenFragment routesScreenFragment;

    public DownloadRouteSynchroController(Context context, BaseMainActivity activity) {
        super(context, activity);
        mContext = context;
        routeStopUsersDAO = RouteStopUsersDAO.getInstance(context);

    }

    /**
     * The only constructor that keeps the fragment and builds the non-cancelable spinner dialog
     * held in progress.
     */
    public DownloadRouteSynchroController(Context context, RoutesScreenFragment routesScreenFragment) {
        super(context, routesScreenFragment);
        mContext = context;
        routeStopUsersDAO = RouteStopUsersDAO.getInstance(context);
        this.routesScreenFragment = routesScreenFragment;
        progress = new ProgressDialog(mContext);
        progress.setTitle("Please Wait!!");
        progress.setMessage("Wait!!");
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    public DownloadRouteSynchroController(Context context) {
        super(context);
        mContext = context;
        routeStopUsersDAO = RouteStopUsersDAO.getInstance(context);
    }


    @Override
    protected BaseMainFragment getMyFragment() {
        return routesScreenFragment;
    }


    /**
     * routeSelected is sent as the request's route filter; the method returns at once and all
     * results arrive through the callbacks below.
     */
    public void getRoutesFromServer(final String businessId, String routeSelected, int deviceId) {
        try {


            DeviceRoutesRequest deviceRoutesRequest = new DeviceRoutesRequest();
            deviceRoutesRequest.setBusinessId(businessId);
            deviceRoutesRequest.setRouteFilter(routeSelected);
            deviceRoutesRequest.setDeviceId(deviceId);


            // The anonymous TypeToken subclass keeps the generic argument at runtime, so APICaller
            // can decode the body into ApiResponse<Routes> rather than a raw type.
            Type returnType = new TypeToken<ApiResponse<Routes>>() {
            }.getType();
            APICaller apiCaller = new APICaller(mContext, returnType);
            apiCaller.callAPI("school_bus_cloud/device/Device/downloadRoute", deviceRoutesRequest, new OnApiServiceResponse() {
                @Override
                public void onSuccess(List<?> response) {
                    // A null and an empty list are treated alike and show the no-result message.
                    if (response != null && !response.isEmpty()) {
                        // The unchecked cast depends on the return type given to APICaller above.
                        boolean attachedStopsAndRoutes = fillRouteStopAndUserTable((List<Routes>) response);
                        if (attachedStopsAndRoutes) {
                            GGUtil.showAShortToast(mContext, "Route Download Successfully");
                            if (routesScreenFragment != null) {
                                routesScreenFragment.loadScreenValuesAfterDownloadNewRoute();
                            }
                        } else {
                            GGUtil.showAShortToast(mContext, "ERROR SAVING DATA");
                        }
                    } else {
                        GGUtil.showAShortToast(mContext,mContext.getString(R.string.NO_RESULT));
                    }
                    // Reached after every branch of the success path, so the dialog opened in
                    // inProgress is always closed here.
                    hideProgressDialog();
                }

                @Override
                public void inProgress() {
                    showProgressDialog(mContext.getString(R.string.progress_dialog_message));
                }

                @Override
                public void onError(String error) {
                    hideProgressDialog();
                    GGUtil.showAShortToast(mContext,mContext.getString(R.string.NO_RESULT));
                    Log.e(TAG, error);
                }
            });
        } catch (Exception exception) {
            // Catches exceptions thrown while building the request or starting the call and
            // reports them instead of letting them propagate to the caller.
            ReaxiumErrorReporter.reportAnError(mContext, exception);
        }
    }




    /**
     * Stores the downloaded routes with their stops and users, and their turn by turn data when that succeeds.
     */
    private Boolean fillRouteStopAndUserTable(List<Routes> routes){

        // The turn by turn entries are written only when this returns true, so a failed save
        // leaves them unwritten and the caller shows the error toast.
        boolean saved = routeStopUsersDAO.saveRoutesStopsAndUsers(routes);

        if( saved ){
            saveTurnByTurnData(routes);
        }

        return saved;

    }




    /**
     * Skips routes whose turn by turn list is null or empty; each remaining entry is inserted on
     * its own through the shared DAO instance.
     */
    private void saveTurnByTurnData(List<Routes> routes){

        TurnByTurnDAO turnByTurnDAO = TurnByTurnDAO.getInstance(mContext);

        for( Routes route : routes ) {

            if( route.getTurnByTurn() != null && !route.getTurnByTurn().isEmpty() ){

                for( TurnByTurn turnByTurn : route.getTurnByTurn() ){

                    turnByTurnDAO.insert( turnByTurn );

                }

            }

        }

    }




}

/*
 * Loads pages of routes for the route screen from RouteStopUsersDAO, either on the calling thread
 * or on a new background thread. Background loads wrap the result in a RouteScreenModel holding
 * the routes, the last-page flag, or the exception. The model is sent to a
 * RoutesListCalculationHandler built around the controller's response listener, as a
 * THE_PROCESS_END or THE_PROCESS_CRASH message. The selection variant merges the page with routes
 * the user already selected. It also hands the merged list straight to an OnRoutesLoadedListener.
 */
package braverix.reaxium_access_control.modules.schoolbus.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import braverix.reaxium_access_control.framework.controller.RedController;
import braverix.reaxium_access_control.framework.database.RouteStopUsersDAO;
import braverix.reaxium_access_control.framework.database.paginator.PaginationRequest;
import braverix.reaxium_access_control.framework.database.paginator.PaginationResponse;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.model.RouteScreenModel;
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.modules.schoolbus.fragment.OnRoutesLoadedListener;
import braverix.reaxium_access_control.modules.schoolbus.handler.RoutesListCalculationHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RouteScreenController extends RedController{
    private RouteScreenModel routeScreenModel;
    private RouteStopUsersDAO routeStopUsersDAO;
    /**
     * Overwritten by every loadRouteScreenData(request, listener) and
     * loadRouteScreenDataWithSelection call. The selection loader uses its own copy passed at
     * construction, not this field.
     */
    private OnRoutesLoadedListener onRoutesLoadedListener;

    public RouteScreenController(Context context, OnControllerResponseListener onResponseListener) {
        super(context, onResponseListener);
        this.routeStopUsersDAO = RouteStopUsersDAO.getInstance(context);
    }

    /**
     * Runs the DAO query on the caller's thread. The listener gets only the data list and not the
     * last-page flag. A null listener is allowed, and the query still runs.
     */
    public void loadRouteScreenData(PaginationRequest paginationRequest, OnRoutesLoadedListener onRoutesLoadedListener){
        this.onRoutesLoadedListener = onRoutesLoadedListener;
        PaginationResponse<Routes> paginationResponse = loadAvailableRoutes(paginationRequest);
        List<Routes> routes = paginationResponse.getData();
        if(onRoutesLoadedListener != null)
            onRoutesLoadedListener.onRoutesLoaded(routes);
    }

    /**
     * Returns at once. The result reaches the response listener later through the handler; no
     * OnRoutesLoadedListener is involved.
     */
    public void loadRouteScreenData(PaginationRequest paginationRequest){
        new Thread(new RouteScreenDataLoader(new RoutesListCalculationHandler(getOnResponseListener()), paginationRequest)).start();
    }

    public void loadRouteScreenDataWithSelection(PaginationRequest paginationRequest,
                                                  List<Routes> selectedRoutes,
                                                  OnRoutesLoadedListener onRoutesLoadedListener) {
        this.onRoutesLoadedListener = onRoutesLoadedListener;
        new Thread(new RouteScreenDataLoaderWithSelection(new RoutesListCalculationHandler(getOnResponseListener()),
                paginationRequest, selectedRoutes, onRoutesLoadedListener)).start();
    }

    /**
     * Merges selected routes with filtered routes.
     * Selected routes missing from the filtered list are appended once,
     * then routes flagged as selected are moved to the top.
     *
     * @param filteredRoutes routes matching the current search
     * @param selectedRoutes routes currently selected in the dialog
     * @return merged list with selected routes on top
     */
    private List<Routes> mergeSelectedRoutesWithFiltered(List<Routes> filteredRoutes,
                                                          List<Routes> selectedRoutes) {
        Set<Long> filteredRouteIds = new HashSet<>();
        Set<Long> selectedRouteIds = new HashSet<>();
        List<Routes> mergedList = new ArrayList<>();

        // Add all filtered routes
        for (Routes filteredRoute : filteredRoutes) {
            mergedList.add(filteredRoute);
            filteredRouteIds.add(filteredRoute.getRouteId());
        }

        // Then add selected routes that are not in the filtered list, without duplicates
        for (Routes selectedRoute : selectedRoutes) {
            if (!filteredRouteIds.contains(selectedRoute.getRouteId()) &&
                    !selectedRouteIds.contains(selectedRoute.getRouteId())) {
                mergedList.add(selectedRoute);
                selectedRouteIds.add(selectedRoute.getRouteId());
            }
        }

        // Sort to keep selected routes at top, maintain original order for others
        Collections.sort(mergedList, (r1, r2) -> {
            if (r1.isSelected() && !r2.isSelected()) {
                return -1;
            } else if (!r1.isSelected() && r2.isSelected()) {
                return 1;
            }
            return 0; // Preserve original order
        });
        return mergedList;
    }


    /**
     * Runs synchronously on whatever thread calls it. The background loaders call it from their
     * worker thread.
     */
    public PaginationResponse<Routes> loadAvailableRoutes(PaginationRequest paginationRequest){
        return routeStopUsersDAO.getRoutesPaginated(paginationRequest);
    }

    /**
     * Builds its own RouteScreenModel on each run, so concurrent loaders do not share a model.
     */
    class RouteScreenDataLoader implements Runnable {
        Handler handler;
        PaginationRequest paginationRequest;

        public RouteScreenDataLoader(Handler handler, PaginationRequest paginationRequest) {
            this.handler = handler;
            this.paginationRequest = paginationRequest;
        }

        @Override
        public void run() {
            // The handler receives this model object as the message payload, and each run
            // allocates a new one.
            RouteScreenModel routeScreenModel = new RouteScreenModel();
            try {
                PaginationResponse<Routes> paginationResponse = loadAvailableRoutes(paginationRequest);
                routeScreenModel.setLastRecords(paginationResponse.isLastPage());
                routeScreenModel.setAvailableRoutes(paginationResponse.getData());
                Message d = handler.obtainMessage(SimpleHandler.THE_PROCESS_END, routeScreenModel);
                handler.sendMessage(d);
            } catch (Exception e) {
                routeScreenModel.setException(e);
                Message d = handler.obtainMessage(SimpleHandler.THE_PROCESS_CRASH, routeScreenModel);
                handler.sendMessage(d);
            }
        }
    }

    /**
     * Runnable for loading route screen data with pre-selected routes.
     * Ensures selected routes appear at the top of the paginated results.
     */
    class RouteScreenDataLoaderWithSelection implements Runnable {
        Handler handler;
        PaginationRequest paginationRequest;
        List<Routes> selectedRoutes;
        OnRoutesLoadedListener onRoutesLoadedListener;

        public RouteScreenDataLoaderWithSelection(Handler handler, PaginationRequest paginationRequest,
                                                   List<Routes> selectedRoutes,
                                                   OnRoutesLoadedListener onRoutesLoadedListener) {
            this.handler = handler;
            this.paginationRequest = paginationRequest;
            this.selectedRoutes = selectedRoutes;
            this.onRoutesLoadedListener = onRoutesLoadedListener;
        }

        @Override
        public void run() {
            // Ends in one of two ways: an END message plus a direct listener call, or a single
            // CRASH message. The delivered flag keeps a CRASH from following an END.
            RouteScreenModel routeScreenModel = new RouteScreenModel();
            boolean delivered = false;
            try {
                // Load paginated data from database
                PaginationResponse<Routes> paginationResponse = loadAvailableRoutes(paginationRequest);

                List<Routes> finalMergedList = mergeSelectedRoutesWithFiltered(
                        paginationResponse.getData(), selectedRoutes);

                // Available routes hold the merged list, while the last-page flag still comes from
                // the DAO page. Appended selected routes do not change pagination.
                routeScreenModel.setAvailableRoutes(finalMergedList);
                routeScreenModel.setLastRecords(paginationResponse.isLastPage());

                // Send to UI thread
                Message d = handler.obtainMessage(SimpleHandler.THE_PROCESS_END, routeScreenModel);
                handler.sendMessage(d);
                delivered = true;
                // The listener runs on this worker thread, not on the handler's thread. If it
                // throws, including a NullPointerException from a null listener, the exception is
                // swallowed below because delivered is already true.
                onRoutesLoadedListener.onRoutesLoaded(finalMergedList);

            } catch (Exception e) {
                if (delivered)
                    return;
                routeScreenModel.setException(e);
                Message d = handler.obtainMessage(SimpleHandler.THE_PROCESS_CRASH, routeScreenModel);
                handler.sendMessage(d);
            }
        }
    }
}

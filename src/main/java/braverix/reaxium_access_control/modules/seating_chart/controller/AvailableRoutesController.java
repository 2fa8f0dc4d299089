/*
 * Loads pages of routes from the local database and filters route lists for a route picker.
 * fetchRoutesFromDataBase starts a worker thread whose loader reads one page through
 * loadAvailableRoutes. The loader wraps the page and its last-page flag in a RoutesDTO and posts
 * it as a THE_PROCESS_END message to a RoutesListCalculationHandler built around the response
 * listener. markAsSelectedTheFirstRoute and filterRouteList work on lists already loaded, on the
 * caller's thread.
 */
package braverix.reaxium_access_control.modules.seating_chart.controller;

import android.content.Context;
import android.os.Handler;

import braverix.reaxium_access_control.framework.controller.RedController;
import braverix.reaxium_access_control.framework.database.RouteStopUsersDAO;
import braverix.reaxium_access_control.framework.database.paginator.PaginationRequest;
import braverix.reaxium_access_control.framework.database.paginator.PaginationResponse;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.modules.schoolbus.handler.RoutesListCalculationHandler;
import braverix.reaxium_access_control.modules.seating_chart.model.RoutesDTO;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AvailableRoutesController extends RedController {

    private RoutesDTO routesDTO;
    private RouteStopUsersDAO routeStopUsersDAO;

    public AvailableRoutesController(Context context, OnControllerResponseListener onControllerResponseListener) {
        super(context, onControllerResponseListener);
        routeStopUsersDAO = RouteStopUsersDAO.getInstance(context);
    }

    public PaginationResponse<Routes> loadAvailableRoutes(PaginationRequest pageable) {
        return routeStopUsersDAO.getRoutesPaginated(pageable);
    }

    public void fetchRoutesFromDataBase(PaginationRequest pageable) {
        // Each call creates its own handler and thread, so pages from overlapping calls may arrive
        // in either order.
        RouteScreenDataLoader routeScreenDataLoader = new RouteScreenDataLoader(new RoutesListCalculationHandler(getOnResponseListener()), pageable);
        new Thread(routeScreenDataLoader).start();
    }

    private List<Routes> getRouteRegisteredOnDataBase() {
        List<Routes> routesRegistered = routeStopUsersDAO.getRoutesRegistered();
        return routesRegistered != null ? routesRegistered : new ArrayList<>();
    }

    public void markAsSelectedTheFirstRoute(RoutesDTO routesDTO) {
        // Only the first route is flagged, and flags already set on other routes stay as they are.
        // An empty list is left untouched.
        if (!routesDTO.getAvailableRoutes().isEmpty()) {
            routesDTO.getAvailableRoutes().get(0).setSelected(true);
        }
    }

    public List<Routes> filterRouteList(List<Routes> routesSource, String queryFilter) {
        List<Routes> filteredResult = new LinkedList<>();

        // A blank query returns the source list itself, not a copy. The match below uses the query
        // lowercased but untrimmed, so surrounding spaces take part in it. A null query throws
        // here.
        if("".equals(queryFilter.trim())){
            return routesSource;
        }else{
            for (Routes oRoute : routesSource){
                // A route is kept when its name or, failing that, its number contains the query,
                // ignoring case. The else branch keeps a route from being added twice. For
                // example, query "b12" keeps a route numbered "B12-A" even when its name lacks it.
                if (oRoute.getRouteName().toLowerCase().indexOf( queryFilter.toLowerCase() ) > -1){
                    filteredResult.add( oRoute );
                }else{
                    if (oRoute.getRouteNumber().toLowerCase().indexOf( queryFilter.toLowerCase() ) > -1){
                        filteredResult.add( oRoute );
                    }
                }
            }
            return filteredResult;
        }
    }

    class RouteScreenDataLoader implements Runnable {

        Handler handler;
        PaginationRequest paginationRequest;

        public RouteScreenDataLoader(Handler handler, PaginationRequest pageable) {
            this.handler = handler;
            this.paginationRequest = pageable;
        }

        @Override
        public void run() {
            try {
                RoutesDTO routesDTO = new RoutesDTO();
                PaginationResponse<Routes> response = loadAvailableRoutes(paginationRequest);
                routesDTO.setLastRecords(response.isLastPage());
                routesDTO.setAvailableRoutes(response.getData());
                handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_END, routesDTO));
            } catch (Exception e) {
                // A failure is rethrown on the worker thread, and the handler receives no message
                // in that case.
                throw new RuntimeException("Error loading the available routes on system", e);
            }
        }
    }
}

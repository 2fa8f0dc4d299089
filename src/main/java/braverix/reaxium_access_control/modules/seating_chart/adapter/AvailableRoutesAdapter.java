/*
 * Lists routes in a RecyclerView, with one row per route plus one extra footer row that asks for
 * more routes. getItemViewType picks a view type from each route's type, and onCreateViewHolder
 * inflates the matching layout into a RouteHolder. Tapping a route row marks it selected and every
 * other route unselected, redraws the list and reports the route to OnRouteSelectedCallback. The
 * two-argument refreshData also sets isLastRecord, which decides whether the footer still shows
 * its show-more button.
 */
package braverix.reaxium_access_control.modules.seating_chart.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.modules.schoolbus.holder.RouteHolder;
import braverix.reaxium_access_control.modules.seating_chart.callbacks.OnRouteSelectedCallback;

import java.util.ArrayList;
import java.util.List;

public class AvailableRoutesAdapter extends RecyclerView.Adapter<RouteHolder> {

    private final static String TAG = GGGlobalValues.TRACE_ID;
    private List<Routes> routeList;
    private Context context;
    private int selectedItem;
    /**
     * View type codes returned by getItemViewType: FOOTER_VIEW marks the extra last row, and the
     * other three choose the route layout.
     */
    private final static int PICK_UP = 1;
    private final static int DROP_OFF = 2;
    private final static int CRISIS_ROUTE = 3;
    private final static int FOOTER_VIEW = 4;
    private OnRouteSelectedCallback routeSelectedCallback;
    /**
     * When true, the footer row hides its show-more button; only the two-argument refreshData
     * changes it.
     */
    private boolean isLastRecord = false;

    public AvailableRoutesAdapter(Context context, List<Routes> routeList, OnRouteSelectedCallback onRouteSelectedCallback) {
        super();
        this.routeList = routeList;

        // A null list becomes empty, so getItemCount returns 1 and only the footer row is shown.
        if (this.routeList == null) {
            this.routeList = new ArrayList<>();
        }
        this.context = context;
        this.routeSelectedCallback = onRouteSelectedCallback;
        selectedItem = 0;
    }

    @Override
    public RouteHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = null;

        // Each view type code from getItemViewType has its own layout, and all four are wrapped in
        // the same RouteHolder.
        switch (viewType) {
            case PICK_UP:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.seating_chart_route_selection_pickup_list_item, null);
                break;
            case DROP_OFF:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.route_selection_dropdown_list_item, null);
                break;
            case CRISIS_ROUTE:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.route_selection_crisis_route_list_item, null);
                break;
            case FOOTER_VIEW:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.footer_show_more_button_list_item, null);
                break;
        }

        return new RouteHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RouteHolder holder, int position) {
        // Positions below the list size are routes, and the single position equal to the size is
        // the footer: with 3 routes, position 3 takes the else branch.
        if (position < routeList.size()) {
            final Routes routes = routeList.get(position);

            String capitalizedRoute = GGUtil.capitalize(GGUtil.getWordMeaning(context.getString(R.string.route), context));

            holder.routeInfo.setText(capitalizedRoute + " " + routes.getRouteNumber() + ", " + routes.getRouteName());

            holder.routeSchedule.setText(GGUtil.getTimeFormatted(routes.getRouteDateInit()) + "-" + GGUtil.getTimeFormatted(routes.getRouteDateEnd()));

            // Background and favorite icon are set in both branches, so a recycled holder does not
            // keep the previous route's highlight or tint.
            if (routes.isSelected()) {
                holder.allContainer.setBackgroundColor(context.getResources().getColor(R.color.yellow_300));
            } else {
                holder.allContainer.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            if (routes.isFavorite()) {
                holder.favoriteRouteImage.setVisibility(View.VISIBLE);
                holder.favoriteRouteImage.setColorFilter(Color.YELLOW);
            } else {
                holder.favoriteRouteImage.setVisibility(View.GONE);
                holder.favoriteRouteImage.setColorFilter(ContextCompat.getColor(context, R.color.softGray));
            }

            holder.allContainer.setOnClickListener(view -> {
                Log.i(TAG, "Click on the route id: " + routes.getRouteId());
                List<Routes> refreshData = new ArrayList<>();
                for (Routes routeSaved : routeList) {

                    // Route ids are compared by intValue because == on two boxed Integers compares
                    // object identity; every route is rewritten so only routes with the tapped id
                    // stay selected. The shared Routes objects are changed in place before the
                    // list is redrawn and the callback is told.
                    if (routeSaved.getRouteId().intValue() == routes.getRouteId().intValue()) {
                        routeSaved.setSelected(true);
                    } else {
                        routeSaved.setSelected(false);
                    }
                    refreshData.add(routeSaved);
                }

                refreshData(refreshData);
                routeSelectedCallback.onRouteSelected(routes);
            });
        } else {
            if (!isLastRecord) {
                holder.refreshButton.setVisibility(View.VISIBLE);
                // The footer hands the request to the callback and keeps no paging state of its
                // own besides isLastRecord.
                holder.refreshButton.setOnClickListener(view -> routeSelectedCallback.onMoreRoutesRequested());
            } else {
                holder.refreshButton.setVisibility(View.GONE);
            }
        }
    }

    public void refreshData(List<Routes> routes) {
        this.routeList = routes;
        notifyDataSetChanged();
    }

    public void refreshData(List<Routes> routes, boolean isLastRecord) {
        this.routeList = routes;
        this.isLastRecord = isLastRecord;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // the extra last position holds the "show more" footer
        if (position == routeList.size()) return FOOTER_VIEW;

        // Route types 3 and 4 share the crisis layout, and any other unknown type falls back to
        // pick-up; the footer check above must come first because get(size) would be out of range.
        switch (routeList.get(position).getRouteType()) {
            case 1:
                return PICK_UP;

            case 2:
                return DROP_OFF;

            case 3:
                return CRISIS_ROUTE;

            case 4:
                return CRISIS_ROUTE;

            default:
                return PICK_UP;
        }
    }

    @Override
    public int getItemCount() {
        // One more than the route count, to make room for the footer row.
        return routeList.size() + 1;
    }
}

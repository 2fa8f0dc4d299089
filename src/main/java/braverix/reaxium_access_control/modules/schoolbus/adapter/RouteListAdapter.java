package braverix.reaxium_access_control.modules.schoolbus.adapter;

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
import braverix.reaxium_access_control.framework.listeners.OnRouteSelectedListener;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.modules.schoolbus.holder.RouteHolder;
import braverix.reaxium_access_control.modules.schoolbus.listeners.OnRouteCheckedChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the routes a driver can run, plus a footer row that asks for the next page. In the normal
 * mode a tap selects one route; in merge mode a tap checks or unchecks a route, so several routes
 * can be run together, and each checked route is tinted with the colour of its line on the map. A
 * long press asks to simulate the route.
 */
public class RouteListAdapter extends RecyclerView.Adapter<RouteHolder> {

    private final static String TAG = GGGlobalValues.TRACE_ID;
    private final static int PICK_UP = 1;
    private final static int DROP_OFF = 2;
    private final static int CRISIS_ROUTE = 3;
    private final static int FOOTER_VIEW = 4;

    private Context context;
    private List<Routes> routeList;
    private OnRouteSelectedListener onRouteSelectedListener;
    private OnRouteCheckedChangeListener onRouteCheckedChangeListener;
    private boolean isMergeMode;
    private boolean isLastRecord = false;
    private boolean showFooterButton = true;
    private Map<Long, Integer> routeColors = new HashMap<>();

    public RouteListAdapter(Context context, List<Routes> routeList, OnRouteSelectedListener onRouteSelectedListener,
                            boolean isMergeMode, OnRouteCheckedChangeListener onRouteCheckedChangeListener) {
        super();
        this.context = context;
        // A null list becomes empty, so only the footer row is shown.
        this.routeList = routeList != null ? routeList : new ArrayList<>();
        this.onRouteSelectedListener = onRouteSelectedListener;
        this.isMergeMode = isMergeMode;
        this.onRouteCheckedChangeListener = onRouteCheckedChangeListener;
    }

    @Override
    public RouteHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;

        switch (viewType) {
            case DROP_OFF:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.route_selection_dropdown_list_item, parent, false);
                break;
            case CRISIS_ROUTE:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.route_selection_crisis_route_list_item, parent, false);
                break;
            case FOOTER_VIEW:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.footer_show_more_button_list_item, parent, false);
                break;
            default:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.seating_chart_route_selection_pickup_list_item, parent, false);
                break;
        }

        return new RouteHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RouteHolder holder, int position) {
        // The footer is the position after the last route.
        if (position < routeList.size()) {
            final Routes route = routeList.get(position);

            String capitalizedRoute = GGUtil.capitalize(GGUtil.getWordMeaning(context.getString(R.string.route), context));
            holder.routeInfo.setText(capitalizedRoute + " " + route.getRouteNumber() + ", " + route.getRouteName());
            holder.routeSchedule.setText(GGUtil.getTimeFormatted(route.getRouteDateInit()) + "-" + GGUtil.getTimeFormatted(route.getRouteDateEnd()));

            holder.allContainer.setBackgroundColor(getRowColor(route));

            if (holder.favoriteRouteImage != null) {
                if (route.isFavorite()) {
                    holder.favoriteRouteImage.setVisibility(View.VISIBLE);
                    holder.favoriteRouteImage.setColorFilter(Color.YELLOW);
                } else {
                    holder.favoriteRouteImage.setVisibility(View.GONE);
                    holder.favoriteRouteImage.setColorFilter(ContextCompat.getColor(context, R.color.softGray));
                }
                holder.favoriteRouteImage.setOnClickListener(view -> onRouteSelectedListener.onRouteFavorite(route));
            }

            holder.allContainer.setOnClickListener(view -> {
                Log.i(TAG, "Click on the route id: " + route.getRouteId());
                if (isMergeMode) {
                    checkRoute(route);
                } else {
                    selectRoute(route);
                }
            });

            holder.allContainer.setOnLongClickListener(view -> {
                onRouteSelectedListener.onSimulateRouteSelected(route);
                return true;
            });

        } else if (holder.refreshButton != null) {
            // The footer button stays hidden after the last page, or while the caller hides it.
            if (showFooterButton && !isLastRecord) {
                holder.refreshButton.setVisibility(View.VISIBLE);
                holder.refreshButton.setOnClickListener(view -> onRouteSelectedListener.onMoreRoutesRequested());
            } else {
                holder.refreshButton.setVisibility(View.GONE);
            }
        }
    }

    //**********************************************************************************************

    /**
     * Selected rows are yellow, or in merge mode the colour of the route's line when it has one;
     * the other rows are white.
     */
    private int getRowColor(Routes route) {
        if (route.isSelected()) {
            if (isMergeMode && routeColors.containsKey(route.getRouteId())) {
                return routeColors.get(route.getRouteId());
            }
            return context.getResources().getColor(R.color.yellow_300);
        }
        return context.getResources().getColor(R.color.white);
    }

    //**********************************************************************************************

    /**
     * Normal mode: exactly one route ends up selected, matched by id, and the listener is told
     * after the list is redrawn.
     */
    private void selectRoute(Routes route) {
        for (Routes routeSaved : routeList) {
            routeSaved.setSelected(routeSaved.getRouteId().longValue() == route.getRouteId().longValue());
        }
        notifyDataSetChanged();
        onRouteSelectedListener.onRouteSelected(route);
    }

    //**********************************************************************************************

    /**
     * Merge mode: the route flips between checked and unchecked. The check listener hears the new
     * state before the selection listener, which reads the checked routes back from the list.
     */
    private void checkRoute(Routes route) {
        boolean isChecked = !route.isSelected();
        route.setSelected(isChecked);
        Routes.toggleSelected(route.getRouteId());
        if (!isChecked) {
            routeColors.remove(route.getRouteId());
        }
        notifyDataSetChanged();
        onRouteCheckedChangeListener.onRouteCheckedChange(route, isChecked);
        onRouteSelectedListener.onRouteSelected(route);
    }

    //**********************************************************************************************

    public void refreshData(List<Routes> routes) {
        this.routeList = routes;
        notifyDataSetChanged();
    }

    /**
     * Use this overload when a page arrives, so the footer knows whether more routes exist.
     */
    public void refreshData(List<Routes> routes, boolean isLastRecords) {
        this.routeList = routes;
        this.isLastRecord = isLastRecords;
        notifyDataSetChanged();
    }

    /**
     * Shows routes loaded while merge mode is on; they are flagged as multi-route, and their
     * checked state is kept as the routes carry it.
     */
    public void refreshDataWithMultiple(List<Routes> routes) {
        for (Routes route : routes) {
            route.setMultiRoute(true);
        }
        this.routeList = routes;
        notifyDataSetChanged();
    }

    /**
     * Switching the mode drops the route colours, which belong to the merge selection.
     */
    public void setMergeMode(boolean isMergeMode) {
        this.isMergeMode = isMergeMode;
        this.routeColors.clear();
        notifyDataSetChanged();
    }

    public void setRouteColors(Map<Long, Integer> routeColors) {
        this.routeColors = routeColors != null ? routeColors : new HashMap<>();
    }

    public void setShowFooterButton(boolean showFooterButton) {
        this.showFooterButton = showFooterButton;
        notifyDataSetChanged();
    }

    //**********************************************************************************************

    @Override
    public int getItemViewType(int position) {
        // the extra last position holds the "show more" footer
        if (position == routeList.size()) return FOOTER_VIEW;

        // Types 3 and 4 share the crisis layout. Any other type falls back to the pickup layout.
        switch (routeList.get(position).getRouteType()) {
            case 2:
                return DROP_OFF;
            case 3:
            case 4:
                return CRISIS_ROUTE;
            default:
                return PICK_UP;
        }
    }

    @Override
    public int getItemCount() {
        return routeList.size() + 1;
    }
}

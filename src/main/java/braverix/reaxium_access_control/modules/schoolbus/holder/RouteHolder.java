package braverix.reaxium_access_control.modules.schoolbus.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;

/**
 * Row holder for one route in a route list, or for the list's "show more" footer. Route rows and
 * the footer use different layouts, so every view a layout lacks is left null.
 */
public class RouteHolder extends RecyclerView.ViewHolder {

  public View allContainer;
  public TextView routeInfo;
  public TextView routeSchedule;
  public ImageView favoriteRouteImage;
  public View refreshButton;

  public RouteHolder(View view) {
    super(view);
    setViews(view);
  }

  private void setViews(View view) {
    allContainer = view.findViewById(R.id.allContainer);
    routeInfo = view.findViewById(R.id.route_info);
    routeSchedule = view.findViewById(R.id.route_schedule);
    favoriteRouteImage = view.findViewById(R.id.favorite_route_image);
    refreshButton = view.findViewById(R.id.show_more_button);
  }

}

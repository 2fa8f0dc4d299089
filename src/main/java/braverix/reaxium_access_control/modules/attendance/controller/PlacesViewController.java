/*
 * Supplies places stored on the device for place selection, and its SelectPlaceAdapter is handed
 * to the base view controller. getPlacesInDevice asks PlacesDAO for all places, passing
 * "place_name". getPlacesInTheDeviceFiltered forwards the filter text to the DAO unchanged.
 */
package braverix.reaxium_access_control.modules.attendance.controller;

import android.content.Context;

import braverix.reaxium_access_control.framework.controller.T4SSViewController;
import braverix.reaxium_access_control.modules.attendance.adapter.SelectPlaceAdapter;
import braverix.reaxium_access_control.modules.attendance.database.places.dao.PlacesDAO;
import braverix.reaxium_access_control.modules.attendance.model.Places;

import java.util.List;

public class PlacesViewController extends T4SSViewController {

  private PlacesDAO placesDAO;

  public PlacesViewController(
    Context context,
    SelectPlaceAdapter selectPlaceAdapter
  ) {
    super(context, selectPlaceAdapter);
    placesDAO = PlacesDAO.getInstance(context);
  }

  public List<Places> getPlacesInDevice() {
    return placesDAO.getPlaces("place_name");
  }

  public List<Places> getPlacesInTheDeviceFiltered(String filter) {
    return placesDAO.getAllPlacesFiltered(filter);
  }
}

/*
 * Binds one crisis event to a RecyclerView row. The constructor looks up the five views once, and
 * setDetails refills the title, location, administrator and contact lines from the event each time
 * the row is rebound.
 */
package braverix.reaxium_access_control.modules.crixis_module.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisEvent;

import java.util.Locale;

public class CrisisEventsHolder extends RecyclerView.ViewHolder {

  public LinearLayout crisisEventContainer;
  public TextView crisisEventTitle;
  public TextView crisisEventDestination;
  public TextView crisisEventDetails;
  public TextView crisisEventAdmin;

  public CrisisEventsHolder (View view){
    super(view);
    setViews(view);
  }

  private void setViews(View view){
    crisisEventContainer = view.findViewById(R.id.crisis_event_container);
    crisisEventTitle = view.findViewById(R.id.crisis_event_title);
    crisisEventDestination = view.findViewById(R.id.crisis_event_destination);
    crisisEventDetails = view.findViewById(R.id.crisis_event_details);
    crisisEventAdmin = view.findViewById(R.id.crisis_event_admin);
  }

  /**
   * The title joins type and date time around an @ sign. getCrisisDestination() must return an
   * object here, since its name is read with no null check, and getType() must be non-null because
   * equals is called on it below.
   */
  public void setDetails(CrisisEvent crisisEvent){
    crisisEventTitle.setText(String.format(Locale.US, "%s @ %s", crisisEvent.getType(), crisisEvent.getDateTime()));
    crisisEventDestination.setText(String.format(Locale.US, "Location : %s", crisisEvent.getCrisisDestination().getDestinationName()));
    crisisEventAdmin.setText(String.format(Locale.US, "Administrator : %s", crisisEvent.getAdministratorFullName()));

    // Contact info is only shown for reunification events
    if(crisisEvent.getType().equals("Reunification")){
      // The branch is taken only on an exact, case-sensitive match with Reunification; contact
      // name and phone number are joined by a single space.
      crisisEventDetails.setText(String.format(Locale.US, "Contact Info : %s %s", crisisEvent.getContactFullName(), crisisEvent.getContactPhoneNumber()));
    }else{
      // Clearing the text matters because a recycled row may still show the contact line of an
      // earlier Reunification event.
      crisisEventDetails.setText("");
    }
  }
}

/*
 * Shows a crisis summary with the crisis name, four counters and a live network indicator.
 * initValues takes the crisis in session and, when there is one, shows its name and posts the
 * crisis to an endpoint listing identifications that are not reunified. The returned list is
 * stored and tallied by user type into the student, employee, contact and released counters.
 * onCreateView adds a connection observer, tied to the view's lifecycle, that redraws the icon and
 * status text. Back navigation swaps in the teacher home fragment and passes the session user
 * along.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.google.common.reflect.TypeToken;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.http.APICaller;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.NetworkUtil;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.modules.crixis_module.activity.CrisisTeachersModuleSelectionActivity;
import braverix.reaxium_access_control.modules.crixis_module.constant.CrisisConstants;
import braverix.reaxium_access_control.modules.crixis_module.controller.CrisisPersonIdentificationController;
import braverix.reaxium_access_control.modules.crixis_module.model.Crisis;
import braverix.reaxium_access_control.modules.crixis_module.model.PersonToReunification;
import braverix.reaxium_access_control.modules.synchronize.receiver.ConnectionLiveData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CrisisCountersFragment extends CrisisForTeachersBaseFragment
{

  @BindView(R.id.connectionStatus)
  public TextView connectionStatus;
  @BindView(R.id.connectionIcon)
  public ImageView connectionIcon;
  @BindView(R.id.crisis_name)
  public TextView crisisName;
  @BindView(R.id.checkedInStudents)
  public TextView checkedInStudents;
  @BindView(R.id.checkedInEmployees)
  public TextView checkedInEmployees;
  @BindView(R.id.checkedInContacts)
  public TextView checkedInContacts;
  @BindView(R.id.releasedCounter)
  public TextView releasedCounter;
  
  private LinearLayoutManager linearLayoutManager;
  private Crisis crisisInSession;
  private CrisisPersonIdentificationController crisisPersonIdentificationController;
  /**
   * Replaced with the list from the API on each successful call, so it holds the latest response
   * rather than accumulating entries.
   */
  List<PersonToReunification> personToReunificationList = new ArrayList<>();

  @Override
  public String getMyTag()
  {
    return CrisisCountersFragment.class.getName();
  }

  @Override
  protected Integer getFragmentLayout()
  {
    return R.layout.crisis_counters_fragment;
  }

  @Override
  protected void initValues()
  {
    super.initValues();

    crisisInSession = getCrisisInSession();
    crisisPersonIdentificationController = new CrisisPersonIdentificationController(getActivity());
    linearLayoutManager = new LinearLayoutManager(getActivity());
    // With no crisis in session there is no API call, and the name and counters keep whatever the
    // layout shows.
    if (crisisInSession != null)
    {
      crisisName.setText(crisisInSession.getCrisisName());
      calculatePassengerList();
    }
    
  }

  @Override
  protected void setViews(View view)
  {
    
    
    
  }

  @Override
  protected void setViewsEvents()
  {
   
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public void clearAllViewComponents()
  {

  }

  @Override
  public Integer getToolbarTitle()
  {
    return null;
  }

  /**
   * Returning true marks the back press as handled here. The host activity must be a
   * CrisisTeachersModuleSelectionActivity or the cast throws.
   */
  @Override
  public Boolean onBackPressed()
  {
    Bundle bundle = new Bundle();
    bundle.putSerializable("USER_IN_SESSION", getUserInSession());
    CrisisTeachersModuleSelectionActivity moduleSelectionActivity = (CrisisTeachersModuleSelectionActivity) getActivity();
    moduleSelectionActivity.runMyFragment(new CrisisTeacherHomeFragment(), bundle);
    return true;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Returning false leaves every key event unhandled by this fragment.
    return false;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The observer is bound to the view lifecycle owner, so it stops delivering updates once the
    // view is destroyed and cannot touch released views.
    ConnectionLiveData connectionLiveData = new ConnectionLiveData(getContext());
    connectionLiveData.observe(getViewLifecycleOwner(), connection -> {
      if (connection.isConnected()) {

        // connection type 1 and 2 are passed through to the icon update as-is
        switch (connection.getType()){

          // A connection of any other type leaves the icon and status text as they were.
          case NetworkUtil.TYPE_WIFI: {

            GGUtil.updateIcon(connection.getSignalStrength(), NetworkUtil.TYPE_WIFI,
                    getContext(), connectionIcon, connectionStatus);

          } break;

          case NetworkUtil.TYPE_MOBILE: {

            GGUtil.updateIcon(connection.getSignalStrength(), NetworkUtil.TYPE_MOBILE,
                    getContext(), connectionIcon,connectionStatus);

          } break;
        }

      } else {
        // When disconnected, the icon, the offline label and the red text colour are set together
        // so the indicator never shows a mixed state.
        connectionIcon.setImageDrawable(getContext().getDrawable(R.drawable.icons8_wi_fi_off));
        connectionStatus.setText(getContext().getString(R.string.offline));
        connectionStatus.setTextColor(getContext().getResources().getColor(R.color.red));
      }
    });
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  private void calculatePassengerList()
  {
    showProgressDialog("");
    // The anonymous TypeToken subclass keeps the full generic type, so APICaller can deserialize
    // the response as ApiResponse of PersonToReunification.
    Type type = new TypeToken<ApiResponse<PersonToReunification>>() {}.getType();
    // The crisis in session is the request payload, and the progress dialog opened above is closed
    // in both onSuccess and onError.
    new APICaller(getActivity(), type).callAPI("crisis/traffic/Identification/getIdentificationsNotReunified", crisisInSession,new OnApiServiceResponse() {
      @Override
      public void inProgress()
      {
      }

      @Override
      public void onSuccess(List<?> responseObject) {
        // The elements are whatever APICaller built for the type token passed in above.
        personToReunificationList = (List<PersonToReunification>) responseObject;
        setCrisisCounters(personToReunificationList);
        hideProgressDialog();
      }

      @Override
      public void onError(String message) {
        // On error the dialog closes but the counters keep their previous values and no message is
        // shown.
        hideProgressDialog();
      }
    });
  }

  /**
   * Counting example: three student entries with one reunified, two contacts and one entry of any
   * other type show students 3, employees 1, contacts 2, released 1. Every user type that is
   * neither student nor contact counts as an employee.
   */
  private void setCrisisCounters(List<PersonToReunification> identificationsAvailable){
    // A null list leaves the counters untouched, while an empty list sets all four to 0.
    if(identificationsAvailable != null){
      int students = 0;
      int employees =0;
      int contacts = 0;
      int released = 0;
      for(PersonToReunification identification : identificationsAvailable){
        if(identification.getUser_type_id() == CrisisConstants.STUDENT_TO_REUNIFICATION){
          students ++;
          // Released counts only students in the reunified status; contacts and employees never
          // add to it.
          if (identification.getPerson_status_id() == CrisisConstants.CRISIS_STATUS_REUNIFIED) {
          released ++;
          }
        }else if( identification.getUser_type_id() == CrisisConstants.CONTACT_TO_REUNIFICATION){
          contacts ++;

        }else{
          employees ++;
        }

      }
      // Adding "" turns the count into a String. Passing the bare int to setText would call the
      // overload that treats it as a string resource id.
      checkedInStudents.setText(students+"");
      checkedInEmployees.setText(employees+"");
      checkedInContacts.setText(contacts+"");
      releasedCounter.setText(released+"");
    }

  }



}

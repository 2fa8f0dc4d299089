/*
 * Lets the operator pick a passenger of the selected bus route by name or document id and record a
 * pick-up or drop-off by hand. onCreate binds the views, builds the list adapter and starts a
 * worker thread (ManualAccessInfoLoader) that queries the route's passengers and posts them to
 * PassengerListResolverHandler, which fills the list and hides the loader. Typing in the search
 * field re-runs the same route filter on the UI thread, and clicking a row shows that passenger's
 * details and photo. The details panel then enables either pick-up or drop-off according to
 * whether the passenger is already recorded on board. setDialogControllers has to run before the
 * dialog is created, because the route queries read busScreenHolder and the photo load uses
 * mImageLoader.
 */
package braverix.reaxium_access_control.modules.schoolbus.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.wang.avi.AVLoadingIndicatorView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.enums.AccessType;
import braverix.reaxium_access_control.framework.adapter.StudentSearchResultAdapter;
import braverix.reaxium_access_control.framework.database.AccessControlDAO;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.database.RouteStopUsersDAO;
import braverix.reaxium_access_control.framework.dialog.SiblingDialog;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.model.AccessControl;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.listeners.OnUserClickListener;
import braverix.reaxium_access_control.modules.schoolbus.controller.SchoolBusAccessController;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManualAccessControlInBusDialog extends SiblingDialog {

  private Context mContext;

  private ImageLoader mImageLoader;

  private LinearLayout closeDialog;

  private LinearLayout passengerInformationContainer;

  private RelativeLayout pickUpContainer;

  private RelativeLayout dropOffContainer;

  private TextView passengerFullName;

  private TextView passengerID;

  private TextView passengerDepartment;

  private TextView passengerBusinessName;

  private TextView emptyFieldForSearchList;

  private ProgressBar progressDialog;

  private EditText searchStudentField;

  private RecyclerView passengersRegisteredList;

  private AVLoadingIndicatorView loaderAnimation;

  private LinearLayout loaderContainer;

  private ImageView passengerPhoto;

  private StudentSearchResultAdapter studentSearchResultAdapter;

  /**
   * The passenger last clicked in the list. It stays null until a row is clicked, and
   * runAccessProcess does nothing while it is null; the photo callback compares against it by
   * reference.
   */
  private User userSelectedFromSearchBar;

  /**
   * The list whose positions match the rows the adapter shows, so a clicked position indexes
   * straight into it; it is reassigned to each new result, and refreshList is called after every
   * change so the two stay aligned.
   */
  private List<User> usersFromTheSearchBar = new ArrayList<>();

  /**
   * Result of the most recent search-field query, kept apart so an empty result can be detected
   * before it replaces the displayed list.
   */
  private List<User> searchHelperList = new ArrayList<>();

  private SchoolBusAccessController schoolBusAccessController;

  private BusScreenHolder busScreenHolder;

  private ReaxiumUsersDAO reaxiumUsersDAO;

  private AccessControlDAO accessControlDAO;

  private RouteStopUsersDAO routeStopUsersDAO;

  /**
   * Photos already fetched, keyed by user id, so selecting the same passenger again skips the
   * network request; entries live as long as the dialog.
   */
  private Map<Long, Bitmap> passengerPhotosAlReadyLoaded = new HashMap<>();

  /**
   * Receives the worker thread's result or crash message and applies it to the views.
   */
  private PassengerListResolverHandler passengerListResolverHandler = new PassengerListResolverHandler();

  /**
   * Each constructor fetches the three DAO singletons from the context; the access controller,
   * screen holder and image loader arrive later through setDialogControllers.
   */
  public ManualAccessControlInBusDialog(Context context) {
    super(context);
    mContext = context;
    this.reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(context);
    this.accessControlDAO = AccessControlDAO.getInstance(context);
    this.routeStopUsersDAO = RouteStopUsersDAO.getInstance(context);
  }

  public ManualAccessControlInBusDialog(Context context, int themeResId) {
    super(context, themeResId);
    mContext = context;
    this.reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(context);
    this.accessControlDAO = AccessControlDAO.getInstance(context);
    this.routeStopUsersDAO = RouteStopUsersDAO.getInstance(context);
  }

  protected ManualAccessControlInBusDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
    mContext = context;
    this.reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(context);
    this.accessControlDAO = AccessControlDAO.getInstance(context);
    this.routeStopUsersDAO = RouteStopUsersDAO.getInstance(context);
  }


  /**
   * Supplies the route and trace holder used by every access-record query and the controller that
   * performs the access, and takes the shared Volley image loader used for passenger photos.
   */
  public void setDialogControllers(SchoolBusAccessController schoolBusAccessController,
                                   BusScreenHolder busScreenHolder){
    this.schoolBusAccessController = schoolBusAccessController;
    this.busScreenHolder = busScreenHolder;
    mImageLoader = MySingletonUtil.getInstance(mContext).getImageLoader();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.manual_access_for_passangers);
    setViews();
    // Hides the soft keyboard whenever the dialog appears.
    setOnShowListener(
            new OnShowListener() {
              @Override
              public void onShow(DialogInterface dialog) {
                GGUtil.hideKeyboard(mContext);
              }
            });
  }

  private void setViews() {
    closeDialog = (LinearLayout) findViewById(R.id.backButton);
    closeDialog.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismissThisDialog();
      }
    });

    passengerInformationContainer = (LinearLayout) this.findViewById(R.id.passengerInformationContainer);
    progressDialog = (ProgressBar) findViewById(R.id.user_image_loader);
    passengerFullName = (TextView) this.findViewById(R.id.passengerFullName);
    passengerID = (TextView) this.findViewById(R.id.passengerID);
    passengerPhoto = (ImageView) this.findViewById(R.id.passengerImage);
    passengerDepartment = (TextView) this.findViewById(R.id.passengerDepartment);
    passengerBusinessName = (TextView) this.findViewById(R.id.passengerBusinessName);

    emptyFieldForSearchList = (TextView) this.findViewById(R.id.emptyList);

    pickUpContainer = (RelativeLayout) this.findViewById(R.id.pickUpContainer);
    dropOffContainer = (RelativeLayout) this.findViewById(R.id.dropOffCOntainer);

    passengersRegisteredList = (RecyclerView) this.findViewById(R.id.passenger_list);
    passengersRegisteredList.setLayoutManager(new LinearLayoutManager(mContext));

    loaderAnimation = (AVLoadingIndicatorView) this.findViewById(R.id.loaderAnimation);
    loaderContainer = (LinearLayout) this.findViewById(R.id.loadingContainer);

    searchStudentField = (EditText) this.findViewById(R.id.passenger_name_or_id);
    searchStudentField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke runs three database queries on the UI thread (filtered users, route
        // membership, on-board records) and keeps only route passengers. For an empty result, the
        // list currently displayed is cleared instead, so the adapter shows no rows.
        searchHelperList = getUsersOFTheRoute(s.toString());
        if (searchHelperList != null && !searchHelperList.isEmpty()) {
          usersFromTheSearchBar = searchHelperList;
        } else {
          usersFromTheSearchBar.clear();
        }
        studentSearchResultAdapter.refreshList(usersFromTheSearchBar);
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    });

    // Pick-up and drop-off share one routine; refreshOnBoardPanel makes only the button that fits
    // the passenger's on-board state clickable.
    pickUpContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        runAccessProcess();
      }
    });

    dropOffContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        runAccessProcess();
      }
    });

    loadAdapters();
  }

  /**
   * Marks the selected passenger's access as a document-id access, hands it to the controller
   * through its no-security path, and then recomputes the pick-up and drop-off buttons from the
   * access records read after that call.
   */
  void runAccessProcess() {
    if (userSelectedFromSearchBar != null) {
      // mark the access as made by document id
      userSelectedFromSearchBar
              .setAccessTypeId(AccessType.DOCUMENT_ID.getAccessTypeId());
      userSelectedFromSearchBar
              .setAccessTypeName(AccessType.DOCUMENT_ID.getAccessTypeName());

      // Run Access Shared Process
      schoolBusAccessController.executeUserAccessWithoutSecurity(userSelectedFromSearchBar, busScreenHolder);
      refreshOnBoardPanel(userSelectedFromSearchBar);
    }
  }

  private void loadAdapters(){

    // The click callback reads usersFromTheSearchBar by position, so it depends on the adapter
    // being refreshed with that same list after every change.
    this.studentSearchResultAdapter = new StudentSearchResultAdapter(mContext, new OnUserClickListener() {
      @Override
      public void onUserClicked(int position) {
        userSelectedFromSearchBar = usersFromTheSearchBar.get(position);
        loadPassengerSelected(userSelectedFromSearchBar);
      }

      @Override
      public void onUserClicked(int position, String listName) {
      }

      @Override
      public void onMoreUsersRequest() {
      }
    }, this.usersFromTheSearchBar);

    passengersRegisteredList.setAdapter(studentSearchResultAdapter);

    //Get the registered users for filling the passenger list
    ManualAccessInfoLoader manualAccessInfoLoader = new ManualAccessInfoLoader(passengerListResolverHandler);
    loaderAnimation.show();
    loaderContainer.setVisibility(View.VISIBLE);
    Thread t = new Thread(manualAccessInfoLoader);
    t.start();
  }

  /**
   * Replaces the displayed list with the loaded passengers. An empty result shows the empty label,
   * and the list is made INVISIBLE rather than GONE, so it keeps its layout space.
   */
  private void loadRegisteredPassengers(List<User> registeredUsers){

    usersFromTheSearchBar = registeredUsers;

    if(!usersFromTheSearchBar.isEmpty()){
      emptyFieldForSearchList.setVisibility(View.GONE);
      passengersRegisteredList.setVisibility(View.VISIBLE);
    }else{
      emptyFieldForSearchList.setVisibility(View.VISIBLE);
      passengersRegisteredList.setVisibility(View.INVISIBLE);
    }

    studentSearchResultAdapter.refreshList(usersFromTheSearchBar);
  }

  private void dismissThisDialog() {
    dismiss();
  }

  /**
   * Narrows the DAO's text match to users whose id appears in the route's user ids, and flags
   * those with an access record for this route and trace as on board. Example: the filter matches
   * users 5, 7 and 9, the route holds ids 5 and 9, and only 9 has a record, so the result is 5 and
   * 9, with 9 flagged on board. The loader calls this with an empty filter for the initial list.
   */
  private List<User> getUsersOFTheRoute(String filter){

    List<User> usersFiltered = reaxiumUsersDAO.getUserByFilter(filter);
    List<Long> usersIDOfTheRoute = routeStopUsersDAO.getAllUsersIdOfARoute(busScreenHolder.getRouteSelected().getRouteId());
    List<AccessControl> usersABordOfTheBus = accessControlDAO.getWhoIsInTheRoute(busScreenHolder.getRouteSelected().getRouteId(), busScreenHolder.getTraceId());
    List<User> userFilteredAndOnlyFromTheSameRoute = new ArrayList<>();

    if(usersFiltered != null){
      for(User user : usersFiltered){
        if (belongToTheRoute(usersIDOfTheRoute, user)){
          if (isONBoard(usersABordOfTheBus, user)){
            user.setOnBoard(true);
          }
          userFilteredAndOnlyFromTheSameRoute.add(user);
        }
      }
    }

    return userFilteredAndOnlyFromTheSameRoute;
  }

  /**
   * Linear scan comparing ids as primitive longs, because comparing the boxed Long values with ==
   * would test object identity. A null record list means not on board.
   */
  boolean isONBoard(List<AccessControl> usersABordOfTheBus, User user){

    if(usersABordOfTheBus != null){
      for(AccessControl accessControl: usersABordOfTheBus){
        if (accessControl.getUserId().longValue() == user.getUserId().longValue()){
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Same primitive-long comparison as isONBoard; a null id list means the user is not on the
   * route. Together with isONBoard this makes filtering cost users times ids.
   */
  boolean belongToTheRoute(List<Long> usersIdThatBelongToTheRoute, User user){

    if(usersIdThatBelongToTheRoute != null){
      for (Long idUser: usersIdThatBelongToTheRoute) {
        if (user.getUserId().longValue() == idUser.longValue()){
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Fills the details panel, sets the buttons from the passenger's on-board state, and shows the
   * default avatar until a cached or downloaded photo replaces it.
   */
  void loadPassengerSelected(final User passengerSelected) {
    passengerInformationContainer.setVisibility(View.VISIBLE);
    passengerFullName.setText(passengerSelected.getFirstName()
            + " " + passengerSelected.getSecondName() + " " + passengerSelected.getFirstLastName()
            + " " + passengerSelected.getSecondLastName());
    passengerID.setText(passengerSelected.getDocumentId());
    passengerBusinessName.setText(passengerSelected.getBusiness().getBusinessName());

    refreshOnBoardPanel(passengerSelected);

    if (passengerSelected.getDepartment() != null) {
      passengerDepartment.setText(passengerSelected.getDepartment().getDepartmentName());
    } else {
      passengerDepartment.setText("");
    }
    passengerPhoto.setImageResource(R.drawable.user_avatar_thumnail);

    if (passengerSelected.getPhoto() != null && !"".equals(passengerSelected.getPhoto())) {

      if (passengerPhotosAlReadyLoaded.containsKey(passengerSelected.getUserId())) {

        Bitmap passengerPhotoAlReadyLoaded = passengerPhotosAlReadyLoaded
                .get(passengerSelected.getUserId());
        passengerPhoto.setImageBitmap(passengerPhotoAlReadyLoaded);

      } else {
        // Volley may answer first with a null bitmap and again once the download ends, so only
        // non-null bitmaps are cached. The image is applied only if this passenger is still the
        // selected one, so a late reply for an earlier pick cannot overwrite the current photo.
        mImageLoader.get(passengerSelected.getPhoto(), new ImageLoader.ImageListener() {
          @Override
          public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            progressDialog.setVisibility(View.GONE);
            Bitmap bitmap = response.getBitmap();
            if (bitmap != null) {
              passengerPhotosAlReadyLoaded.put(passengerSelected.getUserId(), bitmap);
              if (userSelectedFromSearchBar == passengerSelected) {
                passengerPhoto.setImageBitmap(bitmap);
              }
            }
          }

          @Override
          public void onErrorResponse(VolleyError error) {
            Log.e(GGGlobalValues.TRACE_ID, "", error);
            progressDialog.setVisibility(View.GONE);
          }
        });
      }
    }
    GGUtil.hideKeyboard(passengerInformationContainer,mContext);
  }

  /**
   * Reads the access records of the selected route and trace on every call. When the passenger is
   * on board, drop-off becomes white and clickable and pick-up gray and disabled; otherwise the
   * two are swapped.
   */
  void refreshOnBoardPanel(User passengerSelected) {

    List<AccessControl> usersABordOfTheBus = accessControlDAO.getWhoIsInTheRoute(busScreenHolder.getRouteSelected().getRouteId(), busScreenHolder.getTraceId());
    if (isONBoard(usersABordOfTheBus, passengerSelected)){
      // aboard is on
      dropOffContainer.setBackground(mContext.getResources().getDrawable(R.drawable.btn_rounded_dirt_white));
      dropOffContainer.setClickable(true);
      pickUpContainer.setClickable(false);
      pickUpContainer.setBackground(mContext.getResources().getDrawable(R.drawable.btn_rounded_gray));
    }else{
      dropOffContainer.setBackground(mContext.getResources().getDrawable(R.drawable.btn_rounded_gray));
      dropOffContainer.setClickable(false);
      pickUpContainer.setClickable(true);
      pickUpContainer.setBackground(mContext.getResources().getDrawable(R.drawable.btn_rounded_dirt_white));
    }
  }

  /**
   * Both outcomes hide the loader. A failed load shows an empty list, which also reveals the empty
   * label.
   */
  class PassengerListResolverHandler extends SimpleHandler {

    @Override
    public void operationResult(Object object) {
      ManualAccessModel manualAccessModel = (ManualAccessModel) object;
      loadRegisteredPassengers(manualAccessModel.getUsers());
      loaderAnimation.hide();
      loaderContainer.setVisibility(View.GONE);
    }

    @Override
    public void errors(Object params) {
      Log.e(GGGlobalValues.TRACE_ID, "Passenger list could not be loaded");
      loadRegisteredPassengers(new ArrayList<User>());
      loaderAnimation.hide();
      loaderContainer.setVisibility(View.GONE);
    }
  }

  /**
   * Extract information from the database
   * user list who are expected to aboard the bus
   */
  class ManualAccessInfoLoader implements Runnable {
    private Handler handler;

    public ManualAccessInfoLoader(Handler handler) {
      this.handler = handler;
    }

    /**
     * Runs on the worker thread and only does database work; the views are touched later by the
     * handler. Any exception, including one from an unset screen holder, is sent as a crash
     * message instead of ending the thread silently.
     */
    public void run() {
      ManualAccessModel manualAccessModel = new ManualAccessModel();
      try {
        List<User> usersFromTheSearchBar = getUsersOFTheRoute("");
        manualAccessModel.setUsers(usersFromTheSearchBar);
        handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_END, manualAccessModel));
      } catch (Exception e) {
        manualAccessModel.setException(e);
        handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_CRASH, manualAccessModel));
      }
    }
  }

  /**
   * This class controls the callback answer for information coming from
   * {@link ManualAccessInfoLoader } class
   */
  class ManualAccessModel extends AppBean {

    private List<User> users;
    private Exception exception;

    public ManualAccessModel() {
      super();
    }

    public List<User> getUsers() {
      return users;
    }

    public void setUsers(List<User> users) {
      this.users = users;
    }

    public Exception getException() {
      return exception;
    }

    public void setException(Exception exception) {
      this.exception = exception;
    }

  }

}

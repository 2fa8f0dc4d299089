/*
 * Runs a manual check-in and check-out screen for one attendance. One list holds everyone in the
 * roster for the attendance's activity and place, and the other holds those already checked in for
 * its trace id. Picking a person in either list swaps that list for a detail panel with the
 * person's data and a check button, and restores the other list. The check buttons hand the shown
 * person to the AttendanceAccessController. Public refresh methods then add people to or remove
 * them from the checked-in list, and the back button closes an open detail panel before it closes
 * the dialog.
 */
package braverix.reaxium_access_control.modules.attendance.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.listeners.OnItemInHolderSelected;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.framework.utilityViews.DosisBoldButtonView;
import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.attendance.adapter.UserListAdapter;
import braverix.reaxium_access_control.modules.attendance.controller.AttendanceAccessController;
import braverix.reaxium_access_control.modules.attendance.database.access.dao.AccessControlAttendanceDAO;
import braverix.reaxium_access_control.modules.attendance.model.AccessControlAttendance;
import braverix.reaxium_access_control.modules.attendance.model.Attendance;
import braverix.reaxium_access_control.modules.pinpad.controller.PinPadController;
import braverix.reaxium_access_control.modules.pinpad.listener.OnSearch;

import java.util.ArrayList;
import java.util.List;

public class UserAccessRosterControl extends T4SSDialog {

    /**
     * The attendance whose activity, place and trace id drive both lists and every access request.
     */
    private Attendance attendance;
    private ProgressBar progressOutDialog;
    private ProgressBar progressINDialog;
    private FrameLayout searchButton;
    /**
     * Volley image loader obtained in the constructor and used for both detail panel photos.
     */
    private ImageLoader mImageLoader;
    private RelativeLayout checkINButton;
    private RelativeLayout checkOUTButton;
    private AttendanceAccessController attendanceAccessController;
    private ImageView imageSearchIcon;
    private PinPadController pinPadController;
    protected RecyclerView userOUTList;

    private UserListAdapter userListOUTAdapter;
    private UserListAdapter userListInAdapter;

    /**
     * Everyone who may attend, loaded once in initValues; it is also the pool that getUsersIN
     * matches access records against.
     */
    private List<User> rosterOfPersonsAvailable;
    /**
     * Users already checked in, given to the IN adapter when it is created.
     */
    private List<User> usersIn;
    /**
     * Person shown in the check-in panel; the image callbacks compare against it to drop stale
     * photos.
     */
    private User userOUTSelected;
    /**
     * Person shown in the check-out panel, used the same way on the check-out side.
     */
    private User userINSelected;


    private AccessControlAttendanceDAO  accessControlAttendanceDAO;
    private ReaxiumUsersDAO reaxiumUsersDAO;

    //Check-in person information container and fields
    private LinearLayout personOutSelectedContainer;
    private TextView personOutFullName;
    private TextView personOutID;
    private TextView personOutDepartment;
    private TextView personOutBusinessName;
    private CircleImageView personOutImage;
    private LinearLayout listOfStudentsInTheRosterContainer;

    //Check-Out Person Information container and fields
    private LinearLayout personINSelectedContainer;
    private TextView personINFullName;
    private TextView personINID;
    private TextView personINDepartment;
    private TextView personINBusinessName;
    private CircleImageView personINImage;
    private LinearLayout listOfStudentsInAttendanceContainer;
    protected RecyclerView userInList;
    private DosisBoldButtonView goBackButton;


    /**
     * The controller is kept so that both check buttons and the search dialog route access through
     * the same instance.
     */
    public UserAccessRosterControl(Context context, int themeResId, Attendance attendance, AttendanceAccessController attendanceAccessController) {
        super(context, themeResId);
        this.attendance = attendance;
        this.mImageLoader = MySingletonUtil.getInstance(context).getImageLoader();
        this.attendanceAccessController = attendanceAccessController;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_user_roster);

        initValues();
    }

    private void initValues(){
        // The DAOs are fetched first because the roster and checked-in queries below depend on
        // them.
        accessControlAttendanceDAO = AccessControlAttendanceDAO.getInstance(getContext());
        reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(getContext());

        searchButton = (FrameLayout) findViewById(R.id.searchButton);

        searchButton.setOnClickListener(view -> {
            startSearchMode();
        });

        /** Custom User Roster List */
        userOUTList = (RecyclerView)findViewById(R.id.attendanceListOUT);
        listOfStudentsInTheRosterContainer = (LinearLayout) findViewById(R.id.listOfStudentsInTheRosterContainer);
        personOutSelectedContainer = (LinearLayout) findViewById(R.id.personSelectedContainer);
        personOutFullName = (TextView) findViewById(R.id.personFullName);
        personOutID = (TextView) findViewById(R.id.personID);
        personOutDepartment = (TextView) findViewById(R.id.personDepartment);
        personOutBusinessName = (TextView) findViewById(R.id.personBusinessName);
        personOutImage = (CircleImageView) findViewById(R.id.personImage);
        progressOutDialog = (ProgressBar) findViewById(R.id.user_image_loader);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        userOUTList.setLayoutManager(layoutManager);
        // The roster must be loaded before getUsersIN runs further down, since that method filters
        // this list.
        rosterOfPersonsAvailable = getRosterOfPersonsAvailable();
        userListOUTAdapter = new UserListAdapter(getContext(), new OnItemInHolderSelected() {
            @Override
            public void onClick(AppBean appBean) {
                // Selecting a roster person replaces the roster list with the check-in panel and
                // brings the checked-in list back in place of its panel.
                userOUTSelected = (User) appBean;
                    listOfStudentsInTheRosterContainer.setVisibility(View.INVISIBLE);
                    personOutSelectedContainer.setVisibility(View.VISIBLE);
                    // These views are looked up further down in initValues, which works because
                    // clicks arrive only after initValues has returned.
                    listOfStudentsInAttendanceContainer.setVisibility(View.VISIBLE);
                    personINSelectedContainer.setVisibility(View.GONE);
                fillOutPersonInformation(userOUTSelected);
            }

            @Override
            public void onSelected(AppBean appBean, boolean status) {
            }

            @Override
            public void onLongClick(AppBean appBean) {
            }
        }, rosterOfPersonsAvailable);

        userOUTList.setAdapter(userListOUTAdapter);

        checkINButton = (RelativeLayout) findViewById(R.id.checkInContainer);
        // The lambda reads userOUTSelected at click time, so it sends whoever is currently shown
        // in the check-in panel.
        checkINButton.setOnClickListener(view -> registerAttendanceIN(userOUTSelected));


        /** Attendance List */

        userInList = (RecyclerView)findViewById(R.id.attendanceListIn);
        listOfStudentsInAttendanceContainer = (LinearLayout)findViewById(R.id.listOfStudentsInAttendanceContainer);
        personINSelectedContainer = (LinearLayout) findViewById(R.id.personINSelectedContainer);
        personINFullName = (TextView) findViewById(R.id.personInFullName);
        personINID = (TextView) findViewById(R.id.personInID);
        personINDepartment = (TextView) findViewById(R.id.personInDepartment);
        personINBusinessName = (TextView) findViewById(R.id.personInBusinessName);
        personINImage = (CircleImageView) findViewById(R.id.personInImage);
        progressINDialog = (ProgressBar) findViewById(R.id.user_in_image_loader);
        LinearLayoutManager layoutManagerIn = new LinearLayoutManager(getContext());
        userInList.setLayoutManager(layoutManagerIn);
        // Built from the access records for this attendance's trace id, matched against the roster
        // loaded above.
        usersIn = getUsersIN(attendance.getTraceId());

        userListInAdapter = new UserListAdapter(getContext(), new OnItemInHolderSelected() {
            @Override
            public void onClick(AppBean appBean) {
                userINSelected = (User) appBean;
                // Here the panel is filled before the visibility switch, the reverse of the roster
                // handler; both steps run in one click handler, so the order does not change what
                // is shown.
                fillINPersonInformation(userINSelected);
                    listOfStudentsInAttendanceContainer.setVisibility(View.INVISIBLE);
                    personINSelectedContainer.setVisibility(View.VISIBLE);
                    listOfStudentsInTheRosterContainer.setVisibility(View.VISIBLE);
                    personOutSelectedContainer.setVisibility(View.GONE);
            }

            @Override
            public void onSelected(AppBean appBean, boolean status) {
            }

            @Override
            public void onLongClick(AppBean appBean) {
            }
        }, usersIn);

        userInList.setAdapter(userListInAdapter);

        checkOUTButton = (RelativeLayout) findViewById(R.id.checkOutContainer);
        // Mirrors the check-in button, using the person shown in the check-out panel.
        checkOUTButton.setOnClickListener(view -> registerAttendanceOUT(userINSelected));

        goBackButton = (DosisBoldButtonView) findViewById(R.id.goBackAttendance);

        // Routed through dismissDialog so that back first closes an open detail panel.
        goBackButton.setOnClickListener(view -> dismissDialog());


        imageSearchIcon = (ImageView) findViewById(R.id.imageSearchIcon);
        imageSearchIcon.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a separate searchable roster dialog that shares this screen's controller
                // and attendance; the title, query name and protection flags are passed to it as
                // plain settings.
                SearchAttendancePassengersDialog searchPassengerDialog = new SearchAttendancePassengersDialog(getContext(),null);
                searchPassengerDialog.setPassengerDialogTitle("ROSTER");
                searchPassengerDialog.setDialogControllers(attendanceAccessController,attendance);
                searchPassengerDialog.setPassengersQuery("getAllAttendancePassengers");
                searchPassengerDialog.setCloseProtection(true);
                searchPassengerDialog.setRefreshProtection(true);
                searchPassengerDialog.show();
            }
        }));

    }

    private void initializePinPad(){

        View mainLayout = findViewById(R.id.activity_main);
        pinPadController = new PinPadController(new OnSearch() {
            @Override
            public void search(String value) {
            }

            @Override
            public void ready() {
                pinPadController.showPinPad();
            }
        });
        pinPadController.init(mainLayout,"KEYBOARD");
    }

    private void fillOutPersonInformation(User userSelected) {
        // Enabled first and disabled below if the person is already on the attendance, so check-in
        // stays possible only for someone not yet in.
        checkINButton.setEnabled(true);
        personOutFullName.setText(userSelected.getFullName());
        personOutID.setText(userSelected.getDocumentId());
        personOutDepartment.setText((userSelected.getDepartment() != null)?userSelected.getDepartment().getDepartmentName():"");
        personOutBusinessName.setText((userSelected.getBusiness() != null)?userSelected.getBusiness().getBusinessName():"");
        // Resetting to the thumbnail keeps the previous person's photo from lingering while the
        // new one loads.
        personOutImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.user_avatar_thumnail));
        // A missing or empty photo path skips the network call and keeps the thumbnail.
        if (userSelected.getPhoto() != null && !"".equals(userSelected.getPhoto())) {
            // Volley's ImageLoader can call onResponse at once with a null bitmap when nothing is
            // cached, then call it again with the loaded image.
            mImageLoader.get(userSelected.getPhoto(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
                    progressOutDialog.setVisibility(View.GONE);
                    Bitmap bitmap = response.getBitmap();
                    // This identity check drops a late bitmap if the operator picked someone else
                    // before the photo arrived. Example: select A, then B; A's response finds
                    // userOUTSelected is B and is ignored.
                    if (bitmap != null && userSelected == userOUTSelected) {
                        personOutImage.setImageBitmap(bitmap);
                    }
                }
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only logged and the spinner hidden; the thumbnail stays.
                    Log.e(GGGlobalValues.TRACE_ID, "", error);
                    progressOutDialog.setVisibility(View.GONE);
                }
            });
        }
        if (attendanceAccessController.isOnAttendance(userSelected,attendance)){
            checkINButton.setEnabled(false);
        }
    }

    private void fillINPersonInformation(User userSelected) {
        // This is the opposite rule to check-in: check-out stays enabled only when the person is
        // on the attendance.
        checkOUTButton.setEnabled(true);
        personINFullName.setText(userSelected.getFullName());
        personINID.setText(userSelected.getDocumentId());
        personINDepartment.setText((userSelected.getDepartment() != null)?userSelected.getDepartment().getDepartmentName():"");
        personINBusinessName.setText((userSelected.getBusiness() != null)?userSelected.getBusiness().getBusinessName():"");
        personINImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.user_avatar_thumnail));
        if (userSelected.getPhoto() != null && !"".equals(userSelected.getPhoto())) {
            mImageLoader.get(userSelected.getPhoto(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
                    progressINDialog.setVisibility(View.GONE);
                    Bitmap bitmap = response.getBitmap();
                    // Same stale-response guard as the check-in panel, this time against
                    // userINSelected.
                    if (bitmap != null && userSelected == userINSelected) {
                        personINImage.setImageBitmap(bitmap);
                    }
                }
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(GGGlobalValues.TRACE_ID, "", error);
                    progressINDialog.setVisibility(View.GONE);
                }
            });
        }
        if (!attendanceAccessController.isOnAttendance(userSelected,attendance)){
            checkOUTButton.setEnabled(false);
        }
    }

    /**
     * Each access record scans the whole roster. A record whose user id is not in the roster adds
     * nothing, and two records for one user add that user twice. Example: records for ids 5 and 9
     * against a roster of 5 and 7 give a list holding only user 5.
     */
    private List<User> getUsersIN(String traceId) {
        List<AccessControlAttendance> accessRegistered = accessControlAttendanceDAO.getAllAccessInByTraceId(traceId);
        List<User> usersIN = new ArrayList<>();
        for (AccessControlAttendance accessControlInRegistered : accessRegistered) {
            for (User user : rosterOfPersonsAvailable) {
                // longValue unboxes both ids so their numbers are compared rather than the boxed
                // objects.
                if(accessControlInRegistered.getUserId().longValue() == user.getUserId().longValue()){
                    usersIN.add(user);
                }
            }
        }
        return   usersIN;
    }

    private List<User> getRosterOfPersonsAvailable(){
        // The roster is every user tied to the attendance's activity at its place.
        return reaxiumUsersDAO.getAllUsersByActivity(attendance.getActivity(),attendance.getPlace());
    }

    /**
     * Closes the check-in panel, shows the roster again and passes the person to the controller;
     * the checked-in list changes through the refresh methods, not here.
     */
    public void registerAttendanceIN(User user){
        listOfStudentsInTheRosterContainer.setVisibility(View.VISIBLE);
        personOutSelectedContainer.setVisibility(View.GONE);
        attendanceAccessController.executeAccess(user,attendance);
    }

    /**
     * Makes the same controller call as registerAttendanceIN; the two differ only in which panel
     * they close.
     */
    public void registerAttendanceOUT(User user){
        listOfStudentsInAttendanceContainer.setVisibility(View.VISIBLE);
        personINSelectedContainer.setVisibility(View.GONE);
        attendanceAccessController.executeAccess(user,attendance);
    }

    /**
     * Adds the person to the checked-in adapter and leaves the roster list as is.
     */
    public void refreshListAfterINAccess(User user){
        userListInAdapter.addUser(user);
    }

    /**
     * Removes the person from the checked-in adapter and leaves the roster untouched.
     */
    public void refreshListAfterOutAccess(User user){
        userListInAdapter.removeUser(user);
    }

    /**
     * If both lists are visible, no detail panel is open and the dialog closes. Otherwise the
     * panels are hidden and both lists restored, which makes back a two-step exit.
     */
    protected void dismissDialog(){
        if (listOfStudentsInTheRosterContainer.getVisibility() == View.VISIBLE && listOfStudentsInAttendanceContainer.getVisibility() == View.VISIBLE){
            super.dismiss();
        }else{
            personOutSelectedContainer.setVisibility(View.GONE);
            personINSelectedContainer.setVisibility(View.GONE);
            listOfStudentsInTheRosterContainer.setVisibility(View.VISIBLE);
            listOfStudentsInAttendanceContainer.setVisibility(View.VISIBLE);
        }

    }


    private void startSearchMode(){
    }
}

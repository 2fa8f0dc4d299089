/*
 * Serves as the driver's home screen. It shows the driver in session, the bus number stored for
 * this device, the live connection state and the last sync time, and opens the route, seating
 * chart, inspection, settings and update flows. setViews resolves the views, DAOs and controllers
 * that every listener in setViewsEvents uses. The Go button reads the ROUTE_IN_PROGRESS and
 * ROUTE_MULTIPLE_IN_PROGRESS preferences to choose one of three paths: resume or end a single
 * route, resume or end several routes, or open the route list. A manual sync, onResume and the
 * dialog callbacks each refresh the bus number, the sync label, the visible features and the
 * drawer menus again.
 */
package braverix.reaxium_access_control.modules.schoolbus.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import dmax.dialog.SpotsDialog;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.DeviceDAO;
import braverix.reaxium_access_control.framework.database.RouteStopUsersDAO;
import braverix.reaxium_access_control.framework.dialog.T4SSDialog;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.session.SessionService;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.model.Routes;
import braverix.reaxium_access_control.model.SchoolBusInfoBean;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.employee_attendance.controller.LogoutController;
import braverix.reaxium_access_control.modules.inspection.dialog.InspectionTypeDialog;
import braverix.reaxium_access_control.modules.schoolbus.activity.SchoolBusActivity;
import braverix.reaxium_access_control.modules.schoolbus.controller.SchoolBusMultipleRouteController;
import braverix.reaxium_access_control.modules.schoolbus.controller.SchoolBusRouteController;
import braverix.reaxium_access_control.modules.schoolbus.dialog.ChangeBusNumberDialog;
import braverix.reaxium_access_control.modules.schoolbus.dialog.ContinueInRouteConfirmationDialog;
import braverix.reaxium_access_control.modules.schoolbus.dialog.DriverSettingsDialog;
import braverix.reaxium_access_control.modules.schoolbus.dialog.UpdateInfoFragment;
import braverix.reaxium_access_control.modules.seating_chart.activity.RouteSeatingChartFragmentActivity;
import braverix.reaxium_access_control.modules.synchronize.controller.FastSyncController;
import braverix.reaxium_access_control.modules.synchronize.model.SyncSaveProcessResult;
import braverix.reaxium_access_control.modules.synchronize.receiver.ConnectionLiveData;
import braverix.reaxium_access_control.modules.update_check.ApkDownloaderTask;
import braverix.reaxium_access_control.modules.update_check.VersionCheckController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DriverScreenFragment extends BaseMainFragment {

    // Visual components
    private CoordinatorLayout allContainer;
    private TextView driverName;
    private TextView driverLicenceNumber;
    private TextView businessName;
    private TextView busNumberText;
    private ImageView driverPhoto;
    private Button mGoButton;
    private Button inspectionButton;
    /**
     * Loaded from the session in setViews and passed to the route screens as the "USER_VALUE"
     * bundle entry.
     */
    private User driver;

    private LinearLayout drawerIcon;
    private LinearLayout editBusNumberContainer;
    private LinearLayout logOutContainer;
    private LinearLayout clockInDetail;
    private LinearLayout driverSettingsButton;
    private LinearLayout synchroMainsButton;
    private Button seatingChartButton;
    private TextView lastSyncDate;
    private ImageView iconConnection;
    private TextView connectionStatus;

    private String routeTranslated;
    private SpotsDialog progressDialog;

    // controllers
    private LogoutController logoutController;
    private SchoolBusRouteController schoolBusRouteController;
    private SchoolBusMultipleRouteController schoolBusMultipleRouteController;
    private FastSyncController fastSyncController;

    private RouteStopUsersDAO routeStopUsersDAO;
    private DeviceDAO deviceDAO;

    /**
     * Created only by fillBusNumberInformation when the device has a non-empty bus number. The Go
     * button shows a toast instead of navigating while it is null.
     */
    private SchoolBusInfoBean schoolBusInfoBean;
    /**
     * Shared with each InspectionTypeDialog, and every inspection dialog this screen opens is
     * added to it.
     */
    List<Dialog> dialogs = new ArrayList<>();

    /**
     * Placeholder bus numbers that isEmptyValue treats as "no bus". Matching is exact and
     * case-sensitive.
     */
    private String[] emptyValues = {"NOT ASSIGNED", "No assigned Bus", "", ""};
    /**
     * Connection type codes compared with connection.getType() and passed unchanged to
     * GGUtil.updateIcon.
     */
    public static final int WifiData = 1;
    public static final int MobileData = 2;
    private VersionCheckController versionCheckController;

    @Override
    public String getMyTag() {
        return DriverScreenFragment.class.getName();
    }



    @Override
    public Integer getToolbarTitle() {
        return R.string.driver_screen;
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.driver_home_screen;
    }

    @Override
    public Boolean onBackPressed() {
        return Boolean.TRUE;
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void setViews(View myView) {

        ((SchoolBusActivity) getActivity()).hideBackButton();
        ((SchoolBusActivity) getActivity()).setFragmentInTheScreen(this);
        routeStopUsersDAO = RouteStopUsersDAO.getInstance(getActivity());
        deviceDAO = DeviceDAO.getInstance(getActivity());
        logoutController = new LogoutController(getActivity());
        schoolBusRouteController = new SchoolBusRouteController(getActivity(), this);
        schoolBusMultipleRouteController = new SchoolBusMultipleRouteController(getActivity(), this);

        allContainer = myView.findViewById(R.id.allContainer);
        driverName = myView.findViewById(R.id.username_input);
        driverLicenceNumber = myView.findViewById(R.id.user_document_id);
        businessName = myView.findViewById(R.id.user_business_name);
        busNumberText = myView.findViewById(R.id.bus_number_input);
        driverPhoto = myView.findViewById(R.id.user_photo);
        mGoButton = myView.findViewById(R.id.go_button);
        seatingChartButton = myView.findViewById(R.id.seatingChartButton);
        inspectionButton = myView.findViewById(R.id.inspectionButton);
        drawerIcon = myView.findViewById(R.id.drawerIcon);

        editBusNumberContainer = myView.findViewById(R.id.editBusNumberContainer);
        logOutContainer = myView.findViewById(R.id.logOut);
        clockInDetail = myView.findViewById(R.id.clockInDetail);
        driverSettingsButton = myView.findViewById(R.id.driverSettings);
        synchroMainsButton = myView.findViewById(R.id.synchronize_device_main);
        fastSyncController  = new FastSyncController(getContext());
        progressDialog = new SpotsDialog(getContext(), getContext().getString(R.string.progress_dialog_message), R.style.Custom);
        progressDialog.setCancelable(false);
        lastSyncDate = myView.findViewById(R.id.lastDateSyncMain);
        iconConnection = myView.findViewById(R.id.connectionIcon);
        connectionStatus = myView.findViewById(R.id.connectionStatus);
        // The session must hold a user with a non-null business, or the calls below throw
        // NullPointerException.
        driver = SessionService.getUserInSession(getContext());
        driverName.setText(driver.getFirstName() + " " + driver.getFirstLastName());
        driverLicenceNumber.setText(driver.getDocumentId());
        businessName.setText(driver.getBusiness().getBusinessName());
        setDriverPhoto();
        // Fill in the bus number assigned to this device
        fillBusNumberInformation();

        ConnectionLiveData connectionLiveData = new ConnectionLiveData(getContext());
        // Bound to the view lifecycle, so updates stop once this fragment's view is destroyed. A
        // connected type other than the two codes leaves the icon unchanged.
        connectionLiveData.observe(getViewLifecycleOwner(), connection -> {
            if (connection.isConnected()) {
                switch (connection.getType()) {
                    case WifiData:
                        GGUtil.updateIcon(connection.getSignalStrength(), WifiData, getContext(), iconConnection, connectionStatus);
                        break;
                    case MobileData:
                        GGUtil.updateIcon(connection.getSignalStrength(), MobileData, getContext(), iconConnection, connectionStatus);
                        break;
                }
            } else {
                // When disconnected, shows the Wi-Fi-off icon with a red "offline" label whatever
                // the previous type was.
                iconConnection.setImageDrawable(getContext().getDrawable(R.drawable.icons8_wi_fi_off));
                connectionStatus.setText(getString(R.string.offline));
                connectionStatus.setTextColor(getResources().getColor(R.color.red));
            }

        });
        checkFeatures();

        //Check for version update
        initializeVersionCheckController();
        // Must run after initializeVersionCheckController, which assigns the controller this
        // method dereferences.
        checkForUpdate();
    }

    private void initializeVersionCheckController() {
        versionCheckController = new VersionCheckController(getContext());
    }
    private void checkForUpdate() {
        if (versionCheckController.isUpdateAvailable()) {
            showUpdateDialog();
        } else {
            Log.d(TAG, "No update available.");
        }
    }

    private void showUpdateDialog() {
        // Positive dismisses the dialog and then starts the download. Negative only dismisses it.
        UpdateInfoFragment dialog = new UpdateInfoFragment(getContext(), android.R.style.Theme_NoTitleBar_Fullscreen, (dialogInterface, which) -> {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    dialogInterface.dismiss();
                    downloadUpdate();
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    dialogInterface.dismiss();
                    break;
            }
        });
        dialog.show();
    }

    private void downloadUpdate() {
        // The download URL is saved in SharedPreferences
        String apkDownloadUrl = getApkDownloadUrlFromPreferences();
        // The URL comes from the "APK_URL" preference.
        new ApkDownloaderTask(getContext()).execute(apkDownloadUrl);
    }
    private String getApkDownloadUrlFromPreferences() {
        // Retrieve the URL from SharedPreferences
        return SharedPreferenceUtil.getInstance(getContext()).getString("APK_URL");
    }


    @Override
    protected void setViewsEvents() {
        editBusNumberContainer.setOnClickListener(view -> {
            // Refills the bus number and bean once the dialog reports a change.
            ChangeBusNumberDialog changeBusNumber = new ChangeBusNumberDialog(getContext(), android.R.style.Theme_NoTitleBar_Fullscreen, () -> {
                fillBusNumberInformation();
            });
            changeBusNumber.show();
        });

        logOutContainer.setOnClickListener(view -> {
            logoutController.logout();
        });
        clockInDetail.setOnClickListener(view -> {
            employeeAttendanceTypeChecker.showAttendanceTypeSelectionForUserInSession(false);
        });

        mGoButton.setOnClickListener(view -> {
            String busNumber = busNumberText.getText().toString().trim();

            // Show warning message if bus number is missing or empty/no assigned bus
            if (busNumber.isEmpty() || isEmptyValue(busNumber)) {
                showWarningMessage("Please enter a valid bus number.");
                return;
            }
            if (schoolBusInfoBean != null) {
                // The button is disabled before any dialog or navigation, and this listener never
                // re-enables it.
                mGoButton.setEnabled(false);
                mGoButton.setText("Loading Trips...");
                Bundle bundle = new Bundle();
                bundle.putSerializable("USER_VALUE", driver);
                // manage single and multiple routes in progress
                long routeInProgress = getSharedPreferences().getLong("ROUTE_IN_PROGRESS");
                List<Long> multipleRouteUuIds = getSharedPreferences().getLongList("ROUTE_MULTIPLE_IN_PROGRESS");
                if (routeInProgress > 0) {
                    routeTranslated = GGUtil.getWordMeaning(getString(R.string.route), getActivity());
                    String title = String.format(getString(R.string.route_in_progress), routeTranslated);
                    String message = String.format(getString(R.string.route_in_progress_confirmation));
                    var confirmationDialog = new ContinueInRouteConfirmationDialog(getContext(), android.R.style.Theme_NoTitleBar_Fullscreen, (dialog, which) -> {
                        switch (which) {
                            case AlertDialog.BUTTON_POSITIVE:
                                // Continue: resumes the stored route on SchoolBusScreenFragment.
                                // If the id no longer resolves to a route, falls back to the route
                                // list.
                                Routes routeToSend = routeStopUsersDAO.getRoutesInfoById(routeInProgress);
                                if (routeToSend != null) {
                                    bundle.putSerializable("ROUTE", routeToSend);
                                    ((SchoolBusActivity) requireActivity()).runMyFragment(new SchoolBusScreenFragment(), bundle);
                                } else {
                                    ((SchoolBusActivity) requireActivity()).runMyFragment(new RoutesScreenFragment(), bundle); // Redirect to All Routes Screen if route is not found
                                }
                                dialog.dismiss();
                                break;
                            case AlertDialog.BUTTON_NEGATIVE:
                                // Decline: ends the stored route through the controller and then
                                // opens the route list.
                                schoolBusRouteController.endRouteFromOutsideTheRouteScreen(routeInProgress);
                                ((SchoolBusActivity) requireActivity()).runMyFragment(new RoutesScreenFragment(), bundle);
                                dialog.dismiss();
                                break;
                        }
                    }, title, message);
                    confirmationDialog.show();
                } else if (multipleRouteUuIds == null || multipleRouteUuIds.isEmpty()) { // Check if no multiple routes are in progress
                    ((SchoolBusActivity) requireActivity()).runMyFragment(new RoutesScreenFragment(), bundle); // Redirect to All Routes Screen if no route is in progress
                }
                // Handling multiple routes in progress with the confirmation dialog
                else {
                    routeTranslated = GGUtil.getWordMeaning(getString(R.string.route), getActivity());
                    String title = String.format(getString(R.string.route_in_progress), routeTranslated);
                    String message = String.format(getString(R.string.route_in_progress_confirmation));
                    var confirmationDialog = new ContinueInRouteConfirmationDialog(getContext(), android.R.style.Theme_NoTitleBar_Fullscreen, (dialog, which) -> {
                        switch (which) {
                            case AlertDialog.BUTTON_POSITIVE:
                                List<Routes> routesToSend = new ArrayList<>();
                                // Ids that do not resolve are skipped. For example, ids [3, 7]
                                // where only 3 exists opens the multi-run screen with one route.
                                for (Long multipleRouteUuId : multipleRouteUuIds) {
                                    Routes route = routeStopUsersDAO.getRoutesInfoById(multipleRouteUuId);
                                    if (route != null) {
                                        routesToSend.add(route);
                                    }
                                }

                                if (!routesToSend.isEmpty()) {
                                    // The cast is needed because the List type is not declared
                                    // Serializable. The ArrayList built above does implement it.
                                    bundle.putSerializable("ROUTE", (Serializable) routesToSend);
                                    ((SchoolBusActivity) requireActivity()).runMyFragment(new SchoolMultipleRunsBusScreenFragment(), bundle);
                                } else {
                                    ((SchoolBusActivity) requireActivity()).runMyFragment(new RoutesScreenFragment(), bundle); // Redirect to All Routes Screen if no route is found
                                }
                                dialog.dismiss();
                                break;
                            case AlertDialog.BUTTON_NEGATIVE:
                                // Declining ends every stored id, including ones that no longer
                                // resolve to a route.
                                schoolBusMultipleRouteController.endRouteFromOutsideTheRouteScreen(multipleRouteUuIds);
                                ((SchoolBusActivity) requireActivity()).runMyFragment(new RoutesScreenFragment(), bundle);
                                dialog.dismiss();
                                break;
                        }
                    }, title, message);
                    confirmationDialog.show();
                }

            } else {
                GGUtil.showAToast(getActivity(), getString(R.string.please_configure_the_bus_information));
            }
        });

        driverSettingsButton.setOnClickListener(view -> {
            // Only the negative button is handled: it refreshes the bus number and the sync label
            // after the dialog closes.
            DriverSettingsDialog driverSettingsDialog = new DriverSettingsDialog(getActivity(), (dialogInterface, which) -> {
                switch (which) {
                    case AlertDialog.BUTTON_NEGATIVE:
                        dialogInterface.dismiss();
                        fillBusNumberInformation();
                        updateSyncDataInformation();
                        break;
                }
            });
            driverSettingsDialog.show();
        });
        synchroMainsButton.setOnClickListener(view -> {
            // Shown before the asynchronous download. Every callback branch dismisses it.
            progressDialog.show();
            synchronizeDeviceButton();
        });
        seatingChartButton.setOnClickListener(View -> {
            String busNumber = deviceDAO.getBusNumber();
            // Stricter than the Go button: it also handles null and rejects "Not Assigned" in any
            // letter case.
            if(busNumber != null && !busNumber.trim().isEmpty() && !isEmptyValue(busNumber.trim()) && !"Not Assigned".equalsIgnoreCase(busNumber.trim())) {
                GGUtil.navigateTo(getContext(), null, RouteSeatingChartFragmentActivity.class);
            }else{
                GGUtil.showAShortToast(getContext(), "Before set up a seating chart, this device need to have a bus number assigned");
            }

        });

        inspectionButton.setOnClickListener(view -> {
            T4SSDialog inspectionTypeDialog = new InspectionTypeDialog(getContext(),(dialog, which) -> {
                switch(which){
                    case AlertDialog.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;

                }
            }, dialogs);
            // Registered after construction, so the dialog itself is part of the list it received.
            dialogs.add(inspectionTypeDialog);
            inspectionTypeDialog.show();
        });

        drawerIcon.setOnClickListener(view -> {
            ((SchoolBusActivity) getActivity()).openDrawerMenu();

        });
        // A tap anywhere on the main container closes the drawer.
        allContainer.setOnClickListener(view -> {
            ((SchoolBusActivity) getActivity()).closeDrawerMenu();

        });
    }

    /**
     * Fill bus number information from the bus number assigned to this device
     */
    public void fillBusNumberInformation() {
        // Exceptions are only logged, so the label may already show the new value even if the bean
        // was not updated.
        try {
            String busNumber = deviceDAO.getBusNumber();
            busNumberText.setText(busNumber);
            // A null or empty number still goes into the text view, but it leaves any earlier bean
            // in place.
            if (busNumber != null && !"".equals(busNumber)) {
                schoolBusInfoBean = new SchoolBusInfoBean();
                schoolBusInfoBean.setBusNumber(busNumber);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }
    private void synchronizeDeviceButton() {
        fastSyncController.downloadSyncData((flag, bean) -> {
            // The cast runs before the flag check. The result is read only on the error branch.
            SyncSaveProcessResult result = (SyncSaveProcessResult) bean;
            if (flag == FastSyncController.SynchronizationEnded) {
                progressDialog.dismiss();
                // On success, refreshes the sync label, bus number, feature visibility and drawer
                // menus, and only then shows the toast.
                updateSyncDataInformation();
                fillBusNumberInformation();
                checkFeatures();
                refreshMenus();
                GGUtil.showAShortToast(getContext(), Integer.valueOf(R.string.synchronization_successful));
            } else if (flag == FastSyncController.SynchronizationEndedWithErrors) {
                progressDialog.dismiss();
                // Shows the error list's toString text as the toast message.
                GGUtil.showAShortToast(getContext(), result.getErrorMessages().toString());
            } else {
                progressDialog.dismiss();
            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();
        updateSyncDataInformation();
        fillBusNumberInformation();
        // Runs on every resume, after the sync label and bus number are refreshed.
        employeeAttendanceTypeChecker.showAutomaticTypeSelectionForUserInSession();
    }

    public void updateSyncDataInformation() {
        try {
            lastSyncDate.setText(GGUtil.getLastSynchronization(getContext()));
        } catch (Exception e) {
            // Any failure reading the last sync falls back to this fixed label.
            lastSyncDate.setText("Never Synced");
        }
    }

    @Override
    public void clearAllViewComponents() {
    }

    private void setDriverPhoto() {
        // Always uses the bundled business logo drawable, not a per-driver image.
        driverPhoto.setImageResource(R.drawable.business_logo);
    }

    private boolean isEmptyValue(String value) {
        for (String emptyValue : emptyValues) {
            // A linear exact match. A null value returns false because equals(null) is false.
            if (emptyValue.equals(value)) {
                return true;
            }
        }
        return false;
    }

    private void showWarningMessage(String message) {
        // A modal warning whose only button, OK, dismisses it.
        new AlertDialog.Builder(getContext())
                .setTitle("Warning")
                .setMessage(message)
                .setIcon(R.drawable.warning_24)
                .setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();

                })
                .show();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "New intent handled in Fragment child");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key.
        return false;
    }

    private void checkFeatures(){
        // Looks up the feature by name, scoped to the session business id converted to a String.
        boolean featureEnabled = pluginDAO.getFeatureByName("EMPLOYEE_ATTENDANCE_TYPE_CHECKER", String.valueOf(SessionService.getBusinessIdInSession(getContext())));

        if(featureEnabled){
            // Clock-in details appear only while the feature is enabled for that business.
            clockInDetail.setVisibility(View.VISIBLE);
        }else{
            clockInDetail.setVisibility(View.GONE);
        }
    }

    private void refreshMenus(){
        ((SchoolBusActivity) requireActivity()).drawerMenuViewController.refreshMenus();
    }

}

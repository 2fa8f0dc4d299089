/*
 * Hosts the teacher-facing crisis screens and routes card and barcode reads to whichever screen is
 * showing. It starts on the crisis events screen, which hands the user and the chosen crisis back
 * through the CrisisDataPass callbacks; the navigation buttons refuse to open any other screen
 * until a crisis is stored. Each NFC or barcode read becomes a SecurityObject, is resolved to a
 * user or a result string, plays a success or failure tone, and is passed to the current fragment
 * if it is one of six known screen types. Both scanners start in onResume and stop in onPause and
 * onStop, and a static flag shared with the RFID scanner module tracks whether NFC reading is on.
 */
package braverix.reaxium_access_control.modules.crixis_module.activity;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.enums.AccessType;
import braverix.reaxium_access_control.framework.activity.BaseMainActivity;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.nfc.NfcController;
import braverix.reaxium_access_control.framework.nfc.NfcRead;
import braverix.reaxium_access_control.framework.util.FailureAccessPlayerSingleton;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.SuccessfulAccessPlayerSingleton;
import braverix.reaxium_access_control.model.SecurityObject;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.aratekscanners.rfid.values.RFIDScannerStatus;
import braverix.reaxium_access_control.modules.crixis_module.controller.CrisisBarcodeController;
import braverix.reaxium_access_control.modules.crixis_module.dialog.CrisisOptionsDialog;
import braverix.reaxium_access_control.modules.crixis_module.fragment.CrisisContactIdentificationFragment;
import braverix.reaxium_access_control.modules.crixis_module.fragment.CrisisCountersFragment;
import braverix.reaxium_access_control.modules.crixis_module.fragment.CrisisEventsFragment;
import braverix.reaxium_access_control.modules.crixis_module.fragment.CrisisPersonEvacuationFragment;
import braverix.reaxium_access_control.modules.crixis_module.fragment.CrisisPersonIdentificationFragment;
import braverix.reaxium_access_control.modules.crixis_module.fragment.CrisisPersonReunificationFragment;
import braverix.reaxium_access_control.modules.crixis_module.fragment.CrisisPersonStatusUpdateFragment;
import braverix.reaxium_access_control.modules.crixis_module.fragment.CrisisPersonTrackStudentFragment;
import braverix.reaxium_access_control.modules.crixis_module.model.Crisis;
import braverix.reaxium_access_control.modules.crixis_module.model.Person;
import braverix.reaxium_access_control.modules.employee_attendance.controller.LogoutController;

/**
 * Implements CrisisDataPass so the events fragment can push the session user and the selected
 * crisis into this activity.
 */
public class CrisisTeachersModuleSelectionActivity extends BaseMainActivity implements CrisisEventsFragment.CrisisDataPass {

    @BindView(R.id.crisis_selected)
    public TextView crisisSelected;

    @BindView(R.id.device_last_sync)
    public TextView deviceLastSync;

    @BindView(R.id.backButton)
    protected RelativeLayout backButton;

    /**
     * Local user store used to resolve an NFC card read to a User.
     */
    private ReaxiumUsersDAO reaxiumUsersDAO;

    private NfcController nfcController;

    /**
     * Built once in initValues and handed to the NFC controller each time reading starts in
     * onResume.
     */
    private PendingIntent nfcPendingIntent;

    /**
     * Set only through setUseInSession and added to every navigation bundle; it may still be null
     * when a button is pressed.
     */
    private User userInSession;

    private CrisisBarcodeController crisisBarcodeController;

    /**
     * Stays null until the events fragment calls setCrisisInSession; while it is null every
     * navigation button except options and logout only shows a toast.
     */
    private Crisis crisisInSession;

    @Override
    protected Integer getMainLayout() {
        return R.layout.crisis_teachers_module_selection_activity;
    }

    @Override
    protected void runBeforeAddingContent() {
    }

    @Override
    protected void initValues() {
        // The first screen shown is the crisis events list, where the user picks a crisis.
        this.fragmentInTheScreen = new CrisisEventsFragment();

        this.reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(this);

        // The callback wraps each card read as an RFID-typed SecurityObject carrying the
        // reversed-decimal card id and hands it to processNFCCardData for lookup and routing.
        this.nfcController = new NfcController(this, (NfcRead nfcRead) -> {

            SecurityObject securityObject = new SecurityObject();
            securityObject.setAccessType(AccessType.RFID.getAccessTypeId());
            securityObject.setCardId(nfcRead.getCardIdAsReversedDecimal());
            processNFCCardData(securityObject);
        });

        // Only prepares NFC; reads are not delivered until startNFCScanner passes the pending
        // intent in onResume.
        nfcController.enableNFC();

        // SINGLE_TOP makes NFC dispatch reuse this activity, so the read arrives through
        // onNewIntent and no new instance is created. Android 12 and later require an explicit
        // mutability flag, and this one is mutable so the tag extras can be added.
        nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);

        // Each scanned barcode string is sent to processBarcodeData on this activity.
        crisisBarcodeController = new CrisisBarcodeController(this, barcode -> processBarcodeData(barcode));
    }

    @Override
    protected void setViews() {
        //Here goes the logic to set the views, but in this activity the views are set by the butterKnife.
    }

    @Override
    protected void setViewsEvents() {
        //Here we put the logic that will be executed when a ui component fires an event, BUT in this activity is managed directly from the onClicks of te buttons.
    }

    @Override
    public void runMyFragment(BaseMainFragment fragment, Bundle params) {

        // The crisis chosen on the events screen goes on to every screen opened after it.
        if (params != null && crisisInSession != null && !params.containsKey("CRISIS_IN_SESSION")) {
            params.putSerializable("CRISIS_IN_SESSION", crisisInSession);
        }
        super.runMyFragment(fragment, params);

        // Once the new screen is shown, the header shows the stored crisis name, and the last sync
        // time is refreshed on every navigation.
        if (crisisInSession != null) {
            crisisSelected.setText(crisisInSession.getCrisisName());
        }

        setLastSyncDateOnScreen();
    }

    @Override
    protected BaseMainFragment getMainFragment() {
        return fragmentInTheScreen;
    }

    @Override
    protected Integer getMainToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Forwards results to the fragment now in the shared container, so a fragment that started
        // another activity still receives its result.
        getSupportFragmentManager().findFragmentById(GGGlobalValues.FRAGMENT_CONTAINER).onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The current fragment sees the intent first; the NFC controller then reads any tag in it,
        // which runs the card callback set up in initValues.
        getMainFragment().onNewIntent(intent);
        nfcController.resolveNFCIntents(intent);
    }

    @OnClick(R.id.backButton)
    public void goBack() {
        // Back handling is left to the current fragment rather than to the activity.
        this.getMainFragment().onBackPressed();
    }

    //Shows the back button
    public void showBackButton() {
        if (backButton != null)
            backButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both scanners are stopped again here and the shared flag is cleared, even though onPause
        // has already stopped them.
        stopNFCScanner();
        crisisBarcodeController.stopBarcodeScanner();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {

            // Starts NFC only when the shared flag says no reader is already running, so one flag
            // is kept for the whole app.
            if (!RFIDScannerStatus.IS_RUNNING) {
                startNFCScanner();
            }
            // This sits in the same try as the NFC start, so if starting NFC throws, the barcode
            // scanner is not started either.
            crisisBarcodeController.startBarcodeScanner();

        } catch (IllegalStateException ex) {
            Log.e(TAG, "Error enabling NFC foreground dispatch: " + ex.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            stopNFCScanner();
            crisisBarcodeController.stopBarcodeScanner();

        } catch (IllegalStateException ex) {
            Log.e(TAG, "Error disabling NFC foreground dispatch: " + ex.getMessage());
        }
    }

    @Optional
    @OnClick(R.id.go_to_crisis_counters)
    public void goToCrisisCounters() {

        // The bundle is built before the crisis check, so the check alone decides whether a screen
        // opens.
        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_IN_SESSION", userInSession);
        bundle.putSerializable("CRISIS_IN_SESSION", crisisInSession);

        // Unlike the other navigation buttons, this one leaves fragmentInTheScreen unchanged, so
        // card and barcode reads keep going to whatever screen was recorded before it.
        if (crisisInSession != null)
            runMyFragment(new CrisisCountersFragment(), bundle);
        else
            GGUtil.showAShortToast(this, "Please select a crisis event first!");
    }

    @Optional
    @OnClick(R.id.go_to_identify_persons)
    public void goToIdentifyPersons() {

        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_IN_SESSION", userInSession);
        bundle.putSerializable("CRISIS_IN_SESSION", crisisInSession);

        if (crisisInSession != null) {
            // Recording the new fragment here is what makes later NFC and barcode reads reach this
            // screen.
            fragmentInTheScreen = new CrisisPersonIdentificationFragment();
            runMyFragment(fragmentInTheScreen, bundle);
        } else
            GGUtil.showAShortToast(this, "Please select a crisis event first!");
    }

    @Optional
    @OnClick(R.id.go_to_identify_contact)
    public void goToIdentifyContacts() {

        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_IN_SESSION", userInSession);
        bundle.putSerializable("CRISIS_IN_SESSION", crisisInSession);

        if (crisisInSession != null) {
            fragmentInTheScreen = new CrisisContactIdentificationFragment();
            runMyFragment(fragmentInTheScreen, bundle);
        } else
            GGUtil.showAShortToast(this, "Please select a crisis event first!");
    }

    @Optional
    @OnClick(R.id.go_to_update_status)
    public void goTobUpdateStatus() {

        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_IN_SESSION", userInSession);
        bundle.putSerializable("CRISIS_IN_SESSION", crisisInSession);

        if (crisisInSession != null) {
            fragmentInTheScreen = new CrisisPersonStatusUpdateFragment();
            runMyFragment(fragmentInTheScreen, bundle);
        } else
            GGUtil.showAShortToast(this, "Please select a crisis event first!");
    }

    @Optional
    @OnClick(R.id.go_to_track_persons)
    public void goToTrackPersons() {

        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_IN_SESSION", userInSession);
        bundle.putSerializable("CRISIS_IN_SESSION", crisisInSession);

        if (crisisInSession != null) {
            fragmentInTheScreen = new CrisisPersonTrackStudentFragment();
            runMyFragment(fragmentInTheScreen, bundle);
        } else
            GGUtil.showAShortToast(this, "Please select a crisis event first!");
    }

    @Optional
    @OnClick(R.id.go_to_reunify_persons)
    public void goToReunifyPersons() {

        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_IN_SESSION", userInSession);
        bundle.putSerializable("CRISIS_IN_SESSION", crisisInSession);

        if (crisisInSession != null) {
            fragmentInTheScreen = new CrisisPersonReunificationFragment();
            runMyFragment(fragmentInTheScreen, bundle);
        } else
            GGUtil.showAShortToast(this, "Please select a crisis event first!");
    }

    @Optional
    @OnClick(R.id.go_to_evacuate_persons)
    public void goToEvacuatePersons() {

        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_IN_SESSION", userInSession);
        bundle.putSerializable("CRISIS_IN_SESSION", crisisInSession);

        if (crisisInSession != null) {
            fragmentInTheScreen = new CrisisPersonEvacuationFragment();
            runMyFragment(fragmentInTheScreen, bundle);
        } else
            GGUtil.showAShortToast(this, "Please select a crisis event first!");
    }

    @Optional
    @OnClick(R.id.go_to_options)
    public void goToOptions() {

        CrisisOptionsDialog crisisOptionsDialog = new CrisisOptionsDialog(this, (dialog, which) -> {
            // The positive button does nothing here, and only the negative button closes the
            // dialog.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        });

        crisisOptionsDialog.show();
    }

    @Optional
    @OnClick(R.id.go_to_login)
    public void goToLogin() {
        
        LogoutController logoutController = new LogoutController(this);

        // The logout controller ends the session first, and the toast is shown afterwards.
        logoutController.logout();

        GGUtil.showAShortToast(this, "Session is over");
    }

    private void setLastSyncDateOnScreen() {
        try {

            if (deviceLastSync != null) {
                deviceLastSync.setText(GGUtil.getLastSynchronization(this));
            }

        } catch (Exception e) {
            // Any failure reading the last sync time shows a fixed "Never Synced" label instead.
            deviceLastSync.setText("Never Synced");
        }
    }

    @Override
    public void setUseInSession(User user) {
        // Called by the events fragment; the stored user is then added to every navigation bundle.
        this.userInSession = user;
    }

    /**
     * CrisisDataPass callback that stores the selected crisis, which the navigation buttons
     * require.
     */
    @Override
    public void setCrisisInSession(Crisis crisis) {
        this.crisisInSession = crisis;
    }


    /**
     * If no user matches the card, the failure tone and a toast are the only result. If a user
     * matches, the success tone plays first and the user is then converted to a Person for the
     * current screen, so on a screen outside the six handled types only the tone plays.
     */
    private void processNFCCardData(SecurityObject securityObject) {

        Log.i(GGGlobalValues.TRACE_ID, "NFC Card read: " + securityObject.getCardId());

        // Resolves the card through the local user store; a null result means the card is not set
        // up for any user.
        User user = GGUtil.getTheUserFromTheSecurityObject(securityObject, reaxiumUsersDAO);

        if (user != null) {

            SuccessfulAccessPlayerSingleton.getInstance(this).initRingTone();

            if (fragmentInTheScreen instanceof CrisisPersonIdentificationFragment) {

                CrisisPersonIdentificationFragment crisisPersonIdentificationFragment = (CrisisPersonIdentificationFragment) fragmentInTheScreen;

                crisisPersonIdentificationFragment.processPersonIdentifiedByNFCCard(toPersonAvailable(user));
            } else if (fragmentInTheScreen instanceof CrisisPersonEvacuationFragment) {

                CrisisPersonEvacuationFragment crisisPersonEvacuationFragment = (CrisisPersonEvacuationFragment) fragmentInTheScreen;

                crisisPersonEvacuationFragment.processPersonIdentifiedByNFCCard(toPersonAvailable(user));
            } else if (fragmentInTheScreen instanceof CrisisContactIdentificationFragment) {

                CrisisContactIdentificationFragment crisisContactIdentificationFragment = (CrisisContactIdentificationFragment) fragmentInTheScreen;

                crisisContactIdentificationFragment.processPersonIdentifiedByNFCCard(toPersonAvailable(user));
            } else if(fragmentInTheScreen instanceof  CrisisPersonStatusUpdateFragment){

                CrisisPersonStatusUpdateFragment crisisPersonStatusUpdateFragment = (CrisisPersonStatusUpdateFragment) fragmentInTheScreen;

                crisisPersonStatusUpdateFragment.processPersonIdentifiedByNFCCard(toPersonAvailable(user));
            }else if(fragmentInTheScreen instanceof  CrisisPersonReunificationFragment){

                CrisisPersonReunificationFragment crisisPersonReunificationFragment = (CrisisPersonReunificationFragment) fragmentInTheScreen;

                crisisPersonReunificationFragment.processPersonIdentifiedByNFCCard(toPersonAvailable(user));
            }else if(fragmentInTheScreen instanceof  CrisisPersonTrackStudentFragment){

                CrisisPersonTrackStudentFragment crisisPersonTrackStudentFragment = (CrisisPersonTrackStudentFragment) fragmentInTheScreen;

                crisisPersonTrackStudentFragment.processPersonIdentifiedByNFCCard(toPersonAvailable(user));
            }
        } else {
            FailureAccessPlayerSingleton.getInstance(this).initRingTone();
            GGUtil.showAShortToast(this, R.string.access_not_configured_in_reaxium);
        }
    }

    /**
     * Works like processNFCCardData, except the barcode is sent as a document-id SecurityObject to
     * the barcode controller. A null result counts as a failed read, and any other string is
     * passed as-is to the current screen's barcode handler.
     */
    public void processBarcodeData(String barcodeData) {

        SecurityObject scannedObj = new SecurityObject();
        scannedObj.setAccessType(AccessType.DOCUMENT_ID.getAccessTypeId());
        scannedObj.setDocumentId(barcodeData);

        // The returned string, not a User, is what the fragments receive, so the lookup is left to
        // the barcode controller.
        String processData = this.crisisBarcodeController.processSecurityObject(scannedObj);

        if (processData != null) {

            SuccessfulAccessPlayerSingleton.getInstance(this).initRingTone();

            if (fragmentInTheScreen instanceof CrisisPersonIdentificationFragment) {
                CrisisPersonIdentificationFragment crisisPersonFragment = (CrisisPersonIdentificationFragment) fragmentInTheScreen;
                crisisPersonFragment.processPersonIdentifiedByBarcode(processData);
            } else if (fragmentInTheScreen instanceof CrisisPersonEvacuationFragment) {
                CrisisPersonEvacuationFragment crisisPersonEvacuationFragment = (CrisisPersonEvacuationFragment) fragmentInTheScreen;
                crisisPersonEvacuationFragment.processPersonIdentifiedByBarcode(processData);
            } else if (fragmentInTheScreen instanceof CrisisContactIdentificationFragment) {
                CrisisContactIdentificationFragment crisisContactIdentificationFragment = (CrisisContactIdentificationFragment) fragmentInTheScreen;
                crisisContactIdentificationFragment.processPersonIdentifiedByBarcode(processData);
            } else if(fragmentInTheScreen instanceof CrisisPersonStatusUpdateFragment){
                CrisisPersonStatusUpdateFragment crisisPersonStatusUpdateFragment = (CrisisPersonStatusUpdateFragment) fragmentInTheScreen;
                crisisPersonStatusUpdateFragment.processPersonIdentifiedByBarcode(processData);
            }else if(fragmentInTheScreen instanceof CrisisPersonReunificationFragment){
                CrisisPersonReunificationFragment crisisPersonReunificationFragment = (CrisisPersonReunificationFragment) fragmentInTheScreen;
                crisisPersonReunificationFragment.processPersonIdentifiedByBarcode(processData);
            }else if(fragmentInTheScreen instanceof CrisisPersonTrackStudentFragment){
                CrisisPersonTrackStudentFragment crisisPersonTrackStudentFragment = (CrisisPersonTrackStudentFragment) fragmentInTheScreen;
                crisisPersonTrackStudentFragment.processPersonIdentifiedByBarcode(processData);
            }
        } else {
            FailureAccessPlayerSingleton.getInstance(this).initRingTone();
            GGUtil.showAShortToast(this, R.string.access_not_configured_in_reaxium);
        }
    }

    /**
     * Copies the identity, photo and organisation fields of a User into a new Person for the
     * fragment handlers.
     */
    private Person toPersonAvailable(User user) {

        Person person = new Person();
        person.setUserId(user.getUserId());
        // The person id is the decimal text of the user id, so a user id of 42 gives "42".
        person.setPersonId("" + user.getUserId());
        person.setFirstName(user.getFirstName());
        person.setFirstLastName(user.getFirstLastName());
        person.setDocumentId(user.getDocumentId());
        person.setPhoto(user.getPhoto());
        person.setUserType(user.getUserType());
        person.setDepartment(user.getDepartment());
        person.setBusiness(user.getBusiness());

        return person;
    }

    /**
     * The flag is set only after startReading returns, so if it throws, the flag stays false and
     * the next onResume tries again.
     */
    protected void startNFCScanner() {
        nfcController.startReading(nfcPendingIntent);
        RFIDScannerStatus.IS_RUNNING = true;
    }

    /**
     * Clearing the flag lets the next onResume on this or another screen start NFC again.
     */
    protected void stopNFCScanner() {
        nfcController.stopReading();
        RFIDScannerStatus.IS_RUNNING = false;
    }
}

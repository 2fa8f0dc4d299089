/*
 * Identifies a voter by fingerprint in one of two modes. The user may pick a person from an
 * autocomplete list of available voters for a one-to-one check, or scan with nobody selected for a
 * one-to-many search. A scan starts a FingerprintScannerController task and opens a
 * VotingFingerprintDialog. Every controller callback funnels into handleFingerprintResult, which
 * fills the dialog and drives the progress dialog, and the dialog's accept callback feeds the
 * verdict to the success or failure handler, which updates the panel and plays a tone. The
 * selected person and the voter list are shared across these paths, and the scanner is opened on
 * resume and closed on pause.
 */
package braverix.reaxium_access_control.modules.voting.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import de.hdodenhof.circleimageview.CircleImageView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.framework.util.FailureAccessPlayerSingleton;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.SuccessfulAccessPlayerSingleton;
import braverix.reaxium_access_control.framework.util.TakeImagesUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.controller.FingerprintScannerController;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.listener.OnFingerprintControllerResponse;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.AppBean;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessRequest;
import braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model.FingerprintScannerProcessResponse;
import braverix.reaxium_access_control.modules.voting.activity.VotingActivity;
import braverix.reaxium_access_control.modules.voting.dialog.VotingFingerprintDialog;
import braverix.reaxium_access_control.modules.voting.helper.VotingPersonListAdapter;
import braverix.reaxium_access_control.modules.voting.listeners.FingerprintDialogEvent;

import java.util.ArrayList;
import java.util.List;

public class VotingIdentificationFragment extends VotingBaseFragment {

    @BindView(R.id.voting_users)
    public AutoCompleteTextView votingUsers;

    @BindView(R.id.photo_view)
    public CircleImageView photoView;

    @BindView(R.id.idNumber)
    public TextView idNumber;

    @BindView(R.id.firstName)
    public TextView firstName;

    @BindView(R.id.lastName)
    public TextView lastName;

    @BindView(R.id.creationTimeStamp)
    public TextView creationTimeStamp;

    @BindView(R.id.votingCenter)
    public TextView votingCenter;

    @BindView(R.id.informativePanelText)
    public TextView informativePanel;

    /**
     * Obtained in initValues; both the list reload and the record lookup after a one-to-many match
     * read from it.
     */
    ReaxiumUsersDAO reaxiumUsersDAO;

    private FingerprintScannerController fingerprintScannerController;

    private VotingFingerprintDialog votingFingerprintDialog;
    /**
     * Null means the next scan searches across all available voters. It is set by a list pick or a
     * one-to-many match and cleared by clearScreen.
     */
    private User currentVotingPersonSelected;
    private VotingPersonListAdapter votingPersonListAdapter;
    private VotingPersonListCalculatorHandler votingPersonListCalculatorHandler;

    /**
     * Starts empty; loadAvailableVotingPersons replaces this reference with each freshly loaded
     * list.
     */
    private List<User> votingPersonAvailable = new ArrayList<>();

    @Override
    public String getMyTag() {
        return VotingIdentificationFragment.class.getName();
    }

    @Override
    public Integer getToolbarTitle() {
        return R.string.empty;
    }

    @Override
    protected void initValues() {
        super.initValues();

        // Created here because runAvailableVotingPersonCalculation posts through this handler and
        // reads from the DAO.
        votingPersonListCalculatorHandler = new VotingPersonListCalculatorHandler();
        reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(getLifecycleActivity());

        // All three callbacks hand the response to handleFingerprintResult with the task id as the
        // event id, so success, error and action events differ only by that string.
        fingerprintScannerController = new FingerprintScannerController(getLifecycleActivity(), new OnFingerprintControllerResponse() {

            // Overwritten on each callback with the last response received.
            FingerprintScannerProcessResponse fingerprintScannerProcessResponse;

            @Override
            public void onSuccess(String taskId, AppBean appBean) {
                fingerprintScannerProcessResponse = (FingerprintScannerProcessResponse) appBean;
                handleFingerprintResult(taskId, fingerprintScannerProcessResponse);
            }

            @Override
            public void onError(String taskId, AppBean appBean) {
                fingerprintScannerProcessResponse = (FingerprintScannerProcessResponse) appBean;
                handleFingerprintResult(taskId, fingerprintScannerProcessResponse);
            }

            @Override
            public void onAction(String taskId, AppBean appBean) {
                fingerprintScannerProcessResponse = (FingerprintScannerProcessResponse) appBean;
                handleFingerprintResult(taskId, fingerprintScannerProcessResponse);
            }
        });

        // The adapter starts with the empty list; later lists reach it through refreshDataSet
        // rather than a new adapter.
        votingPersonListAdapter = new VotingPersonListAdapter(requireActivity(), R.layout.crisis_destination_item, votingPersonAvailable);
        votingUsers.setAdapter(votingPersonListAdapter);
        // Picking a name selects that voter for one-to-one scans, shows the record, hides the
        // keyboard and reloads the voter list.
        votingUsers.setOnItemClickListener((parent, view, position, id) -> {
            currentVotingPersonSelected = (User) parent.getItemAtPosition(position);
            loadPersonOnScreen(currentVotingPersonSelected);
            GGUtil.hideKeyboard(getLifecycleActivity());
            runAvailableVotingPersonCalculation();
        });
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.voting_identification_fragment;
    }

    @OnClick(R.id.goBack)
    public void goBack() {
        onBackPressed();
    }

    /**
     * Returns to the home screen with the same session user instead of finishing the activity, and
     * returns true to report the back press as handled.
     */
    @Override
    public Boolean onBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_IN_SESSION", getUserInSession());
        ((VotingActivity) getLifecycleActivity()).runMyFragment(new VotingHomeFragment(), bundle);

        return true;
    }

    @OnClick(R.id.clear_data)
    public void clearDataInIdentification() {
        clearScreen();
    }

    @OnClick(R.id.scan_a_finger)
    public void scanAFinger() {
        // Verificamos si hay una persona seleccionada para buscar la coincidencia
        if (currentVotingPersonSelected == null) {

            // En este caso se elegiria la comparacion uno a muchos
            FingerprintScannerProcessRequest fingerprintScannerProcessRequest = new FingerprintScannerProcessRequest();
            // This task carries the whole available-voter list, loaded from the DAO at the moment
            // of the scan.
            fingerprintScannerProcessRequest.setTaskName("PERSISTENT_VOTING_VERIFICATION");
            fingerprintScannerProcessRequest.setVotingUsersToIdentify(reaxiumUsersDAO.getVotingPersonAvailable());
            fingerprintScannerController.start(fingerprintScannerProcessRequest);
        } else {
            // En este caso se elegiria la comparacion uno a uno
            FingerprintScannerProcessRequest fingerprintScannerProcessRequest = new FingerprintScannerProcessRequest();
            // Only the selected voter is sent, so the controller compares the finger against that
            // single record.
            fingerprintScannerProcessRequest.setTaskName("PERSISTENT_VOTING_IDENTIFICATION");
            fingerprintScannerProcessRequest.setVotingUserToIdentify(currentVotingPersonSelected);
            fingerprintScannerController.start(fingerprintScannerProcessRequest);
        }

        // The dialog opens after the scan task has started. Accepting it passes its response to
        // the success path, and declining stops the scanner process.
        votingFingerprintDialog = new VotingFingerprintDialog(getLifecycleActivity(), new FingerprintDialogEvent() {
            @Override
            public void fingerprintAccepted(FingerprintScannerProcessResponse fingerprintScannerProcessResponse) {
                processSuccessFullFingerprintResponse(fingerprintScannerProcessResponse);
            }

            @Override
            public void fingerprintNotAccepted() {
                fingerprintScannerController.stopProcess();
            }
        });

        votingFingerprintDialog.show();

        //Cargamos el tamano de la pantalla del dispositivo
        DisplayMetrics metrics = new DisplayMetrics();
        getLifecycleActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(votingFingerprintDialog.getWindow().getAttributes());
        // The dialog is sized from the full display. For example, a 1080 by 1920 screen gives 972
        // by 1344 pixels, and the int cast truncates any fraction.
        lp.width = (int) (width * 0.90f);
        lp.height = (int) (height * 0.70f);

        votingFingerprintDialog.getWindow().setAttributes(lp);
    }

    /**
     * The document id, names and creation time are always written; the photo and voting zone
     * depend on the checks below.
     */
    private void loadPersonOnScreen(User usuario) {
        votingUsers.setText(currentVotingPersonSelected.getFirstName() + " " + currentVotingPersonSelected.getFirstLastName());
        idNumber.setText(getString(R.string.voting_enrol_id_number) + " " + usuario.getDocumentId());
        firstName.setText(getString(R.string.voting_enrol_first_name) + " " + usuario.getFirstName());
        lastName.setText(getString(R.string.voting_enrol_last_name) + " " + usuario.getFirstLastName());
        creationTimeStamp.setText("" + usuario.getCreationTimeStamp());

        // The photo and voting zone are set when the user has them, and reset otherwise.
        if (usuario.getPhoto() != null) {
            // The photo is stored as a Base64 string and is decoded into a Bitmap before display.
            Bitmap originalBitmap = TakeImagesUtil.getBitmapFromBase64(usuario.getPhoto());
            photoView.setImageBitmap(originalBitmap);
        } else {
            photoView.setImageDrawable(getResources().getDrawable(R.drawable.user_icon));
        }

        if (usuario.getDepartment() != null) {
            votingCenter.setText(getString(R.string.voting_enrol_voting_zone) + " " + usuario.getDepartment().getDepartmentName());
        } else {
            votingCenter.setText("");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The scanner stays open only while the fragment is in the foreground. onResume reopens it
        // and also reloads the voter list.
        fingerprintScannerController.closeScanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        fingerprintScannerController.openScanner();
        runAvailableVotingPersonCalculation();
    }

    // El siguiente metodo se utilizara para limpiar todo el contenido de la interfaz al momento de volver a hacer una verificacion
    private void clearScreen() {
        // Dropping the selection makes the next scan a one-to-many search.
        currentVotingPersonSelected = null;
        informativePanel.setTextColor(getResources().getColor(R.color.black));
        informativePanel.setText(getString(R.string.voting_identification_informative_initial));
        idNumber.setText("");
        firstName.setText("");
        votingCenter.setText("");
        lastName.setText("");
        votingUsers.setText("");
        creationTimeStamp.setText("");
        votingUsers.dispatchDisplayHint(View.VISIBLE);
        photoView.setImageDrawable(getResources().getDrawable(R.drawable.user_icon));
        // The list is reloaded so the autocomplete again offers the current available voters.
        runAvailableVotingPersonCalculation();
    }

    private void processSuccessFullFingerprintResponse(FingerprintScannerProcessResponse fingerprintScannerProcessResponse) {
        // A non-empty document id is the success signal; a null or empty id goes to the failure
        // path.
        if (fingerprintScannerProcessResponse.getDocumentIdFound() != null && !"".equals(fingerprintScannerProcessResponse.getDocumentIdFound())) {
            SuccessfulAccessPlayerSingleton.getInstance(getLifecycleActivity()).initRingTone();
            // In one-to-many mode the found id is resolved to a full record, which becomes the
            // selection, so the next scan is one-to-one against that person.
            if (fingerprintScannerProcessResponse.isOneToMany()) {
                currentVotingPersonSelected = reaxiumUsersDAO.getUserByDocumentIdForVotingProcess(fingerprintScannerProcessResponse.getDocumentIdFound());
                loadPersonOnScreen(currentVotingPersonSelected);
                informativePanel.setTextColor(getResources().getColor(R.color.green_700));
                informativePanel.setText(getString(R.string.voting_identification_informative_person_found));
                runAvailableVotingPersonCalculation();
            } else {
                informativePanel.setTextColor(getResources().getColor(R.color.green_700));
                informativePanel.setText(getString(R.string.voting_identification_informative_match));
            }
        } else {
            processWrongFullFingerprintResponse(fingerprintScannerProcessResponse);
        }
    }

    private void processWrongFullFingerprintResponse(FingerprintScannerProcessResponse fingerprintScannerProcessResponse) {
        FailureAccessPlayerSingleton.getInstance(getLifecycleActivity()).initRingTone();

        // No person found covers three cases: an empty id, a null id, or the scanner message
        // ERROR_NO_FINGER_FOUND. Any other failure shows the controller's message unchanged.
        if ("".equals(fingerprintScannerProcessResponse.getDocumentIdFound()) || fingerprintScannerProcessResponse.getDocumentIdFound() == null || fingerprintScannerProcessResponse.getMessage().equals("ERROR_NO_FINGER_FOUND")) {

            if (fingerprintScannerProcessResponse.isOneToMany()) {
                // clearScreen resets the panel to its initial text, so it must run before the red
                // message is set or that message would be overwritten.
                clearScreen();
                informativePanel.setTextColor(getResources().getColor(R.color.red));
                informativePanel.setText(getString(R.string.voting_identification_informative_no_person_found_by_fingerprint));
            } else {
                informativePanel.setTextColor(getResources().getColor(R.color.red));
                informativePanel.setText(getString(R.string.voting_identification_informative_no_match));
            }

        } else {
            informativePanel.setTextColor(getResources().getColor(R.color.red));
            informativePanel.setText(fingerprintScannerProcessResponse.getMessage());
        }
    }

    public void handleFingerprintResult(String eventId, FingerprintScannerProcessResponse fingerprintScannerProcessResponse) {
        Bitmap bitmap;
        // Event ids not listed here are ignored.
        switch (eventId) {
            // Both error events share one path: a failure tone, the panel update, then the
            // progress dialog is closed.
            case "ERROR_IN_FINGERPRINT_VERIFICATION_PROCESS":
            case "ERROR_OPENING_THE_FINGERPRINT_SCANNER":
                FailureAccessPlayerSingleton.getInstance(getLifecycleActivity()).initRingTone();
                processWrongFullFingerprintResponse(fingerprintScannerProcessResponse);
                hideProgressDialog();
                break;

            case "SUCCESSFUL_FINGERPRINT_IDENTIFICATION_PROCESS":
                // Cargamos los datos que respondio la huella
                votingFingerprintDialog.loadFingerprintResult(fingerprintScannerProcessResponse);

                bitmap = votingFingerprintDialog.calculateFingerprintBitmap(fingerprintScannerProcessResponse);

                // A null bitmap only triggers a toast and is still passed to loadFingerprintImage.
                if (bitmap == null) {
                    GGUtil.showAShortToast(getLifecycleActivity(), "bitmap is null");
                }

                votingFingerprintDialog.loadFingerprintImage(bitmap);
                break;

            case "SHOW_PROGRESS_DIALOG":
                // Progress is shown only for OPEN_TASK and VERIFICATION_TASK; other task names
                // leave the dialog unchanged.
                switch (fingerprintScannerProcessResponse.getTaskIdName()) {
                    case "OPEN_TASK":
                    case "VERIFICATION_TASK":
                        showProgressDialog(fingerprintScannerProcessResponse.getMessage());
                        break;
                }
                break;

            case "CLOSE_PROGRESS_DIALOG":
                hideProgressDialog();
                break;

        }
    }

    /**
     * run() is called directly, so the DAO query executes on the calling thread, and the result
     * reaches the fragment through the handler's message queue.
     */
    protected void runAvailableVotingPersonCalculation() {
        new VotingPersonsAvailableCalculator(votingPersonListCalculatorHandler).run();
    }

    /**
     * Replaces the field reference and pushes the same list into the adapter, so the autocomplete
     * filters against it.
     */
    protected void loadAvailableVotingPersons(List<User> votingPersonAvailable) {
        this.votingPersonAvailable = votingPersonAvailable;
        votingPersonListAdapter.refreshDataSet(votingPersonAvailable);
    }

    /**
     * Receives the calculator's messages. A list result refreshes the adapter, and the errors
     * method leaves everything as it was.
     */
    class VotingPersonListCalculatorHandler extends SimpleHandler {
        @Override
        public void operationResult(Object result) {
            // The calculator sends the list of User records as the message object, which this cast
            // relies on.
            List<User> votingPersonAvailable = (List<User>) result;
            loadAvailableVotingPersons(votingPersonAvailable);
        }

        @Override
        public void errors(Object errors) {
        }
    }

    class VotingPersonsAvailableCalculator implements Runnable {

        private Handler handler;

        public VotingPersonsAvailableCalculator(Handler handler) {
            super();
            this.handler = handler;
        }

        /**
         * On success the list is sent tagged THE_PROCESS_END; any exception is logged and sent
         * tagged THE_PROCESS_CRASH instead.
         */
        public void run() {

            try {

                List<User> votingPersonAvailable = reaxiumUsersDAO.getVotingPersonAvailable();
                Message message = handler.obtainMessage(SimpleHandler.THE_PROCESS_END, votingPersonAvailable);
                handler.sendMessage(message);

            } catch (Exception e) {
                Log.e(TAG, "Error calculating destinations", e);
                Message message = handler.obtainMessage(SimpleHandler.THE_PROCESS_CRASH, e);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Has no effect here; clearScreen does the resetting for this screen.
     */
    @Override
    public void clearAllViewComponents() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}

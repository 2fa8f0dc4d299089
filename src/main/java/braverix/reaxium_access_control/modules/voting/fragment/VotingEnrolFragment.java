/*
 * Runs the enrolment screen where a person's ID number, names, voting center, an optional cropped
 * photo and two fingerprint scans are collected and then inserted or updated through
 * ReaxiumUsersDAO. Picking someone from the auto-complete list fills the form from their stored
 * record. Saving validates the fields, writes the record, clears the form and reloads the list.
 * The scan buttons set fingerBeingCaptured, which decides which side's FingerPrint and preview
 * handleFingerprintResult fills when the scanner controller reports back. The scanner is opened in
 * onResume and closed in onPause, and the photo arrives through onActivityResult as a picker
 * result followed by a crop result.
 */
package braverix.reaxium_access_control.modules.voting.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.soundcloud.android.crop.Crop;

import de.hdodenhof.circleimageview.CircleImageView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.ReaxiumUsersDAO;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.framework.util.FailureAccessPlayerSingleton;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.TakeImagesUtil;
import braverix.reaxium_access_control.model.Department;
import braverix.reaxium_access_control.model.FingerPrint;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VotingEnrolFragment extends VotingBaseFragment {

    /**
     * Values for fingerBeingCaptured. handleFingerprintResult and fingerprintNotAccepted only test
     * for LEFT_FINGER, so any other value, including null before the first scan, is handled as the
     * right finger.
     */
    private static final String LEFT_FINGER = "LEFT_FINGER";
    private static final String RIGHT_FINGER = "RIGHT_FINGER";

    @BindView(R.id.firstName)
    public EditText firstName;

    /**
     * Set by the scan buttons before scanFinger starts. It is read only later, when the
     * controller's callbacks arrive, to route the result to one side.
     */
    public String fingerBeingCaptured;

    /**
     * Set only when a scan decodes into a bitmap. It is reset to null when a scan for this finger
     * fails or is not accepted, or the form is cleared, and saving requires it to be non-null.
     */
    private FingerPrint leftFingerPrintData;

    /**
     * Same lifecycle as leftFingerPrintData, but for the right finger; saving requires it to be
     * non-null.
     */
    private FingerPrint rightFingerPrintData;

    @BindView(R.id.photo_view)
    public CircleImageView photoView;

    @BindView(R.id.lastName)
    public EditText lastName;

    @BindView(R.id.idNumber)
    public EditText idNumber;

    @BindView(R.id.votingCenter)
    public EditText votingCenter;

    @BindView(R.id.rightFingerprintImage)
    public ImageView rightFingerPrint;

    @BindView(R.id.leftFingerprintImage)
    public ImageView leftFingerPrint;

    private static final int REQUEST_A_PICTURE = 100;

    @BindView(R.id.voting_users)
    public AutoCompleteTextView votingUsers;

    /**
     * Obtained in initValues. It serves the lookup that chooses insert or update on save, the
     * write itself, and the query that feeds the auto-complete list.
     */
    ReaxiumUsersDAO reaxiumUsersDAO;

    private FingerprintScannerController fingerprintScannerController;

    /**
     * Replaced on every scanFinger call. handleFingerprintResult loads scan images into whichever
     * dialog was created last.
     */
    private VotingFingerprintDialog votingFingerprintDialog;

    /**
     * Las personas disponibles para seleccion
     */
    private List<User> votingPersonAvailable = new ArrayList<>();

    /**
     * El adapter para mostrar las personas
     */
    private VotingPersonListAdapter votingPersonListAdapter;

    /**
     * El handler que recibira las personas calculadas
     */
    private VotingPersonListCalculatorHandler votingPersonListCalculatorHandler;

    /**
     * Set by handleCrop, reset when the form is cleared. saveUserButton encodes it only when it is
     * non-null.
     */
    private Bitmap photo;

    /**
     * Set when a list item is picked. clearScreen does not reset it. saveUserButton uses it only
     * to reuse the stored photo when the ID typed matches this person's ID.
     */
    private User currentVotingPersonSelected;

    @Override
    public Integer getToolbarTitle() {
        return R.string.empty;
    }

    /**
     * Returns to the home fragment, passing the session user under "USER_IN_SESSION" so the next
     * screen keeps it, and reports the back press as handled by returning true.
     */
    @Override
    public Boolean onBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_IN_SESSION", getUserInSession());
        ((VotingActivity) getLifecycleActivity()).runMyFragment(new VotingHomeFragment(), bundle);
        return true;
    }

    @OnClick(R.id.goBack)
    public void goBack(){
        onBackPressed();
    }

    @Override
    protected Integer getFragmentLayout(){
        return R.layout.voting_enrol_fragment;
    }

    @Override
    public String getMyTag(){
        return VotingEnrolFragment.class.getName();
    }

    @Override
    protected void initValues(){
        super.initValues();

        votingPersonListCalculatorHandler = new VotingPersonListCalculatorHandler();
        reaxiumUsersDAO = ReaxiumUsersDAO.getInstance(getLifecycleActivity());

        // The success, error and action callbacks all cast the payload and forward it unchanged.
        // handleFingerprintResult tells them apart only by taskId.
        fingerprintScannerController = new FingerprintScannerController(getLifecycleActivity(), new OnFingerprintControllerResponse(){

            FingerprintScannerProcessResponse fingerprintScannerProcessResponse;

            @Override
            public void onSuccess(String taskId, AppBean appBean){
                fingerprintScannerProcessResponse = (FingerprintScannerProcessResponse)appBean;
                VotingEnrolFragment.this.handleFingerprintResult(taskId, fingerprintScannerProcessResponse);
            }

            @Override
            public void onError(String taskId, AppBean appBean){
                fingerprintScannerProcessResponse = (FingerprintScannerProcessResponse)appBean;
                VotingEnrolFragment.this.handleFingerprintResult(taskId, fingerprintScannerProcessResponse);
            }

            @Override
            public void onAction(String taskId, AppBean appBean){
                fingerprintScannerProcessResponse = (FingerprintScannerProcessResponse)appBean;
                VotingEnrolFragment.this.handleFingerprintResult(taskId, fingerprintScannerProcessResponse);
            }

        });

        // The adapter starts with the empty list. loadAvailableVotingPersons later swaps in the
        // DAO result.
        votingPersonListAdapter = new VotingPersonListAdapter(requireActivity(), R.layout.crisis_destination_item, votingPersonAvailable);
        votingUsers.setAdapter(votingPersonListAdapter);
        // Fills the form from the stored record. The fingerprint previews are updated, but
        // leftFingerPrintData and rightFingerPrintData are not, so both fingers must still be
        // scanned before this person can be saved again.
        votingUsers.setOnItemClickListener((parent, view, position, id) -> {
            GGUtil.hideKeyboard(getLifecycleActivity());
            currentVotingPersonSelected = (User) parent.getItemAtPosition(position);
            votingUsers.setText(currentVotingPersonSelected.getFirstName() + " " + currentVotingPersonSelected.getFirstLastName());
            idNumber.setText(currentVotingPersonSelected.getDocumentId());
            firstName.setText(currentVotingPersonSelected.getFirstName());
            lastName.setText(currentVotingPersonSelected.getFirstLastName());
            if(currentVotingPersonSelected.getDepartment()!=null){
                votingCenter.setText(currentVotingPersonSelected.getDepartment().getDepartmentName());
            }else{
                votingCenter.setText("");
            }
            // A photo that fails to decode is ignored, so the previous image stays. Only an empty
            // or missing photo switches to the placeholder.
            if(currentVotingPersonSelected.getPhoto()!=null && !"".equals(currentVotingPersonSelected.getPhoto())){
                try{
                    photoView.setImageBitmap(TakeImagesUtil.getBitmapFromBase64(currentVotingPersonSelected.getPhoto()));
                }catch (Exception e){

                }
            }else{
                photoView.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_a_photo_white_48dp));
            }
            // Unlike the photo, a missing stored fingerprint image leaves the preview showing
            // whatever it showed before.
            if(currentVotingPersonSelected.getFingerPrintAImage()!=null && !"".equals(currentVotingPersonSelected.getFingerPrintAImage())){
                try{
                    leftFingerPrint.setImageBitmap(TakeImagesUtil.getBitmapFromBase64(currentVotingPersonSelected.getFingerPrintAImage()));
                }catch (Exception e){

                }
            }
            if(currentVotingPersonSelected.getFingerPrintBImage()!=null && !"".equals(currentVotingPersonSelected.getFingerPrintBImage())){
                try{
                    rightFingerPrint.setImageBitmap(TakeImagesUtil.getBitmapFromBase64(currentVotingPersonSelected.getFingerPrintBImage()));
                }catch (Exception e){

                }
            }
            runAvailableVotingPersonCalculation();
        });

    }


    @Override
    public void onPause(){
        super.onPause();
        // The scanner is released while the screen is not visible and reopened in onResume.
        fingerprintScannerController.closeScanner();
    }

    @Override
    public void onResume(){
        super.onResume();
        fingerprintScannerController.openScanner();
        // Reloads the selectable people each time the screen becomes visible.
        runAvailableVotingPersonCalculation();
    }


    @OnClick(R.id.photo_view)
    public void showImagePicker(){
        // The chosen image comes back to onActivityResult under REQUEST_A_PICTURE, which starts
        // the crop step.
        getLifecycleActivity().startActivityForResult(TakeImagesUtil.getPickImageIntent(getLifecycleActivity()), REQUEST_A_PICTURE);
    }

    @OnClick(R.id.scan_left_finger)
    public void scanLeftFingerPrint(){
        fingerBeingCaptured = LEFT_FINGER;
        scanFinger();
    }

    @OnClick(R.id.scan_right_finger)
    public void scanRightFingerPrint(){
        fingerBeingCaptured = RIGHT_FINGER;
        scanFinger();
    }


    @OnClick(R.id.saveUserButton)
    public void saveUserButton(){

        User user = new User();
        user.setDocumentId(idNumber.getText().toString());
        user.setFirstName(firstName.getText().toString());
        user.setFirstLastName(lastName.getText().toString());
        // Photo precedence: a newly cropped photo wins. Otherwise the selected person's stored
        // photo is kept only when the ID field still equals that person's ID. For example, picking
        // someone with ID "123" and saving with "123" keeps the photo, while changing the field to
        // "124" saves no photo.
        if(photo!=null){
            user.setPhoto(TakeImagesUtil.getStringBase64Image(photo));
        }else if(currentVotingPersonSelected!=null && user.getDocumentId().equals(currentVotingPersonSelected.getDocumentId())){
            user.setPhoto(currentVotingPersonSelected.getPhoto());
        }
        if(leftFingerPrintData!=null){
            // The raw feature bytes are stored as Base64 text. The validation below checks this
            // text, not the bitmap.
            user.setFingerPrintAFeature(Base64.encodeToString(leftFingerPrintData.getFingerPrintFeature(), Base64.DEFAULT));
            user.setFingerPrintAImage(TakeImagesUtil.getStringBase64Image(leftFingerPrintData.getFingerPrintImage()));
        }
        if(rightFingerPrintData!=null){
            user.setFingerPrintBFeature(Base64.encodeToString(rightFingerPrintData.getFingerPrintFeature(), Base64.DEFAULT));
            user.setFingerPrintBImage(TakeImagesUtil.getStringBase64Image(rightFingerPrintData.getFingerPrintImage()));
        }
        // Only the name is filled in the Department, taken from the free-text voting center field.
        Department department = new Department();
        department.setDepartmentName(votingCenter.getText().toString());
        user.setDepartment(department);

        if(user.getDocumentId()==null || "".equals(user.getDocumentId())){
            GGUtil.showAShortToast(getLifecycleActivity(), "Field ID NUMBER cannot be empty");
            return;
        }
        if(user.getFirstName()==null || "".equals(user.getFirstName())){
            GGUtil.showAShortToast(getLifecycleActivity(), "Field First Name cannot be empty");
            return;
        }
        if(user.getFirstLastName()==null || "".equals(user.getFirstLastName())){
            GGUtil.showAShortToast(getLifecycleActivity(), "Field Last Name cannot be empty");
            return;
        }
        if(user.getFingerPrintAFeature()==null || "".equals(user.getFingerPrintAFeature())){
            GGUtil.showAShortToast(getLifecycleActivity(), "Left Index Fingerprint is Mandatory");
            return;
        }
        if(user.getFingerPrintBFeature()==null || "".equals(user.getFingerPrintBFeature())){
            GGUtil.showAShortToast(getLifecycleActivity(), "Right Index Fingerprint is Mandatory");
            return;
        }

        // The document ID decides the operation: an ID with no stored record is inserted, and an
        // existing one is updated with the form's values.
        if(reaxiumUsersDAO.getUserByDocumentIdForVotingProcess(user.getDocumentId())==null){
            reaxiumUsersDAO.insertUserFrVotingProcess(user);
        }else{
            reaxiumUsersDAO.updateUserFrVotingProcess(user);
        }
        GGUtil.showAShortToast(getLifecycleActivity(), "Successful Enrolment");

        // Clearing drops the captured fingerprints and photo, so the next enrolment starts with
        // nothing carried over.
        clearScreen();

        runAvailableVotingPersonCalculation();

    }

    /**
     * Resets the fields, the captured photo and fingerprint data, and the three image views to
     * their placeholders. currentVotingPersonSelected and the auto-complete text are left as they
     * are.
     */
    private void clearScreen(){
        idNumber.setText("");
        firstName.setText("");
        votingCenter.setText("");
        votingCenter.dispatchDisplayHint(View.VISIBLE);
        lastName.setText("");
        photo = null;
        leftFingerPrintData = null;
        rightFingerPrintData = null;
        photoView.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_a_photo_white_48dp));
        leftFingerPrint.setImageDrawable(getResources().getDrawable(R.drawable.ic_fingerprint));
        rightFingerPrint.setImageDrawable(getResources().getDrawable(R.drawable.ic_fingerprint));
    }

    private void scanFinger(){
        // Starts the "SCAN" task before showing the dialog. Results then arrive asynchronously
        // through the controller callbacks set up in initValues.
        FingerprintScannerProcessRequest fingerprintScannerProcessRequest = new FingerprintScannerProcessRequest();
        fingerprintScannerProcessRequest.setTaskName("SCAN");
        fingerprintScannerController.start(fingerprintScannerProcessRequest);
        votingFingerprintDialog = new VotingFingerprintDialog (getLifecycleActivity(), new FingerprintDialogEvent(){

            @Override
            public void fingerprintNotAccepted(){
                fingerprintScannerController.stopProcess();
                if(LEFT_FINGER.equals(fingerBeingCaptured)){
                    leftFingerPrintData = null;
                    leftFingerPrint.setImageDrawable(getLifecycleActivity().getDrawable(R.drawable.ic_fingerprint));
                }else{
                    rightFingerPrintData = null;
                    rightFingerPrint.setImageDrawable(getLifecycleActivity().getDrawable(R.drawable.ic_fingerprint));
                }
            }

            // Nothing to do here, because handleFingerprintResult already stored the data when the
            // scan succeeded.
            @Override
            public void fingerprintAccepted(FingerprintScannerProcessResponse fingerprintScannerProcessResponse){
            }

        });
        votingFingerprintDialog.show();
        // Sizing is applied after show(). The dialog is set to 90% of the display width and 70% of
        // its height; for example, a 1080x1920 display gives 972x1344 pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        getLifecycleActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayWidth = metrics.widthPixels;
        int displayHeight = metrics.heightPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(votingFingerprintDialog.getWindow().getAttributes());
        int dialogWindowWidth = (int) (displayWidth * 0.9f);
        int dialogWindowHeight = (int) (displayHeight * 0.7f);
        layoutParams.width = dialogWindowWidth;
        layoutParams.height = dialogWindowHeight;
        votingFingerprintDialog.getWindow().setAttributes(layoutParams);
    }

    private void handleCrop(int resultCode, Intent result) {
        // On success the resized bitmap becomes the photo that saveUserButton will encode. A crop
        // error is only logged, and a cancelled crop changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = TakeImagesUtil.getImageResized(getLifecycleActivity(), Crop.getOutput(result));
            photo = bitmap;
            loadPhoto(bitmap);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Log.e("TEST","Error haciendo el crop de la imagen");
        }
    }

    private void beginCrop(Intent result, int resultCode) {
        Uri source = TakeImagesUtil.getImageUriFromResult(getLifecycleActivity(), resultCode, result);
        // Crops to a square into a fixed "cropped" file in the cache directory, overwritten on
        // each crop. The result returns to onActivityResult under Crop.REQUEST_CROP.
        Crop.of(source, Uri.fromFile(new File(getLifecycleActivity().getCacheDir(), "cropped"))).asSquare().start(getLifecycleActivity());
    }

    public void loadPhoto(Bitmap bitmap){
        photoView.setImageBitmap(bitmap);
    }

    /**
     * Dispatches on the controller's taskId. Task IDs not listed here are ignored.
     */
    public void handleFingerprintResult(String taskId, FingerprintScannerProcessResponse fingerprintScannerProcessResponse){
        switch (taskId) {
        case "SHOW_PROGRESS_DIALOG": {
            // The progress dialog appears only for the open and scan tasks; other task names under
            // SHOW_PROGRESS_DIALOG do nothing.
            switch (fingerprintScannerProcessResponse.getTaskIdName()) {
            case "OPEN_TASK":
            case "SCAN_TASK": {
                showProgressDialog(fingerprintScannerProcessResponse.getMessage());
                break;
            }
            }
            break;
        }
        // A scan counts only if the image exists, converts to BMP bytes and decodes into a Bitmap.
        // Only then are the dialog image, the preview and the FingerPrint for the current side
        // filled, and the inner break leaves the switch.
        case "SCAN_PROCESS_END_SUCCESSFULLY":
            if(fingerprintScannerProcessResponse.getFingerprintImage()!=null) {
                byte[] bmg = fingerprintScannerProcessResponse.getFingerprintImage().convert2Bmp();
                if(bmg!=null) {
                    Bitmap fingerprintBitmap = BitmapFactory.decodeByteArray(bmg, 0, bmg.length);
                    if(fingerprintBitmap!=null) {
                        votingFingerprintDialog.loadFingerprintImage(fingerprintBitmap);
                        if(LEFT_FINGER.equals(fingerBeingCaptured)){
                            leftFingerPrint.setImageBitmap(fingerprintBitmap);
                            leftFingerPrintData = new FingerPrint();
                            leftFingerPrintData.setFingerPrintFeature(fingerprintScannerProcessResponse.getFingerprintFeat());
                            leftFingerPrintData.setFingerPrintImage(fingerprintBitmap);
                        }else{
                            rightFingerPrint.setImageBitmap(fingerprintBitmap);
                            rightFingerPrintData = new FingerPrint();
                            rightFingerPrintData.setFingerPrintFeature(fingerprintScannerProcessResponse.getFingerprintFeat());
                            rightFingerPrintData.setFingerPrintImage(fingerprintBitmap);
                        }
                        break;
                    }
                }
            }
            // Reached when any of the three conversion steps yields null. The dialog image, the
            // preview and the stored data for the current side are all cleared, so saving will
            // demand a new scan.
            votingFingerprintDialog.loadFingerprintImage(null);
            if(LEFT_FINGER.equals(fingerBeingCaptured)){
                leftFingerPrintData = null;
                leftFingerPrint.setImageBitmap(null);
            }else{
                rightFingerPrintData = null;
                rightFingerPrint.setImageBitmap(null);
            }
            break;
        case "CLOSE_PROGRESS_DIALOG":
            hideProgressDialog();
            break;
        case "ERROR_OPENING_THE_FINGERPRINT_SCANNER":
        case "ERROR_IN_FINGERPRINT_SCAN_PROCESS":
            // Both failure IDs play the failure tone, show the exception's message as a toast and
            // hide any progress dialog.
            FailureAccessPlayerSingleton.getInstance(getLifecycleActivity()).initRingTone();
            GGUtil.showAShortToast(getLifecycleActivity(),fingerprintScannerProcessResponse.getException().getMessage());
            hideProgressDialog();
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // The picker result starts the crop only on RESULT_OK, and every crop result goes to
        // handleCrop, which loads the photo or logs the error.
        if (resultCode == Activity.RESULT_OK || requestCode == Crop.REQUEST_CROP) {
            switch (requestCode) {
            case REQUEST_A_PICTURE:
                beginCrop(result, resultCode);
                break;
            case Crop.REQUEST_CROP:
                handleCrop(resultCode, result);
                break;
            }
        }
    }

    @Override
    public void clearAllViewComponents(){

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        return false;
    }

    protected void runAvailableVotingPersonCalculation(){
        // run() is called directly, so the DAO query executes on the calling thread. The list
        // reaches the adapter only when the handler delivers the message.
        new VotingEnrolFragment.VotingPersonsAvailableCalculator(votingPersonListCalculatorHandler).run();
    }

    protected void loadAvailableVotingPersons(final List<User> destinationList){
        // Replaces the field reference as well as refreshing the adapter, so the field always
        // holds the list last shown.
        this.votingPersonAvailable = destinationList;
        votingPersonListAdapter.refreshDataSet(destinationList);
    }

    /**
     * Queries the people available for selection. It posts the list as THE_PROCESS_END, or the
     * exception as THE_PROCESS_CRASH if the query throws.
     */
    class VotingPersonsAvailableCalculator implements Runnable{

        private Handler handler;

        public VotingPersonsAvailableCalculator(Handler handler){
            this.handler = handler;
        }

        @Override
        public void run(){
            try{
                List<User> votingPersonAvailable = reaxiumUsersDAO.getVotingPersonAvailable();
                handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_END, votingPersonAvailable));
            }catch (Exception e){
                Log.e(TAG, "Error calculating destinations", e);
                handler.sendMessage(handler.obtainMessage(SimpleHandler.THE_PROCESS_CRASH, e));
            }
        }

    }

    /**
     * Receives the calculator's messages. operationResult casts the payload to List<User> and
     * loads it. errors does nothing, so after a failure the list keeps its previous contents.
     */
    class VotingPersonListCalculatorHandler extends SimpleHandler{

        @Override
        public void operationResult(Object result){
            loadAvailableVotingPersons((List<User>) result);
        }

        @Override
        public void errors(Object errorObj){

        }

    }

}

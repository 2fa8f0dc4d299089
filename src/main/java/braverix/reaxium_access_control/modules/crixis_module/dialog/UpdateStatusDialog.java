/*
 * Shows a dialog in which the user picks a new crisis status for one person to reunify, and saves
 * it. The person, their user record and the owning CrisisPersonStatusUpdateFragment come in
 * through the constructor, or from the arguments and the fragment container when the framework
 * rebuilds the dialog. setViews fills the header and wires up the status field.
 * CrisisStatusAvailableCalculator reloads that field's choices for the session user's business and
 * hands them back through CrisisStatusCalculatorHandler. A pick from the list sets
 * currentCrisisStatusSelected, which the update button needs before updatePersonStatusAction can
 * save through the controller and pass the new status to the owning fragment.
 */
package braverix.reaxium_access_control.modules.crixis_module.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.database.CrisisStatusDAO;
import braverix.reaxium_access_control.framework.database.ReaxiumDAO;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.handlers.SimpleHandler;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.crixis_module.adapter.CrisisStatusListAdapter;
import braverix.reaxium_access_control.modules.crixis_module.controller.CrisisPersonIdentificationController;
import braverix.reaxium_access_control.modules.crixis_module.fragment.CrisisPersonStatusUpdateFragment;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisStatus;
import braverix.reaxium_access_control.modules.crixis_module.model.PersonToReunification;

import java.util.ArrayList;
import java.util.List;

public class UpdateStatusDialog extends DialogFragment {


    /**
     * Person whose status is shown and changed; updatePersonStatusAction writes the chosen status
     * into this same object before saving it.
     */
    private PersonToReunification personToReunification;
    /**
     * Used only as the source of the photo; the names and school come from personToReunification.
     */
    private User personSelected;
    private FloatingActionButton cancel;
    private TextView personFirstName;
    private TextView personLastName;
    private TextView personSchool;
    private CrisisPersonIdentificationController crisisPersonIdentificationController;
    public ProgressBar progressDialog;
    private RelativeLayout updateStatusButton;

    /**
     * Stays null until an item is picked from the drop-down. The update button does nothing while
     * it is null, even though the field already shows the person's current status name.
     */
    protected CrisisStatus currentCrisisStatusSelected;
    /**
     * Starts empty so the adapter can be built before any statuses are loaded;
     * loadAvailableCrisisStatus swaps in each new list.
     */
    protected List<CrisisStatus>  crisisStatusAvailable = new ArrayList<>();
    protected CrisisStatusListAdapter crisisStatusListAdapter;
    protected CrisisStatusDAO crisisStatusDAO;
    protected CrisisStatusCalculatorHandler crisisStatusCalculatorHandler;

    public AutoCompleteTextView identificationStatus;

    private CrisisPersonStatusUpdateFragment crisisPersonStatusUpdateFragment;

    public UpdateStatusDialog() {
    }

    /**
     * The person and the user are also put in the arguments, because a dialog the framework
     * recreates goes through the no-argument constructor and rebuilds its state in onCreate.
     * crisisPersonStatusUpdateFragment must already be attached, since its activity is given to
     * the controller and the DAO.
     */
    public UpdateStatusDialog(PersonToReunification personToReunification, User personSelected, CrisisPersonStatusUpdateFragment crisisPersonStatusUpdateFragment) {
        this.personToReunification = personToReunification;
        this.personSelected = personSelected;
        this.crisisPersonStatusUpdateFragment = crisisPersonStatusUpdateFragment;
        this.crisisPersonIdentificationController = new CrisisPersonIdentificationController(crisisPersonStatusUpdateFragment.getActivity());
        this.crisisStatusDAO = new CrisisStatusDAO(crisisPersonStatusUpdateFragment.getActivity());
        this.crisisStatusCalculatorHandler = new CrisisStatusCalculatorHandler();
        Bundle arguments = new Bundle();
        arguments.putSerializable("PERSON_TO_REUNIFICATION", personToReunification);
        arguments.putSerializable("PERSON_SELECTED", personSelected);
        setArguments(arguments);
    }

    public ImageView passengerPhoto;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes the window to 80% of the screen in each direction, once super.onStart has shown
        // the dialog. A 1080 x 1920 screen gives an 864 x 1536 dialog, and the int cast drops any
        // fractional part.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.80);
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the framework: the person comes back from the arguments and the owning
        // screen from the activity's fragment container.
        if (crisisPersonStatusUpdateFragment == null) {
            personToReunification = (PersonToReunification) getArguments().getSerializable("PERSON_TO_REUNIFICATION");
            personSelected = (User) getArguments().getSerializable("PERSON_SELECTED");
            crisisPersonStatusUpdateFragment = (CrisisPersonStatusUpdateFragment) getParentFragmentManager().findFragmentById(GGGlobalValues.FRAGMENT_CONTAINER);
            crisisPersonIdentificationController = new CrisisPersonIdentificationController(getActivity());
            crisisStatusDAO = new CrisisStatusDAO(getActivity());
            crisisStatusCalculatorHandler = new CrisisStatusCalculatorHandler();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.crisis_update_status_dialog, container);
        setViews(view);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the title bar. Window features have to be requested before the dialog's content is
        // set, so this request cannot move to onStart.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Lets the owning screen refresh its row with the new status id and name before this dialog
     * closes.
     */
    public void dismissAfterUpdateStatus(int statusId, String statusName) {
        this.crisisPersonStatusUpdateFragment.refreashAfterUpdatingStatus(statusId, statusName);
        dismiss();
    }

    private void setViews(View view) {
        cancel =  view.findViewById(R.id.cancel);
        // Closes without saving anything.
        cancel.setOnClickListener(view1 -> dismiss());

        personFirstName = view.findViewById(R.id.person_first_name);
        personFirstName.setText(personToReunification.getPerson_first_name());

        personLastName = view.findViewById(R.id.person_last_name);
        personLastName.setText(personToReunification.getPerson_last_name());

        personSchool = view.findViewById(R.id.person_school);
        personSchool.setText(personToReunification.getSchool_name());

        updateStatusButton = view.findViewById(R.id.update_status_button);
        updateStatusButton.setOnClickListener(view12 -> {
            updatePersonStatusAction();
        });

        passengerPhoto =  view.findViewById(R.id.passengerImage);
        identificationStatus = view.findViewById(R.id.identification_status);

        // Loads the photo only when the value is non-null and non-empty; otherwise the image keeps
        // what the layout gives it. Glide shows the same default avatar while loading and when a
        // load fails.
        if (this.personSelected.getPhoto() != null && !"".equals(this.personSelected.getPhoto())){
            Glide.with(this.getActivity()).load(this.personSelected.getPhoto())
                            .placeholder(R.drawable.user_avatar_thumnail)
                            .error(R.drawable.user_avatar_thumnail)
                            .into(passengerPhoto);
        }

        // The adapter wraps the still-empty list, and runStatusCalculation then fills it through
        // the handler.
        crisisStatusListAdapter = new CrisisStatusListAdapter(requireActivity(), R.layout.crisis_destination_item, crisisStatusAvailable);
        runStatusCalculation();

        // Every listener below is attached only when the layout contains the status field.
        if (identificationStatus != null) {
            // Shows the person's current status name as plain text; it does not set
            // currentCrisisStatusSelected.
            identificationStatus.setText(personToReunification.getPerson_status_name());
            identificationStatus.setAdapter(crisisStatusListAdapter);
            identificationStatus.setOnItemClickListener((parent, view1, position, id) -> {
                // Records the pick that updatePersonStatusAction will save, and replaces the field
                // text with the status name.
                this.currentCrisisStatusSelected = (CrisisStatus) parent.getItemAtPosition(position);
                this.identificationStatus.setText(this.currentCrisisStatusSelected.getCrisisStatusName());
                runStatusCalculation();
                Log.i(ReaxiumDAO.TAG, this.currentCrisisStatusSelected.getCrisisStatusName());
            });
            // TYPE_NULL keeps the soft keyboard from typing into the field, so a status can only
            // be chosen from the list.
            identificationStatus.setInputType(InputType.TYPE_NULL);
            identificationStatus.setThreshold(0);
            // Returning true consumes the touch, so the field's own touch handling does not run.
            // The list is opened and reloaded on each touch event, so one tap (a down, then an up)
            // reloads it twice.
            identificationStatus.setOnTouchListener((v, event) -> {
                identificationStatus.showDropDown();
                runStatusCalculation();
                return true;
            });
            // Also opens the list whenever the field gains focus.
            identificationStatus.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    identificationStatus.showDropDown();
                }
            });
            identificationStatus.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reloads the statuses when the text becomes empty.
                    if (s.toString().length() == 0) {
                        runStatusCalculation();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    Log.i(ReaxiumDAO.TAG, "Performing completion");
                    // Runs after every text change, including the setText call made when an item
                    // is picked, so the list reopens after each change.
                    identificationStatus.showDropDown();
                }
            });
        }
    }

    /**
     * Does nothing until a status has been picked. The chosen id and name are copied into
     * personToReunification first, because that object is what the controller saves. A return
     * above zero counts as success and passes the new status to the owning fragment; zero or below
     * shows only an error toast before the dialog closes.
     */
    public void updatePersonStatusAction() {
        if (this.currentCrisisStatusSelected != null){
            this.personToReunification.setPerson_status_id(this.currentCrisisStatusSelected.getCrisisStatusId());
            this.personToReunification.setPerson_status_name(this.currentCrisisStatusSelected.getCrisisStatusName());
            if (this.crisisPersonIdentificationController.updateStatusOfPersonToReunify(this.personToReunification) > 0){
                dismissAfterUpdateStatus(this.currentCrisisStatusSelected.getCrisisStatusId(), this.currentCrisisStatusSelected.getCrisisStatusName());
                GGUtil.showAShortToast(getActivity(), "Updating person status ...");
            } else{
                GGUtil.showAShortToast(getActivity(), "Something went wrong, try again.");
            }
            dismiss();
        }
    }

    /**
     * Replaces the list reference rather than its contents, so the adapter is given the new list
     * through refreshDataSet.
     */
    protected void loadAvailableCrisisStatus(List<CrisisStatus> crisisStatuses) {
        crisisStatusAvailable = crisisStatuses;
        crisisStatusListAdapter.refreshDataSet(crisisStatusAvailable);
    }

    protected void runStatusCalculation() {
        // run() is called directly, so the query runs on the calling thread; only its result is
        // passed back as a message to the handler.
        new CrisisStatusAvailableCalculator(crisisStatusCalculatorHandler).run();
    }

    /**
     * Receives the calculator's messages; operationResult casts the result to a status list and
     * loads it into the adapter.
     */
    class CrisisStatusCalculatorHandler extends SimpleHandler {
        @Override
        public void operationResult(Object result) {
            loadAvailableCrisisStatus((List<CrisisStatus>)result);
        }
        @Override
        public void errors(Object error) {

        }
    }

    /**
     * Loads the statuses available for the business of the owning screen's session user, and posts
     * them to the handler as a THE_PROCESS_END message.
     */
    class CrisisStatusAvailableCalculator implements Runnable {
        private Handler    handler;
        public CrisisStatusAvailableCalculator(Handler handler) {
            this.handler = handler;
        }
        @Override
        public void run() {
            try {
                User userInSession = UpdateStatusDialog.this.crisisPersonStatusUpdateFragment.getUserInSession();
                // A missing session user or business throws here and is caught below like any
                // other failure.
                List<CrisisStatus> crisisStatuses =  crisisStatusDAO.getCrisisStatusListForUpdate(userInSession.getBusiness().getBusinessId());
                Message m = handler.obtainMessage(SimpleHandler.THE_PROCESS_END, crisisStatuses);
                handler.sendMessage(m);
            } catch (Exception e) {
                Log.e(ReaxiumDAO.TAG, "Error calculating destinations", e);
                Message m = handler.obtainMessage(SimpleHandler.THE_PROCESS_CRASH, e);
                handler.sendMessage(m);
            }
        }
    }
}

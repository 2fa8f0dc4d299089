/*
 * Shows one crisis contact's details read-only inside a ContactsDialog and lets the operator check
 * that contact in. initValues reads the crisis from the parent dialog and fills the name fields.
 * For reunification contacts it also loads the contact's students through the controller and shows
 * email and phone. The status line then takes one of two forms: an "Unknown" state with a CHECK-IN
 * button, or the stored status with the button hidden. The check-in click sends a one-person list,
 * marked on board, to the controller's identification process for the crisis and dismisses the
 * dialog on success.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.crixis_module.adapter.CrisisStudentListAdapter;
import braverix.reaxium_access_control.modules.crixis_module.constant.CrisisConstants;
import braverix.reaxium_access_control.modules.crixis_module.controller.CrisisPersonIdentificationController;
import braverix.reaxium_access_control.modules.crixis_module.dialog.ContactsDialog;
import braverix.reaxium_access_control.modules.crixis_module.model.Contact;
import braverix.reaxium_access_control.modules.crixis_module.model.Crisis;
import braverix.reaxium_access_control.modules.crixis_module.model.Person;

import java.util.LinkedList;
import java.util.List;

public class ContactInformationReadOnlyFragment extends ContactInformationFragment {

    @BindView(R.id.contact_first_name)
    TextView contact_first_name;

    @BindView(R.id.contact_last_name)
    TextView contact_last_name;

    @BindView(R.id.contact_phone_number)
    TextView phoneNumbers;

    @BindView(R.id.email_container)
    LinearLayout emailContainer;

    @BindView(R.id.phone_number_container)
    LinearLayout phoneNumberContainer;

    @BindView(R.id.contact_email)
    TextView contactEmail;

    @BindView(R.id.contact_information)
    TextView contactInformation;

    @BindView(R.id.school_container)
    LinearLayout schoolContainer;

    @BindView(R.id.student_id_container)
    LinearLayout studentIdContainer;

    @BindView(R.id.contact_status)
    TextView contactStatus;

    @BindView(R.id.student_list)
    public RecyclerView studentsList;

    @BindView(R.id.release_button)
    public RelativeLayout releaseButton;

    @BindView(R.id.release_button_message)
    TextView releaseButtonMessage;

    @BindView(R.id.release_button_lbl)
    TextView releaseButtonLbl;

    /**
     * Built in initValues only for reunification contacts; checkingContactAction builds it on
     * demand when it is still null.
     */
    private CrisisPersonIdentificationController crisisPersonIdentificationController;

    private ContactsDialog contactsDialog;

    /**
     * Read once from the dialog in initValues; checkingContactAction uses this captured value and
     * reports "No open crisis found!" when it is null.
     */
    private Crisis crisisInSession;

    /**
     * Students linked to this contact in the current crisis; assigned only on the reunification
     * branch of initValues and then handed to the student list adapter.
     */
    List<Contact> personsAvailable;

    private CrisisStudentListAdapter studentListAdapter;

    public ContactInformationReadOnlyFragment() {
    }

    /**
     * The dialog passed here is replaced by the parent fragment in initValues, so the parent must
     * be a ContactsDialog for either constructor.
     */
    public ContactInformationReadOnlyFragment(ContactsDialog contactsDialog) {
        this.contactsDialog = contactsDialog;
    }

    @Override
    public String getMyTag() {
        return ContactInformationReadOnlyFragment.class.getName();
    }

    @Override
    protected void initValues() {
        super.initValues();
        // A page recreated by the framework gets its dialog back as its parent.
        contactsDialog = (ContactsDialog) getParentFragment();

        // Must run before the reunification lookup, which needs the crisis id.
        crisisInSession = contactsDialog.getCrisisInSession();
        contact_first_name.setText(getContactInformation().getContactFirstName());
        contact_last_name.setText(getContactInformation().getContactLastName());

        // Only reunification contacts load linked students and show the email and phone rows; the
        // student id and school rows are hidden for them.
        if (getContactInformation().getPersonType() == CrisisConstants.CONTACT_TO_REUNIFICATION) {
            crisisPersonIdentificationController = new CrisisPersonIdentificationController(getActivity());
            personsAvailable = crisisPersonIdentificationController.getContactsStudents(Long.valueOf(getContactInformation().getContactId()),
                    crisisInSession.getCrisisId());
            contactInformation.setText("Contact information");
            emailContainer.setVisibility(View.VISIBLE);
            phoneNumberContainer.setVisibility(View.VISIBLE);
            studentIdContainer.setVisibility(View.GONE);
            schoolContainer.setVisibility(View.GONE);
            contactEmail.setText(getContactInformation().getContactEmail());
            // Shows just the first phone number, or an empty text when there are none.
            phoneNumbers.setText(getContactPhoneNumbers(getContactInformation().getPhoneNumbers()));
        }

        // A null or empty status name counts as not yet checked in: the CHECK-IN button appears
        // and the status reads "Unknown" in orange.
        if (getContactInformation().getPersonStatusName() == null || getContactInformation().getPersonStatusName().isEmpty()) {
            releaseButton.setVisibility(View.VISIBLE);
            releaseButtonLbl.setText("CHECK-IN");
            contactStatus.setText("Unknown");
            contactStatus.setTextColor(getResources().getColor(R.color.orange_material));
        } else {
            // A known status is shown in green and check-in is hidden; here getPhoneNumbers() must
            // not be null, since isEmpty is called on it.
            contactStatus.setText(getContactInformation().getPersonStatusName());
            releaseButton.setVisibility(View.GONE);
            contactStatus.setTextColor(getResources().getColor(R.color.green_900));
            contactEmail.setText(getContactInformation().getContactEmail());

            if (!getContactInformation().getPhoneNumbers().isEmpty()) {
                phoneNumbers.setText(getContactInformation().getPhoneNumbers().get(0));
            }else {
                // With no phone numbers the phone field falls back to the school name, e.g. an
                // empty list shows the school instead of leaving the row blank.
                phoneNumbers.setText(getContactInformation().getSchoolName());
            }
            releaseButton.setVisibility(View.GONE);
        }

        studentsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets this fragment, the linked students and the person type, so each row can
        // react according to the contact kind.
        studentListAdapter = new CrisisStudentListAdapter(this, personsAvailable, getContactInformation().getPersonType());
        studentsList.setAdapter(studentListAdapter);
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.crisis_contact_checking;
    }

    /**
     * Returns only the first entry, e.g. ["A", "B"] gives "A" and [] gives ""; the list itself
     * must not be null.
     */
    public String getContactPhoneNumbers(List<String> phoneNumbers) {
        if (phoneNumbers.isEmpty()) {
            return "";
        }
        return phoneNumbers.get(0);
    }

    @Override
    public void clearAllViewComponents() {

    }

    @Override
    public Integer getToolbarTitle() {
        return null;
    }

    @Override
    public Boolean onBackPressed() {
        return null;
    }

    /**
     * Nothing to do here: the binding class wires the views, and initValues fills them.
     */
    @Override
    protected void setViews(View view) {

    }

    @Override
    protected void setViewsEvents() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Runs on the release button click; the progress dialog is shown before the blocking lookup
     * and hidden on every path that reaches the end of the method.
     */
    @OnClick(R.id.release_button)
    public void checkingContactAction() {
        User userInSession = contactsDialog.getUserInSession();
        List<Person> persons = new LinkedList<>();
        if (crisisPersonIdentificationController == null) {
            crisisPersonIdentificationController = new CrisisPersonIdentificationController(getActivity());
        }
        showProgressDialog("");
        // Looks up the person for this contact id and marks it on board, so the identification
        // process records the contact as present.
        Person person = crisisPersonIdentificationController.retriveContactUserById(Long.valueOf(getContactInformation().getContactId()));
        person.setOnBoard(true);
        persons.add(person);

        if (crisisInSession != null) {

            // Passes null for the first and third arguments, the single-person list, the user from
            // the dialog, the READY status with its "Ready" label and the crisis id; a true result
            // means the identification was saved.
            if (crisisPersonIdentificationController.handleIdentificationProcess(null,
                    persons, null,
                    userInSession, CrisisConstants.CRISIS_STATUS_READY, "Ready", crisisInSession.getCrisisId())) {
                // On success the dialog is closed through its own save path before the
                // confirmation toast.
                contactsDialog.dismissAfterSaveContact();
                GGUtil.showAShortToast(getActivity(), ("Contact Identification Notified Successfully."));
            } else {
                GGUtil.showAShortToast(getActivity(), ("Something went wrong!"));
            }
            // The progress dialog is hidden whether the save succeeded or failed.
            hideProgressDialog();
        } else {
            hideProgressDialog();
            GGUtil.showAShortToast(getActivity(), ("No open crisis found!"));
        }
    }
}

/*
 * A page shown inside a release dialog that displays one person awaiting reunification and, for a
 * student, the contacts they can be released to. initValues takes the person, user and crisis from
 * the base class and the dialog from the parent fragment. It merges duplicate contact rows into
 * one per id and fills the header rows by user type. It enables the release button only when the
 * statuses allow a release. The adapter works on the same contactsAvailable list that
 * refreshContactList changes. Pressing release records a reunification through the controller,
 * marks the person Released, and for a student also records one for the chosen contact, then has
 * the dialog dismiss.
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
import braverix.reaxium_access_control.framework.util.DateUtil;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.crixis_module.adapter.CrisisReleaseListAdapter;
import braverix.reaxium_access_control.modules.crixis_module.constant.CrisisConstants;
import braverix.reaxium_access_control.modules.crixis_module.controller.CrisisPersonIdentificationController;
import braverix.reaxium_access_control.modules.crixis_module.dialog.ReleasePersonDialog;
import braverix.reaxium_access_control.modules.crixis_module.model.Contact;
import braverix.reaxium_access_control.modules.crixis_module.model.Crisis;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisDestination;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisReunification;
import braverix.reaxium_access_control.modules.crixis_module.model.PersonToReunification;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Needs a parent ReleasePersonDialog and a person, user and crisis from the base class before
 * initValues runs. Most other methods read the fields that initValues sets.
 */
public class StudentContactMatchingFragment extends ContactInformationFragment {

    //---------------------------------------------------------------------------------------------
    // UI Fields
    //---------------------------------------------------------------------------------------------

    @BindView(R.id.contact_first_name)
    TextView contact_first_name;
    @BindView(R.id.contact_last_name)
    TextView contact_last_name;
    @BindView(R.id.contact_phone_number)
    TextView phoneNumbers;
    @BindView(R.id.student_school)
    TextView studentSchool;
    @BindView(R.id.contact_information)
    TextView contactInformation;
    @BindView(R.id.contact_email)
    TextView contactEmail;
    @BindView(R.id.student_id)
    TextView studentId;
    @BindView(R.id.contact_status)
    TextView contactStatus;

    /**
     * Lists the consolidated contacts; shared with the adapter through contactsAvailable.
     */
    @BindView(R.id.student_list)
    public RecyclerView studentsList;

    /**
     * Enabled and coloured by isAvailableToRelease when the page is set up; the binding class
     * wires its click to releaseStudentAction.
     */
    @BindView(R.id.release_button)
    public RelativeLayout releaseButton;

    /**
     * Shown only while the release button is disabled.
     */
    @BindView(R.id.release_button_message)
    TextView releaseButtonMessage;
    /**
     * This container and the school, phone and email containers are toggled by user type in
     * initValues.
     */
    @BindView(R.id.student_id_container)
    LinearLayout studentIdContainer;

    @BindView(R.id.school_container)
    LinearLayout schoolContainer;

    @BindView(R.id.phone_number_container)
    LinearLayout phoneNumberContainer;

    @BindView(R.id.email_container)
    LinearLayout emailContainer;

    //---------------------------------------------------------------------------------------------
    // Member Fields
    //---------------------------------------------------------------------------------------------

    private User userInSession;
    /**
     * Supplies the crisis id that is copied onto every PersonToReunification this page builds.
     */
    private Crisis crisisInSession;
    /**
     * Receives the final dismiss call and provides the list used by getContactToReunification.
     */
    private ReleasePersonDialog studentsDialog;

    private CrisisPersonIdentificationController crisisPersonIdentificationController;
    /**
     * The person being released; its status is changed in place on success, and the same object is
     * handed back to the dialog.
     */
    PersonToReunification personToReunification;

    //---------------------------------------------------------------------------------------------
    // Constructor
    //---------------------------------------------------------------------------------------------

    public StudentContactMatchingFragment() {
    }

    /**
     * These values are replaced in initValues by the parent fragment and the base-class getters,
     * so after setup both constructors end in the same state.
     */
    public StudentContactMatchingFragment(ReleasePersonDialog studentsDialog, User userInSession, Crisis crisisInSession) {
        this.studentsDialog = studentsDialog;
        this.userInSession = userInSession;
        this.crisisInSession = crisisInSession;
    }

    @Override
    public String getMyTag() {
        // Uses the fully qualified class name as the fragment tag.
        return StudentContactMatchingFragment.class.getName();
    }

    //---------------------------------------------------------------------------------------------
    // Member fields
    //---------------------------------------------------------------------------------------------

    List<Contact> contactsAvailable;
    /**
     * Built in initValues, so any method that uses it needs initValues to have run.
     */
    private CrisisReleaseListAdapter crisisReleaseListAdapter;

    //---------------------------------------------------------------------------------------------
    // Life Cycle Methods
    //---------------------------------------------------------------------------------------------

    @Override
    protected void initValues() {
        super.initValues();
        // A page recreated by the framework gets its dialog back as its parent, and the session
        // from its arguments.
        studentsDialog = (ReleasePersonDialog) getParentFragment();
        userInSession = getUserInSession();
        crisisInSession = getCrisisInSession();
        personToReunification = getPersonToReunification();
        // constructReunificationObject later reads this crisis id from the person.
        personToReunification.setCrisis_id(crisisInSession.getCrisisId());
        crisisPersonIdentificationController = new CrisisPersonIdentificationController(getActivity());

        // Only students get a contact list; any other type gets an empty list, so the adapter
        // shows no rows for it.
        if (personToReunification.getUser_type_id() == CrisisConstants.STUDENT_TO_REUNIFICATION) {
            contactsAvailable = consolidateContacts(personToReunification.getContacts());
            contactInformation.setText("Student information");
        } else {
            contactsAvailable = new ArrayList<>();
            contactInformation.setText("Employee information");
        }

        // Email and phone rows start hidden, and the id and school rows shown. User type 3 shows
        // the phone row instead of the id and school rows below.
        emailContainer.setVisibility(View.GONE);
        phoneNumberContainer.setVisibility(View.GONE);
        studentIdContainer.setVisibility(View.VISIBLE);
        schoolContainer.setVisibility(View.VISIBLE);

        // The person has already been used above, so this branch only fills in labels for a person
        // that is present.
        if (personToReunification != null) {
            contact_first_name.setText(personToReunification.getPerson_first_name());
            contact_last_name.setText(personToReunification.getPerson_last_name());
            contactStatus.setText(personToReunification.getPerson_status_name());
            contactEmail.setText(personToReunification.getUser_email());
            contactStatus.setTextColor(getActivity().getResources().getColor(R.color.green_900));
            if (personToReunification.getUser_type_id() == CrisisConstants.CONTACT_TO_REUNIFICATION) {
                phoneNumberContainer.setVisibility(View.VISIBLE);
                studentIdContainer.setVisibility(View.GONE);
                schoolContainer.setVisibility(View.GONE);
                phoneNumbers.setText(personToReunification.getUser_phone_number());
            } else {
                studentSchool.setText(personToReunification.getSchool_name());
                studentId.setText(personToReunification.getPerson_id());
            }
        } else {
            contactStatus.setText("Unknown");
            contactStatus.setTextColor(R.color.orange_material);
        }

        // The button state is decided once here; it does not change while the page stays open.
        if (isAvailableToRelease()) {
            releaseButton.setEnabled(true);
            releaseButton.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_rounded_primary));
            releaseButtonMessage.setVisibility(View.GONE);
        } else {
            releaseButton.setEnabled(false);
            releaseButton.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_rounded_gray));
            releaseButtonMessage.setVisibility(View.VISIBLE);
        }

        // The adapter also gets the user type, which it can use to choose how to show the rows.
        studentsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the same list instance as contactsAvailable, so selection changes made
        // in refreshContactList reach it without copying.
        crisisReleaseListAdapter = new CrisisReleaseListAdapter(this, contactsAvailable, personToReunification.getUser_type_id());
        studentsList.setAdapter(crisisReleaseListAdapter);
    }

    @Override
    protected void setViews(View view) {

    }

    @Override
    protected void setViewsEvents() {

    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.crisis_contact_checking;
    }

    /**
     * On a debounced click, runs the release flow for the person on this page.
     */
    @OnClick(R.id.release_button)
    public void releaseStudentAction() {
        // For a student, a destination whose name is exactly "" stops the release; a destination
        // whose name is null passes this check.
        if (personToReunification.getUser_type_id() == CrisisConstants.STUDENT_TO_REUNIFICATION) {
            if (personToReunification.getDestination() == null || "".equals(personToReunification.getDestination().getDestinationName())) {
                GGUtil.showAShortToast(getActivity(), "Please select the reunification destination!");
                return;
            }

            // The contact chosen in the adapter becomes the contact on the student's reunification
            // record.
            Contact readyContactInformation = crisisReleaseListAdapter.getReadyContactInformation();
            int resultCode = processStudentReunification(personToReunification, readyContactInformation);

            // Only after the student's record succeeds (result 1) is the contact turned into a
            // person record and reunified too, at the student's destination.
            if (resultCode > 0) {
                PersonToReunification personToReunificationTemp = toPersonToReunification(readyContactInformation, personToReunification.getDestination());

                if (personToReunificationTemp != null) {
                    processEmployeeContactReunification(personToReunificationTemp);
                }
            }

            // The dialog is dismissed whether or not the controller calls succeeded; the person's
            // status is changed only on success.
            studentsDialog.dismissAfterReleaseWithContact(personToReunification);
        } else {
            // Non-students are reunified with themselves as the contact.
            processEmployeeContactReunification(personToReunification);
            studentsDialog.dismissAfterReleaseWithContact(personToReunification);
        }
    }

    //---------------------------------------------------------------------------------------------
    // Methods
    //---------------------------------------------------------------------------------------------

    private int processStudentReunification(PersonToReunification personToReunification, Contact contactSelected) {
        // Returns 1 when the controller reports a positive result, else 0. The progress dialog is
        // hidden on both branches.
        int resultCode = 0;
        showProgressDialog("Processing Reunification...");

        CrisisReunification crisisReunification = constructReunificationObject(personToReunification, contactSelected);
        Integer result = crisisPersonIdentificationController.processReunification(crisisReunification);

        if (result > 0) {
            // The status change is saved through updateStatusOfPersonToReunify only after
            // processReunification succeeds.
            personToReunification.setPerson_status_id(CrisisConstants.CRISIS_STATUS_REUNIFIED);
            personToReunification.setPerson_status_name("Released");
            crisisPersonIdentificationController.updateStatusOfPersonToReunify(personToReunification);
            hideProgressDialog();
            resultCode = 1;
            GGUtil.showAShortToast(getActivity(), "Person reunified successfully");
        } else {
            hideProgressDialog();
            GGUtil.showAShortToast(getActivity(), "Something went wrong, try again.");
        }

        return resultCode;
    }

    /**
     * Here a controller result of 0 also counts as success, unlike processStudentReunification,
     * which needs a result above 0.
     */
    private int processEmployeeContactReunification(PersonToReunification personToReunification) {
        int resultCode = 0;

        showProgressDialog("Processing Reunification...");


        // The record's contact fields come from the person itself: the contact id is the person's
        // user id, plus the person's name and phone.
        Contact contactSelected = new Contact();
        contactSelected.setContact_id(personToReunification.getPerson_user_id());
        contactSelected.setContact_first_name(personToReunification.getPerson_first_name());
        contactSelected.setContact_last_name(personToReunification.getPerson_last_name());
        contactSelected.setContact_phone_number(personToReunification.getUser_phone_number());

        CrisisReunification crisisReunification = constructReunificationObject(personToReunification, contactSelected);
        Integer result = crisisPersonIdentificationController.processReunification(crisisReunification);

        if (result >= 0) {
            personToReunification.setPerson_status_id(CrisisConstants.CRISIS_STATUS_REUNIFIED);
            personToReunification.setPerson_status_name("Released");
            crisisPersonIdentificationController.updateStatusOfPersonToReunify(personToReunification);
            GGUtil.showAShortToast(getActivity(), "Person reunified successfully");
            hideProgressDialog();
            resultCode = 1;
        } else {
            hideProgressDialog();
            GGUtil.showAShortToast(getActivity(), "Something went wrong, try again.");
        }

        return resultCode;
    }

    /**
     * Asks the controller which students are identified with this contact. It returns true on the
     * first non-null one whose person id differs from selectedStudentId; for students [A, B] with
     * A selected, B gives true. The contact id must parse as an Integer, or Integer.valueOf throws
     * NumberFormatException.
     */
    private boolean existOtherStudentIdentified(Contact contactInformation, String selectedStudentId) {
        List<PersonToReunification> studentsIdentifiedList = crisisPersonIdentificationController.getIdentifiedStudentsContacts(Integer.valueOf(contactInformation.getContact_id()));

        if (!studentsIdentifiedList.isEmpty()) {
            for (PersonToReunification studentToReunification : studentsIdentifiedList) {
                if (studentToReunification != null && !studentToReunification.getPerson_id().equals(selectedStudentId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The administrator comes from userInSession and the timestamp from the current time. The
     * person's user id and the contact id must be numeric strings, or parsing throws
     * NumberFormatException. The person's destination must be non-null, or the destination calls
     * throw NullPointerException.
     */
    private CrisisReunification constructReunificationObject(PersonToReunification personToReunification, Contact contactSelected) {
        Long administratorId = userInSession.getUserId().longValue();
        String administratorName = userInSession.getFullName();
        String contact_id = contactSelected.getContact_id();

        CrisisReunification crisisReunification = new CrisisReunification();

        // Latitude and longitude are left as empty strings, and the exported-at field gets a fixed
        // zero date-time string.
        crisisReunification.setTraceId(personToReunification.getTrace_id())
                .setAdministratorId(administratorId)
                .setAdministratorName(administratorName)
                .setPersonId(Long.parseLong(personToReunification.getPerson_user_id()))
                .setLatitude("")
                .setLongitude("")
                .setTrafficDate(DateUtil.formatToSync(new Date()))
                .setCrisisDestinationId(personToReunification.getDestination().getId())
                .setCrisisDestinationName(personToReunification.getDestination().getDestinationName())
                .setExportedAt("0000-00-00 00:00:00")
                .setContactId(Long.valueOf(contact_id))
                .setContactFirstName(contactSelected.getContact_first_name())
                .setContactLastName(contactSelected.getContact_last_name())
                .setContactPhoneNumber(contactSelected.getContact_phone_number());

        // The crisis id is set outside the builder chain; it was copied onto the person by
        // initValues or toPersonToReunification.
        crisisReunification.setCrisisId(personToReunification.getCrisis_id());
        return crisisReunification;
    }

    /**
     * The new record uses the contact's own identification trace id but the student's destination.
     * User type, status and phone are not set on it.
     */
    private PersonToReunification toPersonToReunification(Contact contact, CrisisDestination destination) {
        PersonToReunification personToReunification = new PersonToReunification();
        personToReunification.setPerson_user_id(contact.getContact_id());
        personToReunification.setTrace_id(contact.getContact_identification_trace_id());
        personToReunification.setDestination(destination);
        personToReunification.setCrisis_id(crisisInSession.getCrisisId());
        personToReunification.setPerson_first_name(contact.getContact_first_name());
        personToReunification.setPerson_last_name(contact.getContact_last_name());
        return personToReunification;
    }

    /**
     * True as soon as any contact is at reunification or reunified; an empty list gives false.
     */
    private boolean checkContactsStatus() {
        for (Contact contactAvailable : contactsAvailable) {

            if (contactAvailable.getContact_status_id() == CrisisConstants.CRISIS_STATUS_AT_REUNIFICATION || contactAvailable.getContact_status_id() == CrisisConstants.CRISIS_STATUS_REUNIFIED) {
                return true;
            }
        }

        return false;
    }

    /**
     * A student can be released only if at least one contact is at reunification or reunified and
     * the student is at reunification. Any other type needs its own status to be ready or at
     * reunification. A student whose contacts are all in other states stays blocked.
     */
    private boolean isAvailableToRelease() {
        if (personToReunification.getUser_type_id() == CrisisConstants.STUDENT_TO_REUNIFICATION) {
            if (checkContactsStatus() && personToReunification.getPerson_status_id() == CrisisConstants.CRISIS_STATUS_AT_REUNIFICATION) {
                return true;
            }
        } else {
            if (personToReunification.getPerson_status_id() == CrisisConstants.CRISIS_STATUS_READY || personToReunification.getPerson_status_id() == CrisisConstants.CRISIS_STATUS_AT_REUNIFICATION) {
                return true;
            }
        }

        return false;
    }

    /**
     * Marks every entry whose id equals the selected contact's id and clears all others. Ids are
     * unique after consolidateContacts, so at most one row ends up selected. The selected
     * contact's id must not be null.
     */
    public void refreshContactList(Contact contactSelected) {
        int counter = 0;

        for (Contact p : contactsAvailable) {
            if (contactSelected.getContact_id().equals(p.getContact_id())) {
                // counter tracks the loop position, so get(counter) is the same object as p.
                contactsAvailable.get(counter).setSelected(true);
            } else {
                contactsAvailable.get(counter).setSelected(false);
            }
            counter++;
        }

        studentsList.setAdapter(crisisReleaseListAdapter);

        // RecyclerView throws if its adapter is notified during a layout pass, so in that case the
        // refresh is posted to run afterwards.
        if (studentsList.isComputingLayout()) {
            studentsList.post(() -> crisisReleaseListAdapter.notifyDataSetChanged());
        } else {
            crisisReleaseListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Merges rows sharing a contact id into the first object seen for that id and joins their
     * phone numbers with ", ". For rows (id 7, "A") and (id 7, "B") the result is one contact with
     * "A, B". The input objects are changed in place. The result follows HashMap order, not input
     * order.
     */
    public static List<Contact> consolidateContacts(List<Contact> originalList) {
        Map<String, Contact> map = new HashMap<>();

        for (Contact contact : originalList) {
            if (map.containsKey(contact.getContact_id())) {
                Contact existingContact = map.get(contact.getContact_id());
                existingContact.setContact_phone_number(existingContact.getContact_phone_number() + ", " + contact.getContact_phone_number());
            } else {
                map.put(contact.getContact_id(), contact);
            }
        }

        List<Contact> consolidatedList = new ArrayList<>(map.values());

        int counter = 0;
        // Preselects only the first contact, in that map order, that is at reunification or
        // reunified; break stops after one.
        for (Contact contact : consolidatedList) {
            if (contact.getContact_status_id() == CrisisConstants.CRISIS_STATUS_AT_REUNIFICATION || contact.getContact_status_id() == CrisisConstants.CRISIS_STATUS_REUNIFIED) {
                consolidatedList.get(counter).setSelected(true);
                break;
            }
            counter++;
        }

        return consolidatedList;
    }

    /**
     * Looks in the list held by the dialog's reunification fragment for the person whose user id
     * equals the contact id. If several match, the last one wins. Returns null when the list is
     * null or nothing matches.
     */
    private PersonToReunification getContactToReunification(Contact contactSelected) {
        List<PersonToReunification> personToReunificationListLoaded = studentsDialog.getCrisisPersonReunificationFragment().getPersonToReunificationList();
        PersonToReunification resultToReunification = null;

        if (personToReunificationListLoaded != null) {
            for (PersonToReunification personToReunification : studentsDialog.getCrisisPersonReunificationFragment().getPersonToReunificationList()) {
                if (personToReunification.getPerson_user_id().equals(contactSelected.getContact_id())) {
                    resultToReunification = personToReunification;
                }
            }
        }
        return resultToReunification;
    }

    //---------------------------------------------------------------------------------------------
    // Abstract Methods Implementation
    //---------------------------------------------------------------------------------------------

    @Override
    public void clearAllViewComponents() {

    }

    /**
     * Supplies no toolbar title resource.
     */
    @Override
    public Integer getToolbarTitle() {
        return null;
    }

    @Override
    public Boolean onBackPressed() {
        return null;
    }

    /**
     * Reports every key as not handled by this page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}

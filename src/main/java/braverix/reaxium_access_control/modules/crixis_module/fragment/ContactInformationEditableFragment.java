/*
 * Lets the user enter a guest contact for a selected person, registers it through the stakeholder
 * API, then keeps a local copy. The release button checks that all four fields have text and
 * builds a StackeholderObject from them and from selectedUser. createNewContact posts that object
 * while the parent ContactsDialog shows its progress. The API's answer arrives in a callback,
 * which saves the returned stakeholder with ReaxiumContactsDAO and closes the dialog; an error
 * leaves the dialog open. ContactInformationEditableFragment_ViewBinding fills the fields and
 * wires the click.
 */
package braverix.reaxium_access_control.modules.crixis_module.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.common.reflect.TypeToken;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.environment.APPEnvironment;
import braverix.reaxium_access_control.framework.database.ReaxiumContactsDAO;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.framework.http.APICaller;
import braverix.reaxium_access_control.framework.listeners.OnApiServiceResponse;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.ApiResponse;
import braverix.reaxium_access_control.model.PhoneNumber;
import braverix.reaxium_access_control.model.StackeholderObject;
import braverix.reaxium_access_control.model.StackeholderResponse;
import braverix.reaxium_access_control.model.Status;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.crixis_module.controller.CrisisPersonIdentificationController;
import braverix.reaxium_access_control.modules.crixis_module.dialog.ContactsDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContactInformationEditableFragment extends ContactInformationFragment {

    /**
     * Parent dialog that shows progress and is closed once a contact is saved; initValues resets
     * it from getParentFragment.
     */
    private ContactsDialog contactsDialog;
    /**
     * Person the new contact is linked to; it also supplies the contact's business.
     */
    private User selectedUser;
    private CrisisPersonIdentificationController crisisPersonIdentificationController;

    @BindView(R.id.contact_first_name)
    EditText contact_first_name;

    @BindView(R.id.contact_last_name)
    EditText contact_last_name;

    @BindView(R.id.contact_phone_number)
    EditText phone_numbers;

    @BindView(R.id.contact_email)
    EditText contact_email;

    public ContactInformationEditableFragment() {
    }

    /**
     * Only SELECTED_USER is placed in the arguments, so the four keys the superclass reads stay
     * null for a page built this way.
     */
    public ContactInformationEditableFragment(ContactsDialog contactsDialog, User selectedUser) {
        this.contactsDialog = contactsDialog;
        this.selectedUser = selectedUser;
        Bundle arguments = new Bundle();
        arguments.putSerializable("SELECTED_USER", selectedUser);
        setArguments(arguments);
    }

    @Override
    public String getMyTag() {
        return ContactInformationEditableFragment.class.getName();
    }

    /**
     * There is nothing to look up here, because the binding class fills the EditText fields.
     */
    @Override
    protected void setViews(View view) { }

    @Override
    protected void setViewsEvents() { }

    @Override
    protected void initValues() {
        super.initValues();
        // A page recreated by the framework gets its dialog back as its parent, and the user from
        // its arguments.
        contactsDialog = (ContactsDialog) getParentFragment();
        selectedUser = (User) getArguments().getSerializable("SELECTED_USER");
        crisisPersonIdentificationController = new CrisisPersonIdentificationController(this.getActivity());
    }

    @Override
    protected Integer getFragmentLayout() { return R.layout.contact_editable_information; }

    @Override
    public Boolean onBackPressed() {
        return null;
    }

    @Override
    public void clearAllViewComponents() {

    }

    @Override
    public Integer getToolbarTitle() {
        return null;
    }

    /**
     * Bound to the release button through the binding class, which filters out rapid repeat
     * clicks.
     */
    @OnClick(R.id.release_button)
    public void releaseButtonAction (){
        //Form validation
        if(isAValidForm()){
            // The dialog closes in the success callback of createNewContact, once the API has
            // answered; on an error it stays open with the error shown.
            if(createNewContact(buildStackeholderObject()) <= 0){
                GGUtil.showAShortToast(getActivity(), "Something went wrong, try again.");
            }
        }else{
            GGUtil.showAShortToast(getActivity(), "All fields on this form are required.");
        }

    }

    public Integer createNewContact(StackeholderObject stackeholderObject){
        // Progress is shown before the request starts and is hidden in whichever callback answers.
        contactsDialog.showProgressDialog();
        // The anonymous subclass keeps the full generic type ApiResponse<StackeholderResponse>,
        // which a plain class literal would lose, so APICaller can parse the reply into it.
        Type responseTypeToken = new TypeToken<ApiResponse<StackeholderResponse>>() {
        }.getType();
        APICaller apiCaller = new APICaller(getActivity(), responseTypeToken);

        // Captured once so the callbacks keep using this activity even if the fragment is detached
        // by the time the reply arrives, when getActivity would return null.
        final Context context = getActivity();
        final ReaxiumContactsDAO reaxiumContactsDAO = ReaxiumContactsDAO.getInstance(context);

        apiCaller.callAPI("school_bus_cloud/Users/createStakeholderUser", stackeholderObject, new OnApiServiceResponse() {
            @Override
            public void onSuccess(List<?> responseObject) {
                // Only the first stakeholder in the reply is used; with a null or empty list
                // nothing in this block runs.
                if(responseObject != null && !responseObject.isEmpty()) {
                    StackeholderResponse stackeholderResponse = (StackeholderResponse) responseObject.get(0);
                    List<String> phoneNubmbers = new ArrayList<String>();
                    // Replaces the reply's phone list with the one number that was sent, taken
                    // from the single PhoneNumber that buildStackeholderObject adds.
                    phoneNubmbers.add(stackeholderObject.getPhoneNumbers().get(0).getPhoneNumber());
                    stackeholderResponse.setPhoneNumbers(phoneNubmbers);
                    // A result above zero is treated as a successful local save.
                    int resp = reaxiumContactsDAO.saveGuessContact(stackeholderResponse);
                    contactsDialog.hideProgressDialog();
                    if (resp > 0) {
                        Log.i(GGGlobalValues.TRACE_ID, "Contact saved synced successfully");
                        GGUtil.showAShortToast(context, "Contact saved successfully");
                    } else {
                        Log.e(GGGlobalValues.TRACE_ID, "Error to save Contact");
                        GGUtil.showAShortToast(context, "Error to save Contact");
                    }
                    // Closes the dialog after either toast, so a failed local save still ends the
                    // form.
                    contactsDialog.dismissAfterSaveContact();
                }
            }

            @Override
            public void onError(String message) {
                Log.e(GGGlobalValues.TRACE_ID, message);
                // The API error message is reported to the user as it came back.
                GGUtil.showAShortToast(context, message);
                contactsDialog.hideProgressDialog();
            }

            @Override
            public void inProgress() {

            }
        });
        // Returns 1 as soon as the request has been handed to APICaller; the real outcome shows up
        // only in the callbacks above.
        return 1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports every key as unhandled.
        return false;
    }

    /**
     * Each field must hold something other than spaces, and only emptiness is checked. The check
     * uses trimmed text while buildStackeholderObject sends the untrimmed text, so " Ana " passes
     * and is sent with its spaces.
     */
    private boolean isAValidForm(){
         return !"".equals(contact_first_name.getText().toString().trim()) &&
                !"".equals(contact_last_name.getText().toString().trim()) &&
                !"".equals(phone_numbers.getText().toString().trim()) &&
                !"".equals(contact_email.getText().toString().trim());
    }

    private StackeholderObject buildStackeholderObject(){
        StackeholderObject stackeholderObject = new StackeholderObject();

        //Set user info
        User user = new User();
        // Every new contact gets the same fixed values: user type 3, status 1 "Active", the
        // default photo and an empty birth date. The business comes from selectedUser and the
        // business master from APPEnvironment.
        user.setFirstName(contact_first_name.getText().toString());
        user.setFirstLastName(contact_last_name.getText().toString());
        user.setUserTypeId(3);
        user.setPhoto("https://assets.example//user_images/user_default.png");
        user.setBirthDate("");
        Status status = new Status();
        status.setStatusId(1L);
        status.setStatusName("Active");
        user.setStatus(status);
        user.setStatusId(1);
        user.setEmail(contact_email.getText().toString());
        // selectedUser must carry a business, or this line throws.
        user.setBusinessId(selectedUser.getBusiness().getBusinessId());
        user.setBusinessMasterId(APPEnvironment.BUSINESS_MASTER_ID);
        stackeholderObject.setUsers(user);

        //Set phone number
        List<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>();
        PhoneNumber phoneNumber = new PhoneNumber();
        // The one number typed is sent as a single entry named "Home".
        phoneNumber.setPhoneNumber(phone_numbers.getText().toString());
        phoneNumber.setPhoneName("Home");
        phoneNumbers.add(phoneNumber);
        stackeholderObject.setPhoneNumbers(phoneNumbers);

        //Set stakeholder info
        StackeholderObject.Stakeholder stakeholder = new StackeholderObject.Stakeholder();
        // Stakeholder type id 3 is sent together with the name "GUEST".
        StackeholderObject.Stakeholder.contactType cType = new StackeholderObject.Stakeholder.contactType();
        cType.setStakeholderTypeId(3);
        cType.setStakeholderTypeName("GUEST");
        stakeholder.setContactType(cType);
        List<StackeholderObject.Stakeholder> stakeholders = new ArrayList<StackeholderObject.Stakeholder>();
        stakeholders.add(stakeholder);
        stackeholderObject.setStakeholder(stakeholders);

        //Set relationship
        StackeholderObject.Relationship relationship = new StackeholderObject.Relationship();
        // Links the new contact to the selected person through that person's user id.
        relationship.setUserId(selectedUser.getUserId());
        List<StackeholderObject.Relationship> relationList = new ArrayList<StackeholderObject.Relationship>();
        relationList.add(relationship);
        stackeholderObject.setRelationship(relationList);

        return stackeholderObject;
    }
}

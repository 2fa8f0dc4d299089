/*
 * Lists crisis contacts and opens a dialog about a contact when it is tapped. Binding fills the
 * name, document, grade, phone and status text, then attaches a click handler. That handler tells
 * the outside listener the position, stores it as the selected position and shows a ContactsDialog
 * built from a one-element list of contact details. The fragment passed in supplies the session
 * user, the activity context and the fragment manager for the dialog. After a tap,
 * notifyDataSetChanged rebinds every row so that only the selected one carries the highlight
 * color.
 */
package braverix.reaxium_access_control.modules.crixis_module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.listeners.OnUserClickListener;
import braverix.reaxium_access_control.modules.crixis_module.constant.CrisisConstants;
import braverix.reaxium_access_control.modules.crixis_module.controller.CrisisPersonIdentificationController;
import braverix.reaxium_access_control.modules.crixis_module.dialog.ContactsDialog;
import braverix.reaxium_access_control.modules.crixis_module.fragment.CrisisContactIdentificationFragment;
import braverix.reaxium_access_control.modules.crixis_module.model.Contact;
import braverix.reaxium_access_control.modules.crixis_module.model.ContactInformation;
import braverix.reaxium_access_control.modules.crixis_module.model.PersonToReunification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CrisisContactsListAdapter extends RecyclerView.Adapter<CrisisContactsListAdapter.ContactHolder>{

    /**
     * Used as given with no null check, so it must not be null when rows are counted or bound.
     */
    private List<Contact> contactList;
    private Context mContext;
    private OnUserClickListener onUserClickListener;

    /*Integer to control the selected User*/
    private int selectedPosition = -1;

    private CrisisPersonIdentificationController crisisPersonIdentificationController;

    /**
     * Used only to fill the school name in the dialog details; null leaves that name null.
     */
    private User personSelected;

    private CrisisContactIdentificationFragment crisisContactIdentificationFragment;

    public CrisisContactsListAdapter(CrisisContactIdentificationFragment crisisContactIdentificationFragment, OnUserClickListener onUserClickListener, List<Contact> contactList, User user) {
        this.crisisContactIdentificationFragment = crisisContactIdentificationFragment;
        // The fragment must be attached to an activity here, because that activity becomes the
        // context for resources, toasts and the controller.
        this.mContext = crisisContactIdentificationFragment.getActivity();
        this.onUserClickListener = onUserClickListener;
        this.contactList = contactList;
        this.personSelected = user;

        this.crisisPersonIdentificationController = new CrisisPersonIdentificationController(mContext);
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisis_contact_item, parent, false);
        return new ContactHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, final int actualPosition) {
        final Contact contact = contactList.get(actualPosition);

        /*Get the user basic information*/
        holder.userfullName.setText(contact.getContact_first_name() + " " + contact.getContact_last_name());
        holder.userIdNumber.setText(contact.getContact_document_id());
        holder.grade.setText(contact.getGrade());
        holder.itemPhoneNumber.setText(contact.getContact_phone_number());
        // A null or empty status name falls back to the literal text Unknown, so every bind sets
        // the status view to something.
        if(contact.getPerson_status_name() != null && !"".equals(contact.getPerson_status_name())){
            holder.itemPersonStatus.setText(contact.getPerson_status_name());
        }else{
            holder.itemPersonStatus.setText("Unknown");
        }

        /*Set OnBindClickListener for the layout users list*/
        holder.mUserInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback receives the adapter position captured when this row was bound.
                onUserClickListener.onUserClicked(actualPosition);
                GGUtil.showAShortToast(mContext, "Identification of a contact");
                /*Set the actual position to control the selected object*/
                selectedPosition = actualPosition;

                PersonToReunification personToReunification = new PersonToReunification();
                personToReunification.setAdministrator_id(String.valueOf(crisisContactIdentificationFragment.getUserInSession().getUserId()));

                // The dialog gets a list holding only the tapped contact and is shown under the
                // tag studentDialog; the false flag is passed through as is.
                new ContactsDialog(getStudentsInformationByContactSelected(contact), crisisContactIdentificationFragment.getUserInSession(), crisisContactIdentificationFragment, false)
                        .show(crisisContactIdentificationFragment.getParentFragmentManager(), "studentDialog");

                // Redraws all rows so the newly selected row gains the highlight and the previous
                // one goes back to the white rounded background.
                notifyDataSetChanged();
            }
        });

        /*Set the color of the object selected*/
        if(selectedPosition == actualPosition){
            // For example, with selectedPosition 2, row 2 is painted highlight blue and every
            // other row gets the rounded white drawable; the starting value -1 matches no row.
            holder.mUserInfoContainer.setBackgroundColor(mContext.getResources().getColor(R.color.material_blue_highlight));
        }else{
            holder.mUserInfoContainer.setBackground(mContext.getResources().getDrawable(R.drawable.square_rounded_white));
        }
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    /**
     * Looks up the row's views once per inflation so that binding can set them directly.
     */
    public static class ContactHolder extends RecyclerView.ViewHolder {

        /*Variables for the row*/
        public TextView userfullName;
        public TextView userIdNumber;
        public TextView grade;
        public TextView itemPersonStatus;
        public TextView itemPhoneNumber;
        public LinearLayout mUserInfoContainer;

        public ContactHolder(View itemView) {
            super(itemView);
            // The views with these ids in crisis_contact_item must be a LinearLayout and TextViews
            // to match the casts.
            mUserInfoContainer = (LinearLayout) itemView.findViewById(R.id.user_info_container);
            userfullName = (TextView) itemView.findViewById(R.id.user_full_name);
            userIdNumber = (TextView) itemView.findViewById(R.id.user_id_number);
            grade = (TextView) itemView.findViewById(R.id.grade);
            itemPersonStatus = (TextView) itemView.findViewById(R.id.itemPersonStatus);
            itemPhoneNumber = (TextView) itemView.findViewById(R.id.itemPhoneNumber);
        }
    }

    /**
     * Turns one contact into the detail record the dialog expects; a null contact yields an empty
     * list. The phone number becomes a single-element list from Collections.singletonList, which
     * cannot be changed in place, and the person type is set to the contact-to-reunification
     * constant.
     */
    private List<ContactInformation> getStudentsInformationByContactSelected(Contact contact){
        List<ContactInformation> contactInformationList = new ArrayList<>();

        if(contact != null){
            ContactInformation contactInformation = new ContactInformation();
            contactInformation.setContactFirstName(contact.getContact_first_name());
            contactInformation.setContactLastName(contact.getContact_last_name());
            contactInformation.setContactId(contact.getContact_id());
            contactInformation.setPhoneNumbers(Collections.singletonList(contact.getContact_phone_number()));
            contactInformation.setPersonType(CrisisConstants.CONTACT_TO_REUNIFICATION);
            contactInformation.setContactEmail(contact.getContact_email());
            contactInformation.setPersonStatusName(contact.getPerson_status_name());
            // The school name comes from the business of the user given to the constructor, or is
            // null when that user or its business is missing.
            contactInformation.setSchoolName(personSelected != null && personSelected.getBusiness() != null ? personSelected.getBusiness().getBusinessName() : null);
            contactInformationList.add(contactInformation);
        }
        return contactInformationList;
    }
}

/*
 * Shows a list of contacts as checkable rows and lets the user pick the one being released, where
 * only contacts whose status is at-reunification or reunified can be ticked. Each row is filled
 * from a shared Contact object, and the checkbox listener writes the tick into that object's
 * selected flag. It then passes the contact to refreshContactList on whichever of the two
 * fragments built the adapter. getReadyContactInformation later reads the same flags to return the
 * chosen contact.
 */
package braverix.reaxium_access_control.modules.crixis_module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.crixis_module.constant.CrisisConstants;
import braverix.reaxium_access_control.modules.crixis_module.controller.CrisisPersonIdentificationController;
import braverix.reaxium_access_control.modules.crixis_module.fragment.CrisisPersonReunificationFragment;
import braverix.reaxium_access_control.modules.crixis_module.fragment.StudentContactMatchingFragment;
import braverix.reaxium_access_control.modules.crixis_module.model.Contact;

import java.util.List;

public class CrisisReleaseListAdapter extends RecyclerView.Adapter<CrisisReleaseListAdapter.ContactHolder>
{
    private int selectedPosition = -1;
    private Context mContext;
    /**
     * Rows in display order; this is the caller's list, so selected flags set here show up in the
     * caller's Contact objects.
     */
    private List<Contact> contactList;
    private CrisisPersonIdentificationController crisisPersonIdentificationController;
    /**
     * Exactly one of these two fragment fields is set, depending on the constructor used; the
     * other stays null, which the listener relies on to pick its target.
     */
    private CrisisPersonReunificationFragment crisisPersonReunificationFragment;
    private StudentContactMatchingFragment studentContactMatchingFragment;

    /**
     * Contacts for the reunification page; that page receives each accepted checkbox change.
     */
    public CrisisReleaseListAdapter(CrisisPersonReunificationFragment crisisPersonReunificationFragment, List<Contact> contactList)
    {
        this.crisisPersonReunificationFragment = crisisPersonReunificationFragment;
        this.mContext = crisisPersonReunificationFragment.getActivity();
        this.contactList = contactList;
        this.crisisPersonIdentificationController = new CrisisPersonIdentificationController(this.mContext);
    }

    /**
     * Contacts of the person shown in a release dialog; that page is told about each accepted
     * change.
     */
    public CrisisReleaseListAdapter(StudentContactMatchingFragment studentContactMatchingFragment, List<Contact> contactList, int personType)
    {
        this.studentContactMatchingFragment = studentContactMatchingFragment;
        this.mContext = studentContactMatchingFragment.getActivity();
        this.contactList = contactList;
        this.crisisPersonIdentificationController = new CrisisPersonIdentificationController(this.mContext);
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisis_passenger_item, parent, false);
        return new ContactHolder(view);
    }

    @Override
    public void onBindViewHolder(final CrisisReleaseListAdapter.ContactHolder holder, final int position)
    {
        // Holders are recycled, so every field on the row is set again here for the contact now at
        // this position.
        final Contact contact = this.contactList.get(position);

        holder.userfullName.setText(contact.getContact_first_name() + " " + contact.getContact_last_name());
        holder.grade.setText(contact.getGrade());
        holder.itemPersonStatus.setText(contact.getContact_status_name());
        holder.userIdNumber.setText(contact.getContact_phone_number());

        holder.personEvacuated.setVisibility(View.VISIBLE);
        // The grade label ends up showing the fixed text Contact, replacing the value set from
        // getGrade just above.
        holder.grade.setText("Contact");

        // Removing the old listener first keeps the setChecked calls below from firing a listener
        // bound to the contact this recycled holder showed before.
        holder.personEvacuated.setOnCheckedChangeListener(null);
        if(contact.isSelected())
        {
            holder.personEvacuated.setChecked(true);
            holder.mUserInfoContainer.setBackgroundColor(mContext.getResources().getColor(R.color.material_blue_highlight));
        }
        else
        {
            holder.personEvacuated.setChecked(false);
            holder.mUserInfoContainer.setBackground(mContext.getResources().getDrawable(R.drawable.square_rounded_white));
        }

        holder.personEvacuated.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // For an eligible status the selected flag takes the tapped value, but the box is
                // put back to checked and the fragment is refreshed; for any other status the box
                // is forced unchecked and neither the contact nor a fragment is touched.
                if(contact.getContact_status_id() == CrisisConstants.CRISIS_STATUS_AT_REUNIFICATION ||contact.getContact_status_id() == CrisisConstants.CRISIS_STATUS_REUNIFIED) {
                    contact.setSelected(isChecked);
                    holder.personEvacuated.setChecked(true);
                    if (crisisPersonReunificationFragment != null) {
                        crisisPersonReunificationFragment.refreshContactList(contact);
                    } else {
                        studentContactMatchingFragment.refreshContactList(contact);
                    }
                }else{
                    holder.personEvacuated.setChecked(false);
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return this.contactList.size();
    }

    /**
     * Only swaps the list reference; rows are not redrawn until the caller calls one of the
     * adapter's notify methods.
     */
    public void refreshList(List<Contact> list){
        this.contactList = list;
    }


    /**
     * Returns the first selected contact in list order, or null when none is selected or the list
     * is empty.
     */
    public Contact getReadyContactInformation()
    {
        Contact readyContact = null;
        for (Contact item: this.contactList)
        {
            if(item.isSelected())
            {
                readyContact = item;
                break;
            }
        }

        return readyContact;
    }

    /**
     * Caches the views of one crisis_passenger_item row so binding does not look them up each
     * time.
     */
    public static class ContactHolder extends RecyclerView.ViewHolder
    {
        public TextView userfullName;
        public TextView userIdNumber;
        public TextView grade;
        public LinearLayout mUserInfoContainer;
        public TextView itemPersonStatus;
        public CheckBox personEvacuated;

        public ContactHolder(View itemView)
        {
            super(itemView);
            this.mUserInfoContainer = (LinearLayout) itemView.findViewById(R.id.user_info_container);
            this.userfullName = (TextView) itemView.findViewById(R.id.user_full_name);
            this.userIdNumber = (TextView) itemView.findViewById(R.id.user_id_number);
            this.grade = (TextView) itemView.findViewById(R.id.grade);
            this.itemPersonStatus = (TextView) itemView.findViewById(R.id.itemPersonStatus);
            this.personEvacuated = (CheckBox) itemView.findViewById(R.id.person_evacuated_checkbox);
        }
    }

}

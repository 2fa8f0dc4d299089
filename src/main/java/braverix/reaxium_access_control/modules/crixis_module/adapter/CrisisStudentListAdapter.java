/*
 * Shows the contacts of a person in a read-only contact screen, with name, grade, status, photo
 * and an ID or phone line. personType decides which identifier is shown and whether a checkbox
 * appears. For the two reunification types, binding sets each contact's selected flag from its
 * status: ready, matched or reunified rows are ticked, and all others are unticked and disabled.
 * getReadyContactInformation then returns the first contact whose flag is set.
 */
package braverix.reaxium_access_control.modules.crixis_module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.crixis_module.constant.CrisisConstants;
import braverix.reaxium_access_control.modules.crixis_module.controller.CrisisPersonIdentificationController;
import braverix.reaxium_access_control.modules.crixis_module.fragment.ContactInformationReadOnlyFragment;
import braverix.reaxium_access_control.modules.crixis_module.model.Contact;

import java.util.List;

public class CrisisStudentListAdapter extends RecyclerView.Adapter<CrisisStudentListAdapter.ContactHolder>
{
    private int selectedPosition = -1;
    private Context mContext;
    private List<Contact> contactList;
    private CrisisPersonIdentificationController crisisPersonIdentificationController;
    /**
     * Kept for this adapter's lifetime but not called in this class.
     */
    private ContactInformationReadOnlyFragment contactIdentificationReadFragment;
    /**
     * Chosen by the screen; it decides the identifier text and whether the checkbox is shown.
     */
    private int personType;

    public CrisisStudentListAdapter(ContactInformationReadOnlyFragment contactInformationReadOnlyFragment, List<Contact> contactList, int personType)
    {
        this.contactIdentificationReadFragment = contactInformationReadOnlyFragment;
        this.mContext = contactInformationReadOnlyFragment.getActivity();
        this.contactList = contactList;
        this.personType = personType;
        this.crisisPersonIdentificationController = new CrisisPersonIdentificationController(this.mContext);
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisis_passenger_item, parent, false);
        return new ContactHolder(view);
    }

    @Override
    public void onBindViewHolder(final CrisisStudentListAdapter.ContactHolder holder, final int position)
    {
        final Contact contact = this.contactList.get(position);

        holder.userfullName.setText(contact.getContact_first_name() + " " + contact.getContact_last_name());
        holder.grade.setText(contact.getGrade());

        // Only an empty name falls back to Unknown; any other value, including null, goes to
        // setText as it is.
        if(!"".equals(contact.getPerson_status_name()))
            holder.itemPersonStatus.setText(contact.getPerson_status_name());
        else
            holder.itemPersonStatus.setText("Unknown");

        /* Set image for student */
        if(contact.getContact_photo() != null && !"".equals(contact.getContact_photo()))
        {
            // Glide shows the default avatar while the photo loads and again if the load fails.
            Glide.with(mContext)
                    .load(contact.getContact_photo())
                    .placeholder(R.drawable.user_avatar_thumnail)
                    .error(R.drawable.user_avatar_thumnail)
                    .into(holder.userPhoto);
        }
        else
        {
            // Clearing the pending request stops a recycled row from later getting the photo of
            // the contact it showed before.
            Glide.with(mContext).clear(holder.userPhoto);
            holder.userPhoto.setImageResource(R.drawable.user_avatar_thumnail);
        }

        // Contacts headed to reunification show their document ID; every other type shows the
        // phone number.
        if(this.personType == CrisisConstants.CONTACT_TO_REUNIFICATION)
        {
            holder.userIdNumber.setText(contact.getContact_document_id());
        }
        else
        {
            holder.userIdNumber.setText(contact.getContact_phone_number());

        }

        // For other person types the checkbox is hidden and the contact's selected flag is left as
        // it was.
        if(this.personType == CrisisConstants.STUDENT_TO_REUNIFICATION || this.personType == CrisisConstants.CONTACT_TO_REUNIFICATION)
        {
            holder.personEvacuated.setVisibility(View.VISIBLE);

            // Removing the listener first keeps setChecked below from firing the listener left on
            // this recycled holder by an earlier contact.
            holder.personEvacuated.setOnCheckedChangeListener(null);
            // Binding overwrites the selected flag from the status, so any tick the user changed
            // is replaced whenever the row is bound again.
            if(contact.getContact_status_id() == CrisisConstants.CRISIS_STATUS_READY||contact.getContact_status_id() == CrisisConstants.CRISIS_STATUS_MATCHED||contact.getContact_status_id() == CrisisConstants.CRISIS_STATUS_REUNIFIED) {
                contact.setSelected(true);
                holder.personEvacuated.setEnabled(true);
                holder.personEvacuated.setChecked(true);
            }else{
                contact.setSelected(false);
                holder.personEvacuated.setChecked(false);
                // A disabled box cannot be ticked, so contacts in other statuses cannot be
                // selected from this list.
                holder.personEvacuated.setEnabled(false);
            }


            if(holder.personEvacuated.isChecked())
            {
                holder.mUserInfoContainer.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryLight));
            }
            else
            {
                holder.mUserInfoContainer.setBackground(mContext.getResources().getDrawable(R.drawable.square_rounded_white));
            }

            holder.personEvacuated.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // Only the flag changes; no fragment is told, so callers read the choice
                    // through getReadyContactInformation.
                    contact.setSelected(isChecked);
                }
            });
        }
        else
        {
            holder.personEvacuated.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount()
    {
        return this.contactList.size();
    }


    /**
     * Returns the first selected contact in list order, or null if none is selected; contacts
     * whose rows were never bound keep whatever flag they already had.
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
     * Also holds the photo view, which is absent from the release list's holder.
     */
    public static class ContactHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout mUserInfoContainer;
        public TextView userfullName;
        public TextView userIdNumber;
        public TextView itemPersonStatus;
        public TextView grade;
        public CheckBox personEvacuated;

        public ImageView userPhoto;

        public ContactHolder(View itemView)
        {
            super(itemView);

            this.mUserInfoContainer = (LinearLayout) itemView.findViewById(R.id.user_info_container);
            this.userfullName = (TextView) itemView.findViewById(R.id.user_full_name);
            this.userIdNumber = (TextView) itemView.findViewById(R.id.user_id_number);
            this.grade = (TextView) itemView.findViewById(R.id.grade);

            this.itemPersonStatus = (TextView) itemView.findViewById(R.id.itemPersonStatus);

            this.personEvacuated = (CheckBox) itemView.findViewById(R.id.person_evacuated_checkbox);
            this.userPhoto = (ImageView) itemView.findViewById(R.id.user_photo);
        }
    }
}

/*
 * Shows a list of contacts as swipeable pages inside a dialog, either as one editable form or as
 * read-only cards, sized to most of the screen. Its values come from the public constructor or,
 * after recreation, from the arguments bundle, which onCreate reads back together with the owning
 * identification screen. ContactInformationSlider turns each list position into a page fragment
 * that holds this dialog, and the page fragments call back through it to save, refresh, or show
 * progress on the owning screen. The owner must be present before any of those delegating methods
 * run.
 */
package braverix.reaxium_access_control.modules.crixis_module.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.crixis_module.constant.CrisisConstants;
import braverix.reaxium_access_control.modules.crixis_module.fragment.ContactInformationEditableFragment;
import braverix.reaxium_access_control.modules.crixis_module.fragment.ContactInformationReadOnlyFragment;
import braverix.reaxium_access_control.modules.crixis_module.fragment.CrisisContactIdentificationFragment;
import braverix.reaxium_access_control.modules.crixis_module.model.ContactInformation;
import braverix.reaxium_access_control.modules.crixis_module.model.Crisis;
import braverix.reaxium_access_control.modules.crixis_module.model.PersonToReunification;

import java.io.Serializable;
import java.util.List;

public class ContactsDialog extends DialogFragment {

    /**
     * Shared with the adapter: its size sets the page count, and in read-only mode each page shows
     * the element at its own position.
     */
    private List<ContactInformation> contactsInformation;
    private PersonToReunification personToReunification;
    /**
     * The screen that opened the dialog. Save, progress, and session calls are forwarded to it, so
     * it must be non-null by the time any of them run.
     */
    private CrisisContactIdentificationFragment crisisContactIdentificationFragment;
    private ViewPager2 contactsViewPager;
    private FloatingActionButton cancel;
    private ContactInformationSlider pagerAdapter;
    private FloatingActionButton previousContact;
    private FloatingActionButton nextContact;
    /**
     * Decides both the page type built by the adapter and the share of the screen the dialog takes
     * in onStart.
     */
    private boolean isEditable;
    private User user;


    public ContactsDialog() {
    }

    /**
     * The list must be a Serializable implementation such as ArrayList, or the cast below throws
     * ClassCastException. The values are stored twice, in fields and in arguments, so they survive
     * recreation through the no-argument constructor.
     */
    public ContactsDialog(List<ContactInformation> contactsInformation, User user, CrisisContactIdentificationFragment crisisContactIdentificationFragment, boolean isEditable){

        this.contactsInformation = contactsInformation;
        this.crisisContactIdentificationFragment = crisisContactIdentificationFragment;
        this.user = user;
        this.isEditable = isEditable;
        Bundle arguments = new Bundle();
        arguments.putSerializable("CONTACTS_INFORMATION", (Serializable) contactsInformation);
        arguments.putSerializable("USER", user);
        arguments.putBoolean("IS_EDITABLE", isEditable);
        setArguments(arguments);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {

        super.onStart();

        int width;
        int height;

        if(isEditable) {
            // Editable mode takes 80% of each screen dimension and read-only takes 90%, truncated
            // by the int cast. For example, a 1080 px wide screen gives 864 px editable or 972 px
            // read-only.
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
            height = (int) (getResources().getDisplayMetrics().heightPixels * 0.80);
        }else {
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
            height = (int) (getResources().getDisplayMetrics().heightPixels * 0.90);
        }

        getDialog().getWindow().setLayout(width,height);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the framework: the values come back from the arguments and the owning
        // screen from the activity's fragment container.
        if (crisisContactIdentificationFragment == null) {
            // A null owner means the fields were never set by the public constructor, so every
            // value has to come from the bundle.
            contactsInformation = (List<ContactInformation>) getArguments().getSerializable("CONTACTS_INFORMATION");
            user = (User) getArguments().getSerializable("USER");
            isEditable = getArguments().getBoolean("IS_EDITABLE");
            // Whatever fragment sits in the shared container is cast to the identification screen,
            // so that screen must still be showing there when the dialog is restored.
            crisisContactIdentificationFragment = (CrisisContactIdentificationFragment) getParentFragmentManager().findFragmentById(GGGlobalValues.FRAGMENT_CONTAINER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


            View view = inflater.inflate(R.layout.contacts_dialog, container);
            setViews(view);

            return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // The title bar is removed here on the new dialog, before the fragment's view is placed
        // into it.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return d;
    }


    /**
     * Closes without asking the owner to reload, unlike dismissAfterSaveContact.
     */
    public void dismissAfterReleaseWithContact(){
        dismiss();
    }

    public void dismissAfterSaveContact(){
        // The owner reloads the selected passenger before the dialog closes, so the saved contact
        // appears on that screen.
        this.crisisContactIdentificationFragment.loadPassengerSelected();
        dismiss();
    }


    public void hideProgressDialog(){
       this.crisisContactIdentificationFragment.hideProgressDialog();
    }

    public void showProgressDialog(){
        // The owner's progress indicator is shown with an empty message.
        crisisContactIdentificationFragment.showProgressDialog("");
    }

    private void setViews(View view) {

        cancel = (FloatingActionButton) view.findViewById(R.id.cancel);

        // Cancel closes the dialog without saving or refreshing the owner.
        cancel.setOnClickListener((unused) -> dismiss());

        // SLIDE VIEW
        contactsViewPager = (ViewPager2) view.findViewById(R.id.contacts_view_pager);

        // SET SLIDE ADAPTER
        pagerAdapter = new ContactInformationSlider(this);
        // Because the adapter is built from this fragment, its pages live in this dialog's child
        // fragment manager and follow its lifecycle.
        contactsViewPager.setAdapter(pagerAdapter);

    }

    private void showNextContact() {
        if (contactsViewPager.getCurrentItem() < contactsInformation.size() -1)
            contactsViewPager.setCurrentItem(contactsViewPager.getCurrentItem() + 1);
    }

    private void showPreviousContact() {
        if(contactsViewPager.getCurrentItem() > 0)
            contactsViewPager.setCurrentItem(contactsViewPager.getCurrentItem() - 1);
    }

    private boolean shouldShowNewContactForm(int position) {
        return (contactsInformation.isEmpty() || (position == contactsInformation.size()-1))
                &&  (personToReunification != null && personToReunification.getUser_type_id() == CrisisConstants.STUDENT_TO_REUNIFICATION);
    }

    public User getUserInSession(){
        // Session values come from the owning screen, not from the user passed in at construction.
        return crisisContactIdentificationFragment.getUserInSession();
    }

    public Crisis getCrisisInSession(){
        return crisisContactIdentificationFragment.getCrisisInSession();
    }


    // private inner class
    private class ContactInformationSlider extends FragmentStateAdapter {

        /**
         * Pages are created lazily by ViewPager2 as they are reached, and each receives the
         * enclosing dialog.
         */
        public ContactInformationSlider(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if(isEditable) {

                // In editable mode the position is ignored: every page is a new blank form that
                // gets only the user and the dialog.
                return new ContactInformationEditableFragment(ContactsDialog.this, user);

            }else {

                Bundle bundle = new Bundle();
                // Read-only pages receive the contact at their own position under "CONTACT_INFORMATION".
                bundle.putSerializable("CONTACT_INFORMATION", contactsInformation
                        .get(position));

                // The contact goes in through arguments instead of the constructor, so a recreated
                // page still finds it.
                Fragment readOnlyFragment = new ContactInformationReadOnlyFragment(ContactsDialog.this);
                readOnlyFragment.setArguments(bundle);

                return readOnlyFragment;

            }

        }

        @Override
        public int getItemCount() {

           // An empty list still gives one page, so editable mode always shows at least one form.
           // For example, sizes 0, 1 and 3 give 1, 1 and 3 pages.
           return contactsInformation.size() == 0 ? 1:contactsInformation.size();

        }
    }
}

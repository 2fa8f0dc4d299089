package braverix.reaxium_access_control.modules.crixis_module.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.global.GGGlobalValues;
import braverix.reaxium_access_control.modules.crixis_module.fragment.CrisisPersonReunificationFragment;
import braverix.reaxium_access_control.modules.crixis_module.fragment.StudentContactMatchingFragment;
import braverix.reaxium_access_control.modules.crixis_module.model.PersonToReunification;

/**
 * Dialog that shows one person to reunify, with the person's contacts, so the person can be
 * released. It belongs to the reunification screen, which drops the person from its list once the
 * release is done.
 */
public class ReleasePersonDialog extends DialogFragment {

    private PersonToReunification personToReunification;                                               //Person to be released
    private CrisisPersonReunificationFragment crisisPersonReunificationFragment;                        //Screen that opened this dialog
    private ViewPager2 personViewPager;
    private FloatingActionButton cancel;

    public ReleasePersonDialog() {
    }

    public ReleasePersonDialog(PersonToReunification personToReunification, CrisisPersonReunificationFragment crisisPersonReunificationFragment) {
        this.personToReunification = personToReunification;
        this.crisisPersonReunificationFragment = crisisPersonReunificationFragment;
        Bundle arguments = new Bundle();
        arguments.putSerializable("PERSON_TO_REUNIFICATION", personToReunification);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the framework: the person comes back from the arguments and the
        // reunification screen from the activity's fragment container.
        if (crisisPersonReunificationFragment == null) {
            personToReunification = (PersonToReunification) getArguments().getSerializable("PERSON_TO_REUNIFICATION");
            crisisPersonReunificationFragment = (CrisisPersonReunificationFragment) getParentFragmentManager().findFragmentById(GGGlobalValues.FRAGMENT_CONTAINER);
        }
    }

    /**
     * The size is set once the dialog window exists: 90% of each screen dimension.
     */
    @Override
    public void onStart() {
        super.onStart();

        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.90);

        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog gets its content view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contacts_dialog, container);
        setViews(view);
        return view;
    }

    private void setViews(View view) {
        cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener((unused) -> dismiss());

        personViewPager = view.findViewById(R.id.contacts_view_pager);
        personViewPager.setAdapter(new PersonToReleaseSlider(this));
    }

    //**********************************************************************************************

    /**
     * Called by the person's page after the release: the reunification screen drops the released
     * person, then this dialog closes.
     */
    public void dismissAfterReleaseWithContact(PersonToReunification personReleased) {
        crisisPersonReunificationFragment.releaseWithContactActionPerformed(personReleased);
        dismiss();
    }

    public CrisisPersonReunificationFragment getCrisisPersonReunificationFragment() {
        return crisisPersonReunificationFragment;
    }

    //**********************************************************************************************

    /**
     * One page: the person to release, with the user and the crisis of the reunification screen.
     */
    private class PersonToReleaseSlider extends FragmentStateAdapter {

        public PersonToReleaseSlider(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("PERSON_TO_REUNIFICATION", personToReunification);
            bundle.putSerializable("USER_IN_SESSION", crisisPersonReunificationFragment.getUserInSession());
            bundle.putSerializable("CRISIS_IN_SESSION", crisisPersonReunificationFragment.getCrisisInSession());

            Fragment personFragment = new StudentContactMatchingFragment(ReleasePersonDialog.this,
                    crisisPersonReunificationFragment.getUserInSession(),
                    crisisPersonReunificationFragment.getCrisisInSession());
            personFragment.setArguments(bundle);

            return personFragment;
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }
}

/*
 * Shows the administrator in session on the admin home screen. setViews hides the activity's back
 * button, binds three labels and fills them from the session user. Back is answered with true and
 * the key hook with false; the lifecycle hooks it doesn't need are left empty.
 */
package braverix.reaxium_access_control.modules.admin.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.activity.AdminActivity;

/**
 * Home screen of the administrator tools: shows the administrator in session. The tools are run
 * from the admin menu of AdminActivity.
 */
public class AdminFragment extends BaseMainFragment {

    private TextView userFullName;

    private TextView userDocumentId;

    private TextView userBusinessName;

    @Override
    public String getMyTag() {
        return AdminFragment.class.getName();
    }

    @Override
    public Integer getToolbarTitle() {
        return R.string.admin_home_title;
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.admin_fragment;
    }

    /**
     * This is the first admin screen, so back stays here.
     */
    @Override
    public Boolean onBackPressed() {
        return Boolean.TRUE;
    }

    @Override
    public void clearAllViewComponents() {

    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void setViews(View view) {
        ((AdminActivity) requireActivity()).hideBackButton();
        // The labels are bound before showUserInSession runs, which writes into them.
        this.userFullName = view.findViewById(R.id.user_full_name);
        this.userDocumentId = view.findViewById(R.id.user_document_id);
        this.userBusinessName = view.findViewById(R.id.user_business_name);
        // Must come after the three lookups above, or the setText calls would run on null fields.
        showUserInSession();
    }

    @Override
    protected void setViewsEvents() {

    }

    /**
     * With no user in session the labels keep their layout text.
     */
    private void showUserInSession() {
        User userInSession = GGUtil.getUserInSession(getContext());
        if (userInSession != null) {
            this.userFullName.setText(GGUtil.getUserFullName(userInSession));
            // A null document id shows as empty text, because TextView treats null as an empty
            // string.
            this.userDocumentId.setText(userInSession.getDocumentId());
            // Business is optional: without it the business label keeps its layout text while name
            // and document still show.
            if (userInSession.getBusiness() != null) {
                this.userBusinessName.setText(userInSession.getBusiness().getBusinessName());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}

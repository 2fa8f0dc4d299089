package braverix.reaxium_access_control.modules.admin.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.tabs.TabLayout;

import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.framework.util.MySingletonUtil;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.modules.admin.activity.AdminActivity;
import braverix.reaxium_access_control.modules.admin.adapter.UserSecurityTabsAdapter;

/**
 * Security data of one user, in two tabs (UserSecurityTabsAdapter): the first reads the user's
 * card (RFIDCaptureFragment), which selects the user shown on top; the second takes a picture and
 * uploads it as the photo of that user (TakeAPhotoFragment).
 */
public class UserSecurityFragment extends BaseMainFragment {

    private static final int RFID_CAPTURE_TAB = 0;
    private static final int TAKE_A_PHOTO_TAB = 1;
    private static final int[] TAB_TITLES = {R.string.rfid_capture_tab, R.string.take_a_photo_tab};

    private TextView userFullName;

    private TextView userDocumentId;

    private ImageView userPhoto;

    private TabLayout userSecurityTabs;

    private ViewPager userSecurityPager;

    private User userSelected;

    @Override
    public String getMyTag() {
        return UserSecurityFragment.class.getName();
    }

    @Override
    public Integer getToolbarTitle() {
        return R.string.user_security_title;
    }

    @Override
    protected Integer getFragmentLayout() {
        return R.layout.user_security_fragment;
    }

    /**
     * Back returns to the admin home screen.
     */
    @Override
    public Boolean onBackPressed() {
        ((AdminActivity) requireActivity()).runMyFragment(new AdminFragment(), null, R.id.action_menu_home);
        return Boolean.TRUE;
    }

    @Override
    public void clearAllViewComponents() {

    }

    @Override
    protected void initValues() {
        // No user is selected until a card is read, so no picture can be uploaded before.
        TakeAPhotoFragment.setUserSelected(null);
    }

    @Override
    protected void setViews(View view) {
        ((AdminActivity) requireActivity()).showBackButton();
        this.userFullName = view.findViewById(R.id.user_full_name);
        this.userDocumentId = view.findViewById(R.id.user_document_id);
        this.userPhoto = view.findViewById(R.id.user_photo);
        this.userSecurityTabs = view.findViewById(R.id.user_security_tabs);
        this.userSecurityPager = view.findViewById(R.id.user_security_pager);
        // The tabs are children of this fragment, so they reach it through getParentFragment.
        this.userSecurityPager.setAdapter(new UserSecurityTabsAdapter(this, getChildFragmentManager(), getContext(), TAB_TITLES.length, TAB_TITLES));
        this.userSecurityTabs.setupWithViewPager(this.userSecurityPager);
    }

    @Override
    protected void setViewsEvents() {
        this.userSecurityPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The picture is uploaded for the selected user, so the card must be read first.
                if (position == TAKE_A_PHOTO_TAB && userSelected == null) {
                    GGUtil.showAShortToast(getContext(), R.string.read_the_user_card_first);
                    userSecurityPager.setCurrentItem(RFID_CAPTURE_TAB);
                }
            }
        });
    }

    /**
     * Shows the user whose card was read and makes it the user the picture is uploaded for.
     */
    public void setUserSelected(User user) {
        this.userSelected = user;
        TakeAPhotoFragment.setUserSelected(user);
        this.userFullName.setText(GGUtil.getUserFullName(user));
        this.userDocumentId.setText(user.getDocumentId());
        this.userPhoto.setImageResource(R.drawable.user_avatar);
        if (user.getPhoto() != null && !"".equals(user.getPhoto())) {
            ImageLoader imageLoader = MySingletonUtil.getInstance(getActivity()).getImageLoader();
            imageLoader.get(user.getPhoto(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley may answer first with a null bitmap while the download runs.
                    if (response.getBitmap() != null) {
                        userPhoto.setImageBitmap(response.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }

    /**
     * Shows the picture just uploaded for the selected user (called by TakeAPhotoFragment).
     */
    public void loadUserPicture(Bitmap userPicture) {
        this.userPhoto.setImageBitmap(userPicture);
    }

    /**
     * NFC reads reach the activity's fragment, this one; they go on to the card tab.
     */
    @Override
    public void onNewIntent(Intent intent) {
        for (Fragment tab : getChildFragmentManager().getFragments()) {
            if (tab instanceof RFIDCaptureFragment) {
                ((RFIDCaptureFragment) tab).onNewIntent(intent);
            }
        }
    }

    /**
     * The picture and crop results reach the activity's fragment, this one; they go on to the
     * picture tab.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment tab : getChildFragmentManager().getFragments()) {
            if (tab instanceof TakeAPhotoFragment) {
                tab.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}

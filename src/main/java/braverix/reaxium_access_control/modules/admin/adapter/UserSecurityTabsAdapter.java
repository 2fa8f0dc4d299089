package braverix.reaxium_access_control.modules.admin.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import braverix.reaxium_access_control.framework.fragment.BaseMainFragment;
import braverix.reaxium_access_control.modules.admin.fragment.RFIDCaptureFragment;
import braverix.reaxium_access_control.modules.admin.fragment.TakeAPhotoFragment;

/**
 * Supplies the pages of a tabbed pager: position 0 gets an RFIDCaptureFragment and position 1 a
 * TakeAPhotoFragment tied to the parent fragment. Titles are read from string resource ids. The
 * page count comes from the constructor, not from these two cases, so it must not exceed the
 * length of the title array.
 */
public class UserSecurityTabsAdapter extends FragmentStatePagerAdapter {

    private int[] mTabTitles;
    private Context mContext;
    private int mCount;
    private BaseMainFragment BaseMainFragment;

    public UserSecurityTabsAdapter(BaseMainFragment fragmentFather, FragmentManager fm, Context context, int numbTabs, int[] tabTitles) {
        super(fm);
        this.mContext = context;
        this.mCount = numbTabs;
        this.mTabTitles = tabTitles;
        this.BaseMainFragment = fragmentFather;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 returns null.
        Fragment framentSelected = null;
        switch (position) {
            case 0:
                framentSelected = RFIDCaptureFragment.getInstance();
                break;
            case 1:
                framentSelected = TakeAPhotoFragment.getInstance(BaseMainFragment);
                break;
        }

        return framentSelected;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(mTabTitles[position]);
    }


    /**
     * Returning POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
     * so each page is destroyed and rebuilt through getItem.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

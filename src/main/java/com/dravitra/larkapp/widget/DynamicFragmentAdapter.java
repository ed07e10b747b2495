/*
 * A FragmentStatePagerAdapter over a list of group fragments that may change between
 * notifyDataSetChanged calls. getItemPosition reports where an existing page now sits, or that it
 * is gone. instantiateItem adds the list's fragment when the base class hands back a different one
 * for that position. destroyItem removes fragments that are no longer listed, bypassing the base
 * class. saveState returns null, so no page state is saved by this adapter.
 */
package com.dravitra.larkapp.widget;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dravitra.larkapp.famiry.GroupListItemFragment;

import java.util.List;

public class DynamicFragmentAdapter extends FragmentStatePagerAdapter {

    private FragmentManager mFragmentManager;
    /**
     * The caller's list itself is held, so count and items follow its current contents. A
     * ViewPager notices changes only after notifyDataSetChanged.
     */
    private List<GroupListItemFragment> mFragments;

    public DynamicFragmentAdapter(FragmentManager fragmentManager, List<GroupListItemFragment> fragmentList) {
        super(fragmentManager);
        this.mFragmentManager = fragmentManager;
        this.mFragments = fragmentList;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // The cast holds because the list only contains GroupListItemFragment instances.
        GroupListItemFragment fragment = (GroupListItemFragment) getItem(position);
        return fragment.getGroupName();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning an index keeps the page and moves it if needed; POSITION_NONE makes the pager
        // destroy it. For example, if B is removed from the list [A, B, C], B gets POSITION_NONE
        // and C reports 1.
        if (((Fragment) object).isAdded() && mFragments.contains(object)) {
            return mFragments.indexOf(object);
        }
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // 该位置的Fragment已变化时，添加列表中的新Fragment
        Fragment oldFragment = (Fragment) super.instantiateItem(container, position);
        // The base class may return a fragment it cached for this position earlier, which can
        // differ from the fragment now listed there.
        Fragment newFragment = mFragments.get(position);
        if (oldFragment == newFragment) {
            return oldFragment;
        }
        // Committed at once so the new fragment is attached before the pager uses it. Allowing
        // state loss lets this run even after state has been saved.
        mFragmentManager.beginTransaction().add(container.getId(), newFragment).commitNowAllowingStateLoss();
        return newFragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // 已不在列表中的Fragment直接移除
        Fragment tempFragment = (Fragment) object;
        if (mFragments.contains(tempFragment)) {
            super.destroyItem(container, position, tempFragment);
        } else {
            // A fragment no longer in the list is removed immediately, so the base class keeps no
            // saved state for it.
            mFragmentManager.beginTransaction().remove(tempFragment).commitNowAllowingStateLoss();
        }
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}

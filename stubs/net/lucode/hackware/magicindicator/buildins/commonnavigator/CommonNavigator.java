// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): a horizontally scrolling row of titles from a
// CommonNavigatorAdapter; the selected page's title is marked selected and scrolled into view.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private HorizontalScrollView mScrollView;
    private LinearLayout mTitleContainer;
    private IPagerIndicator mIndicator;
    private CommonNavigatorAdapter mAdapter;
    private int mSelectedIndex;

    public CommonNavigator(Context context) {
        super(context);
    }

    /**
     * This only stores the adapter: titles are built when the navigator is attached or
     * notifyDataSetChanged runs, unlike MagicIndicator, where setting an adapter on an attached
     * navigator rebuilds the titles.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void onAttachToMagicIndicator() {
        init();
    }

    private void init() {
        removeAllViews();
        mScrollView = new HorizontalScrollView(getContext());
        mScrollView.setHorizontalScrollBarEnabled(false);
        mTitleContainer = new LinearLayout(getContext());
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        mScrollView.addView(mTitleContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mScrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = mAdapter.getTitleView(getContext(), i);
            if (title instanceof View) {
                mTitleContainer.addView((View) title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        mIndicator = mAdapter.getIndicator(getContext());
        if (mIndicator instanceof View) {
            addView((View) mIndicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (count > 0) {
            select(Math.min(mSelectedIndex, count - 1));
        }
    }

    private void select(int index) {
        mSelectedIndex = index;
        int count = mTitleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) mTitleContainer.getChildAt(i);
            if (i == index) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        if (mIndicator != null) {
            mIndicator.onPageSelected(index);
        }
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                centerSelected();
            }
        });
    }

    private void centerSelected() {
        if (mSelectedIndex >= 0 && mSelectedIndex < mTitleContainer.getChildCount()) {
            View selected = mTitleContainer.getChildAt(mSelectedIndex);
            mScrollView.smoothScrollTo(selected.getLeft() - (mScrollView.getWidth() - selected.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only the title row follows the swipe here; no indicator is told of the scroll, unlike
        // MagicIndicator, whose CommonNavigator passes each scroll offset to its indicator.
        if (mScrollView != null && position < mTitleContainer.getChildCount()) {
            View current = mTitleContainer.getChildAt(position);
            mScrollView.scrollTo((int) (current.getLeft() + current.getWidth() * positionOffset) - (mScrollView.getWidth() - current.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mTitleContainer != null) {
            select(position);
        } else {
            mSelectedIndex = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // once the pager settles, the selected title is brought back to the centre
        if (state == androidx.viewpager.widget.ViewPager.SCROLL_STATE_IDLE && mTitleContainer != null) {
            centerSelected();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        init();
    }
}

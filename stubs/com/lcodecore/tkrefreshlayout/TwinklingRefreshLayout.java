// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): a FrameLayout whose content can be pulled
// down to reveal a header and start a refresh; finishRefreshing() closes the header again.
package com.lcodecore.tkrefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private final float headHeight;
    private final float maxHeadHeight;
    private final int touchSlop;
    private final FrameLayout headerContainer;
    /**
     * Null until setHeaderView, so this stub shows an empty header, whereas the library installs a
     * default header when none is set.
     */
    private IHeaderView headerView;
    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableOverScroll = true;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    // > 0: content pulled down (header shown); < 0: content pulled up past its end (bounce)
    private float offset;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        headHeight = 80 * density;
        maxHeadHeight = 150 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerContainer = new FrameLayout(context);
        headerContainer.setTranslationY(-headHeight);
        addView(headerContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) headHeight));
    }

    public void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    /**
     * Here it only allows pulling the content up, and no load-more callback ever runs, unlike the
     * library, which calls onLoadMore after a pull-up.
     */
    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    /**
     * In this stub it only lets a drag move content that cannot scroll further; the library also
     * bounces the content when a fling reaches an edge.
     */
    public void setEnableOverScroll(boolean enableOverScroll) {
        this.enableOverScroll = enableOverScroll;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setHeaderView(IHeaderView headerView) {
        this.headerView = headerView;
        headerContainer.removeAllViews();
        if (headerView != null) {
            headerContainer.addView(headerView.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void finishRefreshing() {
        if (!refreshing) {
            return;
        }
        OnAnimEndListener closer = new OnAnimEndListener() {
            @Override
            public void onAnimEnd() {
                animateOffsetTo(0, new Runnable() {
                    @Override
                    public void run() {
                        refreshing = false;
                        if (headerView != null) {
                            headerView.reset();
                        }
                    }
                });
            }
        };
        if (headerView != null) {
            headerView.onFinish(closer);
        } else {
            closer.onAnimEnd();
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != headerContainer) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void setOffset(float value) {
        offset = value;
        View content = content();
        if (content != null) {
            content.setTranslationY(value);
        }
        headerContainer.setTranslationY(Math.max(value, 0) - headHeight);
    }

    private void animateOffsetTo(float target, final Runnable end) {
        ValueAnimator animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (end != null) {
                    end.run();
                }
            }
        });
        animator.start();
    }

    private boolean canPullDown() {
        View content = content();
        return (enableRefresh || enableOverScroll) && content != null && !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        View content = content();
        return (enableLoadmore || enableOverScroll) && content != null && !content.canScrollVertically(1);
    }

    // A drag starts once the finger has moved past the touch slop towards a side the content cannot scroll to.
    private boolean startsDrag(float y) {
        float dy = y - downY;
        if ((dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp())) {
            dragging = true;
            downY = y;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                return startsDrag(ev.getY());
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !startsDrag(ev.getY())) {
                    return true;
                }
                // the content follows the finger at half speed, up to the maximum header height
                float value = Math.max(-maxHeadHeight, Math.min(maxHeadHeight, (ev.getY() - downY) / 2));
                setOffset(value);
                if (value > 0 && headerView != null) {
                    headerView.onPullingDown(value / headHeight, maxHeadHeight, headHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                }
                return true;
        }
        return true;
    }

    private void release(boolean up) {
        if (offset > 0 && headerView != null) {
            headerView.onPullReleasing(offset / headHeight, maxHeadHeight, headHeight);
        }
        if (up && enableRefresh && offset >= headHeight) {
            refreshing = true;
            animateOffsetTo(headHeight, null);
            if (headerView != null) {
                headerView.startAnim(maxHeadHeight, headHeight);
            }
            if (listener != null) {
                listener.onRefresh(this);
            }
            return;
        }
        animateOffsetTo(0, null);
    }
}

/*
 * Supplies a custom pull-to-refresh header for the TwinklingRefreshLayout library through its
 * IHeaderView interface. The header is an inflated layout whose arrow image plays a loaded
 * animation while a refresh runs. The layout calls startAnim when a refresh begins, onFinish when
 * it ends and reset to return to rest, and getView hands back this frame as the header.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.OnAnimEndListener;
import com.dravitra.larkapp.R;

public class RefreshView extends FrameLayout implements IHeaderView {
    private ImageView refreshArrow;
    private Animation animation;

    public RefreshView(Context context) {
        this(context, null);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated with no parent and then attached by addView below, so the header layout's root
        // becomes the only child of this frame.
        View refreshHeader = View.inflate(getContext(), R.layout.view_refresh_header, null);
        refreshArrow = refreshHeader.findViewById(R.id.iv_arrow);
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.refresh_anim);
        addView(refreshHeader);
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        Log.d("121212", "startAnim: ");
        refreshArrow.startAnimation(animation);
    }

    @Override
    public void onFinish(OnAnimEndListener animEndListener) {
        Log.d("121212", "onFinish: ");
        // Calls the listener at once, with no closing animation, so the refresh layout goes on
        // without waiting for this header.
        animEndListener.onAnimEnd();
    }

    @Override
    public void reset() {
        Log.d("121212", "reset: ");
        refreshArrow.clearAnimation();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {

    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {

    }
}

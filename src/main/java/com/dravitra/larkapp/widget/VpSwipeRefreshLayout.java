/*
 * Lets a pull-to-refresh container sit inside a horizontally paging parent. The down position is
 * recorded in onInterceptTouchEvent; each later move in onTouchEvent compares horizontal and
 * vertical travel from it and, for a mostly horizontal drag, calls doIntercept on the parent given
 * through setParent. setParent must therefore be called before moves arrive.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    private final String TAG = VpSwipeRefreshLayout.class.getSimpleName();

    public VpSwipeRefreshLayout(@NonNull Context context) {
        super(context);
    }


    public VpSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private float startX;
    private float startY;
    private int touchSlop = 0;

    {
        // An instance initializer runs after the superclass constructor, so getContext is already
        // set. The slop is how far a touch must travel before it counts as a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private AViewPager parent;

    public void setParent(AViewPager parent) {
        this.parent = parent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    boolean isVerticalDrag;


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startX = ev.getX();
            startY = ev.getY();
            isVerticalDrag = false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - startX);
            float dy = Math.abs(ev.getY() - startY);
            // With a slop of 8, a move 20px right and 5px down goes to the parent. A move 3px
            // right and 12px down sets isVerticalDrag, and later moves in the gesture go straight
            // to the superclass.
            if (isVerticalDrag) {
                return super.onTouchEvent(ev);
            } else {
                // 水平滑动交给父级 ViewPager，竖直滑动由本控件处理
                if (dx > touchSlop && dx > dy) {
                    isVerticalDrag = false;
                    parent.doIntercept();
                } else if (dy > touchSlop) {
                    isVerticalDrag = true;
                }
            }
        }
        return super.onTouchEvent(ev);
    }

}

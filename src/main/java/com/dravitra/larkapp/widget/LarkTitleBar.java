/*
 * A title bar that inflates its layout into this RelativeLayout: a left icon, a centre title and a
 * right icon. The setters forward straight to those three views, and the click-listener setters
 * also keep the listener so the getters can return it. Only the XML-inflation constructor is
 * provided.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitra.larkapp.R;

public class LarkTitleBar extends RelativeLayout {


    private ImageView ivLeft;
    private TextView tvTitle;
    private ImageView ivRight;

    /**
     * Kept alongside the views so the getters return the last listener set. Setting a new one
     * replaces the view's listener.
     */
    private OnClickListener onClickListenerLeft, onClickListenerRight;


    public LarkTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as root attaches the inflated views directly to the title bar.
        LayoutInflater.from(context).inflate(R.layout.titlebar, this);
        ivLeft = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_title);
        ivRight = findViewById(R.id.iv_right);
    }


    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Treated as a string resource id, not as text.
     */
    public void setTitle(int titleId) {
        tvTitle.setText(titleId);
    }

    public void setLeftImageResource(int resId) {
        ivLeft.setImageResource(resId);
    }

    public void setRightImageResource(int resId) {
        ivRight.setImageResource(resId);
    }

    /**
     * Expects a View visibility constant, such as VISIBLE, INVISIBLE or GONE.
     */
    public void setLeftViewVisibility(int visibility) {
        ivLeft.setVisibility(visibility);
    }

    public void setRightViewVisibility(int visibility) {
        ivRight.setVisibility(visibility);
    }

    public OnClickListener getOnClickListenerLeft() {
        return onClickListenerLeft;
    }

    public void setOnClickListenerLeft(OnClickListener onClickListenerLeft) {
        this.onClickListenerLeft = onClickListenerLeft;
        ivLeft.setOnClickListener(onClickListenerLeft);
    }

    public OnClickListener getOnClickListenerRight() {
        return onClickListenerRight;
    }

    public void setOnClickListenerRight(OnClickListener onClickListenerRight) {
        this.onClickListenerRight = onClickListenerRight;
        ivRight.setOnClickListener(onClickListenerRight);
    }




}

/*
 * Builds a settings-style row from a fixed layout: an optional icon, a title, a right-hand text
 * and an optional bottom divider, all set from XML attributes at construction. Only the right-hand
 * text can change afterwards, through setRightText.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dravitra.larkapp.R;

public class UserItemLayout extends LinearLayout {

    private boolean showIcon;
    private boolean showBottomLine;
    private String text_right;
    private String title;
    private int iconResourceId;
    /**
     * Kept as a field, unlike the other child views, because setRightText updates it after
     * construction.
     */
    private TextView tv_right;

    public UserItemLayout(Context context) {
        this(context, null);
    }

    public UserItemLayout(Context context,@Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.view_user_item, this);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UserItemLayout);
        // Line and icon default to shown, with a help icon if none is given.
        title = a.getString(R.styleable.UserItemLayout_uil_title);
        text_right = a.getString(R.styleable.UserItemLayout_uil_textRight);
        showBottomLine = a.getBoolean(R.styleable.UserItemLayout_uil_showBottomLine, true);
        iconResourceId = a.getResourceId(R.styleable.UserItemLayout_uil_icon, R.mipmap.user_icon_help);
        showIcon = a.getBoolean(R.styleable.UserItemLayout_uil_showIcon, true);
        a.recycle();
        ImageView iv_icon = findViewById(R.id.iv_icon);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_right = findViewById(R.id.tv_right);
        findViewById(R.id.v_line).setVisibility(showBottomLine ? VISIBLE : GONE);
        // When the icon is hidden setImageResource is skipped, so iconResourceId is read but not
        // applied.
        if (!showIcon) {
            iv_icon.setVisibility(GONE);
        } else {
            iv_icon.setImageResource(iconResourceId);
        }
        tv_title.setText(title);
        tv_right.setText(text_right);
    }

    public void setRightText(String text) {
        // Replaces the text taken from uil_textRight at construction.
        tv_right.setText(text);
    }


}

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
        // Styleable indices: 0 icon, 1 bottom line, 2 show icon, 3 right text, 4 title. Line and
        // icon default to shown, with a help icon if none is given.
        title = a.getString(4);
        text_right = a.getString(3);
        showBottomLine = a.getBoolean(1, true);
        iconResourceId = a.getResourceId(0, R.mipmap.user_icon_help);
        showIcon = a.getBoolean(2, true);
        a.recycle();
        ImageView iv_icon = (ImageView) findViewById(R.id.iv_icon);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        findViewById(R.id.v_line).setVisibility(showBottomLine ? VISIBLE : GONE);
        // A hidden icon is set to GONE, not just left without an image, so it takes no space.
        if (!showIcon) {
            iv_icon.setVisibility(GONE);
        } else {
            iv_icon.setImageResource(iconResourceId);
        }
        tv_title.setText(title);
        tv_right.setText(text_right);
    }

    /**
     * Only the right-hand text can be changed after inflation; title and icon are fixed at
     * construction.
     */
    public void setRightText(String text) {
        tv_right.setText(text);
    }


}

/*
 * Builds a title bar from a fixed layout with a left icon, left text, title, right icon and right
 * text. Each piece is shown only when its XML attribute supplies a non-zero resource id or
 * non-empty text. The attributes are read once, in the constructor through init, and the view
 * fields stay public so callers can change them later. modeLeftIv switches to a
 * left-icon-plus-title arrangement at run time.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dravitra.larkapp.R;

public class AppBar extends RelativeLayout {

    public ImageView leftImageView,rightImageView;
    public TextView rightTextView,leftTextView,titleTextView;
    @DrawableRes
    private int left_iv,right_iv;
    private String  left_tv,right_tv,center_tv;
    private int right_tv_color;

    public AppBar(@NonNull Context context) {
        this(context,null);
    }

    public AppBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AppBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.app_bar_layout,this);
        init(context,attrs,defStyleAttr);

    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        leftImageView = findViewById(R.id.iv_left);
        leftTextView = findViewById(R.id.tv_left);
        rightImageView = findViewById(R.id.iv_right);
        rightTextView = findViewById(R.id.tv_right);
        titleTextView = findViewById(R.id.tv_title);
        // getIndexCount covers only attributes set in XML or the style, so unset ones keep their
        // defaults: 0 for icons and null for text.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AppBar, defStyleAttr, 0);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.AppBar_left_iv) {
                left_iv = a.getResourceId(attr, 0);
            } else if (attr ==  R.styleable.AppBar_left_tv) {
                left_tv = a.getString(attr);
            }else if (attr == R.styleable.AppBar_right_iv) {
                right_iv = a.getResourceId(attr, 0);
            } else if (attr == R.styleable.AppBar_right_tv) {
                right_tv = a.getString(R.styleable.AppBar_right_tv);
            }  else if (attr == R.styleable.AppBar_center_tv) {
                center_tv = a.getString(R.styleable.AppBar_center_tv);
            }
        }
        // Read outside the loop, falling back to color_333333 when the attribute is not set.
        right_tv_color = a.getColor(R.styleable.AppBar_right_tv_color, ContextCompat.getColor(getContext(),R.color.color_333333));
        // Recycled only after every value has been read, since the array must not be used
        // afterwards.
        a.recycle();



        if(left_iv == 0){
            leftImageView.setVisibility(GONE);
        }else{
            leftImageView.setVisibility(VISIBLE);
            leftImageView.setImageResource(left_iv);
        }

        if( TextUtils.isEmpty(left_tv)){
            leftTextView.setVisibility(GONE);
        }else{
            leftTextView.setVisibility(VISIBLE);
            leftTextView.setText(left_tv);
        }

        if(right_iv == 0){
            rightImageView.setVisibility(GONE);
        }else{
            rightImageView.setVisibility(VISIBLE);
            rightImageView.setImageResource(right_iv);
        }

        if( TextUtils.isEmpty(right_tv)){
            rightTextView.setVisibility(GONE);
        }else{
            rightTextView.setVisibility(VISIBLE);
            rightTextView.setText(right_tv);
            // The colour is applied only when the right text is shown.
            rightTextView.setTextColor(right_tv_color);
        }
        if( TextUtils.isEmpty(center_tv)){
            titleTextView.setVisibility(GONE);
        }else{
            titleTextView.setVisibility(VISIBLE);
            titleTextView.setText(center_tv);
        }
        // Falls back to white only when neither the XML nor the style supplied a background.
        if(getBackground()==null){
            setBackgroundColor(Color.WHITE);
        }

    }
    /**
     * Shows the left icon and the given title and hides the other three pieces. The left icon
     * keeps whatever image init or the layout gave it.
     */
    public void modeLeftIv(String title){
        leftImageView.setVisibility(VISIBLE);

        leftTextView.setVisibility(GONE);


        titleTextView.setVisibility(VISIBLE);
        titleTextView.setText(title);


        rightImageView.setVisibility(GONE);

        rightTextView.setVisibility(GONE);
    }
}

/*
 * A text field with a clear icon at its end. The constructor takes the end drawable from the XML,
 * or the platform close icon if there is none, and then hides it. Focus and text changes show the
 * icon only while the field is focused and not empty. onTouchEvent treats a finger lifted over the
 * icon's area as a tap that empties the field.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * EditText with a clear icon at its end, shown while it has focus and text; tapping the icon
 * empties the field.
 */
public class ClearEditText extends AppCompatEditText {

    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 of the relative drawables is the end one, so a drawableEnd set in XML is used as
        // the icon.
        mClearDrawable = getCompoundDrawablesRelative()[2];
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        }
        // Bounds are needed because setCompoundDrawablesRelative, unlike its WithIntrinsicBounds
        // form, draws a drawable with its existing bounds.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        // A focus listener set later by other code replaces this one, and the icon then no longer
        // follows focus.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                setClearIconVisible(hasFocus && length() > 0);
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearIconVisible(hasFocus() && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawablesRelative();
        // The start, top and bottom drawables are passed back unchanged; only the end slot
        // changes.
        setCompoundDrawablesRelative(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit test runs only while the icon is shown, so taps at the end of an empty or
        // unfocused field reach the normal handling.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null) {
            // For example, with width 600, right padding 20 and a 48-pixel icon, a lift with x >
            // 532 counts as a tap on the icon.
            boolean onIcon = event.getX() > getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth();
            if (onIcon) {
                // Emptying the text fires the watcher, which hides the icon; returning true keeps
                // the tap from moving the cursor.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}

/*
 * A subclass of the platform number wheel. It reads its range from styled attributes, shows values
 * as two digits and blocks keyboard editing. Colour changes go through public API where it exists;
 * otherwise they reach into the platform class's private fields by reflection, and a field that
 * cannot be found leaves the look as it was. The value listener is wrapped so callers receive this
 * subclass rather than the platform type.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.dravitra.larkapp.R;

import java.lang.reflect.Field;

/**
 * Number wheel (TimePickerView's hour and minute) with settable divider, text and selected text
 * colours. The range comes from app:np_minValue / app:np_maxValue (default 0..59).
 */
public class NumberPicker extends android.widget.NumberPicker {

    /**
     * A separate interface lets callbacks receive this subclass without a cast.
     */
    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
        int min = a.getInt(R.styleable.NumberPicker_np_minValue, 0);
        int max = a.getInt(R.styleable.NumberPicker_np_maxValue, 59);
        a.recycle();
        // The minimum is set before the maximum; with the defaults the wheel runs 0..59.
        setMinValue(min);
        setMaxValue(max);
        // Blocking descendant focus keeps the inner EditText from taking focus, so the value
        // changes only by scrolling or tapping, never by the keyboard.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // Two digits, e.g. 7 shows as "07".
        setFormatter(new Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        // The wrapper forwards old and new values unchanged, passing this subclass in place of the
        // platform picker.
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }

    public void setDividerColor(int color) {
        // On failure to set the private divider it returns at once, with no redraw.
        if (!setPrivateField("mSelectionDivider", new ColorDrawable(color))) {
            return;
        }
        invalidate();
    }

    /**
     * Colour of the values above and below the selected one.
     */
    public void setTextColor(int color) {
        // From Android 10 the platform has a public setTextColor; earlier versions only reach the
        // wheel's paint through reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            super.setTextColor(color);
        } else {
            Object paint = getPrivateField("mSelectorWheelPaint");
            // The instanceof test also covers a failed lookup, which returns null.
            if (paint instanceof Paint) {
                ((Paint) paint).setColor(color);
            }
        }
        invalidate();
    }

    /**
     * Colour of the selected value, which the wheel shows in its inner EditText.
     */
    public void setSelectedTextColor(int color) {
        // The selected value is drawn by the wheel's child EditText, so colouring it changes only
        // the middle value.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTextColor(color);
            }
        }
        invalidate();
    }

    private boolean setPrivateField(String name, Object value) {
        try {
            // The field is looked up on the platform class, where it is declared, not on this
            // subclass.
            Field field = android.widget.NumberPicker.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(this, value);
            return true;
        } catch (Exception e) {
            // Any failure (a missing field, denied access or a wrong type) returns false rather
            // than throwing.
            return false;
        }
    }

    private Object getPrivateField(String name) {
        try {
            Field field = android.widget.NumberPicker.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(this);
        } catch (Exception e) {
            return null;
        }
    }
}

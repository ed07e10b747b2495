/*
 * Combines two pickers, one for the hour and one for the minute, into a framed time selector. Its
 * colours and label mode come from XML attributes read once in the constructor. Callers read and
 * set the time through the hour and minute accessors, which go straight to the pickers. One
 * listener can be registered, and it is told the full hour and minute whenever either picker
 * changes.
 */
package com.dravitra.larkapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravitra.larkapp.R;

// 时间选择控件
public class TimePickerView extends FrameLayout {
    private NumberPicker picker_hour;
    private NumberPicker picker_minute;
    private RelativeLayout rl_container;
    private TextView tv_hint;
    private TextView tv_hour;
    private TextView tv_minute;

    public TimePickerView(@NonNull Context context) {
        this(context, null);
    }

    public TimePickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public TimePickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the layout into this frame first, because the findViewById calls below need its
        // children.
        inflate(context, R.layout.view_time_picker, this);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TimePickerView);
        int containerBackgroundColor = a.getColor(R.styleable.TimePickerView_tpv_bgColor, getResources().getColor(R.color.color_white_half));
        int timeTextColor = a.getColor(R.styleable.TimePickerView_tpv_timeTextColor, getResources().getColor(R.color.color_333333));
        int textColor = a.getColor(R.styleable.TimePickerView_tpv_pickerTextColor, getResources().getColor(R.color.color_333333));
        // The divider colour is fixed. Only the background, time text colour, picker text colour
        // and label switch come from attributes.
        int dividerLineColor = getResources().getColor(R.color.color_a0999999);
        // With showTimeText false, the default, only the hint label shows. With true the hint is
        // hidden and the hour and minute labels show instead, as the end of this constructor sets.
        boolean showTimeText = a.getBoolean(R.styleable.TimePickerView_tpv_showTimeText, false);
        a.recycle();
        picker_hour = findViewById(R.id.picker_hour);
        picker_minute = findViewById(R.id.picker_minute);
        rl_container = findViewById(R.id.rl_container);
        tv_hint = findViewById(R.id.tv_hint);
        tv_hour = findViewById(R.id.tv_hour);
        tv_minute = findViewById(R.id.tv_minute);

        rl_container.setBackgroundColor(containerBackgroundColor);
        picker_minute.setDividerColor(dividerLineColor);
        picker_minute.setTextColor(textColor);
        picker_minute.setSelectedTextColor(textColor);
        picker_hour.setDividerColor(dividerLineColor);
        picker_hour.setTextColor(textColor);
        picker_hour.setSelectedTextColor(textColor);
        tv_hint.setTextColor(textColor);
        // The hour and minute labels use the separate time text colour, while the hint follows the
        // picker text colour.
        tv_hour.setTextColor(timeTextColor);
        tv_minute.setTextColor(timeTextColor);
        tv_hint.setVisibility(showTimeText ? View.GONE : View.VISIBLE);
        tv_hour.setVisibility(showTimeText ? View.VISIBLE : View.GONE);
        tv_minute.setVisibility(showTimeText ? View.VISIBLE : View.GONE);
    }

    public int getHour() {
        return picker_hour.getValue();
    }

    public int getMinute() {
        return picker_minute.getValue();
    }

    public void setHour(int hour) {
        picker_hour.setValue(hour);
    }

    public void setMinute(int minute) {
        picker_minute.setValue(minute);
    }

    private OnValueChangedListener mOnValueChangedListener;

    /**
     * Stores the listener and wires both pickers to it. Each callback reads getHour and getMinute
     * afresh, so a change to either picker delivers the whole current time: moving the minute from
     * 15 to 30 at hour 9 reports (9, 30).
     */
    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        this.mOnValueChangedListener = onValueChangedListener;
        this.picker_hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The field is read when the event fires, so the most recently set listener is the
                // one that is called.
                mOnValueChangedListener.onValueChange(TimePickerView.this, getHour(), getMinute());
            }
        });
        this.picker_minute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mOnValueChangedListener.onValueChange(TimePickerView.this, getHour(), getMinute());
            }
        });
    }

    /**
     * Receives the view itself along with hour and minute, so one listener can serve several
     * pickers.
     */
    public interface OnValueChangedListener {
        void onValueChange(TimePickerView picker, int hour, int minute);
    }
}

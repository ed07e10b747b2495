/*
 * Butter Knife binding for NormalTimerAddActivity. The constructor looks up each required view by
 * id in the source view, stores it in the matching activity field, and routes clicks on tv_right
 * to save. unbind reverses this by nulling those fields and detaching the click listener; it can
 * run only once per binding.
 */
package com.dravitra.larkapp.refactor.device.timer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.TimePickerView;

public class NormalTimerAddActivity_ViewBinding implements Unbinder {
    private NormalTimerAddActivity target;

    private View tvRight;

    @UiThread
    public NormalTimerAddActivity_ViewBinding(NormalTimerAddActivity target) {
        // Binding an activity directly searches its whole window through the decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NormalTimerAddActivity_ViewBinding(final NormalTimerAddActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, naming
        // the field in the message.
        target.timePickerView = Utils.findRequiredViewAsType(source, R.id.timePickerView, "field 'timePickerView'", TimePickerView.class);
        target.week1 = Utils.findRequiredViewAsType(source, R.id.week_1, "field 'week1'", CheckBox.class);
        target.week2 = Utils.findRequiredViewAsType(source, R.id.week_2, "field 'week2'", CheckBox.class);
        target.week3 = Utils.findRequiredViewAsType(source, R.id.week_3, "field 'week3'", CheckBox.class);
        target.week4 = Utils.findRequiredViewAsType(source, R.id.week_4, "field 'week4'", CheckBox.class);
        target.week5 = Utils.findRequiredViewAsType(source, R.id.week_5, "field 'week5'", CheckBox.class);
        target.week6 = Utils.findRequiredViewAsType(source, R.id.week_6, "field 'week6'", CheckBox.class);
        target.week7 = Utils.findRequiredViewAsType(source, R.id.week_7, "field 'week7'", CheckBox.class);
        target.onOff = Utils.findRequiredViewAsType(source, R.id.on_off, "field 'onOff'", SwitchCompat.class);
        target.llTimerMode = Utils.findRequiredViewAsType(source, R.id.ll_timmer_mode, "field 'llTimerMode'", LinearLayout.class);
        target.rvTimmingMode = Utils.findRequiredViewAsType(source, R.id.rv_timming_mode, "field 'rvTimmingMode'", RecyclerView.class);

        tvRight = Utils.findRequiredView(source, R.id.tv_right, "method 'save'");
        // DebouncingOnClickListener ignores repeat clicks until the main thread has handled the
        // first, which guards save against a fast double tap.
        tvRight.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.save();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        NormalTimerAddActivity target = this.target;

        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.timePickerView = null;
        target.week1 = null;
        target.week2 = null;
        target.week3 = null;
        target.week4 = null;
        target.week5 = null;
        target.week6 = null;
        target.week7 = null;
        target.onOff = null;
        target.llTimerMode = null;
        target.rvTimmingMode = null;

        tvRight.setOnClickListener(null);
        tvRight = null;
    }
}

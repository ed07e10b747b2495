/*
 * Connects CycleTimerAddActivity to its layout with ButterKnife. The constructor looks up each
 * required view by id and assigns it to the activity's matching field. It also attaches click
 * listeners that call editStartTime, editEndTime, setOpenDuration, setCloseDuration and save. The
 * clickable views are kept in private fields so that unbind can later detach their listeners and
 * clear every reference.
 */
package com.dravitra.larkapp.refactor.device.timer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.TimePickerView;

public class CycleTimerAddActivity_ViewBinding implements Unbinder {
  private CycleTimerAddActivity target;

  private View llStartTimeView;
  private View llEndTimeView;
  private View rlOpenView;
  private View rlCloseView;
  private View tvRightView;

  /**
   * Uses the activity's decor view as the root, so every id is searched across the whole window.
   */
  @UiThread
  public CycleTimerAddActivity_ViewBinding(CycleTimerAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CycleTimerAddActivity_ViewBinding(final CycleTimerAddActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description when the id is missing from the
    // layout or has the wrong type, so a layout change surfaces at bind time.
    target.timePickerView = Utils.findRequiredViewAsType(source, R.id.timePickerView, "field 'timePickerView'", TimePickerView.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvEndTime'", TextView.class);
    target.tvOpenDuration = Utils.findRequiredViewAsType(source, R.id.tv_open_duration, "field 'tvOpenDuration'", TextView.class);
    target.tvCloseDuration = Utils.findRequiredViewAsType(source, R.id.tv_close_duration, "field 'tvCloseDuration'", TextView.class);
    target.week1 = Utils.findRequiredViewAsType(source, R.id.week_1, "field 'week1'", CheckBox.class);
    target.week2 = Utils.findRequiredViewAsType(source, R.id.week_2, "field 'week2'", CheckBox.class);
    target.week3 = Utils.findRequiredViewAsType(source, R.id.week_3, "field 'week3'", CheckBox.class);
    target.week4 = Utils.findRequiredViewAsType(source, R.id.week_4, "field 'week4'", CheckBox.class);
    target.week5 = Utils.findRequiredViewAsType(source, R.id.week_5, "field 'week5'", CheckBox.class);
    target.week6 = Utils.findRequiredViewAsType(source, R.id.week_6, "field 'week6'", CheckBox.class);
    target.week7 = Utils.findRequiredViewAsType(source, R.id.week_7, "field 'week7'", CheckBox.class);
    // This view both fills a field and receives a click, so it is found once, cast separately, and
    // kept for unbind.
    view = Utils.findRequiredView(source, R.id.ll_start_time, "field 'llStartTime' and method 'editStartTime'");
    target.llStartTime = Utils.castView(view, R.id.ll_start_time, "field 'llStartTime'", LinearLayout.class);
    llStartTimeView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks before calling into the activity.
    // save also has its own repeat-click check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editStartTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_end_time, "field 'llEndTime' and method 'editEndTime'");
    target.llEndTime = Utils.castView(view, R.id.ll_end_time, "field 'llEndTime'", LinearLayout.class);
    llEndTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editEndTime();
      }
    });
    target.tvStartTimeTag = Utils.findRequiredViewAsType(source, R.id.tv_start_time_tag, "field 'tvStartTimeTag'", TextView.class);
    target.tvEndTimeTag = Utils.findRequiredViewAsType(source, R.id.tv_end_time_tag, "field 'tvEndTimeTag'", TextView.class);
    // rl_open, rl_close and tv_right have no activity field. They are bound only for their click
    // handlers.
    view = Utils.findRequiredView(source, R.id.rl_open, "method 'setOpenDuration'");
    rlOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setOpenDuration();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_close, "method 'setCloseDuration'");
    rlCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setCloseDuration();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_right, "method 'save'");
    tvRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first makes a second unbind throw instead of running again on null views.
    CycleTimerAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timePickerView = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
    target.tvOpenDuration = null;
    target.tvCloseDuration = null;
    target.week1 = null;
    target.week2 = null;
    target.week3 = null;
    target.week4 = null;
    target.week5 = null;
    target.week6 = null;
    target.week7 = null;
    target.llStartTime = null;
    target.llEndTime = null;
    target.tvStartTimeTag = null;
    target.tvEndTimeTag = null;

    // Detaching the listeners keeps the views from holding the activity through the anonymous
    // click handlers.
    llStartTimeView.setOnClickListener(null);
    llStartTimeView = null;
    llEndTimeView.setOnClickListener(null);
    llEndTimeView = null;
    rlOpenView.setOnClickListener(null);
    rlOpenView = null;
    rlCloseView.setOnClickListener(null);
    rlCloseView = null;
    tvRightView.setOnClickListener(null);
    tvRightView = null;
  }
}

/*
 * Wires DeviceMoreActivity to its layout. The constructor looks up each required view under the
 * source view, stores it in the activity's bound fields, and attaches debounced click listeners
 * that call the matching activity methods. The view7f… fields keep each clickable view so that
 * unbind can detach its listener. unbind clears the activity's fields and listeners once, and
 * throws if it is called again.
 */
package com.dravitra.larkapp.refactor.device.more;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class DeviceMoreActivity_ViewBinding implements Unbinder {
  private DeviceMoreActivity target;

  private View view7f080320;

  private View view7f08030b;

  private View view7f080302;

  private View view7f080305;

  private View view7f0802fb;

  private View view7f080301;

  private View view7f080309;

  @UiThread
  public DeviceMoreActivity_ViewBinding(DeviceMoreActivity target) {
    // Uses the window's decor view as the search root, so the ids must exist somewhere in the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceMoreActivity_ViewBinding(final DeviceMoreActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description when the id is absent, so each of these
    // rows must be present in the layout.
    view = Utils.findRequiredView(source, R.id.rl_shared, "field 'shareDeviceView' and method 'shareDevice'");
    target.shareDeviceView = view;
    view7f08030b = view;
    // The debouncing listener ignores repeated clicks in quick succession, so a fast double tap
    // runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareDevice();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_reset, "field 'resetDeviceView' and method 'resetDevice'");
    target.resetDeviceView = view;
    view7f080301 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetDevice();
      }
    });
    // The name label is bound only for its text and has no listener, so no view is stored for it.
    target.tvRename = Utils.findRequiredViewAsType(source, R.id.tv_rename, "field 'tvRename'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_device_info, "field 'dsnView' and method 'deviceInfo'");
    target.dsnView = view;
    view7f080302 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deviceInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_create_group, "field 'rlCreateGroup' and method 'createGroup'");
    // castView checks that the found view is a RelativeLayout, matching the field's type.
    target.rlCreateGroup = Utils.castView(view, R.id.rl_create_group, "field 'rlCreateGroup'", RelativeLayout.class);
    view7f080305 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createGroup();
      }
    });
    // The rename, delete and feedback rows have click methods only and no activity field.
    view = Utils.findRequiredView(source, R.id.rl_rename, "method 'renameDevice'");
    view7f0802fb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.renameDevice();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_delete, "method 'removeDevice'");
    view7f080320 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeDevice();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_feedback_reply, "method 'feedbackReply'");
    view7f080309 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.feedbackReply();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceMoreActivity target = this.target;
    // A second unbind throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity's views be released after unbind.
    target.shareDeviceView = null;
    target.resetDeviceView = null;
    target.tvRename = null;
    target.dsnView = null;
    target.rlCreateGroup = null;

    // Each listener holds the activity, so it is removed before the stored view reference is
    // dropped.
    view7f08030b.setOnClickListener(null);
    view7f08030b = null;
    view7f080301.setOnClickListener(null);
    view7f080301 = null;
    view7f080302.setOnClickListener(null);
    view7f080302 = null;
    view7f080305.setOnClickListener(null);
    view7f080305 = null;
    view7f0802fb.setOnClickListener(null);
    view7f0802fb = null;
    view7f080320.setOnClickListener(null);
    view7f080320 = null;
    view7f080309.setOnClickListener(null);
    view7f080309 = null;
  }
}

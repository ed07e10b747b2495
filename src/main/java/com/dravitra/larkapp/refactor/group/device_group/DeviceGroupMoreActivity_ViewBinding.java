/*
 * ButterKnife binding for DeviceGroupMoreActivity. The constructor finds the group-name label and
 * the rename, manage and delete rows in a view tree, and sends debounced row clicks to
 * handleRenameGroup, handleManageGroup and handleDeleteGroup. The rows are kept in fields so
 * unbind can remove their listeners. unbind clears the label field and every listener, and refuses
 * a second call.
 */
package com.dravitra.larkapp.refactor.group.device_group;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class DeviceGroupMoreActivity_ViewBinding implements Unbinder {
  private DeviceGroupMoreActivity target;

  private View rlRenameView;

  private View rlManageGroupView;

  private View rlDeleteView;

  @UiThread
  public DeviceGroupMoreActivity_ViewBinding(DeviceGroupMoreActivity target) {
    // With no view given, the search starts at the window's decor view, so the layout must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceGroupMoreActivity_ViewBinding(final DeviceGroupMoreActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw with the given description when an id is missing or has the wrong
    // type.
    target.tvGroupName = Utils.findRequiredViewAsType(source, R.id.tv_rename, "field 'tvGroupName'", TextView.class);
    // Rows are found as plain View; each one is saved before its listener is set so unbind can
    // reach it later.
    view = Utils.findRequiredView(source, R.id.rl_rename, "method 'handleRenameGroup'");
    rlRenameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleRenameGroup();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_manage_group, "method 'handleManageGroup'");
    rlManageGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleManageGroup();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_delete, "method 'handleDeleteGroup'");
    rlDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleDeleteGroup();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceGroupMoreActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.tvGroupName = null;

    // Each listener is removed so the rows no longer reference the activity after unbinding.
    rlRenameView.setOnClickListener(null);
    rlRenameView = null;
    rlManageGroupView.setOnClickListener(null);
    rlManageGroupView = null;
    rlDeleteView.setOnClickListener(null);
    rlDeleteView = null;
  }
}

/*
 * ButterKnife binding for CreateGroupSettingNameActivity. The constructor finds the name field,
 * title and right-hand button in a view tree, stores them in the activity's fields and sends
 * debounced clicks on the button to handleNext. unbind clears the fields and the listener, and can
 * be called only once.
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
import com.dravitra.larkapp.widget.ClearEditText;

public class CreateGroupSettingNameActivity_ViewBinding implements Unbinder {
  private CreateGroupSettingNameActivity target;

  private View tvRightView;

  @UiThread
  public CreateGroupSettingNameActivity_ViewBinding(CreateGroupSettingNameActivity target) {
    // With no view given, lookups start from the window's decor view, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateGroupSettingNameActivity_ViewBinding(final CreateGroupSettingNameActivity target,
      View source) {
    this.target = target;

    View view;
    target.etDevicesGroupName = Utils.findRequiredViewAsType(source, R.id.et_devices_group_name, "field 'etDevicesGroupName'", ClearEditText.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // findRequiredView throws with this description when the id is missing, so layout mismatches
    // fail at bind time.
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'handleNext'");
    target.tvRight = Utils.castView(view, R.id.tv_right, "field 'tvRight'", TextView.class);
    tvRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleNext();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateGroupSettingNameActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.etDevicesGroupName = null;
    target.tvTitle = null;
    target.tvRight = null;

    // Removing the listener drops the last reference from the button to the activity.
    tvRightView.setOnClickListener(null);
    tvRightView = null;
  }
}

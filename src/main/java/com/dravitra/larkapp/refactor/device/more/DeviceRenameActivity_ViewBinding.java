/*
 * Looks up the rename screen's app bar, name field and confirm text under the given root and
 * stores them in the activity's fields, and unbind clears them again. No listeners are attached
 * here, because the activity adds its own.
 */
package com.dravitra.larkapp.refactor.device.more;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.AppBar;

public class DeviceRenameActivity_ViewBinding implements Unbinder {
  private DeviceRenameActivity target;

  @UiThread
  public DeviceRenameActivity_ViewBinding(DeviceRenameActivity target) {
    // The decor view is the search root, so all three ids must be present in the activity's
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceRenameActivity_ViewBinding(DeviceRenameActivity target, View source) {
    this.target = target;

    target.appBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'appBar'", AppBar.class);
    target.etDeviceName = Utils.findRequiredViewAsType(source, R.id.et_device_name, "field 'etDeviceName'", EditText.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceRenameActivity target = this.target;
    // Unbinding twice throws instead of clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBar = null;
    target.etDeviceName = null;
    target.tvRight = null;
  }
}

/*
 * Binds the six views that APDeviceAddActivity declares by id, finding each in a root view and
 * assigning it to the activity field. findRequiredViewAsType throws if an id is missing or has the
 * wrong type, so the layout must contain all six. unbind nulls those fields and the stored target;
 * a second call throws IllegalStateException.
 */
package com.dravitra.larkapp.refactor.device.add.ap;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.AddOutletView;
import com.dravitra.larkapp.widget.AppBar;
import com.dravitra.larkapp.widget.CircleProgressView;

public class APDeviceAddActivity_ViewBinding implements Unbinder {
  private APDeviceAddActivity target;

  @UiThread
  public APDeviceAddActivity_ViewBinding(APDeviceAddActivity target) {
    // With no root given, the lookup uses the window's decor view, so setContentView must already
    // have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public APDeviceAddActivity_ViewBinding(APDeviceAddActivity target, View source) {
    this.target = target;

    target.iv_device = Utils.findRequiredViewAsType(source, R.id.iv_device, "field 'iv_device'", ImageView.class);
    target.ivFlashLight = Utils.findRequiredViewAsType(source, R.id.iv_flash_light, "field 'ivFlashLight'", ImageView.class);
    target.addOutletView = Utils.findRequiredViewAsType(source, R.id.outlet_view, "field 'addOutletView'", AddOutletView.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBar.class);
    target.pb_progress = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'pb_progress'", CircleProgressView.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_loading_progress, "field 'tvProgress'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    APDeviceAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeated unbind fail at the check above.
    this.target = null;

    target.iv_device = null;
    target.ivFlashLight = null;
    target.addOutletView = null;
    target.appBar = null;
    target.pb_progress = null;
    target.tvProgress = null;
  }
}

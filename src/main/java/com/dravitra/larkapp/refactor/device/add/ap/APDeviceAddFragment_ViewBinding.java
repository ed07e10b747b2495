/*
 * Connects the fragment's four view fields to views in its inflated layout by id, and clears them
 * again on unbind. Each lookup throws, naming the field, when the id is missing or the view has
 * the wrong type.
 */
package com.dravitra.larkapp.refactor.device.add.ap;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.AddOutletView;
import com.dravitra.larkapp.widget.AppBar;

public class APDeviceAddFragment_ViewBinding implements Unbinder {
  private APDeviceAddFragment target;

  @UiThread
  public APDeviceAddFragment_ViewBinding(APDeviceAddFragment target, View source) {
    this.target = target;

    target.iv_device = Utils.findRequiredViewAsType(source, R.id.iv_device, "field 'iv_device'", ImageView.class);
    target.ivFlashLight = Utils.findRequiredViewAsType(source, R.id.iv_flash_light, "field 'ivFlashLight'", ImageView.class);
    target.addOutletView = Utils.findRequiredViewAsType(source, R.id.outlet_view, "field 'addOutletView'", AddOutletView.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    APDeviceAddFragment target = this.target;
    // target is nulled before the fields are cleared, so a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_device = null;
    target.ivFlashLight = null;
    target.addOutletView = null;
    target.appBar = null;
  }
}

/*
 * Binds the fragment's four view fields to views found by id in the inflated layout, and clears
 * them again on unbind.
 */
package com.dravitra.larkapp.refactor.device.add.airkiss;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.AddOutletView;
import com.dravitra.larkapp.widget.AppBar;

public class AirkissDeviceAddFragment_ViewBinding implements Unbinder {
  private AirkissDeviceAddFragment target;

  @UiThread
  public AirkissDeviceAddFragment_ViewBinding(AirkissDeviceAddFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if a view is missing or has the wrong type, so the layout must
    // contain all four ids.
    target.iv_device = Utils.findRequiredViewAsType(source, R.id.iv_device, "field 'iv_device'", ImageView.class);
    target.ivFlashLight = Utils.findRequiredViewAsType(source, R.id.iv_flash_light, "field 'ivFlashLight'", ImageView.class);
    target.addSmartConfigDeviceView = Utils.findRequiredViewAsType(source, R.id.device_view, "field 'addSmartConfigDeviceView'", AddOutletView.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AirkissDeviceAddFragment target = this.target;
    // A second unbind throws rather than clearing again; target is nulled first so that any later
    // call detects this.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_device = null;
    target.ivFlashLight = null;
    target.addSmartConfigDeviceView = null;
    target.appBar = null;
  }
}

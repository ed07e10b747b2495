/*
 * Connects DeviceCategoryListActivity's list and icon fields to its layout, and routes taps on the
 * scan icon, input icon and back button to scanDsnCode, inputDsnCode and back. Each clickable view
 * is kept in a private field so unbind can detach its listener after clearing the target's fields.
 * unbind may run only once per binding.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class DeviceCategoryListActivity_ViewBinding implements Unbinder {
  private DeviceCategoryListActivity target;

  private View scanDsnCodeView;

  private View inputDsnCodeView;

  private View backView;

  @UiThread
  public DeviceCategoryListActivity_ViewBinding(DeviceCategoryListActivity target) {
    // The decor view is the lookup root, so the content view must already be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceCategoryListActivity_ViewBinding(final DeviceCategoryListActivity target,
      View source) {
    this.target = target;

    View view;
    target.rvDeviceCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_device_categorylist, "field 'rvDeviceCategoryList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_scan_dsn_code, "field 'ivScanDsnCode' and method 'scanDsnCode'");
    target.ivScanDsnCode = Utils.castView(view, R.id.iv_scan_dsn_code, "field 'ivScanDsnCode'", ImageView.class);
    scanDsnCodeView = view;
    // Each listener is debounced, so a quick double tap starts only one scanner or input screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanDsnCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_input_dsn_code, "field 'ivInputDsnCode' and method 'inputDsnCode'");
    target.ivInputDsnCode = Utils.castView(view, R.id.iv_input_dsn_code, "field 'ivInputDsnCode'", ImageView.class);
    inputDsnCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inputDsnCode();
      }
    });
    // iv_back has only a click binding and no field on the activity, so it is found but never cast
    // or assigned.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceCategoryListActivity target = this.target;
    // Guards against a second unbind once target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvDeviceCategoryList = null;
    target.ivScanDsnCode = null;
    target.ivInputDsnCode = null;

    // All three listeners are detached so none of them keeps the activity reachable after
    // unbinding.
    scanDsnCodeView.setOnClickListener(null);
    scanDsnCodeView = null;
    inputDsnCodeView.setOnClickListener(null);
    inputDsnCodeView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}

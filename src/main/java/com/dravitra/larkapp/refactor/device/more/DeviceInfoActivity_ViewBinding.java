/*
 * Wires DeviceInfoActivity's view fields and the DSN row's click to copyDSN, and clears them on
 * unbind. The constructor looks up every view by id from the given root, and unbind nulls the
 * fields and detaches the listener.
 */
package com.dravitra.larkapp.refactor.device.more;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class DeviceInfoActivity_ViewBinding implements Unbinder {
  private DeviceInfoActivity target;

  private View rlDsn;

  @UiThread
  public DeviceInfoActivity_ViewBinding(DeviceInfoActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceInfoActivity_ViewBinding(final DeviceInfoActivity target, View source) {
    this.target = target;

    target.tvDsn = Utils.findRequiredViewAsType(source, R.id.tv_dsn, "field 'tvDsn'", TextView.class);
    target.tvMacAddress = Utils.findRequiredViewAsType(source, R.id.tv_mac_address, "field 'tvMacAddress'", TextView.class);
    target.tvFirmwareVersion = Utils.findRequiredViewAsType(source, R.id.tv_firmware_version, "field 'tvFirmwareVersion'", TextView.class);
    target.tvPosition = Utils.findRequiredViewAsType(source, R.id.tv_position, "field 'tvPosition'", TextView.class);
    target.tvRegisterMode = Utils.findRequiredViewAsType(source, R.id.tv_register_mode, "field 'tvRegisterMode'", TextView.class);
    target.tvH5Version = Utils.findRequiredViewAsType(source, R.id.tv_h5_version, "field 'tvH5Version'", TextView.class);
    rlDsn = Utils.findRequiredView(source, R.id.rl_dsn, "method 'copyDSN'");
    // The debouncing listener drops rapid repeat clicks, so one burst copies the DSN once.
    rlDsn.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyDSN();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceInfoActivity target = this.target;
    // A second unbind call throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDsn = null;
    target.tvMacAddress = null;
    target.tvFirmwareVersion = null;
    target.tvPosition = null;
    target.tvRegisterMode = null;
    target.tvH5Version = null;

    // Detaching the listener drops the view's reference to the anonymous listener that holds the
    // activity.
    rlDsn.setOnClickListener(null);
    rlDsn = null;
  }
}

/*
 * Binds ConnectDeviceWifiActivity's views. It looks up the SSID label and app bar by id under the
 * source view and wires the settings button to wifiSetting through a debouncing listener. unbind
 * undoes this once, and a second call throws.
 */
package com.dravitra.larkapp.refactor.device;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.AppBar;

public class ConnectDeviceWifiActivity_ViewBinding implements Unbinder {
  private ConnectDeviceWifiActivity target;

  private View viewGotoSetup;

  @UiThread
  public ConnectDeviceWifiActivity_ViewBinding(ConnectDeviceWifiActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectDeviceWifiActivity_ViewBinding(final ConnectDeviceWifiActivity target, View source
  ) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or has another type, and names the field
    // in its message.
    target.tvCurrentConnectWifi = Utils.findRequiredViewAsType(source, R.id.tv_current_connect_wifi, "field 'tvCurrentConnectWifi'", TextView.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBar.class);
    view = Utils.findRequiredView(source, R.id.tv_goto_setup, "method 'wifiSetting'");
    viewGotoSetup = view;
    // The debouncing listener filters rapid repeat taps before calling wifiSetting.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wifiSetting();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectDeviceWifiActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled first, so a repeated unbind throws instead of touching released views.
    this.target = null;

    target.tvCurrentConnectWifi = null;
    target.appBar = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    viewGotoSetup.setOnClickListener(null);
    viewGotoSetup = null;
  }
}

/*
 * Binds ChooseDeviceWifiActivity's views. It looks up the app bar, SSID label, password field and
 * warning label by id. It also attaches debouncing click listeners that call changeWifi and
 * doNext. unbind clears the fields and listeners once; a second call throws IllegalStateException.
 */
package com.dravitra.larkapp.refactor.device.add;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.AppBar;

public class ChooseDeviceWifiActivity_ViewBinding implements Unbinder {
  private ChooseDeviceWifiActivity target;

  private View viewChangeNetwork;

  private View viewNext;

  @UiThread
  public ChooseDeviceWifiActivity_ViewBinding(ChooseDeviceWifiActivity target) {
    // Binds against the decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChooseDeviceWifiActivity_ViewBinding(final ChooseDeviceWifiActivity target, View source
  ) {
    this.target = target;

    View view;
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBar.class);
    target.tvWifiName = Utils.findRequiredViewAsType(source, R.id.tv_wifi_ssid, "field 'tvWifiName'", TextView.class);
    // Bound as a TextView, so the layout widget for the password only needs to be a TextView or
    // one of its subclasses.
    target.etWifiPwd = Utils.findRequiredViewAsType(source, R.id.et_wifi_password, "field 'etWifiPwd'", TextView.class);
    target.tvWarnning = Utils.findRequiredViewAsType(source, R.id.tv_warnning, "field 'tvWarnning'", TextView.class);
    // A missing id throws with the method name in the message, so layout ids and click targets
    // must stay in step.
    view = Utils.findRequiredView(source, R.id.tv_change_network, "method 'changeWifi'");
    viewChangeNetwork = view;
    // The listener holds the final target, so taps reach the activity until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeWifi();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_next, "method 'doNext'");
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doNext();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseDeviceWifiActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the views, so a second unbind fails at once.
    this.target = null;

    target.appBar = null;
    target.tvWifiName = null;
    target.etWifiPwd = null;
    target.tvWarnning = null;

    // Listeners are detached so the views stop referring to the activity after unbind.
    viewChangeNetwork.setOnClickListener(null);
    viewChangeNetwork = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
  }
}

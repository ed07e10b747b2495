/*
 * Connects ChooseRegionActivity's annotated fields and its handleConfirm method to views, and
 * undoes the connection in unbind. The one-argument constructor binds against the window's decor
 * view. The two-argument constructor looks up each required view and fails if an id is missing or
 * has another type. The fields and tvRightView stay set until unbind clears them.
 */
package com.dravitra.larkapp.region;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class ChooseRegionActivity_ViewBinding implements Unbinder {
  private ChooseRegionActivity target;

  private View tvRightView;

  @UiThread
  public ChooseRegionActivity_ViewBinding(ChooseRegionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChooseRegionActivity_ViewBinding(ChooseRegionActivity target, View source) {
    this.target = target;

    target.llSelectArea = Utils.findRequiredViewAsType(source, R.id.ll_select_area, "field 'llSelectArea'", LinearLayout.class);
    target.llSelectAreaDev = Utils.findRequiredViewAsType(source, R.id.ll_select_area_dev, "field 'llSelectAreaDev'", LinearLayout.class);
    target.oemEditText = Utils.findRequiredViewAsType(source, R.id.oem_et, "field 'oemEditText'", EditText.class);
    target.appidEditText = Utils.findRequiredViewAsType(source, R.id.appid_et, "field 'appidEditText'", EditText.class);
    target.appsecretEditText = Utils.findRequiredViewAsType(source, R.id.appsecret_et, "field 'appsecretEditText'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_right, "method 'handleConfirm'");
    tvRightView = view;
    // DebouncingOnClickListener collapses rapid repeated clicks, so a fast double tap on tv_right
    // runs handleConfirm only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleConfirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call throws, because target is cleared on the first call. Only the fields bound
    // here are nulled; the activity's findViewById fields are left as they are. Removing the
    // listener drops the button's reference back to the activity.
    ChooseRegionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llSelectArea = null;
    target.llSelectAreaDev = null;
    target.oemEditText = null;
    target.appidEditText = null;
    target.appsecretEditText = null;

    tvRightView.setOnClickListener(null);
    tvRightView = null;
  }
}

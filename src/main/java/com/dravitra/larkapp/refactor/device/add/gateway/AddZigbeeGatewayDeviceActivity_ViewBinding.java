/*
 * Connects AddZigbeeGatewayDeviceActivity's annotated fields to the views in its layout and routes
 * taps on tv_finish to manageResult. The constructor looks up each required id under the source
 * view and assigns it to the target's field. unbind reverses this by clearing every field and the
 * click listener. It may run only once per binding.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class AddZigbeeGatewayDeviceActivity_ViewBinding implements Unbinder {
  private AddZigbeeGatewayDeviceActivity target;

  private View tvFinishView;

  @UiThread
  public AddZigbeeGatewayDeviceActivity_ViewBinding(AddZigbeeGatewayDeviceActivity target) {
    // Uses the window's decor view as the search root, so the layout must already be set.
    // Otherwise the required-view lookups throw because the ids cannot be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddZigbeeGatewayDeviceActivity_ViewBinding(final AddZigbeeGatewayDeviceActivity target,
      View source) {
    this.target = target;

    View view;
    target.ivAddDeviceStatus = Utils.findRequiredViewAsType(source, R.id.iv_add_device_status, "field 'ivAddDeviceStatus'", ImageView.class);
    target.tvConfigFirst = Utils.findRequiredViewAsType(source, R.id.tv_config_first, "field 'tvConfigFirst'", TextView.class);
    target.tvConfigSecond = Utils.findRequiredViewAsType(source, R.id.tv_config_second, "field 'tvConfigSecond'", TextView.class);
    target.tvConfigThird = Utils.findRequiredViewAsType(source, R.id.tv_config_third, "field 'tvConfigThird'", TextView.class);
    // Looked up once with findRequiredView and kept in tvFinishView so unbind can later detach the
    // listener from the same view.
    view = Utils.findRequiredView(source, R.id.tv_finish, "field 'tvFinish' and method 'manageResult'");
    target.tvFinish = Utils.castView(view, R.id.tv_finish, "field 'tvFinish'", TextView.class);
    tvFinishView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap does not run manageResult
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.manageResult();
      }
    });
    target.ivFirstStepStatus = Utils.findRequiredViewAsType(source, R.id.iv_first_step_status, "field 'ivFirstStepStatus'", ImageView.class);
    target.ivSecondStepStatus = Utils.findRequiredViewAsType(source, R.id.iv_second_step_status, "field 'ivSecondStepStatus'", ImageView.class);
    target.ivThirdStepStatus = Utils.findRequiredViewAsType(source, R.id.iv_third_step_status, "field 'ivThirdStepStatus'", ImageView.class);
    target.flProgressBar1 = Utils.findRequiredViewAsType(source, R.id.fl_progressBar1, "field 'flProgressBar1'", FrameLayout.class);
    target.flProgressBar2 = Utils.findRequiredViewAsType(source, R.id.fl_progressBar2, "field 'flProgressBar2'", FrameLayout.class);
    target.flProgressBar3 = Utils.findRequiredViewAsType(source, R.id.fl_progressBar3, "field 'flProgressBar3'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddZigbeeGatewayDeviceActivity target = this.target;
    // A second call fails fast, because target has already been cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAddDeviceStatus = null;
    target.tvConfigFirst = null;
    target.tvConfigSecond = null;
    target.tvConfigThird = null;
    target.tvFinish = null;
    target.ivFirstStepStatus = null;
    target.ivSecondStepStatus = null;
    target.ivThirdStepStatus = null;
    target.flProgressBar1 = null;
    target.flProgressBar2 = null;
    target.flProgressBar3 = null;

    // Removing the listener drops the anonymous listener's hold on the activity, which it captured
    // as target.
    tvFinishView.setOnClickListener(null);
    tvFinishView = null;
  }
}

/*
 * Connects a RegisterGatewayActivity to its layout. The constructor looks up the finish button,
 * the status text, the tips text and the status image by id, and stores them in the activity's
 * fields. It also routes finish-button clicks to gatewayRegister. unbind later clears those fields
 * and the click listener, and may run only once per binding.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class RegisterGatewayActivity_ViewBinding implements Unbinder {
  private RegisterGatewayActivity target;

  private View tvFinishGatewayRegisteView;

  @UiThread
  public RegisterGatewayActivity_ViewBinding(RegisterGatewayActivity target) {
    // The activity's window decor view is used as the root, so the layout must already be set as
    // the activity's content when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterGatewayActivity_ViewBinding(final RegisterGatewayActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_gateway_register_finish, "field 'tvFinishGatewayRegiste' and method 'gatewayRegister'");
    target.tvFinishGatewayRegiste = Utils.castView(view, R.id.tv_gateway_register_finish, "field 'tvFinishGatewayRegiste'", TextView.class);
    // The view is kept in this binding as well as the activity's field. That way unbind can still
    // detach the click listener after it has cleared the target's field.
    tvFinishGatewayRegisteView = view;
    // A debouncing listener is used so that quick repeated taps do not call gatewayRegister
    // several times in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gatewayRegister();
      }
    });
    target.tvFinishGatewayRegisteStatus = Utils.findRequiredViewAsType(source, R.id.tv_gateway_register_status, "field 'tvFinishGatewayRegisteStatus'", TextView.class);
    target.tvGatewayRegisterTips = Utils.findRequiredViewAsType(source, R.id.tv_gateway_register_tips, "field 'tvGatewayRegisterTips'", TextView.class);
    target.ivGatewayRegisterStatus = Utils.findRequiredViewAsType(source, R.id.iv_gateway_register_status, "field 'ivGatewayRegisterStatus'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterGatewayActivity target = this.target;
    // A second unbind finds target null and throws, so each binding must be unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFinishGatewayRegiste = null;
    target.tvFinishGatewayRegisteStatus = null;
    target.tvGatewayRegisterTips = null;
    target.ivGatewayRegisterStatus = null;

    tvFinishGatewayRegisteView.setOnClickListener(null);
    tvFinishGatewayRegisteView = null;
  }
}

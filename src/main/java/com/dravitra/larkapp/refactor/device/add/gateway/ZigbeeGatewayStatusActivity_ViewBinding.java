/*
 * Connects a ZigbeeGatewayStatusActivity to its layout. The constructor finds seven views by id
 * and writes them into the activity's @BindView fields. It also makes clicks on the add-device
 * image call addDevice. unbind clears those fields and the listener, and throws if it is called a
 * second time.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class ZigbeeGatewayStatusActivity_ViewBinding implements Unbinder {
  private ZigbeeGatewayStatusActivity target;

  private View ivAddDeviceView;

  @UiThread
  public ZigbeeGatewayStatusActivity_ViewBinding(ZigbeeGatewayStatusActivity target) {
    // The window's decor view is the lookup root, so the activity's layout must already be set
    // before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ZigbeeGatewayStatusActivity_ViewBinding(final ZigbeeGatewayStatusActivity target,
      View source) {
    this.target = target;

    View view;
    target.ivZigbeeDevice = Utils.findRequiredViewAsType(source, R.id.iv_zigbee_device, "field 'ivZigbeeDevice'", ImageView.class);
    target.tvGatewayRegisterStatus = Utils.findRequiredViewAsType(source, R.id.tv_gateway_register_status, "field 'tvGatewayRegisterStatus'", TextView.class);
    target.tvGatewayStatus = Utils.findRequiredViewAsType(source, R.id.tv_gateway_status, "field 'tvGatewayStatus'", TextView.class);
    target.listDevices = Utils.findRequiredViewAsType(source, R.id.list_devices, "field 'listDevices'", ListView.class);
    target.tvDeviceCount = Utils.findRequiredViewAsType(source, R.id.tv_device_count, "field 'tvDeviceCount'", TextView.class);
    // findRequiredView throws if the id is missing from the layout. The error text names both the
    // field and the click method that depend on it.
    view = Utils.findRequiredView(source, R.id.iv_add_device, "field 'ivAddDevice' and method 'addDevice'");
    target.ivAddDevice = Utils.castView(view, R.id.iv_add_device, "field 'ivAddDevice'", ImageView.class);
    // This reference is kept apart from the activity's field so unbind can still remove the
    // listener after clearing that field.
    ivAddDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addDevice();
      }
    });
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZigbeeGatewayStatusActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivZigbeeDevice = null;
    target.tvGatewayRegisterStatus = null;
    target.tvGatewayStatus = null;
    target.listDevices = null;
    target.tvDeviceCount = null;
    target.ivAddDevice = null;
    target.tvNoData = null;

    // Removing the listener drops the anonymous class's captured reference to the activity, so the
    // view no longer holds the activity after unbinding.
    ivAddDeviceView.setOnClickListener(null);
    ivAddDeviceView = null;
  }
}

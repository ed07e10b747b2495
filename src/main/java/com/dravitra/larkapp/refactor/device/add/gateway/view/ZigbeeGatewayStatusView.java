/*
 * View contract for the Zigbee gateway status screen: set the status, show devices with icons, and
 * report removal success or failure.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.view;

import com.peltebex.base.ui.base.MvpView;
import com.dravitra.larkapp.device.beans.LarkDevice;

import java.util.List;

public interface ZigbeeGatewayStatusView extends MvpView {

    /**
     * 设置状态
     */
    void setZigbeeGatewayStatus();

    void setDeviceWithIcon(List<LarkDevice> devices);

    void removeSuccess();

    void deleteDeviceFailed();
}

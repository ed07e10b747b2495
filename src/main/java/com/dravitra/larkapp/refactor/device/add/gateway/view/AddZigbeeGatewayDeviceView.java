/*
 * View contract for adding a Zigbee gateway device: show a step's result, and reset the screen's
 * information.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.view;

import com.peltebex.base.ui.base.MvpView;

public interface AddZigbeeGatewayDeviceView extends MvpView {
    /**
     * 显示进度条
     * @param position
     * @param isSuccessful
     */
    void showAddDeviceProgress(int position, boolean isSuccessful);
    /**
     * 重置信息
     */
    void resetView();


}

/*
 * View contract for adding a Zigbee gateway device: show or hide a progress value, and reset the
 * screen's information.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.view;

import com.peltebex.base.ui.base.MvpView;

public interface AddZigbeeGatewayDeviceView extends MvpView {
    /**
     * 显示进度条
     * @param showProgress
     * @param visiable
     */
    void showAddDeviceProgress(int showProgress, boolean visiable);
    /**
     * 重置信息
     */
    void resetView();


}

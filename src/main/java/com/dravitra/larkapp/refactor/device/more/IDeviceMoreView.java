/*
 * Callbacks that DeviceMorePresenter uses to report the ownership check and the results of
 * removing, renaming and factory resetting a device.
 */
package com.dravitra.larkapp.refactor.device.more;

import com.peltebex.base.ui.base.MvpView;

/**
 * @Description 设备更多的回调
 */
public interface IDeviceMoreView extends MvpView {

    /**
     * true means the current account does not own the device.
     */
    void handleFromShared(boolean fromShared);

    void removeSuccess();

    void renameSuccess();

    void deleteDeviceFailed();

    void factorySuccess();

    void factoryFailed();

}

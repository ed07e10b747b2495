package com.dravitra.larkapp.device.beans;

import com.dravitra.larkapp.refactor.beans.DeviceGroupBean;

/**
 * A device-group card on the home lists; GroupDeviceAdapter shows it with the GROUP layout.
 */
public class DeviceGroupCardItemBean extends AbstractCardItemBean {

    private DeviceGroupBean deviceGroupBean;

    public DeviceGroupCardItemBean(DeviceGroupBean deviceGroupBean) {
        this.deviceGroupBean = deviceGroupBean;
    }

    public DeviceGroupBean getDeviceGroupBean() {
        return deviceGroupBean;
    }

    @Override
    public int getItemType() {
        return GROUP;
    }
}

package com.dravitra.larkapp.device.beans;

/**
 * A single-device card on the home lists; GroupDeviceAdapter shows it with the NORMAL layout.
 */
public class NormalDeviceCardItemBean extends AbstractCardItemBean {

    private LarkDevice larkDevice;

    public NormalDeviceCardItemBean(LarkDevice larkDevice) {
        this.larkDevice = larkDevice;
    }

    public LarkDevice getLarkDevice() {
        return larkDevice;
    }

    @Override
    public int getItemType() {
        return NORMAL;
    }
}

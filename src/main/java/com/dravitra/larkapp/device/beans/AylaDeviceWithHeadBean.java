package com.dravitra.larkapp.device.beans;

import com.aylanetworks.aylasdk.AylaShare;

/**
 * One row of a device's share list: the share and the head picture URL of the user it is shared
 * with (null when the user has none, so the default head shows).
 */
public class AylaDeviceWithHeadBean {

    private AylaShare aylaShare;
    private String icon_url;

    public AylaDeviceWithHeadBean(AylaShare aylaShare, String icon_url) {
        this.aylaShare = aylaShare;
        this.icon_url = icon_url;
    }

    public AylaShare getAylaShare() {
        return aylaShare;
    }

    public String getIcon_url() {
        return icon_url;
    }
}

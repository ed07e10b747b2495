/*
 * The product page's products/<pid>/device.json, e.g. {"version":"1.0.0","timer_bind_model_def":
 * [{"id":5,"name":{"cn":"呼吸","en":"Breath"},"imageUrl":"img/breath.png"}]}. Filled by Gson; the
 * mode list is absent for products without timer modes.
 */
package com.peltebex.larksdkcommon.config;

import java.util.List;

public class LarkH5VersionInfo {

    private String version;
    private List<TimerModeBean> timer_bind_model_def;

    public String getVersion() {
        return version;
    }

    public List<TimerModeBean> getTimer_bind_model_def() {
        return timer_bind_model_def;
    }
}

/*
 * Device group that stores a pid in param and derives a switch summary from one representative
 * member device. After the base decoding, the constructor picks the first member whose connection
 * status string equals the Online value. If there is none, it takes the first listed member,
 * resolving either one by dsn through LarkDeviceManager. When that device has switch control,
 * switchState is true only if the device is online and its switch is on.
 */
package com.dravitra.larkapp.refactor.beans;

import com.aylanetworks.aylasdk.AylaDevice;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.group.beans.GetGroupResultBean;
import com.dravitra.larkapp.device.beans.LarkDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DeviceGroupBean extends BaseGroupBean {

    private String groupImage;
    // 设备的pid
    private String pid;
    // 设备是否有开关
    private boolean hasSwitchControl;
    // 开关状态
    private boolean switchState;

    public String getGroupImage() {
        return groupImage;
    }

    public void setGroupImage(String groupImage) {
        this.groupImage = groupImage;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }


    public boolean isSwitchState() {
        return switchState;
    }

    public boolean isHasSwitchControl() {
        return hasSwitchControl;
    }

    public void setSwitchState(boolean switchState) {
        this.switchState = switchState;
    }

    /**
     * If the online member's dsn resolves to no device, aylaDevice stays null and the first listed
     * member is tried instead. An empty device list leaves hasSwitchControl and switchState false,
     * as does any exception caught below.
     */
    public DeviceGroupBean(GetGroupResultBean groupResultBean) {
        super(groupResultBean);

        try {
            List<GetGroupResultBean.GroupBean.DevicesBean> devices = getGroupResultBean().getGroup().getDevices();

            AylaDevice aylaDevice = null;
            //先找在线的
            for (GetGroupResultBean.GroupBean.DevicesBean device : devices) {
                if (device.getConnection_status().equals(AylaDevice.ConnectionStatus.Online.getStringValue())) {
                    //说明这个设备在线
                    aylaDevice = LarkDeviceManager.getDevice(device.getDsn());
                    break;
                }
            }

            if (aylaDevice == null) {
                //找不到就拿第一个
                if (devices.size() > 0) {
                    aylaDevice = LarkDeviceManager.getDevice(devices.get(0).getDsn());
                }
            }

            if (aylaDevice != null) {
                LarkDevice larkDevice = new LarkDevice(aylaDevice);
                if (larkDevice.isHasSwitchControl()) {
                    hasSwitchControl = true;
                    // An offline device makes switchState false whatever its stored switch state,
                    // because the online check is evaluated first.
                    switchState = larkDevice.getAylaDevice().getConnectionStatus() == AylaDevice.ConnectionStatus.Online && larkDevice.isSwitch_state();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void decodeExtra(JSONObject jsonObject) throws Exception {
        // A missing groupPid throws, which the base constructor catches by setting type to -1.
        pid = jsonObject.getString("groupPid");
    }

    @Override
    protected Map<String, Object> getStoreParamMap() {
        // Written under the same groupPid key that decodeExtra reads, so getStorageName keeps the
        // pid across a round trip.
        Map<String, Object> map = new HashMap<>();
        map.put("groupPid", pid);
        return map;
    }

}

/*
 * Wraps an AylaDevice as a list entry: update copies the product name, DSN, key, pid and gateway
 * flag, and derives the on/off state from the Switch_Control property. A per-property map of last
 * data-update times lets update ignore a Switch_Control value older than the one already held.
 * setSwitch_state moves that time forward so a local toggle survives later refreshes that carry
 * older data. The constructor runs update, so new instances and refreshed ones are filled by the
 * same code.
 */
package com.dravitra.larkapp.device.beans;

import android.text.TextUtils;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaDeviceGateway;
import com.aylanetworks.aylasdk.AylaDeviceNode;
import com.aylanetworks.aylasdk.AylaProperty;
import com.peltebex.larksdkcommon.h5.LarkDeviceWrapper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LarkDevice {

    private String product_name;
    // 设备dsn
    private String dsn;
    // device key
    private int key;
    //是否拥有开关的属性
    private boolean hasSwitchControl;
    //如果拥有开关的属性，当前设备的状态，true开，false关
    private boolean switch_state;
    //设备pid
    private String pid;
    // icon url
    private String icon_url;
    /**
     * Set to true only when update sees an AylaDeviceGateway; update never sets it back to false.
     */
    private boolean isAylaDeviceGateway;
    /**
     * The last device passed to update or setAylaDevice; the other fields are copied out of it
     * only by update.
     */
    private AylaDevice aylaDevice;
    //Key:Property名称,Value:最后更新时间
    private Map<String, Date> propertyUpdatedAtMap = new HashMap<>();

    public LarkDevice(AylaDevice aylaDevice) {
        // Fills every derived field through the same path that later refreshes use.
        update(aylaDevice);
    }

    public void update(AylaDevice aylaDevice) {
        this.aylaDevice = aylaDevice;
        product_name = aylaDevice.getProductName();
        dsn = aylaDevice.getDsn();
        key = aylaDevice.getKey().intValue();

        // When the device has no Switch_Control property, hasSwitchControl and switch_state keep
        // their previous values.
        AylaProperty aylaProperty = aylaDevice.getProperty("Switch_Control");
        if (aylaProperty != null) {
            hasSwitchControl = true;
            // On the first update no time is stored yet, so the incoming value is always taken.
            Date originUpdatedAt = propertyUpdatedAtMap.get(aylaProperty.getName());
            Date newUpdatedAt = aylaProperty.getDataUpdatedAt();
            // A value is taken when its time is equal or newer, or when either time is missing.
            // Example: a local toggle moved the stored time to 1001 ms and a refresh carries 1000
            // ms; 1001 compareTo 1000 is positive, so the local state stays. The state is true
            // only when the value equals Integer 1; a String "1" or a Long 1 gives false.
            if (originUpdatedAt == null || newUpdatedAt == null || originUpdatedAt.compareTo(newUpdatedAt) <= 0) {
                //0表示关 1表示开
                switch_state = Integer.valueOf(1).equals(aylaProperty.getValue());
            }
        }
        // Timestamps are recorded after the comparison above, so the check always sees the time
        // from the previous update or from a local set; an older time never replaces a newer one.
        for (AylaProperty property : aylaDevice.getProperties()) {
            String name = property.getName();
            Date updateAt = property.getDataUpdatedAt();
            // Only named properties that have a data time are tracked, and the map keeps the
            // latest time seen for each name.
            if (!TextUtils.isEmpty(name) && updateAt != null
                    && (propertyUpdatedAtMap.get(name) == null || propertyUpdatedAtMap.get(name).before(updateAt))) {
                propertyUpdatedAtMap.put(name, updateAt);
            }
        }

        // Both device kinds pass the outer test, but only a gateway changes the flag; a node
        // leaves it as it was.
        if (aylaDevice instanceof AylaDeviceGateway || aylaDevice instanceof AylaDeviceNode) {
            if (aylaDevice instanceof AylaDeviceGateway) {
                isAylaDeviceGateway = true;
            }
        }
        // When decode4PID gives an empty pid, icon_url is set to the marker "no pid"; otherwise
        // icon_url is left unchanged.
        pid = LarkDeviceWrapper.decode4PID(aylaDevice);
        if (TextUtils.isEmpty(pid)) {
            icon_url = "no pid";
        }
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getDsn() {
        return dsn;
    }

    public void setDsn(String dsn) {
        this.dsn = dsn;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public boolean isSwitch_state() {
        return switch_state;
    }

    /**
     * 把Switch_Control的最后更新时间往后推1毫秒，避免之后update时旧数据覆盖本地修改的新状态
     *
     * @param switch_state
     */
    public void setSwitch_state(boolean switch_state) {
        Date originUpdatedAt = propertyUpdatedAtMap.get("Switch_Control");
        // If Switch_Control has never been stamped, nothing is bumped and the next update applies
        // the server value whatever its time.
        if (originUpdatedAt != null) {
            // Example: a stored time of 5000 ms becomes 5001 ms, so a refresh that still carries
            // 5000 ms loses the compareTo test in update.
            Date insideNewUpdateAt = new Date(originUpdatedAt.getTime() + 1);
            propertyUpdatedAtMap.put("Switch_Control", insideNewUpdateAt);
        }
        this.switch_state = switch_state;
    }

    public boolean isHasSwitchControl() {
        return hasSwitchControl;
    }

    public void setHasSwitchControl(boolean hasSwitchControl) {
        this.hasSwitchControl = hasSwitchControl;
    }

    public String getPid() {
        return pid;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public boolean isAylaDeviceGateway() {
        return isAylaDeviceGateway;
    }

    public void setAylaDeviceGateway(boolean aylaDeviceGateway) {
        isAylaDeviceGateway = aylaDeviceGateway;
    }

    public AylaDevice getAylaDevice() {
        return aylaDevice;
    }

    /**
     * Only the reference is replaced; the name, DSN, switch state and other fields keep their old
     * values until update is called.
     */
    public void setAylaDevice(AylaDevice aylaDevice) {
        this.aylaDevice = aylaDevice;
    }

    @Override
    public String toString() {
        // The wrapped AylaDevice and the timestamp map are left out of the text.
        return "LarkDevice{" +
                "product_name='" + product_name + '\'' +
                ", dsn='" + dsn + '\'' +
                ", key=" + key +
                ", hasSwitchControl=" + hasSwitchControl +
                ", switch_state=" + switch_state +
                ", pid='" + pid + '\'' +
                ", icon_url='" + icon_url + '\'' +
                ", isAylaDeviceGateway=" + isAylaDeviceGateway +
                '}';
    }
}

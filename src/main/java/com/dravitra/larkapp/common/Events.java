package com.dravitra.larkapp.common;

import com.aylanetworks.aylasdk.AylaDevice;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Class to hold the event type definitions.
 */
public interface Events {

    /**
     * Event describes that the device list has changed
     */
    class deviceListChanged {

    }

    /**
     * Event describes that a device or the device list has changed
     */
    class deviceChanged {
        /**
         * Null when the event was built with the boolean constructor.
         */
        public AylaDevice device;
        /**
         * True means the whole device list should be reloaded, not just one device.
         */
        public boolean deviceListUpdate = false;

        public boolean isDeviceListUpdate() {
            return deviceListUpdate;
        }

        /**
         * Returns this, so the call can be chained after the boolean constructor.
         */
        public deviceChanged setDevice(AylaDevice aylaDevice) {
            this.device = aylaDevice;
            return this;
        }

        public void setDeviceListUpdate(boolean deviceListUpdate) {
            this.deviceListUpdate = deviceListUpdate;
        }

        public deviceChanged(boolean isUpdate) {
            this.deviceListUpdate = isUpdate;
        }

        public deviceChanged(AylaDevice aylaDevice) {
            this.device = aylaDevice;
        }

    }

    class deviceError {
        /**
         * Identifies the device by its dsn string only, without the device object.
         */
        public String dsn;
        public deviceError(String dsn) {
            this.dsn = dsn;
        }
    }

    class WeChatResult {

        /**
         * Carries the response object as received.
         */
        public BaseResp resp;

        public WeChatResult(BaseResp resp) {
            this.resp = resp;
        }
    }

    /**
     * 通知软件唤醒
     */
    class NotifyWakeUp {

    }
}

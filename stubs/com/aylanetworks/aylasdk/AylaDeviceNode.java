/*
 * Stand-in for the device cloud SDK's gateway node (com.aylanetworks.aylasdk.AylaDeviceNode), e.g. a Zigbee
 * sub-device; its gateway's DSN is in the cloud record.
 */
package com.aylanetworks.aylasdk;

import standin.cloud.Cloud;

public class AylaDeviceNode extends AylaDevice {
    AylaDeviceNode(Cloud.Dev rec, AylaDeviceManager manager) {
        super(rec, manager);
    }
}

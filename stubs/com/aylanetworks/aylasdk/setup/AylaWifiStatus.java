/*
 * Stand-in for the device cloud SDK's Wi-Fi status (com.aylanetworks.aylasdk.setup.AylaWifiStatus): the
 * network the device was given and whether it joined.
 */
package com.aylanetworks.aylasdk.setup;

public class AylaWifiStatus {
    public final String ssid;
    public final boolean connected;

    AylaWifiStatus(String ssid, boolean connected) {
        this.ssid = ssid;
        this.connected = connected;
    }
}

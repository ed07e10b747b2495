/*
 * Stand-in for the device cloud SDK's AP-mode setup (com.aylanetworks.aylasdk.setup.AylaSetup). The device
 * side is in-process: a device of the stand-in cloud that waits unregistered at an "Ayla-xxxxxxxxxxxx"
 * hotspot answers connectToNewDevice, joins the cloud when given the home Wi-Fi (with the right password, when
 * the cloud knows the network) and then confirmDeviceConnected finds it. The Wi-Fi scan is the phone's
 * WifiManager results plus the hotspots of waiting devices and the cloud's home networks.
 */
package com.aylanetworks.aylasdk.setup;

import android.Manifest;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.NetworkError;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import standin.cloud.Cloud;

/**
 * Performs no phone Wi-Fi switching and no HTTP exchange with a device, unlike the SDK.
 * connectToNewDevice finds the device by its hotspot name in the in-process cloud. The
 * sessionManager argument and every timeoutSeconds argument are ignored. The scan adds made-up
 * results for unregistered devices' hotspots and the cloud's home networks to the phone's real
 * scan results.
 */
public class AylaSetup {
    public static final String[] SETUP_REQUIRED_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE};

    public enum WifiSecurityType {
        NONE("None"), WEP("WEP"), WPA("WPA"), WPA2("WPA2_Personal");
        private final String value;

        WifiSecurityType(String value) {
            this.value = value;
        }

        public String stringValue() {
            return value;
        }
    }

    private final Context context;
    private String deviceDsn;

    public AylaSetup(Context context, AylaSessionManager sessionManager) throws AylaError {
        if (context == null) throw new AylaError("A context is required for setup");
        this.context = context;
    }

    private static ScanResult scanResult(String ssid, String capabilities) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = String.format("02:00:00:%02x:%02x:%02x", ssid.hashCode() & 0xff, (ssid.hashCode() >> 8) & 0xff, (ssid.hashCode() >> 16) & 0xff);
        r.capabilities = capabilities;
        r.level = -50;
        r.frequency = 2437;
        return r;
    }

    public AylaAPIRequest scanAPsWithRegex(int timeoutSeconds, final String ssidRegex, Response.Listener<ScanResult[]> ok, ErrorListener err) {
        return AylaAPIRequest.call("setup/scan", new AylaAPIRequest.Work<ScanResult[]>() {
            @Override
            public ScanResult[] run() throws Exception {
                Map<String, ScanResult> all = new LinkedHashMap<>();
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                List<ScanResult> phone = wm == null ? null : wm.getScanResults();
                if (phone != null) for (ScanResult r : phone) if (r.SSID != null) all.put(r.SSID, r);
                Cloud c = Cloud.get();
                synchronized (c) {
                    for (Cloud.Dev d : c.devices.values()) {
                        if (d.owner == null && d.apName != null && !all.containsKey(d.apName)) all.put(d.apName, scanResult(d.apName, "[ESS]"));
                    }
                    for (String ssid : c.wifiNetworks.keySet()) {
                        if (!all.containsKey(ssid)) all.put(ssid, scanResult(ssid, "[WPA2-PSK-CCMP][ESS]"));
                    }
                }
                Pattern p = Pattern.compile(ssidRegex == null ? ".*" : ssidRegex);
                List<ScanResult> out = new ArrayList<>();
                for (ScanResult r : all.values()) if (p.matcher(r.SSID).matches()) out.add(r);
                return out.toArray(new ScanResult[0]);
            }
        }, ok, err);
    }

    public AylaAPIRequest connectToNewDevice(final String deviceSsid, int timeoutSeconds, Response.Listener<AylaSetupDevice> ok, ErrorListener err) {
        return AylaAPIRequest.call("setup/connect", new AylaAPIRequest.Work<AylaSetupDevice>() {
            @Override
            public AylaSetupDevice run() throws Exception {
                Cloud.Dev d = Cloud.get().deviceAtHotspot(deviceSsid);
                if (d == null) throw new NetworkError("No device answers at " + deviceSsid, null);
                deviceDsn = d.dsn;
                return new AylaSetupDevice(d.dsn, AylaDevice.RegistrationType.APMode, d.features);
            }
        }, ok, err);
    }

    public AylaAPIRequest connectDeviceToService(final String ssid, final String password, final String setupToken, final Double latitude,
                                                 final Double longitude, int timeoutSeconds, Response.Listener<AylaWifiStatus> ok, ErrorListener err) {
        return AylaAPIRequest.call("setup/wifi_connect", new AylaAPIRequest.Work<AylaWifiStatus>() {
            @Override
            public AylaWifiStatus run() throws Exception {
                Cloud c = Cloud.get();
                synchronized (c) {
                    Cloud.Dev d = deviceDsn == null ? null : c.devices.get(deviceDsn);
                    if (d == null) throw new NetworkError("Not connected to a device", null);
                    if (latitude != null) d.lat = latitude.toString();
                    if (longitude != null) d.lng = longitude.toString();
                    if (!c.joinWifi(d, ssid, password, setupToken)) {
                        throw new AylaError("The device could not join " + ssid + ": wrong password");
                    }
                    return new AylaWifiStatus(ssid, true);
                }
            }
        }, ok, err);
    }

    public AylaAPIRequest reconnectToOriginalNetwork(int timeoutSeconds, Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return AylaAPIRequest.call("setup/reconnect", new AylaAPIRequest.Work<AylaAPIRequest.EmptyResponse>() {
            @Override
            public AylaAPIRequest.EmptyResponse run() {
                // Only forgets the device chosen by connectToNewDevice; the phone's Wi-Fi
                // connection is left as it is, whereas the SDK rejoins the original network here.
                deviceDsn = null;
                return new AylaAPIRequest.EmptyResponse();
            }
        }, ok, err);
    }

    public AylaAPIRequest confirmDeviceConnected(int timeoutSeconds, final String dsn, final String setupToken,
                                                 Response.Listener<AylaSetupDevice> ok, ErrorListener err) {
        return AylaAPIRequest.call("devices/connected", new AylaAPIRequest.Work<AylaSetupDevice>() {
            @Override
            public AylaSetupDevice run() throws Exception {
                Cloud c = Cloud.get();
                synchronized (c) {
                    Cloud.Dev d = c.devices.get(dsn);
                    if (d == null || !d.online || d.joinedToken == null || !d.joinedToken.equals(setupToken)) {
                        throw new Cloud.Fail(404, "{\"error\":\"Device not found\"}");
                    }
                    return new AylaSetupDevice(d.dsn, AylaDevice.RegistrationType.APMode, d.features);
                }
            }
        }, ok, err);
    }
}

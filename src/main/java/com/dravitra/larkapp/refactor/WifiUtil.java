/*
 * Joins the phone's WiFi to a given SSID and reports the outcome through a callback. connectWifi
 * guesses the security type from scan results via detectWifiType and builds a configuration with
 * setWifiSecurity. It then reuses a saved network with the same quoted SSID or adds a new one, and
 * forces a reconnect to it. The result comes from whichever fires first: an Ayla connectivity
 * listener that sees the target SSID, or a main-thread timeout that checks the current SSID
 * itself. The callback listener and network id live in fields, so a later connectWifi call
 * replaces them for any earlier attempt still pending.
 */
package com.dravitra.larkapp.refactor;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.aylanetworks.aylasdk.AylaConnectivity;
import com.aylanetworks.aylasdk.AylaLog;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.error.TimeoutError;
import com.aylanetworks.aylasdk.setup.AylaSetup;
import com.aylanetworks.aylasdk.util.ObjectUtils;

import java.util.List;

public class WifiUtil {
    /**
     * Marks "no saved configuration found yet"; the netId search starts from this value.
     */
    private int NETID_UNKNOWN = -1;
    private String TAG = "WifiUtil";

    public interface WifiConnectListener {
        void connectSuccess(String ssid);

        void connectFailed(String ssid, Object error);
    }

    /**
     * Receives the results of the most recent connectWifi call; connectSuccess and connectFailed
     * read it only when they fire.
     */
    private WifiConnectListener mWifiConnectListener;

    /**
     * Id of the network chosen by the latest connectWifi call; the listener's retry branch
     * re-enables this field rather than a captured local.
     */
    private int mNetworkId;

    /**
     * Guesses the security type from the latest scan results. A null SSID or an SSID missing from
     * the scan falls back to WPA; capabilities naming none of the three types mean an open network.
     */
    private AylaSetup.WifiSecurityType detectWifiType(Context mContext, String ssid) {
        if (ssid == null) {
            //默认给了个WPA
            return AylaSetup.WifiSecurityType.WPA;
        }

        WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> resultList = manager.getScanResults();
        if (resultList != null) {
            for (ScanResult scanResult : resultList) {
                if (ssid.equals(scanResult.SSID)) {
                    String capabilities = scanResult.capabilities;
                    Log.d(TAG, scanResult.SSID + " capabilities : " + capabilities);
                    // WPA2 is tested before WPA because any capabilities string containing "WPA2"
                    // also contains "WPA"; for example "[WPA2-PSK-CCMP][ESS]" yields WPA2, while
                    // "[WPA-PSK-TKIP][ESS]" yields WPA.
                    if (capabilities.contains("WPA2")) {
                        return AylaSetup.WifiSecurityType.WPA2;
                    } else if (capabilities.contains("WPA")) {
                        return AylaSetup.WifiSecurityType.WPA;
                    } else if (capabilities.contains("WEP")) {
                        return AylaSetup.WifiSecurityType.WEP;
                    }
                    return AylaSetup.WifiSecurityType.NONE;
                }
            }
        }

        //没找到,默认
        return AylaSetup.WifiSecurityType.WPA;
    }

    /**
     * Connects the device's WiFi adapter to the specified AP.
     */
    public void connectWifi(Context mContext, final String ssid, String pwd, int timeOutSeconds, WifiConnectListener wifiConnectListener) {
        // The listener is stored before any other work, so callbacks from this attempt, and from
        // any earlier attempt still pending, go to it.
        this.mWifiConnectListener = wifiConnectListener;
        final WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Get current connection info.
        wifiManager.getConnectionInfo();
        // Is there already a network configuration with this SSID?
        WifiConfiguration targetConfig = new WifiConfiguration();
        // Saved configurations keep the SSID wrapped in double quotes, so the target is quoted the
        // same way for the equality check against config.SSID below.
        targetConfig.SSID = ObjectUtils.quote(ssid);
        AylaSetup.WifiSecurityType securityType = detectWifiType(mContext, ssid);
        // The detected security and password reach the system only if targetConfig is added; a
        // saved network found below is reused with its stored settings.
        setWifiSecurity(targetConfig, securityType, pwd);

        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        int netId = NETID_UNKNOWN;
        if (configuredNetworks != null) {
            for (WifiConfiguration config : configuredNetworks) {
                if (TextUtils.equals(config.SSID, targetConfig.SSID)) {
                    netId = config.networkId;
                    AylaLog.d(TAG, "Found existing netId " + netId);
                    break;
                }
            }
        }

        if (netId == NETID_UNKNOWN) {
            netId = wifiManager.addNetwork(targetConfig);
            AylaLog.d(TAG, "Adding network " + netId + " for " + ssid);
        }
        mNetworkId = netId;

        AylaLog.d(TAG, "enableNetwork...");

        // Force the device off cellular and onto WiFi to communicate with the device
        wifiManager.disconnect();
        // Enable the appropriate network.
        wifiManager.enableNetwork(netId, true);
        // Disconnect, enable with disableOthers set to true, then reconnect, so the chosen network
        // is the only enabled candidate when the radio rejoins.
        wifiManager.reconnect();

        // Bound to the main looper, so the timeout runnable runs on the main thread; the listener
        // also uses this handler to cancel that runnable on success.
        final Handler timeoutHandler = new Handler(Looper.getMainLooper());
        final AylaConnectivity connectivity = AylaNetworks.sharedInstance().getConnectivity();

        //监听wifi状态变化
        final AylaConnectivity.AylaConnectivityListener connectivityListener = new AylaConnectivity.AylaConnectivityListener() {
            @Override
            public void connectivityChanged(boolean wifi, boolean cellular) {
                WifiInfo info = wifiManager.getConnectionInfo();
                // connectivity changed;
                AylaLog.d(TAG, "connectivityChanged: wifi: " + wifi + " cell: " + cellular + "| SSID: " + info.getSSID());
                // On these two device models the wifi flag from the connectivity callback is
                // forced to true, so only the SSID comparison decides the outcome there.
                if (TextUtils.equals(Build.MODEL, "Nexus 6P") && TextUtils.equals(Build.MANUFACTURER, "Huawei")) {
                    wifi = true;
                }
                if (TextUtils.equals(Build.MODEL, "Nexus 5X") && TextUtils.equals(Build.MANUFACTURER, "LGE")) {
                    wifi = true;
                }
                // getSSID returns the name in double quotes for UTF-8 SSIDs, so it is unquoted
                // before being compared with the raw ssid argument.
                String infoSsid = info.getSSID() == null ? null : ObjectUtils.unquote(info.getSSID());
                AylaLog.d(TAG, "Compare with: " + wifi + "  info.ssid: " + infoSsid + " and ssid: " + ssid);
                if (wifi && infoSsid != null && infoSsid.equals(ssid)) {
                    // Success path: the pending timeout is cancelled first so it cannot report a
                    // failure later, then the listener unregisters so further changes are ignored.
                    timeoutHandler.removeCallbacksAndMessages(null);
                    AylaLog.d(TAG, "connectivityListener unregistered in connectToDevice");
                    connectivity.unregisterListener(this);
                    AylaLog.d(TAG, "Connected to " + infoSsid);
                    connectSuccess(ssid);
                } else {
                    AylaLog.d(TAG, "Connected to " + infoSsid + ", want to connect to " + ssid);
                    // Any other state, such as a different SSID or WiFi not yet up, triggers
                    // another disconnect, enable and reconnect of mNetworkId; this repeats on
                    // every change until the target is seen or the timeout fires.
                    wifiManager.disconnect();
                    wifiManager.enableNetwork(mNetworkId, true);
                    wifiManager.reconnect();
                }
            }
        };
        // The timeout reports success when the phone is already on the target SSID at that moment,
        // and failure otherwise. For example, timeOutSeconds = 30 posts the timeout 30000 ms later.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AylaLog.d(TAG, "connectivityListener unregistered in connectToDevice timeoutHandler");
                // The timeout detaches the listener before making its own check, so a late
                // connectivity change cannot also report a result.
                connectivity.unregisterListener(connectivityListener);
                timeoutHandler.removeCallbacksAndMessages(null);
                WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
                if (mWifiManager.isWifiEnabled() && connectionInfo != null
                        && ObjectUtils.unquote(connectionInfo.getSSID()).equals(ssid)) {
                    AylaLog.d(TAG, " In timeOutHandler. Connected to "
                            + connectionInfo.getSSID());
                    connectSuccess(ssid);
                    return;
                }
                connectFailed(ssid, new TimeoutError("Timed out while trying to join " + ssid));
            }
        }, timeOutSeconds * 1000);
        // The listener is registered only after the timeout is posted, so the timeout is already
        // pending when the first change arrives.
        connectivity.registerListener(connectivityListener);
    }

    /**
     * Forwards to the listener stored by the latest connectWifi call; a null listener makes this a
     * no-op, as in connectFailed.
     */
    private void connectSuccess(String ssid) {
        if (mWifiConnectListener != null) {
            mWifiConnectListener.connectSuccess(ssid);
        }
    }

    private void connectFailed(String ssid, Object msg) {
        if (mWifiConnectListener != null) {
            mWifiConnectListener.connectFailed(ssid, msg);
        }
    }

    /**
     * The WEP and WPA cases use the password as the key.
     */
    private void setWifiSecurity(WifiConfiguration conf, AylaSetup.WifiSecurityType securityType, String password) {
        // Hex WEP keys are stored unquoted and others are quoted; for example
        // "0123456789ABCDEF0123456789" (26 hex digits) is kept as is, while "secret" is wrapped in
        // double quotes. An empty or null password leaves wepKeys[0] unset. WPA and WPA2 share
        // every setting except the protocol, which is RSN for WPA2.
        AylaLog.d(TAG, "Security type: " + securityType.stringValue());
        switch (securityType) {
            case NONE:
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case WEP:
                if (!TextUtils.isEmpty(password)) {
                    if (isHexWepKey(password)) {
                        conf.wepKeys[0] = password;
                    } else {
                        conf.wepKeys[0] = ObjectUtils.quote(password);
                    }
                }
                // Key slot 0 is the transmit key, and both open and shared authentication are
                // allowed, along with both WEP key lengths.
                conf.wepTxKeyIndex = 0;
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                break;
            case WPA:
            case WPA2:
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedProtocols.set((securityType == AylaSetup.WifiSecurityType.WPA2) ?
                        WifiConfiguration.Protocol.RSN : WifiConfiguration.Protocol.WPA);
                conf.preSharedKey = ObjectUtils.quote(password);
                break;
        }
    }

    /**
     * Private helper method to examine a password and determine if it is a 10-, 26-, or
     * 58-digit hexadecimal key.
     */
    private static Boolean isHexWepKey(String wepKey) {
        // Only lengths 10, 26 and 58 qualify, and then every character must be hex; for example
        // "A1B2C3D4E5" passes, while a 13-character ASCII password fails the length check.
        final int len = wepKey.length();

        /*
         * WEP-40, WEP-104, and some vendors using 256-bit WEP (WEP-232?)
         */
        if (len != 10 && len != 26 && len != 58) {
            return false;
        }

        return isHex(wepKey);
    }

    private static Boolean isHex(String key) {
        // Scans from the last character down and stops at the first non-hex one; upper- and
        // lower-case A to F are both accepted.
        for (int i = key.length() - 1; i >= 0; i--) {
            final char c = key.charAt(i);
            if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'F' || c >= 'a' && c <= 'f')) {
                return false;
            }
        }
        return true;
    }

}

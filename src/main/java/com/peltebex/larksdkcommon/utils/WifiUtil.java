/*
 * Joins the phone to a named Wi-Fi network and reports the outcome through a caller-supplied
 * listener; static helpers read the current SSID and band. connectWifi guesses the security type
 * from scan results with detectWifiType and fills a WifiConfiguration with setWifiSecurity. It
 * then reuses or adds the network, forces a disconnect/enable/reconnect, and waits on connectivity
 * callbacks until the SSID matches or a main-thread timeout fires. The listener and the chosen
 * network id live in fields, so each connectWifi call replaces those of an earlier call on the
 * same instance. isHexWepKey and isHex decide how a WEP key is stored, and check24G backs
 * is5GHzWifi.
 */
package com.peltebex.larksdkcommon.utils;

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
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.Utils;

import java.util.List;

public class WifiUtil {

    /**
     * Callback target for the latest connectWifi call; it may be null, in which case
     * connectSuccess and connectFailed do nothing.
     */
    private WifiConnectListener mWifiConnectListener;
    public interface WifiConnectListener {
        void connectSuccess(String ssid);

        void connectFailed(String ssid, Object result);
    }



    // Magic value to indicate we do not know what netId this is.
    private int NETID_UNKNOWN = -1;

    /**
     * The connectivity listener retries with this field rather than a captured local, so a later
     * connectWifi call changes what an earlier pending listener retries.
     */
    private int _networkId;

    private String TAG = "WifiUtil";

    /**
     * Returns WPA when the SSID is null or not in the scan results, and NONE when its capabilities
     * list none of WPA2, WPA and WEP (an open network).
     */
    private AylaSetup.WifiSecurityType detectWifiType(Context context, String SSID) {
        // Checked first because the loop below calls SSID.equals.
        if ( SSID == null )
            return AylaSetup.WifiSecurityType.WPA;

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResList = wifiManager.getScanResults();
        if ( scanResList != null ) {
            for (ScanResult scanResult : scanResList) {
                if (SSID.equals(scanResult.SSID)) {
                    String capabilities = scanResult.capabilities;
                    Log.d(TAG, scanResult.SSID + " capabilities : " + capabilities);
                    // Order matters: a capabilities string such as "[WPA2-PSK-CCMP]" also contains
                    // "WPA", so testing WPA2 first keeps it from being reported as WPA; a mixed
                    // "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" entry also yields WPA2. Only the first scan
                    // result with the exact SSID is used.
                    if (capabilities.contains("WPA2")) {
                        return AylaSetup.WifiSecurityType.WPA2;
                    } else if (capabilities.contains("WPA")) {
                        return AylaSetup.WifiSecurityType.WPA;
                    } else if (capabilities.contains("WEP")) {
                        return AylaSetup.WifiSecurityType.WEP;
                    } else {
                        return AylaSetup.WifiSecurityType.NONE;
                    }
                }
            }
        }
        // default return WPA
        return AylaSetup.WifiSecurityType.WPA;
    }

    /**
     * Returns at once; the result arrives later through the listener. timeout is in seconds, so 30
     * becomes a 30000 ms delay.
     */
    public void connectWifi(final Context context, final String ssid, final String password, final int timeout,
                            WifiConnectListener mWifiConnectListener) {
        this.mWifiConnectListener = mWifiConnectListener;
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo currentInfo = wifiManager.getConnectionInfo();

        final WifiConfiguration config = new WifiConfiguration();

        // The platform stores SSIDs in double quotes, so the quoted form is also what is compared
        // against configured networks below.
        config.SSID = ObjectUtils.quote(ssid);
        setWifiSecurity( config, detectWifiType(context, ssid), password );

        // Reuse an existing configuration for this SSID instead of creating a new one
        int netId = NETID_UNKNOWN;
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if ( configuredNetworks != null ) {
            for (WifiConfiguration conf : configuredNetworks) {
                // Matching is on the quoted SSID alone; when an entry matches, its stored settings
                // are used and the config built above is never added.
                if (TextUtils.equals(conf.SSID, config.SSID)) {
                    netId = conf.networkId;
                    AylaLog.d(TAG, "Found existing netId " + netId);
                    break;
                }
            }
        }

        if (netId == NETID_UNKNOWN ) {
            netId = wifiManager.addNetwork(config);
            AylaLog.d(TAG, "Adding network " + netId + " for " + ssid);
        }

        // Now enable and disconnect to force connecting.
        _networkId = netId;
        AylaLog.d(TAG, "enableNetwork...");
        // Disconnecting first and passing true to enableNetwork, which disables the other
        // networks, makes the device leave its current network for the target one; reconnect then
        // starts the association.
        wifiManager.disconnect();
        wifiManager.enableNetwork(netId, true);
        wifiManager.reconnect();

        // Double check that we are connected or are connecting to the correct SSID
        final Handler timeoutHandler = new Handler(Looper.getMainLooper());
        final AylaConnectivity aylaConnectivity = AylaNetworks.sharedInstance().getConnectivity();
        // Each connectivity change compares the unquoted current SSID to the requested ssid. On a
        // match with wifi up, it cancels the timeout, unregisters itself and reports success once;
        // otherwise it repeats the disconnect/enable/reconnect sequence and waits for the next
        // callback.
        final AylaConnectivity.AylaConnectivityListener connectivityListener = new AylaConnectivity.AylaConnectivityListener() {
            @Override
            public void connectivityChanged(boolean wifi, boolean cloud) {
                WifiInfo info = wifiManager.getConnectionInfo();
                AylaLog.d(TAG, "connectivityChanged: wifi: " + wifi + " cell: " + cloud + "| SSID: " + info.getSSID());
                // Treat wifi as connected on Nexus 6P (Huawei)
                if (TextUtils.equals(Build.MODEL, "Nexus 6P")
                        && TextUtils.equals(Build.MANUFACTURER,"Huawei" )) {
                    wifi = true;
                }

                // Treat wifi as connected on Nexus 5X (LGE)
                if (TextUtils.equals(Build.MODEL, "Nexus 5X")
                        && TextUtils.equals(Build.MANUFACTURER,"LGE" )) {
                    wifi = true;
                }

                String currentSsid = null;
                if (info.getSSID() != null) {
                    currentSsid = ObjectUtils.unquote(info.getSSID());
                }
                AylaLog.d(TAG,"Compare with: " + wifi +"  info.ssid: " + currentSsid + " and ssid: " +ssid);
                // Example: requested "Home" and info.getSSID() returning "\"Home\"" unquotes to
                // "Home" and matches; equals is case-sensitive, so "home" would not match.
                if (wifi && currentSsid != null && currentSsid.equals(ssid)) {
                    timeoutHandler.removeCallbacksAndMessages(null);
                    AylaLog.d( TAG,"connectivityListener unregistered in connectToDevice");
                    aylaConnectivity.unregisterListener(this);
                    AylaLog.d(TAG, "Connected to " + currentSsid);
                    connectSuccess(ssid);
                } else {
                    AylaLog.d(TAG, "Connected to " + currentSsid + ", want to connect to " + ssid );

                    // Not on the target network yet; fire the connect action again.
                    wifiManager.disconnect();
                    wifiManager.enableNetwork(_networkId, true);
                    wifiManager.reconnect();
                }
            }
        };

        // setup a timeout
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AylaLog.d(TAG, "connectivityListener unregistered in connectToDevice timeoutHandler");
                aylaConnectivity.unregisterListener(connectivityListener);
                timeoutHandler.removeCallbacksAndMessages(null);
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                // When the target SSID is found here, connectSuccess is reported instead.
                if (wifiManager.isWifiEnabled() && info != null) {
                    if (ObjectUtils.unquote(info.getSSID()).equals(ssid)) {
                        AylaLog.d(TAG, " In timeOutHandler. Connected to " + info.getSSID() );
                        connectSuccess(ssid);
                        return;
                    }
                }
                connectFailed(ssid, new TimeoutError("Timed out while trying to join " + ssid));
            }
        }, timeout * 1000);
        // Registered only after the timeout is posted, so a callback that matches at once can
        // cancel it.
        aylaConnectivity.registerListener(connectivityListener);

    }

    /**
     * Both report helpers use the mWifiConnectListener field rather than a parameter, so they
     * reach whichever listener the latest connectWifi call set.
     */
    private void connectSuccess(String ssid) {
        if (mWifiConnectListener != null) {
            mWifiConnectListener.connectSuccess(ssid);
        }
    }

    private void connectFailed(String ssid, Object result) {
        if (mWifiConnectListener != null) {
            mWifiConnectListener.connectFailed(ssid, result);
        }
    }

    /**
     * Fills config in place for the given type; the password is ignored for NONE and the default
     * branch.
     */
    private void setWifiSecurity(WifiConfiguration config, AylaSetup.WifiSecurityType securityType, String password ) {
        AylaLog.d(TAG, "Security type: " +  securityType.stringValue() );
        switch (securityType) {
            case NONE:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case WEP:
                // Set the password index. Only index 0 is used
                int wepKeyIndex = 0;
                // If the password is set, format it correctly
                if (!TextUtils.isEmpty(password)) {
                    // A key of 10, 26 or 58 hex digits is stored raw, while any other text is
                    // quoted so the platform treats it as an ASCII key; an empty or null password
                    // leaves wepKeys untouched.
                    if (isHexWepKey(password))
                        config.wepKeys[wepKeyIndex] = password;
                    else
                        config.wepKeys[wepKeyIndex] = ObjectUtils.quote(password);
                }

                config.wepTxKeyIndex = wepKeyIndex;

                // Algorithms
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                break;
            case WPA:
            case WPA2:
                // Group ciphers
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

                // Key mgmt
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

                // Pairwise ciphers
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

                // Protocols
                int protocol = (securityType == AylaSetup.WifiSecurityType.WPA2) ? WifiConfiguration.Protocol.RSN : WifiConfiguration.Protocol.WPA;
                config.allowedProtocols.set(protocol);

                // Password
                config.preSharedKey = ObjectUtils.quote(password);
                break;
            default:
                break;
        }
    }

    /**
     * This function validates if password is a HEX WEP key
     *
     * @param s
     * @return true if is valid WEP key or not
     */
    private static Boolean isHexWepKey(String s) {
        final int len = s.length();
        // 10, 26 and 58 hex digits are 5, 13 and 29 bytes, i.e. 40-, 104- and 232-bit WEP keys, at
        // two digits per byte.
        if (len != 10 && len != 26 && len != 58)
            return false;

        return isHex(s);
    }

    /**
     * This function validates if password is a HEX string
     *
     * @param s
     * @return true if is HEX string
     */
    private static Boolean isHex(String s) {
        // Scans from the last character back and returns false at the first non-hex one; upper and
        // lower case are both accepted, and an empty string gives true because the loop never
        // runs.
        for (int i = s.length() - 1; i >= 0; i--) {
            final char c = s.charAt(i);
            if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'F' || c >= 'a'
                    && c <= 'f')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns an empty string when there is no WifiManager or no connection (unknown SSID); quotes
     * are removed from the result.
     */
    public static String getConnectWifiSsid() {
        // Starting from "" makes every failure path return an empty string; replace then strips
        // all double quotes, including any inside the name.
        String ssid = "";
        Context context = Utils.getApp().getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // The connection's own SSID: the configured-network list is empty to apps on Android 10+.
            WifiInfo info = wifiManager.getConnectionInfo();
            // "<unknown ssid>" is the platform placeholder when no network is connected or the
            // SSID is hidden from the app, so it is mapped to "".
            if (info != null && info.getSSID() != null && !"<unknown ssid>".equals(info.getSSID())) {
                ssid = info.getSSID();
            }
        }

        return ssid.replace("\"", "");
    }

    /**
     * True only while on Wi-Fi with a frequency outside 2400–2500 MHz; any exception gives false.
     */
    public static boolean is5GHzWifi() {
        try {
            if (!NetworkUtils.isWifiConnected()) return false;
            WifiManager wifiManager = (WifiManager) Utils.getApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) return false;
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();

            if (connectionInfo == null) return false;
            // From Lollipop on, the connection info carries the frequency directly. Example: 5180
            // MHz fails check24G, so the result is true, while 2437 MHz gives false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return !check24G(connectionInfo.getFrequency());
            } else {
                // Before Lollipop the frequency comes from the scan result whose BSSID equals the
                // connected one; if none matches, the method falls through to false.
                String bssid = connectionInfo.getBSSID();
                List<ScanResult> scanResults = wifiManager.getScanResults();
                for (ScanResult scanResult : scanResults) {
                    if (bssid.equals(scanResult.BSSID)) {
                        if (!check24G(scanResult.frequency)) {
                            return true;
                        }
                    }
                }
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The range is inclusive; any other value, 0 included, counts as not 2.4 GHz.
     */
    private static boolean check24G(int frequency) {
        return frequency >= 2400 && frequency <= 2500;
    }
}

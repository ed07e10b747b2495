/*
 * Stand-in for the device cloud SDK's connectivity monitor (com.aylanetworks.aylasdk.AylaConnectivity):
 * reads WifiManager / ConnectivityManager and tells listeners on network broadcasts.
 */
package com.aylanetworks.aylasdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AylaConnectivity {
    public interface AylaConnectivityListener {
        void connectivityChanged(boolean wifiEnabled, boolean cellularEnabled);
    }

    private final Context context;
    private final List<AylaConnectivityListener> listeners = new CopyOnWriteArrayList<>();
    private BroadcastReceiver receiver;

    public AylaConnectivity(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public boolean isWifiEnabled() {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    @SuppressWarnings("deprecation")
    private boolean isCellularEnabled() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    @SuppressWarnings("deprecation")
    public synchronized void registerListener(AylaConnectivityListener l) {
        if (!listeners.contains(l)) listeners.add(l);
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    boolean wifi = isWifiEnabled(), cell = isCellularEnabled();
                    for (AylaConnectivityListener listener : listeners) listener.connectivityChanged(wifi, cell);
                }
            };
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            context.registerReceiver(receiver, filter);
        }
    }

    public synchronized void unregisterListener(AylaConnectivityListener l) {
        listeners.remove(l);
        if (listeners.isEmpty() && receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}

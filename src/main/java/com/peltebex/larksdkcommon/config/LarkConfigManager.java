/*
 * Loads the app's OEM configuration list and turns the selected entry into Ayla SDK settings.
 * loadAppJson parses the JSON into the static larkAppConfig and drops development entries outside
 * host mode. applyOemInfo or resetRegion then picks currentOemConfigBean. Both rebuild settings
 * with createSystemSettings and pass them to updateAylaNetworks, which points the phone service
 * auth at the China or US base URL and initialises AylaNetworks. loadAppJson must run before the
 * others, since they read larkAppConfig.
 */
package com.peltebex.larksdkcommon.config;

import android.util.Log;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaSystemSettings;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;
import com.dravitra.phoneservice.PhoneServiceAuthProvider;

import java.util.ArrayList;
import java.util.List;

public class LarkConfigManager {

    private static String TAG = "LarkConfigManager";

    /**
     * Parsed app config; null until loadAppJson runs.
     */
    public static LarkAppConfig larkAppConfig;

    /**
     * OEM entry whose app id, secret and service location feed createSystemSettings.
     */
    public static LarkAppConfig.OemConfigBean currentOemConfigBean;

    /**
     * Returns true whenever it returns; outside host mode a null oemConfig list stops it with a
     * NullPointerException.
     */
    public static boolean loadAppJson(String appConfigJson, boolean hostModel) {
        larkAppConfig = GsonUtils.fromJson(appConfigJson, LarkAppConfig.class);
        if(!hostModel) {
            // development configs (service location above 10) are only kept in host mode
            List<LarkAppConfig.OemConfigBean> oemList = new ArrayList<>();
            // Matches are collected first and removed after the loop, because removing from the
            // list inside the for-each loop could throw ConcurrentModificationException.
            for(LarkAppConfig.OemConfigBean oemConfigBean: larkAppConfig.getOemConfig()) {
                if (oemConfigBean.getServiceLocation() > 10) {
                    oemList.add(oemConfigBean);
                }
            }
            larkAppConfig.getOemConfig().removeAll(oemList);
        }
        return true;
    }

    /**
     * A null argument falls back to the first configured entry, which throws if the list is empty.
     */
    public static void applyOemInfo(LarkAppConfig.OemConfigBean oemConfigBean) {
        if(oemConfigBean != null) {
            currentOemConfigBean = oemConfigBean;
        } else {
            currentOemConfigBean = larkAppConfig.getOemConfig().get(0);
        }
        updateAylaNetworks(createSystemSettings());
    }

    /**
     * Picks the first entry whose service location equals the argument and reinitialises the SDK;
     * with no config loaded or no match it changes nothing.
     */
    public static void resetRegion(int serviceLocation) {
        Log.d(TAG, "resetRegion: " + serviceLocation);
        if(larkAppConfig != null && larkAppConfig.getOemConfig() != null) {
            for(LarkAppConfig.OemConfigBean oemConfigBean: larkAppConfig.getOemConfig()) {
                if(oemConfigBean.getServiceLocation() == serviceLocation) {
                    currentOemConfigBean = oemConfigBean;
                    updateAylaNetworks(createSystemSettings());
                    return;
                }
            }
        }
    }

    /**
     * Sunsea and China locations use the China auth base URL and all others use the US one; the
     * URL is reset before the SDK is initialised with the settings.
     */
    private static void updateAylaNetworks(AylaSystemSettings systemSettings) {
        if(systemSettings.serviceLocation == AylaSystemSettings.ServiceLocation.Sunsea
                || systemSettings.serviceLocation == AylaSystemSettings.ServiceLocation.China) {
            PhoneServiceAuthProvider.resetBaseUrl(PhoneServiceAuthProvider.UrlType.china);
        } else {
            PhoneServiceAuthProvider.resetBaseUrl(PhoneServiceAuthProvider.UrlType.us);
        }
        AylaNetworks.initialize(systemSettings);
    }

    /**
     * Reads currentOemConfigBean, so that must be set first.
     */
    private static AylaSystemSettings createSystemSettings() {
        Log.d(TAG, "createSystemSettings: " + currentOemConfigBean);
        AylaSystemSettings aylaSystemSettings = new AylaSystemSettings();
        aylaSystemSettings.context = Utils.getApp();
        aylaSystemSettings.appId = currentOemConfigBean.getAppId();
        aylaSystemSettings.appSecret = currentOemConfigBean.getAppSecret();
        // Defaults used when the location code matches no case: Field on Sunsea.
        AylaSystemSettings.ServiceType serviceType = AylaSystemSettings.ServiceType.Field;
        AylaSystemSettings.ServiceLocation serviceLocation = AylaSystemSettings.ServiceLocation.Sunsea;
        // Codes 1 to 4 are field services on Sunsea, China, USA and Europe, and 11 to 14 are the
        // same locations in development; for example, 13 gives Development on USA.
        switch (currentOemConfigBean.getServiceLocation()) {
            case 1:
                serviceType = AylaSystemSettings.ServiceType.Field;
                serviceLocation = AylaSystemSettings.ServiceLocation.Sunsea;
                break;
            case 2:
                serviceType = AylaSystemSettings.ServiceType.Field;
                serviceLocation = AylaSystemSettings.ServiceLocation.China;
                break;
            case 3:
                serviceType = AylaSystemSettings.ServiceType.Field;
                serviceLocation = AylaSystemSettings.ServiceLocation.USA;
                break;
            case 4:
                serviceType = AylaSystemSettings.ServiceType.Field;
                serviceLocation = AylaSystemSettings.ServiceLocation.Europe;
                break;
            case 11:
                serviceType = AylaSystemSettings.ServiceType.Development;
                serviceLocation = AylaSystemSettings.ServiceLocation.Sunsea;
                break;
            case 12:
                serviceType = AylaSystemSettings.ServiceType.Development;
                serviceLocation = AylaSystemSettings.ServiceLocation.China;
                break;
            case 13:
                serviceType = AylaSystemSettings.ServiceType.Development;
                serviceLocation = AylaSystemSettings.ServiceLocation.USA;
                break;
            case 14:
                serviceType = AylaSystemSettings.ServiceType.Development;
                serviceLocation = AylaSystemSettings.ServiceLocation.Europe;
                break;
        }
        aylaSystemSettings.serviceType = serviceType;
        aylaSystemSettings.serviceLocation = serviceLocation;
        // Reports every property name of a device as managed, in the order of its property list.
        aylaSystemSettings.deviceDetailProvider = new AylaSystemSettings.DeviceDetailProvider() {
            @Override
            public String[] getManagedPropertyNames(AylaDevice device) {
                String[] properties = new String[device.getProperties().size()];
                for (int i = 0; i < device.getProperties().size(); i++) {
                    properties[i] = device.getProperties().get(i).getName();
                }
                return properties;
            }
        };
        aylaSystemSettings.allowDSS = true;
        return aylaSystemSettings;
    }
}

/*
 * Stand-in for the device cloud SDK's settings (com.aylanetworks.aylasdk.AylaSystemSettings): plain data
 * read by AylaNetworks.initialize.
 */
package com.aylanetworks.aylasdk;

import android.content.Context;

public class AylaSystemSettings {
    public enum ServiceType { Field, Development }

    public enum ServiceLocation { USA, China, Europe, Sunsea }

    public interface DeviceDetailProvider {
        String[] getManagedPropertyNames(AylaDevice device);
    }

    public Context context;
    public String appId;
    public String appSecret;
    public ServiceType serviceType = ServiceType.Field;
    public ServiceLocation serviceLocation = ServiceLocation.USA;
    public DeviceDetailProvider deviceDetailProvider;
    public boolean allowDSS;

    public AylaSystemSettings() {
    }
}
